/*
 * Reads and writes a request for the references of a memory-dump record, after the fields the
 * superclass handles. The wire order is: the reference node UUID, the for-objects flag, an
 * optional DumpMainIdRecord behind a presence flag, the reference mode ordinal, the use-referrers
 * and all-records flags, a type byte plus the request record, and four cursor ints. deserialize
 * puts the node id and for-objects flag straight onto the request, and gathers the rest into a new
 * MemoryDumpGetReferencesParams that is attached at the end. serialize expects the params and
 * their mode, request record and cursor to be non-null, since each of them is dereferenced.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetReferencesParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRecordsCursor;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpReferenceMode;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesRequest;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.IOException;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClientServerMemoryDumpReferencesRequestSerializer35<RequestType extends MemoryDumpReferencesRequest, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerMemoryDumpContentRequestSerializer30<RequestType, EmitterType, ResolverType> {

	/**
	 * These tags tell the reader which resolver to use for the request record. serialize writes
	 * them and the switch in deserialize matches them, so their values are part of the wire
	 * format.
	 */
	private static final byte RECORD_TYPE_OBJECT = 1;
	private static final byte RECORD_TYPE_CLASS = 2;
	private static final byte RECORD_TYPE_EXTENDED_CLASS = 3;

	public ClientServerMemoryDumpReferencesRequestSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpReferencesRequestSerializer35<RequestType, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerMemoryDumpReferencesRequestSerializer35<RequestType, EmitterType, ResolverType>(version);
	}

	@Override
	public void deserialize(RequestType msg, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		// Base request fields come first, as in serialize.
		super.deserialize(msg, dataInput, resolver);

		MemoryDumpGetReferencesParams parameters = new MemoryDumpGetReferencesParams();

		// Read the referenceNodeId and add it to msg
		msg.setReferenceNodeId(resolver.resolveUUID(dataInput));

		boolean getObjects = dataInput.readBoolean();
		msg.setIsForObjects(getObjects);
		/*
		 * class
		 */

		// if true, we need to read the class, otherwise it is null
		if (dataInput.readBoolean() == true) {
			// The preceding flag says whether a DumpMainIdRecord follows; when it is false,
			// setDumpMainIdRecord is not called.
			parameters.setDumpMainIdRecord(resolver.resolveDumpMainIdRecord(dataInput));
		}

		// reference mode
		int refId = dataInput.readInt();
		// fromOrdinal maps the int back to the mode that serialize wrote with ordinal().
		MemoryDumpReferenceMode mode = MemoryDumpReferenceMode.fromOrdinal(refId);
		parameters.setReferenceMode(mode);
		// references
		boolean refs = dataInput.readBoolean();
		parameters.setUseReferrers(refs);

		// isAllRecords
		boolean isAllRecords = dataInput.readBoolean();
		parameters.setIsAllRecords(isAllRecords);

		/*
		 * request record
		 */
		// type
		byte typeOfObject = dataInput.readByte();
		// object
		switch (typeOfObject) {
		// Each case reads with the resolver that matches the tag serialize chose for the record's
		// class.
		case RECORD_TYPE_OBJECT: {
			DumpObjectInfo obj = resolver.resolveDumpObjectInfo(dataInput);
			parameters.setRequestRecord(obj);
		}
			break;
		case RECORD_TYPE_CLASS: {
			DumpClassInfo cls = resolver.resolveDumpClassInfo(dataInput);
			parameters.setRequestRecord(cls);
		}
			break;
		case RECORD_TYPE_EXTENDED_CLASS: {
			ExtendedDumpClassInfo cls = resolver.resolveExtendedDumpClassInfo(dataInput);
			parameters.setRequestRecord(cls);
		}
			break;
		// An unknown tag ends the read with IllegalArgumentException rather than IOException.
		default:
			throw new IllegalArgumentException("invalid request-record type: " + typeOfObject);
		}

		/*
		 * cursor
		 */
		MemoryDumpRecordsCursor cursor = new MemoryDumpRecordsCursor();
		// from-to
		int from = dataInput.readInt();
		int to = dataInput.readInt();
		cursor.setFromTo(from, to);
		// columnToSort
		int col = dataInput.readInt();
		// sortDirection
		int dir = dataInput.readInt();
		// set them
		cursor.setColumnToSort(col);
		// The direction travels as an ordinal and is mapped back with valueOf.
		cursor.setSortDirection(TableColumnComponent.SortDirection.valueOf(dir));
		parameters.setRecordsCursor(cursor);
		// set it to the parameters
		msg.setGetReferencesParams(parameters);
	}

	@Override
	public void serialize(RequestType msg, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		super.serialize(msg, dataOutput, emitter);

		// Write the referenceNodeId
		emitter.emitUUID(dataOutput, msg.getReferenceNodeId());

		// is getObject
		boolean getObjects = msg.isForObjects();
		dataOutput.writeBoolean(getObjects);

		// see if anything included, and what is included
		MemoryDumpGetReferencesParams params = msg.getGetReferencesParams();

		// DumpMainIdRecord class
		DumpMainIdRecord clazz = params.getDumpMainIdRecord();
		// reference mode
		MemoryDumpReferenceMode mode = params.getReferenceMode();
		// The cursor is fetched here but written last, after the request record.
		MemoryDumpRecordsCursor recordsCursor = params.getRecordsCursor();

		/*
		 * class
		 */
		if (clazz == null) {
			// A null DumpMainIdRecord is sent as a single false flag.
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			emitter.emitDumpMainIdRecord(dataOutput, clazz);
		}
		// reference mode
		dataOutput.writeInt(mode.ordinal());
		// references
		dataOutput.writeBoolean(params.isUseReferrers());
		// isAllRecords
		dataOutput.writeBoolean(params.isAllRecords());

		/*
		 * request record
		 */
		DumpRecordInfo objectInfo = params.getRequestRecord();
		// type
		if (objectInfo.getClass() == DumpObjectInfo.class) {
			// These branches compare exact classes, so an instance of a subclass of any of the
			// three types matches none of them and reaches the exception at the end.
			dataOutput.writeByte(RECORD_TYPE_OBJECT);
			emitter.emitDumpObjectInfo(dataOutput, (DumpObjectInfo) objectInfo);
		} else if (objectInfo.getClass() == DumpClassInfo.class) {
			dataOutput.writeByte(RECORD_TYPE_CLASS);
			emitter.emitDumpClassInfo(dataOutput, (DumpClassInfo) objectInfo);
		} else if (objectInfo.getClass() == ExtendedDumpClassInfo.class) {
			dataOutput.writeByte(RECORD_TYPE_EXTENDED_CLASS);
			emitter.emitExtendedDumpClassInfo(dataOutput, (ExtendedDumpClassInfo) objectInfo);
		} else {
			throw new IllegalArgumentException("invalid requets-record type: " + objectInfo.getClass().getName());
		}

		/*
		 * cursor
		 */
		// from-to
		dataOutput.writeInt(recordsCursor.getFrom());
		// The cursor ints follow in the order from, to, sort column, sort direction ordinal,
		// matching the reads in deserialize.
		dataOutput.writeInt(recordsCursor.getTo());
		// columnToSort
		dataOutput.writeInt(recordsCursor.getColumnToSort());
		// sortDirection
		dataOutput.writeInt(recordsCursor.getSortDirection().getOrdinal());
	}
}
