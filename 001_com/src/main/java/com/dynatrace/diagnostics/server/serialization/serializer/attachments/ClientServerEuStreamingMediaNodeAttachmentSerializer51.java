/*
 * Encodes a streaming-media attachment as thirteen values in a fixed order. These are the media
 * type and source strings, a duration, two flags, a maximum play time, three long counters, the
 * remote IP and URL as confidential strings, and then the user agent and session id. serialize
 * writes each value through the output stream or the emitter, and deserialize reads them in the
 * same order straight into the attachment's constructor. Because that call depends on argument
 * position, the constructor's parameter list, the read order and the write order must all agree.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.attachments;

import com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment;
import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractSerializer;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * Serializer for {@link com.dynatrace.diagnostics.core.datacenter.shared.EuStreamingMediaNodeAttachment}
 */
public class ClientServerEuStreamingMediaNodeAttachmentSerializer51<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAttachmentBaseSerializer30<EuStreamingMediaNodeAttachment, EmitterType, ResolverType> {
	/**
	 * Forwards the version to the base serializer.
	 */
	public ClientServerEuStreamingMediaNodeAttachmentSerializer51(Version version) {
		super(version);
	}

	/**
	 * Supplies a new serializer of this class for the given version.
	 */
	@Override
	public AbstractSerializer<EuStreamingMediaNodeAttachment, EuStreamingMediaNodeAttachment, ? extends EmitterType, ? extends ResolverType, NoContext, NoContext> newInstance(Version version) {
		return new ClientServerEuStreamingMediaNodeAttachmentSerializer51<EmitterType, ResolverType>(version);
	}

	@Override
	public EuStreamingMediaNodeAttachment deserialize(DataInputInterface dii, ClientServerResolverInterface csri) throws IOException {
		// Java evaluates constructor arguments left to right, so the reads below run in the listed
		// order, which is the order serialize wrote the values.
		return new EuStreamingMediaNodeAttachment(
			csri.resolveString(dii),
			csri.resolveString(dii),
			dii.readFloat(),
			dii.readBoolean(),
			dii.readBoolean(),
			dii.readFloat(),
			dii.readLong(),
			dii.readLong(),
			dii.readLong(),
			csri.resolveConfidentialString(dii),
			csri.resolveConfidentialString(dii),
			csri.resolveString(dii),
			csri.resolveString(dii)
		);
	}

	@Override
	public void serialize(EuStreamingMediaNodeAttachment t, DataOutputInterface doi, ClientServerEmitterInterface csei) throws IOException {
		csei.emitString(doi, t.getMediaType());
		csei.emitString(doi, t.getSource());
		doi.writeFloat(t.getDuration());
		doi.writeBoolean(t.isUserTriggered());
		doi.writeBoolean(t.isWatchedUntilEnd());
		doi.writeFloat(t.getMaxPlayTime());
		doi.writeLong(t.getPlayTime());
		doi.writeLong(t.getBufferingCount());
		doi.writeLong(t.getBufferingTime());
		// The emitter gets a category with each confidential value: client IP address for the
		// remote IP and client-side request URI for the URL. deserialize reads both back with
		// resolveConfidentialString.
		csei.emitConfidentialString(doi, t.getRemoteIp(), ConfidentialStringType.ClientIPAdress);
		csei.emitConfidentialString(doi, t.getUrl(), ConfidentialStringType.ClientSideRequestUri);
		csei.emitString(doi, t.getUserAgent());
		csei.emitString(doi, t.getSessionId());
	}
}
