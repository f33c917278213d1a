/*
 * Registers a JSP-backed entry in the control menu's user category, placed by its order value of
 * 1, and shows it only to administrators of the current company. The portal calls isShow for each
 * request and, when it returns true, renders the icon JSP found in the servlet context injected
 * from the bundle whose symbolic name is as.asac.lportal.
 */
package as.asac.modules.product.navigation.control.menu;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;
import com.liferay.product.navigation.control.menu.BaseJSPProductNavigationControlMenuEntry;
import com.liferay.product.navigation.control.menu.ProductNavigationControlMenuEntry;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	property = {
		"product.navigation.control.menu.category.key=user",
		"product.navigation.control.menu.entry.order:Integer=1"
	},
	service = ProductNavigationControlMenuEntry.class
)
public class DataProductNavigationControlMenuEntry
	extends BaseJSPProductNavigationControlMenuEntry
		implements ProductNavigationControlMenuEntry{
	
	@Override
	public String getIconJspPath() {
	    return "/product-navigation/product-navigation-control-menu-web/data/icon.jsp";
	}
	
	@Override
	public boolean isShow(HttpServletRequest httpServletRequest)
		throws PortalException {

		// The theme display is read from the request attribute the portal sets. If that attribute
		// is absent, the next line throws a NullPointerException.
		ThemeDisplay themeDisplay = (ThemeDisplay)httpServletRequest.getAttribute(WebKeys.THEME_DISPLAY);
		PermissionChecker permissionChecker = themeDisplay.getPermissionChecker();

		return permissionChecker.isCompanyAdmin(themeDisplay.getCompanyId());
	}

	@Override
	protected ServletContext getServletContext() {
		return _servletContext;
	}

	// The target filter picks that bundle's servlet context. getIconJspPath is resolved against
	// it, so the icon JSP has to live in that bundle.
	@Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
	private ServletContext _servletContext;
}
