/*
 * Registers a second panel category in site administration under the key
 * panel-manage-site_site-apps, with the same order 500 as SiteAdministrationApps, so apps
 * registered against this key still get a place in the menu.
 */
package as.asac.modules.product.navigation.panel.category;

import com.liferay.application.list.BasePanelCategory;
import com.liferay.application.list.PanelCategory;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.security.permission.PermissionChecker;

import java.util.Locale;

import org.osgi.service.component.annotations.Component;

@Deprecated
@Component(immediate = true, property = {
	    "panel.category.key=site_administration",
	    "panel.category.order:Integer=500"
	}, service = PanelCategory.class)
public class SiteAdministrationAppsDeprecated extends BasePanelCategory{
	@Override
	public String getKey() {
		return "panel-manage-site_site-apps";
	}
	
	@Override
	public String getLabel(Locale locale) {
		// The suffix tells this category apart from SiteAdministrationApps, which uses the same
		// base label "portlets".
		return LanguageUtil.get(locale, "portlets") + " (Deprecated)";
	}

	@Override
	public boolean isShow(
			PermissionChecker permissionChecker, Group group)
		throws PortalException {

		// This is shown unconditionally, like SiteAdministrationApps, so both categories appear
		// together.
		return true;
	}
}
