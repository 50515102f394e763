/*
 * Protocol with request code 1300 whose request is a host name and port pair and whose response is
 * a long. The request is written as the emitter's string form followed by an int, and read back in
 * the same order into a new Tuple. The server writes its result as a raw long. readResponse
 * divides non-negative values by 1024 twice before returning them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Protocol for testing the connection to an analysis server.
 * 
 * 
 */
public class TestAnalysisServerConnectionRequestProtocol implements ClientServerRequestProtocol<Tuple<String,Integer>, Long> {

	public int getRequestCode() {
		return 1300;
	}

	/**
	 * Writes the string first and then the port as an int, the order readRequest follows. A null
	 * port fails when it is unboxed.
	 */
	public void writeRequest(Tuple<String, Integer> data, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {

		emitter.emitString(dataOut, data.getValue1());
		dataOut.writeInt(data.getValue2());
	}
	

	/**
	 * Reads the host with the resolver's string form and then the int port, and wraps both in a
	 * new Tuple.
	 */
	public Tuple<String, Integer> readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext ctx) throws IOException {

		String hostname = resolver.resolveString(dataIn);
		Integer port = dataIn.readInt();

		return new Tuple<String, Integer>(hostname, port);
	}
	

	public void writeResponse(Long result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
		dataOut.writeLong(result);
	}
	

	/**
	 * Non-negative values use integer division by 1024 twice, so 5242880 becomes 5 and 1048575
	 * becomes 0; negative values such as -1 skip the division. The value then passes through an
	 * int cast, which keeps only its low 32 bits, before being widened back to long.
	 */
	public Long readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		long size = dataIn.readLong();
		if(size >= 0)
			size = (size/1024/1024);
		
		return (long) (int) size;
	}
	
}
