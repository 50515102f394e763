/*
 * Pulls keystore private keys over a client-server session, registered under request code 2302.
 * Unlike the other keystore pulls, the request carries a KeyStoreSearchFilter, and writeRequest
 * sends it only when the emitter's version is at least the 6.3 release constant. The response is
 * an int error code, then, when that code is not below the no error value, an int count and that
 * many private key entries. The emitter writes these parts and the resolver reads them back in the
 * same order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.certificates;

import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreSearchFilter;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PullServerDynaTraceKeyStorePrivateKeysRequestProtocol
	implements
		ClientServerRequestProtocol<KeyStoreSearchFilter, DynaTracePrivateKeyEntity> {

	/**
	 * This is the registry key; registerProtocol throws if another protocol already uses it, so it
	 * must stay unique.
	 */
	@Override
	public int getRequestCode() {
		return 2302;
	}

	@Override
	public KeyStoreSearchFilter readRequest(
			DataInputInterface datainput,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo,
			ClientServerRequestHandlerContext requestHandlerContext)
			throws IOException {
		// The filter's layout on the wire is set by the resolver here and by
		// emitKeyStoreSearchFilter in writeRequest, so the two must stay in step.
		return resolver.resolveKeyStoreSearchFilter(datainput);
	}

	@Override
	public void writeRequest(
			KeyStoreSearchFilter request,
			DataOutputInterface dataoutput,
			ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo)
			throws IOException {
		// versions prior to 6.3 get no search filter
		if (!emitter.getVersion().isVersionGreaterOrEqual(Version.version_6_3_0_release))
			return;
		// This point is reached only at or above the 6.3 release version; below it the request
		// body is left empty and nothing is written.
		emitter.emitKeyStoreSearchFilter(dataoutput, request);
	}

	@Override
	public void writeResponse(
			DynaTracePrivateKeyEntity response,
			DataOutputInterface dataoutput,
			ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context)
			throws IOException {
		// A null response is sent as the unknown error code with no count, so the reader still
		// gets its leading int.
		if (response == null) {
			dataoutput.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR
					.getError());
			return;
		}
		// The error int leads on every path, because readResponse reads it before deciding whether
		// keys follow.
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
		// Example: a success entity with two keys is sent as the error int, 2, then two entries;
		// this check fails, the count 2 is read and two entries are resolved.
		if (error < KeyStoreRequestErrorCode.NO_ERROR.getError()) {
			// a code below the no error constant signals an error, so return it
			return new DynaTracePrivateKeyEntity(
					KeyStoreRequestErrorCode.forCode(error));
		} else {
			// if no error happened, read the keys from the input stream
			int resultSize = datainput.readInt();
			// A negative count would skip the loop and give an empty list, so a damaged stream is
			// reported here as an IOException.
			if (resultSize < 0) {
				throw new IOException("Invalid number of private keys: " + resultSize);
			}
			List<DynaTracePrivateKeyEntry> keys = new ArrayList<DynaTracePrivateKeyEntry>();
			// Entries are resolved in turn from the input, so the list matches the order written
			// by writeResponse.
			for (int i = 0; i < resultSize; i++) {
				DynaTracePrivateKeyEntry entry = resolver
						.resolveDynaTracePrivateKeyEntry(datainput);
				keys.add(entry);
			}
			return new DynaTracePrivateKeyEntity(keys);
		}

	}

}
