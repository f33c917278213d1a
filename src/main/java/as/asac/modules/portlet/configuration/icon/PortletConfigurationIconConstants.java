/*
 * Shared keys that tie together the configuration icon, its pop-up render command and the action
 * command: the command name, the label key, the icon class, JSP paths, tab names and the
 * look-and-feel command value.
 */
package as.asac.modules.portlet.configuration.icon;

public class PortletConfigurationIconConstants {

	/**
	 * Used as both the mvcRenderCommandName on the pop-up URL and the mvc.command.name of the
	 * render and action commands, so all three must keep the same value.
	 */
	public static final String COMMAND_NAME = "/configuration";
	
	public static final String CONFIGURATION_ICON = "announcement";
	
	public static final String CONFIGURATION_ICON_MESSAGE = "configuration-extended-settings";

	public static final String JSP_CONFIGURATION_PATH = "/configuration/";
	
	public static final String JSP_CONFIGURATION_PORTLET_PATH = "/configuration/portlet/";
	
	public static final String JSP_CONFIGURATION_LOOK_AND_FEEL_PATH = "/configuration/look_and_feel.jsp";
	
	public static final String TAB_CONFIGURATION = "configuration";
	
	public static final String TAB_LOOK_AND_FEEL = "look-and-feel";
	
	public static final String CMD_LOOK_AND_FEEL = "look-and-feel";
	
}
