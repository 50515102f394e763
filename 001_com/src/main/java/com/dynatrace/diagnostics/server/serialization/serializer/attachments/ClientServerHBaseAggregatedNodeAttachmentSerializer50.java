/*
 * Converts an HBase aggregated node attachment to and from a stream. The stream holds an optional
 * registration block followed by a short and four ints that are always present. A boolean flag
 * comes before the block: true means a table name, a count-prefixed list of family names and a
 * connection-pool id follow. False means nothing follows and the reader leaves the registration
 * unset. All strings go through the context's emitString and resolveString, so the writer and
 * reader must use a matching emitter and resolver.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.HBaseAggregatedNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link HBaseAggregatedNodeAttachment}.
 * 
 * @param <EmitterType> client server emitter interface
 * @param <ResolverType> client server resolver interface
 */
public class ClientServerHBaseAggregatedNodeAttachmentSerializer50<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<HBaseAggregatedNodeAttachment, EmitterType, ResolverType> {

	/**
	 * Creates a new instance with the specified version.
	 * 
	 * @param version Version to serialize with
	 */
	public ClientServerHBaseAggregatedNodeAttachmentSerializer50(Version version) {
		super(version);
	}

	@Override
	public HBaseAggregatedNodeAttachment deserialize(DataInputInterface input, ResolverType context)
			throws IOException {
		HBaseAggregatedNodeAttachment value = new HBaseAggregatedNodeAttachment();

		// This flag is the only sign of whether a registration block follows. It must be read
		// before anything else, because the write side emits it first.
		boolean notNull = input.readBoolean();

		if (notNull) {
			String tableName = context.resolveString(input);
			// The family count sizes the array directly, so a count of 0 gives an empty families
			// array. A negative count would make Java throw NegativeArraySizeException.
			String[] families = new String[input.readInt()];
			for (int i = 0; i < families.length; i++) {
				families[i] = context.resolveString(input);
			}
			int connectionPoolId = input.readInt();

			// The registration is built only when the flag was true. Otherwise the attachment
			// keeps whatever registration its constructor left.
			HBaseAggregatedNodeAttachment.OperationRegistration registration = new HBaseAggregatedNodeAttachment.OperationRegistration(
					tableName, families, connectionPoolId);

			value.setRegistration(registration);
		}

		// These trailing fields are read whether or not the flag was set. Their order (typeId as a
		// short, then executions, roundTrips, rowCount and numSubCounters as ints) must match the
		// end of serialize.
		value.setTypeId(input.readShort());
		value.setExecutions(input.readInt());
		value.setRoundTrips(input.readInt());
		value.setRowCount(input.readInt());
		value.setNumSubCounters(input.readInt());
		return value;
	}

	@Override
	public void serialize(HBaseAggregatedNodeAttachment value, DataOutputInterface output, EmitterType context)
			throws IOException {
		HBaseAggregatedNodeAttachment.OperationRegistration registration = value.getRegistration();

		// A null registration writes false and skips the whole block, so the reader then goes
		// straight to the trailing counters.
		boolean notNull = registration != null;

		output.writeBoolean(notNull);

		if (notNull) {
			context.emitString(output, registration.getTableName());

			String[] families = registration.getFamilies();
			// When a registration is present, its families array must not be null, because its
			// length is read here. The count is written first so the reader can size its array
			// before it reads the names.
			output.writeInt(families.length);
			for (String family : families) {
				context.emitString(output, family);
			}

			output.writeInt(registration.getConnectionPoolId());
		}

		// These fields are written even without a registration, which keeps the fixed tail that
		// deserialize always expects.
		output.writeShort(value.getTypeId());
		output.writeInt(value.getExecutions());
		output.writeInt(value.getRoundTrips());
		output.writeInt(value.getRowCount());
		output.writeInt(value.getNumSubCounters());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<HBaseAggregatedNodeAttachment, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ClientServerHBaseAggregatedNodeAttachmentSerializer50<EmitterType, ResolverType>(version);
	}
}
