/*
 * Writes and reads a logging record. The stream holds the base record part, a flag byte, the
 * method and class names, an optional message, an int severity, an optional logger name and a stat
 * counter. The flag byte tells the reader which optional strings are present. A null message or
 * logger name therefore takes no string in the stream and comes back as null.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.LoggingRecord;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerLoggingRecordSerializer30<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface> extends
	ClientServerBaseRecordBasedSerializer<LoggingRecord, EmitterType, ResolverType> {

	/**
	 * These flag identifiers are passed to the setFlag and isFlagSet helpers; the reader must test
	 * the same constants the writer set.
	 */
	private static final byte MESSAGE_FLAG = (byte) 0x0;
	private static final byte LOGGER_NAME_FLAG = (byte) 0x1;

	public ClientServerLoggingRecordSerializer30(Version version) {
		super(version);
	}

	@Override
	public ClientServerLoggingRecordSerializer30<EmitterType, ResolverType> newInstance(Version otherVersion) {
		return new ClientServerLoggingRecordSerializer30<EmitterType, ResolverType>(otherVersion);
	}

	@Override
	public LoggingRecord deserialize(DataInputInterface dataInput, ResolverType resolver, MemoryManagerInterface memoryManager)
		throws IOException {
		LoggingRecord result = new LoggingRecord();

		resolver.resolveBaseRecordStatically(dataInput, result, memoryManager);

		byte messageFlags = dataInput.readByte();

		result.init(resolver.resolveString(dataInput),
			resolver.resolveString(dataInput),
			isFlagSet(messageFlags, MESSAGE_FLAG) ? resolver.resolveString(dataInput) : null,
			dataInput.readInt(),
			isFlagSet(messageFlags, LOGGER_NAME_FLAG) ? resolver.resolveString(dataInput) : null,
			resolver.resolveStatCounter(dataInput));
		return result;
	}

	@Override
	public void serialize(LoggingRecord objectToSerialize, DataOutputInterface dataOutput, EmitterType emitter)
		throws IOException {

		emitter.emitBaseRecordStatically(dataOutput, objectToSerialize);

		// Starting from zero leaves the flag unset for any absent field. For a record with no
		// message and logger name "x", only LOGGER_NAME_FLAG is set, and the stream holds the
		// method, class, severity, logger name and counter.
		byte messageFlags = 0;
		if(objectToSerialize.getMessage() != null) {
			messageFlags = setFlag(messageFlags, MESSAGE_FLAG);
		}
		if(objectToSerialize.getLoggerName() != null) {
			messageFlags = setFlag(messageFlags, LOGGER_NAME_FLAG);
		}
		dataOutput.writeByte(messageFlags);

		emitter.emitString(dataOutput, objectToSerialize.getMethodName());
		emitter.emitString(dataOutput, objectToSerialize.getClassName());
		// This null test must agree with the one that set the flag above. Otherwise the reader
		// would read a string that is not there, or skip one that is.
		if(objectToSerialize.getMessage() != null) {
			emitter.emitString(dataOutput, objectToSerialize.getMessage());
		}
		dataOutput.writeInt(objectToSerialize.getSeverity());
		if(objectToSerialize.getLoggerName() != null) {
			emitter.emitString(dataOutput, objectToSerialize.getLoggerName());
		}
		emitter.emitStatCounter(dataOutput, objectToSerialize.getCounter());
	}
}
