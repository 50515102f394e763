package com.dynatrace.diagnostics.sdk.units;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The aggregation types charts offer, and their look-up by id, display name and kind.
 */
public final class AggregationTypes {

	/** percentile the plain percentile type (median) shows */
	private static final int MEDIAN = 50;

	public static final AggregationType AVG = new DefaultAggregationType("avg", "Average", Aggregation.Avg, 0);
	public static final AggregationType MIN = new DefaultAggregationType("min", "Minimum", Aggregation.Min, 0);
	public static final AggregationType MAX = new DefaultAggregationType("max", "Maximum", Aggregation.Max, 0);
	public static final AggregationType SUM = new DefaultAggregationType("sum", "Sum", Aggregation.Sum, 0);
	public static final AggregationType COUNT = new DefaultAggregationType("count", "Count", Aggregation.Count, 0);
	public static final AggregationType LAST = new DefaultAggregationType("last", "Last", Aggregation.Last, 0);
	public static final AggregationType PCT = createPercentile(Aggregation.Pct, MEDIAN);
	public static final AggregationType PCT100 = new DefaultAggregationType("pct100", "Percentiles", Aggregation.Pct100, 0);

	private static final List<AggregationType> NON_PERCENTILE = Collections.unmodifiableList(
			java.util.Arrays.asList(AVG, MIN, MAX, SUM, COUNT, LAST));
	private static final List<AggregationType> PERCENTILE = Collections.unmodifiableList(
			java.util.Arrays.asList(PCT));

	private AggregationTypes() {
	}

	private static AggregationType createPercentile(Aggregation aggregation, int parameter) {
		return new DefaultAggregationType("pct" + parameter, getAggregationTypeName(aggregation, parameter), aggregation, parameter);
	}

	public static Collection<AggregationType> getDefaultNonPercentileTypes() {
		return NON_PERCENTILE;
	}

	public static Collection<AggregationType> getDefaultPercentileTypes() {
		return PERCENTILE;
	}

	public static Collection<AggregationType> getDefaultAggregationTypes() {
		List<AggregationType> result = new ArrayList<AggregationType>(NON_PERCENTILE);
		result.addAll(PERCENTILE);
		return result;
	}

	/**
	 * A copy of the type of the given id (callers may set its parameter); a copy of {@link #AVG}
	 * for an unknown or null id. Percentile ids not among the defaults ("pct90") are made on
	 * demand.
	 */
	public static AggregationType getAggregationType(String id) {
		if (id != null) {
			if (id.equals(PCT100.getId())) {
				return PCT100.clone();
			}
			for (AggregationType type : getDefaultAggregationTypes()) {
				if (type.getId().equals(id)) {
					return type.clone();
				}
			}
			if (id.startsWith("pct")) {
				try {
					return createPercentile(Aggregation.Pct, Integer.parseInt(id.substring(3)));
				} catch (NumberFormatException e) {
					// unknown id
				}
			}
		}
		return AVG.clone();
	}

	public static AggregationType getAggregationType(Aggregation aggregation) {
		return getAggregationType(aggregation, MEDIAN);
	}

	/**
	 * The type of the given kind; the parameter counts only for percentiles.
	 */
	public static AggregationType getAggregationType(Aggregation aggregation, int parameter) {
		switch (aggregation) {
			case Avg:
				return AVG;
			case Min:
				return MIN;
			case Max:
				return MAX;
			case Sum:
				return SUM;
			case Count:
				return COUNT;
			case Last:
				return LAST;
			case Pct100:
				return PCT100;
			default:
				return parameter == MEDIAN ? PCT : createPercentile(aggregation, parameter);
		}
	}

	/**
	 * The type of a metric's stored aggregation.
	 */
	public static AggregationType getAggregationType(AggrType aggrType) {
		switch (aggrType) {
			case min:
				return MIN;
			case max:
				return MAX;
			case sum:
				return SUM;
			case count:
				return COUNT;
			case last:
				return LAST;
			default:
				return AVG;
		}
	}

	/**
	 * The default type of the given display name, null if none has it.
	 */
	public static AggregationType getAggregationTypeByDisplayName(String name) {
		for (AggregationType type : getDefaultAggregationTypes()) {
			if (type.getName().equals(name)) {
				return type;
			}
		}
		return null;
	}

	public static String getAggregationTypeName(Aggregation aggregation, int parameter) {
		switch (aggregation) {
			case Pct:
				return parameter == MEDIAN ? "Median" : parameter + ". Percentile";
			case Pct100:
				return PCT100.getName();
			default:
				return getAggregationType(aggregation, parameter).getName();
		}
	}

	public static String getAggregationTypeShortName(Aggregation aggregation, int parameter) {
		switch (aggregation) {
			case Pct:
				return parameter == MEDIAN ? "Median" : "P" + parameter;
			case Pct100:
				return "P0-100";
			default:
				return aggregation.name();
		}
	}
}
