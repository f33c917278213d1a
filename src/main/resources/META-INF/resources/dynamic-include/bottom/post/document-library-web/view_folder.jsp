<%@ page pageEncoding="UTF-8" %>

<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>

<%
String folderId = (String)request.getAttribute("folderId");
%>

<div class="lportal-bottom-post" data-include="document-library-web/view_folder" data-folder-id="<%= HtmlUtil.escapeAttribute(folderId) %>">
	folderId: <%= HtmlUtil.escape(folderId) %>
</div>
