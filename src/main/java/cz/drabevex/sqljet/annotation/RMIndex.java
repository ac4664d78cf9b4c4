/*
 * Index description usable only inside other annotations, such as RMTable.indexes; ClassTable
 * reads its unique flag, name and required fields.
 */
package cz.drabevex.sqljet.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.ANNOTATION_TYPE })
public @interface RMIndex {
	public boolean unique() default false;

	public String name() default "";

	public String[] fields();
}
