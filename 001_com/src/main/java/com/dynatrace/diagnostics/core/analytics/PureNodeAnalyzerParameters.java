/*
 * Holds the settings of a pure node analyzer: whether samples and summary nodes are shown, a debug
 * flag, and a map from extension-specific keys to agent property keys. State enters through the
 * constructors, the setters and restoreConfiguration, and leaves through saveConfiguration and the
 * copy constructor that copy() uses. Only the two display flags and the key map are written to the
 * memento. The two display-flag setters fire property change events, and only when the value
 * actually changes.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.HashMap;
import java.util.Map;

/**
 * A pure node analyzer parameters class
 */
public class PureNodeAnalyzerParameters extends BasicAnalyzerParameters {

	// --- CONSTANTS ---

	private static final long serialVersionUID = 1L;

	/** this option gives user ability to set/unset 'show individual paths' in pure analyzer */
	public static final String PROPERTY_SHOW_SAMPLES = "showSamples";

	/** this option gives to set/unset 'show summary subnodes' button */
	public static final String PROPERTY_SHOW_SUMMARY_NODES = "showSummaryNodes";

	/** Memento type of object */
	public static String MEMENTO_TYPE_ID = "detailanalyzerparameters";

	// --- FIELDS ---

	private boolean showSamples = true;
	private boolean showSummaryNodes = true;
	private boolean debug = false;
	private Map<String, String> agentPropertiesMapping;

	private static final String MEMENTO_KEYS_MAP = "keysmap";
	private static final String MEMENTO_KEYS = "keys";
	private static final String EXTENSION_SPECIFIC_KEY = "extensionSpecificKey";
	private static final String AGENT_PROPERTY_KEY = "agentPropertyKey";

	// --- CONSTRUCTORS ---

	/**
	 * Initializes default values
	 */
	public PureNodeAnalyzerParameters() {
	}

	/**
	 * Only showSamples is set; showSummaryNodes stays true, debug false and the key map null.
	 */
	public PureNodeAnalyzerParameters(boolean showPurePaths) {
		this.showSamples = showPurePaths;
	}

	/**
	 * Base-class state is copied by super(pure) before the fields of this class.
	 */
	protected PureNodeAnalyzerParameters(final PureNodeAnalyzerParameters pure) {
		super(pure);

		this.showSamples = pure.showSamples;
		this.showSummaryNodes = pure.showSummaryNodes;
		this.debug = pure.debug;
		// The map is copied, so changes made through one object are not seen by the other.
		this.agentPropertiesMapping = pure.agentPropertiesMapping == null ? null : new HashMap<String, String>(pure.agentPropertiesMapping);

	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Also accepts the "analyzerparameters" memento type.
	 */
	@Override
	protected boolean isExpectedMementoType(final String name, final String type, final Version version) {
		// The non-short-circuit | always evaluates type.equals, so type must not be null even when
		// the super check already returns true.
		return super.isExpectedMementoType(name, type, version) | type.equals("analyzerparameters");
	}

	@Override
	public void saveConfiguration(final MementoInterface memento, final MementoCacheInterface cache) {
		// The flags are written as booleans but read back as strings in restoreConfiguration.
		memento.putBoolean("showSamples", showSamples);

		memento.putBoolean("showSummaryNodes", showSummaryNodes);

		// The keysmap child is created even for a null map, and each map entry becomes one keys
		// child holding both strings.
		MementoInterface map = memento.createChild(MEMENTO_KEYS_MAP);

		if (agentPropertiesMapping != null) {
			for (String key : agentPropertiesMapping.keySet()) {
				MementoInterface keysMemento = map.createChild(MEMENTO_KEYS);
				keysMemento.putString(EXTENSION_SPECIFIC_KEY, key);
				keysMemento.putString(AGENT_PROPERTY_KEY, agentPropertiesMapping.get(key));
			}
		}
	}

	@Override
	public void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		if (memento == null) {
			return;
		}

		// The "unknown" default lets a missing attribute leave the field at its current value.
		// Boolean.parseBoolean gives true only for "true" in any case, so "yes" becomes false.
		String sampleString = memento.getString("showSamples", "unknown");

		String summaryNodeString = memento.getString("showSummaryNodes", "unknown");

		if (!"unknown".equals(sampleString)) {
			showSamples = Boolean.parseBoolean(sampleString);
		}

		if (!"unknown".equals(summaryNodeString)) {
			showSummaryNodes = Boolean.parseBoolean(summaryNodeString);
		}

		// The map is replaced, not merged, so earlier entries are dropped and the result is never
		// null. A missing key attribute becomes "", and when two children share an extension key,
		// the later one wins.
		agentPropertiesMapping = New.HashMap();
		MementoInterface map = memento.getChild(MEMENTO_KEYS_MAP);
		if (map != null) {
			for (MementoInterface keysChild : map.getChildren(MEMENTO_KEYS)) {
				String extKey = keysChild.getString(EXTENSION_SPECIFIC_KEY, "");
				String agentPropertyKey = keysChild.getString(AGENT_PROPERTY_KEY, "");
				agentPropertiesMapping.put(extKey, agentPropertyKey);
			}
		}
	}

