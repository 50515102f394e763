package com.dynatrace.diagnostics.core.realtime.analyzers.shared;

import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nullable;

/**
 * interface to abstract collecting measurement data in analyzer.
 */
public interface MeasurementCounters {

	/**reset the collected data*/
	public void clear();
	/**add all data, using summarize if already collected one**/
	public void addAll(Map<UniqueMeasureIdentifierInterface, StatCounter> map);

	/**add given entry using summarize if a value is already added**/
	public void add(Entry<UniqueMeasureIdentifierInterface, StatCounter> measurement);


	/**@return true if any data was collected. **/
	public boolean isEmpty();

	/** @return a collection of all collected values. */ 
	public Collection<Entry<UniqueMeasureIdentifierInterface, StatCounter>> getEntries();


	/**
	 * The annotation allows a null result, so callers must check before using the returned
	 * counter.
	 */
	@Nullable	
	public StatCounter getStatCounter(UniqueMeasureIdentifierInterface id);

}
