/*
 * Turns the measurements of an incident record into threshold violation entries, each holding its
 * values already converted to the measure's display unit. The static factory first collects the
 * key ids of measures bound to a specific agent. It then walks the measurements again, drops the
 * all-agent entry of any such key, and asks findViolation for the first threshold crossed. Each
 * result exposes raw and formatted threshold, value and delta, plus a label naming the transaction
 * splitting or the agent and application behind it.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.core.realtime.measures.Thresholds;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThresholdViolationData {

	public enum Type {
		lowersevere(Messages.ThresholdViolationData_TYPE_LOWER_SEVERE),
		lowerwarning(Messages.ThresholdViolationData_TYPE_LOWER_WARNING),
		upperwarning(Messages.ThresholdViolationData_TYPE_UPPER_WARNING),
		uppersevere(Messages.ThresholdViolationData_TYPE_UPPER_SEVERE);

		private final String displayName;

		private Type(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	public static Collection<ThresholdViolationData> createdThresholdViolationData(IncidentRecord record) {
		Collection<ThresholdViolationData> retVal = new LinkedList<ThresholdViolationData>();
		
		// The same entry set is walked twice, and results keep the iteration order of the record's
		// map.
		Set<Map.Entry<MeasureReferenceInterface<?>,Double>> measurements = record.getMeasurements().entrySet();
		Set<Object> aggregateMeasurementSet = new HashSet<Object>();
		
		//collect the keys of all measures that exist for a specific agent
		for (Map.Entry<MeasureReferenceInterface<?>, Double> measureEntry : measurements) {
			// A key id is recorded only when both agent name and host are set; see
			// hasSpecificAgent.
			if(hasSpecificAgent(measureEntry.getKey())) {
				aggregateMeasurementSet.add(measureEntry.getKey().getKeyId());
			}
		}
		
		for (Map.Entry<MeasureReferenceInterface<?>, Double> measureEntry : measurements) {
			
			boolean measureSpecificAgent = hasSpecificAgent(measureEntry.getKey());
			boolean hasAggregateMeasure = aggregateMeasurementSet.contains(measureEntry.getKey().getKeyId());
			
			// Example: key K measured for agent web1@srv and also for all agents is checked only
			// for web1@srv. An aggregate entry whose key has no agent-specific entry is still
			// checked.
			if(!measureSpecificAgent && hasAggregateMeasure) {
				//skip agent aggregated measure, if measure for specific agent exists
				continue;
			}
			
			MeasureInterface measureConfig = measureEntry.getKey().getMeasure();
			// A reference without a measure configuration has no thresholds to compare against, so
			// it yields no entry.
			if (measureConfig == null) {
				continue;
			}
			
			// The Double value is unboxed here, so a null measurement value would throw
			// NullPointerException.
			ThresholdViolationData found = findViolation(measureEntry.getKey(), measureConfig.getThresholds(), measureEntry.getValue());
			if(found != null) {
				retVal.add(found);
			}
		}
		return retVal;
	}

	private static boolean hasSpecificAgent(MeasureReferenceInterface<?> reference) {
		// A side counts as set only when it is neither empty nor the <all-agents> marker, and both
		// sides must be set.
		boolean agentNameDefined = !"<all-agents>".equals(reference.getAgentName()) && !"".equals(reference.getAgentName());
		boolean agentHostDefined = !"<all-agents>".equals(reference.getAgentHost()) && !"".equals(reference.getAgentHost());
		return agentNameDefined && agentHostDefined;
	}

	/**
	 * Checks lower bounds before upper ones, severe before warning on each side, and returns only
	 * the first match; undefined thresholds are skipped and both comparisons are inclusive.
	 * Example: lower severe 10 and lower warning 20 give lowersevere for value 10, lowerwarning
	 * for 15, and for 25 null unless an upper threshold is at or below 25.
	 */
	private static ThresholdViolationData findViolation(MeasureReferenceInterface<?> reference, Thresholds thresholds, double value) {
		if (!Thresholds.isThresholdUndef(thresholds.getLowerSevere()) && value <= thresholds.getLowerSevere()) {
			return new ThresholdViolationData(reference, thresholds.getLowerSevere(), value, Type.lowersevere);
		}
		if (!Thresholds.isThresholdUndef(thresholds.getLowerWarning()) && value <= thresholds.getLowerWarning()) {
			return new ThresholdViolationData(reference, thresholds.getLowerWarning(), value, Type.lowerwarning);
		}
		// Severe comes first, so a value of 120 with upper warning 80 and upper severe 100 reports
		// uppersevere against 100.
		if (!Thresholds.isThresholdUndef(thresholds.getUpperSevere()) && value >= thresholds.getUpperSevere()) {
			return new ThresholdViolationData(reference, thresholds.getUpperSevere(), value, Type.uppersevere);
		}
		if (!Thresholds.isThresholdUndef(thresholds.getUpperWarning()) && value >= thresholds.getUpperWarning()) {
			return new ThresholdViolationData(reference, thresholds.getUpperWarning(), value, Type.upperwarning);
		}

		return null;
	}

	/**
	 * threshold and value hold display-unit numbers matching the unit field, so delta and
	 * formatting share one unit.
	 */
	private double threshold;
	private double value;
	private Type type;
	private MeasureReferenceInterface<?> measureReference;
	private DisplayableUnit unit;

	/**
	 * Relies on reference.getMeasure() being non-null, which the factory checks before calling
	 * findViolation.
	 */
	private ThresholdViolationData(MeasureReferenceInterface<?> reference, double threshold, double value, Type type) {
		this.measureReference = reference;
		this.threshold = convertToDisplayUnit(reference, threshold);
		this.value = convertToDisplayUnit(reference, value);
		this.unit = DisplayableUnits.getDisplayableUnit(reference.getMeasure().getDisplayUnit());
		this.type = type;
	}

	private static double convertToDisplayUnit(MeasureReferenceInterface<?> reference, double value) {
		MeasureInterface measure = reference.getMeasure();
		// Converts from the metric's display unit into the measure's own display unit, the same
		// unit the constructor stores for formatting.
		return UnitConverter.convert(measure.getMetric().getDisplayUnit(), measure.getDisplayUnit(), value);
	}

	/**
	 * Label for where the violation came from: the transaction splittings, or else agent and
	 * application.
	 */
	public String getSourceInstanceName() {
		MeasureReferenceInterface<?> ref = getMeasureReference();
		MeasureType measureType = ref.getMeasureType();
		if (MeasureType.TransactionMeasure == measureType) {
			// If the tags convert to null, the method falls back to the agent and application
			// label below.
			List<?> fullSplittings = TransactionConfigurationUtils.convertTagsToSplittings(ref.getTags());
			if (fullSplittings != null) {
				return fullSplittings.toString();
			}
		}

		StringBuilder sb = new StringBuilder();
		// Example: name web1, host srv and application shop give "web1@srv shop". Empty agent
		// fields give just "shop", and all-empty fields give an empty string.
		if (!"".equals(ref.getAgentHost()) && !"".equals(ref.getAgentName())) {
			sb.append(ref.getAgentName()).append("@").append(ref.getAgentHost());
		}
		if (!"".equals(ref.getApplication())) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(ref.getApplication());
		}
		return sb.toString();
	}

	public DisplayableUnit getUnit() {
		return unit;
	}

	public double getThreshold() {
		return threshold;
	}

	public String getFormattedThreshold() {
		return getUnit().formatValue(getThreshold());
	}

	/**
	 * Both operands are in display units; a lower violation gives zero or a negative delta, e.g.
	 * value 15 against lower warning 20 gives -5, and an upper violation gives zero or a positive
	 * one.
	 */
	public double getDelta() {
		return value - threshold;
	}

	public String getFormattedDelta() {
		return getUnit().formatValue(getDelta());
	}

	public double getValue() {
		return value;
	}

	public String getFormattedValue() {
		return getUnit().formatValue(getValue());
	}

	public Type getType() {
		return type;
	}

	public MeasureReferenceInterface<?> getMeasureReference() {
		return measureReference;
	}

}
