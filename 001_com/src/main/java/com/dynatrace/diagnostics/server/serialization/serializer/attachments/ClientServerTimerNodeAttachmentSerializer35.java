/*
 * Converts a timer attachment to and from a stream. The layout is the timer id as an int, then the
 * timer name and the test run id as strings. The strings are written through the context emitter
 * and read back through the matching resolver. There are no markers in the stream, so serialize
 * and deserialize must keep this exact order.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.TimerNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerTimerNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
	extends ClientServerAttachmentBaseSerializer30<TimerNodeAttachment, EmitterType, ResolverType> {

	public ClientServerTimerNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	@Override
	public AbstractSerializer<TimerNodeAttachment, TimerNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(
			Version version) {
		// Each call returns a new serializer of this class for the given version, with no choice
		// made by version.
		return new ClientServerTimerNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public TimerNodeAttachment deserialize(DataInputInterface input, ResolverType context)
			throws IOException {
		TimerNodeAttachment value = new TimerNodeAttachment();

		// The id is read before the strings, and the name before the test run id, because the
		// strings are matched by position.
		value.setTimerId(input.readInt());
		value.setTimerName(context.resolveString(input));
		value.setTestRunID(context.resolveString(input));
		return value;
	}

	@Override
	public void serialize(TimerNodeAttachment value, DataOutputInterface output, EmitterType context)
			throws IOException {
		// The write order mirrors deserialize: id, timer name, test run id.
		output.writeInt(value.getTimerId());
		context.emitString(output, value.getTimerName());
		context.emitString(output, value.getTestRunID());
	}
}
