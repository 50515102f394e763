package com.dynatrace.diagnostics.core.analytics;

public class DifferenceLink {
	final public Object base;
	final public Object other;

	public DifferenceLink(Object theBase, Object theOther) {
		this.base = theBase;
		this.other = theOther;
	}

	/**
	 * 
	 * @return - the base - left version of the link compared
	 */
	public Object getBase() {
		return this.base;
	}

	/**
	 * 
	 * @return - the other - right version of the link compared
	 */
	public Object getOther() {
		return this.other;
	}

	@Override
	public String toString() {
		// String.valueOf turns a missing side into "null", for example "5->null", so a null side
		// never throws.
		return String.valueOf(this.base) + "->" + String.valueOf(this.other);
	}
}
