/*
 * Reads and writes a MemoryDumpDynamicSizeRequest for this version. The layout is the superclass
 * fields, then two booleans holding the dynamic size calculation parameters, then an int count
 * followed by that many size request records. The records go through the resolver and emitter,
 * which handle the per-record format. Serialize and deserialize must keep exactly the same field
 * order, or every later field is read from the wrong offset.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpDynamicSizeRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpDynamicSizeRequestSerializer31<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> 
	extends ClientServerResourceDumpContentRequestSerializer30<MemoryDumpDynamicSizeRequest, EmitterType, ResolverType> 
{

	public ClientServerMemoryDumpDynamicSizeRequestSerializer31(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public ClientServerMemoryDumpDynamicSizeRequestSerializer31<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpDynamicSizeRequestSerializer31<EmitterType, ResolverType>(version);
	}
	
	@Override
	public void deserialize(MemoryDumpDynamicSizeRequest output, DataInputInterface in, ResolverType resolver) throws IOException {
		// The base fields come first, matching the super.serialize call on the writing side.
		super.deserialize(output, in, resolver);
		// A new parameters object is built on each read and replaces any object already set on the
		// output.
		DynamicSizeCalculationParams dynamicSizeCalculationParams = new DynamicSizeCalculationParams();
		// Simulate-GC comes before include-static-refs, the same order serialize writes them.
		dynamicSizeCalculationParams.setSimulateGCSize(in.readBoolean());
		dynamicSizeCalculationParams.setIncludeStaticRefs(in.readBoolean());
		output.setDynamicSizeCalculationParams(dynamicSizeCalculationParams);
		
		// The record count; zero or a negative value reads no records.
		int size = in.readInt();
		for (int i = 0; i < size; ++i) {
			// Each record is appended in stream order, so the request ends up with records in the
			// order the writer listed them.
			MemoryDumpSizeRequestResponseRecord r = resolver.resolveMemoryDumpSizeRequestResponseRecord(in);
			output.addSizeRequestRecord(r);
		}
	}

	@Override
	public void serialize(MemoryDumpDynamicSizeRequest input, DataOutputInterface out, EmitterType emitter) throws IOException {
		super.serialize(input, out, emitter);
		// The parameters object must be non-null here, because its getters are called without a
		// check.
		DynamicSizeCalculationParams dynamicSizeCalculationParams = input.getDynamicSizeCalculationParams();
		out.writeBoolean(dynamicSizeCalculationParams.isSimulateGCSize());
		out.writeBoolean(dynamicSizeCalculationParams.isIncludeStaticRefs());

		// The count is written before the records so the reader knows how many to resolve.
		out.writeInt(input.getSizeRequestRecords().size());
		for(MemoryDumpSizeRequestResponseRecord cur : input.getSizeRequestRecords()) {
			emitter.emitMemoryDumpSizeRequestResponseRecord(out, cur);
		}
	}
}
