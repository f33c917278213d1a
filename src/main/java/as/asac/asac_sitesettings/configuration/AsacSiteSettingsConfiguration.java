/*
 * Declares a site-scoped (GROUP) configuration with one optional string attribute, filed under the
 * category whose key it references, so it is edited per site.
 */
package as.asac.asac_sitesettings.configuration;

import aQute.bnd.annotation.metatype.Meta;

import com.liferay.portal.configuration.metatype.annotations.ExtendedObjectClassDefinition;

@ExtendedObjectClassDefinition(
	category = AsacSiteConfigurationCategory.CATEGORY_KEY, scope = ExtendedObjectClassDefinition.Scope.GROUP, strictScope = true
)
@Meta.OCD(id = AsacSiteSettingsConfiguration.PID,localization = "content/Language", name = "category-sitesettings-configuration-name"
)
public interface AsacSiteSettingsConfiguration {

	/**
	 * The PID equals the interface's fully qualified name; the form renderer returns it to claim
	 * this configuration's form.
	 */
	public static final String PID = "as.asac.asac_sitesettings.configuration.AsacSiteSettingsConfiguration";
	
	
	@Meta.AD(deflt = "", name = "typeSettingsProperties", type = Meta.Type.String, required = false)
	public String typeSettingsProperties();

}
