/*
 * Writes an export-sessions result as a flag byte, then the exported file and its size only when a
 * file is present, then a count-prefixed list of entries. Each entry is handed to the emitter on
 * write or the resolver on read. deserialize reads the same sequence back and uses the flag bit to
 * decide whether a file and size follow on the stream.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult;
import com.dynatrace.diagnostics.server.shared.util.ExportSessionsResult.ExportSessionResultEntry;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class ClientServerExportSessionResultSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ExportSessionsResult, EmitterType, ResolverType> {
	/**
	 * Bit index in the flag byte marking that a file and its size follow.
	 */
	private static final byte FLAG_EXPORTED_SESSION_FILE = 0;
	
	
	public ClientServerExportSessionResultSerializer35(Version version) {
		super(version);
	}


	@Override
	public ExportSessionsResult deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		byte flags = dii.readByte();
		
		File exportedSessionFile = null;
		// When the flag is clear nothing more is read here, so the result gets a null file and a
		// size of -1.
		long exportedSessionFileSize = -1;
		if (isFlagSet(flags, FLAG_EXPORTED_SESSION_FILE)) {
			exportedSessionFile = csri.resolveFile(dii);
			exportedSessionFileSize = dii.readLong();
		}
		
		ExportSessionsResult result = new ExportSessionsResult();
		result.setExportedSessionFile(exportedSessionFile);
		result.setExportedSessionFileSize(exportedSessionFileSize);
		
		// A count of zero or a negative count runs the loop zero times, leaving an empty
		// collection rather than null.
		int entryCount = dii.readInt();
		Collection<ExportSessionResultEntry> exportedSessionResult = new ArrayList<ExportSessionResultEntry>();
		for (int i=0; i < entryCount; ++i)
			exportedSessionResult.add(csri.resolveExportSessionResultEntry(dii));
		result.setExportedSessionResult(exportedSessionResult);
		
		return result;
	}


	@Override
	public void serialize(ExportSessionsResult object, DataOutputInterface doi, EmitterType csei) throws IOException {
		byte flags = 0;
		if (object.getExportedSessionFile() != null)
			flags = setFlag(flags, FLAG_EXPORTED_SESSION_FILE);
		
		doi.writeByte(flags);
		
		// This uses the same null test that set the flag above, so the file and size are written
		// exactly when the reader will expect them.
		if (object.getExportedSessionFile() != null) {
			csei.emitFile(doi, object.getExportedSessionFile());
			doi.writeLong(object.getExportedSessionFileSize());
		}
		
		Collection<ExportSessionResultEntry> exportResultEntries = object.getExportResultEntries();
		// The entry collection must be non-null, since its size is taken directly; the count
		// written tells the reader how many entries to resolve.
		doi.writeInt(exportResultEntries.size());
		for (ExportSessionResultEntry exportSessionResultEntry : exportResultEntries)
			csei.emitExportSessionResultEntry(doi, exportSessionResultEntry);
	}


	@Override
	public ClientServerExportSessionResultSerializer35<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerExportSessionResultSerializer35<EmitterType, ResolverType>(version);
	}
}
