/*
 * Holds the portlet names used as the javax.portlet.name value when registering the configuration
 * icon and MVC command components for a specific portlet.
 */
package as.asac.modules.portlet;

public class PortletConstants {

	public static final String SITE_NAVIGATION_MENU = "com_liferay_site_navigation_menu_web_portlet_SiteNavigationMenuPortlet";
	
	public static final String ASSET_PUBLISHER = "com_liferay_asset_publisher_web_portlet_AssetPublisherPortlet";
	
	public static final String IGDISPLAY = "com_liferay_document_library_web_portlet_IGDisplayPortlet";
	
	public static final String JOURNAL_CONTENT = "com_liferay_journal_content_web_portlet_JournalContentPortlet";
	
}
