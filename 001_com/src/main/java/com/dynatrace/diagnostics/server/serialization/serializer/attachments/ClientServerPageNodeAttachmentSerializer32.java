/*
 * Converts a page attachment to and from a stream. The layout is the page id as an int, the
 * first-event timestamp as a double, then the URL and the test run id. The two strings are written
 * through the context emitter and read back through the matching resolver. Both directions follow
 * the same order with no markers, so a field changed on one side must be changed on the other.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.PageNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerPageNodeAttachmentSerializer32<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<PageNodeAttachment, EmitterType, ResolverType> {

	public ClientServerPageNodeAttachmentSerializer32(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<PageNodeAttachment, PageNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// Each call returns a new serializer of this class for the given version, with no choice
		// made by version.
		return new ClientServerPageNodeAttachmentSerializer32<EmitterType, ResolverType>(version);
	}

	/**
	 * The context parameter is typed as the resolver interface instead of the generic
	 * ResolverType. This still overrides the parent method, and only resolveString is used.
	 */
	@Override
	public PageNodeAttachment deserialize(DataInputInterface input, ClientServerResolverInterface context)
			throws IOException {
		PageNodeAttachment value = new PageNodeAttachment();

		// The numeric fields come before the strings, in the same order that serialize writes
		// them.
		value.setPageId(input.readInt());
		value.setFirstEventTimestamp(input.readDouble());
		// The URL must be resolved before the test run id, because the strings are matched by
		// position.
		value.setUrl(context.resolveString(input));
		value.setTestRunID(context.resolveString(input));
		return value;
	}

	@Override
	public void serialize(PageNodeAttachment value, DataOutputInterface output, ClientServerEmitterInterface context)
			throws IOException {
		// The write order must match deserialize: page id, timestamp, URL, test run id.
		output.writeInt(value.getPageId());
		output.writeDouble(value.getFirstEventTimestamp());
		context.emitString(output, value.getUrl());
		context.emitString(output, value.getTestRunID());
	}
}
