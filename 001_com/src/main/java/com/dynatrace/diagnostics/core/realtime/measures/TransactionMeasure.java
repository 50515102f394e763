/*
 * Measure configuration that selects transactions by name, with flags for numerical values and for
 * aggregating groups. Matching needs an identical class and then matchesTransactionName. In that
 * check an empty name matches everything, and a name also matches a longer one that continues with
 * " (" and contains a semicolon. Source-group matching adds the inherited group check. The name is
 * the key, and all three fields are persisted after the inherited state. Older mementos derive the
 * group flag on restore.
 */
package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class TransactionMeasure extends ServerPathBasedMeasure<MeasureConfig>{
	
	private static final String TRANSACTION_NAME_KEY = "transactionname";
	private static final String NUMERICAL_KEY = "isnumerical";
	private static final String AGGREGATE_GROUPS_KEY = "aggregategroups";
	
	/**
	 * An empty name acts as a wildcard in matchesTransactionName. Most constructors and the setter
	 * keep it non-null.
	 */
	private String transactionName = "";
	private boolean numerical = true;
	private boolean aggregateGroups = false;
	
	public TransactionMeasure() {
		super();
	}

	public TransactionMeasure(MetricReferenceInterface parentMetricRef) {
		super(parentMetricRef);
	}

	public TransactionMeasure(MetricReferenceInterface parentMetricRef, String transactionName, boolean isNumerical) {
		this(parentMetricRef, transactionName, isNumerical, null);
	}

	/**
	 * A null name keeps the empty default, which matches every transaction.
	 */
	public TransactionMeasure(MetricReferenceInterface parentMetricRef, String transactionName, boolean isNumerical, AgentGroupReference firstSourceGroupId) {
		super(parentMetricRef);
		if (transactionName != null) {
			this.transactionName = transactionName;
		}

		this.numerical = isNumerical;

		if (firstSourceGroupId != null) {
			setFirstSourceGroupId(firstSourceGroupId);
		}
	}

	/**
	 * Unlike the four-argument constructor, this one always marks the measure numerical.
	 */
	public TransactionMeasure(MetricReferenceInterface parentMetricRef, String transactionName) {
		super(parentMetricRef);
		if (transactionName != null) {
			this.transactionName = transactionName;
		}
		this.numerical = true;
	}

	/**
	 * Stores the argument as given, with no null replacement, unlike the other constructors and
	 * setTransactionName.
	 */
	public TransactionMeasure(String transactionName) {
		this.transactionName = transactionName;
	}

	public MeasureType getInitialMeasureType() {
		return MeasureType.TransactionMeasure;
	}

	public boolean matchesConfig(MeasureInterface<?> measure) {
		if (measure.getClass() != this.getClass()) {
			return false;
		}

		return this.matchesTransactionName((TransactionMeasure) measure);
	}

	public boolean matchesSourceGroup(MeasureInterface<?> measure) {
		if (measure.getClass() != this.getClass()) {
			return false;
		}

		return this.matchesTransactionName((TransactionMeasure) measure) && super.matchesSourceGroup(measure);
	}

	private boolean matchesTransactionName(TransactionMeasure otherMeasure) {
		// An empty name matches any other name, and identical names match.
		if (getTransactionName().equals("") || getTransactionName().equals(otherMeasure.getTransactionName())) {
			return true;
		}
		// Example: this name "checkout" and other "checkout (a;b)": startsWith holds, " (" is
		// found at index 8, which is nameLen, and ";" is present, so they match. "checkout(a;b)"
		// fails the index test, and "checkout (a)" fails the semicolon test.
		int nameLen = getTransactionName().length();
		boolean match = otherMeasure.getTransactionName().startsWith(getTransactionName())
				&& otherMeasure.getTransactionName().indexOf(" (", nameLen) == nameLen
				&& otherMeasure.getTransactionName().contains(";");

		return match;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(",transactionName=").append(transactionName);
		return sb.toString();
	}

	public String getTransactionName() {
		return transactionName;
	}

	public void setTransactionName(String transactionName) {
		// Null becomes empty, so a null setter argument turns the measure into a match-all.
		this.transactionName = (transactionName == null ? "" : transactionName);
	}

	public TransactionMeasure clone() {
		return (TransactionMeasure) super.clone();
	}

	@Override
	public String getKey() {
		// The key is the raw name, so it is empty for a match-all measure.
		return transactionName;
	}

	@Override
	public String getDisplayAttributes() {
		return "";
	}

	public boolean isNumerical() {
		return numerical;
	}

	public void setNumerical(boolean numerical) {
		this.numerical = numerical;
	}

	@Override
	public boolean isAggregateGroups() {
		return aggregateGroups;
	}
	
	public void setAggregateGroups(boolean aggregateGroups) {
		this.aggregateGroups = aggregateGroups;
	}

	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface objectCache) throws IllegalArgumentException {
		super.restoreState(memento, objectCache);
		
		// Each read uses the current field value as the default when the key is missing.
		transactionName = memento.getString(TRANSACTION_NAME_KEY, transactionName);
		numerical = memento.getBoolean(NUMERICAL_KEY, numerical);
		aggregateGroups = memento.getBoolean(AGGREGATE_GROUPS_KEY, aggregateGroups);
		
		// Runs after the three reads, so for such mementos it replaces the aggregateGroups value
		// just read.
		if (memento.getVersion().isVersionLess(Version.version_3_5_0_release)) {
			// mementos older than 3.5 derive the setting from the aggregation flag
			aggregateGroups = !isAggregated();
		}
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		
		// Keys match the ones restoreState reads.
		memento.putString(TRANSACTION_NAME_KEY, transactionName);
		memento.putBoolean(NUMERICAL_KEY, numerical);
		memento.putBoolean(AGGREGATE_GROUPS_KEY, aggregateGroups);
	}
}
