/*
 * Encodes an IMS transaction execution attachment in a shorter layout: the PSB name and the
 * unit-of-work id as strings, then the schedule count, commit count, execution class and current
 * priority as int, int, short and byte. Unlike the layout in
 * ClientServerImsTransactionExecutionNodeAttachmentSerializer63, this one carries neither a
 * transaction id nor a call type. serialize skips both, and deserialize fills them with fixed
 * values, so a round trip through this class does not keep them.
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

public class ClientServerImsTransactionExecutionNodeAttachmentSerializer56
<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<ImsTransactionExecutionNodeAttachment, EmitterType, ResolverType> {

	public ClientServerImsTransactionExecutionNodeAttachmentSerializer56(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<ImsTransactionExecutionNodeAttachment,
	ImsTransactionExecutionNodeAttachment,
	? extends EmitterType, ? extends ResolverType,
	NoContext, NoContext> newInstance(Version targetVersion) {
		// Returns a new serializer of this same class for targetVersion; nothing in the read or
		// write code here looks at the version.
		return new ClientServerImsTransactionExecutionNodeAttachmentSerializer56<EmitterType, ResolverType>(targetVersion);
	}

	@Override
	public ImsTransactionExecutionNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri)
			throws IOException {
		String psbName = csri.resolveString(dii);
		String unitOfWorkId = csri.resolveString(dii);
		
		// The four numbers are read in exactly the widths serialize writes them (int, int, short,
		// byte); reading any other width would shift every later value on the stream.
		int scheduleCount = dii.readInt();
		int commitCount = dii.readInt();
		short executionClass = dii.readShort();
		byte currentPriority = dii.readByte();
		
		// this format carries no transaction id or call type; use defaults
		AbstractZosTransactionNodeAttachment.TransactionCallType type = AbstractZosTransactionNodeAttachment.TransactionCallType.fromProtocolId((byte) 0);
		// The constructor takes transaction id, call type, PSB name, unit-of-work id and then the
		// four numbers, which differs from the stream order, where the PSB name and the
		// unit-of-work id come first.
		return new ImsTransactionExecutionNodeAttachment("", type, psbName, unitOfWorkId, 
				scheduleCount, commitCount, executionClass, currentPriority);
	}

	@Override
	public void serialize(ImsTransactionExecutionNodeAttachment attachment, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		// Writes the same six fields in the order deserialize reads them; the transaction id and
		// the call type are never read from the attachment, so they are not sent.
		csei.emitString(doi, attachment.getPsbName());
		csei.emitString(doi, attachment.getUnitOfWorkId());
		
		doi.writeInt(attachment.getScheduleCount());
		doi.writeInt(attachment.getCommitCount());
		doi.writeShort(attachment.getExecutionClass());
		doi.writeByte(attachment.getCurrentPriority());
	}
}