	@Override
	public AnalyzerType getType() {
		return AnalyzerType.purePathNode;
	}

	@Override
	public boolean hasInternalEqualState(final AnalyzerParameters other) {
		// Only the two display flags are compared. The debug flag and the key map do not affect
		// the result.
		if (!(other instanceof PureNodeAnalyzerParameters))
			return false;

		if (showSamples != ((PureNodeAnalyzerParameters) other).showSamples) {
			return false;
		}

		if (showSummaryNodes != ((PureNodeAnalyzerParameters) other).showSummaryNodes) {
			return false;
		}

		return true;
	}

	@Override
	public PureNodeAnalyzerParameters copy() throws ObjectCopyException {
		return new PureNodeAnalyzerParameters(this);
	}

	/**
	 * @return true if samples are shown by an this pure node analyzer
	 */
	public boolean isShowingSamples() {
		return showSamples;
	}

	/**
	 * sets whether samples are shown by an analyzer
	 */
	public void setShowingSamples(final boolean showSamples) {
		if (this.showSamples != showSamples) {
			this.showSamples = showSamples;
			// The field is assigned before the event fires, so listeners see the new state. The
			// old value is its negation: going from false to true fires old=false, new=true.
			this.firePropertyChange(PROPERTY_SHOW_SAMPLES, !this.showSamples, showSamples);
		}
	}

	/**
	 * @return true if summary nodes are shown by an Analyzing Node
	 */
	public boolean isShowingSummaryNodes() {
		return showSummaryNodes;
	}

	/**
	 * sets whether summary nodes are shown by an analyzer
	 */
	public void setShowingSummaryNodes(final boolean showSummaryNodes) {
		if (this.showSummaryNodes != showSummaryNodes) {
			this.showSummaryNodes = showSummaryNodes;
			// Same as setShowingSamples: assign first, then derive the old value by negation.
			this.firePropertyChange(PROPERTY_SHOW_SUMMARY_NODES, !this.showSummaryNodes, showSummaryNodes);
		}
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(final boolean debug) {
		this.debug = debug;
	}

	/**
	 * Not supported; always throws {@link UnsupportedOperationException}.
	 */
	public String getUserOptionLabel(final String option, final String defaultLabel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The given map is stored as is, so later changes the caller makes to it show up here. Null is
	 * allowed.
	 */
	public void setAgentPropertiesKeysMap(Map<String, String> map) {
		this.agentPropertiesMapping = map;
	}

	/**
	 * Lazily creates an empty map, so this method never returns null. The returned map is the live
	 * field, so edits to it change this object.
	 */
	public Map<String, String> getAgentPropertiesKeysMap() {
		if (this.agentPropertiesMapping == null) {
			agentPropertiesMapping = New.HashMap();
		}
		return this.agentPropertiesMapping;
	}

}
