/*
 * Encodes a JDBC node attachment as a single int, the number of rows returned, and decodes it into
 * a fresh attachment. No strings are involved, so the emitter and the resolver parameters go
 * unused in both directions.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.JDBCNodeAttachment;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerJDBCAttachmentSerializer30
		<EmitterType extends ClientServerEmitterInterface, 
		 ResolverType extends ClientServerResolverInterface>
extends ClientServerAttachmentBaseSerializer30<JDBCNodeAttachment, EmitterType, ResolverType>{
	
	public ClientServerJDBCAttachmentSerializer30(Version version) {
		super(version);
	}

	@Override
	public JDBCNodeAttachment deserialize(DataInputInterface dii,
			ResolverType csri) throws IOException {
		// Only the rows-returned count is set; every other field of the attachment keeps the value
		// its no-argument constructor leaves.
		JDBCNodeAttachment attachment = new JDBCNodeAttachment();
		attachment.setRowsReturned(dii.readInt());
		return attachment;
	}
	
	@Override
	public void serialize(JDBCNodeAttachment attachment, 
			DataOutputInterface doi, EmitterType csei) throws IOException {
		doi.writeInt(attachment.getRowsReturned());
	}

	@Override
	public ClientServerAttachmentBaseSerializer30<JDBCNodeAttachment, EmitterType, ResolverType>
			newInstance(Version targetVersion) {
		// Creates another serializer of this class for targetVersion; the single-int layout does
		// not change with the version in this class.
		return new ClientServerJDBCAttachmentSerializer30<EmitterType, ResolverType>(targetVersion);
	}

}
