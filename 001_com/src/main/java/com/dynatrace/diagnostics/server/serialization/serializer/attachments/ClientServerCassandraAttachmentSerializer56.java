package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Extends the layout above by putting the query string and a communication-side byte before the
 * external-request flag, which stays last.
 */
public class ClientServerCassandraAttachmentSerializer56<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<CassandraNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCassandraAttachmentSerializer56(Version version) {
		super(version);
	}

	@Override
	public CassandraNodeAttachment deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		// Arguments are evaluated left to right, so this call reads column family, consistency,
		// row count, query and side in wire order.
		CassandraNodeAttachment ret = new CassandraNodeAttachment(resolver.resolveString(input), input.readInt(), input.readInt(),
				resolver.resolveString(input), input.readByte());
		ret.setIsExternalCommunicationRequest(input.readBoolean());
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
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<CassandraNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerCassandraAttachmentSerializer56<>(version);
	}

}
