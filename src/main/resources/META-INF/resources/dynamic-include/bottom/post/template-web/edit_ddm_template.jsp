<%@ page pageEncoding="UTF-8" %>

<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>

<%@ page import="java.util.List" %>
<%@ page import="java.util.Map" %>

<%
Map<String, List<String>> tools = (Map<String, List<String>>)request.getAttribute("tools");
%>

<div class="lportal-tools" data-include="template-web/edit_ddm_template">
	<ul>

		<%
		for (Map.Entry<String, List<String>> tool : tools.entrySet()) {
		%>

			<li>
				<%= HtmlUtil.escape(tool.getKey()) %>

				<ul>

					<%
					for (String method : tool.getValue()) {
					%>

						<li><%= HtmlUtil.escape(method) %></li>

					<%
					}
					%>

				</ul>
			</li>

		<%
		}
		%>

	</ul>
</div>
