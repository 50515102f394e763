package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * What parts of the entries a reader wants, for entries that can leave parts out.
 */
public interface DeserializationOptions {
}
