package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Told when the dashlet of a viewer becomes active or inactive in its dashboard.
 */
public interface ViewerStateListener {

	void activated();

	void deactivated();
}
