<%@ page pageEncoding="UTF-8" %>
<%@ page import="as.asac.modules.portlet.configuration.icon.PortletConfigurationIconConstants" %>
<%@ page import="com.liferay.portal.kernel.language.LanguageUtil" %>
<%@ page import="com.liferay.portal.kernel.portlet.PortletURLFactoryUtil" %>
<%@ page import="com.liferay.portal.kernel.servlet.SessionMessages" %>
<%@ page import="com.liferay.portal.kernel.theme.ThemeDisplay" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%@ page import="com.liferay.portal.kernel.util.JavaConstants" %>
<%@ page import="com.liferay.portal.kernel.util.ParamUtil" %>
<%@ page import="com.liferay.portal.kernel.util.WebKeys" %>
<%@ page import="java.util.Objects" %>
<%@ page import="javax.portlet.ActionRequest" %>
<%@ page import="javax.portlet.PortletRequest" %>
<%@ page import="javax.portlet.PortletResponse" %>
<%@ page import="javax.portlet.PortletURL" %>
<%
PortletRequest portletRequest = (PortletRequest)request.getAttribute(JavaConstants.JAVAX_PORTLET_REQUEST);
PortletResponse portletResponse = (PortletResponse)request.getAttribute(JavaConstants.JAVAX_PORTLET_RESPONSE);
ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);

PortletURL configurationRenderURL = (PortletURL)request.getAttribute("configurationRenderURL");

String namespace = portletResponse.getNamespace();
String tab = ParamUtil.getString(portletRequest, "tab", PortletConfigurationIconConstants.TAB_CONFIGURATION);

PortletURL configurationActionURL = PortletURLFactoryUtil.create(portletRequest, themeDisplay.getPortletDisplay().getId(), themeDisplay.getPlid(), PortletRequest.ACTION_PHASE);

configurationActionURL.setParameter(ActionRequest.ACTION_NAME, PortletConfigurationIconConstants.COMMAND_NAME);
%>
<div class="portlet-configuration-extended">
	<ul class="nav nav-tabs">

		<%
		for (String tabName : new String[] {PortletConfigurationIconConstants.TAB_CONFIGURATION, PortletConfigurationIconConstants.TAB_LOOK_AND_FEEL}) {
			configurationRenderURL.setParameter("tab", tabName);
		%>

			<li class="nav-item">
				<a class="nav-link<%= tabName.equals(tab) ? " active" : "" %>" href="<%= HtmlUtil.escapeAttribute(configurationRenderURL.toString()) %>"><%= HtmlUtil.escape(LanguageUtil.get(request, tabName)) %></a>
			</li>

		<%
		}
		%>

	</ul>

	<% if (SessionMessages.contains(portletRequest, "preferencesSaved")) { %>
		<div class="alert alert-success"><%= HtmlUtil.escape(LanguageUtil.get(request, "your-request-completed-successfully")) %></div>
	<% } %>

	<% if (Objects.equals(tab, PortletConfigurationIconConstants.TAB_LOOK_AND_FEEL)) { %>
		<jsp:include page="<%= PortletConfigurationIconConstants.JSP_CONFIGURATION_LOOK_AND_FEEL_PATH %>" />
	<% } else { %>
		<form action="<%= HtmlUtil.escapeAttribute(configurationActionURL.toString()) %>" method="post">
			<input name="<%= namespace %>cmd" type="hidden" value="update" />

			<label for="<%= namespace %>templatePortletData"><%= HtmlUtil.escape(LanguageUtil.get(request, "template-portlet-data")) %></label>
			<textarea id="<%= namespace %>templatePortletData" name="<%= namespace %>preferences--templatePortletData--"><%= HtmlUtil.escape(portletRequest.getPreferences().getValue("templatePortletData", "")) %></textarea>

			<button type="submit"><%= HtmlUtil.escape(LanguageUtil.get(request, "save")) %></button>
		</form>
	<% } %>
</div>
