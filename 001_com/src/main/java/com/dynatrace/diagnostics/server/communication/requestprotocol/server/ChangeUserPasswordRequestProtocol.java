/*
 * Carries a pair of byte arrays from client to server and an integer result back. The request is
 * two arrays written in order by DataIOUtil and read back in the same order into a new tuple. The
 * response is a single int, written and read directly.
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

public class ChangeUserPasswordRequestProtocol implements ClientServerRequestProtocol<Tuple<byte[], byte[]>, Integer> {

	@Override
	public int getRequestCode() {
		return 111;
	}

	@Override
	public void writeRequest(Tuple<byte[], byte[]> data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// The first tuple value is written before the second. readRequest relies on this order,
		// reading the first array as the old password and the second as the new one, so changing
		// the order on only one side would swap the two passwords.
		DataIOUtil.writeByteArray(dataOutputInterface, data.getValue1());
		DataIOUtil.writeByteArray(dataOutputInterface, data.getValue2());
	}

	@Override
	public Tuple<byte[], byte[]> readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		byte[] oldPassword = DataIOUtil.readByteArray(dataInputInterface);
		byte[] newPassword = DataIOUtil.readByteArray(dataInputInterface);
		return new Tuple<byte[], byte[]>(oldPassword, newPassword);
	}

	@Override
	public void writeResponse(Integer response, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
		// The Integer is unboxed for writeInt, so a null response throws a NullPointerException
		// instead of being written. readResponse always returns a boxed, non-null value.
		dataOutputInterface.writeInt(response);
	}

	@Override
	public Integer readResponse(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// A boxed result is returned for any int read, including zero or negative values; this
		// method gives them no meaning.
		return dataInputInterface.readInt();
	}

}
