<%@ page pageEncoding="UTF-8" %>
<%@ page import="com.liferay.portal.kernel.model.Layout" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%
Layout selLayout = (Layout)request.getAttribute("liferay-frontend:form-navigator:formModelBean");
%>
<label for="personalization">personalization</label>
<input id="personalization" name="TypeSettingsProperties--personalization--" type="text" value="<%= HtmlUtil.escapeAttribute(selLayout.getTypeSettingsProperty("personalization", "")) %>" />
