package com.dynatrace.diagnostics.sdk.core;

/**
 * An object known by a key.
 */
public interface Identifiable {

	String getKeyId();
}
