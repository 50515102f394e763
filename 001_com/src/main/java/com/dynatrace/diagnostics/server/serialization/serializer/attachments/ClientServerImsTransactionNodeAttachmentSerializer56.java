/*
 * Encodes an IMS transaction node attachment: the transaction id, the call type as an ordinal
 * byte, the terminal name, the user id and the unit-of-work id, then the message segment count as
 * a byte and the message length as an int. deserialize reads the same sequence and passes the
 * values straight to the attachment's constructor, whose argument order matches the stream order.
 * Unlike the execution attachment in
 * ClientServerImsTransactionExecutionNodeAttachmentSerializer56, this layout carries the
 * transaction id and the call type, and puts them at the front.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractZosTransactionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ImsTransactionNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerImsTransactionNodeAttachmentSerializer56
<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<ImsTransactionNodeAttachment, EmitterType, ResolverType> {

	public ClientServerImsTransactionNodeAttachmentSerializer56(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<ImsTransactionNodeAttachment,
	ImsTransactionNodeAttachment,
	? extends EmitterType, ? extends ResolverType,
	NoContext, NoContext> newInstance(Version targetVersion) {
		// Returns a new serializer of this class for targetVersion; the layout below does not vary
		// with the version.
		return new ClientServerImsTransactionNodeAttachmentSerializer56<EmitterType, ResolverType>(targetVersion);
	}

	@Override
	public ImsTransactionNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri)
			throws IOException {
		String transactionId = csri.resolveString(dii);
		// The call type comes through fromOrd on the byte that serialize wrote from ordinal(), so
		// the enum's constant order defines the value on the stream.
		AbstractZosTransactionNodeAttachment.TransactionCallType type = AbstractZosTransactionNodeAttachment.TransactionCallType.fromOrd(dii.readByte());
		// Three strings follow back to back. Since they share a type, swapping any two reads would
		// not fail; it would put, for example, the user id into the terminal name.
		String terminalName = csri.resolveString(dii);
		String userId = csri.resolveString(dii);
		String unitOfWorkId = csri.resolveString(dii);
		
		// The widths must match serialize exactly: one byte for the segment count, then an int for
		// the message length.
		byte messageSegmentCount = dii.readByte();
		int messageLength = dii.readInt();
		return new ImsTransactionNodeAttachment(transactionId, type, terminalName,
				userId, unitOfWorkId, messageSegmentCount, messageLength);
	}

	@Override
	public void serialize(ImsTransactionNodeAttachment attachment, DataOutputInterface doi,
			ClientServerEmitterInterface csei) throws IOException {
		csei.emitString(doi, attachment.getTransactionId());
		doi.writeByte((byte) attachment.getTransactionCallType().ordinal());
		csei.emitString(doi, attachment.getTerminalName());
		csei.emitString(doi, attachment.getUserId());
		csei.emitString(doi, attachment.getUnitOfWorkId());
		
		doi.writeByte(attachment.getMessageSegmentCount());
		doi.writeInt(attachment.getMessageLength());
	}
}
