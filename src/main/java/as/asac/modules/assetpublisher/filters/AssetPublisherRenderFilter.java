/*
 * Intercepts every render of the portlet named by PortletConstants.ASSET_PUBLISHER, registered
 * through the OSGi component properties. It reads the selectionStyle and displayStyle preferences
 * and the mvcRenderCommandName request parameter. If the portlet is unconfigured, it writes a
 * localized info alert in place of the portlet's own output. If a non-empty keyword parameter is
 * present, it renders the chain into a BufferedRenderResponseWrapper and inserts that keyword
 * before each namespaced delta parameter in the HTML. Otherwise the chain renders normally.
 */
package as.asac.modules.assetpublisher.filters;

import as.asac.modules.assetpublisher.filters.util.BufferedRenderResponseWrapper;
import as.asac.modules.portlet.PortletConstants;
import as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants;

import com.liferay.asset.kernel.service.AssetEntryLocalService;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.URLCodec;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Objects;

import javax.portlet.PortletException;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.filter.FilterChain;
import javax.portlet.filter.FilterConfig;
import javax.portlet.filter.PortletFilter;
import javax.portlet.filter.RenderFilter;
import javax.portlet.filter.RenderResponseWrapper;
import javax.servlet.http.HttpServletRequest;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;

@Component(
	immediate = true,
	property = {
		"javax.portlet.name=" + PortletConstants.ASSET_PUBLISHER
	},
	service = PortletFilter.class
)
public class AssetPublisherRenderFilter
	implements RenderFilter {

	// Needs no setup; the filter keeps no per-filter state from the config.
	@Override
	public void init(
			FilterConfig filterConfig)

		throws PortletException {
	}

	// Checks run in a fixed order: the configuration alert first, then keyword patching, then the
	// plain chain; each early return skips the later steps.
	@Override
	public void doFilter(
			RenderRequest renderRequest, RenderResponse renderResponse,
			FilterChain filterChain)

		throws IOException, PortletException {

		// The portal sets this attribute on render requests; its locale picks the language of the
		// alert text.
		ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(
				WebKeys.THEME_DISPLAY);

		// Reads the raw HTTP parameter, so the un-namespaced name mvcRenderCommandName is matched
		// rather than a portlet-namespaced one.
		HttpServletRequest httpServletRequest = PortalUtil.getHttpServletRequest(renderRequest);

		Locale locale = themeDisplay.getLocale();

		String mvcRenderCommandName = httpServletRequest.getParameter("mvcRenderCommandName");

		// Retrieve both: selection_style and display_style preferences
		PortletPreferences portletPreferences = renderRequest.getPreferences();

		// A default of "" turns a missing preference into an empty string, which Validator.isNull
		// treats as empty.
		String selectionStyle = portletPreferences.getValue("selectionStyle", "");
		String displayStyle = portletPreferences.getValue("displayStyle", "");

		boolean isConfiguredEmpty = Validator.isNull(displayStyle);
		boolean isSelectionStyleDynamic = Objects.equals(selectionStyle, "dynamic");
		// Objects.equals yields false rather than throwing when the parameter is absent and
		// mvcRenderCommandName is null.
		boolean isConfiguredExtended = Objects.equals(mvcRenderCommandName, PortletConfigurationIconConstants.COMMAND_NAME);

		// if portlet is not configured,
		// show "please configure...".
		if(isConfiguredEmpty && isSelectionStyleDynamic && !isConfiguredExtended) {
			// Writing here without calling filterChain suppresses the portlet's normal markup
			// entirely.
			PrintWriter writer = renderResponse.getWriter();
			writer.write(_buildClayAlertMessage(locale, renderResponse));
			return;
		}

		// buffer html and add the keyword parameter in front of the delta parameter
		if(isSearch(renderRequest, renderResponse, filterChain)){
			// isSearch has already written the patched markup to the real response.
			return;
		}

		// in default case, continue with the portal and ASP render procedure
		filterChain.doFilter(renderRequest, renderResponse);
	}

	@Override
	public void destroy() {

	}

	// Builds a Clay alert with an info icon, whose href goes through encodeURL, and two localized
	// strings looked up by the language keys "info" and
	// "please-configure-this-portlet-to-make-it-visible-to-all-users".
	private String _buildClayAlertMessage(Locale locale, RenderResponse renderResponse){
		StringBuilder sb = new StringBuilder();

		sb.append("<div class=\"alert alert-info\" role=\"alert\">");
			sb.append("<div class=\"alert-autofit-row autofit-row\">");
				sb.append("<div class=\"autofit-col\">");
					sb.append("<div class=\"autofit-section\">");
						sb.append("<svg class=\"lexicon-icon lexicon-icon-info-circle\" focusable=\"false\" role=\"presentation\">");
							sb.append("<use href=\""+renderResponse.encodeURL("/o/classic-theme/images/clay/icons.svg#info-circle")+"\"></use>");
						sb.append("</svg>");
					sb.append("</div>");
				sb.append("</div>");
				sb.append("<div class=\"autofit-col autofit-col-expand\">");
					sb.append("<div class=\"autofit-section\">");
						sb.append("<strong class=\"lead\">" + LanguageUtil.get(locale, "info") +": </strong>");
						sb.append(LanguageUtil.get(locale, "please-configure-this-portlet-to-make-it-visible-to-all-users"));
					sb.append("</div>");
				sb.append("</div>");
			sb.append("</div>");
		sb.append("</div>");

		return sb.toString();
	}

	/**
	 * Renders into a buffer and writes the patched output when a keyword is
	 * present and the delta parameter is found.
	 *
	 * @return true if the output was written, false if not handled
	 */
	private boolean isSearch(RenderRequest renderRequest, RenderResponse renderResponse, FilterChain filterChain)
			throws IOException, PortletException{

		_log.debug("isSearch");

		// ParamUtil returns "" when the parameter is missing, so Validator.isNotNull below is
		// false for both absent and empty keywords.
		String keyword = ParamUtil.getString(renderRequest, "keyword");
		String namespace = renderResponse.getNamespace();

		_log.debug("keyword: " + keyword);

		if(Validator.isNotNull(keyword)){

			// Downstream portlet output goes into the wrapper's in-memory buffer instead of the
			// client.
			RenderResponseWrapper renderResponseWrapper = new BufferedRenderResponseWrapper(renderResponse);
			filterChain.doFilter(renderRequest, renderResponseWrapper);

			// buffered content
			String text = renderResponseWrapper.toString();

			// The delta parameter carries the portlet namespace, e.g. namespace "_ns_" gives
			// "_ns_delta=".
			String deltaParam = namespace + "delta=";
			int deltaParamIndex = text.indexOf(deltaParam);

			_log.debug("deltaParamIndex: " + deltaParam + " -> " + deltaParamIndex);

			// Only a match after the first character counts; a match at index 0 or no match leaves
			// the method returning false.
			if(deltaParamIndex > 0){

				// Example: keyword "news" and namespace "_ns_" turn every "_ns_delta=20" into
				// "_ns_keyword=news&_ns_delta=20"; the keyword is URL-encoded first so it fits
				// inside the query string.
				String keywordParam = namespace + "keyword=" + URLCodec.encodeURL(keyword) + "&";
				text = text.replace(deltaParam, keywordParam + deltaParam);

				_log.debug("text (patched): " + text);

				// Writes to the unwrapped response so the patched text reaches the client.
				PrintWriter out = renderResponse.getWriter();
				out.write(text);
				out.flush();
				return true;
			}
		}
		return false;
	}

	@Reference
	private AssetEntryLocalService _assetEntryLocalService;

	private static final Log _log =
		LogFactoryUtil.getLog(AssetPublisherRenderFilter.class);
}
