package com.dynatrace.diagnostics.core.timeseries.inmem;

/**
 * 
 * Add ability for instances to link to a next instance by storing a next reference
 * 
 *
 */
@Deprecated
public interface LinkedTimeSeriesSample extends MutableTimeSeriesSample {

	LinkedTimeSeriesSample getNext();	
	void setNext(LinkedTimeSeriesSample next);
	/**
	 * Empty flush intervals between this sample and the next, or after it when it is last.
	 */
	short getOffsetToNext();
	void setOffsetToNext(short offset);
	void reset();
	void setValue(float value);
}
