/*
 * Adds a tab to the general screen navigation. The class acts as both its own navigation category
 * and its single entry under the shared key custom-screen, at order 20. When the tab is shown,
 * render loads the asset category named by the categoryId parameter and hands it, together with
 * the item selector, to a JSP.
 */
package as.asac.modules.assetcategory.form.navigator;

import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryService;
import com.liferay.frontend.taglib.servlet.taglib.ScreenNavigationCategory;
import com.liferay.frontend.taglib.servlet.taglib.ScreenNavigationEntry;
import com.liferay.frontend.taglib.servlet.taglib.util.JSPRenderer;
import com.liferay.item.selector.ItemSelector;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	 property = "screen.navigation.category.order:Integer=20",
	service = { ScreenNavigationCategory.class, ScreenNavigationEntry.class }
)
public class CategoryCustomScreenNavigationEntry
	implements ScreenNavigationCategory, ScreenNavigationEntry {

	public String getEntryKey() {
		return "custom-screen";
	}
	
	// The category and the entry share one key, which pairs this entry with itself as its
	// category.
	@Override
	public String getCategoryKey() {
		return "custom-screen";
	}

	@Override
	public String getLabel(Locale locale) {
		return LanguageUtil.get(locale, "asset-category-ext");
	}

	@Override
	public String getScreenNavigationKey() {

		return "general";

	}

	@Override
	public void render(
		HttpServletRequest httpServletRequest,
		HttpServletResponse httpServletResponse)
		throws IOException {
		
		AssetCategory assetCategory = null;
		// A missing parameter reads as 0.
		long categoryId = ParamUtil.getLong(httpServletRequest, "categoryId");

		try {
			assetCategory = _assetCategoryService.fetchCategory(categoryId);
		} catch (Exception exception) {
			_log.error(exception);
		}
		
		// itemSelector and ASSET_CATEGORY are the attribute names under which the JSP finds these
		// values.
		httpServletRequest.setAttribute("itemSelector", _itemSelector);
		httpServletRequest.setAttribute("ASSET_CATEGORY", assetCategory);
		
		_jspRenderer.renderJSP(
				_servletContext, httpServletRequest, httpServletResponse, "/category/category-ext.jsp");

	}
	
	@Reference
	protected ItemSelector _itemSelector;
	
	@Reference
	private AssetCategoryService _assetCategoryService;
	
	@Reference
	private JSPRenderer _jspRenderer;
	
	
	// The target filter selects the servlet context of the bundle with this symbolic name, and the
	// JSP path is resolved there.
	@Reference(target = "(osgi.web.symbolicname=as.asac.lportal)")
	private ServletContext _servletContext;
	
	private static final Log _log = LogFactoryUtil.getLog(CategoryCustomScreenNavigationEntry.class);
}
