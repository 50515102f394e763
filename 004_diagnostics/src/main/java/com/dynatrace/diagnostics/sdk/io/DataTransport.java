/*
 * Closeable base for transports, holding the buffer size and the array-length caps that DataIOUtil
 * checks.
 */
package com.dynatrace.diagnostics.sdk.io;

import java.io.Closeable;

public interface DataTransport extends Closeable {

	int DEFAULT_BUFFER_SIZE = 16384;
	int MAX_BYTEARRAY_SIZE = 10 * 1024 * 1024;
	int MAX_CHARARRAY_SIZE = 5 * 1024 * 1024;

}
