/*
 * Handles form posts from a portlet's extended configuration pop-up, dispatched on the cmd
 * parameter. It first debug-logs every stored preference of the current portlet. With cmd
 * "look-and-feel" it writes title, description, markup, background, icon and decorator values into
 * the layout-scoped setup of the portlet being displayed, per site locale. With cmd "update" it
 * copies each "preferences--name--" request parameter into the portlet's own preferences. In every
 * case it sets mvcRenderCommandName to "/configuration", so the pop-up re-renders through the
 * matching render command.
 */
package as.asac.modules.portlet.configuration.icon;

import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Constants;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.LocalizationUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.StringUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletPreferences;

import org.apache.commons.lang3.StringUtils;

/**
 * Stores the look-and-feel settings and the extended configuration
 * preferences submitted from the configuration pop-up.
 */
public class PortletConfigurationIconMVCActionCommand extends BaseMVCActionCommand {

	/**
	 * A request parameter is treated as a preference only when it both starts with this prefix and
	 * ends with the suffix below, for example "preferences--displayStyle--".
	 */
	private static final String PREFERENCE_PREFIX = "preferences--";
	private static final String PREFERENCE_SUFFIX = "--";
	
	public void doProcessAction(
			ActionRequest actionRequest, ActionResponse actionResponse)
		throws Exception {

		// Supplies the layout, portlet id, site group and permission context used by the
		// look-and-feel branch.
		ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);

		// portlet preferences
		PortletPreferences preferences = actionRequest.getPreferences();

		// list all preferences and value(s)
		Enumeration<String> names = preferences.getNames();
		// Log pass only; it changes nothing. Carriage returns and line feeds are replaced with
		// spaces so each preference stays on one log line.
		while (names.hasMoreElements()) {
			String name = names.nextElement();

			// preferences value(s)
			String[] values = preferences.getValues(name, null);

			if (values != null) {
				// Preferences that return an array are logged with the tag "2=" and the loop moves
				// on; the single-value lookup below runs only when getValues returned null.
				_log.debug(name + " 2= " + StringUtil.replace(Arrays.toString(values), new String[]{"\r", "\n"}, new String[]{" ", " "}));
				continue;
			}

			// preferences value
			String value = preferences.getValue(name, null);
			_log.debug(name + " 1= " + StringUtil.replace(value, new String[]{"\r", "\n"}, new String[]{" ", " "}));
		}

		String cmd = ParamUtil.getString(actionRequest, Constants.CMD);
		
