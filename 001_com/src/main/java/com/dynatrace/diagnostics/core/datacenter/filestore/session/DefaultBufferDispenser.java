/*
 * Hands out one reusable direct ByteBuffer. It is replaced by a larger one only when a request
 * exceeds its capacity, so the buffer grows but never shrinks.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import java.io.IOException;
import java.nio.ByteBuffer;

/* 
 * Simply wraps around ByteBuffer, will never shrink...
 */
public class DefaultBufferDispenser extends BufferDispenserAdapter<ByteBuffer>{

	ByteBuffer localBuf;
	public DefaultBufferDispenser(int initialSize){
		localBuf = ByteBuffer.allocateDirect(initialSize);
	}
	
	@Override
	public ByteBuffer getBuffer() throws IOException {
		return localBuf;
	}

	@Override
	public ByteBuffer nextBuffer(int atLeast) throws IOException {
		// Three cases, with capacity 128, position 100 and limit at capacity: asking for 20
		// returns the buffer as is, asking for 60 clears it so writing restarts at position 0, and
		// asking for 200 allocates a new 200-byte buffer.
		if(localBuf.remaining()>=atLeast){
			return localBuf;
		} else if(localBuf.capacity()>=atLeast){
			localBuf.clear();
			return localBuf;
		} else {	
			return localBuf = ByteBuffer.allocateDirect(atLeast);
		}
	}

}
