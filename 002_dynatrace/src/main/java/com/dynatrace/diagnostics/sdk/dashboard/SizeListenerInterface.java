package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Told when the height a part of a dashboard would like to have changes (-1 where a height is
 * not known).
 */
public interface SizeListenerInterface {

	void preferredHeightChanged(int oldHeight, int newHeight);
}
