/*
 * Writes and reads a connection pool record as a fixed sequence of fields on a DataOutputInterface
 * or DataInputInterface stream, and deserialize reads exactly the order that serialize writes. The
 * stream starts with the database-record count. Then come the base record with three counters and
 * the total transaction count, the database records, the agent sub-records as counted
 * string/record pairs, and last the pool's connection properties, type, size, ten counters and two
 * error counts. The emitter and resolver do the encoding of each element, and newInstance gives a
 * copy bound to another Version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ConnectionPoolRecord;
import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.core.analytics.StatementKey;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * The type parameters only narrow what the emitter and resolver must be, because deserialize
 * builds a ConnectionPoolRecord whatever RecordType is.
 */
public class ClientServerConnectionPoolRecordSerializer355<RecordType extends ConnectionPoolRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerConnectionPoolRecordSerializer355(Version nVersion) {
		super(nVersion);
	}

	@Override
	public ClientServerConnectionPoolRecordSerializer355<RecordType, EmitterType, ResolverType> newInstance(
			Version nVersion) {
		return new ClientServerConnectionPoolRecordSerializer355<RecordType, EmitterType, ResolverType>(nVersion);
	}

	/**
	 * Turns a null map into an immutable empty map, so a missing sub-record map is written as
	 * count 0 with no entries, and the reader's loops then run zero times.
	 */
	private static <K, V> Map<K, V> nullToEmptyMap(Map<K, V> map) {
		return (map == null) ? Collections.<K, V> emptyMap() : map;
	}

	@Override
	public void serialize(RecordType value, DataOutputInterface DOI, EmitterType CSER) throws IOException {
		// The count leads the stream, ahead of the base record, because deserialize reads it first
		// and uses it only after the base fields. The count and the entries come from two separate
		// getDatabaseRecords calls, so the map must not change in between. Example: two database
		// records and null agent records give 2 here, two emitted records further on, then 0 and
		// no agent entries.
		DOI.writeInt(nullToEmptyMap(value.getDatabaseRecords()).size());
		/*********** write BaseRecord ***************/
		CSER.emitBaseRecordStatically(DOI, value);
		CSER.emitStatCounter(DOI, value.getResponseTimePerPPCounter());
		CSER.emitStatCounter(DOI, value.getExecutionsPerPPCounter());
		CSER.emitStatCounter(DOI, value.getTotalResponseTimeStatCounter());
		DOI.writeLong(value.getTotalTransactionCount());
		// Only the values are written; the map keys are not stored and are rebuilt from each
		// record on read.
		for (Map.Entry<Object, DatabaseRecord> e : nullToEmptyMap(value.getDatabaseRecords())
				.entrySet()) {
			CSER.emitDatabaseRecord(DOI, e.getValue());
		}
		// Each agent entry writes its string key before its record, and the reader resolves them
		// in that same order.
		DOI.writeInt(nullToEmptyMap(value.getAgentRecords()).size());
		for (Map.Entry<String, ConnectionPoolRecord> e : nullToEmptyMap(value.getAgentRecords()).entrySet()) {
			CSER.emitString(DOI, e.getKey());
			CSER.emitConnectionPoolRecord(DOI, e.getValue());
		}

		/**************** write ConnectionPoolRecord ************************/
		CSER.emitString(DOI, value.getAgentName());
		// The connection properties are tagged SQLConnectionProperties on write, while the reader
		// takes each slot back with a plain resolveConfidentialString.
		CSER.emitConfidentialString(DOI, value.getDbHost(), ConfidentialStringType.SQLConnectionProperties);
		CSER.emitConfidentialString(DOI, value.getDbName(), ConfidentialStringType.SQLConnectionProperties);
		CSER.emitString(DOI, value.getDbType());
		CSER.emitConfidentialString(DOI, value.getPoolName(), ConfidentialStringType.SQLConnectionProperties);
		CSER.emitConfidentialString(DOI, value.getUrl(), ConfidentialStringType.SQLConnectionProperties);
		CSER.emitConfidentialString(DOI, value.getUsername(), ConfidentialStringType.SQLConnectionProperties);
		CSER.emitConfidentialString(DOI, value.getPoolUsername(), ConfidentialStringType.SQLConnectionProperties);
		CSER.emitConfidentialString(DOI, value.getPath(), ConfidentialStringType.SQLConnectionProperties);
		DOI.writeInt(value.getType());
		DOI.writeInt(value.getPoolSize());
		CSER.emitStatCounter(DOI, value.getPoolSizeCounter());
		CSER.emitStatCounter(DOI, value.getPoolOccupationCounter());
		CSER.emitStatCounter(DOI, value.getConnectionAcquisitionCounter());
		CSER.emitStatCounter(DOI, value.getConnectionAcquisitionCpuCounter());
		CSER.emitStatCounter(DOI, value.getConnectionExecCounter());
		CSER.emitStatCounter(DOI, value.getConnectionExecCpuCounter());
		CSER.emitStatCounter(DOI, value.getExecCounter());
		CSER.emitStatCounter(DOI, value.getExecCpuCounter());
		CSER.emitStatCounter(DOI, value.getPrepareCounter());
		CSER.emitStatCounter(DOI, value.getPrepareCpuCounter());
		DOI.writeInt(value.getErrorBaseCount());
		DOI.writeInt(value.getErrorCount());
	}

	@SuppressWarnings("JavaDoc")
	@Override
	public RecordType deserialize(DataInputInterface DII, ResolverType CSRI, MemoryManagerInterface MMI)
			throws IOException {
		// Read first to match serialize, but the count is used only once the base fields and
		// counters have been read.
		int databaseRecords_SerializedSize = DII.readInt();
		// initSubRecords runs before any field is read and before the loops below put entries into
		// the maps from getDatabaseRecords and getAgentRecords.
		ConnectionPoolRecord result = new ConnectionPoolRecord();
		/*************** read BaseRecord **********************/

		result.initSubRecords();
		CSRI.resolveBaseRecordStatically(DII, result, MMI);
		result.setResponseTimePerPPCounter(CSRI.resolveStatCounter(DII));
		result.setExecutionsPerPPCounter(CSRI.resolveStatCounter(DII));
		result.setTotalResponseTimeStatCounter(CSRI.resolveStatCounter(DII));
		result.setTotalTransactionCount(DII.readLong());
		for (int i = 0; i < databaseRecords_SerializedSize; i++) {
			DatabaseRecord element = CSRI.resolveDatabaseRecord(DII, MMI);
			// The key is recomputed with StatementKey.make because serialize writes no keys, and
			// Map.put keeps only the later of two records that yield the same key.
			Object key = StatementKey.make(element);
			result.getDatabaseRecords().put(key, element);
		}
		int agentRecords_SerializedSize = DII.readInt();
		for (int i = 0; i < agentRecords_SerializedSize; i++) {
			String key = CSRI.resolveString(DII);
			ConnectionPoolRecord value = CSRI.resolveConnectionPoolRecord(DII, MMI);
			result.getAgentRecords().put(key, value);
		}

		/*************** then ConP**************************/

		result.setAgentName(CSRI.resolveString(DII));
		// From here on, the reads follow serialize's ConnectionPoolRecord section one for one, and
		// reordering either side shifts every later read.
		result.setDbHost(CSRI.resolveConfidentialString(DII));
		result.setDbName(CSRI.resolveConfidentialString(DII));
		result.setDbType(CSRI.resolveString(DII));
		result.setPoolName(CSRI.resolveConfidentialString(DII));
		result.setUrl(CSRI.resolveConfidentialString(DII));
		result.setUsername(CSRI.resolveConfidentialString(DII));
		result.setPoolUsername(CSRI.resolveConfidentialString(DII));
		result.setPath(CSRI.resolveConfidentialString(DII));
		result.setType(DII.readInt());
		result.setPoolSize(DII.readInt());
		result.setPoolSizeCounter(CSRI.resolveStatCounter(DII));
		result.setPoolOccupationCounter(CSRI.resolveStatCounter(DII));
		result.setConnectionAcquisitionCounter(CSRI.resolveStatCounter(DII));
		result.setConnectionAcquisitionCpuCounter(CSRI.resolveStatCounter(DII));
		result.setConnectionExecCounter(CSRI.resolveStatCounter(DII));
		result.setConnectionExecCpuCounter(CSRI.resolveStatCounter(DII));
		result.setExecCounter(CSRI.resolveStatCounter(DII));
		result.setExecCpuCounter(CSRI.resolveStatCounter(DII));
		result.setPrepareCounter(CSRI.resolveStatCounter(DII));
		result.setPrepareCpuCounter(CSRI.resolveStatCounter(DII));
		result.setErrorBaseCount(DII.readInt());
		result.setErrorCount(DII.readInt());
		// The cast to RecordType is unchecked.
		return (RecordType) result;
	}

}
