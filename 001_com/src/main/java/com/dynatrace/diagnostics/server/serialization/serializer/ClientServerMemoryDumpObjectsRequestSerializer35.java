/*
 * Reads and writes a request for the objects of a dump class, extending the parent's memory-dump
 * content request. Its parameters are a class record, an all-records flag, the dump id and a
 * cursor: a from/to range, a sort column and a sort direction. A leading boolean says whether the
 * class record is the extended variant, and it decides which resolver or emitter call handles that
 * record. deserialize builds a fresh parameters object and cursor, then attaches them to the
 * request once everything is read.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetObjectsRequestParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRecordsCursor;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpObjectsRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpObjectsRequestSerializer35<RequestType extends MemoryDumpObjectsRequest,
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface>
	extends ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> {

	public ClientServerMemoryDumpObjectsRequestSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpObjectsRequestSerializer35<RequestType, EmitterType, ResolverType> newInstance(
			Version forVersion) {
		return new ClientServerMemoryDumpObjectsRequestSerializer35<RequestType, EmitterType, ResolverType>(forVersion);
	}

	@Override
	public void deserialize(RequestType parsedClass, DataInputInterface dii, ResolverType csri)
			throws IOException {
		super.deserialize(parsedClass, dii, csri);
		MemoryDumpGetObjectsRequestParams requestParams = new MemoryDumpGetObjectsRequestParams();
		// True means the record was written with emitExtendedDumpClassInfo, so it must be read
		// with the matching extended resolver. The two layouts are not interchangeable.
		if(dii.readBoolean())
		{
			requestParams.setDumpClassInfo(csri.resolveExtendedDumpClassInfo(dii));
		}
		else
		{
			requestParams.setDumpClassInfo(csri.resolveDumpClassInfo(dii));
		}
		requestParams.setAllRecords(dii.readBoolean());
		requestParams.setDumpMainidRecord(csri.resolveDumpMainIdRecord(dii));

		// from and to are read as separate ints and applied together through setFromTo, in the
		// same order serialize writes them.
		int from = dii.readInt();
		int to = dii.readInt();
		MemoryDumpRecordsCursor cursor = new MemoryDumpRecordsCursor();
		cursor.setFromTo(from, to);
		
		int columnId = dii.readInt();
		// The direction travels as the int from getOrdinal and is turned back into an enum
		// constant through valueOf.
		TableColumnComponent.SortDirection sortDirection =
				TableColumnComponent.SortDirection.valueOf(dii.readInt());
		
		cursor.setColumnToSort(columnId);
		cursor.setSortDirection(sortDirection);
		// The finished cursor is attached last, after its sort column and direction are set.
		requestParams.setReordsCursor(cursor);
		
		parsedClass.setRequestParams(requestParams);
	}

	@Override
	public void serialize(RequestType anObject, DataOutputInterface doi, EmitterType csei)
			throws IOException {
		super.serialize(anObject, doi, csei);
		// All values are taken from the parameters and cursor up front, but they are written in a
		// different order: class record, flag, dump id, range, column, direction. The write order
		// is the one deserialize depends on.
		MemoryDumpGetObjectsRequestParams requestParams = anObject.getRequestParams();
		DumpClassInfo dci = requestParams.getDumpClassInfo();
		DumpMainIdRecord idRecord = requestParams.getDumpMainIdRecord();
		MemoryDumpRecordsCursor cursor = requestParams.getRecordsCursor();
		
		int from = cursor.getFrom();
		int to = cursor.getTo();
		int columnId = cursor.getColumnToSort();
		TableColumnComponent.SortDirection sortDirection = cursor.getSortDirection();
		
		// Only an ExtendedDumpClassInfo gets the true flag and the extended emitter. Any other
		// DumpClassInfo is written in the plain layout.
		if(dci instanceof ExtendedDumpClassInfo)
		{
			doi.writeBoolean(true);
			csei.emitExtendedDumpClassInfo(doi, (ExtendedDumpClassInfo)dci);
		}
		else
		{
			doi.writeBoolean(false);
			csei.emitDumpClassInfo(doi, dci);
		}
		doi.writeBoolean(requestParams.isAllRecords());
		csei.emitDumpMainIdRecord(doi, idRecord);

		doi.writeInt(from);
		doi.writeInt(to);
		doi.writeInt(columnId);
		doi.writeInt(sortDirection.getOrdinal());
	}
}
