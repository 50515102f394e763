package com.dynatrace.diagnostics.client.util;

/**
 * Callback that receives the result once a workload has finished.
 */
public interface OnFinish<T> {

	/**
	 * Called when the workload has finished and holds the resulting data.
	 * 
	 * @param data
	 */
	public void onFinish(T data);

}
