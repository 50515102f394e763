package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.discovery.ExtensionListener;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Element;

/**
 * This class is a singleton which is responsible to give the
 * <link>FilterEditor</link> instances of a specific filter criterion.
 * A new FilterEditor component can be piggy-backed to an existing
 * criterion type. Every new editor must be registered with this class
 * before is can be returned as a component for a specific filter type.
 */
public class FilterEditorRegistry {

	private static final Logger logger = Logger.getLogger(FilterEditorRegistry.class.getName());
	
	/**
	 * The component registry instance
	 */
	private static FilterEditorRegistry instance;
	
	/**
	 * Constant for the filter editor component extension point identification
	 */
	private static final String EXTENSION_POINT_ID = "com.dynatrace.diagnostics.client.filterEditors";
	
	/**
	 *  Constants for extension options
	 */
	private static final String ATTRIBUTE_CRITERION_TYPE = "criterionType";
	/**
	 * These attribute names are read from every config element of a contributed extension.
	 */
	private static final String ATTRIBUTE_CLASS = "class";
	
	/**
	 * Pairs a criterion class with the public no-arg constructor of its editor.
	 */
	private class ComponentDescriptor {
		
		private Class<? extends AbstractFilterCriterion> type;
		private Constructor<? extends FilterEditor<?>> defaultConstructor;
		
		public ComponentDescriptor(Class<? extends AbstractFilterCriterion> type,
				Constructor<? extends FilterEditor<?>> defaultConstructor) {
			super();
			this.type = type;
			this.defaultConstructor = defaultConstructor;
		}
		
		public Class<? extends AbstractFilterCriterion> getType() {
			return type;
		}
		
		public FilterEditor<?> createComponent() throws Exception {
			return defaultConstructor.newInstance();
		}
		
		protected Constructor<? extends FilterEditor<?>> getDefaultConstructor() {
			return defaultConstructor;
		}
		
		/**
		 * Equality and hash cover both fields, so a descriptor rebuilt in unregisterComponent
		 * matches the registered one.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime
					* result
					+ ((defaultConstructor == null) ? 0 : defaultConstructor
							.hashCode());
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof ComponentDescriptor)) {
				return false;
			}
			ComponentDescriptor other = (ComponentDescriptor) obj;
			return (defaultConstructor == null ? other.defaultConstructor == null : defaultConstructor.equals(other.defaultConstructor))
					&& (type == null ? other.type == null : type.equals(other.type));
		}
	}
	
	/**
	 * This is a list, not a set. Registering the same pair twice keeps two entries and yields two
	 * editors. Registration order is the order of the returned editors.
	 */
	private List<ComponentDescriptor> componentList = new ArrayList<ComponentDescriptor>(); 
	
	/**
	 * Empty constructor - is private
	 */
	private FilterEditorRegistry() {
	}
	
	/**
	 * Get instance of the filter editor registry
	 * 
	 * @return the registry instance
	 */
	public static FilterEditorRegistry instance() {
		// Created lazily on first call. Creation also registers the extension listener.
		if (instance == null) {
			instance = new FilterEditorRegistry();
			instance.loadExtensions();
		}
		
		return instance;
	}
	
