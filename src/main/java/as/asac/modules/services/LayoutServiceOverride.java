/*
 * Intercepts type-settings updates made through the layout service. After the normal update, a
 * page of type "portlet" whose type settings lack the layoutUpdateable key has its layout template
 * set to the theme's layout-default-template-id setting and is saved again. Pages of other types,
 * pages carrying that key, and pages whose theme gives no default come back exactly as the first
 * update left them.
 */
package as.asac.modules.services;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.service.LayoutLocalServiceUtil;
import com.liferay.portal.kernel.service.LayoutServiceWrapper;
import com.liferay.portal.kernel.service.ServiceWrapper;
import com.liferay.portal.kernel.util.UnicodeProperties;
import com.liferay.portal.kernel.util.Validator;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true,
	 	service = ServiceWrapper.class
	)
 public class LayoutServiceOverride extends LayoutServiceWrapper { // com.liferay.portal.kernel.service.LayoutService
	private static final Log _log = LogFactoryUtil.getLog(LayoutServiceOverride.class);
	
	public LayoutServiceOverride() {
		super(null);
	}
	
	@Override  
	  public Layout updateLayout(long groupId, boolean privateLayout, long layoutId, String typeSettingsProperties) throws PortalException {
		Layout updatedLayout = super.updateLayout(groupId, privateLayout, layoutId, typeSettingsProperties);

		// The null check runs before getType is called, and types other than "portlet" are left
		// untouched.
		if (Validator.isNotNull(updatedLayout) && updatedLayout.getType().equals("portlet")) {
			UnicodeProperties typeSettings = updatedLayout.getTypeSettingsProperties();
			
			_log.debug("typeSettingsProperties: " + typeSettings);
			// Only the presence of layoutUpdateable is tested, so any value for it, including
			// "false", skips the reset.
			if (!typeSettings.containsKey("layoutUpdateable")) {
				String layoutDefaultTemplateId = updatedLayout.getThemeSetting("layout-default-template-id", "");
				_log.debug("layoutDefaultTemplateId: " + layoutDefaultTemplateId);
				// An empty default from the theme setting means no second write.
				if (Validator.isNotNull(layoutDefaultTemplateId)) {
					typeSettings.put("layout-template-id", layoutDefaultTemplateId);
					updatedLayout.setTypeSettingsProperties(typeSettings);
					// The first update has already been persisted. This second write stores the
					// new template id through the local service, which does not pass through this
					// wrapper's updateLayout again.
					updatedLayout = LayoutLocalServiceUtil.updateLayout(updatedLayout);
				}
			}
		}
		return updatedLayout;
	}	
}
