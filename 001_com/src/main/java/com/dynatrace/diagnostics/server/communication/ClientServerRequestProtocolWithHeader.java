package com.dynatrace.diagnostics.server.communication;

import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * This extension of the {@link ClientServerRequestProtocol} makes the protocol header aware: it can write and read
 * a specific header for the request.
 *
 *
 * @param <REQ_HEADER> the type of the request header used with this request
 * @param <REQ> the type of the request used in this request protocol
 * @param <RES> the type of the response used in this request protocol
 */
public abstract class ClientServerRequestProtocolWithHeader<REQ_HEADER, REQ, RES>  implements ClientServerRequestProtocol<REQ, RES> {

	/**
	 * Write the request header
	 * @param requestHeader the request header which should be written
	 * @param dataOutput the dataOutput where the request header should be written
	 * @throws IOException if there is a problem writing the request header
	 */
	protected abstract void writeRequestHeader(REQ_HEADER requestHeader, DataOutputInterface dataOutput) throws IOException;

	/**
	 * Read the request header
	 * @param dataInput the dataInput where the request header should be read from
	 * @return the request header which was read
	 * @throws IOException if there is a problem reading the request header
	 */
	public abstract REQ_HEADER readRequestHeader(DataInputInterface dataInput) throws IOException;

}
