/*
 * Wraps a JournalArticleDisplay and forwards every getter and setter to it, except
 * getArticleDisplayImageURL, which resolves the small image in steps. An explicit small image URL
 * wins. Otherwise the small image id is looked up first as a portal image, which gives an image
 * servlet URL with an access token, and then as a document library file entry, which gives a
 * /documents path built from its group id and UUID. Setters write through to the wrapped display,
 * so the wrapper and the wrapped object never differ in state.
 */
package as.asac.modules.services.util;

import com.liferay.document.library.kernel.model.DLFileEntry;
import com.liferay.document.library.kernel.service.DLFileEntryLocalServiceUtil;
import com.liferay.journal.model.JournalArticleDisplay;
import com.liferay.petra.string.StringBundler;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.Image;
import com.liferay.portal.kernel.service.ImageLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.webserver.WebServerServletTokenUtil;

public class JournalArticleDisplayExtended implements JournalArticleDisplay {
	private final static Log _log = LogFactoryUtil.getLog(JournalArticleDisplayExtended.class);
    /**
     * The wrapped display holds all article state; this class adds none of its own.
     */
    private final JournalArticleDisplay _original;

    public JournalArticleDisplayExtended(JournalArticleDisplay original) {
        _original = original;
    }
    
    @Override
    public String getArticleDisplayImageURL(ThemeDisplay themeDisplay) {
        // A display without the small-image flag gets null, while a flagged display whose image
        // cannot be found gets the empty string, so callers can tell the two cases apart.
        if (!isSmallImage()) {
        	return null;
        }
        // A non-empty URL is returned as is, and the id is not consulted.
        if (Validator.isNotNull(getSmallImageURL())) {
        	return getSmallImageURL();
        } else {
        	long imageId = getSmallImageId();
        	// fetchImage returns null rather than throwing when no image has this id, which lets
        	// the lookup fall through to the document library.
        	Image image = ImageLocalServiceUtil.fetchImage(imageId);
        	if (Validator.isNotNull(image)) {
        		// Example: with image path /image and id 42, this yields
        		// /image/journal/article?img_id=42&t= followed by the web server token for 42.
        		return StringBundler.concat(themeDisplay.getPathImage(), "/journal/article?img_id=",
        				getSmallImageId(), "&t=", WebServerServletTokenUtil.getToken(getSmallImageId()));
        	} else {
        		// Small image id not found as an image; fall back to a document library entry
        		DLFileEntry dLFileEntry = DLFileEntryLocalServiceUtil.fetchDLFileEntry(imageId);
        		if (Validator.isNotNull(dLFileEntry)) {
        			// The same numeric id is tried as a file entry primary key. With group 20 and
        			// UUID abc the result is /documents/20/abc, a relative path that takes no
        			// prefix from the theme display.
        			return StringBundler.concat("/documents", "/", dLFileEntry.getGroupId(), "/", dLFileEntry.getUuid());
        		} else {
        			// Returns the empty string, not null, when neither lookup finds the id.
        			return "";
        		}
        	}
        }
    }

	/**
	 * From here on, each method delegates unchanged to the wrapped display.
	 */
	@Override
	public String getArticleId() {
		return _original.getArticleId();
	}

	@Override
	public String[] getAvailableLocales() {
		return _original.getAvailableLocales();
	}

	@Override
	public long getCompanyId() {
		return _original.getCompanyId();
	}

	@Override
	public String getContent() {
		return _original.getContent();
	}

	@Override
	public int getCurrentPage() {
		return _original.getCurrentPage();
	}

	@Override
	public long getDDMStructureId() {
		return _original.getDDMStructureId();
	}

	@Override
	public String getDDMTemplateKey() {
		return _original.getDDMTemplateKey();
	}

	@Override
	public String getDescription() {
		return _original.getDescription();
	}

	@Override
	public long getGroupId() {
		return _original.getGroupId();
	}

	@Override
	public long getId() {
		return _original.getId();
	}

	@Override
	public int getNumberOfPages() {
		return _original.getNumberOfPages();
	}

	@Override
	public long getResourcePrimKey() {
		return _original.getResourcePrimKey();
	}

	@Override
	public long getSmallImageId() {
		return _original.getSmallImageId();
	}

	@Override
	public String getSmallImageURL() {
		return _original.getSmallImageURL();
	}

	@Override
	public String getTitle() {
		return _original.getTitle();
	}

	@Override
	public String getUrlTitle() {
		return _original.getUrlTitle();
	}

	@Override
	public long getUserId() {
		return _original.getUserId();
	}

	@Override
	public double getVersion() {
		return _original.getVersion();
	}

	@Override
	public boolean isCacheable() {
		return _original.isCacheable();
	}

	@Override
	public boolean isPaginate() {
		return _original.isPaginate();
	}

	@Override
	public boolean isSmallImage() {
		return _original.isSmallImage();
	}

	/**
	 * Setters modify the wrapped display itself, so any other holder of that object sees the
	 * change too.
	 */
	@Override
	public void setCacheable(boolean cacheable) {
		_original.setCacheable(cacheable);
	}

	@Override
	public void setContent(String content) {
		_original.setContent(content);
	}

	@Override
	public void setCurrentPage(int currentPage) {
		_original.setCurrentPage(currentPage);
	}

	@Override
	public void setDDMStructureId(long ddmStructureId) {
		_original.setDDMStructureId(ddmStructureId);
	}

	@Override
	public void setDDMTemplateKey(String ddmTemplateKey) {
		_original.setDDMTemplateKey(ddmTemplateKey);
	}

	@Override
	public void setNumberOfPages(int numberOfPages) {
		_original.setNumberOfPages(numberOfPages);
	}

	@Override
	public void setPaginate(boolean paginate) {
		_original.setPaginate(paginate);
	}

	@Override
	public void setSmallImage(boolean smallImage) {
		_original.setSmallImage(smallImage);
	}

	@Override
	public void setSmallImageId(long smallImageId) {
		_original.setSmallImageId(smallImageId);
	}

	@Override
	public void setSmallImageURL(String smallImageURL) {
		_original.setSmallImageURL(smallImageURL);
	}
}
