/*
 * Wraps a portlet render response so that anything written through getWriter is collected in
 * memory and can be read back with toString. Because it also implements LiferayPortletResponse, it
 * can be handed on wherever that type is expected. Header, URL-creation and other Liferay-specific
 * calls go to the wrapped response unchanged. getWriter and getOutputStream exclude each other, as
 * they do on servlet responses. Only writer output is captured; output-stream bytes pass straight
 * through.
 */
package as.asac.modules.assetpublisher.filters.util;

import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.portlet.LiferayPortletResponse;
import com.liferay.portal.kernel.portlet.LiferayPortletURL;
import com.liferay.portal.kernel.servlet.URLEncoder;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Map;

import javax.portlet.MimeResponse;
import javax.portlet.RenderResponse;
import javax.portlet.filter.RenderResponseWrapper;
import javax.servlet.http.HttpServletResponse;

public class BufferedRenderResponseWrapper extends RenderResponseWrapper implements LiferayPortletResponse {

    /**
     * Same object as the wrapped response, held under the Liferay type so the interface methods
     * below can delegate to it.
     */
    private final LiferayPortletResponse liferayResponse;

    //used to buffer content in memory
    protected CharArrayWriter charWriter;

    /**
     * Created lazily on the first getWriter call, then reused so all text lands in the one
     * charWriter.
     */
    protected PrintWriter writer;

    /**
     * Flags enforce that only one of getWriter and getOutputStream is used per response.
     */
    protected boolean getOutputStreamCalled;
    protected boolean getWriterCalled;

    public BufferedRenderResponseWrapper(RenderResponse response) {

        super(response);
        // Throws ClassCastException if the response is not a LiferayPortletResponse, so only
        // Liferay responses can be wrapped.
        liferayResponse = (LiferayPortletResponse) response;
        charWriter = new CharArrayWriter();
    }

    /**
     * Not buffered: returns the wrapped response's portlet output stream, so these bytes never
     * appear in toString.
     */
    public OutputStream getOutputStream() throws IOException {
        if (getWriterCalled) {
            throw new IllegalStateException("getWriter already called");
        }

        getOutputStreamCalled = true;

        return super.getPortletOutputStream();
    }

    public PrintWriter getWriter() throws IOException {
        // Checked before the stream flag, so repeat callers get the existing writer rather than an
        // exception.
        if (writer != null) {
            return (writer);
        }

        if (getOutputStreamCalled) {
            throw new IllegalStateException("getOutputStream already called");
        }

        getWriterCalled = true;

        writer = new PrintWriter(charWriter);

        return writer;
    }

    /**
     * Flushes the PrintWriter into charWriter and returns everything written so far; the buffer is
     * not cleared, and the result is null when getWriter was never called.
     */
    public String toString() {

        String s = null;

        if (writer != null) {
            writer.flush();
            s = charWriter.toString();
        }

        return s;
    }


    /**
     * Header methods delegate to the wrapped response, so headers are applied immediately and not
     * held in the buffer.
     */
    @Override
    public void addDateHeader(String name, long date) {
        liferayResponse.addDateHeader(name, date);
    }

    @Override
    public void addHeader(String name, String value) {
        liferayResponse.addHeader(name, value);
    }

    @Override
    public void addIntHeader(String name, int value) {
        liferayResponse.addIntHeader(name, value);
    }

    /**
     * URL factories delegate so generated URLs use the real response's namespace and portlet
     * context.
     */
    @Override
    public LiferayPortletURL createActionURL(String portletName) {
        return liferayResponse.createActionURL(portletName);
    }

    @Override
    public LiferayPortletURL createActionURL(String portletName, MimeResponse.Copy copy) {
        return liferayResponse.createActionURL(portletName, copy);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(long plid, String portletName, String lifecycle) {
        return liferayResponse.createLiferayPortletURL(plid, portletName, lifecycle);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(long plid, String portletName, String lifecycle, boolean includeLinkToLayoutUuid) {
        return liferayResponse.createLiferayPortletURL(plid, portletName, lifecycle, includeLinkToLayoutUuid);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(long plid, String portletName, String lifecycle, MimeResponse.Copy copy) {
        return liferayResponse.createLiferayPortletURL(plid, portletName, lifecycle, copy);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(long plid, String portletName, String lifecycle, MimeResponse.Copy copy, boolean includeLinkToLayoutUuid) {
        return liferayResponse.createLiferayPortletURL(plid, portletName, lifecycle, copy, includeLinkToLayoutUuid);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(String lifecycle) {
        return liferayResponse.createLiferayPortletURL(lifecycle);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(String portletName, String lifecycle) {
        return liferayResponse.createLiferayPortletURL(portletName, lifecycle);
    }

    @Override
    public LiferayPortletURL createLiferayPortletURL(String portletName, String lifecycle, MimeResponse.Copy copy) {
        return liferayResponse.createLiferayPortletURL(portletName, lifecycle, copy);
    }

    @Override
    public LiferayPortletURL createRenderURL(String portletName) {
        return liferayResponse.createRenderURL(portletName);
    }

    @Override
    public LiferayPortletURL createRenderURL(String portletName, MimeResponse.Copy copy) {
        return liferayResponse.createRenderURL(portletName, copy);
    }

    @Override
    public LiferayPortletURL createResourceURL(String portletName) {
        return liferayResponse.createResourceURL(portletName);
    }

    /**
     * Returns the underlying servlet response; output written through it bypasses this wrapper's
     * buffer.
     */
    @Override
    public HttpServletResponse getHttpServletResponse() {
        return liferayResponse.getHttpServletResponse();
    }

    /**
     * Lifecycle, portlet and properties are read straight from the wrapped response; the wrapper
     * adds no state of its own.
     */
    @Override
    public String getLifecycle() {
        return liferayResponse.getLifecycle();
    }

    @Override
    public Portlet getPortlet() {
        return liferayResponse.getPortlet();
    }

    @Override
    public Map<String, String[]> getProperties() {
        return liferayResponse.getProperties();
    }

    @Override
    public void setDateHeader(String name, long date) {
        liferayResponse.setDateHeader(name, date);
    }

    @Override
    public void setHeader(String name, String value) {
        liferayResponse.setHeader(name, value);
    }

    @Override
    public void setIntHeader(String name, int value) {
        liferayResponse.setIntHeader(name, value);
    }

    /**
     * The encoder is installed on the wrapped response, which performs the actual URL encoding.
     */
    @Override
    public void setURLEncoder(URLEncoder urlEncoder) {
        liferayResponse.setURLEncoder(urlEncoder);
    }

    /**
     * Header transfer and head-element transfer act on the wrapped response's own collected
     * headers and elements.
     */
    @Override
    public void transferHeaders(HttpServletResponse httpServletResponse) {
        liferayResponse.transferHeaders(httpServletResponse);
    }

    @Override
    public void transferMarkupHeadElements() {
        liferayResponse.transferMarkupHeadElements();
    }
}
