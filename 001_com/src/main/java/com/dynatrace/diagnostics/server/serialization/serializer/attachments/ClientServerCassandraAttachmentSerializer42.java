package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.CassandraNodeAttachment;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: column family string, consistency int, row count int, external-request flag.
 */
public class ClientServerCassandraAttachmentSerializer42<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<CassandraNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCassandraAttachmentSerializer42(Version version) {
		super(version);
	}

	@Override
	public CassandraNodeAttachment deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		// Java evaluates constructor arguments left to right, so the stream is read in layout
		// order. Reordering these arguments would change which bytes land in which field.
		CassandraNodeAttachment ret = new CassandraNodeAttachment(resolver.resolveString(input), input.readInt(), input.readInt());
		// The flag is last on the wire, so it can only be read after the constructor call.
		ret.setIsExternalCommunicationRequest(input.readBoolean());
		return ret;
	}

	@Override
	public void serialize(CassandraNodeAttachment object, DataOutputInterface output, EmitterType emitter) throws IOException {
		emitter.emitString(output, object.getColumnFamily());
		output.writeInt(object.getConsistency());
		output.writeInt(object.getRowCount());
		output.writeBoolean(object.isExternalCommunicationRequest());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<CassandraNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerCassandraAttachmentSerializer42<>(version);
	}

}
