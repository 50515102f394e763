package com.dynatrace.diagnostics.global;

/**
 * A measured value with the aggregation it was taken with.
 *
 * @param <T> the aggregation type
 */
public class AggregatorTypeDouble<T extends AggregatorType> {

	private double dbl;
	private final T aggr;

	public AggregatorTypeDouble(double dbl, T aggr) {
		this.dbl = dbl;
		this.aggr = aggr;
	}

	public double getDbl() {
		return dbl;
	}

	public void setDbl(double dbl) {
		this.dbl = dbl;
	}

	public T getAggr() {
		return aggr;
	}

	@Override
	public String toString() {
		return dbl + " (" + aggr + ")";
	}
}
