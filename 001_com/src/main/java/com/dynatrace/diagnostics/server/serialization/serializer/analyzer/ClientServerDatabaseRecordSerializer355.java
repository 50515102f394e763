/*
 * Extends the DatabaseRecord layout by appending connection pool fields after everything the
 * parent writes. The stream is the parent's stream followed by the agent name, connection
 * properties, type, pool size, total transaction count, five counters and two error counts. Both
 * directions call the parent first and then handle the appended part in the same order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.DatabaseRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDatabaseRecordSerializer355<RecordType extends DatabaseRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerDatabaseRecordSerializer30<RecordType, EmitterType, ResolverType> {

	public ClientServerDatabaseRecordSerializer355(Version nVersion) {
		super(nVersion);
	}

	@Override
	public void serialize(RecordType e, DataOutputInterface DOI, EmitterType CSEI)
			throws IOException {
		// Parent fields come first, and the reader relies on super.deserialize having consumed
		// exactly these bytes before it reads the agent name.
		super.serialize(e, DOI, CSEI);
		CSEI.emitString(DOI, e.getAgentName());
		CSEI.emitConfidentialString(DOI, e.getDbHost(), ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialString(DOI, e.getDbName(), ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitString(DOI, e.getDbType());
		CSEI.emitConfidentialString(DOI, e.getPoolName(), ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialString(DOI, e.getUrl(), ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialString(DOI, e.getUsername(), ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialString(DOI, e.getPoolUsername(), ConfidentialStringType.SQLConnectionProperties);
		CSEI.emitConfidentialString(DOI, e.getPath(), ConfidentialStringType.SQLConnectionProperties);
		DOI.writeInt(e.getType());
		DOI.writeInt(e.getPoolSize());
		// The total transaction count and the counters come in a different order here than in the
		// connection pool record serializer, which writes them before its sub-records, so the two
		// layouts cannot be read with each other's code.
		DOI.writeLong(e.getTotalTransactionCount());
		CSEI.emitStatCounter(DOI, e.getTotalResponseTimeStatCounter());
		CSEI.emitStatCounter(DOI, e.getPoolSizeCounter());
		CSEI.emitStatCounter(DOI, e.getPoolOccupationCounter());
		CSEI.emitStatCounter(DOI, e.getExecutionsPerPPCounter());
		CSEI.emitStatCounter(DOI, e.getResponseTimePerPPCounter());
		DOI.writeInt(e.getErrorBaseCount());
		DOI.writeInt(e.getErrorCount());
	}

	@Override
	public RecordType deserialize(DataInputInterface DII, ResolverType CSRI, MemoryManagerInterface MMI)
			throws IOException {
		// The parent builds a DatabaseRecord with fresh exec and prepare counters and reads its
		// own layout, and the setters below then fill the appended fields.
		RecordType result = super.deserialize(DII, CSRI, MMI);
		result.setAgentName(CSRI.resolveString(DII));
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
		result.setTotalTransactionCount(DII.readLong());
		// These five counters are replaced by newly resolved ones, unlike the parent's four
		// counters, which are filled in place.
		result.setTotalResponseTimeStatCounter(CSRI.resolveStatCounter(DII));
		result.setPoolSizeCounter(CSRI.resolveStatCounter(DII));
		result.setPoolOccupationCounter(CSRI.resolveStatCounter(DII));
		result.setExecutionsPerPPCounter(CSRI.resolveStatCounter(DII));
		result.setResponseTimePerPPCounter(CSRI.resolveStatCounter(DII));
		result.setErrorBaseCount(DII.readInt());
		result.setErrorCount(DII.readInt());
		return result;
	}

	/**
	 * Returning this subclass keeps the appended fields; a copy from the parent's newInstance
	 * would neither write nor read them.
	 */
	@Override
	public ClientServerDatabaseRecordSerializer355<RecordType, EmitterType, ResolverType> newInstance(
			Version nVersion) {
		return new ClientServerDatabaseRecordSerializer355<RecordType, EmitterType, ResolverType>(nVersion);
	}
}
