/*
 * Sends an EmailConfig and gets a String back. Encoding the config is left to
 * SerializationUtil.writeEmailConfig and readEmailConfig, which are also used by the send-mail
 * request, so a change there affects both protocols. The response is a single string written and
 * read with DataIOUtil. The class holds no state.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ReadEmailServerConfigRequestProtocol implements ClientServerRequestProtocol<EmailConfig, String> {
	
	/**
	 * The whole config is written by the shared SerializationUtil helper, which takes the emitter
	 * for any nested objects.
	 */
	@Override
	public void writeRequest(final EmailConfig request, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		SerializationUtil.writeEmailConfig(dataOutputInterface, clientServerEmitterInterface, request);
	}
	
	/**
	 * Must read exactly what writeEmailConfig wrote, because the shared helper pair defines the
	 * format.
	 */
	@Override
	public EmailConfig readRequest(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		return SerializationUtil.readEmailConfig(dataInputInterface, clientServerResolverInterface);
	}
	
	/**
	 * The response is a bare string with no count or flag, and readResponse reads it with the
	 * matching DataIOUtil call.
	 */
	@Override
	public void writeResponse(final String response, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		DataIOUtil.writeString(dataOutputInterface, response);
	}
	
	/**
	 * Mirror of writeResponse.
	 */
	@Override
	public String readResponse(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		return DataIOUtil.readString(dataInputInterface);
	}
	
	/**
	 * Constant code for this exchange.
	 */
	@Override
	public int getRequestCode() {
		return 1205;
	}
}
