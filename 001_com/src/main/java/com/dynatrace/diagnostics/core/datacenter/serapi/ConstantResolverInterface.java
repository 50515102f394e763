package com.dynatrace.diagnostics.core.datacenter.serapi;

import java.io.IOException;

/**
 * Reads back the objects a {@link ConstantEmitterInterface} wrote, by their references.
 */
public interface ConstantResolverInterface<T, OffsetType> {

	T resolve(OffsetType reference) throws IOException;

	void close() throws IOException;

	boolean isClosed();
}
