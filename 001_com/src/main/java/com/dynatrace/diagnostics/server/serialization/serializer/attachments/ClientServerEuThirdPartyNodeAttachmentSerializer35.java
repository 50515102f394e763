/*
 * Encodes a third-party resource attachment and reads it back in the same order. The record holds
 * a resource type ordinal, failed and interrupted flags, URL and action name strings, start and
 * stop doubles, and two W3C resource-timing doubles. The first seven values go to the attachment's
 * constructor, and the two W3C times are set afterwards through setters because the constructor
 * takes only seven. Write and read order must stay identical, since each value is found purely by
 * its position.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment}
 */
@SuppressWarnings("deprecation")
public class ClientServerEuThirdPartyNodeAttachmentSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EuThirdPartyNodeAttachment, EmitterType, ResolverType> {
	/**
	 * Forwards the version to the base serializer.
	 */
	public ClientServerEuThirdPartyNodeAttachmentSerializer35(Version version) {
		super(version);
	}

	/**
	 * Returns a new instance of this serializer for the given version.
	 */
	@Override
	public AbstractSerializer<EuThirdPartyNodeAttachment, EuThirdPartyNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerEuThirdPartyNodeAttachmentSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public EuThirdPartyNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		// Constructor arguments are evaluated left to right, so the reads happen in the listed
		// order; the type comes from a full int decoded by EuResourceType.fromOrdinal.
		EuThirdPartyNodeAttachment t = new EuThirdPartyNodeAttachment(
				EuResourceType.fromOrdinal(dii.readInt()),
				dii.readBoolean(),
				dii.readBoolean(),
				csri.resolveString(dii),
				csri.resolveString(dii),
				dii.readDouble(),
				dii.readDouble());
		// These two reads must follow the constructor call, whose arguments consume the seven
		// earlier values.
		t.setW3CResourceTimingStartTime(dii.readDouble());
		t.setW3CResourceTimingStopTime(dii.readDouble());
		return t;
	}

	@Override
	public void serialize(EuThirdPartyNodeAttachment t, DataOutputInterface dii, ClientServerEmitterInterface csri) throws IOException {
		// The type is stored as its enum ordinal in a full int, so reordering the EuResourceType
		// constants changes how stored values decode.
		dii.writeInt(t.getType().ordinal());
		dii.writeBoolean(t.isFailed());
		dii.writeBoolean(t.isInterrupted());
		csri.emitString(dii, t.getUrl());
		csri.emitString(dii, t.getActionName());
		dii.writeDouble(t.getStart());
		dii.writeDouble(t.getStop());
		dii.writeDouble(t.getW3CResourceTimingStartTime());
		dii.writeDouble(t.getW3CResourceTimingStopTime());
	}
}
