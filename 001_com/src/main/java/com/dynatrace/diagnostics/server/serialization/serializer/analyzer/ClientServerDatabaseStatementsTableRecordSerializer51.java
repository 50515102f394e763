/*
 * Writes and reads a database statements table record: base record, statement text, two internal
 * strings, total execution time, zos flags, bind values, a connection pool info block and an
 * extension-property map. The total execution time layout depends on the inherited currentVersion.
 * At or above totalExecTimeVersion a full StatCounter is exchanged; below it, only the count is
 * exchanged, as an int. The no-record deserialize creates the record and hands it to the
 * record-filling overload.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ppng.ConnectionPoolInfo;
import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTableRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDatabaseStatementsTableRecordSerializer51<RecordType extends DatabaseStatementsTableRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	/**
	 * The check uses isVersionGreaterOrEqual, so exactly 6.3.0.1004 already uses the StatCounter
	 * format.
	 */
	private final static Version totalExecTimeVersion = new Version(6, 3, 0, 1004);

	public ClientServerDatabaseStatementsTableRecordSerializer51(Version nVersion) {
		super(nVersion);
	}

	@Override
	public void deserialize(RecordType record, DataInputInterface DII, ResolverType CSRI, MemoryManagerInterface MMI)
			throws IOException {
		CSRI.resolveBaseRecordStatically(DII, record, MMI);
		record.setDatabaseStatement(CSRI.resolveConfidentialSQLString(DII));
		record.setInternalDatabaseStatement(CSRI.resolveString(DII));
		record.setInternalConnectionPoolSource(CSRI.resolveString(DII));
		// Example: with currentVersion 6.3.0.1003 the else branch reads a 4-byte int and stores it
		// as the count of the record's existing total exec time counter, so that counter must
		// already be on the record. At 6.3.0.1004 a whole counter is resolved and replaces it.
		if (currentVersion.isVersionGreaterOrEqual(totalExecTimeVersion)) {
			record.setTotalExecTime(CSRI.resolveStatCounter(DII));
		} else {
			StatCounter tmpTotalExecTime = record.getTotalExecTime();
			//Read old int format and store it in the counter's count.
			tmpTotalExecTime.count = DII.readInt();
		}
		record.setZosFlags(DII.readByte());
		// Bind values are read as a plain string array, matching the non-confidential
		// emitStringArray on write.
		record.setBindValues(CSRI.resolveStringArray(DII));
		// A new ConnectionPoolInfo is built on each read and filled in serialize's order, with
		// pool size between the URL and the pool name and the type last.
		ConnectionPoolInfo cpi = new ConnectionPoolInfo();
		cpi.setUsername(CSRI.resolveConfidentialSQLString(DII));
		cpi.setUrl(CSRI.resolveConfidentialSQLString(DII));
		cpi.setPoolSize(DII.readInt());
		cpi.setPoolName(CSRI.resolveConfidentialSQLString(DII));
		cpi.setPoolUsername(CSRI.resolveConfidentialSQLString(DII));
		cpi.setDbType(CSRI.resolveConfidentialSQLString(DII));
		cpi.setDbName(CSRI.resolveConfidentialSQLString(DII));
		cpi.setDbHost(CSRI.resolveConfidentialSQLString(DII));
		cpi.setPath(CSRI.resolveConfidentialSQLString(DII));
		cpi.setType(DII.readInt());	
		record.setConnectionPoolInfo(cpi);
		record.setAgentPropertiesForExtensions(CSRI.resolveStringMap(DII));
	}

	@Override
	public RecordType deserialize(DataInputInterface dii, ResolverType csri, MemoryManagerInterface mmi)
			throws IOException {
		DatabaseStatementsTableRecord result = new DatabaseStatementsTableRecord();
		// The old-format branch then writes into whatever counter the new record's
		// getTotalExecTime returns.
		deserialize((RecordType)result, dii, csri, mmi);
		return (RecordType)result;
	}

	@Override
	public void serialize(RecordType value, DataOutputInterface DOI, EmitterType CSEI)
			throws IOException {
		CSEI.emitBaseRecordStatically(DOI, value);
		CSEI.emitConfidentialSQLString(DOI, value.getDatabaseStatement(), ConfidentialStringType.SQLBindKeys,
				ConfidentialStringType.SQLBindValues); // the statement may embed bind keys and values
		CSEI.emitString(DOI, value.getInternalDatabaseStatement());
		CSEI.emitString(DOI, value.getInternalConnectionPoolSource());
		// This must be the same version check as in deserialize, or every later field is read out
		// of step.
		if (currentVersion.isVersionGreaterOrEqual(totalExecTimeVersion)) {
			CSEI.emitStatCounter(DOI, value.getTotalExecTime());
		} else {
			DOI.writeInt(value.getTotalExecTime().getCount());
		}
		DOI.writeByte(value.getZosFlags());
		CSEI.emitStringArray(DOI, value.getBindValues());
		// connection pool information
		ConnectionPoolInfo cpi = value.getConnectionPoolInfo();
		// The pool info is dereferenced without a check, so the record must carry a non-null
		// ConnectionPoolInfo, and each of its strings goes through emitConfidentialSQLString
		// tagged SQLConnectionProperties.
		CSEI.emitConfidentialSQLString(DOI, cpi.getUsername(),
				ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialSQLString(DOI, cpi.getUrl(), ConfidentialStringType.SQLConnectionProperties);
		DOI.writeInt(cpi.getPoolSize());
		CSEI.emitConfidentialSQLString(DOI, cpi.getPoolName(),
				ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialSQLString(DOI, cpi.getPoolUsername(),
				ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialSQLString(DOI, cpi.getDbType(),
				ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialSQLString(DOI, cpi.getDbName(),
				ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialSQLString(DOI, cpi.getDbHost(),
				ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialSQLString(DOI, cpi.getPath(),
				ConfidentialStringType.SQLConnectionProperties);
		DOI.writeInt(cpi.getType());
		CSEI.emitStringMap(DOI, value.getAgentPropertiesForExtensions());
	}

	@Override
	public ClientServerDatabaseStatementsTableRecordSerializer51<RecordType, EmitterType, ResolverType> newInstance(
			Version nVersion) {
		return new ClientServerDatabaseStatementsTableRecordSerializer51<RecordType, EmitterType, ResolverType>(
				nVersion);
	}
}
