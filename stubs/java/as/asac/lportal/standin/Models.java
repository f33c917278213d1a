/*
 * Stand-in for Liferay Portal: not Liferay's code. The portal's model objects (Group, Layout,
 * User, ...) made from the rows of the data file.
 */
package as.asac.lportal.standin;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Models {

	/** The model of a row: one object per row and type, so that the same row is the same model. */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T of(Class<T> type, Map<String, Object> row) {
		if (row == null) {
			return null;
		}

		Map<Map<String, Object>, Object> models = _models.computeIfAbsent(type, key -> new IdentityHashMap<>());

		return (T)models.computeIfAbsent(
			row,
			key -> {
				List<Object> parts = new ArrayList<>();

				for (Function<Map<String, Object>, Object> extension : _extensions.getOrDefault(type, List.of())) {
					parts.add(extension.apply(row));
				}

				parts.add(row);

				return Stub.of(type, parts);
			});
	}

	/** Adds methods to every model of a type: the object made for a row answers before its fields. */
	public static synchronized void extend(Class<?> type, Function<Map<String, Object>, Object> extension) {
		_extensions.computeIfAbsent(type, key -> new ArrayList<>()).add(extension);
	}

	private static final Map<Class<?>, List<Function<Map<String, Object>, Object>>> _extensions =
		new LinkedHashMap<>();
	private static final Map<Class<?>, Map<Map<String, Object>, Object>> _models = new LinkedHashMap<>();

}
