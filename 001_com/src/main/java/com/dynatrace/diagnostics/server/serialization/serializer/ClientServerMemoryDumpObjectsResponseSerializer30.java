/*
 * Reads and writes the older wire layout of a memory-dump objects response. After the base content
 * fields handled by the superclass, a flag picks plain or extended class info, then a record count
 * follows, and when the count is nonzero one type byte and that many records. serialize and
 * deserialize must keep these steps in the same order, because the stream has no field markers.
 * This layout carries no error code, message, totals, session info or cursor, so deserialize
 * always reports success.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetObjectsResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpObjectsResponseSerializer30<ResponseType extends MemoryDumpObjectsResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {
	
	public ClientServerMemoryDumpObjectsResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpObjectsResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpObjectsResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// The superclass fields come first on the wire; reading them later would shift every read
		// that follows.
		super.deserialize(response, dataInput, resolver);
		DumpClassInfo dumpClass = null;		
		// Dump class
		boolean isExtendedDumpClassInfo = dataInput.readBoolean();
		// True means the writer saw an ExtendedDumpClassInfo, and the flag picks which resolver
		// reads the class block.
		if(isExtendedDumpClassInfo){
			dumpClass = resolver.resolveExtendedDumpClassInfo(dataInput);			
		}
		else{
			dumpClass = resolver.resolveDumpClassInfo(dataInput);
		}
		response.setResponseClass(dumpClass);
				
		// records
		int total = dataInput.readInt();
		// serialize writes a list size, which is never negative, so a negative count means the
		// stream is out of step; it is rejected before any record is read.
		if (total < 0) {
			throw new IOException("Invalid number of records: " + total);
		}
		List<DumpObjectInfo> records = new ArrayList<DumpObjectInfo>();
		if (total > 0) {
			// One type byte covers the whole list: 0 reads each record as plain object info, and
			// every other value reads it as weak-reference info. With a count of 0, no type byte
			// is on the wire.
			byte type = dataInput.readByte();
			for(int i =0;i < total ;i++){
				if(type == 0) {
					records.add(resolver.resolveDumpObjectInfo(dataInput));
				}
				else {
					records.add(resolver.resolveDumpWeakRefInfo(dataInput));
				}	
			}			
		}
		
		MemoryDumpGetObjectsResult getObjectsResult = new MemoryDumpGetObjectsResult();
		getObjectsResult.setResultRecords(records);
		// The older layout has no error field, so success is set here.
		getObjectsResult.setErrorCode(MemoryDumpAnalysisResult.CODE_SUCCESS);

		response.setResult(getObjectsResult);
	}

	@Override
	public void serialize(ResponseType response, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		super.serialize(response, dataOutput, emitter);
		// Dump class
		DumpClassInfo dumpClassInfo = response.getResponseClass();			
		// instanceof also matches subclasses of ExtendedDumpClassInfo, which then go through the
		// extended emitter.
		if(dumpClassInfo instanceof ExtendedDumpClassInfo){
			dataOutput.writeBoolean(true);
			emitter.emitExtendedDumpClassInfo(dataOutput, (ExtendedDumpClassInfo) dumpClassInfo);			
		}
		else{
			dataOutput.writeBoolean(false);
			emitter.emitDumpClassInfo(dataOutput, dumpClassInfo);
		}
	
		// records
		int total = response.getResult().getResultRecords().size();
		dataOutput.writeInt(total);					

		if (total > 0) {
			// find type of the records
			byte type = MemoryDumpObjectsResponse.getObjectInfoType(response.getResult().getResultRecords().get(0));
			dataOutput.writeByte(type);
			
			for (DumpObjectInfo obj : response.getResult().getResultRecords()) {
				if (type == 0) {
					emitter.emitDumpObjectInfo(dataOutput, obj);
				}
				else{
					emitter.emitDumpWeakRefInfo(dataOutput, (DumpWeakRefInfo) obj);
				}
			}
		}
		

	}
}
