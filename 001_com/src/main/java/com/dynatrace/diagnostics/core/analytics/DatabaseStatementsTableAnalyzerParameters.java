/*
 * Holds the parameters of the database statements table analyzer: two flags that turn fixing of
 * missing and insignificant pools on or off, and a map from extension-specific keys to agent
 * property keys. The flags are persisted in a memento and exposed as yes/no user options, with
 * setters that fire property change events only when the value really changes. The key map is
 * saved as "keys" children under a "keysmap" memento child and is rebuilt on restore.
 * createDefault fills the map from the ExternalToolsService extensions found through the OSGi
 * bundle context, and at each missing step it falls back to parameters with no map.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.api.ExternalToolsService;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.EnumUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

public class DatabaseStatementsTableAnalyzerParameters extends
		AnalyzerParametersWithRecordLimit {

	private static final long serialVersionUID = 1L;
	/**
	 * Maps an extension-specific key to an agent property key. It may be null until restored, set
	 * or read through getAgentPropertiesKeysMap.
	 */
	private Map<String, String> agentPropertiesMapping;
	private static final String KEYS_MAP_TAG = "keysmap";
	private static final String KEY_TAG = "keys";
	private static final String EXTENSION_KEY_TAG = "extensionSpecificKey";
	private static final String AGENT_PROPERTY_KEY_TAG = "agentPropertyKey";
	/**
	 * Both flags start from the defaults defined by FixMissingPoolsAnalyzerHelper.
	 */
	private boolean fixMissingPools = FixMissingPoolsAnalyzerHelper.FIX_MISSING_POOLS_DEFAULT_ENABLED;
	private boolean fixInsignificantPools = FixMissingPoolsAnalyzerHelper.FIX_INSIGNIFICANT_POOLS_DEFAULT_ENABLED;

	public DatabaseStatementsTableAnalyzerParameters() {
		// nothing
	}

	protected DatabaseStatementsTableAnalyzerParameters(
			DatabaseStatementsTableAnalyzerParameters other) {
		super(other);

		// The map reference is shared, not copied, so changes to it through one instance are
		// visible in the copy.
		this.agentPropertiesMapping = other.agentPropertiesMapping;
		this.fixMissingPools = other.fixMissingPools;
		this.fixInsignificantPools = other.fixInsignificantPools;
	}

	@Override
	public AnalyzerType getType() {

		return AnalyzerType.databaseTableStatements;
	}

	@Override
	protected void restoreConfiguration(MementoInterface memento,
			StatefulObjectCacheInterface cache) {


		// A missing memento entry keeps the current value. Going through the setters fires a
		// change event when a restored value differs.
		setFixMissingPools(memento.getBoolean("fixMissingPools", fixMissingPools));
		setFixInsignificantPools(memento.getBoolean("fixInsignificantPools", fixInsignificantPools));

		// The map is always replaced, even when no keysmap child exists. A missing attribute
		// becomes an empty string, and for a duplicate extension key the later entry wins.
		agentPropertiesMapping = New.HashMap();
		String extensionKey;
		MementoInterface keysMapMem = memento.getChild(KEYS_MAP_TAG);
		if (keysMapMem != null) {
			for (MementoInterface keysMem : keysMapMem.getChildren(KEY_TAG)) {
				extensionKey = keysMem.getString(EXTENSION_KEY_TAG, "");
				agentPropertiesMapping.put(extensionKey, keysMem.getString(AGENT_PROPERTY_KEY_TAG, ""));
			}
		}
	}

	@Override
	protected void saveConfiguration(MementoInterface memento, MementoCacheInterface cache) {

		memento.putBoolean("fixMissingPools", fixMissingPools);
		memento.putBoolean("fixInsignificantPools", fixInsignificantPools);

		// The keysmap child is always written, even for a null or empty map, so a restore always
		// finds it.
		MementoInterface keysMapMemento = memento.createChild(KEYS_MAP_TAG);
		if (agentPropertiesMapping != null) {
			for (String key : agentPropertiesMapping.keySet()) {
				MementoInterface keysMemento = keysMapMemento.createChild(KEY_TAG);
				keysMemento.putString(EXTENSION_KEY_TAG, key);
				keysMemento.putString(AGENT_PROPERTY_KEY_TAG, agentPropertiesMapping.get(key));
			}
		}
	}

	public void setAgentPropertiesKeysMap(Map<String, String> agentPropertiesMapping) {
		this.agentPropertiesMapping = agentPropertiesMapping;
	}

	public Map<String, String> getAgentPropertiesKeysMap() {
		// Lazily creates an empty map, so callers never receive null.
		if (agentPropertiesMapping == null) {
			agentPropertiesMapping = New.HashMap();
		}
		return agentPropertiesMapping;
	}

	@Override
	public String getUserOptionLabel(String key, String value) {
		if (key.equals("fixMissingPools")) {
			// A null value asks for the option's own label, and "yes" or "no" ask for the label of
			// that choice. Any other value or key falls through to the superclass.
			if (value == null) {
				return Messages.DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS;
			} else if (value.equals(YesNoOptions.yes.name())) {
				return Messages.DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_YES;
			} else if (value.equals(YesNoOptions.no.name())) {
				return Messages.DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_MISSING_POOLS_NO;
			}
		} else if (key.equals("fixInsignificantPools")) {
			if (value == null) {
				return Messages.DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS;
			} else if (value.equals(YesNoOptions.yes.name())) {
				return Messages.DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_YES;
			} else if (value.equals(YesNoOptions.no.name())) {
				return Messages.DatabaseStatementsTableAnalyzerParameters_USER_OPTION_LABEL_FIX_INSIGNIFICANT_POOLS_NO;
			}
		}
		return super.getUserOptionLabel(key, value);
	}

	public void setFixMissingPools(boolean fixMissingPools) {
		boolean oldValue = this.fixMissingPools;
		// Setting the current value again is a no-op and fires no event.
		if (oldValue != fixMissingPools) {
			this.fixMissingPools = fixMissingPools;
			firePropertyChange("fixMissingPools", oldValue,
					fixMissingPools);
		}
	}

	public void setFixInsignificantPools(boolean fixInsignificantPools) {
		boolean oldValue = this.fixInsignificantPools;
		if (oldValue != fixInsignificantPools) {
			this.fixInsignificantPools = fixInsignificantPools;
			firePropertyChange("fixInsignificantPools", oldValue, fixInsignificantPools);
		}
	}

	public boolean isFixMissingPools() {
		return this.fixMissingPools;
	}

	public boolean isFixInsignificantPools() {
		return fixInsignificantPools;
	}

	@Override
	protected void addAvailableUserOptions(Map<String, String[]> userOptions) {
		super.addAvailableUserOptions(userOptions);

		// Both pool options are offered only in debug mode. setUserOption and getUserOption still
		// handle them at any time.
		if (ClientUtils.isDebugMode()) {
			userOptions.put("fixMissingPools", EnumUtils
					.getNames(YesNoOptions.class));
			userOptions.put("fixInsignificantPools", EnumUtils
					.getNames(YesNoOptions.class));
		}

	}

	@Override
	public void setUserOption(String key, String value) {
		// The superclass sees every key first, then the two pool keys are mapped to their flags.
		super.setUserOption(key, value);

		if (key.equals("fixMissingPools")) {
			setFixMissingPools(YesNoOptions.toBoolean(value));
		} else if (key.equals("fixInsignificantPools")) {
			setFixInsignificantPools(YesNoOptions.toBoolean(value));
		}
	}

	@Override
	public String getUserOption(String key) {
		if (key.equals("fixMissingPools")) {
			// Returns the yes/no enum name, for example "yes" when the flag is true, matching the
			// option values offered above.
			return YesNoOptions.fromBoolean(isFixMissingPools()).name();
		} else if (key.equals("fixInsignificantPools")) {
			return YesNoOptions.fromBoolean(isFixInsignificantPools()).name();
		}

		return super.getUserOption(key);
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public boolean hasInternalEqualState(AnalyzerParameters other) {

		// Only the two flags are compared; the key map and the superclass state play no part.
		if (!(other instanceof DatabaseStatementsTableAnalyzerParameters)) {
			return false;
		}

		DatabaseStatementsTableAnalyzerParameters that = (DatabaseStatementsTableAnalyzerParameters) other;

		if (this.isFixMissingPools() != that.isFixMissingPools()) {
			return false;
		}
		if (this.isFixInsignificantPools() != that.isFixInsignificantPools()) {
			return false;
		}

		return true;
	}

	@Override
	public DatabaseStatementsTableAnalyzerParameters copy()
			throws ObjectCopyException {
		// The copy is made through the copy constructor, so the key map instance is shared with
		// it.
		return new DatabaseStatementsTableAnalyzerParameters(this);
	}

	public static DatabaseStatementsTableAnalyzerParameters createDefault() {
		// Each missing link in the chain from activator to bundle, context, service reference and
		// service yields plain default parameters with no key map.
		Activator activator = Activator.getDefault();
		if (activator == null) {
			return new DatabaseStatementsTableAnalyzerParameters();
		}
		Bundle bundle = activator.getBundle();
		if (bundle == null) {
			return new DatabaseStatementsTableAnalyzerParameters();
		}
		BundleContext context = bundle.getBundleContext();
		if (context == null) {
			return new DatabaseStatementsTableAnalyzerParameters();
		}

		if (context.getServiceReference(ExternalToolsService.class.getName()) == null) {
			return new DatabaseStatementsTableAnalyzerParameters();
		}

		ExternalToolsService service = (ExternalToolsService) context.getService(context.getServiceReference(ExternalToolsService.class.getName()));
		if (service == null) {
			return new DatabaseStatementsTableAnalyzerParameters();
		}
		Map<String, String> agentPropertiesMapping = new HashMap<String, String>();
		// The raw cast adapts the extension collection to its element type. Extensions with a null
		// map are skipped, and for a key used by several extensions the last one read wins.
		for (ExternalToolsService.ExternalToolsDialogExtension ext : (Collection<ExternalToolsService.ExternalToolsDialogExtension>) (Collection) service.getExtensions()) {
			Map<String, String> keyMap = ext.getAgentPropertyKeyMap();
			if (keyMap != null) {
				agentPropertiesMapping.putAll(keyMap);
			}
		}

		DatabaseStatementsTableAnalyzerParameters params = new DatabaseStatementsTableAnalyzerParameters();
		params.setAgentPropertiesKeysMap(agentPropertiesMapping);
		return params;
	}
}
