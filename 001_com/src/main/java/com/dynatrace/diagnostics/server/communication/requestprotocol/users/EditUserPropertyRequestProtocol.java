/*
 * Serializes a user property edit request between client and server: the request carries a mode
 * byte plus a key and a property string, and the reply is a single int. writeRequest and
 * readRequest must keep the same field order, since the stream has no field tags.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.users;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.EditUserPropertyReturnType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class EditUserPropertyRequestProtocol implements ClientServerRequestProtocol<EditUserPropertyReturnType, Integer> {

	/**
	 * Identifies this request on the wire. It differs from 1710 and 1711, which the get and set
	 * property protocols in this package use, and both sides must use the same value.
	 */
	public int getRequestCode() {
		return 1712;
	}

	public void writeRequest(EditUserPropertyReturnType object, DataOutputInterface out, ClientServerEmitterInterface cs, ProgressInfoInterface pi) throws IOException {
		out.writeByte(object.getMode().getByte());
		DataIOUtil.writeString(out, object.getKey());
		DataIOUtil.writeString(out, object.getUserProperty());
	}

	public EditUserPropertyReturnType readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext ctx) throws IOException {
		byte mode = in.readByte();
		String key = DataIOUtil.readString(in);
		String value = DataIOUtil.readString(in);
		return new EditUserPropertyReturnType(mode, key, value);
	}

	/**
	 * The Integer is unboxed, so a null response fails here with a NullPointerException.
	 */
	public void writeResponse(Integer object, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
		out.writeInt(object);
	}

	public Integer readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi) throws IOException {
		return in.readInt();
	}
}
