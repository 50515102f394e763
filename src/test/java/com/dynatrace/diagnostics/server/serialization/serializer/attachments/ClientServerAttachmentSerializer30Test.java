/*
 * Writes four kinds of node attachment one after another into a single byte stream with the
 * attachment serializer set up for a 3.0 release peer, then reads them back in the same order. As
 * the test name says, these attachments are written as their id alone, so the check compares only
 * the class of each object read with the class of the one written, never a field.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ApplicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.AsyncRequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.SyncNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WaitNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ClientServerAttachmentSerializer30Test {

	@Test
	void attachmentsWrittenAsTheirIdAloneAreReadBack() throws IOException {
		ClientServerAttachmentSerializer30<ClientServerEmitterInterface, ClientServerResolverInterface> serializer =
				new ClientServerAttachmentSerializer30<>(Version.version_3_0_0_release);
		// Each attachment comes from its no-argument constructor, since the check needs nothing
		// but its type.
		AbstractNodeAttachment[] attachments = { new WaitNodeAttachment(), new ApplicationNodeAttachment(), new SyncNodeAttachment(),
				new AsyncRequestNodeAttachment() };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper out = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		for (AbstractNodeAttachment attachment : attachments) {
			serializer.serialize(attachment, out, ClientServerStreams.connectionSerializers().getEmitter());
		}
		// One input stream over all the bytes serves every read, so each deserialize call must
		// consume exactly what its serialize call wrote, or the next attachment comes out as the
		// wrong class.
		DataInputStreamWrapper in = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		for (AbstractNodeAttachment attachment : attachments) {
			assertEquals(attachment.getClass(), serializer.deserialize(in, ClientServerStreams.connectionSerializers().getResolver()).getClass());
		}
	}
}
