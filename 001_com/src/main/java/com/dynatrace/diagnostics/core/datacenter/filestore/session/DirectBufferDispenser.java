package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import java.io.IOException;
import java.nio.ByteBuffer;

/*  
 * Simple replacement, allocates a new direct byte buffer of the requested size 
 * on every request and keeps the last one
 */
public class DirectBufferDispenser extends BufferDispenserAdapter<ByteBuffer>{

	ByteBuffer localBuf;
	
	@Override
	public ByteBuffer getBuffer() throws IOException {
		// Null until nextBuffer has been called once.
		return localBuf;
	}

	@Override
	public ByteBuffer nextBuffer(int atLeast) throws IOException {
		// Each call drops the previous buffer, whatever its size.
		return localBuf = ByteBuffer.allocateDirect(atLeast);
	}

}
