package com.dynatrace.diagnostics.util.interfaces;

/**
 * A hashed structure that is told to rebuild its hashing, e.g. after the hash codes of its keys changed.
 */
public interface ReHashableListenerInterface {

	void reHash();
}
