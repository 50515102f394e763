/*
 * Pulls keystore private keys over a client-server session, registered under request code 2304.
 * The request carries no data: writeRequest emits nothing and readRequest returns null. The
 * response starts with an int error code; when that code is not below the no error value, an int
 * count and that many private key entries follow. The emitter writes each entry and the resolver
 * reads it back, so writeResponse and readResponse must stay in step field by field.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.certificates;

import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PullOOPAnalyzerDynaTraceKeyStorePrivateKeysRequestProtocol
	implements
		ClientServerRequestProtocol<Void, DynaTracePrivateKeyEntity> {

	/**
	 * The registry keys protocols by this value and rejects a second protocol with the same code,
	 * so it must stay unique.
	 */
	@Override
	public int getRequestCode() {
		return 2304;
	}

	@Override
	public Void readRequest(
			DataInputInterface datainput,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo,
			ClientServerRequestHandlerContext requestHandlerContext)
			throws IOException {
		return null;
	}

	@Override
	public void writeRequest(
			Void request, DataOutputInterface dataoutput,
			ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo)
			throws IOException {
	}

	@Override
	public void writeResponse(
			DynaTracePrivateKeyEntity response,
			DataOutputInterface dataoutput,
			ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context)
			throws IOException {
		// Even without a response object the reader gets its leading error int; nothing else is
		// written after it.
		if (response == null) {
			dataoutput.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR
					.getError());
			return;
		}
		// Written before the keys on every path, since readResponse always consumes this int
		// first.
		dataoutput.writeInt(response.getErrorCode().getError());
		List<DynaTracePrivateKeyEntry> keys = (List<DynaTracePrivateKeyEntry>) (List) response.getKeys();
		if (keys != null) {
			dataoutput.writeInt(keys.size());
			for (DynaTracePrivateKeyEntry privateKey : keys) {
				emitter.emitDynaTracePrivateKeyEntry(dataoutput, privateKey);
			}
		}
	}

	@Override
	public DynaTracePrivateKeyEntity readResponse(
			DataInputInterface datainput,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo)
			throws IOException {
		int error = datainput.readInt();
		// Example: a success entity holding three keys is sent as the error int, 3, then three
		// entries; this check fails, the count 3 is read and three entries are resolved.
		if (error < KeyStoreRequestErrorCode.NO_ERROR.getError()) {
			// a code below the no error constant signals an error, so return it
			return new DynaTracePrivateKeyEntity(
					KeyStoreRequestErrorCode.forCode(error));
		} else {
			// if no error happened, read the keys from the input stream
			int resultSize = datainput.readInt();
			// Without this check a negative count would skip the loop and yield an empty key list
			// instead of an error.
			if (resultSize < 0) {
				throw new IOException("Invalid number of private keys: " + resultSize);
			}
			List<DynaTracePrivateKeyEntry> keys = new ArrayList<DynaTracePrivateKeyEntry>();
			// Each entry is read from the same input in turn, so the list keeps the emitter's
			// order.
			for (int i = 0; i < resultSize; i++) {
				DynaTracePrivateKeyEntry entry = resolver
						.resolveDynaTracePrivateKeyEntry(datainput);
				keys.add(entry);
			}
			return new DynaTracePrivateKeyEntity(keys);
		}

	}

}
