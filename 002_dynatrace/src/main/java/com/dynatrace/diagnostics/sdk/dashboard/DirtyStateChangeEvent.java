package com.dynatrace.diagnostics.sdk.dashboard;

import java.util.EventObject;

/**
 * Tells that a configuration became dirty (changed since last saved) or clean.
 */
public class DirtyStateChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final boolean oldDirty;
	private final boolean newDirty;

	public DirtyStateChangeEvent(AbstractEditableConfig source, boolean oldDirty, boolean newDirty) {
		super(source);
		this.oldDirty = oldDirty;
		this.newDirty = newDirty;
	}

	public boolean isOldDirty() {
		return oldDirty;
	}

	public boolean isNewDirty() {
		return newDirty;
	}
}
