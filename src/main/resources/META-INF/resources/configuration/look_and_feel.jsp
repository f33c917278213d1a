<%@ page pageEncoding="UTF-8" %>
<%@ page import="as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants" %>
<%@ page import="com.liferay.portal.kernel.language.LanguageUtil" %>
<%@ page import="com.liferay.portal.kernel.portlet.PortletURLFactoryUtil" %>
<%@ page import="com.liferay.portal.kernel.theme.ThemeDisplay" %>
<%@ page import="com.liferay.portal.kernel.util.GetterUtil" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%@ page import="com.liferay.portal.kernel.util.JavaConstants" %>
<%@ page import="com.liferay.portal.kernel.util.LocaleUtil" %>
<%@ page import="com.liferay.portal.kernel.util.WebKeys" %>
<%@ page import="java.util.Locale" %>
<%@ page import="javax.portlet.ActionRequest" %>
<%@ page import="javax.portlet.PortletPreferences" %>
<%@ page import="javax.portlet.PortletRequest" %>
<%@ page import="javax.portlet.PortletResponse" %>
<%@ page import="javax.portlet.PortletURL" %>
<%
PortletRequest portletRequest = (PortletRequest)request.getAttribute(JavaConstants.JAVAX_PORTLET_REQUEST);
PortletResponse portletResponse = (PortletResponse)request.getAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE);
ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);

String namespace = portletResponse.getNamespace();
PortletPreferences portletSetup = themeDisplay.getStrictLayoutPortletSetup(themeDisplay.getLayout(), themeDisplay.getPortletDisplay().getId());

PortletURL lookAndFeelActionURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getPlid(), PortletRequest.ACTION_PHASE);

lookAndFeelActionURL.setParameter(ActionRequest.ACTION_NAME, PortletConfigurationIconConstants.COMMAND_NAME);
%>
<form action="<%= HtmlUtil.escapeAttribute(lookAndFeelActionURL.toString()) %>" method="post">
	<input name="<%= namespace %>cmd" type="hidden" value="<%= PortletConfigurationIconConstants.CMD_LOOK_AND_FEEL %>" />

	<label>
		<input <%= GetterUtil.getBoolean(portletSetup.getValue("portletSetupUseCustomTitle", null)) ? "checked" : "" %> name="<%= namespace %>useCustomTitle" type="checkbox" value="true" />
		<%= HtmlUtil.escape(LanguageUtil.get(request, "use-custom-title")) %>
	</label>

	<%
	for (Locale locale : LanguageUtil.getAvailableLocales(themeDisplay.getSiteGroupId())) {
		String languageId = LocaleUtil.toLanguageId(locale);
	%>

		<label for="<%= namespace %>customTitle_<%= languageId %>"><%= HtmlUtil.escape(LanguageUtil.get(request, "title")) %> (<%= languageId %>)</label>
		<input id="<%= namespace %>customTitle_<%= languageId %>" name="<%= namespace %>customTitle_<%= languageId %>" type="text" value="<%= HtmlUtil.escapeAttribute(portletSetup.getValue("portletSetupTitle_" + languageId, "")) %>" />

		<label for="<%= namespace %>customDescription_<%= languageId %>"><%= HtmlUtil.escape(LanguageUtil.get(request, "description")) %> (<%= languageId %>)</label>
		<input id="<%= namespace %>customDescription_<%= languageId %>" name="<%= namespace %>customDescription_<%= languageId %>" type="text" value="<%= HtmlUtil.escapeAttribute(portletSetup.getValue("portletSetupDescription_" + languageId, "")) %>" />

	<%
	}
	%>

	<label for="<%= namespace %>customTitleHTMLMarkup"><%= HtmlUtil.escape(LanguageUtil.get(request, "custom-title-html-markup")) %></label>
	<input id="<%= namespace %>customTitleHTMLMarkup" name="<%= namespace %>customTitleHTMLMarkup" type="text" value="<%= HtmlUtil.escapeAttribute(portletSetup.getValue("portletSetupCustomTitleHTMLMarkup", "")) %>" />

	<label for="<%= namespace %>backgroundImage"><%= HtmlUtil.escape(LanguageUtil.get(request, "background-image")) %></label>
	<input id="<%= namespace %>backgroundImage" name="<%= namespace %>backgroundImage" type="text" value="<%= HtmlUtil.escapeAttribute(portletSetup.getValue("portletSetupBackgroundImage", "")) %>" />

	<label for="<%= namespace %>fontAwesome"><%= HtmlUtil.escape(LanguageUtil.get(request, "font-awesome")) %></label>
	<input id="<%= namespace %>fontAwesome" name="<%= namespace %>fontAwesome" type="text" value="<%= HtmlUtil.escapeAttribute(portletSetup.getValue("portletSetupFontAwesome", "")) %>" />

	<label for="<%= namespace %>portletDecoratorId"><%= HtmlUtil.escape(LanguageUtil.get(request, "decoration")) %></label>
	<input id="<%= namespace %>portletDecoratorId" name="<%= namespace %>portletDecoratorId" type="text" value="<%= HtmlUtil.escapeAttribute(portletSetup.getValue("portletSetupPortletDecoratorId", "")) %>" />

	<button type="submit"><%= HtmlUtil.escape(LanguageUtil.get(request, "save")) %></button>
</form>
