/*
 * Reads and writes a root-path analysis response: after the superclass fields come the session
 * info, error code and message, the root paths and two optional lists of resolved records. Root
 * paths use a -1 length for null. The two record lists use a presence boolean and share
 * readRecordInfo and writeRecordInfo, which tag each record with one byte. This tag scheme maps
 * class to 0 and object to 1 and has no unknown tag, so an unsupported record type throws instead
 * of being skipped.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpRootPathAnalysisResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpRootPath;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSessionInfo;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.MemoryDumpRootPathResponse;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerMemoryDumpRootPathResponseSerializer30<ResponseType extends MemoryDumpRootPathResponse, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerMemoryDumpContentResponseSerializer30<ResponseType, EmitterType, ResolverType> {
	public ClientServerMemoryDumpRootPathResponseSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerMemoryDumpRootPathResponseSerializer30<ResponseType, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerMemoryDumpRootPathResponseSerializer30<ResponseType, EmitterType, ResolverType>(
				version);
	}

	@Override
	public void deserialize(ResponseType response, DataInputInterface dii, ResolverType csri) throws IOException {
		super.deserialize(response, dii, csri);

		// dumpSessionInfo
		MemoryDumpSessionInfo dumpSessionInfo = csri.resolveMemoryDumpMainInfoStatically(dii);

		int errorCode = dii.readInt();
		String errorMessage = csri.resolveString(dii);

		MemoryDumpRootPathAnalysisResult result = new MemoryDumpRootPathAnalysisResult();
		result.setErrorCode(errorCode);
		result.setErrorMessage(errorMessage);
		result.setDumpSessionInfo(dumpSessionInfo);

		// RootPath
		int rootPathsSize = dii.readInt();
		// Any negative size maps to null, matching the -1 written by serialize; a size of zero
		// gives an empty list.
		if (rootPathsSize < 0) {
			result.setRootPaths(null);
		} else {
			List<MemoryDumpRootPath> rootPaths = new ArrayList<MemoryDumpRootPath>();
			for (int i = 0; i < rootPathsSize; i++) {
				rootPaths.add(csri.resolveRootPath(dii));
			}
			result.setRootPaths(rootPaths);
		}

		// resolvedExcludedRecords
		if (dii.readBoolean()) {
			int recordsSize = dii.readInt();
			List<DumpRecordInfo> records = new ArrayList<DumpRecordInfo>();
			for (int i = 0; i < recordsSize; i++) {
				DumpRecordInfo rec = readRecordInfo(dii, csri);
				records.add(rec);
			}
			result.setResolvedExcludedRecords(records);
		}

		// resolvedRequestIds
		if (dii.readBoolean()) {
			int resolvedRequestIdsSize = dii.readInt();
			List<DumpRecordInfo> resolvedRequestIds = new ArrayList<DumpRecordInfo>();
			for (int i = 0; i < resolvedRequestIdsSize; i++) {
				DumpRecordInfo rec = readRecordInfo(dii, csri);
				resolvedRequestIds.add(rec);
			}
			result.setResolvedRequestIds(resolvedRequestIds);
		}

		response.setResult(result);
	}

	/**
	 * Reads one tag byte, then the payload that the tag selects. An unknown tag throws
	 * IllegalArgumentException, which is unchecked, so a caller that catches only IOException will
	 * not catch it.
	 */
	private DumpRecordInfo readRecordInfo(DataInputInterface dii, ResolverType csri) throws IOException {
		byte type = dii.readByte();
		switch (type) {
		case classRecordType:
			return csri.resolveDumpClassInfo(dii);
		case objectRecordType:
			return csri.resolveDumpObjectInfo(dii);
		default:
			throw new IllegalArgumentException("invalid record-type: " + type);
		}
	}

	/**
	 * Here class is 0, unlike in the references and resolve-records serializers, where 0 marks an
	 * unknown record; these values only need to agree with readRecordInfo.
	 */
	private static final byte classRecordType = 0;
	private static final byte objectRecordType = 1;

	@Override
	public void serialize(ResponseType response, DataOutputInterface doi, EmitterType csei) throws IOException {
		super.serialize(response, doi, csei);

		MemoryDumpRootPathAnalysisResult result = response.getResult();

		csei.emitMemoryDumpMainInfoStatically(doi, result.getDumpSessionInfo());
		doi.writeInt(result.getErrorCode());
		csei.emitString(doi, result.getErrorMessage());

		// Root paths
		List<MemoryDumpRootPath> rootPaths = result.getRootPaths();
		if (rootPaths == null) {
			// -1 marks a null root path list.
			doi.writeInt(-1);
		} else {
			doi.writeInt(rootPaths.size());
			for (MemoryDumpRootPath rootPath : rootPaths) {
				csei.emitRootPath(doi, rootPath);
			}
		}

		// resolvedExcludedRecords
		List<DumpRecordInfo> resolvedExcludedRecords = result.getResolvedExcludedRecords();
		if (resolvedExcludedRecords == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			doi.writeInt(resolvedExcludedRecords.size());
			for (DumpRecordInfo rec : resolvedExcludedRecords) {
				writeRecordInfo(doi, csei, rec);
			}
		}

		// resolvedRequestIds
		List<DumpRecordInfo> resolvedRequestIds = result.getResolvedRequestIds();
		if (resolvedRequestIds == null) {
			doi.writeBoolean(false);
		} else {
			doi.writeBoolean(true);
			doi.writeInt(resolvedRequestIds.size());
			for (DumpRecordInfo rec : resolvedRequestIds) {
				writeRecordInfo(doi, csei, rec);
			}
		}
	}

	/**
	 * Matches the exact runtime class, so only plain DumpClassInfo and DumpObjectInfo are
	 * accepted; an ExtendedDumpClassInfo or any subclass instance reaches the throw.
	 */
	private void writeRecordInfo(DataOutputInterface doi, EmitterType csei, DumpRecordInfo rec) throws IOException {
		if (rec.getClass() == DumpClassInfo.class) {
			doi.writeByte(classRecordType);
			csei.emitDumpClassInfo(doi, (DumpClassInfo) rec);
		} else if (rec.getClass() == DumpObjectInfo.class) {
			doi.writeByte(objectRecordType);
			csei.emitDumpObjectInfo(doi, (DumpObjectInfo) rec);
		} else {
			// The list size has already been written, so when this throws, the stream stops
			// partway through the list.
			throw new IllegalArgumentException("invalid record-type: " + rec.getClass().getName());
		}
	}

}
