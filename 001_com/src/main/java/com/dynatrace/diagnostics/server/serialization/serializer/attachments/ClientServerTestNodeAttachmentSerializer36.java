/*
 * Adds two strings, parameters and class name, to the test-attachment layout handled by the parent
 * serializer. They are written after everything the parent writes and read back in the same place.
 * newInstance chooses the layout: versions below the 3.6.0 release get the parent serializer
 * without the extra strings, and other versions get this class. A peer on an older version
 * therefore receives and sends the shorter layout.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.TestNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerTestNodeAttachmentSerializer36<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerTestNodeAttachmentSerializer35<EmitterType, ResolverType> {

	public ClientServerTestNodeAttachmentSerializer36(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<TestNodeAttachment, TestNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// With a version below the 3.6.0 release, the parent serializer is returned. A null
		// version skips this check and gets this class with the longer layout.
		if (version != null && version.isVersionLess(Version.version_3_6_0_release)) {
			return new ClientServerTestNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
		}
		return new ClientServerTestNodeAttachmentSerializer36<EmitterType, ResolverType>(version);
	}

	@Override
	public TestNodeAttachment deserialize(DataInputInterface input, ResolverType context)
			throws IOException {
		// The parent reads its fields first because serialize calls the parent before writing the
		// two extra strings.
		TestNodeAttachment value = super.deserialize(input, context);

		// Parameters come before the class name, which matches the write order.
		value.setParameters(context.resolveString(input));
		value.setClassName(context.resolveString(input));

		return value;
	}

	@Override
	public void serialize(TestNodeAttachment value, DataOutputInterface output, EmitterType context)
			throws IOException {
		// The parent's fields are written first so that deserialize can read them before the two
		// added strings.
		super.serialize(value, output, context);

		// These strings are written only by this class, so a reader using the parent layout would
		// stop before them.
		context.emitString(output, value.getParameters());
		context.emitString(output, value.getClassName());
	}
}
