/*
 * Converts a SQL node attachment to and from a binary stream. The layout is an int row count, the
 * SQL text as a confidential string, then the bind keys and bind values as two confidential string
 * arrays. Writing tags the SQL text with both bind types and each array with its own type. Reading
 * pulls the same four items back in the same order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.SQLNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerSQLAttachmentSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends ClientServerAttachmentBaseSerializer30<SQLNodeAttachment, EmitterType, ResolverType> {

	public ClientServerSQLAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public SQLNodeAttachment deserialize(DataInputInterface dii, ResolverType csri) throws IOException {
		SQLNodeAttachment attachment = new SQLNodeAttachment();
		attachment.setRowCount(dii.readInt());
		attachment.setSql(csri.resolveConfidentialString(dii));
		// Java evaluates arguments left to right, so the first array read is the keys and the
		// second is the values, matching the order serialize writes them.
		attachment.setBindParams(csri.resolveConfidentialStringArray(dii), csri.resolveConfidentialStringArray(dii));
		return attachment;
	}

	@Override
	public void serialize(SQLNodeAttachment attachment, DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeInt(attachment.getRowCount());
		// The SQL text is tagged with both the bind key type and the bind value type, unlike the
		// arrays, which each get one.
		csei.emitConfidentialSQLString(doi, attachment.getSql(), new ConfidentialStringType[] {ConfidentialStringType.SQLBindKeys, ConfidentialStringType.SQLBindValues});
		csei.emitConfidentialStringArray(doi, attachment.getBindKeys(), ConfidentialStringType.SQLBindKeys);
		csei.emitConfidentialStringArray(doi, attachment.getBindValues(), ConfidentialStringType.SQLBindValues);
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<SQLNodeAttachment, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSQLAttachmentSerializer30<>(version);
	}

}
