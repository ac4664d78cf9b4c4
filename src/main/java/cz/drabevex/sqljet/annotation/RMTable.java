/*
 * Runtime class annotation giving a table name, index definitions as RMIndex entries, and a
 * not-null default flag.
 */
package cz.drabevex.sqljet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.TYPE)
public @interface RMTable {
	public String name() default "";

	public RMIndex[] indexes() default {};

	public boolean notNullDefault() default false;
}
