package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.server.shared.chartprocessing.BusinessTransactionChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.List;

/**
 *	Defines if it is possible to collect historical compare data for items that implement this interface.
 */
public interface BtHistoricalCompareAware {

	/**
	 * Is the compare data for the item on the root level.
	 */
	boolean isRoot();
	
	/**
	 * BT chartsource for a given item
	 */
	BusinessTransactionChartSource getBTSource();

	/**
	 * Measure chartsources that are used in group mode.
	 */
	List<MeasureChartSource> getMeasureSources();

	/**
	 * String representation of the split by.
	 */
	String getSplittings();
	
}
