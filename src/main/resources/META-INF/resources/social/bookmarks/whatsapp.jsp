<%@ page pageEncoding="UTF-8" %>
<%@ page import="com.liferay.portal.kernel.theme.ThemeDisplay" %>
<%@ page import="com.liferay.portal.kernel.util.HtmlUtil" %>
<%@ page import="com.liferay.portal.kernel.util.WebKeys" %>
<%@ page import="com.liferay.social.bookmarks.SocialBookmark" %>
<%
SocialBookmark socialBookmark = (SocialBookmark)request.getAttribute("liferay-social-bookmarks:bookmark:socialBookmark");
String target = (String)request.getAttribute("liferay-social-bookmarks:bookmark:target");
String title = (String)request.getAttribute("liferay-social-bookmarks:bookmark:title");
String url = (String)request.getAttribute("liferay-social-bookmarks:bookmark:url");

ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);
%>
<a class="social-bookmark-whatsapp" href="<%= HtmlUtil.escapeAttribute(socialBookmark.getPostURL(title, url)) %>" target="<%= HtmlUtil.escapeAttribute(target) %>"><%= HtmlUtil.escape(socialBookmark.getName(themeDisplay.getLocale())) %></a>
