package com.dynatrace.diagnostics.core.datacenter.filestore.buffers;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;

import java.io.IOException;

/**
 * A dispenser that hands out nothing until a subclass says otherwise; subclasses override the
 * methods they serve. Its position is not known (-1).
 */
public abstract class BufferDispenserAdapter<T> implements BufferDispenserInterface<T> {

	@Override
	public T getBuffer() throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " has no current buffer");
	}

	@Override
	public T nextBuffer(int atLeast) throws IOException {
		throw new UnsupportedOperationException(getClass().getName() + " hands out no buffers");
	}

	@Override
	public long getPosition() {
		return -1;
	}
}
