/*
 * Gives BufferDispenserInterface a do-nothing base. Every method returns null or zero, so
 * subclasses such as DefaultBufferDispenser override only the calls they need.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;

import java.io.IOException;

public class BufferDispenserAdapter<T> implements BufferDispenserInterface<T> {

	@Override
	public T getBuffer() throws IOException {
		return null;
	}

	public T nextBuffer() throws IOException {
		return null;
	}

	@Override
	public T nextBuffer(int atLeast) throws IOException {
		return null;
	}

	@Override
	public long getPosition() {
		return 0;
	}


}
