/*
 * Stand-in for Liferay Portal: not Liferay's code. The form navigator of the portal's edit forms
 * (GET /portal/form_navigator/{formNavigatorId}): the FormNavigatorEntry services of that form by
 * category, ordered by form.navigator.entry.order as Liferay's FormNavigatorEntryProvider orders
 * them, and each visible one included with the form's model in the request, as the form-navigator
 * tag sets it: the page (plid) for layout.form, the site's public LayoutSet for layout.set.form.
 */
package as.asac.lportal.standin;

import com.liferay.frontend.taglib.form.navigator.FormNavigatorEntry;
import com.liferay.frontend.taglib.form.navigator.constants.FormNavigatorConstants;
import com.liferay.osgi.service.tracker.collections.map.PropertyServiceReferenceComparator;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.LayoutSet;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.HtmlUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class FormNavigatorPart extends HttpServlet implements Part {

	public static final String FORM_MODEL_BEAN = "liferay-frontend:form-navigator:formModelBean";

	public static final String ORDER = "form.navigator.entry.order";

	@Override
	public void start(StandIn standIn) {
		_standIn = standIn;

		Models.extend(
			LayoutSet.class,
			row -> new Object() {

				public Group getGroup() {
					return GroupLocalServiceUtil.fetchGroup(((Number)row.get("groupId")).longValue());
				}

			});

		standIn.route("/portal/form_navigator/*", this);
	}

	@Override
	@SuppressWarnings({"rawtypes", "unchecked"})
	protected void service(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		ThemeDisplay themeDisplay = Portals.themeDisplay(request, response);

		String formNavigatorId = request.getPathInfo().substring(1);

		Object formModelBean = themeDisplay.getLayout();

		if (formNavigatorId.equals(FormNavigatorConstants.FORM_NAVIGATOR_ID_LAYOUT_SET)) {
			formModelBean = _layoutSet(themeDisplay.getScopeGroupId());
		}

		request.setAttribute(FORM_MODEL_BEAN, formModelBean);

		response.setContentType("text/html;charset=UTF-8");

		PrintWriter printWriter = response.getWriter();
		BundleContext bundleContext = _standIn.getBundleContext();

		try {
			List<ServiceReference<FormNavigatorEntry>> serviceReferences = new ArrayList<>(
				bundleContext.getServiceReferences(FormNavigatorEntry.class, null));

			serviceReferences.sort(new PropertyServiceReferenceComparator<>(ORDER));

			Map<String, List<ServiceReference<FormNavigatorEntry>>> categories = new LinkedHashMap<>();

			for (ServiceReference<FormNavigatorEntry> serviceReference : serviceReferences) {
				FormNavigatorEntry formNavigatorEntry = bundleContext.getService(serviceReference);

				if (formNavigatorId.equals(formNavigatorEntry.getFormNavigatorId())) {
					categories.computeIfAbsent(
						formNavigatorEntry.getCategoryKey(), key -> new ArrayList<>()
					).add(
						serviceReference
					);
				}

				bundleContext.ungetService(serviceReference);
			}

			for (Map.Entry<String, List<ServiceReference<FormNavigatorEntry>>> category : categories.entrySet()) {
				for (ServiceReference<FormNavigatorEntry> serviceReference : category.getValue()) {
					FormNavigatorEntry formNavigatorEntry = bundleContext.getService(serviceReference);

					if (formNavigatorEntry.isVisible(themeDisplay.getUser(), formModelBean)) {
						printWriter.println(
							"<p>entry category=" + HtmlUtil.escape(category.getKey()) + " key=" +
								HtmlUtil.escape(formNavigatorEntry.getKey()) + " label=" +
									HtmlUtil.escape(formNavigatorEntry.getLabel(themeDisplay.getLocale())) + " order=" +
										serviceReference.getProperty(ORDER) + "</p>");

						formNavigatorEntry.include(request, response);
					}

					bundleContext.ungetService(serviceReference);
				}
			}
		}
		catch (Exception exception) {
			throw new ServletException(exception);
		}
	}

	/** The public pages of a site (table "layoutSets"; made on first use). */
	private LayoutSet _layoutSet(long groupId) {
		PortalData data = _standIn.getData();

		synchronized (data) {
			Map<String, Object> row = null;

			for (Map<String, Object> layoutSetRow : data.table("layoutSets")) {
				if (String.valueOf(groupId).equals(String.valueOf(layoutSetRow.get("groupId"))) &&
					Boolean.FALSE.equals(layoutSetRow.get("privateLayout"))) {

					row = layoutSetRow;
				}
			}

			if (row == null) {
				row = new LinkedHashMap<>(
					Map.of("layoutSetId", data.nextId(), "groupId", groupId, "privateLayout", false));

				data.table("layoutSets").add(row);
			}

			return Models.of(LayoutSet.class, row);
		}
	}

	private StandIn _standIn;

}
