/*
 * Converts a JDBC connection aggregate to and from a stream. The layout is the connection id as an
 * int, the counter type as a byte, and then the execute and exception duration counters. The
 * counters are encoded by the static helpers of the statement-aggregate serializer, so both
 * attachment kinds share one counter format. That format is the count as an int, then the total
 * when the count is above 0, then min and max only when the count is above 1.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.JDBCConnectionAggregateNodeAttachment;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link JDBCConnectionAggregateNodeAttachment}.
 * 
 * @param <EmitterType>
 *            client server emitter interface
 * @param <ResolverType>
 *            client server resolver interface
 */
public class ClientServerJDBCConnectionAggregateNodeAttachmentSerializer56<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<JDBCConnectionAggregateNodeAttachment, EmitterType, ResolverType> {

	/**
	 * Creates a new instance with the specified version.
	 * 
	 * @param version
	 *            Version to serialize with
	 */
	public ClientServerJDBCConnectionAggregateNodeAttachmentSerializer56(Version version) {
		super(version);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<JDBCConnectionAggregateNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		// Each call returns a new serializer of this class for the given version, with no choice
		// made by version.
		return new ClientServerJDBCConnectionAggregateNodeAttachmentSerializer56<EmitterType, ResolverType>(version);
	}

	@Override
	public JDBCConnectionAggregateNodeAttachment deserialize(DataInputInterface input, ResolverType context) throws IOException {

		// The stream order (connection id, then counter type) differs from the constructor's
		// argument order (counter type, then connection id). The values are read into locals first
		// because Java evaluates arguments left to right. Reading inside the constructor call
		// would take the connection id as the counter type.
		int connectionId = input.readInt();
		byte counterType = input.readByte();
		// With a count of 1, only the count and the total are in the stream, and the helper sets
		// min and max equal to the total. With a count of 0, only the count is present.
		AggregateDurationCounter executeCounter = ClientServerJDBCStatementAggregateNodeAttachmentSerializer51.readAggregateDurationCounter(input);
		AggregateDurationCounter exceptionCounter = ClientServerJDBCStatementAggregateNodeAttachmentSerializer51.readAggregateDurationCounter(input);

		// The two counters keep their stream order: execute first, then exception.
		return new JDBCConnectionAggregateNodeAttachment(counterType, connectionId, executeCounter, exceptionCounter);
	}

	@Override
	public void serialize(JDBCConnectionAggregateNodeAttachment value, DataOutputInterface output, EmitterType context) throws IOException {
		// The write order mirrors deserialize: id, type byte, execute counter, exception counter.
		output.writeInt(value.getConnectionId());
		output.writeByte(value.getCounterType());
		ClientServerJDBCStatementAggregateNodeAttachmentSerializer51.writeAggregateDurationCounter(value.getExecuteCounter(), output, context);
		ClientServerJDBCStatementAggregateNodeAttachmentSerializer51.writeAggregateDurationCounter(value.getExceptionCounter(), output, context);
	}

}
