package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: column family, consistency, row count, query, communication side, external-request
 * flag, then bind keys and bind values as string arrays. Unlike the layouts above, the flag is not
 * last.
 */
public class ClientServerCassandraAttachmentSerializer60<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<CassandraNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCassandraAttachmentSerializer60(Version version) {
		super(version);
	}

	@Override
	public CassandraNodeAttachment deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		// Fields are read into locals first, so the stream order stays explicit and does not
		// depend on the constructor's parameter order.
		String columnFamily = resolver.resolveString(input);
		int consistency = input.readInt();
		int rowCount = input.readInt();
		String query = resolver.resolveString(input);
		byte communicationSide = input.readByte();
		boolean externalRequest = input.readBoolean();

		// Keys are read before values, matching the order serialize emits them.
		String[] bindKeys = resolver.resolveStringArray(input);
		String[] bindValues = resolver.resolveStringArray(input);

		CassandraNodeAttachment ret = new CassandraNodeAttachment(columnFamily, consistency, rowCount,
				query, communicationSide, bindKeys, bindValues);

		ret.setIsExternalCommunicationRequest(externalRequest);

		return ret;
	}

	@Override
	public void serialize(CassandraNodeAttachment object, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, object.getColumnFamily());
		output.writeInt(object.getConsistency());
		output.writeInt(object.getRowCount());
		emitter.emitString(output, object.getQuery());
		output.writeByte(object.getCommunicationSide());
		output.writeBoolean(object.isExternalCommunicationRequest());

		emitter.emitStringArray(output, object.getBindKeys());
		emitter.emitStringArray(output, object.getBindValues());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<CassandraNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerCassandraAttachmentSerializer60<>(version);
	}

}
