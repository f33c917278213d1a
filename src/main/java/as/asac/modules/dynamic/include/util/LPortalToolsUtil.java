package as.asac.modules.dynamic.include.util;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Utilidades para la extracción de información sobre herramientas proporcionadas
 * por servicios OSGI registrados con {@code service.type=lportal-tools}.
 *
 * <p>
 * Esta clase está diseñada específicamente para escenarios en los que una clase concreta implementa
 * interfaces cuyos métodos están anotados con herramientas, y esta clase no añade métodos adicionales.
 * En ese contexto, puede filtrar correctamente los métodos implementados desde las interfaces.
 * Sin embargo, si la clase de implementación añade métodos propios que no están declarados en las interfaces,
 * estos también serán incluidos, ya que no es posible distinguir su origen a través del uso de reflexión.
 * </p>
 *
 * <p>
 * Como alternativa más precisa se podría utilizar <b>Java Annotation Processing (APT)</b>,
 * lo que permitiría analizar las anotaciones directamente sobre las interfaces en tiempo de compilación.
 * </p>
 */
public class LPortalToolsUtil {

    /**
     * Compared by fully qualified name and read through reflection, so no compile-time link to the
     * annotation class is needed.
     */
    private static final String METHOD_INFO = "as.asac.lportal.tools.annotations.MethodInfo";

    private static final String CLASS_INFO = "as.asac.lportal.tools.annotations.ClassInfo";

    /**
     * Construye un mapa con información sobre los servicios herramientas registrados, obtenidos a través
     * del bundle OSGI de la clase indicada.
     *
     * <p>
     * El mapa resultante tiene como clave el nombre amigable del servicio, definido mediante la anotación
     * {@code @ClassInfo}, junto a ella el valor son las firmas de los métodos implementados, definido mediante la
     * anotación {@code @MethodInfo}
     * Cada elemento incluye el nombre del método, sus parámetros y su tipo de retorno.
     * </p>
     *
     * @param bundleClass Clase del bundle del cual se extraerá el {@code BundleContext}.
     * @return Mapa con información sobre los servicios y sus métodos
     */
    public static Map<String, List<String>> buildToolsInfo(final Class<?> bundleClass) {
        // The TreeMap keeps services sorted by friendly name. Two services with the same name
        // share one entry, and the last one put wins.
        final Map<String, List<String>> tools = new TreeMap<>();

        try {
            final Bundle bundle = FrameworkUtil.getBundle(bundleClass);
            final BundleContext bundleContext = bundle.getBundleContext();
            // A null class argument matches services under any interface, so only this filter
            // limits the result.
            final String filter = "(service.type=lportal-tools)";
            final ServiceReference<?>[] serviceReferences = bundleContext.getAllServiceReferences(null, filter);

            // getAllServiceReferences returns null, not an empty array, when nothing matches.
            if (serviceReferences != null) {
                for (final ServiceReference<?> ref : serviceReferences) {
                    // getService can return null when the service cannot be obtained. Such
                    // references are skipped and get no entry.
                    final Object service = bundleContext.getService(ref);
                    if (service != null) {
                        final Class<?> serviceClass = service.getClass();

                        final String serviceClassName = _getServiceFriendlyName(serviceClass);
                        final List<String> methods = new ArrayList<>();
                        _log.debug("Servicio: " + serviceClassName);

                        // getMethods also returns public inherited methods, including those from
                        // Object, which _isOverrideMethod filters out.
                        for (final Method method : serviceClass.getMethods()) {
                            if (_isOverrideMethod(method, serviceClass)) {
                                final String params = _getMethodInfo(method);
                                // The format is name|params|ReturnSimpleName. For example, a
                                // method find with no MethodInfo returning String gives
                                // "find|N/D|String".
                                final String serviceClassMethodSignature =  method.getName() + "|" + params + "|" + method.getReturnType().getSimpleName();
                                methods.add(serviceClassMethodSignature);
                                _log.debug(" " + method.getName() + "(" + params + "): " +
                                    method.getReturnType().getSimpleName());
                            }
                        }

                        tools.put(serviceClassName, methods);
                        // Releases the reference taken by getService once its methods have been
                        // read.
                        bundleContext.ungetService(ref);
                    }
                }
            }

        } catch (Exception e) {
            // Failures are only logged, and the map keeps the services processed before the error.
            _log.error(e);
        }

        return tools;
    }

