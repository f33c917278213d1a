/*
 * Stand-in for Liferay Portal: not Liferay's code. Makes the portal's service and model
 * interfaces out of plain objects, keeping to the members that the module calls.
 */
package as.asac.lportal.standin;

import com.liferay.portal.kernel.util.UnicodeProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A proxy of an interface whose calls go to the first of its parts that answers: an object with
 * a public method of the same name and parameter types, or a field map (getter, is-er, setter by
 * field name). Whatever no part answers throws UnsupportedOperationException.
 */
public final class Stub implements InvocationHandler {

	public static <T> T of(Class<T> type, Object... parts) {
		return of(type, new ArrayList<>(List.of(parts)));
	}

	/** A stub whose parts may still grow: every part added to the list answers too. */
	@SuppressWarnings("unchecked")
	public static <T> T of(Class<T> type, List<Object> parts) {
		return (T)Proxy.newProxyInstance(
			type.getClassLoader(), new Class<?>[] {type}, new Stub(type, parts));
	}

	/** The field map behind a stub, or null. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> fields(Object stub) {
		if ((stub == null) || !Proxy.isProxyClass(stub.getClass())) {
			return null;
		}

		InvocationHandler handler = Proxy.getInvocationHandler(stub);

		if (!(handler instanceof Stub)) {
			return null;
		}

		for (Object part : ((Stub)handler)._parts) {
			if (part instanceof Map) {
				return (Map<String, Object>)part;
			}
		}

		return null;
	}

	/** Converts a value of the data file to the type a getter returns. */
	public static Object convert(Object value, Class<?> type) {
		if ((value == null) || type.isInstance(value) && !(value instanceof Collection)) {
			return (value == null) ? _default(type) : value;
		}

		String text = String.valueOf(value);

		if ((type == long.class) || (type == Long.class)) {
			return Long.valueOf(text);
		}
		else if ((type == int.class) || (type == Integer.class)) {
			return Integer.valueOf(text);
		}
		else if ((type == double.class) || (type == Double.class)) {
			return Double.valueOf(text);
		}
		else if ((type == boolean.class) || (type == Boolean.class)) {
			return Boolean.valueOf(text);
		}
		else if (type == String.class) {
			return text;
		}
		else if (type == Date.class) {
			return date(text);
		}
		else if (type == Locale.class) {
			return Locale.forLanguageTag(text.replace('_', '-'));
		}
		else if (type == UnicodeProperties.class) {
			UnicodeProperties properties = new UnicodeProperties(true);

			if (value instanceof Map) {
				((Map<?, ?>)value).forEach(
					(k, v) -> properties.put(String.valueOf(k), String.valueOf(v)));
			}
			else {
				properties.fastLoad(text);
			}

			return properties;
		}
		else if (type == long[].class) {
			return ((Collection<?>)value).stream().mapToLong(v -> Long.parseLong(String.valueOf(v))).toArray();
		}
		else if (type == String[].class) {
			return ((Collection<?>)value).stream().map(String::valueOf).toArray(String[]::new);
		}
		else if (type == List.class) {
			return new ArrayList<>((Collection<?>)value);
		}

		throw new IllegalArgumentException("Cannot read " + value + " as " + type.getName());
	}

	/** A date of the data file: ISO date or date-time, or a number of days from today ("-10d"). */
	public static Date date(String text) {
		if (text.isEmpty()) {
			return null;
		}

		// Or a number of hours from now ("-1h"): a date of today that is already past at any hour.

		if (text.matches("[+-]?\\d+h")) {
			return new Date(
				System.currentTimeMillis() + Long.parseLong(text.substring(0, text.length() - 1).replace("+", "")) * 3600000);
		}

		if (text.matches("[+-]?\\d+d")) {
			return Date.from(
				LocalDate.now().plusDays(Long.parseLong(text.substring(0, text.length() - 1).replace("+", ""))).atStartOfDay(
				).plusHours(12).atZone(ZoneId.systemDefault()).toInstant());
		}

		LocalDateTime localDateTime = (text.length() <= 10) ? LocalDate.parse(text).atStartOfDay() : LocalDateTime.parse(text);

		return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		String name = method.getName();
		Class<?>[] parameterTypes = method.getParameterTypes();

		for (Object part : _parts) {
			if (part instanceof Map) {
				Map<String, Object> fields = (Map<String, Object>)part;
				String field = _field(name);

				if ((field != null) && (parameterTypes.length == 0) && !name.startsWith("set") &&
					fields.containsKey(field)) {

					return convert(fields.get(field), method.getReturnType());
				}

				if ((field != null) && (parameterTypes.length == 1) && name.startsWith("set")) {
					fields.put(field, args[0]);

					return null;
				}

				continue;
			}

			Method target = _find(part.getClass(), name, parameterTypes);

			if (target != null) {
				try {
					return target.invoke(part, args);
				}
				catch (InvocationTargetException invocationTargetException) {
					throw invocationTargetException.getCause();
				}
			}
		}

		if (name.equals("equals") && (parameterTypes.length == 1)) {
			return (args[0] != null) && Proxy.isProxyClass(args[0].getClass()) &&
				(Proxy.getInvocationHandler(args[0]) == this);
		}
		else if (name.equals("hashCode") && (parameterTypes.length == 0)) {
			return System.identityHashCode(this);
		}
		else if (name.equals("toString") && (parameterTypes.length == 0)) {
			return _type.getSimpleName() + _parts.get(_parts.size() - 1);
		}
		else if (method.isDefault()) {
			return InvocationHandler.invokeDefault(proxy, method, args);
		}

		throw new UnsupportedOperationException(_type.getName() + "." + name + " is not in the stand-in");
	}

	private static Object _default(Class<?> type) {
		if (type == boolean.class) {
			return false;
		}
		else if (type.isPrimitive()) {
			return convert("0", type);
		}

		return null;
	}

	private static String _field(String name) {
		for (String prefix : new String[] {"get", "set", "is"}) {
			if (name.startsWith(prefix) && (name.length() > prefix.length()) &&
				Character.isUpperCase(name.charAt(prefix.length()))) {

				return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
			}
		}

		return null;
	}

	private static Method _find(Class<?> clazz, String name, Class<?>[] parameterTypes) {
		for (Class<?> current = clazz; (current != null) && (current != Object.class);
			 current = current.getSuperclass()) {

			try {
				Method method = current.getDeclaredMethod(name, parameterTypes);

				method.setAccessible(true);

				return method;
			}
			catch (NoSuchMethodException noSuchMethodException) {
			}
		}

		return null;
	}

	private Stub(Class<?> type, List<Object> parts) {
		_type = type;
		_parts = parts;
	}

	private final List<Object> _parts;
	private final Class<?> _type;

}
