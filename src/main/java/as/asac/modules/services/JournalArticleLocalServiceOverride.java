/*
 * Wraps the journal article local service so that each article display it builds comes back
 * wrapped in JournalArticleDisplayExtended. That wrapper changes how the display image URL is
 * worked out and delegates everything else. Registered as a ServiceWrapper, this class sits in
 * front of the portal's implementation, and every service method it does not override passes
 * straight through.
 */
package as.asac.modules.services;

import as.asac.modules.services.util.JournalArticleDisplayExtended;

import com.liferay.journal.model.JournalArticle;
import com.liferay.journal.model.JournalArticleDisplay;
import com.liferay.journal.service.JournalArticleLocalServiceWrapper;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.portlet.PortletRequestModel;
import com.liferay.portal.kernel.service.ServiceWrapper;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Validator;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true,
	 	service = ServiceWrapper.class
	)
public class JournalArticleLocalServiceOverride extends JournalArticleLocalServiceWrapper { 	// com.liferay.journal.service.JournalArticleLocalService
	private static final Log _log = LogFactoryUtil.getLog(JournalArticleLocalServiceOverride.class);
	
	@Override
	public JournalArticleDisplay getArticleDisplay(JournalArticle journalArticle, String ddmTemplateKey, String viewMode, String languageId, int page, PortletRequestModel portletRequestModel, ThemeDisplay themeDisplay)
			throws PortalException {
		JournalArticleDisplay journalArticleDisplay = super.getArticleDisplay(journalArticle, ddmTemplateKey, viewMode, languageId, page, portletRequestModel, themeDisplay);
		// A null display is returned unchanged, so callers still get null rather than a wrapper
		// around nothing.
		if (Validator.isNotNull(journalArticleDisplay)) {
			// Only the reference handed back is replaced. The wrapped display keeps all content
			// and state.
			journalArticleDisplay = new JournalArticleDisplayExtended(journalArticleDisplay);
		}

	    return journalArticleDisplay;
	}
}
