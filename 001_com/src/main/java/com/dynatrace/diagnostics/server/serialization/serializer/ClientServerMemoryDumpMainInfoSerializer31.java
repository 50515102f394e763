/*
 * Reads and writes the main info of a memory dump session, in one fixed field order shared by both
 * directions. The static dump-main-info part comes first through the resolver or emitter. After it
 * come six record counts, three heap sizes, a block of compact infos, a run of status booleans,
 * two agent times and three int ids. serialize always writes zero compact infos, while deserialize
 * reads and discards any the stream carries, so the format still allows them.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainOverviewInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMemoryDumpMainInfoSerializer31<EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
	extends DefaultSerializer<MemoryDumpSessionInfo, EmitterType, ResolverType> {

	public ClientServerMemoryDumpMainInfoSerializer31(Version version) {
		super(version);
	}

	@Override
	public MemoryDumpSessionInfo deserialize(DataInputInterface dii, ResolverType csri)
			throws IOException {
		MemoryDumpSessionInfo parsed = new MemoryDumpSessionInfo();
		// The resolver fills the base fields directly into the new object, so this must stay the
		// first read to mirror emitDumpMainInfoStatically in serialize.
		csri.resolveDumpMainInfoStatically(dii, parsed);
		// The six counts are read as longs in the same order serialize writes them: class, object,
		// reference, object-array, primitive-array, weak-ref.
		MemoryDumpMainStatisticsInfo statInfo = new MemoryDumpMainStatisticsInfo();
		statInfo.classRecordCount = dii.readLong();
		statInfo.objectRecordCount = dii.readLong();
		statInfo.referenceRecordCount = dii.readLong();
		statInfo.objectArrayRecordCount = dii.readLong();
		statInfo.primitiveArrayRecordCount = dii.readLong();
		statInfo.weakRefRecordCount = dii.readLong();
		parsed.setStatisticsInfo(statInfo);
		MemoryDumpMainOverviewInfo ovInfo = new MemoryDumpMainOverviewInfo();
		ovInfo.setHeapMaxSizeBeforeDump(dii.readLong());
		ovInfo.setHeapTotalSizeBeforeDump(dii.readLong());
		ovInfo.setHeapFreeSizeBeforeDump(dii.readLong());
		// Each compact info is a string followed by a long. Both are consumed only to advance the
		// stream, and nothing is stored. A negative count is rejected before the loop.
		int numCompactInfos = dii.readInt();
		if(numCompactInfos < 0)
			throw new IOException("invalid number of compact infos: " + numCompactInfos);
		for(int i=0; i<numCompactInfos; i++)
		{
			csri.resolveString(dii);
			dii.readLong();
		}
		parsed.setOverviewInfo(ovInfo);
		// The eight booleans after the error code must keep the exact order and count of the eight
		// writes in serialize, or every later long and int is read from the wrong offset.
		parsed.setRawStatus(dii.readBoolean());
		parsed.setErrorCode(dii.readInt());
		parsed.setStringCapturingEnabled(dii.readBoolean());
		parsed.setPrimitiveCapturingEnabled(dii.readBoolean());
		parsed.setDominatorsCalculated(dii.readBoolean());
		parsed.setRootsAvailable(dii.readBoolean());
		parsed.setContainsVMReportedRoots(dii.readBoolean());
		parsed.setDominatorsCalculated(dii.readBoolean());
		parsed.setAgentTimeAtDumpStart(dii.readLong());
		parsed.setAgentTimeAtDumpEnd(dii.readLong());
		parsed.setGcRootObjectId(dii.readInt());
		parsed.setNonReachableObjectsRootId(dii.readInt());
		parsed.setNumNonReachableObjects(dii.readInt());
		return parsed;
	}

	@Override
	public void serialize(MemoryDumpSessionInfo anObject, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		// Writes in the same sequence deserialize reads. statInfo and ovInfo are dereferenced
		// without checks, so the session must carry both.
		csei.emitDumpMainInfoStatically(doi, anObject);
		MemoryDumpMainStatisticsInfo statInfo = anObject.getStatisticsInfo();
		doi.writeLong(statInfo.classRecordCount);
		doi.writeLong(statInfo.objectRecordCount);
		doi.writeLong(statInfo.referenceRecordCount);
		doi.writeLong(statInfo.objectArrayRecordCount);
		doi.writeLong(statInfo.primitiveArrayRecordCount);
		doi.writeLong(statInfo.weakRefRecordCount);
		MemoryDumpMainOverviewInfo ovInfo = anObject.getOverviewInfo();
		doi.writeLong(ovInfo.getHeapMaxSizeBeforeDump());
		doi.writeLong(ovInfo.getHeapTotalSizeBeforeDump());
		doi.writeLong(ovInfo.getHeapFreeSizeBeforeDump());
		// No compact infos are ever sent, so the reader's loop runs zero times for this sender's
		// data.
		doi.writeInt(0); // compact infos...
		doi.writeBoolean(anObject.isRawStatus());
		doi.writeInt(anObject.getErrorCode());
		doi.writeBoolean(anObject.isStringCapturingEnabled());
		doi.writeBoolean(anObject.isPrimitiveCapturingEnabled());
		doi.writeBoolean(anObject.isDominatorsCalculated());
		doi.writeBoolean(anObject.isRootsAvailable());
		doi.writeBoolean(anObject.isContainsVMReportedRoots());
		doi.writeBoolean(anObject.isDominatorsCalculated());
		doi.writeLong(anObject.getAgentTimeAtDumpStart());
		doi.writeLong(anObject.getAgentTimeAtDumpEnd());
		doi.writeInt(anObject.getGcRootObjectId());
		doi.writeInt(anObject.getNonReachableObjectsRootId());
		doi.writeInt(anObject.getNumNonReachableObjects());
	}

	@Override
	public DefaultSerializer<MemoryDumpSessionInfo, EmitterType, ResolverType> newInstance(
			Version forVersion) {
		return new ClientServerMemoryDumpMainInfoSerializer31<EmitterType, ResolverType>(forVersion);
	}

}
