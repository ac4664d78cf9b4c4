/*
 * Runtime field annotation naming a required related class plus optional related-by and
 * order-column field names, each empty by default.
 */
package cz.drabevex.sqljet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface RMOneToManyRelation {
	String relatedByField() default "";
	String orderColumnField() default "";

	Class relatedClass();
}
