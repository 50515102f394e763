/*
 * Keeps a singleton table of installed analyzer extensions, keyed by analyzer id. The tables map
 * each id to its analyzer, parameter, record and result-description classes, plus an owning plugin
 * id and a permission. The tables fill and empty as Discovery reports extensions being added or
 * removed for EXTENSION_POINT_ID. Lookups use AnalyzerType.getAnalyzerID(), and createAnalyzer
 * builds instances by reflection.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginDesc;
import com.dynatrace.diagnostics.core.plugins.infrastructure.PluginManager;
import com.dynatrace.diagnostics.discovery.ExtensionInfo;
import com.dynatrace.diagnostics.discovery.ExtensionListener;
import com.dynatrace.diagnostics.discovery.Discovery;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.security.CustomPermission;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.Element;

/**
 * Registry of all installed analyzer extensions.
 */
public class AnalyzerExtensionRegistry {

	/**
	 * Declared above sharedInstance because static fields initialize in textual order, so the
	 * logger already exists if the constructor's listener registration calls back during class
	 * loading.
	 */
	private static final Logger logger = Logger.getLogger(AnalyzerExtensionRegistry.class.getName());

	// general constants
	public static final String EXTENSION_POINT_ID = "com.dynatrace.diagnostics.server.shared.analyzer";
	protected static final String TYPE_ANALZER = "analyzer";
	protected static final String TYPE_RECORD = "record";
	protected static final String TYPE_PARAM = "parameters";
	protected static final String TYPE_RESULT_DESCRIPTION = "resultdescription";
	
	// extension constants
	protected static final String ATTRIBUTE_ID = "id";
	protected static final String ATTRIBUTE_TYPE = "type";
	protected static final String ATTRIBUTE_NAME = "name";

	/**
	 * Created eagerly when the class loads; its constructor subscribes to the extension
	 * registry ({@link Discovery}).
	 */
	private static final AnalyzerExtensionRegistry sharedInstance = new AnalyzerExtensionRegistry();

	public static AnalyzerExtensionRegistry instance() {
		return sharedInstance;
	}

	// ids and corresponding classes
	private final Map<String, Class<AbstractAnalyzer>> analyzerClasses = new HashMap<>(0);
	private final Map<String, Class<AnalyzerParameters>> parametersClasses = new HashMap<>(0);
	private final Map<String, Class<AnalyzerResultRecordInterface>> recordClasses = new HashMap<>(0);
	private final Map<String, Class<AnalyzerResultDescriptionInterface>> resultDescriptionClasses = new HashMap<>(0);

	// ids and corresponding plugin ids and analyzer permission objects
	private final Map<String, String> pluginIds = new HashMap<>(0);
	private final Map<String, Permission> permissions = new HashMap<>(0);

	// private constructor as singleton
	private AnalyzerExtensionRegistry() {
		// The listener field is declared below, but instance field initializers run before the
		// constructor body, so the listener is non-null here.
		Discovery.instance().addExtensionListener(extensionListener);
	}

	private final ExtensionListener extensionListener = new ExtensionListener() {

		public String getExtensionPointId() {
			return EXTENSION_POINT_ID;
		}

		public void extensionAdded(ExtensionInfo info) {
			// Handles only config elements named "analyzer"; other elements of the extension are
			// ignored.
			for (Element configElement : info.getConfigs()) {
				if (TYPE_ANALZER.equals(configElement.getName())) {
					addAnalyzer(info, configElement);
				}
			}
		}

		public void extensionChanged(ExtensionInfo info) {
			// nothing
		}

		public void extensionRemoved(ExtensionInfo info) {
			for (Element configElement : info.getConfigs()) {
				if (TYPE_ANALZER.equals(configElement.getName())) {
					removeAnalyzer(info, configElement);
				}
			}
		}

		public void serviceShutdown() {
			// nothing
		}

	};

