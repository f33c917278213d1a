/*
 * Stand-in for Liferay Portal: not Liferay's code. Portlet preferences kept per page and portlet
 * id (table "portletPreferences": ownerId, ownerType, plid, portletId, preferences), the
 * PortletPreferencesFactory (PortletPreferencesFactoryUtil) that reads them and the
 * PortletPreferencesLocalService (PortletPreferencesLocalServiceUtil) that adds them.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.model.Layout;
import com.liferay.portal.kernel.model.Portlet;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactory;
import com.liferay.portal.kernel.portlet.PortletPreferencesFactoryUtil;
import com.liferay.portal.kernel.service.PortletPreferencesLocalService;
import com.liferay.portal.kernel.service.PortletPreferencesLocalServiceUtil;
import com.liferay.portal.kernel.util.HtmlUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletPreferences;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** The preferences of one row: a JSON object of names to values, or Liferay's XML. */
public class Preferences implements PortletPreferences {

	public static final String TABLE = "portletPreferences";

	/** The row of a page's portlet, or null when the portlet has no preferences there yet. */
	public static Map<String, Object> row(long plid, String portletId) {
		PortalData data = StandIn.get().getData();

		synchronized (data) {
			for (Map<String, Object> row : data.table(TABLE)) {
				if (String.valueOf(plid).equals(String.valueOf(row.get("plid"))) && portletId.equals(row.get("portletId"))) {
					return row;
				}
			}
		}

		return null;
	}

	/** The row of a page's portlet, made empty if it has none (Liferay's strict layout portlet setup). */
	public static Map<String, Object> rowOrNew(long plid, String portletId) {
		PortalData data = StandIn.get().getData();

		synchronized (data) {
			Map<String, Object> row = row(plid, portletId);

			if (row == null) {
				row = new LinkedHashMap<>();

				row.put("portletPreferencesId", data.nextId());
				row.put("ownerId", 0);
				row.put("ownerType", 3);
				row.put("plid", plid);
				row.put("portletId", portletId);
				row.put("preferences", new LinkedHashMap<String, Object>());

				data.table(TABLE).add(row);
			}

			return row;
		}
	}

	/** Names to values of Liferay's portlet-preferences XML. */
	public static Map<String, Object> fromXML(String xml) {
		Map<String, Object> map = new LinkedHashMap<>();

		if ((xml == null) || xml.isBlank()) {
			return map;
		}

		try {
			NodeList preferences = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
				new InputSource(new StringReader(xml))).getElementsByTagName("preference");

			for (int i = 0; i < preferences.getLength(); i++) {
				Element preference = (Element)preferences.item(i);
				NodeList values = preference.getElementsByTagName("value");
				List<String> list = new ArrayList<>();

				for (int j = 0; j < values.getLength(); j++) {
					list.add(values.item(j).getTextContent());
				}

				map.put(preference.getElementsByTagName("name").item(0).getTextContent(), list);
			}
		}
		catch (Exception exception) {
			throw new IllegalArgumentException(exception);
		}

