/*
 * Reads and writes a resolve-records response: after the superclass fields come the error code,
 * error message, session info and a counted list of records. Each record is preceded by a
 * four-byte int tag, not the single byte used by the references serializer. The tag chooses
 * between object, class and extended class payloads. serialize and deserialize keep the same field
 * order, and both use the tag constants below.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpResolveRecordsResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpResolveRecordsResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpResolveRecordsResponseSerializer35<ResponseType extends MemoryDumpResolveRecordsResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerResourceDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {
	public ClientServerMemoryDumpResolveRecordsResponseSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpResolveRecordsResponseSerializer35<ResponseType, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerMemoryDumpResolveRecordsResponseSerializer35<ResponseType, EmitterType, ResolverType>(
				version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(response, dii, csri);

		MemoryDumpResolveRecordsResult result = new MemoryDumpResolveRecordsResult();
		response.setResult(result);
		result.setErrorCode(dii.readInt());
		result.setErrorMessage(csri.resolveString(dii));
		// Here the session info has no presence flag, unlike in the references response, so it is
		// always read.
		result.setMemoryDumpSessionInfo(csri.resolveMemoryDumpMainInfoStatically(dii));

		// A zero or negative count gives an empty list, never null.
		int recordsSize = dii.readInt();
		List<DumpRecordInfo> records = new ArrayList<DumpRecordInfo>();
		for (int i = 0; i < recordsSize; i++) {
			int type = dii.readInt();
			// Tag 0, or any other unmatched value, reads no payload and adds nothing. This matches
			// serialize, which writes only the tag for a record class it does not know.
			if (type == objectRecordType)
				records.add(csri.resolveDumpObjectInfo(dii));
			else if (type == classRecordType)
				records.add(csri.resolveDumpClassInfo(dii));
			else if (type == extendedClassRecordType)
				records.add(csri.resolveExtendedDumpClassInfo(dii));
		}
		result.setRecords(records);
	}

	/**
	 * These tags are ints, and their values must match what deserialize compares against.
	 */
	private static final int unknownRecordType = 0;
	private static final int objectRecordType = 1;
	private static final int classRecordType = 2;
	private static final int extendedClassRecordType = 3;

	@Override
	public void serialize(ResponseType response, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(response, doi, csei);

		MemoryDumpResolveRecordsResult result = response.getResult();
		doi.writeInt(result.getErrorCode());
		csei.emitString(doi, result.getErrorMessage());
		csei.emitMemoryDumpMainInfoStatically(doi, result.getMemoryDumpSessionInfo());

		List<DumpRecordInfo> records = result.getRecords();
		// The list has no presence flag or null marker, so getRecords must return a list here.
		doi.writeInt(records.size());
		for (DumpRecordInfo rec : records) {
			// Classes are compared exactly, so an instance of a subclass falls through to the
			// unknown branch.
			if (rec.getClass() == DumpObjectInfo.class) {
				doi.writeInt(objectRecordType);
				csei.emitDumpObjectInfo(doi, (DumpObjectInfo) rec);
			} else if (rec.getClass() == DumpClassInfo.class) {
				doi.writeInt(classRecordType);
				csei.emitDumpClassInfo(doi, (DumpClassInfo) rec);
			} else if (rec.getClass() == ExtendedDumpClassInfo.class) {
				doi.writeInt(extendedClassRecordType);
				csei.emitExtendedDumpClassInfo(doi, (ExtendedDumpClassInfo) rec);
			} else {
				// Only the tag is written, so the reader stays aligned and simply drops the
				// record.
				doi.writeInt(unknownRecordType);
			}
		}
	}

}
