/*
 * Reads and writes a database statement tree record on a client/server stream. The base record
 * fields come first, then the SQL statement as a confidential string, the execution count and the
 * database method. An optional call stack follows, with an API name and timing counter per frame,
 * and after it an instrumentation bit set. The stream carries no field tags, so serialize and the
 * four-argument deserialize must keep exactly the same order. The three-argument deserialize
 * creates a fresh record and hands it to the four-argument one.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ppng.DatabaseStatementsTreeRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerDatabaseStatementsTreeRecordSerializer51<
		RecordType extends DatabaseStatementsTreeRecord,
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface
	>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	public ClientServerDatabaseStatementsTreeRecordSerializer51(final Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Fills a record the caller supplies, reading fields in the same order serialize writes them;
	 * nothing is skipped or looked ahead.
	 */
	@Override
	public void deserialize(
		final RecordType record,
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		csri.resolveBaseRecordStatically(dii, record, mmi);

		record.setDatabaseStatement(csri.resolveConfidentialSQLString(dii));
		record.setExecutions(dii.readInt());
		// Java evaluates constructor arguments left to right, so the tech type byte is read first
		// and then the three strings, in the order serialize emits them.
		MethodRecord methodRecord = new MethodRecord(dii.readByte(), csri.resolveString(dii), csri.resolveString(dii), csri.resolveString(dii));
		record.setDatabaseMethodRecord(methodRecord);
		// serialize writes -1 for a null stack, so a negative length leaves stack, dbTimes, apis
		// and instrumentationInfo unset on the record. A length of 0 gives empty arrays but still
		// reads the bit set that follows.
		int stackLen = dii.readInt();
		if (stackLen >= 0) {
			MethodRecord[] stack = new MethodRecord[stackLen];
			String[] apis = new String[stackLen];
			StatCounter[] dbTimes = new StatCounter[stackLen];
			for (int i = 0; i < stackLen; i++) {
				stack[i] = new MethodRecord(dii.readByte(), csri.resolveString(dii), csri.resolveString(dii), csri.resolveString(dii));
				apis[i] = csri.resolveString(dii);
				dbTimes[i] = csri.resolveStatCounter(dii);
			}
			record.setStack(stack);
			record.setDbTimes(dbTimes);
			record.setApis(apis);

			// The bit set is stored as a word count followed by that many longs; a count of 2, for
			// example, consumes two longs, 16 bytes.
			final int length = dii.readInt();
			final long bits[] = new long[length];
			for (int i = 0; i < length; i++) {
				bits[i] = dii.readLong();
			}
			final OpenBitSet instrumentationInfo = new OpenBitSet(bits, length);
			record.setInstrumentationInfo(instrumentationInfo);
		}

	}

	@Override
	public RecordType deserialize(
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		// The object created is always a plain DatabaseStatementsTreeRecord, and both casts to
		// RecordType are unchecked.
		DatabaseStatementsTreeRecord record = new DatabaseStatementsTreeRecord();
		deserialize((RecordType) record, dii, csri, mmi);
		return (RecordType) record;
	}

	@Override
	public void serialize(
		RecordType dbStatement,
		DataOutputInterface doi,
		EmitterType csei
		)
		throws IOException {

		csei.emitBaseRecordStatically(doi, dbStatement);

		// The statement is emitted with the SQLBindKeys and SQLBindValues confidentiality types
		// and is read back by resolveConfidentialSQLString.
		csei.emitConfidentialSQLString(doi, dbStatement.getDatabaseStatement(), new ConfidentialStringType[] {ConfidentialStringType.SQLBindKeys, ConfidentialStringType.SQLBindValues});
		doi.writeInt(dbStatement.getExecutions());
		doi.writeByte(dbStatement.getDatabaseMethodRecord().getTechType());
		csei.emitString(doi, dbStatement.getDatabaseMethodRecord().getMethodName());
		csei.emitString(doi, dbStatement.getDatabaseMethodRecord().getSignature());
		csei.emitString(doi, dbStatement.getDatabaseMethodRecord().getClassName());
		final MethodRecord[] stack = dbStatement.getStack();
		final String[] apis = dbStatement.getApis();
		// A null stack is written as -1, and then neither frames nor bit set are written, which
		// matches the negative-length branch on the read side.
		if (stack == null) {
			doi.writeInt(-1);
		} else {
			doi.writeInt(stack.length);
			// apis and dbTimes are indexed by frame position, so each must hold at least
			// stack.length entries.
			final StatCounter[] dbTimes = dbStatement.getDbTimes();
			for (int i = 0 ; i < stack.length ; i++) {
				MethodRecord methodRecord = stack[i];
				doi.writeByte(methodRecord.getTechType());
				csei.emitString(doi, methodRecord.getMethodName());
				csei.emitString(doi, methodRecord.getSignature());
				csei.emitString(doi, methodRecord.getClassName());
				csei.emitString(doi, apis[i]);
				csei.emitStatCounter(doi, dbTimes[i]);
			}

			// The instrumentation info is written as its raw long words with a leading count,
			// mirroring the OpenBitSet construction in deserialize.
			final long[] bits = dbStatement.getInstrumentationInfo().getBits();
			doi.writeInt(bits.length);
			for (long val: bits) {
				doi.writeLong(val);
			}
		}

	}

	/**
	 * Returns a serializer of the same generic types bound to the given version.
	 */
	@Override
	public ClientServerDatabaseStatementsTreeRecordSerializer51<RecordType, EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerDatabaseStatementsTreeRecordSerializer51<RecordType, EmitterType, ResolverType>(version);
	}
}
