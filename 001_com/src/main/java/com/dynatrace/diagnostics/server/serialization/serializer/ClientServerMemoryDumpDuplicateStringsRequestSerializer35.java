/*
 * Adds two fields to the memory dump content request format for the duplicate strings request: the
 * only-duplicate-strings boolean and then a dump main id record. They follow the filter and task
 * params that the superclass writes, and both directions use the same order. The record is emitted
 * without a presence flag.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDuplicateStringsRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpDuplicateStringsRequestSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends
		ClientServerMemoryDumpContentRequestSerializer30<MemoryDumpDuplicateStringsRequest, EmitterType, ResolverType> {

	public ClientServerMemoryDumpDuplicateStringsRequestSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpDuplicateStringsRequestSerializer35<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpDuplicateStringsRequestSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(MemoryDumpDuplicateStringsRequest object, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(object, dii, csri);
		
		// This must be read after the superclass's filter and task params and before the dump main
		// id record, matching the order serialize uses.
		object.setOnlyDuplicateStrings(dii.readBoolean());		
		
		object.setDumpMainIdRecord(csri.resolveDumpMainIdRecord(dii));
	}

	@Override
	public void serialize(MemoryDumpDuplicateStringsRequest object, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(object, doi, csei);
		
		doi.writeBoolean(object.isOnlyDuplicateStrings());
		
		// No null flag is written ahead of the record, so deserialize always calls
		// resolveDumpMainIdRecord.
		csei.emitDumpMainIdRecord(doi, object.getDumpMainIdRecord());
	}

}
