/*
 * Encodes an IMS transaction execution attachment. It uses the same six leading fields as
 * ClientServerImsTransactionExecutionNodeAttachmentSerializer56 (PSB name, unit-of-work id,
 * schedule count, commit count, execution class, current priority), then appends the transaction
 * id string and the call type as one byte. Because the two extra fields sit at the end, the first
 * six values are laid out just as in that class. The reader and the writer here must keep all
 * eight fields in step.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionExecutionNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerImsTransactionExecutionNodeAttachmentSerializer63
<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<ImsTransactionExecutionNodeAttachment, EmitterType, ResolverType> {

	public ClientServerImsTransactionExecutionNodeAttachmentSerializer63(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<ImsTransactionExecutionNodeAttachment,
	ImsTransactionExecutionNodeAttachment,
	? extends EmitterType, ? extends ResolverType,
	NoContext, NoContext> newInstance(Version targetVersion) {
		// Returns a new serializer of this class for targetVersion; the read and write code does
		// not consult the version.
		return new ClientServerImsTransactionExecutionNodeAttachmentSerializer63<EmitterType, ResolverType>(targetVersion);
	}

	@Override
	public ImsTransactionExecutionNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri)
			throws IOException {
		String psbName = csri.resolveString(dii);
		String unitOfWorkId = csri.resolveString(dii);
		
		int scheduleCount = dii.readInt();
		int commitCount = dii.readInt();
		short executionClass = dii.readShort();
		byte currentPriority = dii.readByte();
		// The transaction id and the call type are read only after the four numbers, matching
		// their place at the end of serialize; the constructor call below moves them to the front
		// of its argument list.
		final String transactionId = csri.resolveString(dii);
		// The call type travels as its enum ordinal: serialize writes ordinal() as a byte and
		// fromOrd maps it back. Example: a constant with ordinal 2 is written as byte 2 and read
		// back through fromOrd(2), so inserting or reordering enum constants changes which type an
		// already-written byte means.
		AbstractZosTransactionNodeAttachment.TransactionCallType type = AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd(dii.readByte());
		
		return new ImsTransactionExecutionNodeAttachment(transactionId, type, psbName, unitOfWorkId, 
				scheduleCount, commitCount, executionClass, currentPriority);
	}

	@Override
	public void serialize(ImsTransactionExecutionNodeAttachment attachment, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		csei.emitString(doi, attachment.getPsbName());
		csei.emitString(doi, attachment.getUnitOfWorkId());
		
		doi.writeInt(attachment.getScheduleCount());
		doi.writeInt(attachment.getCommitCount());
		doi.writeShort(attachment.getExecutionClass());
		doi.writeByte(attachment.getCurrentPriority());
		csei.emitString(doi, attachment.getTransactionId());
		// The cast keeps only the low 8 bits of the ordinal, so an ordinal above 127 would reach
		// the stream as a negative Java byte.
		doi.writeByte((byte) attachment.getTransactionCallType().ordinal());
	}
}
