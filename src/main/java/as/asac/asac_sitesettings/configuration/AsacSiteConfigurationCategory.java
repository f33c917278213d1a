/*
 * Registers a configuration category for the configuration admin UI with a fixed key, section and
 * icon; configuration interfaces reference the key to be listed under this category.
 */
package as.asac.asac_sitesettings.configuration;

import com.liferay.configuration.admin.category.ConfigurationCategory;

import org.osgi.service.component.annotations.Component;

@Component(service=ConfigurationCategory.class)
public class AsacSiteConfigurationCategory implements ConfigurationCategory {
	public static final String CATEGORY_ICON = "question-circle";
	public static final String CATEGORY_KEY = "asac-configuration";
	public static final String CATEGORY_SECTION = "Asac";
	
	@Override
	public String getCategoryKey() {
		return CATEGORY_KEY;
	}


	@Override
	public String getCategorySection() {
		return CATEGORY_SECTION;
	}
	
	@Override
	public String getCategoryIcon() {
		return CATEGORY_ICON;
	}
}
