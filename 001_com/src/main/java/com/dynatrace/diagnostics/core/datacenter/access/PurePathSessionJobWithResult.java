package com.dynatrace.diagnostics.core.datacenter.access;

/**
 * A job that hands back one value. result stays null until the job calls setResult, and each later
 * call overwrites it.
 */
public abstract class PurePathSessionJobWithResult< T > implements PurePathSessionJob {

	protected T result;
	
	protected void setResult(T result) {
		this.result = result;
	}

	/**
	 * Get the result of this job
	 */
	public T getResult() {
		return result;
	}
}
