package com.dynatrace.diagnostics.types.purepath;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The result of one business transaction for one PurePath or visit: the transaction, the split
 * values (one per group measure, in the order of the transaction's group measures), the values of
 * the result measures and the threshold severity.
 */
@SuppressWarnings("rawtypes")
public class BusinessTransactionData {

	/** The worst threshold violation of the result measures. Stored by its ordinal. */
	public enum Severity {
		none, warning, severe;

		public static Severity fromOrd(int ord) {
			return values()[ord];
		}
	}

	private TransactionConfigInstance transactionConfigInstance;
	private String[] splittings;
	private Map<MeasureReferenceInterface, Double> measurements = new LinkedHashMap<MeasureReferenceInterface, Double>(1);
	private Severity severity = Severity.none;

	public TransactionConfigInstance getTransactionConfigInstance() {
		return transactionConfigInstance;
	}

	public void setTransactionConfig(TransactionConfigInstance transactionConfigInstance) {
		this.transactionConfigInstance = transactionConfigInstance;
	}

	/**
	 * @return the key id of the transaction, null if the transaction is not set
	 */
	public String getName() {
		return transactionConfigInstance != null ? transactionConfigInstance.getKeyId() : null;
	}

	public String[] getSplittings() {
		return splittings;
	}

	public void setSplittings(String[] splittings) {
		this.splittings = splittings;
	}

	/**
	 * Sets the splitting values from the group criteria of the transaction, separated by ';'
	 * (e.g. "A;B"); an empty group has no splittings.
	 */
	public void setGroup(String group) {
		this.splittings = (group == null || group.isEmpty()) ? new String[0] : group.split(";", -1);
	}

	/**
	 * Makes the given measure the one measurement of this transaction, keeping the value set so
	 * far.
	 */
	public void setMeasure(MeasureReferenceInterface measure) {
		Double value = getValue();
		measurements = new LinkedHashMap<MeasureReferenceInterface, Double>(1);
		if (measure != null) {
			measurements.put(measure, value);
		}
	}

	/**
	 * Sets the value of the measurement set by {@link #setMeasure(MeasureReferenceInterface)}.
	 */
	public void setValue(double value) {
		MeasureReferenceInterface first = getFirstMeasure();
		if (first != null) {
			measurements.put(first, value);
		}
	}

	public Map<MeasureReferenceInterface, Double> getMeasurements() {
		return measurements;
	}

	public void setMeasurements(Map<MeasureReferenceInterface, Double> measurements) {
		this.measurements = measurements;
	}

	/**
	 * @return the measure of the first measurement, null if there is none
	 */
	public MeasureReferenceInterface getFirstMeasure() {
		if (measurements == null) {
			return null;
		}
		Iterator<MeasureReferenceInterface> it = measurements.keySet().iterator();
		return it.hasNext() ? it.next() : null;
	}

	/**
	 * @return the value of the first measurement, null if there is none
	 */
	public Double getValue() {
		MeasureReferenceInterface first = getFirstMeasure();
		return first != null ? measurements.get(first) : null;
	}

	public Severity getSeverity() {
		return severity;
	}

	public void setSeverity(Severity severity) {
		this.severity = severity;
	}

	/**
	 * Sets the severity from the threshold violation of the transaction's result.
	 */
	public void calcSeverity(ThresholdViolationType violation) {
		if (violation == null) {
			severity = Severity.none;
			return;
		}
		switch (violation) {
		case upperSevere:
		case lowerSevere:
			severity = Severity.severe;
			break;
		case upperWarning:
		case lowerWarning:
			severity = Severity.warning;
			break;
		default:
			severity = Severity.none;
			break;
		}
	}

	/**
	 * @return the split values by the key id of their group measure, null without splittings
	 */
	public Map<String, String> getMeasuresToSplits() {
		return getMeasuresToSplits(false);
	}

	/**
	 * Pairs the split values with the group measures of the transaction, in order.
	 *
	 * @param displayNames true to key by the display names of the group measures, false by their
	 *            key ids
	 * @return the split values by group measure, null without splittings or transaction
	 */
	public Map<String, String> getMeasuresToSplits(boolean displayNames) {
		if (splittings == null || transactionConfigInstance == null || transactionConfigInstance.getTransactionConfig() == null) {
			return null;
		}
		List<TransactionDataConfigInterface> groups = transactionConfigInstance.getTransactionConfig()
				.getTransactionDataConfigs(TransactionDataConfigInterface.FunctionType.group);
		Map<String, String> result = new LinkedHashMap<String, String>(splittings.length);
		for (int i = 0; i < splittings.length && i < groups.size(); i++) {
			MeasureReferenceInterface<?> ref = groups.get(i).getMeasureReference();
			if (ref != null) {
				result.put(displayNames ? ref.getDisplayName() : ref.getKeyId(), splittings[i]);
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		return Objects.hash(transactionConfigInstance, Arrays.hashCode(splittings), measurements, severity);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BusinessTransactionData other = (BusinessTransactionData) obj;
		return Objects.equals(transactionConfigInstance, other.transactionConfigInstance) && Arrays.equals(splittings, other.splittings)
				&& Objects.equals(measurements, other.measurements) && severity == other.severity;
	}

	@Override
	public String toString() {
		return "BusinessTransactionData [transaction=" + getName() + ", splittings=" + Arrays.toString(splittings) + ", measurements="
				+ measurements + ", severity=" + severity + "]";
	}
}
