package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileTargetView extends UserActionPageView {

	/**
	 * Holds only a view name, null until set.
	 */
	private String name;

	/** Return a name. */
	public final String getName() {
		return name;
	}

	/** Set a name. */
	public final void setName(String name) {
		this.name = name;
	}
}
