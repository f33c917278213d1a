/*
 * Stand-in for the other module that provides template tools (as.asac.lportal.tools): not its
 * code. A small tool service for templates: text helpers.
 */
package as.asac.lportal.tools.text;

public interface TextTool {

	public String escape(String text);

	public String merge(String[] values, String delimiter);

	public String shorten(String text, int length);

}
