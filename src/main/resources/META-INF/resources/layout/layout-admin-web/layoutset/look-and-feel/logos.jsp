<%@ page pageEncoding="UTF-8" %>
<%@ page import="com.liferay.portal.kernel.model.LayoutSet" %>
<%@ page import="com.liferay.portal.kernel.util.GetterUtil" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%
LayoutSet selLayoutSet = (LayoutSet)request.getAttribute("liferay-frontend:form-navigator:formModelBean");
%>
<label for="logos">logos</label>
<input id="logos" name="TypeSettingsProperties--logos--" type="text" value="<%= HtmlUtil.escapeAttribute(GetterUtil.getString(selLayoutSet.getGroup().getTypeSettingsProperty("logos"))) %>" />
