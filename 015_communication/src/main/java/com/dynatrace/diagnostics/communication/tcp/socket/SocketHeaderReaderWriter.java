package com.dynatrace.diagnostics.communication.tcp.socket;

import com.dynatrace.diagnostics.communication.tcp.connection.RequestHeader;
import com.dynatrace.diagnostics.sdk.io.DataInput;
import com.dynatrace.diagnostics.sdk.io.DataOutput;

import java.io.IOException;

/**
 * Reads and writes the per-connection header and footer of type H. Each method receives both the
 * input and the output, so implementations can exchange data in both directions on the same
 * socket.
 */
public interface SocketHeaderReaderWriter<H extends SocketHeader> {

	void writeHeader(final RequestHeader requestHeader, final DataOutput output, final DataInput input) throws IOException;
	
	void writeFooter(final DataOutput output, final DataInput input) throws IOException;
	
	/**
	 * Returns the connection-specific header that is later passed to
	 * SocketListener.notifySocketActive.
	 */
	H readHeader(final DataInput input) throws IOException;
	
	boolean readFooter(final DataOutput output, final DataInput input) throws IOException;
	
	/**
	 * Customize the specified {@link RequestHeader} instance with some socket-specific attributes.
	 * Applications/Users of this method should use the pattern that they are creating their non-required
	 * attributes within their own internal classes. This way, you can identify in debugging
	 * situations where a {@link RequestHeader} instance exactly was passed within the system.
	 * 
	 * @param header the header instance to customize, never null
	 * @param output
	 * 			the {@link DataOutput} instance that has been used to write this header, never null
	 * @param input
	 * 			the {@link DataInput} instance that has created the header, never null
	 */
	void customizeHeaderBeforeWrite(final RequestHeader header, final DataOutput output, final DataInput input);
	
	/**
	 * Customize the specified {@link RequestHeader} instance (directly after it has been received) with some socket-specific attributes.
	 * 
	 * @param header the header instance to customize, never null
	 */
	void customizeHeaderAfterRead(RequestHeader header);
}
