/*
 * Extends the dump-session serializer for memory dumps. The parent writes and reads the shared
 * session fields, and six longs of record counts follow: class, object, reference, object array,
 * primitive array and weak reference, in that order. deserialize builds a MemoryDumpSessionInfo
 * rather than the parent's DumpSessionInfo and attaches a new statistics object holding the
 * counts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpMainStatisticsInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerMemoryDumpMainInfoSerializer30 <EmitterType extends CommonEmitterInterface, ResolverType  extends CommonResolverInterface> extends 
	ClientServerDumpMainInfoSerializer30<MemoryDumpSessionInfo, EmitterType, ResolverType>{
	//******************************************************************************************************************
	public ClientServerMemoryDumpMainInfoSerializer30(Version version) {
		super(version);
    }
	
	//******************************************************************************************************************
	@Override
	public MemoryDumpSessionInfo deserialize(DataInputInterface dii, ResolverType cri)	throws IOException {
		MemoryDumpSessionInfo result=new MemoryDumpSessionInfo();
		// Calls the three-argument parent method, so the base fields land in this
		// MemoryDumpSessionInfo. The parent's two-argument method would create a plain
		// DumpSessionInfo instead.
		super.deserialize(result, dii, cri);
		MemoryDumpMainStatisticsInfo memSi=new MemoryDumpMainStatisticsInfo();
		// The six reads must stay in the order in which serialize writes the counts.
		memSi.classRecordCount=dii.readLong();
		memSi.objectRecordCount=dii.readLong();
		memSi.referenceRecordCount=dii.readLong();
		memSi.objectArrayRecordCount=dii.readLong();
		memSi.primitiveArrayRecordCount=dii.readLong();
		memSi.weakRefRecordCount=dii.readLong();
		result.setStatisticsInfo(memSi);
		return result;
	}
	
	//******************************************************************************************************************
	@Override
	public void serialize(MemoryDumpSessionInfo data,	DataOutputInterface doi, EmitterType cei) throws IOException {
		super.serialize(data, doi, cei);
		// The statistics object's fields are read directly, so getStatisticsInfo must not return
		// null.
		MemoryDumpMainStatisticsInfo memSi=data.getStatisticsInfo();
		doi.writeLong(memSi.classRecordCount);
		doi.writeLong(memSi.objectRecordCount);
		doi.writeLong(memSi.referenceRecordCount);
		doi.writeLong(memSi.objectArrayRecordCount);
		doi.writeLong(memSi.primitiveArrayRecordCount);
		doi.writeLong(memSi.weakRefRecordCount);
	}
	
	//******************************************************************************************************************
	@Override
	public DefaultSerializer<MemoryDumpSessionInfo, EmitterType, ResolverType> newInstance(Version version) {
		// Returns a fresh serializer for the given version. Because the version gates the parent's
		// optional strings, the version chosen decides the exact layout.
		return new ClientServerMemoryDumpMainInfoSerializer30<EmitterType, ResolverType>(version);
	}
}
