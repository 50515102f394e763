package com.dynatrace.diagnostics.sdk.io;

import com.dynatrace.diagnostics.sdk.io.streams.IoStatsAwareInputStream;
import com.dynatrace.diagnostics.sdk.io.streams.IoStatsAwareOutputStream;

import java.io.IOException;
import java.net.Socket;

/**
 * A socket paired with statistics-aware streams plus health and closed state. Closing comes from
 * DataTransport via Closeable.
 */
public interface DataSocket extends DataTransport, IoStatsAware {

	public abstract Socket getSocket();

	public abstract IoStatsAwareInputStream getInputStream() throws IOException;

	public abstract IoStatsAwareOutputStream getOutputStream() throws IOException;

	/**
	 * @return the reader of the input stream; every call returns the same one
	 */
	public abstract DataInput getDataInput() throws IOException;

	/**
	 * @return the writer of the output stream; every call returns the same one
	 */
	public abstract DataOutput getDataOutput() throws IOException;

	public abstract boolean isHealthy();

	public abstract boolean isClosed();

}
