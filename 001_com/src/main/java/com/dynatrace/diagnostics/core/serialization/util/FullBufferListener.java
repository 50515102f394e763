package com.dynatrace.diagnostics.core.serialization.util;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Told when a write buffer is full or flushed; takes the written bytes (from 0 to the buffer's
 * position) before the buffer is cleared for further writes.
 */
public interface FullBufferListener {

	void onFullBuffer(ByteBuffer byteBuffer) throws IOException;
}
