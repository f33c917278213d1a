/*
 * Stand-in for the other module that provides template tools (as.asac.lportal.tools): not its
 * code. Describes the parameters of a method of a tool service.
 */
package as.asac.lportal.tools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodInfo {

	public String params();

}
