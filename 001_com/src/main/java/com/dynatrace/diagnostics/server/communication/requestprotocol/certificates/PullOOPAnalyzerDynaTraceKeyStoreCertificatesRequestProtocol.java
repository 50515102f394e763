/*
 * Pulls keystore certificates over a client-server session, registered under request code 2303.
 * The request has no body: writeRequest writes nothing and readRequest returns null, so the
 * request code alone identifies the call. The response is an int error code, then, when that code
 * is not below the no error value, an int count and that many certificate entries. writeResponse
 * produces this layout through the emitter and readResponse rebuilds it through the resolver, so
 * the two must keep the same field order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.certificates;

import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceCertificateEntry;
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

public class PullOOPAnalyzerDynaTraceKeyStoreCertificatesRequestProtocol
	implements
		ClientServerRequestProtocol<Void, DynaTraceCertificateEntity> {

	/**
	 * The code has to differ from every other registered protocol, because registerProtocol
	 * restores the old entry and throws IllegalArgumentException on a duplicate.
	 */
	@Override
	public int getRequestCode() {
		return 2303;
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
			DynaTraceCertificateEntity response,
			DataOutputInterface dataoutput,
			ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context)
			throws IOException {
		// A null response still sends a leading error code, so the reader always finds the int it
		// reads first; no count or entries follow it.
		if (response == null) {
			dataoutput.writeInt(KeyStoreRequestErrorCode.UNKNOWN_ERROR
					.getError());
			return;
		}
		// The error code goes first even on success, because readResponse reads it before it
		// decides whether a count follows.
		dataoutput.writeInt(response.getErrorCode().getError());
		List<DynaTraceCertificateEntry> certs = (List<DynaTraceCertificateEntry>) (List) response.getCerts();
		if (certs != null) {
			dataoutput.writeInt(certs.size());
			for (DynaTraceCertificateEntry cert : certs) {
				emitter.emitDynaTraceCertificateEntry(dataoutput, cert);
			}
		}
	}

	@Override
	public DynaTraceCertificateEntity readResponse(
			DataInputInterface datainput,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo)
			throws IOException {
		int error = datainput.readInt();
		// Example: an entity with the no error code and two certificates is written as the error
		// int, then 2, then two entries; here the else branch reads 2 and resolves two entries.
		if (error < KeyStoreRequestErrorCode.NO_ERROR.getError()) {
			// a code below the no error constant signals an error, so return it
			return new DynaTraceCertificateEntity(
					KeyStoreRequestErrorCode.forCode(error));
		} else {
			// if no error happened, read the certs from the input stream
			int resultSize = datainput.readInt();
			// A negative count would otherwise skip the loop and return an empty list, so a
			// damaged stream fails loudly here.
			if (resultSize < 0) {
				throw new IOException("Invalid number of certificates: " + resultSize);
			}
			List<DynaTraceCertificateEntry> certs = new ArrayList<DynaTraceCertificateEntry>();
			// Entries are resolved in stream order, so the list keeps the order in which
			// writeResponse emitted them.
			for (int i = 0; i < resultSize; i++) {
				DynaTraceCertificateEntry entry = resolver
						.resolveDynaTraceCertificateEntry(datainput);
				certs.add(entry);
			}
			return new DynaTraceCertificateEntity(certs);
		}

	}

}
