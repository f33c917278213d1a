/*
 * Stand-in for Liferay Portal: not Liferay's code. The portal's content, read from one JSON file
 * (-Dportal.data, default stubs/data.json) and kept in memory.
 */
package as.asac.lportal.standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Each top-level array of the file (company, groups, layouts, users, categories, entries,
 * articles, images, fileEntries, portletPreferences, ...) becomes a list of field maps, which
 * the stand-in's services look up, filter and change.
 */
public class PortalData {

	public PortalData(Path path) throws Exception {
		JSONObject jsonObject = new JSONObject(Files.readString(path, StandardCharsets.UTF_8));

		for (String name : jsonObject.keySet()) {
			Object value = jsonObject.toMap().get(name);

			if ((value instanceof List) && ((List<?>)value).stream().allMatch(Map.class::isInstance)) {
				List<Map<String, Object>> rows = new ArrayList<>();

				for (Object row : (List<?>)value) {
					@SuppressWarnings("unchecked")
					Map<String, Object> fields = new LinkedHashMap<>((Map<String, Object>)row);

					rows.add(fields);
				}

				_tables.put(name, rows);
			}
			else {
				_values.put(name, value);
			}
		}
	}

	/** The rows of one table; a missing table is an empty one, made on first use. */
	public synchronized List<Map<String, Object>> table(String name) {
		return _tables.computeIfAbsent(name, key -> new ArrayList<>());
	}

	/** The row of a table whose field holds the value, or null. */
	public synchronized Map<String, Object> find(String table, String field, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) {
				return row;
			}
		}

		return null;
	}

	/** A value at the top of the file that is not a table, or the default. */
	public Object value(String name, Object defaultValue) {
		return _values.getOrDefault(name, defaultValue);
	}

	/** A new primary key, above every key of the file. */
	public long nextId() {
		return _counter.incrementAndGet();
	}

	private final AtomicLong _counter = new AtomicLong(1000000);
	private final Map<String, List<Map<String, Object>>> _tables = new LinkedHashMap<>();
	private final Map<String, Object> _values = new LinkedHashMap<>();

}
