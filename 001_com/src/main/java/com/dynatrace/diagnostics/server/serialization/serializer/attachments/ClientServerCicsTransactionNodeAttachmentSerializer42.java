package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.CicsTransactionNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Wire layout: transaction id, call type as one ordinal byte, sys id, task id int, unit-of-work id
 * long.
 */
public class ClientServerCicsTransactionNodeAttachmentSerializer42<EmitterType extends ClientServerEmitterInterface,
	ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<CicsTransactionNodeAttachment, EmitterType, ResolverType> {

	public ClientServerCicsTransactionNodeAttachmentSerializer42(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<CicsTransactionNodeAttachment, CicsTransactionNodeAttachment, ? extends EmitterType, ? extends ResolverType,
			NoContext, NoContext> newInstance(Version version) {
		return new ClientServerCicsTransactionNodeAttachmentSerializer42<>(version);
	}

	@Override
	public CicsTransactionNodeAttachment deserialize(DataInputInterface input, ClientServerResolverInterface resolver)  throws IOException {
		
		String transactionIdString = resolver.resolveString(input);
		// The call type travels as its enum ordinal, so the constant order of TransactionCallType
		// is part of the format. Reordering or inserting constants changes how stored data
		// decodes.
		AbstractZosTransactionNodeAttachment.TransactionCallType callType = AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd(input.readByte());
		String sysId = resolver.resolveString(input);
		int taskId = input.readInt();
		long unitOfWorkId = input.readLong();
		
		return new CicsTransactionNodeAttachment(transactionIdString,
			callType,
			sysId,
			taskId,
			unitOfWorkId);
	}

	@Override
	public void serialize(CicsTransactionNodeAttachment object, DataOutputInterface output, ClientServerEmitterInterface emitter) throws IOException {
		emitter.emitString(output, object.getTransactionId());
		// The cast to byte keeps only the low 8 bits of the ordinal, so every ordinal must fit in
		// one byte to survive the round trip.
		output.writeByte((byte) object.getTransactionCallType().ordinal());
		emitter.emitString(output, object.getSysId());
		output.writeInt(object.getTaskId());
		output.writeLong(object.getUnitOfWorkId());
	}
}
