package com.dynatrace.diagnostics.sdk.core;

import com.dynatrace.diagnostics.sdk.memento.ObjectCopyException;

/**
 * An object that can be copied deep (nothing shared) or shallow (referenced objects shared).
 */
public interface Copyable {

	Copyable deepCopy() throws ObjectCopyException;

	Copyable shallowCopy() throws ObjectCopyException;
}
