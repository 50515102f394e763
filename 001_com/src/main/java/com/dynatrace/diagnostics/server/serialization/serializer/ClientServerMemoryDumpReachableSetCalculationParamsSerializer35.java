/*
 * Reads and writes the parameters for a reachable-set calculation: the reference mode as an int
 * ordinal, then a flag and, if it is set, a count and that many record ids. The no-object
 * deserialize builds a new params instance and fills it through the second deserialize.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpReferenceMode;
import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationParams;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Arrays;

public class ClientServerMemoryDumpReachableSetCalculationParamsSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends
		DefaultSerializer<ReachableSetCalculationParams, EmitterType, ResolverType> {

	public ClientServerMemoryDumpReachableSetCalculationParamsSerializer35(Version version) {
		super(version);
	}

	@Override
	public ReachableSetCalculationParams deserialize(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		ReachableSetCalculationParams result = new ReachableSetCalculationParams();
		deserialize(result, dataInput, resolver);
		return result;
	}

	@Override
	public void deserialize(ReachableSetCalculationParams object, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// The mode travels as its ordinal, so reordering the MemoryDumpReferenceMode constants
		// changes what the wire values mean.
		object.setReferenceMode(MemoryDumpReferenceMode.fromOrdinal(dataInput.readInt()));
		boolean hasId = dataInput.readBoolean();
		// When the flag is false, no ids follow and setRequestedRecordIds is not called.
		if(hasId){
			int ids = dataInput.readInt();
			if (ids < 0) {
				throw new IOException("Invalid number of record ids: " + ids);
			}
			// The array starts at no more than 1024 slots and grows only as ids are actually read,
			// so a large declared count does not by itself reserve a large array. For 3000 ids it
			// grows from 1024 to 2048 at i = 1024, then to min(3000, 4096) = 3000 at i = 2048. The
			// long arithmetic keeps the doubling from overflowing int.
			int[] recordIds = new int[Math.min(ids, 1024)];
			for(int i = 0; i < ids; i++){
				if (i == recordIds.length) {
					recordIds = Arrays.copyOf(recordIds, (int) Math.min((long) ids, recordIds.length * 2L));
				}
				recordIds[i] = dataInput.readInt();
			}
			object.setRequestedRecordIds(recordIds);
		}
		
	}

	@Override
	public void serialize(ReachableSetCalculationParams object, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		int modeId = object.getReferenceMode().ordinal();
		dataOutput.writeInt(modeId);
		int[] recordIds = object.getRequestedRecordIds();
		// Null ids are sent as false, while an empty array is sent as true with count 0, so the
		// two stay distinct after a round trip.
		if(recordIds == null){
			dataOutput.writeBoolean(false);
		}
		else{
			dataOutput.writeBoolean(true);
			dataOutput.writeInt(recordIds.length);
			for(int i = 0; i < recordIds.length; i++){
				dataOutput.writeInt(recordIds[i]);
			}			
		}
	}

	@Override
	public DefaultSerializer<ReachableSetCalculationParams, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpReachableSetCalculationParamsSerializer35<EmitterType, ResolverType>(version);
	}

}
