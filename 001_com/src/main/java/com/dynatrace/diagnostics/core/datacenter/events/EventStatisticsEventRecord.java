package com.dynatrace.diagnostics.core.datacenter.events;

/**
 * statisticValues stays null until assigned, so readers must handle a missing array.
 */
public class EventStatisticsEventRecord extends EventRecord {

	/** The "statistic" information of a measure,
	 *  e.g. how many events are stored for which measure.
	 */
	public int[] statisticValues;

}
