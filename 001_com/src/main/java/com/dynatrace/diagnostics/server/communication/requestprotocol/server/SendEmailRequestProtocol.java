/*
 * Sends a mail server config together with an EmailConfig and gets a String back. The request is
 * written in a fixed order: the mail server config first, as a stateful object, then the email
 * config through the SerializationUtil helper shared with the email-config read request.
 * readRequest restores them in the same order into a new Tuple. The response is one string handled
 * by DataIOUtil.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.email.EmailConfig;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.email.KeyStoreAwareMailserverConfig;
import com.dynatrace.diagnostics.server.shared.email.MailserverConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class SendEmailRequestProtocol implements ClientServerRequestProtocol<Tuple<MailserverConfig, EmailConfig>, String> {
	
	@Override
	public void writeRequest(final Tuple<MailserverConfig, EmailConfig> tuple, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		// The cast means the MailserverConfig passed in must also implement
		// StatefulObjectInterface; otherwise this throws ClassCastException before anything is
		// written.
		clientServerEmitterInterface.emitStatefulObject(dataOutputInterface, (StatefulObjectInterface) tuple.getValue1());
		// Written second, after the server config; readRequest reads in this order.
		SerializationUtil.writeEmailConfig(dataOutputInterface, clientServerEmitterInterface, tuple.getValue2());
	}
	
	@Override
	public Tuple<MailserverConfig, EmailConfig> readRequest(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		// resolveStatefulObject fills an existing object rather than returning one, so a default
		// instance is created first to receive the state.
		MailserverConfig mailserverConfig = KeyStoreAwareMailserverConfig.createDefault();
		clientServerResolverInterface.resolveStatefulObject(dataInputInterface, mailserverConfig);
		// Resets the deep dirty state once the values read from the stream are in place.
		mailserverConfig.setDeepDirty(false);
		// Read only after the server config, matching the order in writeRequest.
		EmailConfig emailConfig = SerializationUtil.readEmailConfig(dataInputInterface, clientServerResolverInterface);
		return new Tuple<>(mailserverConfig, emailConfig);
	}
	
	/**
	 * A bare string response, the same encoding the email-config read request uses.
	 */
	@Override
	public void writeResponse(final String response, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		DataIOUtil.writeString(dataOutputInterface, response);
	}
	
	@Override
	public String readResponse(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		return DataIOUtil.readString(dataInputInterface);
	}
	
	/**
	 * Constant code for this protocol.
	 */
	@Override
	public int getRequestCode() {
		return 1204;
	}
}
