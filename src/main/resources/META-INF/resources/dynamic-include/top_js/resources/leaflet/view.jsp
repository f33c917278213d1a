<%@ page pageEncoding="UTF-8" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%
String leafletPath = application.getContextPath() + "/leaflet";
%>
<link href="<%= HtmlUtil.escapeAttribute(leafletPath + "/leaflet.css") %>" rel="stylesheet" type="text/css" />
<script src="<%= HtmlUtil.escapeAttribute(leafletPath + "/leaflet.js") %>" type="text/javascript"></script>
