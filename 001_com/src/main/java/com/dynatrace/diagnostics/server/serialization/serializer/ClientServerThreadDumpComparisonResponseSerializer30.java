/*
 * Writes and reads a thread dump comparison response. It carries the inherited resource dump
 * content fields, then a length-prefixed list of dump main id records, then a length-prefixed list
 * of thread comparison infos. The emitter writes each element and the resolver rebuilds it, so
 * element encoding is decided there. The record list uses -1 for a null list, while the comparison
 * list is written with its size alone.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.ThreadDumpComparisonResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerThreadDumpComparisonResponseSerializer30<
	ResponseType extends ThreadDumpComparisonResponse,
	EmitterType extends ClientServerEmitterInterface, 
	ResolverType extends ClientServerResolverInterface> 
	extends ClientServerResourceDumpContentResponseSerializer30<ResponseType,EmitterType,ResolverType> {

	public ClientServerThreadDumpComparisonResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerThreadDumpComparisonResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerThreadDumpComparisonResponseSerializer30<ResponseType, EmitterType, ResolverType>(version);
	}
	
	@Override
	public void deserialize(ResponseType obj, DataInputInterface dataInput, ResolverType clientResolver) throws IOException {
		// Runs before any field is read, so whatever it resets cannot undo values set by the
		// superclass call or by the loops below.
		obj.clear();
		super.deserialize(obj, dataInput, clientResolver);
		
		int count1 = dataInput.readInt();
		// A count of -1, which is written for a null record list, adds nothing. Otherwise records
		// are appended one at a time through addDumpMainIdRecord.
		if (count1 >= 0) {
			for (int i=0; i<count1; i++) {
				obj.addDumpMainIdRecord(clientResolver.resolveDumpMainIdRecord(dataInput));
			}
		}
		
		int count2 = dataInput.readInt();
		// A fresh list is filled and set once, replacing the response's list. A count of 0 or less
		// yields an empty list.
		List<ThreadCompareInfo> threadCompareInfos = new ArrayList<ThreadCompareInfo>();
		for (int i=0; i<count2; i++) {
			ThreadCompareInfo tci = clientResolver.resolveThreadCompareInfo(dataInput);
			threadCompareInfos.add(tci);
		}
		obj.setThreadCompareInfos(threadCompareInfos);
	}

	@Override
	public void serialize(ResponseType obj, DataOutputInterface output, EmitterType clientEmitter) throws IOException {
		super.serialize(obj, output, clientEmitter);
		List<DumpMainIdRecord> list1 = obj.getDumpMainIdRecords();
		if (list1 != null) {
			output.writeInt(list1.size());
			for (DumpMainIdRecord dmir : list1) {
				clientEmitter.emitDumpMainIdRecord(output, dmir);
			}
		} else {
			// -1 marks a null record list, so deserialize adds no records.
			output.writeInt(-1);	
		}
		
		List<ThreadCompareInfo> list2 = obj.getThreadCompareInfos();
		// This list has no null marker and size() is called directly, so getThreadCompareInfos
		// must return a list here.
		output.writeInt(list2.size());
		for (ThreadCompareInfo dmir : list2) {
			clientEmitter.emitThreadCompareInfo(output, dmir);
		}
	}
}