		// This branch has no try block, so a failure here propagates out of doProcessAction
		// instead of being turned into a session error.
		if (Objects.equals(cmd, PortletConfigurationIconConstants.CMD_LOOK_AND_FEEL)) {
			Layout layout = themeDisplay.getLayout();
			
			String portletId = themeDisplay.getPortletDisplay().getId();
			// The look-and-feel values go into this layout-scoped setup for the displayed portlet
			// id, not into the actionRequest preferences used by the "update" branch.
			PortletPreferences portletSetup = themeDisplay.getStrictLayoutPortletSetup(layout, portletId);

			boolean useCustomTitle = ParamUtil.getBoolean(actionRequest, "useCustomTitle");
			Map<Locale, String> customTitleMap = LocalizationUtil.getLocalizationMap(actionRequest, "customTitle");
			String customTitleHTMLMarkup = ParamUtil.getString(actionRequest, "customTitleHTMLMarkup");
			
			Map<Locale, String> customDescriptionMap = LocalizationUtil.getLocalizationMap(actionRequest, "customDescription");
			
			String backgroundImage = ParamUtil.getString(actionRequest, "backgroundImage");
			
			String fontAwesome = ParamUtil.getString(actionRequest, "fontAwesome");
			
			String portletDecoratorId = ParamUtil.getString(actionRequest, "portletDecoratorId");
			
			if (_log.isDebugEnabled()) {
				_log.debug("useCustomTitle: " + useCustomTitle);
				_log.debug("customTitleMap: " + customTitleMap);
				_log.debug("customTitleHTMLMarkup: " + customTitleHTMLMarkup);
				_log.debug("customDescriptionMap: " + customDescriptionMap);
				_log.debug("backgroundImage: " + backgroundImage);
				_log.debug("fontAwesome: " + fontAwesome);
				_log.debug("portletDecoratorId: " + portletDecoratorId);
			}
			
			// Stored as the string "true" or "false"; a missing useCustomTitle parameter reads as
			// false.
			portletSetup.setValue("portletSetupUseCustomTitle", String.valueOf(useCustomTitle));
			portletSetup.setValue("portletSetupCustomTitleHTMLMarkup", customTitleHTMLMarkup);
			portletSetup.setValue("portletSetupBackgroundImage", backgroundImage);
			portletSetup.setValue("portletSetupFontAwesome", fontAwesome);
			portletSetup.setValue("portletSetupPortletDecoratorId", portletDecoratorId);
			
			String title = null;
			String description = null;
			// Only locales available in the site get per-locale keys. For example, a Locale of
			// en_US gives the language id "en_US" and the key "portletSetupTitle_en_US".
			Set<Locale> locales = LanguageUtil.getAvailableLocales(themeDisplay.getSiteGroupId());
			for (Locale locale : locales) {
				String languageId = LocaleUtil.toLanguageId(locale);
				
				// Titles are touched only while useCustomTitle is true, so turning it off leaves
				// earlier per-locale titles in place. A present but null map entry resets that
				// locale's key.
				if (useCustomTitle && customTitleMap.containsKey(locale)) {
					title = customTitleMap.get(locale);
					if (title != null) {
						portletSetup.setValue("portletSetupTitle_" + languageId, title);
					}
					else {
						portletSetup.reset("portletSetupTitle_" + languageId);
					}
				}

				// Descriptions are written whatever useCustomTitle is, again setting or resetting
				// only locales present in the submitted map.
				if (customDescriptionMap.containsKey(locale)) {
					description = customDescriptionMap.get(locale);
					if (description != null) {
						portletSetup.setValue("portletSetupDescription_" + languageId, description);
					}
					else {
						portletSetup.reset("portletSetupDescription_" + languageId);
					}
				}
			}
			
			// Nothing set above is persisted until this store call.
			portletSetup.store();

			// save preferences flag
			SessionMessages.add(actionRequest, "preferencesSaved");

			actionResponse.setRenderParameter("tab", PortletConfigurationIconConstants.TAB_LOOK_AND_FEEL);
		}
		
		// The cmd values differ, so at most one of the two branches runs per request. Any other
		// cmd only logs and sets the render command.
		if (Objects.equals(cmd, Constants.UPDATE)) {
			try {
				// parameter names
				Enumeration<String> params = actionRequest.getParameterNames();
				while (params.hasMoreElements()) {
					String param = params.nextElement();

					// For "preferences--displayStyle--", substringBetween returns "displayStyle",
					// which becomes the preference name. Parameters without both markers are
					// ignored.
					if (StringUtil.startsWith(param, PREFERENCE_PREFIX) && StringUtil.endsWith(param, PREFERENCE_SUFFIX)) {
						String name = StringUtils.substringBetween(param, PREFERENCE_PREFIX, PREFERENCE_SUFFIX);

						String value = ParamUtil.getString(actionRequest, param);
						if (_log.isDebugEnabled()) {
							_log.debug(name + ": " + value);
						}

						// Each matching parameter is stored as a single value, replacing whatever
						// values the preference had before.
						preferences.setValue(name, value);
					}
				}

				preferences.store();

				// save preferences flag
				SessionMessages.add(actionRequest, "preferencesSaved");

				actionResponse.setRenderParameter("tab", PortletConfigurationIconConstants.TAB_CONFIGURATION);
			}
			catch (Exception e) {
				// On failure, the exception class is recorded in SessionErrors and no
				// "preferencesSaved" message is added. The render command name is still set below.
				_log.error(e);
				SessionErrors.add(actionRequest, e.getClass());
			}
		}
		
		// render command name
		actionResponse.setRenderParameter("mvcRenderCommandName", PortletConfigurationIconConstants.COMMAND_NAME);
	}

	private static final Log _log = LogFactoryUtil.getLog(PortletConfigurationIconMVCActionCommand.class);
}
