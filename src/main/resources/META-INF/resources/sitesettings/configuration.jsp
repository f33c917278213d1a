<%@ page pageEncoding="UTF-8" %>
<%@ page import="as.asac.asac_sitesettings.configuration.AsacSiteSettingsConfiguration" %>
<%@ page import="com.liferay.portal.kernel.language.LanguageUtil" %>
<%@ page import="com.liferay.portal.kernel.theme.ThemeDisplay" %>
<%@ page import="com.liferay.portal.kernel.util.GetterUtil" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%@ page import="com.liferay.portal.kernel.util.WebKeys" %>
<%
AsacSiteSettingsConfiguration asacSiteSettingsConfiguration = (AsacSiteSettingsConfiguration)request.getAttribute(AsacSiteSettingsConfiguration.class.getName());
ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);

boolean includeLeaflet = GetterUtil.getBoolean(themeDisplay.getScopeGroup().getTypeSettingsProperty("includeLeaflet"));
%>
<fieldset>
	<legend><%= HtmlUtil.escape(LanguageUtil.get(request, "category-sitesettings-configuration-name")) %></legend>

	<label for="includeLeaflet">includeLeaflet</label>
	<select id="includeLeaflet" name="TypeSettingsProperties--includeLeaflet--">
		<option <%= includeLeaflet ? "selected" : "" %> value="true">true</option>
		<option <%= includeLeaflet ? "" : "selected" %> value="false">false</option>
	</select>

	<p>typeSettingsProperties: <%= HtmlUtil.escape(asacSiteSettingsConfiguration.typeSettingsProperties()) %></p>

	<button type="submit"><%= HtmlUtil.escape(LanguageUtil.get(request, "save")) %></button>
</fieldset>
