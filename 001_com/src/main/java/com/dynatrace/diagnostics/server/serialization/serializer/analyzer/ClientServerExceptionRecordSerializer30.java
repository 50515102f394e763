/*
 * Reads and writes an exception record. The base record fields come first, then the message as a
 * confidential string and the throwable class name. The stack trace follows in the format
 * ExceptionUtils defines, and then a stat counter and the agent info. On reading, the values are
 * collected and passed to the record's init in a single call.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.ExceptionRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.StackTraceInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerExceptionRecordSerializer30<
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface
	>
	extends ClientServerBaseRecordBasedSerializer<ExceptionRecord, EmitterType, ResolverType> {

	public ClientServerExceptionRecordSerializer30(final Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ClientServerExceptionRecordSerializer30<EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerExceptionRecordSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public ExceptionRecord deserialize(
		final DataInputInterface dii,
		final ResolverType csri,
		final MemoryManagerInterface mmi
		)
		throws IOException {

		// Reads every value before calling init, because the stream order (message, class, trace,
		// counter, agent) differs from init's argument order (class, message, trace, agent,
		// counter).
		final ExceptionRecord exceptionRecord = new ExceptionRecord();
		csri.resolveBaseRecordStatically(dii, exceptionRecord, mmi);
		final String message = csri.resolveConfidentialString(dii);
		final String throwableClass = csri.resolveString(dii);
		// The stack trace layout lives in ExceptionUtils, and readStackTrace must stay the exact
		// counterpart of writeStackTrace used in serialize.
		final StackTraceInfo[] stackTrace = ExceptionUtils.readStackTrace(dii, csri);
		final StatCounter counter = csri.resolveStatCounter(dii);
		// resolveAgentInfo runs while init's arguments are evaluated, after the counter has been
		// read, which matches agent info being emitted last.
		exceptionRecord.init(throwableClass, message, stackTrace, csri.resolveAgentInfo(dii), counter);

		return exceptionRecord;
	}

	@Override
	public void serialize(
		final ExceptionRecord exceptionRecord,
		final DataOutputInterface doi,
		final EmitterType csei
		)
		throws IOException {

		csei.emitBaseRecordStatically(doi, exceptionRecord);
		// The message is marked as the ExceptionMessage confidentiality type and read back with
		// resolveConfidentialString.
		csei.emitConfidentialString(doi, exceptionRecord.getMessage(), ConfidentialStringType.ExceptionMessage);
		csei.emitString(doi, exceptionRecord.getThrowableClass());
		ExceptionUtils.writeStackTrace(exceptionRecord.getStackTrace(), doi, csei);
		csei.emitStatCounter(doi, exceptionRecord.getCounter());
		csei.emitAgentInfo(doi, exceptionRecord.getAgentInfo());
	}

}
