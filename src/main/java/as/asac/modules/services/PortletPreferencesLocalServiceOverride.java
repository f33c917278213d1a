/*
 * Replaces the default preferences given when preferences are first created for two portlets,
 * matched by name against PortletConstants. For the asset publisher it builds XML that selects
 * content dynamically among journal articles, orders by publish date newest first, uses simple
 * pagination, and turns off the title, context link, extra info, metadata descriptions and the
 * email sent when an entry is added. For the image gallery display it builds a single mimeTypes
 * preference listing PDF, Word, Excel, plain text, zip and RTF types. Any other portlet keeps the
 * caller's defaultPreferences, and in every case the super call creates the record.
 */
package as.asac.modules.services;

import as.asac.modules.portlet.PortletConstants;

import com.liferay.journal.model.JournalArticle;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.model.PortletPreferences;
import com.liferay.portal.kernel.service.ClassNameLocalServiceUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceWrapper;
import com.liferay.portal.kernel.service.ServiceWrapper;
import com.liferay.portal.kernel.util.Validator;

import org.osgi.service.component.annotations.Component;

@Component(
		immediate = true,
	 	service = ServiceWrapper.class
	)
public class PortletPreferencesLocalServiceOverride extends PortletPreferencesLocalServiceWrapper {
	private static final Log _log = LogFactoryUtil.getLog(PortletPreferencesLocalServiceOverride.class);
	
	@Override
	public PortletPreferences addPortletPreferences(long companyId, long ownerId, int ownerType, long plid, String portletId, Portlet portlet, String defaultPreferences) {
		// A null portlet becomes the empty string, because a switch on a null String throws
		// NullPointerException.
		String portletName = Validator.isNotNull(portlet) ? portlet.getPortletName() : "";
		_log.debug("portletName:" + portletName);
	    switch (portletName) {
	    case PortletConstants.ASSET_PUBLISHER:
	        String selectionStyle = "dynamic";
	        // The class name id of JournalArticle is stored as anyAssetType, restricting the
	        // publisher's asset type to web content articles.
	        long anyAssetType = ClassNameLocalServiceUtil.getClassNameId(JournalArticle.class);
	        String orderByColumn1 = "publishDate";
	        String orderByType1 = "DESC";
	        String paginationType = "simple";
	        String metadataFields = "";
	        String showMetadataDescriptions = "false";
	        String emailAssetEntryAddedEnabled = "false";
	        String showAssetTitle = "false";
	        String showContextLink = "false";
	        String showExtraInfo = "false";
	        // The caller's defaultPreferences are discarded here, not merged. Values are
	        // concatenated without XML escaping, which works because each one is a fixed literal
	        // or a number. metadataFields ends up as an empty value element.
	        defaultPreferences = "<portlet-preferences><preference><name>isNewPortlet</name><value>true</value></preference>"
	                + "<preference><name>selectionStyle</name><value>"+selectionStyle+"</value></preference>"
	                + "<preference><name>anyAssetType</name><value>"+anyAssetType+"</value></preference>"
	                + "<preference><name>orderByColumn1</name><value>"+orderByColumn1+"</value></preference>"
	                + "<preference><name>orderByType1</name><value>"+orderByType1+"</value></preference>"
	                + "<preference><name>paginationType</name><value>"+paginationType+"</value></preference>"
	                + "<preference><name>metadataFields</name><value>"+metadataFields+"</value></preference>"
	                + "<preference><name>showMetadataDescriptions</name><value>"+showMetadataDescriptions+"</value></preference>"
	                + "<preference><name>emailAssetEntryAddedEnabled</name><value>"+emailAssetEntryAddedEnabled+"</value></preference>"
	                + "<preference><name>showAssetTitle</name><value>"+showAssetTitle+"</value></preference>"
	                + "<preference><name>showContextLink</name><value>"+showContextLink+"</value></preference>"
	                + "<preference><name>showExtraInfo</name><value>"+showExtraInfo+"</value></preference></portlet-preferences>";
	        _log.debug("defaultPreferences: " + defaultPreferences);
        	break;
	    // The image gallery display gets one preference holding several value elements, one for
	    // each MIME type, in array order.
	    case PortletConstants.IGDISPLAY:
	        String[] mimeTypes = {
	        	"application/pdf",
	        	"application/msword",
	        	"application/vnd.openxmlformats-officedocument.wordprocessingml.document",
	        	"application/vnd.ms-excel",
	        	"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
	        	"text/plain",
	        	"application/zip",
	        	"application/rtf"
	        };
	        defaultPreferences = "<portlet-preferences>";
	        defaultPreferences += "<preference><name>mimeTypes</name>";
	        // For example, after the first pass the string reads
	        // <portlet-preferences><preference><name>mimeTypes</name><value>application/pdf</value>,
	        // and each later type appends one more value element.
	        for (String mimeType : mimeTypes) {
	        	defaultPreferences += "<value>" + mimeType + "</value>";
	        }
	        defaultPreferences += "</preference>";
	        defaultPreferences += "</portlet-preferences>";
	        _log.debug("defaultPreferences:" + defaultPreferences);
	        break;
	    }
	    // By this point defaultPreferences is either one of the strings built above or the
	    // argument unchanged.
	    return super.addPortletPreferences(companyId, ownerId, ownerType, plid, portletId, portlet, defaultPreferences);
	}
}
