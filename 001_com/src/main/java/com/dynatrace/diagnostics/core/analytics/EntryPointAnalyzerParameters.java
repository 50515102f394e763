/*
 * Holds the entry point analyzer's grouping choice, by agent or by tier, which defaults to by
 * agent. The choice is exposed as the user option "analyzergrouping", whose allowed values are the
 * enum constant names, and it is saved to and restored from a memento under that same key.
 * Changing it through setAggregationType fires a property change with the old and new values. The
 * copy constructor and copy carry the grouping over together with the superclass state.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.EnumUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.HashMap;
import java.util.Map;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", "com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory"})
public class EntryPointAnalyzerParameters extends AnalyzerParametersWithRecordLimit {
	
	private static final long serialVersionUID = 1;
	
	@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	public enum AggregationType {
		byAgent, byTier;

		public static AggregationType fromOrd(int ordinal) {
			// Accepts only ordinals 0 and 1: 0 gives byAgent, 1 gives byTier, and anything else
			// throws.
			if (ordinal < 0 || ordinal >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}
			return values()[ordinal];
		}
	}

	// Shared by all instances and filled once in the static block with the option key and the enum
	// names.
	private static final Map<String, String[]> availableOptions = new HashMap<String, String[]>(1);
	private static AggregationType defaultGrouping;

	static {
		availableOptions.put("analyzergrouping", EnumUtils.getNames(AggregationType.class));
		// The field initializer below reads this value, so it must be set before any instance is
		// created.
		defaultGrouping = AggregationType.byAgent;
	}

	private AggregationType grouping = defaultGrouping;

	public EntryPointAnalyzerParameters() {
		this.grouping = defaultGrouping;
	}

	public EntryPointAnalyzerParameters(AggregationType aggregationType) {
		this.grouping = aggregationType;
	}
	
	/**
	 * @return default grouping criterion
	 */
	public static AggregationType getDefaultGrouping() {
		return defaultGrouping;
	}

	/**
	 * Copy constructor
	 */
	protected EntryPointAnalyzerParameters(EntryPointAnalyzerParameters config) {
		super(config);
		this.grouping = config.getAggregationType();
	}

	public AggregationType getAggregationType() {
		return grouping;
	}

	public void setAggregationType(AggregationType aggregationType) {
		AggregationType oldValue = this.grouping;
		this.grouping = aggregationType;
		// The option key doubles as the property name in the change event.
		firePropertyChange("analyzergrouping", oldValue, this.grouping);
	}

	public AnalyzerType getType() {
		return AnalyzerType.aggregatedPurePath;
	}

	@Override
	protected void addAvailableUserOptions(Map<String, String[]> options) {
		super.addAvailableUserOptions(options);
		options.putAll(availableOptions);
	}

	@Override
	public void setUserOption(String key, String value) {
		// The superclass handles the option first; only the grouping key is handled here.
		super.setUserOption(key, value);
		if (key.equals("analyzergrouping")) {
			setAggregationType(EnumUtils.getEnumConstant(AggregationType.class, value));
		}
	}

	@Override
	public String getUserOption(String key) {
		if (key.equals("analyzergrouping")) {
			return getAggregationType().name();
		}
		return super.getUserOption(key);
	}

	@Override
	public String getUserOptionLabel(String key, String value) {
		if (key.equals("analyzergrouping")) {
			// A null value asks for the option's own label; an unrecognised value falls through to
			// the superclass.
			if (value == null) return Messages.AnalyzerParametersWithRecordLimit_OPTION_NAME_GROUP_BY;
			if (AggregationType.byAgent.name().equals(value)) return Messages.EntryPointAnalyzerParameters_OPTION_NAME_GROUP_BY_AGENT;
			if (AggregationType.byTier.name().equals(value)) return Messages.EntryPointAnalyzerParameters_OPTION_NAME_GROUP_BY_TIER;
		}
		return super.getUserOptionLabel(key, value);
	}

	@Override
	public String getMementoTypeId() {
		return "analyzerparameters";
	}

	@Override
	public void restoreConfiguration(MementoInterface mIn, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
		// Falls back to the current grouping when the memento holds no value, and goes through the
		// setter so listeners are notified.
		setAggregationType(mIn.getEnum("analyzergrouping", this.getAggregationType()));
	}

	@Override
	public void saveConfiguration(MementoInterface mOut, MementoCacheInterface cache) {
		mOut.putEnum("analyzergrouping", this.getAggregationType());
	}

	public boolean hasInternalEqualState(AnalyzerParameters obj) {
		// Compares only the grouping, not superclass state; any other parameter type is unequal.
		if (!(obj instanceof EntryPointAnalyzerParameters)) {
			return false;
		}
		EntryPointAnalyzerParameters other = (EntryPointAnalyzerParameters) obj;
		if (!getAggregationType().equals(other.getAggregationType())) return false;
		return true;
	}

	@Override
	public EntryPointAnalyzerParameters copy() throws ObjectCopyException {
		return new EntryPointAnalyzerParameters(this);
	}
}
