/*
 * Count, sum, minimum and maximum of a series of values, each stored exactly as set. Nothing
 * checks that min is at most max. BusinessTransactionData reads only the sum.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExecutionStatistics {
	private int count;
	private double sum;
	private double min;
	private double max;
	public final int getCount() {
		return count;
	}
	public final void setCount(int count) {
		this.count = count;
	}
	public final double getSum() {
		return sum;
	}
	public final void setSum(double sum) {
		this.sum = sum;
	}
	public final double getMin() {
		return min;
	}
	public final void setMin(double min) {
		this.min = min;
	}
	public final double getMax() {
		return max;
	}
	public final void setMax(double max) {
		this.max = max;
	}
}
