/*
 * Output contract joining writing, flushing, transport and I/O-stats interfaces, plus a shared
 * default chunk size.
 */
package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.interfaces.FlushableDataOutputInterface;

public interface DataOutput extends DataOutputInterface, FlushableDataOutputInterface, DataTransport, IoStatsAware {

	static final int DEFAULT_CHUNK_SIZE = 1000;

}
