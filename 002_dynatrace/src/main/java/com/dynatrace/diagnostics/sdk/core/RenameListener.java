package com.dynatrace.diagnostics.sdk.core;

/**
 * Told before and after a reference object it refers to is renamed.
 */
public interface RenameListener {

	void referenceToBeRenamed(ReferenceObjectInterface<?> reference, String newName);

	void referenceRenamed(ReferenceObjectInterface<?> reference, String oldName);
}