		return map;
	}

	/** Liferay's portlet-preferences XML of a map of names to values. */
	public static String toXML(Map<String, String[]> map) {
		StringBuilder sb = new StringBuilder("<portlet-preferences>");

		map.forEach(
			(name, values) -> {
				sb.append("<preference><name>");
				sb.append(HtmlUtil.escape(name));
				sb.append("</name>");

				for (String value : values) {
					sb.append("<value>");
					sb.append(HtmlUtil.escape(value));
					sb.append("</value>");
				}

				sb.append("</preference>");
			});

		return sb.append("</portlet-preferences>").toString();
	}

	public static void start(StandIn standIn) {
		standIn.parts(PortletPreferencesFactory.class).add(
			new Object() {

				public PortletPreferences fromDefaultXML(String xml) {
					return new Preferences(new LinkedHashMap<>(Map.of("preferences", xml)));
				}

				public PortletPreferences getStrictLayoutPortletSetup(Layout layout, String portletId) {
					return new Preferences(rowOrNew(layout.getPlid(), portletId));
				}

				public String toXML(PortletPreferences portletPreferences) {
					return Preferences.toXML(portletPreferences.getMap());
				}

			});

		PortletPreferencesFactory portletPreferencesFactory = Stub.of(
			PortletPreferencesFactory.class, standIn.parts(PortletPreferencesFactory.class));

		new PortletPreferencesFactoryUtil().setPortletPreferencesFactory(portletPreferencesFactory);
		standIn.register(PortletPreferencesFactory.class, portletPreferencesFactory);

		Models.extend(
			com.liferay.portal.kernel.model.PortletPreferences.class,
			row -> new Object() {

				public String getPreferences() {
					return new Preferences(row).toString();
				}

			});

		standIn.parts(PortletPreferencesLocalService.class).add(
			new Object() {

				public com.liferay.portal.kernel.model.PortletPreferences addPortletPreferences(
					long companyId, long ownerId, int ownerType, long plid, String portletId, Portlet portlet,
					String defaultPreferences) {

					Map<String, Object> row = rowOrNew(plid, portletId);

					row.put("companyId", companyId);
					row.put("ownerId", ownerId);
					row.put("ownerType", ownerType);
					// The portlet argument is ignored. A null default gives empty preferences
					// here, where Liferay falls back to the portlet's own default preferences.
					row.put("preferences", (defaultPreferences == null) ? "" : defaultPreferences);

					return Models.of(com.liferay.portal.kernel.model.PortletPreferences.class, row);
				}

			});

		PortletPreferencesLocalService portletPreferencesLocalService = Stub.of(
			PortletPreferencesLocalService.class, standIn.parts(PortletPreferencesLocalService.class));

		PortletPreferencesLocalServiceUtil.setService(portletPreferencesLocalService);
		standIn.register(PortletPreferencesLocalService.class, portletPreferencesLocalService);
	}

	public Preferences(Map<String, Object> row) {
		_row = row;
	}

	@Override
	public Map<String, String[]> getMap() {
		Map<String, String[]> map = new LinkedHashMap<>();

		_values().forEach((name, values) -> map.put(name, _array(values)));

		return map;
	}

	@Override
	public Enumeration<String> getNames() {
		return Collections.enumeration(new ArrayList<>(_values().keySet()));
	}

	@Override
	public String getValue(String name, String defaultValue) {
		String[] values = getValues(name, null);

		return ((values == null) || (values.length == 0)) ? defaultValue : values[0];
	}

	@Override
	public String[] getValues(String name, String[] defaultValues) {
		Object values = _values().get(name);

		return (values == null) ? defaultValues : _array(values);
	}

	@Override
	public boolean isReadOnly(String name) {
		// Always false in this stub, unlike Liferay, which reports preferences marked read-only.
		return false;
	}

	@Override
	public void reset(String name) {
		// Removes the value outright, where Liferay restores the portlet's default value.
		_values().remove(name);
	}

	@Override
	public void setValue(String name, String value) {
		setValues(name, value);
	}

	@Override
	public void setValues(String name, String... values) {
		// List.of throws on a null array or a null element, so unlike Liferay this stub cannot
		// store null values.
		_values().put(name, new ArrayList<>(List.of(values)));
	}

	/** Values are kept in the row as they are set: storing has nothing left to write. */
	@Override
	public void store() {
	}

	@Override
	public String toString() {
		return toXML(getMap());
	}

	private static String[] _array(Object values) {
		if (values instanceof List) {
			return ((List<?>)values).stream().map(String::valueOf).toArray(String[]::new);
		}

		return new String[] {String.valueOf(values)};
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> _values() {
		synchronized (_row) {
			Object preferences = _row.get("preferences");

			if (!(preferences instanceof Map)) {
				preferences = fromXML((String)preferences);

				_row.put("preferences", preferences);
			}

			return (Map<String, Object>)preferences;
		}
	}

	private final Map<String, Object> _row;

}
