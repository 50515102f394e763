package com.dynatrace.diagnostics.sdk.ui.components.filter;

import java.util.EventObject;

/** Tells a {@link FilterEventListener} that the filter of a {@link FilterComponent} changed. */
public class FilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** What changed. */
	public enum Kind {
		text, key
	}

	private final Kind kind;

	public FilterEvent(Object source, Kind kind) {
		super(source);
		this.kind = kind;
	}

	public Kind getKind() {
		return kind;
	}
}
