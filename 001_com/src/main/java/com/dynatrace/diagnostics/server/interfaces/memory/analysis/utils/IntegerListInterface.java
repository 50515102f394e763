/*
 * Minimal queue of ints: append at the tail, then read and drop the head.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

public interface IntegerListInterface {
	int getFirst();
	void removeFirst();
	void add(int integer);
	boolean isEmpty();
	int size();
}
