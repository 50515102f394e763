/*
 * Reads and writes web service records in the 3.0 client/server format, in one fixed order with no
 * version gates. The order is: base record, endpoint and operation name, a side byte, seven stat
 * counters, client and server source locations, application id, and two error counts. Deserialize
 * reads every field into locals first and passes them to the record's init in a single call, then
 * sets the application id and error counts separately. The record type is generic, but the
 * overload without a target always builds a plain WebServiceRecord and casts it to RecordType.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.global.counter.ExtendedStatCounter;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Client/Server Webservice-Record serializer version 3.0
 * 
 */
public class ClientServerWebserviceRecordSerializer30<RecordType extends WebServiceRecord, EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerBaseRecordBasedSerializer<RecordType, EmitterType, ResolverType> {

	/**
	 * Constructor
	 * 
	 * @param version
	 *            The request version
	 */
	public ClientServerWebserviceRecordSerializer30(Version version) {
		super(version);
	}
	
	@Override
	public ClientServerWebserviceRecordSerializer30<RecordType, EmitterType, ResolverType> newInstance(final Version version) {
		return new ClientServerWebserviceRecordSerializer30<RecordType, EmitterType, ResolverType>(version);
	}

	@Override
	public RecordType deserialize(final DataInputInterface stream, final ResolverType resolver, 
final MemoryManagerInterface memoryManager) throws IOException {
		// Because of erasure, these casts are not checked here: the object is a plain
		// WebServiceRecord whatever RecordType the caller uses.
		final WebServiceRecord result = new WebServiceRecord();
		this.deserialize((RecordType) result, stream, resolver, memoryManager);
		return (RecordType) result;
	}

	@Override
	public void deserialize(final RecordType baseRecord, final DataInputInterface stream,
			final ResolverType resolver, final MemoryManagerInterface memoryManager) throws IOException {
		// The base record part leads the stream, as serialize emits it first.
		resolver.resolveBaseRecordStatically(stream, baseRecord, memoryManager);
		final String endpoint = resolver.resolveString(stream);
		final String operationName = resolver.resolveString(stream);
		// The side is a single raw byte, read between the operation name and the first counter.
		final byte side = stream.readByte();
		final StatCounter counter = resolver.resolveStatCounter(stream);
		final StatCounter totalTimeCounter = resolver.resolveStatCounter(stream);
		// Exec and CPU time arrive as plain stat counters and are wrapped in ExtendedStatCounter
		// here; serialize writes them back through emitStatCounter like the rest.
		final ExtendedStatCounter execTimeCounter = new ExtendedStatCounter(resolver.resolveStatCounter(stream));
		final ExtendedStatCounter cpuTotalTimeCounter = new ExtendedStatCounter(resolver.resolveStatCounter(stream));
		final StatCounter responseCounter = resolver.resolveStatCounter(stream);
		final StatCounter requestCounter = resolver.resolveStatCounter(stream);
		final StatCounter latencyCounter = resolver.resolveStatCounter(stream);
		// For both client and server, the line number (raw int) comes before the file name
		// (resolved string), as serialize writes them.
		final int clientSourceLineNumber = stream.readInt();
		final String clientSourceFileName = resolver.resolveString(stream);
		final int serverSourceLineNumber = stream.readInt();
		final String serverSourceFileName = resolver.resolveString(stream);
		// The application id is read before init because it sits before the error counts in the
		// stream, but init takes no such argument, so it is set afterwards.
		final String applicationId = resolver.resolveString(stream);

		baseRecord.init(endpoint, operationName, side, counter, totalTimeCounter, execTimeCounter, cpuTotalTimeCounter,
				responseCounter, requestCounter, latencyCounter, clientSourceLineNumber, clientSourceFileName,
				serverSourceLineNumber, serverSourceFileName);
		baseRecord.setApplicationId(applicationId);
		// The error counts are the last two raw ints of the record.
		baseRecord.setErrorBaseCount(stream.readInt());
		baseRecord.setErrorCount(stream.readInt());
	}

	@Override
	public void serialize(final RecordType baseRecord, final DataOutputInterface stream,
			final EmitterType emitter) throws IOException {
		emitter.emitBaseRecordStatically(stream, baseRecord);
		emitter.emitString(stream, baseRecord.getEndpoint());
		emitter.emitString(stream, baseRecord.getOperationName());
		// The side is written as a single byte, matching the readByte in deserialize.
		stream.writeByte(baseRecord.getSide());
		emitter.emitStatCounter(stream, baseRecord.getCounter());
		emitter.emitStatCounter(stream, baseRecord.getTotalTimeCounter());
		emitter.emitStatCounter(stream, baseRecord.getExecTimeCounter());
		emitter.emitStatCounter(stream, baseRecord.getCpuTotalTimeCounter());
		emitter.emitStatCounter(stream, baseRecord.getResponseCounter());
		emitter.emitStatCounter(stream, baseRecord.getRequestCounter());
		emitter.emitStatCounter(stream, baseRecord.getLatencyCounter());
		// The client location is written as line then file, and the server location follows in the
		// same shape.
		stream.writeInt(baseRecord.getClientSourceLineNumber());
		emitter.emitString(stream, baseRecord.getClientSourceFileName());
		stream.writeInt(baseRecord.getServerSourceLineNumber());
		emitter.emitString(stream, baseRecord.getServerSourceFileName());
		emitter.emitString(stream, baseRecord.getApplicationId());
		stream.writeInt(baseRecord.getErrorBaseCount());
		stream.writeInt(baseRecord.getErrorCount());
	}
}
