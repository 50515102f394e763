package com.dynatrace.diagnostics.sdk.units;

import java.io.Serializable;

/**
 * How a chart series combines the values of one interval: an {@link Aggregation} and, for
 * percentiles, the percentile as parameter.
 */
public interface AggregationType extends Serializable, Cloneable {

	String getId();

	String getName();

	String getShortName();

	Aggregation getAggregation();

	int getParameter();

	/**
	 * Sets the percentile; other kinds keep it without using it.
	 */
	void setParam(Integer parameter);

	AggregationType clone();
}
