/*
 * Stand-in for Liferay Portal: not Liferay's code. The start: Apache Felix with Felix SCR, the
 * module bundle as built (target/classes with the manifest that bnd wrote), the stand-in's portal
 * services, and embedded Tomcat 9 serving the portal's callers and the module's web context.
 */
package as.asac.lportal.standin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;

import org.apache.catalina.Context;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.DirResourceSet;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.felix.framework.Felix;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Starts the module much as Liferay would, but on Apache Felix rather than the Eclipse Equinox
 * framework that Liferay runs.
 */
public class StandIn {

	public static final String SYMBOLIC_NAME = "as.asac.lportal";

	public static void main(String[] args) throws Exception {
		try {
			StandIn standIn = start(
				Integer.getInteger("port", 8080), Paths.get(System.getProperty("portal.data", "stubs/data.json")));

			System.out.println("Liferay Portal stand-in serving as.asac.lportal at " + standIn.getURL());
		}
		catch (Throwable throwable) {
			throwable.printStackTrace();

			for (Throwable cause = throwable; cause != null; cause = cause.getCause()) {
				if (cause instanceof org.apache.tomcat.util.MultiThrowable) {
					for (Throwable t : ((org.apache.tomcat.util.MultiThrowable)cause).getThrowables()) {
						t.printStackTrace();
					}
				}
			}

			System.exit(1);
		}

		Thread.currentThread().join();
	}

	public static StandIn start(int port, Path dataPath) throws Exception {
		StandIn standIn = new StandIn(dataPath);

		standIn._start(port);

		return standIn;
	}

	/** The stand-in started last in this JVM (the kernel's static utils know only one portal). */
	public static StandIn get() {
		return _standIn;
	}

	public BundleContext getBundleContext() {
		return _felix.getBundleContext();
	}

	public Bundle getModuleBundle() {
		return _moduleBundle;
	}

	public PortalData getData() {
		return _data;
	}

	public int getPort() {
		return _tomcat.getConnector().getLocalPort();
	}

	public String getURL() {
		return "http://127.0.0.1:" + getPort();
	}

	/** Registers a portal service in the OSGi registry, as the portal does. */
	public <T> ServiceRegistration<T> register(Class<T> type, T service, Object... keyValues) {
		Dictionary<String, Object> properties = new Hashtable<>();

		for (int i = 0; i < keyValues.length; i += 2) {
			properties.put((String)keyValues[i], keyValues[i + 1]);
		}

		return getBundleContext().registerService(type, service, properties);
	}

	/** The first of the services of a type that match the filter, or null. */
	public <T> T getService(Class<T> type, String filter) {
		List<T> services = getServices(type, filter);

		return services.isEmpty() ? null : services.get(0);
	}

	/** The services of a type that match the filter, highest ranking first. */
	public <T> List<T> getServices(Class<T> type, String filter) {
		BundleContext bundleContext = getBundleContext();
		List<ServiceReference<T>> serviceReferences;

		try {
			serviceReferences = new ArrayList<>(bundleContext.getServiceReferences(type, filter));
		}
		catch (InvalidSyntaxException invalidSyntaxException) {
			throw new IllegalArgumentException(invalidSyntaxException);
		}

		Collections.sort(serviceReferences, Collections.reverseOrder());

		List<T> services = new ArrayList<>();

		for (ServiceReference<T> serviceReference : serviceReferences) {
			services.add(bundleContext.getService(serviceReference));
		}

		return services;
	}

	/** Serves a portal caller at a path pattern of the portal (root) context. */
	public void route(String pattern, Servlet servlet) {
		String name = pattern + "#" + servlet.getClass().getName();

		Tomcat.addServlet(_rootContext, name, servlet);
		_rootContext.addServletMappingDecoded(pattern, name);
	}

	/** The parts of a stub that every part may add to (the Portal, the Language, ...). */
	public List<Object> parts(Class<?> type) {
		return _parts.computeIfAbsent(type, key -> new ArrayList<>());
	}

	/** The module's web context, as Liferay's WAB extender registers it. */
	public ServletContext getModuleServletContext() {
		return _moduleContext.getServletContext();
	}

	public void stop() throws Exception {
		_tomcat.stop();
		_tomcat.destroy();
		_felix.stop();
		_felix.waitForStop(10000);
	}

	private StandIn(Path dataPath) throws Exception {
		_data = new PortalData(dataPath);
	}

