/*
 * Stand-in for Liferay Portal: not Liferay's code. What the portal does for every request before
 * it calls a module: the theme display built from the request (groupId, plid, email,
 * controlPanel, languageId), the signed-in user and the permission checker.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.model.Company;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.security.auth.PrincipalThreadLocal;
import com.liferay.portal.kernel.security.permission.PermissionChecker;
import com.liferay.portal.kernel.security.permission.PermissionThreadLocal;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.LocaleUtil;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class Portals {

	/** The request's theme display, built on first use and kept in its attributes. */
	public static ThemeDisplay themeDisplay(HttpServletRequest request) {
		ThemeDisplay themeDisplay = (ThemeDisplay)request.getAttribute(WebKeys.THEME_DISPLAY);

		return (themeDisplay != null) ? themeDisplay : themeDisplay(request, null);
	}

	/** Builds the theme display of a request and sets it, the user and the page in its attributes. */
	public static ThemeDisplay themeDisplay(HttpServletRequest request, HttpServletResponse response) {
		PortalData data = StandIn.get().getData();

		Map<String, Object> userRow = _user(data, ParamUtil.getString(request, "email"));
		boolean signedIn = !Boolean.TRUE.equals(userRow.get("guestUser"));
		Map<String, Object> layoutRow = _layout(
			data, ParamUtil.getLong(request, "plid"), ParamUtil.getLong(request, "groupId"),
			ParamUtil.getBoolean(request, "controlPanel"));
		long groupId = ParamUtil.getLong(request, "groupId", ((Number)layoutRow.get("groupId")).longValue());

		Company company = Models.of(Company.class, data.table("company").get(0));
		User user = Models.of(User.class, userRow);
		Layout layout = Models.of(Layout.class, layoutRow);
		Group group = Models.of(Group.class, data.find("groups", "groupId", groupId));
		String languageId = ParamUtil.getString(
			request, "languageId", String.valueOf(Objects.requireNonNullElse(userRow.get("languageId"), "es_ES")));
		PermissionChecker permissionChecker = permissionChecker(userRow, signedIn);

		ThemeDisplay themeDisplay = new ThemeDisplay();

		try {
			themeDisplay.setCompany(company);
		}
		catch (Exception exception) {
			throw new IllegalStateException(exception);
		}

		themeDisplay.setRequest(request);
		themeDisplay.setResponse(response);
		themeDisplay.setUser(user);
		themeDisplay.setRealUser(user);
		themeDisplay.setSignedIn(signedIn);
		themeDisplay.setLayout(layout);
		themeDisplay.setPlid(layout.getPlid());
		themeDisplay.setScopeGroupId(group.getGroupId());
		themeDisplay.setSiteGroupId(group.getGroupId());
		themeDisplay.setLanguageId(languageId);
		themeDisplay.setLocale(LocaleUtil.fromLanguageId(languageId));
		themeDisplay.setTimeZone(TimeZone.getDefault());
		themeDisplay.setPermissionChecker(permissionChecker);
		themeDisplay.setPortalURL(PortalUtil.getPortalURL(request));
		themeDisplay.setPathContext("");
		themeDisplay.setPathMain("/c");
		themeDisplay.setPathImage("/image");
		themeDisplay.setPathThemeImages("/o/classic-theme/images");
		themeDisplay.setURLCurrent(PortalUtil.getCurrentURL(request));

		request.setAttribute(WebKeys.THEME_DISPLAY, themeDisplay);
		request.setAttribute(WebKeys.USER, user);
		request.setAttribute(WebKeys.USER_ID, user.getUserId());
		request.setAttribute(WebKeys.COMPANY_ID, company.getCompanyId());
		request.setAttribute(WebKeys.LAYOUT, layout);
		request.setAttribute(WebKeys.CURRENT_URL, themeDisplay.getURLCurrent());

		PermissionThreadLocal.setPermissionChecker(permissionChecker);
		PrincipalThreadLocal.setName(user.getUserId());

		return themeDisplay;
	}

	/**
	 * A user's permissions: an administrator of the company has every permission; another user
	 * only the actions that its row grants (field "permissions": action ids); the owner of a model
	 * has every permission on it.
	 */
	public static PermissionChecker permissionChecker(Map<String, Object> userRow, boolean signedIn) {
		boolean companyAdmin = Boolean.TRUE.equals(userRow.get("companyAdmin"));
		List<?> permissions = (List<?>)userRow.getOrDefault("permissions", List.of());
		Map<Object, Object> permissionChecksMap = new HashMap<>();

		return Stub.of(
			PermissionChecker.class,
			new Object() {

				public long getCompanyId() {
					return ((Number)userRow.getOrDefault("companyId", 0)).longValue();
				}

				/** The checks already made through this checker (the kernel's permission utils cache there). */
				public Map<Object, Object> getPermissionChecksMap() {
					return permissionChecksMap;
				}

				public long getUserId() {
					return ((Number)userRow.get("userId")).longValue();
				}

				public boolean hasOwnerPermission(
					long companyId, String name, String primKey, long ownerId, String actionId) {

					return ownerId == getUserId();
				}

				// These four overloads ignore group, name and primKey, so an action in the row
				// holds on every resource; Liferay's checker answers for the one resource named.
				public boolean hasPermission(Group group, String name, String primKey, String actionId) {
					return companyAdmin || permissions.contains(actionId);
				}

				public boolean hasPermission(long groupId, String name, String primKey, String actionId) {
					return companyAdmin || permissions.contains(actionId);
				}

				public boolean hasPermission(Group group, String name, long primKey, String actionId) {
					return companyAdmin || permissions.contains(actionId);
				}

				public boolean hasPermission(long groupId, String name, long primKey, String actionId) {
					return companyAdmin || permissions.contains(actionId);
				}

				public boolean isCompanyAdmin() {
					return companyAdmin;
				}

				// The companyId is ignored here, unlike Liferay's checker, which answers for the
				// company given.
				public boolean isCompanyAdmin(long companyId) {
					return companyAdmin;
				}

				public boolean isOmniadmin() {
					return companyAdmin;
				}

				public boolean isSignedIn() {
					return signedIn;
				}

			});
	}

	/** The user of the email, or the guest (a row with guestUser true, made if the data has none). */
	private static Map<String, Object> _user(PortalData data, String email) {
		if (!email.isEmpty()) {
			Map<String, Object> row = data.find("users", "emailAddress", email);

			if (row != null) {
				return row;
			}
		}

		synchronized (data) {
			Map<String, Object> guest = data.find("users", "guestUser", true);

			if (guest == null) {
				guest = new LinkedHashMap<>(
					Map.of(
						"userId", data.nextId(), "guestUser", true, "defaultUser", true, "emailAddress", "",
						"fullName", "Guest"));

				data.table("users").add(guest);
			}

			return guest;
		}
	}

	/** The page of plid; else the control-panel page; else the first other page of the site. */
	private static Map<String, Object> _layout(PortalData data, long plid, long groupId, boolean controlPanel) {
		if (plid > 0) {
			return Objects.requireNonNull(data.find("layouts", "plid", plid), "No page " + plid);
		}

		for (Map<String, Object> row : data.table("layouts")) {
			boolean controlPanelRow = "control_panel".equals(row.get("type"));

			if ((controlPanel == controlPanelRow) &&
				(controlPanel || (groupId == 0) || Objects.equals(String.valueOf(row.get("groupId")), String.valueOf(groupId)))) {

				return row;
			}
		}

		throw new IllegalArgumentException("No page for the request");
	}

}
