/*
 * Writes and reads an incident record as a presence flag followed by the record's descriptor, its
 * key, and its start and end times. The emitter and resolver handle the encoding of the descriptor
 * and the key. serialize and deserialize must keep the same field order, because the stream is
 * read by position and carries no field tags. After reading, deserialize checks the recorded
 * session reference; when that session's meta data is missing, it asks IncidentUtils to update the
 * record for a session that no longer exists.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.IncidentUtils;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerIncidentRecordSerializer30<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface> extends
		ClientServerBaseRecordBasedSerializer<IncidentRecord, EmitterType, ResolverType> {

	public ClientServerIncidentRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerIncidentRecordSerializer30<EmitterType, ResolverType> newInstance(Version otherVersion) {
		return new ClientServerIncidentRecordSerializer30<EmitterType, ResolverType>(otherVersion);
	}

	@Override
	public IncidentRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager)
		throws IOException {
		IncidentRecord result;

		// A false marker stands for a null record and nothing else follows it, so the method
		// returns null without reading any further.
		if(dataInput.readBoolean()) {
			result = new IncidentRecord();

			resolver.resolveIncidentRecordDescriptorStatically(dataInput, result, memoryManager);

			// Java evaluates arguments left to right, so the key is read first, then the start
			// time, then the end time, which is the order serialize writes them.
			result.init(resolver.resolveIncidentKey(dataInput), dataInput.readLong(), dataInput.readLong());

			SessionReference sessionReference = result.getRecordedSessionReference();
			if(sessionReference != null) {
				// The assert runs only when assertions are enabled; otherwise a reference of
				// another type fails at the cast below with a ClassCastException.
				assert sessionReference instanceof StoredSessionReference
					: "The recorded session reference of an incident has to be of type StoredSessionReference";
				if (((StoredSessionReference) sessionReference).getSessionMetaData() == null) {
					//set the session meta data to be null, if the session does not exist anymore
					IncidentUtils.updateStoredSessionMetaDataForNotExistingSession(result, null);
				}
			}
		} else {
			result = null;
		}

		return result;
	}

	@Override
	public void serialize(IncidentRecord objectToSerialize, DataOutputInterface dataOutput, EmitterType emitter)
		throws IOException {


			// The boolean written here is the marker deserialize reads first to choose between
			// returning null and reading a record.
			if (objectToSerialize == null) {
				dataOutput.writeBoolean(false);
			} else {
				dataOutput.writeBoolean(true);

				emitter.emitIncidentRecordDescriptorStatically(dataOutput, objectToSerialize);

				emitter.emitIncidentKey(dataOutput, objectToSerialize.getKey());
				dataOutput.writeLong(objectToSerialize.getStartTime());
				dataOutput.writeLong(objectToSerialize.getEndTime());
			}

	}


}
