/*
 * Adapts a DataOutputInterface to the RequestDataOutput interface by forwarding every call
 * unchanged to the delegate given at construction. It keeps no state, buffer or checks of its own,
 * so the written bytes, random-access support and position all come straight from the delegate.
 */
package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.interfaces.RequestDataOutput;

import java.io.IOException;
import java.nio.ByteBuffer;

public class DefaultRequestDataOutput implements RequestDataOutput {
	private final DataOutputInterface delegate;

	/**
	 * The delegate is stored without a null check, so a null argument surfaces only as a
	 * NullPointerException on the first forwarded call.
	 */
	public DefaultRequestDataOutput(DataOutputInterface delegate) {
		this.delegate = delegate;
	}

	@Override
	public void write(byte[] b) throws IOException {
		delegate.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		delegate.write(b, off, len);

	}

	@Override
	public void write(ByteBuffer buffer) throws IOException {
		delegate.write(buffer);
	}

	@Override
	public void writeByte(byte b) throws IOException {
		delegate.writeByte(b);
	}
	
	@Override
	public void writeBoolean(boolean b) throws IOException {
		delegate.writeBoolean(b);

	}


	@Override
	public void writeShort(short s) throws IOException {
		delegate.writeShort(s);
	}

	@Override
	public void writeChar(char c) throws IOException {
		delegate.writeChar(c);

	}

	@Override
	public void writeInt(int i) throws IOException {
		delegate.writeInt(i);
	}
	
	@Override
	public void writeVarInt(int i) throws IOException {
		delegate.writeVarInt(i);
	}

	@Override
	public void writeLong(long l) throws IOException {
		delegate.writeLong(l);
	}

	@Override
	public void writeFloat(float f) throws IOException {
		delegate.writeFloat(f);
	}

	@Override
	public void writeDouble(double d) throws IOException {
		delegate.writeDouble(d);
	}

	@Override
	public boolean randomAccessSupported() {
		return delegate.randomAccessSupported();
	}

	/**
	 * The delegate's position also counts bytes written to it directly, not only those passed
	 * through this wrapper.
	 */
	@Override
	public long position() {
		return delegate.position();
	}

}
