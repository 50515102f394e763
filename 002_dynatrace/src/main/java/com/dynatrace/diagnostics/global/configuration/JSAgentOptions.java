package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashSet;
import java.util.Set;

/**
 * Represents the configuration of JSAgent modules and holds an extra string
 * field, the agent option, which is the old single field representation of
 * JSAgent options.
 */
@SerializedBy({
	"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", //$NON-NLS-1$
	"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", //$NON-NLS-1$
	"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" //$NON-NLS-1$
})
public class JSAgentOptions extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "jsagentoption"; //$NON-NLS-1$

	// -----------------------------------------------------------------------
	// OLD CONSTANTS
	
	private static final String DOJO_XHR_KEY = "dojo.xhr"; //$NON-NLS-1$

	private static final String ICEFACES_AJAX_KEY = "icefaces.ajax"; //$NON-NLS-1$

	private static final String JQUERY_AJAX_KEY = "jquery.ajax"; //$NON-NLS-1$

	private static final String TP_PREFIX = "tp="; //$NON-NLS-1$

	private static final String BANDWIDTH_PREFIX = "bandwidth="; //$NON-NLS-1$

	// END OF OLD CONSTANTS
	// -----------------------------------------------------------------------
	
	private static final String AGENT_OPTION_ELEMENT = "agentoption"; //$NON-NLS-1$

	private static final String MODULES_ELEMENT = "modules"; //$NON-NLS-1$

	private static final String MODULE_ELEMENT = "module"; //$NON-NLS-1$

	private static final String KEY_ATTRIBUTE = "key"; //$NON-NLS-1$

	private String agentOption;

	/**
	 * Enabled modules identified by module names.
	 */
	private Set<String> enabledModules = new HashSet<>();

	public JSAgentOptions() {
		// A new instance starts with an empty agent option rather than null, so getAgentOption
		// never returns null unless a caller sets it.
		this(""); //$NON-NLS-1$
	}

	public JSAgentOptions(String agentOption) {
		this.agentOption = agentOption;
	}

	/**
	 * The agent option is a <i>|</i> separated String.
	 */
	public String getAgentOption() {
		return agentOption;
	}

	/**
	 * The agent option is a <i>|</i> separated String.
	 */
	public void setAgentOption(String agentOption) {
		this.agentOption = agentOption;
	}

	// The result is a fresh array on each call, so callers can change it without touching this
	// object. An empty set gives a zero-length array, never null. The order follows the HashSet
	// and is not fixed.
	public String[] getEnabledJSAgentModules() {
		if (enabledModules.isEmpty()) {
			return new String[0];
		} else {
			String[] retval = new String[enabledModules.size()];
			return enabledModules.toArray(retval);
		}
	}

	public boolean isJSAgentModuleEnabled(String jsAgentModuleId) {
		// Core and bandwidth are not looked up in the set. Core is always reported enabled.
		// Bandwidth counts as enabled whenever the agent option contains "bandwidth=" anywhere, so
		// adding or removing its id in the set does not change this result.
		if ("com.dynatrace.diagnostics.knowledgesensor.js.core".equals(jsAgentModuleId)) { //$NON-NLS-1$
			// JS Agent core module is mandatory and always returned as enabled
			return true;
		} else if ("com.dynatrace.diagnostics.knowledgesensor.js.bandwidth".equals(jsAgentModuleId)) { //$NON-NLS-1$
			return (agentOption != null && agentOption.contains(BANDWIDTH_PREFIX));
		}
		return enabledModules.contains(jsAgentModuleId);
	}

	public void setJSAgentModuleState(String moduleID, boolean enabled) {
		if (enabled) {
			enableJSAgentModule(moduleID);
		} else {
			disableJSAgentModule(moduleID);
		}
	}

	public void enableJSAgentModule(String moduleID) {
		enabledModules.add(moduleID);
	}

	public void disableJSAgentModule(String moduleID) {
		enabledModules.remove(moduleID);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cacheSwap) {
		// base element that holds agent option as a String
		memento.putString(AGENT_OPTION_ELEMENT, agentOption);
		// The modules element is written only when at least one module is enabled. On restore, a
		// missing element means an empty set.
		if (enabledModules.size() > 0) {
			MementoInterface modulesChild = new GenericMemento(MODULES_ELEMENT);
			for (String module : enabledModules) {
				MementoInterface moduleChild = new GenericMemento(MODULE_ELEMENT);
				moduleChild.putString(KEY_ATTRIBUTE, module);
				modulesChild.addChild(moduleChild);
			}
			memento.addChild(modulesChild);
		}
	}

	/**
	 * Having enabled modules inside a Set ensures that value cannot be set more
	 * than once.
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cacheSwap) {
		// If the attribute is absent, the current value is kept, because the current value is
		// passed as the default.
		agentOption = memento.getString(AGENT_OPTION_ELEMENT, agentOption);
		// The set is cleared first so that restoring replaces the enabled modules instead of
		// merging into them.
		enabledModules.clear();
		MementoInterface modulesChild = memento.getChild(MODULES_ELEMENT);
		if (modulesChild != null) {
			for (MementoInterface moduleChild : modulesChild.getChildren()) {
				String module = moduleChild.getString(KEY_ATTRIBUTE, ""); //$NON-NLS-1$
				// Children without a key, or with an empty key, are skipped.
				if (module != null && !module.equals("") && !enabledModules.contains(module)) { //$NON-NLS-1$
					enabledModules.add(module);
				}
			}
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((agentOption == null) ? 0 : agentOption.hashCode());
		result = prime * result + ((enabledModules == null) ? 0 : enabledModules.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		JSAgentOptions other = (JSAgentOptions) obj;
		if (agentOption == null) {
			if (other.agentOption != null) {
				return false;
			}
		} else if (!agentOption.equals(other.agentOption)) {
			return false;
		}
		if (enabledModules == null) {
			if (other.enabledModules != null) {
				return false;
			}
		} else if (!enabledModules.equals(other.enabledModules)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "JSAgentOptions [agentOption=" + agentOption + ", enabledJSAgentModules=" + enabledModules + "]"; //$NON-NLS-1$
	}

	@Override
	public JSAgentOptions clone() {
		JSAgentOptions clone = (JSAgentOptions) super.clone();
		clone.agentOption = this.agentOption;
		// The set is copied so that enabling or disabling modules on the clone leaves this
		// instance unchanged. The agent option string can be shared because String is immutable.
		clone.enabledModules = new HashSet<>(this.enabledModules);
		return clone;
	}

	/**
	 * Creates a JSAgentOptions out of the old style JSAgentOptions, where old
	 * logic allowed all the others to be stored within Agentoption with '|'
	 * separation.
	 * 
	 * @param oldOneFieldJSAgentOption
	 * @return the JSAgentOptions holding the migrated configuration.
	 */
	public static JSAgentOptions migrate(String oldOneFieldJSAgentOption) {
		JSAgentOptions newMultiOptions = new JSAgentOptions();
		if (oldOneFieldJSAgentOption != null && !oldOneFieldJSAgentOption.isEmpty()) {
			// The pipe is escaped because split takes a regular expression, where "|" alone means
			// alternation. Trailing empty entries are dropped by split.
			String[] entries = oldOneFieldJSAgentOption.split("\\|"); //$NON-NLS-1$
			StringBuilder sb = new StringBuilder(oldOneFieldJSAgentOption.length());
			for (int i = 0; i < entries.length; i++) {
				// An entry is matched by its key prefix plus a case-insensitive "true" anywhere in
				// it. For example, "jquery.ajax=TRUE" becomes the jquery module and is removed
				// from the string, while "jquery.ajax=false" stays in the agent option.
				if (entries[i].startsWith(DOJO_XHR_KEY) && entries[i].toLowerCase().contains("true")) { //$NON-NLS-1$
					// module
					newMultiOptions.enableJSAgentModule("com.dynatrace.diagnostics.knowledgesensor.js.dojo"); //$NON-NLS-1$
					continue;
				} else if (entries[i].startsWith(ICEFACES_AJAX_KEY) && entries[i].toLowerCase().contains("true")) { //$NON-NLS-1$
					// module
					newMultiOptions.enableJSAgentModule("com.dynatrace.diagnostics.knowledgesensor.js.icefaces"); //$NON-NLS-1$
					continue;
				} else if (entries[i].startsWith(JQUERY_AJAX_KEY) && entries[i].toLowerCase().contains("true")) { //$NON-NLS-1$
					// module
					newMultiOptions.enableJSAgentModule("com.dynatrace.diagnostics.knowledgesensor.js.jquery"); //$NON-NLS-1$
					continue;
				} else {
					// Entries that are not matched keep their order and are joined again with '|'.
					// For example, "bandwidth=x|dojo.xhr=true" gives the dojo module and the agent
					// option "bandwidth=x".
					if (sb.length() > 0) {
						// add separator
						sb.append("|"); //$NON-NLS-1$
					}
					// add just the entry into the final string
					sb.append(entries[i]);
				}
			}

			// If every entry turned into a module, the agent option stays the empty string from
			// the default constructor.
			if (sb.length() > 0) {
				newMultiOptions.setAgentOption(sb.toString());
			}
		}

		return newMultiOptions;
	}

	/**
	 * Creates a String representing an old old-style JSAgentOptions, where old
	 * logic allowed all the others to be stored within Agentoption with '|'
	 * separation.
	 * 
	 * @param ajaxAgentOptions
	 *            is a new-style class used for JSAgent configuration
	 * @return String representation of the old-style agent options
	 */
	public static String downgrade(JSAgentOptions ajaxAgentOptions) {
		if (ajaxAgentOptions == null) {
			return ""; //$NON-NLS-1$
		}

		StringBuilder sb = new StringBuilder();

		// step 1. agent option String append
		String agentOpt = ajaxAgentOptions.getAgentOption();
		if (agentOpt != null && !agentOpt.isEmpty()) {
			sb.append(agentOpt);
		}

		// step 2. add all modules as enabled strings
		String[] enabledModules = ajaxAgentOptions.getEnabledJSAgentModules();
		// Module flags are appended after the agent option, each as "key=true", in set iteration
		// order. So migrating and then downgrading keeps the same entries, but the module flags
		// move to the end.
		for (String module : enabledModules) {
			String key;
			if (module.equals("com.dynatrace.diagnostics.knowledgesensor.js.dojo")) { //$NON-NLS-1$
				key = DOJO_XHR_KEY;
			} else if (module.equals("com.dynatrace.diagnostics.knowledgesensor.js.jquery")) { //$NON-NLS-1$
				key = JQUERY_AJAX_KEY;
			} else if (module.equals("com.dynatrace.diagnostics.knowledgesensor.js.icefaces")) { //$NON-NLS-1$
				key = ICEFACES_AJAX_KEY;
			} else {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("|"); //$NON-NLS-1$
			}
			sb.append(key).append("=").append("true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	/**
	 * Disables all the JS-Agent modules which are stored in this JSAgentOptions
	 * class. Class itself does not apply any logic to handle core module
	 * separately.
	 */
	public void disableAllJsAgentModules() {
		// Only the set is cleared. Bandwidth is still reported from the agent option string.
		this.enabledModules.clear();
	}
}