	/**
	 * Registers an extension listener that loads all filter editor extensions
	 */
	private void loadExtensions() {
		// add extension listener
		Discovery discovery = Discovery.instance();
		discovery.addExtensionListener(new ExtensionListener() {
			
			@Override
			public void extensionAdded(ExtensionInfo extensionInfo) {
				// add filter editor extensions
				Element[] configs = extensionInfo.getConfigs();
		        // Each config element is registered on its own. A failure is logged and the
		        // remaining elements are still processed.
		        for (Element config : configs) {
		        	try {
		        		registerComponent(loadCriterionClass(config, extensionInfo), 
		        				loadUIComponentClass(config, extensionInfo));
		        		
		        	} catch (Exception e) {
		        		logger.log(Level.WARNING, TextUtils.merge("Error while registering filter UI Component: ''{0}''", config.getName()), e);
		        	}
		        }
			}
		
			@Override
			public void extensionChanged(ExtensionInfo extensionInfo) {
				// A changed extension is handled as a removal followed by a fresh registration of
				// its current configs.
				extensionRemoved(extensionInfo);
				extensionAdded(extensionInfo);
			}
		
			@Override
			public void extensionRemoved(ExtensionInfo extensionInfo) {
				// remove old filter editor extensions
				Element[] configs = extensionInfo.getConfigs();
		        for (Element config : configs) {
		        	try {
		        		unregisterComponent(loadCriterionClass(config, extensionInfo), loadUIComponentClass(config, extensionInfo));	        		
		        	} catch (Exception e) {
		        		logger.log(Level.WARNING, TextUtils.merge("Error while unregistering filter UI Component: ''{0}''", config.getName()), e);
		        	}
		        }
			}
			
			@Override
			public void serviceShutdown() {
				// ignore
			}

			@Override
			public String getExtensionPointId() {
				return EXTENSION_POINT_ID;
			}
			
			/**
			 * Loads the class of the filter criterion named by the specified element
			 * of this extension.
			 */
			private Class<? extends AbstractFilterCriterion> loadCriterionClass(Element element, ExtensionInfo extensionInfo) throws Exception {
				// read the criterion class name
				String criterionType = element.getAttributeValue(ATTRIBUTE_CRITERION_TYPE);
				return (Class<? extends AbstractFilterCriterion>) extensionInfo.loadClass(criterionType);
			}
		
			/**
			 * Loads the <code>FilterEditor</code> class named by the specified element
			 * of this extension.
			 */
			private Class<? extends FilterEditor<?>> loadUIComponentClass(Element element, ExtensionInfo extensionInfo) throws Exception {
				// read the editor class name
				String componentClassName = element.getAttributeValue(ATTRIBUTE_CLASS);
				return (Class<? extends FilterEditor<?>>) extensionInfo.loadClass(componentClassName);
			}
		});
		
	}
	
	/**
	 * Registers a filter editor component with this registry.
	 * @param type
	 * @param componentType
	 */
	public void registerComponent(Class<? extends AbstractFilterCriterion> type, Class<? extends FilterEditor<?>> componentType) {
		try {
			// getConstructor finds only a public no-arg constructor. Without one,
			// IllegalArgumentException is thrown, which the extension listener catches and logs.
			Constructor<? extends FilterEditor<?>> defaultConstructor = componentType.getConstructor();
			componentList.add(new ComponentDescriptor(type, defaultConstructor));
			
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(TextUtils.merge("The class ''{0}'' does not have a default constructor.", componentType.getName()));
		}
	}
	
	/**
	 * Unregisters a filter editor component from this registry.
	 * @param type
	 * @param componentType
	 */
	public void unregisterComponent(Class<? extends AbstractFilterCriterion> type, Class<? extends FilterEditor<?>> componentType) {
		try {
			Constructor<? extends FilterEditor<?>> defaultConstructor = componentType.getConstructor();
			// Removes one matching entry by equals. A pair that was never registered is silently
			// ignored.
			componentList.remove(new ComponentDescriptor(type, defaultConstructor));
			
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(TextUtils.merge("The class ''{0}'' does not have a default constructor.", componentType.getName()));
		}
	}
	
	/**
	 * Gets common component instances for the passed list of filter criterion. 
	 * @param criteria the filter criteria to get components for
	 * @return common component instances of the component
	 */
	public List<FilterEditor<?>> getComponents(Collection<AbstractFilterCriterion> criteria) {
		// Matching uses exact runtime classes, so a criterion subclass does not pick up an editor
		// registered for its superclass. Several criteria of one class produce one editor per
		// descriptor, not one per criterion.
		Set<Class<? extends AbstractFilterCriterion>> typeSet = new HashSet<Class<? extends AbstractFilterCriterion>>();
		for (AbstractFilterCriterion type : criteria) {
			typeSet.add(type.getClass());
		}
				
		List<FilterEditor<?>> selectedComponents = new ArrayList<FilterEditor<?>>();
		for (ComponentDescriptor descriptor : componentList) {
			if (typeSet.contains(descriptor.getType())) {
				try {
					// A new editor is built on every call. Construction failures are logged and
					// skipped, so the result can be shorter than the matches. Empty criteria give
					// an empty list.
					selectedComponents.add(descriptor.createComponent());
				} catch (Exception e) {
					logger.log(Level.WARNING, TextUtils.merge("Failed to create filter criterion " +
							"component for type: {0}", descriptor.getType()), e);
				}
			}
		}
		return selectedComponents;
	}
}
