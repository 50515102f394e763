package com.dynatrace.diagnostics.server.dataexport.datatypes;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileSourceView extends UserActionPageView {
	/**
	 * Name and view duration of a mobile view. The duration is 0 until set.
	 */
	private String name;
	private long viewDuration;

	/** Return a name. */
	public final String getName() {
		return name;
	}

	/** Set a name. */
	public final void setName(String name) {
		this.name = name;
	}

	/** Return a view duration. */
	public final long getViewDuration() {
		return viewDuration;
	}

	/** Set a view duration. */
	public final void setViewDuration(long viewDuration) {
		this.viewDuration = viewDuration;
	}
}
