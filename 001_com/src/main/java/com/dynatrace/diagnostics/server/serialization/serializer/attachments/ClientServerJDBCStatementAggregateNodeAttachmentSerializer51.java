package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.JDBCStatementAggregateNodeAttachment;
import com.dynatrace.diagnostics.global.counter.AggregateDurationCounter;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link JDBCStatementAggregateNodeAttachment}.
 * 
 * @param <EmitterType> client server emitter interface
 * @param <ResolverType> client server resolver interface
 */
public class ClientServerJDBCStatementAggregateNodeAttachmentSerializer51<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<JDBCStatementAggregateNodeAttachment, EmitterType, ResolverType> {

	/**
	 * Creates a new instance with the specified version.
	 * 
	 * @param version Version to serialize with
	 */
	public ClientServerJDBCStatementAggregateNodeAttachmentSerializer51(Version version) {
		super(version);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<JDBCStatementAggregateNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerJDBCStatementAggregateNodeAttachmentSerializer51<EmitterType, ResolverType>(version);
	}

	/**
	 * Deserializes an {@link AggregateDurationCounter} from the specified input.
	 * 
	 * @param input Input to read from
	 * @return Read aggregate duration counter
	 * @throws IOException If there is a problem reading from the stream
	 */
	static AggregateDurationCounter readAggregateDurationCounter(DataInputInterface input) throws IOException {
		// Encoding: an int count, then the total only if count > 0, then min and max only if count
		// > 1. For example, count 0 takes 4 bytes, count 1 takes 12 bytes, and count 3 takes 28
		// bytes.
		AggregateDurationCounter value = new AggregateDurationCounter();

		value.setCount(input.readInt());
		// For a count of zero or below, the durations keep whatever a new AggregateDurationCounter
		// holds.
		if (value.getCount() > 0) {
			value.setDurationTotalMs(input.readDouble());
			if (value.getCount() > 1) {
				value.setDurationMinMs(input.readDouble());
				value.setDurationMaxMs(input.readDouble());
			} else {
				// With a single sample, min and max equal the total, so they are not sent. For
				// example, count 1 with total 42.0 gives min 42.0 and max 42.0.
				value.setDurationMinMs(value.getDurationTotalMs());
				value.setDurationMaxMs(value.getDurationTotalMs());
			}
		}
		return value;
	}

	/**
	 * Serializes an {@link AggregateDurationCounter} to the specified output.
	 * 
	 * @param <EmitterType> emitter type to write strings with
	 * @param counter Durations counter to serialize
	 * @param output Output to write to
	 * @param emitter Emitter to write strings with
	 * @throws IOException If there is a problem writing to the output
	 */
	static <EmitterType> void writeAggregateDurationCounter(AggregateDurationCounter counter, DataOutputInterface output, EmitterType emitter)
			throws IOException {
		// These conditions must match readAggregateDurationCounter exactly, or the reader consumes
		// the wrong number of bytes. At count 1, the stored min and max are dropped and rebuilt
		// from the total.
		output.writeInt(counter.getCount());
		if (counter.getCount() > 0) {
			output.writeDouble(counter.getDurationTotalMs());
			if (counter.getCount() > 1) {
				output.writeDouble(counter.getDurationMinMs());
				output.writeDouble(counter.getDurationMaxMs());
			}
		}
	}

	@Override
	public JDBCStatementAggregateNodeAttachment deserialize(DataInputInterface input, ResolverType context) throws IOException {

		// Order is sql, connection id, then the prepare, execute, executeBatch and exception
		// counters. It must mirror serialize.
		String sql = context.resolveString(input);
		int connectionId = input.readInt();
		AggregateDurationCounter prepareCounter = readAggregateDurationCounter(input);
		AggregateDurationCounter executeCounter = readAggregateDurationCounter(input);
		AggregateDurationCounter executeBatchCounter = readAggregateDurationCounter(input);
		AggregateDurationCounter exceptionCounter = readAggregateDurationCounter(input);

		return new JDBCStatementAggregateNodeAttachment(sql, connectionId, prepareCounter, executeCounter, executeBatchCounter, exceptionCounter);
	}

	@Override
	public void serialize(JDBCStatementAggregateNodeAttachment value, DataOutputInterface output, EmitterType context) throws IOException {
		context.emitString(output, value.getSql());
		output.writeInt(value.getConnectionId());
		writeAggregateDurationCounter(value.getPrepareCounter(), output, context);
		writeAggregateDurationCounter(value.getExecuteCounter(), output, context);
		writeAggregateDurationCounter(value.getExecuteBatchCounter(), output, context);
		writeAggregateDurationCounter(value.getExceptionCounter(), output, context);
	}
}
