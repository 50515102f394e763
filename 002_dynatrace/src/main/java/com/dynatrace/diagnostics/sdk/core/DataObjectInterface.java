package com.dynatrace.diagnostics.sdk.core;

/**
 * The object a {@link ReferenceObjectInterface reference} stands for: copied before it is
 * changed, so that the committed object is never modified in place.
 */
public interface DataObjectInterface extends Copyable, Cloneable {
}
