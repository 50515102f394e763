/*
 * Asks the server for certificate text as a pair of strings, with no payload in the request stage.
 * The response is two strings written with DataIOUtil in a fixed order: the tuple's first value,
 * then its second. readResponse reads them back in that order as a name and the certificate text.
 * Swapping either order would mix up the two fields.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class GetServerCertificateTextRequestProtocol implements ClientServerRequestProtocol<Void, Tuple<String, String>> {

	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// no data to write
	}

	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// no data to read
		return null;
	}

	@Override
	public void writeResponse(Tuple<String, String> data, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// data must not be null, and the first value is read back as the name, so it has to be
		// written first.
		DataIOUtil.writeString(out, data.getValue1());
		DataIOUtil.writeString(out, data.getValue2());
	}

	@Override
	public Tuple<String, String> readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		String name = DataIOUtil.readString(in);
		String certificateText = DataIOUtil.readString(in);
		// Rebuilds the pair in the order the strings were read, keeping the name as the first
		// value.
		return Tuple.New(name, certificateText);
	}

	@Override
	public int getRequestCode() {
		return 700;
	}

}
