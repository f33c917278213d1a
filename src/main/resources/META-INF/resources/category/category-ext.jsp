<%@ page pageEncoding="UTF-8" %>

<%@ page import="com.liferay.asset.category.property.model.AssetCategoryProperty" %>
<%@ page import="com.liferay.asset.category.property.service.AssetCategoryPropertyLocalServiceUtil" %>
<%@ page import="com.liferay.asset.kernel.model.AssetCategory" %>
<%@ page import="com.liferay.portal.kernel.portlet.PortletURLFactoryUtil" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>

<%@ page import="java.util.LinkedHashMap" %>
<%@ page import="java.util.Map" %>

<%@ page import="javax.portlet.ActionRequest" %>
<%@ page import="javax.portlet.PortletRequest" %>
<%@ page import="javax.portlet.PortletURL" %>

<%
AssetCategory assetCategory = (AssetCategory)request.getAttribute("ASSET_CATEGORY");

if (assetCategory != null) {
	PortletURL editAssetCategoryCustomURL = PortletURLFactoryUtil.create(
		request, "com_liferay_asset_categories_admin_web_portlet_AssetCategoriesAdminPortlet", PortletRequest.ACTION_PHASE);

	editAssetCategoryCustomURL.setParameter(ActionRequest.ACTION_NAME, "/lportal/edit_asset_category_custom");

	Map<String, String> values = new LinkedHashMap<>();

	for (String key : new String[] {"color", "priority", "image", "fontAwesome"}) {
		AssetCategoryProperty assetCategoryProperty = AssetCategoryPropertyLocalServiceUtil.fetchCategoryProperty(
			assetCategory.getCategoryId(), key);

		values.put(key, (assetCategoryProperty == null) ? "" : assetCategoryProperty.getValue());
	}
%>

	<form action="<%= HtmlUtil.escapeAttribute(editAssetCategoryCustomURL.toString()) %>" method="post">
		<input name="cmd" type="hidden" value="update" />
		<input name="categoryId" type="hidden" value="<%= assetCategory.getCategoryId() %>" />

		<h3><%= HtmlUtil.escape(assetCategory.getName()) %></h3>

		<p>
			<label for="color">Color</label>
			<input id="color" name="color" type="text" value="<%= HtmlUtil.escapeAttribute(values.get("color")) %>" />
		</p>

		<p>
			<label for="priority">Priority</label>
			<input id="priority" name="priority" type="number" value="<%= HtmlUtil.escapeAttribute(values.get("priority")) %>" />
		</p>

		<p>
			<label for="image">Image URL</label>
			<input id="image" name="image" type="url" value="<%= HtmlUtil.escapeAttribute(values.get("image")) %>" />
		</p>

		<p>
			<label for="fontAwesome">Font Awesome icon</label>
			<input id="fontAwesome" name="fontAwesome" type="text" value="<%= HtmlUtil.escapeAttribute(values.get("fontAwesome")) %>" />
		</p>

		<button type="submit">Save</button>
	</form>

<%
}
%>
