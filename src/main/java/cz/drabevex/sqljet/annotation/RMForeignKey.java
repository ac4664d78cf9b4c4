/*
 * Runtime field annotation holding a foreign-reference flag and a related-by field name, which is
 * empty by default.
 */
package cz.drabevex.sqljet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface RMForeignKey {
	boolean foreignReference() default false;

	String relatedByField() default "";
}
