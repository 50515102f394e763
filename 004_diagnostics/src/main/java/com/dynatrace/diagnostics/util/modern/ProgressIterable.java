package com.dynatrace.diagnostics.util.modern;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;

/**
 * 
 * An iterable that can report the progress of its iteration.
 * 
 */
public interface ProgressIterable<T> extends Iterable<T> {

	/**
	 * Supplies the object that receives progress reports for this iteration.
	 */
	void initProgessCapturing(ProgressInfoInterface progress);

}
