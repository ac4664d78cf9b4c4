/*
 * Runtime field annotation giving a field's column metadata: a column type class, a database name,
 * a not-null flag and a primary-key flag.
 */
package cz.drabevex.sqljet.annotation;

import cz.drabevex.sqljet.types.AbstractColumnType;
import cz.drabevex.sqljet.types.NullDbType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface RMColumn {
	Class<? extends AbstractColumnType> type() default NullDbType.class;

	String dbname() default "";

	boolean notNull() default false;

	boolean primaryKey() default false;
}
