/*
 * Stand-in for the other module that provides template tools (as.asac.lportal.tools): not its
 * code. Registers its tool service in OSGi with service.type=lportal-tools, as that module does;
 * BottomDynamicInclude finds it there through the module's own bundle.
 */
package as.asac.lportal.standin;

import as.asac.lportal.tools.text.TextTool;
import as.asac.lportal.tools.text.TextToolImpl;

public class LPortalToolsPart implements Part {

	@Override
	public void start(StandIn standIn) {
		standIn.register(TextTool.class, new TextToolImpl(), "service.type", "lportal-tools");
	}

}
