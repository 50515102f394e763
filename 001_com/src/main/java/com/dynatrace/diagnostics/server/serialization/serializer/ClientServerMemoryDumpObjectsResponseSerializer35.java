/*
 * Reads and writes the newer layout of a memory-dump objects response, which adds error details,
 * paging and session data to the older one. After the superclass fields come, in order: the class
 * flag and class info, the error code and message, a record count with an optional type byte and
 * records, the overall record total, an optional session info block, and four cursor ints. A count
 * of -1 stands for a null record list, so a failed request can still carry its error code and
 * message. Both methods must keep this order exactly, because the stream has no field markers.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetObjectsResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRecordsCursor;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class ClientServerMemoryDumpObjectsResponseSerializer35<ResponseType extends MemoryDumpObjectsResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {
	
	public ClientServerMemoryDumpObjectsResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpObjectsResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpObjectsResponseSerializer35<ResponseType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// Superclass fields are read first, matching serialize.
		super.deserialize(response, dataInput, resolver);
		
		// get class
		boolean isExtendedClass = dataInput.readBoolean();
		if (isExtendedClass) {
			response.setResponseClass(resolver.resolveExtendedDumpClassInfo(dataInput));
		} else {
			response.setResponseClass(resolver.resolveDumpClassInfo(dataInput));
		}
		
		// The error code and message come before the records because serialize writes them even
		// when the list is null.
		int errorCode = dataInput.readInt();
		String errorMessage = resolver.resolveString(dataInput);

		List<DumpObjectInfo> records = null;

		// -1 marks a null list: records stays null and no type byte or records follow. A count of
		// 0 gives an empty list, also with no type byte.
		int total = dataInput.readInt();
		if (total >= 0) {
			boolean unsupportedTypeLogged = false;
			records = new ArrayList<DumpObjectInfo>();
			if (total > 0) {
				// Type 0 reads object info and type 1 reads weak-reference info. Any other value
				// is logged once per call and that iteration adds no record, so the list can end
				// up shorter than total.
				byte type = dataInput.readByte();				
				for (int i = 0; i < total; i++) {					
					if (type == 0) {
						records.add(resolver.resolveDumpObjectInfo(dataInput));
					} 
					else if(type == 1){						
						records.add(resolver.resolveDumpWeakRefInfo(dataInput));
					}
					else if(!unsupportedTypeLogged){
						unsupportedTypeLogged = true;
						Logger.getLogger(this.getClass().getName()).warning("Invalid record type in MemoryDumpObjectsResponse: "+type);
					}
				}				
			}
		}

		// total number of records
		int totalNumberOfRecords = dataInput.readInt();
		// get info		
		MemoryDumpSessionInfo info = null;
		// A true flag means a session info block follows; otherwise info stays null.
		if (dataInput.readBoolean()) {
			info = resolver.resolveMemoryDumpMainInfoStatically(dataInput);
		}

		// getting cursor to put into result
		int from = dataInput.readInt();
		int to = dataInput.readInt();
		int columnToSort = dataInput.readInt();
		int sortDirection = dataInput.readInt();
		MemoryDumpRecordsCursor cursor = new MemoryDumpRecordsCursor();
		cursor.setFromTo(from, to);
		cursor.setColumnToSort(columnToSort);
		cursor.setSortDirection(TableColumnComponent.SortDirection.valueOf(sortDirection));		
		
		MemoryDumpGetObjectsResult getObjectsResult = new MemoryDumpGetObjectsResult();
		// records may be null here, mirroring a null list on the writing side.
		getObjectsResult.setResultRecords(records);
		getObjectsResult.setErrorCode(errorCode);
		getObjectsResult.setErrorMessage(errorMessage);
		getObjectsResult.setTotalNumberOfRecords(totalNumberOfRecords);
		getObjectsResult.setDumpSessionInfo(info);		
		getObjectsResult.setRecordCursor(cursor);
		response.setResult(getObjectsResult);
	}

	@Override
	public void serialize(ResponseType response, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		super.serialize(response, dataOutput, emitter);
		
		DumpClassInfo responseClass = response.getResponseClass();
		MemoryDumpGetObjectsResult result = response.getResult();
		int errorCode = result.getErrorCode();
		String errorMessage = result.getErrorMessage();
		List<DumpObjectInfo> resultRecords = result.getResultRecords();
		
		if(responseClass instanceof ExtendedDumpClassInfo){
			dataOutput.writeBoolean(true);
			emitter.emitExtendedDumpClassInfo(dataOutput, (ExtendedDumpClassInfo) responseClass);
		}
		else{
			dataOutput.writeBoolean(false);
			emitter.emitDumpClassInfo(dataOutput, responseClass);			
		}
		
		//write error params, used even if records == null
		dataOutput.writeInt(errorCode);
		//error message
		emitter.emitString(dataOutput, errorMessage);
		// type starts at -1 and is replaced only when there is at least one record. For an empty
		// list the loop never runs, so the -1 is never acted on.
		byte type = -1;
		

		if(resultRecords == null){
			dataOutput.writeInt(-1); // if resultRecords == null, the following records can't be read!
		}else{
			// records
			dataOutput.writeInt(resultRecords.size());			
	
			if (resultRecords.size() > 0) {
				// find type of the records
				type = MemoryDumpObjectsResponse.getObjectInfoType(response.getResult().getResultRecords().get(0));
				dataOutput.writeByte(type);		
			}
			
			boolean unsupportedTypeLogged = false;
			for (DumpObjectInfo obj : resultRecords) {
				if (type == 0) {
					emitter.emitDumpObjectInfo(dataOutput, obj);
				}
				else if(type == 1){
					emitter.emitDumpWeakRefInfo(dataOutput, (DumpWeakRefInfo) obj);
				}
				else if(!unsupportedTypeLogged){
					unsupportedTypeLogged = true;
					Logger.getLogger(this.getClass().getName()).warning("Invalid record type in MemoryDumpObjectsResponse: "+type);
				}
			}
		}
		// total number of records
		dataOutput.writeInt(result.getTotalNumberOfRecords());
		
		// info
		if (result.getDumpSessionInfo() != null) {
			// The presence flag lets the reader skip the session block when there is no info.
			dataOutput.writeBoolean(true);
			emitter.emitMemoryDumpMainInfoStatically(dataOutput, result.getDumpSessionInfo()); 
		} else {
			dataOutput.writeBoolean(false);
		}

		MemoryDumpRecordsCursor cursor = result.getRecordCursor();
		// cursor
		int from = 0;
		int to = 0;
		int columnToSort = 0;
		int sortDirection = TableColumnComponent.SortDirection.None.getOrdinal();
		// Without a cursor, the defaults above are sent: from 0, to 0, column 0 and the None
		// direction, so the reader still finds four ints.
		if(cursor != null){
			from = cursor.getFrom();
			to = cursor.getTo();
			columnToSort = cursor.getColumnToSort();
			sortDirection = cursor.getSortDirection().getOrdinal();
		}
		dataOutput.writeInt(from);
		dataOutput.writeInt(to);
		dataOutput.writeInt(columnToSort);
		dataOutput.writeInt(sortDirection);		
		
	}
}
