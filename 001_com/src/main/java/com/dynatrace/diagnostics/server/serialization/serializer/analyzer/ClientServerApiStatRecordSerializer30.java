/*
 * Converts an API statistics record to and from a stream. The shared base record fields come
 * first, handled by the emitter and resolver. Then come the API name, three long counters, eleven
 * double measurements and two enum values stored as single bytes. Both methods list the fields in
 * one fixed order, so any field added or moved must change both together.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.autosensor.APIStatRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerApiStatRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
                                            extends ClientServerBaseRecordBasedSerializer<APIStatRecord, EmitterType, ResolverType> {

	/**
	 * Constructor
	 * @param currentVersion the version created by this serializer
	 */
	public ClientServerApiStatRecordSerializer30(Version currentVersion) {
		super(currentVersion);
	}


	/**
	 * Returns a new serializer of this class for the requested version.
	 */
	@Override
	public ClientServerApiStatRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerApiStatRecordSerializer30<EmitterType, ResolverType>(version);
	}


	/**
	 * Builds a fresh record and fills its public fields directly in stream order; the memory
	 * manager is used only when resolving the base record.
	 */
	@Override
	public APIStatRecord deserialize(DataInputInterface in, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		APIStatRecord apiRecord = new APIStatRecord();
		// The base record fields come first, because serialize writes them before its own fields.
		resolver.resolveBaseRecordStatically(in, apiRecord, memoryManager);

		// The API name is followed by invocations, method count and invocations-after as longs,
		// matching the writes in serialize.
		apiRecord.apiName = resolver.resolveString(in);
		apiRecord.invocations = in.readLong();
		apiRecord.nrOfMethods = in.readLong();
		apiRecord.invocationsAfter = in.readLong();
		// Eleven doubles follow, execTime through purePathRelevance, exactly in the order
		// serialize writes them.
		apiRecord.execTime = in.readDouble();
		apiRecord.cpuTime = in.readDouble();
		apiRecord.execTimeAfter = in.readDouble();
		apiRecord.cpuTimeAfter = in.readDouble();
		apiRecord.percentExecTimeAfter = in.readDouble();
		apiRecord.percentCpuTimeAfter = in.readDouble();
		apiRecord.percentInvocationsAfter = in.readDouble();
		apiRecord.percentExec = in.readDouble();
		apiRecord.percentCPU = in.readDouble();
		apiRecord.percentInvocations = in.readDouble();
		apiRecord.purePathRelevance = in.readDouble();
		// Both enums travel as their ordinal byte and are mapped back through fromOrd, so
		// reordering the enum constants would change what stored bytes mean.
		apiRecord.status = APIStatRecord.APIStatus.fromOrd(in.readByte());
		apiRecord.detailType = APIStatRecord.DetailType.fromOrd(in.readByte());
		return apiRecord;
	}

	/**
	 * Writes the base record first, then the record's own fields in the order deserialize expects.
	 */
	@Override
	public void serialize(APIStatRecord input, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitBaseRecordStatically(out, input);

		emitter.emitString(out, input.apiName);
		out.writeLong(input.invocations);
		out.writeLong(input.nrOfMethods);
		out.writeLong(input.invocationsAfter);
		out.writeDouble(input.execTime);
		out.writeDouble(input.cpuTime);
		out.writeDouble(input.execTimeAfter);
		out.writeDouble(input.cpuTimeAfter);
		out.writeDouble(input.percentExecTimeAfter);
		out.writeDouble(input.percentCpuTimeAfter);
		out.writeDouble(input.percentInvocationsAfter);
		out.writeDouble(input.percentExec);
		out.writeDouble(input.percentCPU);
		out.writeDouble(input.percentInvocations);
		out.writeDouble(input.purePathRelevance);
		// Only the ordinal crosses the stream, so status and detailType must be non-null here.
		out.writeByte((byte) input.status.ordinal());
		out.writeByte((byte) input.detailType.ordinal());
	}

}
