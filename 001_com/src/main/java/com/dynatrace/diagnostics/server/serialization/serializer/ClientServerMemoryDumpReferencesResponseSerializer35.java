/*
 * Converts a memory dump references response to and from a binary stream. The stream carries the
 * reference node, the object flag and a MemoryDumpGetReferencesResult with its cursor and three
 * record lists. serialize and deserialize both delegate to the superclass first, then handle the
 * same fields in the same order, so a change to one must be mirrored in the other or every later
 * field is read out of place. Optional values are framed by a presence boolean, the first record
 * list by a -1 length for null, and each polymorphic record by a one-byte type tag that picks the
 * resolver or emitter call.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetReferencesResult;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRecordsCursor;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpReferencesResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpReferencesResponseSerializer35<ResponseType extends MemoryDumpReferencesResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {
	public ClientServerMemoryDumpReferencesResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpReferencesResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerMemoryDumpReferencesResponseSerializer35<ResponseType, EmitterType, ResolverType>(
				version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dii, ResolverType csri) throws IOException {
		// The superclass fields come first on the wire, so this call must run before anything of
		// this class is read.
		super.deserialize(response, dii, csri);

		// set referenceNodeId
		response.setReferenceNodeId(csri.resolveUUID(dii));

		// set isForObjects
		response.setIsForObjects(dii.readBoolean());

		// create result
		MemoryDumpGetReferencesResult result = new MemoryDumpGetReferencesResult();
		// The error code and message are always present; the message goes through the resolver,
		// matching emitString in serialize.
		result.setErrorCode(dii.readInt());
		result.setErrorMessage(csri.resolveString(dii));

		// set dumpSessionInfo
		if (dii.readBoolean()) {
			// This is read only when the presence flag is true; otherwise setDumpSessionInfo is
			// not called at all.
			result.setDumpSessionInfo(csri.resolveMemoryDumpMainInfoStatically(dii));
		}

		result.setTotalNumberOfReferences(dii.readInt());
		result.setForReferrer(dii.readBoolean());
		result.setAllRecords(dii.readBoolean());

		// set recordCursor
		if (dii.readBoolean()) {
			MemoryDumpRecordsCursor recordCursor = new MemoryDumpRecordsCursor();
			// Java evaluates arguments left to right, so the first int read becomes from and the
			// second becomes to, matching the from-then-to order in serialize.
			recordCursor.setFromTo(dii.readInt(), dii.readInt());
			recordCursor.setColumnToSort(dii.readInt());
			// The int is the value written by getOrdinal in serialize, and SortDirection.valueOf
			// maps it back.
			recordCursor.setSortDirection(TableColumnComponent.SortDirection.valueOf(dii.readInt()));
			result.setRecordCursor(recordCursor);
		}

		// resultInstanceFromToInstanceRecords
		List<DumpRecordInfo> resultInstanceFromToInstanceRecords = null;
		// A negative size, written as -1 for a null list, leaves the list null; a size of zero
		// gives an empty list.
		int size = dii.readInt();
		if (size >= 0) {
			resultInstanceFromToInstanceRecords = new ArrayList<DumpRecordInfo>();
			for (int i = 0; i < size; i++) {
				byte type = dii.readByte();

				// Tags 1, 2 and 3 select object, class and extended class records. Tag 0, written
				// for any other record class, has no payload and adds nothing, so the list can end
				// up shorter than size.
				switch (type) {
				case 1:
					resultInstanceFromToInstanceRecords.add(csri.resolveDumpObjectInfo(dii));
					break;
				case 2:
					resultInstanceFromToInstanceRecords.add(csri.resolveDumpClassInfo(dii));
					break;
				case 3:
					resultInstanceFromToInstanceRecords.add(csri.resolveExtendedDumpClassInfo(dii));
					break;
				}
			}
		}

		// recordsFromInstancesToClasses
		if (dii.readBoolean()) {
			// This list holds only class records, so no tag byte precedes its elements.
			int recordsFromInstancesToClassesSize = dii.readInt();
			List<DumpClassInfo> recordsFromInstancesToClasses = new ArrayList<DumpClassInfo>();
			for (int i = 0; i < recordsFromInstancesToClassesSize; i++) {
				recordsFromInstancesToClasses.add(csri.resolveDumpClassInfo(dii));
			}
			result.setRecordsFromInstancesToClasses(recordsFromInstancesToClasses);
		}

		// referencesOfClass
		if (dii.readBoolean()) {
			int referencesOfClassSize = dii.readInt();
			List<DumpRecordInfo> referencesOfClass = new ArrayList<DumpRecordInfo>();
			for (int i = 0; i < referencesOfClassSize; i++) {
				byte type = dii.readByte();

				// Only tags 1 and 2 are handled here, matching serialize, which never writes the
				// extended class tag for this list; any other tag adds nothing.
				switch (type) {
				case 1:
					referencesOfClass.add(csri.resolveDumpObjectInfo(dii));
					break;
				case 2:
					referencesOfClass.add(csri.resolveDumpClassInfo(dii));
					break;
				}
			}
			result.setReferencesOfClass(referencesOfClass);
		}

		// The first list is set only now, after the other two, because it was kept in a local
		// while the remaining fields were read; a null list stays null.
		result.setResultInstanceFromToInstanceRecords(resultInstanceFromToInstanceRecords);

		response.setResult(result);
	}

	/**
	 * These are the tag values of the wire format. deserialize uses the same numbers as literals,
	 * so a change on one side must be made on the other.
	 */
	private static final byte unknownRecordType = 0;
	private static final byte objectRecordType = 1;
	private static final byte classRecordType = 2;
	private static final byte extendedClassRecordType = 3;

	@Override
	public void serialize(ResponseType response, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(response, doi, csei);

		csei.emitUUID(doi, response.getReferenceNodeId());
		doi.writeBoolean(response.isForObjects());

		MemoryDumpGetReferencesResult result = response.getResult();
		doi.writeInt(result.getErrorCode());
		csei.emitString(doi, result.getErrorMessage());

		// This presence flag for the optional session info is read back in deserialize before the
		// info itself.
		if (result.getDumpSessionInfo() == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			csei.emitMemoryDumpMainInfoStatically(doi, result.getDumpSessionInfo());
		}

		doi.writeInt(result.getTotalNumberOfReferences());
		doi.writeBoolean(result.isForReferrer());
		doi.writeBoolean(result.isAllRecords());

		MemoryDumpRecordsCursor recordCursor = result.getRecordCursor();
		if (recordCursor == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			doi.writeInt(recordCursor.getFrom());
			doi.writeInt(recordCursor.getTo());
			doi.writeInt(recordCursor.getColumnToSort());
			// The direction is stored by ordinal so deserialize can rebuild it with
			// SortDirection.valueOf.
			doi.writeInt(recordCursor.getSortDirection().getOrdinal());
		}

		List<DumpRecordInfo> resultInstanceFromToInstanceRecords = result.getResultInstanceFromToInstanceRecords();
		if (resultInstanceFromToInstanceRecords == null) {
			// -1 stands for a null list; deserialize maps any negative size back to null.
			doi.writeInt(-1);
		} else {
			doi.writeInt(resultInstanceFromToInstanceRecords.size());
			for (DumpRecordInfo rec : resultInstanceFromToInstanceRecords) {
				// Runtime classes are compared exactly, so an instance of a subclass of any of
				// these types matches no branch and gets tag 0.
				if (rec.getClass() == DumpObjectInfo.class) {
					doi.writeByte(objectRecordType);
					csei.emitDumpObjectInfo(doi, (DumpObjectInfo) rec);
				} else if (rec.getClass() == DumpClassInfo.class) {
					doi.writeByte(classRecordType);
					csei.emitDumpClassInfo(doi, (DumpClassInfo) rec);
				} else if (rec.getClass() == ExtendedDumpClassInfo.class) {
					doi.writeByte(extendedClassRecordType);
					csei.emitExtendedDumpClassInfo(doi, (ExtendedDumpClassInfo) rec);
				} else {
					// Only the tag is written, with no payload, so the reader drops this record
					// and stays aligned with the stream.
					doi.writeByte(unknownRecordType);
				}
			}
		}

		List<DumpClassInfo> recordsFromInstancesToClasses = result.getRecordsFromInstancesToClasses();
		if (recordsFromInstancesToClasses == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			doi.writeInt(recordsFromInstancesToClasses.size());
			for (DumpClassInfo rec : recordsFromInstancesToClasses) {
				csei.emitDumpClassInfo(doi, rec);
			}
		}

		List<DumpRecordInfo> referencesOfClass = result.getReferencesOfClass();
		if (referencesOfClass == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			doi.writeInt(referencesOfClass.size());
			for (DumpRecordInfo rec : referencesOfClass) {
				if (rec.getClass() == DumpObjectInfo.class) {
					doi.writeByte(objectRecordType);
					csei.emitDumpObjectInfo(doi, (DumpObjectInfo) rec);
				} else if (rec.getClass() == DumpClassInfo.class) {
					doi.writeByte(classRecordType);
					csei.emitDumpClassInfo(doi, (DumpClassInfo) rec);
				} else {
					doi.writeByte(unknownRecordType);
				}
			}
		}
	}

}
