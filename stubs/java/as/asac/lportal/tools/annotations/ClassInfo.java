/*
 * Stand-in for the other module that provides template tools (as.asac.lportal.tools): not its
 * code. Names a tool service for templates: the name under which it is given to them.
 */
package as.asac.lportal.tools.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassInfo {

	public String contextContributor();

}
