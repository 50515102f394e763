package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

/**
 * A target that copies and pastes through the clipboard and also takes objects dropped on it.
 */
public interface CopyPasteable extends CopySupportingInterface, PasteSupportingInterface {

	/** Pastes one object (e.g. dropped on the target). */
	void pasteCopyDataObject(Object object);
}
