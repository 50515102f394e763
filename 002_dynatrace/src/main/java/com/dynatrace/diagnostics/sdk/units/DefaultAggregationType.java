/*
 * Pairs an aggregation kind with an id, a display name and a parameter. Only the parameter can
 * change after construction. Equality and hashing look at the kind, plus the parameter for
 * percentiles.
 */
package com.dynatrace.diagnostics.sdk.units;

/**
 * An aggregation type; two are equal when their aggregations are and, for percentiles, their
 * parameters.
 */
public class DefaultAggregationType implements AggregationType {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final Aggregation aggregation;
	private int parameter;

	public DefaultAggregationType(String id, String name, Aggregation aggregation, int parameter) {
		this.id = id;
		this.name = name;
		this.aggregation = aggregation;
		this.parameter = parameter;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Computed from kind and parameter on each call. After setParam(90) on a copy of the median
	 * type this reads "P90", while the id and name stay as they were built.
	 */
	@Override
	public String getShortName() {
		return AggregationTypes.getAggregationTypeShortName(aggregation, parameter);
	}

	@Override
	public Aggregation getAggregation() {
		return aggregation;
	}

	@Override
	public int getParameter() {
		return parameter;
	}

	@Override
	public void setParam(Integer parameter) {
		this.parameter = parameter;
	}

	@Override
	public DefaultAggregationType clone() {
		return new DefaultAggregationType(id, name, aggregation, parameter);
	}

	@Override
	public int hashCode() {
		return aggregation.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof AggregationType)) {
			return false;
		}
		AggregationType other = (AggregationType) obj;
		// Id and name play no part: two Pct types of 90 are equal, while 90 and 95 are not.
		// hashCode uses only the kind, so equal objects share a hash.
		return aggregation == other.getAggregation() && (aggregation != Aggregation.Pct || parameter == other.getParameter());
	}

	@Override
	public String toString() {
		return name;
	}
}