	/**
	 * The first registration of an id wins; a later extension with the same id is logged and
	 * skipped. Only a ClassNotFoundException is caught here; a load failure undoes the partial
	 * registration.
	 */
	protected void addAnalyzer(ExtensionInfo info, Element configElement) {

		String id = configElement.getAttributeValue(ATTRIBUTE_ID);
		boolean registered = false;

		try {
			@SuppressWarnings("unchecked")
			Class<AbstractAnalyzer> analyzerClass = (Class<AbstractAnalyzer>) info.loadClass(configElement.getAttributeValue(ATTRIBUTE_TYPE));

			// PRE check if registered
			if (this.analyzerClasses.containsKey(id)) {
				Class<AbstractAnalyzer> registeredAnalyzerClass = this.analyzerClasses.get(id);
				// Returns without touching the existing entry, so removing the duplicate's
				// extension later still removes the id, because removeAnalyzer goes by id alone.
				logger.warning(String.format("Analyzer Extension with ID %s already installed: %s", id, registeredAnalyzerClass.getSimpleName()));
				return;
			}

			// register
			analyzerClasses.put(id, analyzerClass);
			// Set only after this extension's own put, so the rollback below never deletes an
			// entry that belongs to another extension.
			registered = true;

			// name
			String name = configElement.getAttributeValue(ATTRIBUTE_NAME);
			if (name == null) {
				// Without a name attribute the id is used in the permission description.
				name = id;
			}

			// parameters
			Element paramElement = configElement.getChild(TYPE_PARAM);
			if (paramElement != null) {
				@SuppressWarnings("unchecked")
				Class<AnalyzerParameters> parameterClass = (Class<AnalyzerParameters>) info.loadClass(paramElement.getAttributeValue(ATTRIBUTE_TYPE));
				parametersClasses.put(id, parameterClass);
			}

			// record
			Element recordElement = configElement.getChild(TYPE_RECORD);
			if (recordElement != null) {
				@SuppressWarnings("unchecked")
				Class<AnalyzerResultRecordInterface> recordClass = (Class<AnalyzerResultRecordInterface>) info.loadClass(recordElement.getAttributeValue(ATTRIBUTE_TYPE));
				recordClasses.put(id, recordClass);
			}
			
			// result description
			Element descriptionElement = configElement.getChild(TYPE_RESULT_DESCRIPTION);
			if (descriptionElement != null) {
				@SuppressWarnings("unchecked")
				Class<AnalyzerResultDescriptionInterface> resultDescriptionClass = (Class<AnalyzerResultDescriptionInterface>) info.loadClass(descriptionElement.getAttributeValue(ATTRIBUTE_TYPE));
				resultDescriptionClasses.put(id, resultDescriptionClass);
			}
			
			// register permission
			PluginDesc pluginDesc = new PluginManager().findContainingPlugin(info.getBundleName());
			// Analyzers from a plugin that is not a patch reuse the plugin's permission; all
			// others get a custom permission built from the analyzer id and name, and the bundle
			// name as their plugin id.
			if (pluginDesc != null && !pluginDesc.isPatch()) {
				// new plugin
				this.pluginIds.put(id, pluginDesc.getPluginName());
				this.permissions.put(id, pluginDesc.getOrCreatePermission());
			} else {
				// new extension added to the server
				this.pluginIds.put(id, info.getBundleName());
				String permissionDesc = createAnalyzerPermissionDescription(name);
				String permissionId = createAnalyzerPermissionId(id);
				Permission permission = CustomPermission.instance().addCustomPermission(permissionId, permissionDesc);
				// save
				this.permissions.put(id, permission);
			}

		} catch (ClassNotFoundException e) {
			logger.log(Level.SEVERE, "Unable to load Analyzer Extension in " + info.getBundleName(), e);

			// remove in case installation failed
			if (registered) {
				// Rolls back the analyzer, parameters, record and plugin id entries for this id.
				analyzerClasses.remove(id);
				parametersClasses.remove(id);
				recordClasses.remove(id);
				pluginIds.remove(id);
			}
		}
	}
	
	/**
	 * Creates a permissionId based on Analyzer Id: <code>ExtensionPointId:AnalyzerID</code>
	 * 
	 * @param id
	 *            The Id of the Analyzer, not the name
	 */
	public static String createAnalyzerPermissionId(String id) {
		// Produces the extension point id and the analyzer id joined by a colon, per the pattern.
		return TextUtils.merge("{0}:{1}", new Object[]{EXTENSION_POINT_ID, id});
	}
	
	/**
	 * Creates a permissionDescriptionString based on
	 * {@link Permission#PERMISSION_ANALYZE_CUSTOM_DESC_PATTERN} for display to
	 * the user.
	 * 
	 * @param name
	 *            The name of the Analyzer, not the id.
	 * @return The permission description string.
	 */
	public static String createAnalyzerPermissionDescription(String name) {
		return TextUtils.merge(Permission.PERMISSION_ANALYZE_CUSTOM_DESC_PATTERN, new Object[]{name});
	}
	
	/**
	 * Removes every table entry for the id, whichever extension added it.
	 */
	protected void removeAnalyzer(ExtensionInfo info, Element analyzerElement) {
		String id = analyzerElement.getAttributeValue(ATTRIBUTE_ID);
		analyzerClasses.remove(id);
		parametersClasses.remove(id);
		recordClasses.remove(id);
		resultDescriptionClasses.remove(id);
		pluginIds.remove(id);
		permissions.remove(id);
	}
	
	/**
	 * @return true if there is an installed Analyzer extension that can provide the type
	 */
	public boolean offersAnalyzer(AnalyzerType type) {
		return analyzerClasses.containsKey(type.getAnalyzerID());
	}
	
	public Class<AbstractAnalyzer> getAnalyzerType(AnalyzerType type) {
		return analyzerClasses.get(type.getAnalyzerID());
	}

	/**
	 * Creates a new instance of the corresponding Analyzer.
	 * 
	 * @return the new analyzer, or null if none is registered or it cannot be instantiated
	 */
	public AbstractAnalyzer createAnalyzer(AnalyzerType type, AnalyzerParameters params) {
		// Stays null when the constructor lookup or the call throws; every exception is logged and
		// swallowed.
		AbstractAnalyzer analyzer = null;
		try {
			Class<AbstractAnalyzer> analyzerType = getAnalyzerType(type);
			if (analyzerType == null) {
				logger.log(Level.SEVERE, "No Analyzer Extension registered for AnalyzerType '" + type + "'.");
				return null;
			}
			// The analyzer class must have a public constructor taking exactly AnalyzerParameters;
			// otherwise getConstructor throws and null is returned.
			Constructor<AbstractAnalyzer> constructor = analyzerType.getConstructor(AnalyzerParameters.class);
			analyzer = constructor.newInstance(params);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Unable to instantiate Analyzer Extension", e);
		}
		return analyzer;
	}
	
	public Class<AnalyzerParameters> getAnalyzerParamtersType(AnalyzerType type) {
		return parametersClasses.get(type.getAnalyzerID());
	}
	
	public Class<AnalyzerResultRecordInterface> getAnalyzerRecordType(AnalyzerType type) {
		return recordClasses.get(type.getAnalyzerID());
	}
	
	public Class<AnalyzerResultDescriptionInterface> getAnalyzerResultDescriptionType(AnalyzerType type) {
		return resultDescriptionClasses.get(type.getAnalyzerID());
	}

	public Permission getPermission(AnalyzerType type) {
		return permissions.get(type.getAnalyzerID());
	}

	public String getPluginID(AnalyzerType type) {
		return pluginIds.get(type.getAnalyzerID());
	}

}
