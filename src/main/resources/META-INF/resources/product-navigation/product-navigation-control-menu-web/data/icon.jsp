<%@ page pageEncoding="UTF-8" %>
<span class="control-menu-icon" data-entry="data"><svg class="lexicon-icon" height="16" width="16"></svg></span>
