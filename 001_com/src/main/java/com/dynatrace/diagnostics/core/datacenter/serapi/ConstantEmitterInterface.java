package com.dynatrace.diagnostics.core.datacenter.serapi;

import java.io.IOException;

/**
 * Writes objects once each into a file and hands out the references they are read back by.
 */
public interface ConstantEmitterInterface<T, OffsetType> {

	OffsetType emit(T object) throws IOException;

	void flush() throws IOException;

	void close() throws IOException;

	boolean isClosed();
}