	private void _start(int port) throws Exception {
		_standIn = this;

		// The JDK's StAX for Jasper: the portal API jar names a provider that it does not hold whole.

		System.setProperty("javax.xml.stream.XMLInputFactory", "com.sun.xml.internal.stream.XMLInputFactoryImpl");

		Path moduleDir = Paths.get("target/classes").toAbsolutePath();
		Manifest manifest;

		try (InputStream inputStream = Files.newInputStream(moduleDir.resolve("META-INF/MANIFEST.MF"))) {
			manifest = new Manifest(inputStream);
		}

		Map<String, String> configuration = new HashMap<>();

		configuration.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		configuration.put("felix.service.urlhandlers", "false");
		configuration.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		// The system bundle exports the packages that the module imports, with no versions, so the
		// module resolves without any API bundles; in Liferay those packages come from bundles,
		// and the module's version ranges must match theirs.
		configuration.put(
			Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
			_systemPackages(manifest.getMainAttributes().getValue(Constants.IMPORT_PACKAGE)));

		_felix = new Felix(configuration);

		_felix.start();

		BundleContext bundleContext = _felix.getBundleContext();
		List<Bundle> scrBundles = new ArrayList<>();

		for (String symbolicName : new String[] {
				"org.osgi.util.function", "org.osgi.util.promise", "org.osgi.service.component",
				"org.apache.felix.scr"
			}) {

			scrBundles.add(bundleContext.installBundle(_bundleLocation(symbolicName)));
		}

		for (Bundle bundle : scrBundles) {
			bundle.start();
		}

		_moduleBundle = bundleContext.installBundle("reference:" + moduleDir.toUri());

		if (!_felix.adapt(FrameworkWiring.class).resolveBundles(List.of(_moduleBundle))) {
			_moduleBundle.start();
		}

		_tomcat = new Tomcat();

		_tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());

		Connector connector = new Connector();

		connector.setPort(port);
		connector.setProperty("address", "127.0.0.1");
		_tomcat.setConnector(connector);

		_rootContext = _tomcat.addContext("", Files.createTempDirectory("root").toString());

		_rootContext.setRequestCharacterEncoding("UTF-8");
		_rootContext.setResponseCharacterEncoding("UTF-8");

		File resources = moduleDir.resolve("META-INF/resources").toFile();

		resources.mkdirs();

		// The module's web context is served at /lportal, whereas Liferay serves a module's web
		// context under /o/.
		_moduleContext = _tomcat.addWebapp("/lportal", resources.getAbsolutePath());

		_moduleContext.setRequestCharacterEncoding("UTF-8");
		_moduleContext.setResponseCharacterEncoding("UTF-8");
		_moduleContext.setParentClassLoader(
			new ModuleClassLoader(_moduleBundle.adapt(BundleWiring.class).getClassLoader(), getClass().getClassLoader()));

		StandardJarScanner jarScanner = new StandardJarScanner();

		jarScanner.setScanClassPath(false);
		_moduleContext.setJarScanner(jarScanner);

		WebResourceRoot webResourceRoot = new StandardRoot(_moduleContext);

		webResourceRoot.addPreResources(
			new DirResourceSet(webResourceRoot, "/META-INF/resources", resources.getAbsolutePath(), "/"));
		_moduleContext.setResources(webResourceRoot);

		for (Part part : ServiceLoader.load(Part.class, getClass().getClassLoader())) {
			part.start(this);
		}

		_tomcat.start();

		// The OSGi web application extender registers a bundle's ServletContext only after the
		// bundle has started; here it is registered first, and the module is started after it.
		register(
			ServletContext.class, getModuleServletContext(), "osgi.web.symbolicname", SYMBOLIC_NAME,
			"osgi.web.contextpath", "/lportal");

		_moduleBundle.start();
	}

	/** The packages that the module imports, exported by the system bundle (no versions). */
	private static String _systemPackages(String importPackage) {
		List<String> packages = new ArrayList<>();

		for (String clause : importPackage.split(",(?=[a-zA-Z])")) {
			String name = clause.split(";")[0].trim();

			if (!name.startsWith("java.") && !name.startsWith("org.osgi.framework")) {
				packages.add(name);
			}
		}

		return String.join(",", packages);
	}

	/** Where a served OSGi bundle of the class path lies, found by its symbolic name. */
	private String _bundleLocation(String symbolicName) throws Exception {
		Enumeration<URL> manifests = getClass().getClassLoader().getResources("META-INF/MANIFEST.MF");

		while (manifests.hasMoreElements()) {
			URL url = manifests.nextElement();

			try (InputStream inputStream = url.openStream()) {
				String name = new Manifest(inputStream).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);

				if ((name != null) && name.split(";")[0].trim().equals(symbolicName)) {
					String location = url.toString();

					return location.substring(4, location.indexOf("!/"));
				}
			}
		}

		throw new IllegalStateException("No bundle " + symbolicName + " on the class path");
	}

	/** JSPs of the module see the module's classes first, then the portal's. */
	private static class ModuleClassLoader extends ClassLoader {

		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			try {
				return _moduleClassLoader.loadClass(name);
			}
			catch (ClassNotFoundException | NoClassDefFoundError exception) {
				return super.loadClass(name, resolve);
			}
		}

		@Override
		public URL getResource(String name) {
			URL url = _moduleClassLoader.getResource(name);

			return (url != null) ? url : super.getResource(name);
		}

		private ModuleClassLoader(ClassLoader moduleClassLoader, ClassLoader portalClassLoader) {
			super(portalClassLoader);

			_moduleClassLoader = moduleClassLoader;
		}

		private final ClassLoader _moduleClassLoader;

	}

	private static volatile StandIn _standIn;

	private final PortalData _data;
	private Felix _felix;
	private Context _moduleContext;
	private Bundle _moduleBundle;
	private final Map<Class<?>, List<Object>> _parts = new LinkedHashMap<>();
	private Context _rootContext;
	private Tomcat _tomcat;

}
