package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * An object a session reader can read back from the logical offset of type OffsetType that it
 * was written at.
 */
public interface Resolvable<OffsetType> {
}
