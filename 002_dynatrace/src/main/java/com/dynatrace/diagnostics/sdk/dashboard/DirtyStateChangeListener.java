package com.dynatrace.diagnostics.sdk.dashboard;

/** Listens to a configuration becoming dirty or clean. */
public interface DirtyStateChangeListener {

	void dirtyStateChange(DirtyStateChangeEvent event);
}
