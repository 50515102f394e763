package com.dynatrace.diagnostics.portlets.chart.core;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This {@link Comparator} can be used to compare two {@link ThresholdState}.
 * e.g. with this comparator a list of {@link ThresholdStateAware} objects can
 * be sorted by their {@link ThresholdState} to evaluate the most severe
 * {@link ThresholdState}.
 * 
 */
public class ThresholdStateComparator implements Comparator<ThresholdState>,
		Serializable {

	private static final long serialVersionUID = 2715015253722019781L;

	/**
	 * down, nodata, empty and none all map to 0 and compare equal. A null state throws
	 * NullPointerException at the switch.
	 */
	private static Integer resolveSeverity(ThresholdState state) {
		switch (state) {
		case severe:
			return 4;
		case warning:
			return 3;
		case informational:
			return 2;
		case ok:
			return 1;
			// "none" is the most unimportant threshold state
		default:
			return 0;
		}
	}

	@Override
	public int compare(ThresholdState o1, ThresholdState o2) {
		return compareState(o1, o2);
	}

	/**
	 * Compares its two {@link ThresholdState} for order. Returns a negative
	 * integer, zero, or a positive integer as the first state has higher,
	 * equal, or lower priority than the second.
	 * 
	 * @param o1
	 *            the first state to be compared.
	 * @param o2
	 *            the second state to be compared.
	 * @return a negative integer, zero, or a positive integer as the first
	 *         state has higher, equal, or lower priority than the second.
	 */
	public static int compareState(ThresholdState o1, ThresholdState o2) {
		// The arguments are swapped, so an ascending sort puts the most severe state first, e.g.
		// severe, warning, informational, ok.
		return resolveSeverity(o2).compareTo(resolveSeverity(o1));
	}
}
