package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.discovery.ExtensionListener;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.ReportType;
import com.dynatrace.diagnostics.server.interfaces.dump.DecloakFactory;
import com.dynatrace.diagnostics.server.interfaces.dump.DefaultDecloakFactory;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPostProcessor;
import com.dynatrace.diagnostics.server.shared.reporting.ReportPostProcessorDescription;
import com.dynatrace.diagnostics.server.shared.reporting.ReportRenderer;
import com.dynatrace.diagnostics.server.shared.reporting.ReportRendererDescription;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerExtensionRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.jdom2.Element;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends Plugin {

	private static final Logger LOG = Logger.getLogger(Activator.class.getName());

	// FormatExtensionPoint
	private static final String ID_ATTRIBUTE = "id";
	private static final String RENDERER_ATTRIBUTE = "renderer";
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String SUPERTYPE_ATTRIBUTE = "supertype";
	private static final String TEMPLATE_ATTRIBUTE = "template";
	private static final String DESCRIPTION_ATTRIBUTE = "description";
	private static final String NAME_ATTRIBUTE = "name";
	private static final String ALIAS_ATTRIBUTE = "alias";
	private static final String HIDDEN_ATTRIBUTE = "hidden";
	private static final String DEFAULT_ATTRIBUTE = "default";
	private static final String PAGE_ORIENTED_ATTRIBUTE = "pageOriented";
	private static final String ICON_ATTRIBUTE = "icon";
	private static final String PARAMETER_ELEMENT = "parameter";
	private static final String KEY_ATTRIBUTE = "key";
	private static final String VALUE_ATTRIBUTE = "value";

	// PostProcessorPoint
	private static final String PROCESSOR_ATTRIBUTE = "processor";

	// The plug-in ID
	public static final String PLUGIN_ID = "com.dynatrace.diagnostics.server.shared";

	// Report Format ExtensionPoint
	private static final String REPORT_FORMAT_EXTENSION_POINT = "com.dynatrace.diagnostics.report.format";
	// PostProcessor ExtensionPoint
	private static final String REPORT_POSTPROCESSOR_EXTENSION_POINT = "com.dynatrace.diagnostics.report.postprocessor";

	// The shared instance
	private static Activator instance;
	// Renderers found in Extension Points
	private Set<ReportRendererDescription> renderers = new HashSet<ReportRendererDescription>();	
	// Postprocessors found in Extension Points
	private Set<ReportPostProcessorDescription> postProcessors = new HashSet<ReportPostProcessorDescription>();
	// the extension-listener for new or removed dump decloaker	
	private ExtensionListener extensionListener;
	// trackers for the report format and post-processor extension points
	private IExtensionTracker formatTracker;
	private IExtensionTracker postProcessorTracker;
	
	// the currently active decloak factory	
	private DecloakFactory decloakFactory;
	
	/**
	 * The constructor
	 */
	public Activator() {
		// Starts with a default so getDecloakerFactory returns non-null before any decloak
		// extension arrives.
		decloakFactory = new DefaultDecloakFactory();
		
		extensionListener = new ExtensionListener() {
			@Override
			public void serviceShutdown() {
				// not interested
			}

			@Override
			public String getExtensionPointId() {
				return "com.dynatrace.diagnostics.server.shared.decloakFactory";
			}

			@Override
			public void extensionRemoved(ExtensionInfo ext) {
				// not interested
			}

			@Override
			public void extensionChanged(ExtensionInfo ext) {
				// not interested
			}

			@Override
			public void extensionAdded(ExtensionInfo ext) {
				Element[] configs = ext.getConfigs();
				for (Element element : configs) {
					String className = element.getAttributeValue("type");
					
					try {
						if (LOG.isLoggable(Level.FINE))
							LOG.log(Level.FINE, "loading " + className);
						Class<?> clazz = ext.loadClass(className);
						// Needs an accessible no-argument constructor. A later added extension
						// replaces this factory, and the replaced one is dropped without
						// clearCache.
						decloakFactory = (DecloakFactory) clazz.newInstance();
						
						// make sure we invalidate whatever was loaded previously
						decloakFactory.clearCache();						
						LOG.info("successfully loaded resource-dump decloaker: " + className);
						
						// we only support one decloak-factory - so we abort when we found and loaded one
						break;
					} catch (ClassNotFoundException e) {
						// On failure the loop tries the next config element, and the previously
						// active factory stays in place.
						LOG.log(Level.SEVERE, "Failed loading dekloakFactory of class " + className, e);
					} catch (InstantiationException e) {
						LOG.log(Level.SEVERE, "Failed loading dekloakFactory of class " + className, e);
					} catch (IllegalAccessException e) {
						LOG.log(Level.SEVERE, "Failed loading dekloakFactory of class " + className, e);
					}
				}
			}
		};		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the extensions are registered, so getDefault() already returns this instance
		// while renderers and post-processors are being created.
		setPluginInstance(this);

		registerFormatExtensions();
		registerPostProcessorExtensions();

		initAnalyzerRegistry();
		
		// listen for dump decloakers
		Discovery.instance().addExtensionListener(extensionListener);
	}

	/**
	 * Registers all available ReportRenderers by adding an extension handler
	 */
	private void registerFormatExtensions() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(REPORT_FORMAT_EXTENSION_POINT);
		IExtensionTracker tracker = formatTracker = new ExtensionTracker(registry);
		IExtensionChangeHandler formatChangeHandler = new FormatExtensionHandler();
		// add all registered extensions (should be only ReportRenderers)
		IExtension[] extensions = extensionPoint.getExtensions();
		for (IExtension extension : extensions) {
			// Each description registered with the tracker in addExtension is handed back as one
			// of the objects in removeExtension when its extension goes away.
			formatChangeHandler.addExtension(tracker, extension);
		}
		// register this handler so extensions changed at runtime are handled
		tracker.registerHandler(formatChangeHandler, ExtensionTracker.createExtensionPointFilter(extensionPoint));
	}

	/**
	 * Registers all available PostProcessors by adding an extension handler
	 */
	private void registerPostProcessorExtensions() {
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(REPORT_POSTPROCESSOR_EXTENSION_POINT);
		IExtensionTracker tracker = postProcessorTracker = new ExtensionTracker(registry);
		IExtensionChangeHandler formatChangeHandler = new PostProcessorExtensionHandler();
		// add all registered extensions (should be only ReportPostProcessors)
		IExtension[] extensions = extensionPoint.getExtensions();
		for (IExtension extension : extensions) {
			formatChangeHandler.addExtension(tracker, extension);
		}
		// register this handler so extensions changed at runtime are handled
		tracker.registerHandler(formatChangeHandler, ExtensionTracker.createExtensionPointFilter(extensionPoint));
	}

	private void initAnalyzerRegistry() {
		// Called only to force the registry singleton to be created at bundle start.
		AnalyzerExtensionRegistry.instance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared first, so getDefault() returns null for the rest of shutdown.
		setPluginInstance(null);
		super.stop(context);
		Discovery.instance().removeListener(extensionListener);
		if (formatTracker != null) {
			formatTracker.close();
			formatTracker = null;
		}
		if (postProcessorTracker != null) {
			postProcessorTracker.close();
			postProcessorTracker = null;
		}
		
		// The cache of the factory in use is cleared before it is replaced by a new default.
		if (decloakFactory != null) {
			decloakFactory.clearCache();
		}
		// set to a non-null default decloak factory again
		decloakFactory = new DefaultDecloakFactory();
	}

	/**
	 * Sets the shared instance
	 *
	 * @param activator the shared instance
	 */
	public static void setPluginInstance(Activator activator) {
		instance = activator;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return instance;
	}

	
	/**
	 * Never null: the constructor and stop() assign a default, and extensionAdded only assigns a
	 * newly created instance.
	 */
	public DecloakFactory getDecloakerFactory() {
		return decloakFactory;
	}
	
	
	/**
	 * Returns a set with all available renderers
	 *
	 * @return the registered renderers
	 */
	public Set<ReportRendererDescription> getRenderers() {
		// Returns the live set rather than a copy; its contents change as renderer extensions are
		// added or removed.
		return renderers;
	}

	/**
	 * Returns a set with all available post processors
	 *
	 * @return the registered post processors
	 */
	public Set<ReportPostProcessorDescription> getPostProcessors() {
		return postProcessors;
	}

	/** Handles adding of renderer-extensions */
	private class FormatExtensionHandler implements IExtensionChangeHandler {

		/** {@inheritDoc} */
		@Override
		public void addExtension(IExtensionTracker tracker, IExtension extension) {
			// for every extension ...
			for (IConfigurationElement extElem : extension.getConfigurationElements()) {
				// ... read all attributes
				String elementId = extElem.getAttribute(ID_ATTRIBUTE);
				String name = extElem.getAttribute(NAME_ATTRIBUTE);
				String alias = extElem.getAttribute(ALIAS_ATTRIBUTE);
				for (ReportRendererDescription source : renderers) {
					if (source.getId().equals(elementId)) {
						// A duplicate id is only logged; both descriptions stay in the set.
						LOG.warning("Found at least two report formats with the same id: '" + name + "/" + elementId + "' and '" + source.getName() + "/" + source.getId() + "'");
					}
				}
				String description = extElem.getAttribute(DESCRIPTION_ATTRIBUTE);
				String template = extElem.getAttribute(TEMPLATE_ATTRIBUTE);
				String type = extElem.getAttribute(TYPE_ATTRIBUTE);
				String superType = extElem.getAttribute(SUPERTYPE_ATTRIBUTE);

				ReportType superT = null;
				if (superType != null) {
					// An unknown supertype name makes valueOf throw IllegalArgumentException,
					// which is not caught here and ends processing of this extension.
					superT = ReportType.valueOf(superType);
				}

				// A missing attribute or any value other than "true" (case-insensitive) gives
				// false.
				boolean hidden = Boolean.parseBoolean(extElem.getAttribute(HIDDEN_ATTRIBUTE));
				boolean isDefault = Boolean.parseBoolean(extElem.getAttribute(DEFAULT_ATTRIBUTE));
				boolean pageOriented = Boolean.parseBoolean(extElem.getAttribute(PAGE_ORIENTED_ATTRIBUTE));
				String iconName = extElem.getAttribute(ICON_ATTRIBUTE);
				// create executable extension (the rendering class)
				ReportRenderer renderer = null;
				try {
					// A failure skips only this configuration element; the other elements of the
					// extension are still registered.
					renderer = (ReportRenderer)extElem.createExecutableExtension(RENDERER_ATTRIBUTE);
				} catch (CoreException e) {
					LOG.log(Level.WARNING, "Failed to instantiate report renderer: " + name, e);
					e.printStackTrace();
					continue;
				}
				// if the template is set, add this to the instance
				if ((template != null) && !template.isEmpty()) {
					renderer.setTemplate(template);
				}

				IConfigurationElement[] parameter = extElem.getChildren(PARAMETER_ELEMENT);
				if (parameter != null) {
					Map<String, String> params = new HashMap<String, String>();
					for (IConfigurationElement param : parameter) {
						String key = param.getAttribute(KEY_ATTRIBUTE);
						String value = param.getAttribute(VALUE_ATTRIBUTE);
						// If a key repeats, the later value wins.
						params.put(key, value);
						if (LOG.isLoggable(Level.FINE)) {
							LOG.fine("Adding Report Renderer parameter: Key: '" + key + "', Value: '" + value + "'");
						}
					}
					// Parameters are passed only when at least one is given; otherwise the
					// renderer keeps its own defaults.
					if (params.size() > 0) {
						renderer.setParameters(params);
					}
				}

				// after reading all attributes - make an entry in the renderer pool
				ReportRendererDescription renderDesc = new ReportRendererDescription(
						elementId, name, description + (hidden ? " (hidden)" : ""),
						renderer,
						ReportType.registerType(type, hidden), superT, hidden, isDefault, pageOriented, iconName, alias);
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("Register Renderer: " + name + "(" + type + "/" + elementId + "): " + renderer.getClass().getName() + " Template: " + template + " Hidden: " + hidden + " Default: " + isDefault + " Page oriented: " + pageOriented + " Alias: " + alias);
				}
				renderers.add(renderDesc);
				// The strong reference keeps the description held by the tracker until its
				// extension is removed.
				tracker.registerObject(extension, renderDesc, IExtensionTracker.REF_STRONG);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void removeExtension(IExtension extension, Object[] objects) {
			// for all removed elements ...
			for (Object object : objects) {
				// This cast holds because this handler only registers ReportRendererDescription
				// objects with the tracker.
				ReportRendererDescription renderDesc = (ReportRendererDescription)object;
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("Unregister Renderer: " + renderDesc.getName() + "(" + renderDesc.getType() + "): " + renderDesc.getClass().getName());
				}
				// cleanup the reportrenderer
				renderDesc.getRenderer().cleanup();
				// ... remove them from the renderer pool
				renderers.remove(renderDesc);
			}
		}
	}

	/** Handles adding of postprocessor-extensions */
	private class PostProcessorExtensionHandler implements IExtensionChangeHandler {

		/** {@inheritDoc} */
		@Override
		public void addExtension(IExtensionTracker tracker, IExtension extension) {
			// for every extension ...
			for (IConfigurationElement extElem : extension.getConfigurationElements()) {
				// ... read all attributes
				String elementId = extElem.getAttribute(ID_ATTRIBUTE);
				String name = extElem.getAttribute(NAME_ATTRIBUTE);
				String description = extElem.getAttribute(DESCRIPTION_ATTRIBUTE);

				// create executable extension (the processing class)
				ReportPostProcessor processor = null;
				try {
					// A failure skips only this configuration element, as with renderers.
					processor = (ReportPostProcessor)extElem.createExecutableExtension(PROCESSOR_ATTRIBUTE);
				} catch (CoreException e) {
					LOG.log(Level.WARNING, "Failed to instantiate report post processor: " + name, e);
					e.printStackTrace();
					continue;
				}

				ReportPostProcessorDescription processorDesc = new ReportPostProcessorDescription(elementId, name, description, processor);
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("Register PostProcessor: " + name + "(" + elementId + "): " + processor.getClass().getName());
				}
				// after reading all attributes - make an entry in the processor pool
				postProcessors.add(processorDesc);
				// The same description object is handed back to removeExtension when its extension
				// goes away.
				tracker.registerObject(extension, processorDesc, IExtensionTracker.REF_STRONG);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void removeExtension(IExtension extension, Object[] objects) {
			// for all removed elements ...
			for (Object object : objects) {
				// This cast holds because this handler only registers
				// ReportPostProcessorDescription objects.
				ReportPostProcessorDescription processorDesc = (ReportPostProcessorDescription)object;
				if (LOG.isLoggable(Level.FINE)) {
					LOG.fine("Unregister Renderer: " + processorDesc.getName() + ": " + processorDesc.getClass().getName());
				}
				// cleanup the ReportPostProcessor
				processorDesc.getPostProcessor().cleanup();
				// ... remove them from the processor pool
				postProcessors.remove(processorDesc);
			}
		}
	}
}
