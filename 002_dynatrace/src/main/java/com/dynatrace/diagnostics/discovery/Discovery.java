package com.dynatrace.diagnostics.discovery;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IRegistryEventListener;
import org.eclipse.core.runtime.RegistryFactory;
import org.jdom2.Element;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.wiring.BundleWiring;
import org.osgi.framework.wiring.FrameworkWiring;

/**
 * Finds the bundles of the running installation and the extensions they contribute: tells
 * {@link ExtensionListener}s about the extensions of their extension point as bundles come and go,
 * installs the bundles of further plug-in directories, and loads the classes extensions name.
 */
public class Discovery {

	private static final Logger logger = Logger.getLogger(Discovery.class.getName());

	private static final Discovery INSTANCE = new Discovery();

	/** the registry listener that forwards the registry's events, for each extension listener */
	private final Map<ExtensionListener, IRegistryEventListener> listeners = new HashMap<ExtensionListener, IRegistryEventListener>();

	public static Discovery instance() {
		return INSTANCE;
	}

	/**
	 * Tells the listener about every extension its extension point has now, and about every
	 * extension added or removed later.
	 */
	public void addExtensionListener(final ExtensionListener listener) {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null) {
			logger.warning("No extension registry, extensions of " + listener.getExtensionPointId() + " stay unknown");
			return;
		}
		IRegistryEventListener registryListener = new IRegistryEventListener() {

			public void added(IExtension[] extensions) {
				for (IExtension extension : extensions) {
					listener.extensionAdded(toExtensionInfo(extension));
				}
			}

			public void removed(IExtension[] extensions) {
				for (IExtension extension : extensions) {
					listener.extensionRemoved(toExtensionInfo(extension));
				}
			}

			public void added(IExtensionPoint[] extensionPoints) {
			}

			public void removed(IExtensionPoint[] extensionPoints) {
			}
		};
		synchronized (listeners) {
			listeners.put(listener, registryListener);
		}
		IExtensionPoint point = registry.getExtensionPoint(listener.getExtensionPointId());
		if (point != null) {
			for (IExtension extension : point.getExtensions()) {
				listener.extensionAdded(toExtensionInfo(extension));
			}
		}
		registry.addListener(registryListener, listener.getExtensionPointId());
	}

	/**
	 * The listener is told nothing more; it is told that the service shut down for it.
	 */
	public void removeListener(ExtensionListener listener) {
		IRegistryEventListener registryListener;
		synchronized (listeners) {
			registryListener = listeners.remove(listener);
		}
		if (registryListener == null) {
			return;
		}
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry != null) {
			registry.removeListener(registryListener);
		}
		listener.serviceShutdown();
	}

	/**
	 * Installs the bundles (jar files and bundle folders) found in the given directories, given as
	 * file URLs, and resolves them, so that their extensions are added to the registry.
	 */
	public void addPluginDirectories(String[] sitePaths) {
		BundleContext context = getBundleContext();
		if (context == null) {
			logger.warning("No running framework, plug-in directories are not added");
			return;
		}
		List<Bundle> installed = new ArrayList<Bundle>();
		for (String sitePath : sitePaths) {
			File dir = toFile(sitePath);
			File[] files = dir == null ? null : dir.listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				boolean isBundle = file.isFile() ? file.getName().endsWith(".jar") : new File(file, "META-INF/MANIFEST.MF").isFile();
				if (!isBundle) {
					continue;
				}
				try {
					installed.add(context.installBundle("reference:" + file.toURI().toString()));
				} catch (BundleException e) {
					logger.log(Level.WARNING, "Cannot install bundle " + file, e);
				}
			}
		}
		if (!installed.isEmpty()) {
			FrameworkWiring wiring = context.getBundle(0).adapt(FrameworkWiring.class);
			if (wiring != null) {
				wiring.resolveBundles(installed);
			}
		}
	}

	/**
	 * @param resolvedOnly <code>true</code> to leave out bundles that are not resolved
	 * @return the bundles installed in the framework, the framework's own bundle left out
	 */
	public BundleDesc[] getInstalledBundles(boolean resolvedOnly) {
		BundleContext context = getBundleContext();
		if (context == null) {
			return new BundleDesc[0];
		}
		List<BundleDesc> result = new ArrayList<BundleDesc>();
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getBundleId() == 0 || bundle.getSymbolicName() == null) {
				continue;
			}
			if (resolvedOnly && (bundle.getState() & (Bundle.INSTALLED | Bundle.UNINSTALLED)) != 0) {
				continue;
			}
			result.add(new BundleDesc(bundle.getSymbolicName(), bundle.getVersion()));
		}
		return result.toArray(new BundleDesc[result.size()]);
	}

	/**
	 * Loads a class named by an extension, through the bundle that contributes the extension.
	 *
	 * @param extensionId the unique id of the extension
	 */
	public Class<?> loadClass(String extensionId, String className) throws ClassNotFoundException {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IExtension extension = registry == null || extensionId == null ? null : registry.getExtension(extensionId);
		ClassLoader loader = extension == null ? null : getClassLoader(extension.getContributor().getName());
		if (loader == null) {
			loader = Discovery.class.getClassLoader();
		}
		return Class.forName(className, true, loader);
	}

	private ExtensionInfo toExtensionInfo(IExtension extension) {
		String bundleName = extension.getContributor().getName();
		IConfigurationElement[] elements = extension.getConfigurationElements();
		Element[] configs = new Element[elements.length];
		for (int i = 0; i < elements.length; i++) {
			configs[i] = toElement(elements[i]);
		}
		ClassLoader loader = getClassLoader(bundleName);
		return new ExtensionInfo(bundleName, configs, loader != null ? loader : Discovery.class.getClassLoader());
	}

	private static Element toElement(IConfigurationElement configElement) {
		Element element = new Element(configElement.getName());
		for (String name : configElement.getAttributeNames()) {
			element.setAttribute(name, configElement.getAttribute(name));
		}
		String value = configElement.getValue();
		if (value != null) {
			element.setText(value);
		}
		for (IConfigurationElement child : configElement.getChildren()) {
			element.addContent(toElement(child));
		}
		return element;
	}

	private ClassLoader getClassLoader(String bundleName) {
		BundleContext context = getBundleContext();
		if (context == null) {
			return null;
		}
		for (Bundle bundle : context.getBundles()) {
			if (bundleName.equals(bundle.getSymbolicName())) {
				BundleWiring wiring = bundle.adapt(BundleWiring.class);
				if (wiring != null) {
					return wiring.getClassLoader();
				}
			}
		}
		return null;
	}

	private static BundleContext getBundleContext() {
		Bundle bundle = FrameworkUtil.getBundle(Discovery.class);
		return bundle == null ? null : bundle.getBundleContext();
	}

	private static File toFile(String sitePath) {
		try {
			return new File(URI.create(sitePath.replace(" ", "%20")));
		} catch (IllegalArgumentException e) {
			logger.log(Level.WARNING, "Not a file URL: " + sitePath, e);
			return null;
		}
	}
}