    /**
     * Determina si un método es una implementación de un método de interfaz.
     * Esto incluye métodos definidos directamente en interfaces implementadas por la clase,
     * y también en superclases, excluyendo aquellos puramente heredados desde {@code Object}.
     *
     * @param method Método a evaluar
     * @param clazz Clase del servicio desde la cual evaluar
     * @return true si el método es parte de una interfaz o superclase, false si es exclusivo de la clase
     */
    private static boolean _isOverrideMethod(final Method method, final Class<?> clazz) {
        // Drops methods inherited unchanged from Object. An override declared on the service class
        // still goes through the checks below.
        if (method.getDeclaringClass().equals(Object.class)) {
            return false;
        }

        // Only interfaces the class implements directly are searched. Matching uses the name and
        // exact parameter types, and getMethod also looks through superinterfaces.
        for (final Class<?> iface : clazz.getInterfaces()) {
            try {
                iface.getMethod(method.getName(), method.getParameterTypes());
                return true;
            } catch (NoSuchMethodException ignore) {
                // Método no encontrado en esta interfaz, continuar con otras o padre
            }
        }

        // The walk stops before Object. A public method found on any ancestor counts, even if it
        // is only inherited.
        Class<?> superClass = clazz.getSuperclass();
        while (superClass != null && !superClass.equals(Object.class)) {
            try {
                superClass.getMethod(method.getName(), method.getParameterTypes());
                return true;
            } catch (NoSuchMethodException ignore) {
                _log.debug(ignore);
            }
            superClass = superClass.getSuperclass();
        }

        return false;
    }

    /**
     * Extracción de parámetros, si no hay info indicamos "N/D"
     */
    private static String _getMethodInfo(final Method method) {
        // "N/D" is returned when MethodInfo is absent or its params cannot be read.
        String params = "N/D";
        final Annotation[] annotations = method.getAnnotations();

        for (int j = 0; j < annotations.length; j++) {
            Annotation ann = annotations[j];
            if (METHOD_INFO.equals(ann.annotationType().getName())) {
                try {
                    // The annotation must expose a params() element of type String. On failure the
                    // error is logged and any remaining annotations are still checked.
                    final Method paramsMethod = ann.annotationType().getMethod("params");
                    params = (String) paramsMethod.invoke(ann);
                    return params;
                } catch (Exception e) {
                    _log.error("Error leyendo MethodInfo del m\u00e9todo " + method.getName(), e);
                }
            }
        }

        return params;
    }

    /**
     * Obtención de la descripción del servicio o nombre si no tiene
     */
    private static String _getServiceFriendlyName(final Class<?> serviceClass) {
        // Falls back to the simple class name when ClassInfo is absent, contextContributor is
        // null, or reading it fails.
        String friendlyName = serviceClass.getSimpleName();

        try {
            final Annotation[] annotations = serviceClass.getAnnotations();

            for (int i = 0; i < annotations.length; i++) {
                Annotation ann = annotations[i];
                if (CLASS_INFO.equals(ann.annotationType().getName())) {
                    try {
                        final Method nameMethod = ann.annotationType().getMethod("contextContributor");
                        // The value is converted with toString, so a non-String element still
                        // yields a name.
                        final Object value = nameMethod.invoke(ann);

                        if (value != null) {
                            friendlyName = value.toString();
                        }

                        return friendlyName;
                    } catch (Exception e) {
                        _log.error("Error leyendo ClassInfo de la clase " + serviceClass.getName(), e);
                    }
                }
            }
        } catch (Exception e) {
            _log.error("Error inspeccionando anotaciones de " + serviceClass.getName(), e);
        }

        return friendlyName;
    }

    private static final Log _log = LogFactoryUtil.getLog(
            LPortalToolsUtil.class
    );
}
