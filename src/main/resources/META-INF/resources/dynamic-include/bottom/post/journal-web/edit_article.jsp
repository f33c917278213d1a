<%@ page pageEncoding="UTF-8" %>

<div class="lportal-bottom-post" data-include="journal-web/edit_article"></div>
