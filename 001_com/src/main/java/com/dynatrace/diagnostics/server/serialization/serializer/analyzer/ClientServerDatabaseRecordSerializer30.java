/*
 * Writes and reads a DatabaseRecord in one fixed order shared by both directions: base record,
 * confidential SQL text, bind key and value arrays, preparation flag, zos flags byte, four exec
 * and prepare counters, row and round-trip counts, and a string map of extension properties. The
 * no-record deserialize creates the record and hands it to the record-filling overload, which a
 * subclass can extend by reading more fields after it.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDatabaseRecordSerializer30<RecordType extends DatabaseRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerDatabaseRecordSerializer30(Version nVersion) {
		super(nVersion);
	}

	@Override
	public ClientServerDatabaseRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(
			Version nVersion) {
		return new ClientServerDatabaseRecordSerializer30<RecordType, EmitterType, ResolverType>(nVersion);
	}

	@Override
	public RecordType deserialize(DataInputInterface DII, ResolverType CSRI, MemoryManagerInterface MMI)
			throws IOException {
		// Fresh counters are set first because the overload below fills the existing counters in
		// place through resolveStatCounter(DII, counter) and does not replace them.
		RecordType result = (RecordType) new DatabaseRecord();
		result.setExecCounter(new StatCounter());
		result.setExecCpuCounter(new StatCounter());
		result.setPrepareCounter(new StatCounter());
		result.setPrepareCpuCounter(new StatCounter());
		deserialize(result, DII, CSRI, MMI);
		return result;
	}

	/**
	 * Reads into the record's existing exec and prepare counters, so a caller must set those
	 * counters beforehand, as the overload above does.
	 */
	@Override
	public void deserialize(RecordType record, DataInputInterface DII, ResolverType CSRI, MemoryManagerInterface MMI)
			throws IOException {
		CSRI.resolveBaseRecordStatically(DII, record, MMI);
		record.setSql(CSRI.resolveConfidentialSQLString(DII));
		record.setBindKeys(CSRI.resolveConfidentialStringArray(DII));
		record.setBindValues(CSRI.resolveConfidentialStringArray(DII));
		record.setPreparation(DII.readBoolean());
		record.setZosFlags(DII.readByte());
		CSRI.resolveStatCounter(DII, record.getExecCounter());
		CSRI.resolveStatCounter(DII, record.getExecCpuCounter());
		CSRI.resolveStatCounter(DII, record.getPrepareCounter());
		CSRI.resolveStatCounter(DII, record.getPrepareCpuCounter());
		record.setRowsReturned(DII.readInt());
		record.setRoundTrips(DII.readInt());
		// This map is the last field of this layout, and the 355 subclass reads its own fields
		// right after it.
		record.setAgentPropertiesForExtensions(CSRI.resolveStringMap(DII));
	}

	@Override
	public void serialize(RecordType e, DataOutputInterface DOI, EmitterType CSEI)
			throws IOException {
		CSEI.emitBaseRecordStatically(DOI, e);
		CSEI.emitConfidentialSQLString(DOI, e.getSql(), ConfidentialStringType.SQLBindKeys,
				ConfidentialStringType.SQLBindValues); // the SQL text may embed bind keys and values
		// Keys and values carry the same confidential types that are passed for the SQL text
		// above.
		CSEI.emitConfidentialStringArray(DOI, e.getBindKeys(), ConfidentialStringType.SQLBindKeys);
		CSEI.emitConfidentialStringArray(DOI, e.getBindValues(), ConfidentialStringType.SQLBindValues);
		DOI.writeBoolean(e.isPreparation());
		DOI.writeByte(e.getZosFlags());
		CSEI.emitStatCounter(DOI, e.getExecCounter());
		CSEI.emitStatCounter(DOI, e.getExecCpuCounter());
		CSEI.emitStatCounter(DOI, e.getPrepareCounter());
		CSEI.emitStatCounter(DOI, e.getPrepareCpuCounter());
		DOI.writeInt(e.getRowsReturned());
		DOI.writeInt(e.getRoundTrips());
		CSEI.emitStringMap(DOI, e.getAgentPropertiesForExtensions());
	}

}
