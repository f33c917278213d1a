/*
 * Stand-in for the other module that provides template tools (as.asac.lportal.tools): not its
 * code. The text tool, registered with service.type=lportal-tools; the kernel's HtmlUtil and
 * StringUtil do the work.
 */
package as.asac.lportal.tools.text;

import as.asac.lportal.tools.annotations.ClassInfo;
import as.asac.lportal.tools.annotations.MethodInfo;

import com.liferay.portal.kernel.util.HtmlUtil;
import com.liferay.portal.kernel.util.StringUtil;

@ClassInfo(contextContributor = "textTool")
public class TextToolImpl implements TextTool {

	@Override
	public String escape(String text) {
		return HtmlUtil.escape(text);
	}

	@MethodInfo(params = "values, delimiter")
	@Override
	public String merge(String[] values, String delimiter) {
		return StringUtil.merge(values, delimiter);
	}

	@MethodInfo(params = "text, length")
	@Override
	public String shorten(String text, int length) {
		return StringUtil.shorten(text, length);
	}

}
