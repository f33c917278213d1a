/*
 * Handles a save action from the asset categories admin portlet that stores four extra properties
 * on a category. doProcessAction loads the category from the request and checks UPDATE permission.
 * It then passes each of color, priority, image and fontAwesome to updateAssetCategoryProperty,
 * which adds, updates or deletes the matching property depending on whether the property exists
 * and whether the value is blank. Errors are logged and recorded in SessionErrors instead of
 * propagating.
 */
package as.asac.modules.assetcategory.portlet.action;

import com.liferay.asset.category.property.model.AssetCategoryProperty;
import com.liferay.asset.category.property.service.AssetCategoryPropertyLocalService;
import com.liferay.asset.kernel.model.AssetCategory;
import com.liferay.asset.kernel.service.AssetCategoryLocalService;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.security.permission.ActionKeys;
import com.liferay.portal.kernel.security.permission.resource.ModelResourcePermission;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

/**
 * The portlet name and command name bind this class to /lportal/edit_asset_category_custom
 * requests sent to the categories admin portlet.
 */
@Component(
		property = {
				"javax.portlet.name=com_liferay_asset_categories_admin_web_portlet_AssetCategoriesAdminPortlet",
			    "mvc.command.name=/lportal/edit_asset_category_custom"
			},
			service = MVCActionCommand.class
	)
public class EditAssetCategoryCustomMVCActionCommand extends BaseMVCActionCommand {

	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		String cmd = ParamUtil.getString(actionRequest, "cmd");
		
		try {
			// Only cmd=update does anything. A missing cmd reads as an empty string, so the action
			// then silently does nothing.
			if( cmd.equals("update") ) {
				ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
				long categoryId = ParamUtil.getLong(actionRequest, "categoryId");
				AssetCategory category = _assetCategoryLocalService.fetchCategory(categoryId);
				// Permission is checked before any write, so a user without UPDATE changes
				// nothing, and the thrown exception lands in the catch below.
				_assetCategoryModelResourcePermission.check(themeDisplay.getPermissionChecker(), category, ActionKeys.UPDATE);
				
				
				String color = ParamUtil.getString(actionRequest, "color");
				// Properties are written one after another. If one call throws, the later ones are
				// skipped while the earlier ones have already been applied.
				this.updateAssetCategoryProperty(themeDisplay.getUserId(), category.getCategoryId(), "color", color);
				
				String priority = ParamUtil.getString(actionRequest, "priority");
				this.updateAssetCategoryProperty(themeDisplay.getUserId(), category.getCategoryId(), "priority", priority);

				String image = ParamUtil.getString(actionRequest, "image");
				this.updateAssetCategoryProperty(themeDisplay.getUserId(), category.getCategoryId(), "image", image);
				
				String fontAwesome = ParamUtil.getString(actionRequest, "fontAwesome");
				this.updateAssetCategoryProperty(themeDisplay.getUserId(), category.getCategoryId(), "fontAwesome", fontAwesome);
				
			}
		} catch (Exception e) {
			_log.error(e);
			// The exception class is recorded as the session error key, and the exception is not
			// rethrown.
			SessionErrors.add(actionRequest, e.getClass());
		}
	}

	
	// Upserts one property. An existing property with a blank value is deleted, an existing one
	// with a value is updated, an absent one with a value is added, and an absent one with a blank
	// value is left alone. For example, a blank color with an existing color property removes it.
	// After a delete, the method returns the fetched property. It returns null when the name is
	// blank or when nothing existed and nothing was added.
	public AssetCategoryProperty updateAssetCategoryProperty( long userId, long categoryId, String propertyName, String propertyValue) throws PortalException {
		
		AssetCategoryProperty assetCategoryProperty = null;
		
		// if property is null or blank do nothing
		if ( Validator.isNotNull(propertyName) ) {
			// try to fetch existing property
			assetCategoryProperty = _assetCategoryPropertyLocalService.fetchCategoryProperty(categoryId, propertyName);
			
			// if asset property is not null then update or delete
			if( Validator.isNotNull(assetCategoryProperty) ) {
				// if property value is null then delete property
				if( Validator.isNull(propertyValue) ) {
					_assetCategoryPropertyLocalService.deleteAssetCategoryProperty( assetCategoryProperty.getCategoryPropertyId() );	
				} else {
					// update asset property
					assetCategoryProperty = _assetCategoryPropertyLocalService
							.updateCategoryProperty(assetCategoryProperty.getCategoryPropertyId(), propertyName, propertyValue);
				}
			} 
			// if asset category property is null then add the property
			else 
			{
				if ( Validator.isNotNull(propertyValue) ) {
					// add asset category property
					assetCategoryProperty = _assetCategoryPropertyLocalService.addCategoryProperty(userId, categoryId, propertyName, propertyValue);	
				}
			}
		}
		return assetCategoryProperty;
	}
	
	@Reference
	AssetCategoryLocalService _assetCategoryLocalService;
	
	@Reference
	AssetCategoryPropertyLocalService _assetCategoryPropertyLocalService;
	
	// The filter selects the model permission registered for AssetCategory, which the UPDATE check
	// uses.
	@Reference(target = "(model.class.name=com.liferay.asset.kernel.model.AssetCategory)")
	ModelResourcePermission<AssetCategory> _assetCategoryModelResourcePermission;
	
	
	private static final Log _log = LogFactoryUtil.getLog(EditAssetCategoryCustomMVCActionCommand.class);	
}
