/*
 * Converts a single export-session result entry to and from a fixed sequence of stream fields.
 * deserialize reads them back in exactly the order serialize writes them, so the two methods must
 * change together. The result type travels as its enum ordinal in one byte. The session reference
 * is handed to the emitter on write and to the resolver on read rather than being encoded here.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult.ExportSessionResultEntry;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult.SessionExportResultType;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializes/deserializes session export results in the following order:
 * <ol>
 * <li>Result type (1 byte)</li>
 * <li>Number of skipped paths (4 bytes)</li>
 * <li>Number of exported / uncompressed bytes (8 bytes)</li>
 * <li>Session reference</li>
 * </ol>
 *
 * @param <EmitterType>   Arbitrary serialization emitter implementation
 * @param <ResolverType>  Arbitrary serialization resolver implementation
 */
public class ClientServerExportSessionResultEntrySerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<ExportSessionResultEntry, EmitterType, ResolverType> {
	public ClientServerExportSessionResultEntrySerializer35(Version version) {
		super(version);
	}


	@Override
	public ExportSessionResultEntry deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		// Each read consumes the bytes of the matching write in serialize; reading them in any
		// other order would misinterpret every field that follows.
		SessionExportResultType resultType = SessionExportResultType.fromOrd(dii.readByte());
		int numberOfSkippedPaths = dii.readInt();
		long numberOfUncompressedBytes = dii.readLong();
		SessionReference sessionReference = cri.resolveSessionReference(dii);
		// The constructor takes the session reference first, unlike the stream, where it comes
		// last.
		return new ExportSessionResultEntry(sessionReference, resultType, numberOfSkippedPaths, numberOfUncompressedBytes);
	}


	@Override
	public void serialize(ExportSessionResultEntry object, DataOutputInterface doi, EmitterType cei) throws IOException {
		// Reordering the constants of SessionExportResultType changes the ordinal sent, so the
		// same byte would map to a different type on the reading side.
		doi.writeByte((byte)object.getResultType().ordinal());
		doi.writeInt(object.getNumberOfSkippedPaths());
		doi.writeLong(object.getNumberOfUncompressedBytes());
		cei.emitSessionReference(doi, object.getSessionReference());
	}


	@Override
	public ClientServerExportSessionResultEntrySerializer35<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerExportSessionResultEntrySerializer35<EmitterType, ResolverType>(version);
	}
}
