/*
 * Uploads a session file for import, together with per-session import instructions, and returns
 * the metadata the server reports. The client streams the whole file, then an import-version byte,
 * then a count of import elements, each an overwrite flag followed by session metadata. The server
 * stores the incoming file in a temporary file and builds an ImportSessionRequestInfo from it and
 * the elements. The response sends only the metadata collection from the result tuple, behind a
 * presence flag. The File part of the tuple is never transmitted.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.core.datacenter.ImportSessionRequestInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Protocol to import sessions from .dts file to the perfwarehouse; needs write AND read access to the filesystem..
 */
public class ImportSessionRequestProtocol implements ClientServerRequestProtocol<ImportSessionRequestInfo, Tuple<Collection<StoredSessionMetaData>, File>> {

	@Override
	public void writeRequest(ImportSessionRequestInfo request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The file content must come first, because readRequest reads it into a temp file before
		// it reads anything else.
		DataIOUtil.writeFile(dataOutput, request.getSessionFile(), progressInfo);
		// The version goes over the wire as its enum ordinal in one byte, so client and server
		// must agree on the order of ImportVersion constants.
		dataOutput.writeByte((byte) request.getImportVersion().ordinal());
		
		Collection<SessionImportElement> importElements = request.getImportElements();
		// The element count precedes the elements so that the reader knows how many
		// overwrite/metadata pairs follow.
		dataOutput.writeInt(importElements.size());
		for (SessionImportElement importElement : importElements) {
			// first the overwrite flag, then the SessionMetaData
			dataOutput.writeBoolean(importElement.isOverridesExistingSession());
			StoredSessionMetaData storedSessionMetaData = importElement.getMetaData();
			emitter.emitSessionMetaData(dataOutput, storedSessionMetaData);
		}
		progressInfo.done();	
	}

	@Override
	public ImportSessionRequestInfo readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// The received file goes to a temp file from the context's provider, and its path is
		// handed on in the returned request info.
		File importFile = context.getTempFileProvider().createTmpFile("sessionImport", ".dts");
		
		DataIOUtil.readFile(dataInput, importFile, null); //no progress reporting while receiving the file
		SessionUtils.ImportVersion version = SessionUtils.ImportVersion.fromOrd(dataInput.readByte());
		
		int size = dataInput.readInt();
		// A negative element count is treated as a corrupt stream; zero yields an empty element
		// list.
		if (size < 0) {
			throw new IOException("Invalid number of import elements: " + size);
		}
		Collection<SessionImportElement> importElements = new ArrayList<SessionImportElement>();
		for (int i = 0; i < size; i++) {
			// first the overwrite flag, then the SessionMetaData
			boolean overwrite = dataInput.readBoolean();

			// The cast assumes each resolved metadata is a StoredSessionMetaData, as writeRequest
			// emitted.
			StoredSessionMetaData sessionMetaData = (StoredSessionMetaData) resolver.resolveSessionMetaData(dataInput);
			importElements.add(new SessionImportElement(sessionMetaData, overwrite));
		}
		// Progress is started only after the whole request has been parsed, since the file
		// transfer itself reports none on this side.
		progressInfo.startProgress(100);
		
		return new ImportSessionRequestInfo(importFile, importElements, version);
	}

	@Override
	public void writeResponse(Tuple<Collection<StoredSessionMetaData>, File> prepareImportSessionsResult, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Only the metadata half of the tuple is written; the File half stays on the server.
		Collection<StoredSessionMetaData> sessions = prepareImportSessionsResult.getValue1();
		if (sessions == null) {
			// A null collection is sent as a single false flag. A non-null one is sent as true,
			// then a count, then each session's metadata.
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			dataOutput.writeInt(sessions.size());
			for (StoredSessionMetaData session : sessions) {
				emitter.emitSessionMetaData(dataOutput, session);
			}
		}
	}

	@Override
	public Tuple<Collection<StoredSessionMetaData>, File> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		if (dataInput.readBoolean()) {
			int size = dataInput.readInt();
			if (size < 0) {
				throw new IOException("Invalid number of sessions: " + size);
			}
			Collection<StoredSessionMetaData> resolvedSessionsMetaData = new ArrayList<StoredSessionMetaData>();
			for (int i = 0; i < size; i++) {
				resolvedSessionsMetaData.add((StoredSessionMetaData) resolver.resolveSessionMetaData(dataInput));
			}
			// The File slot is always null on the client, because no file is sent back. For a
			// false flag the method returns null rather than a tuple.
			return Tuple.New(resolvedSessionsMetaData, (File) null);
		}
		return null;
	}

	@Override
	public int getRequestCode() {
		return 54;
	}

}
