/*
 * Converts an RGB colour to and from a stream with null allowed. serialize writes a presence
 * boolean and, for a colour, getRGB as one int; deserialize reads the flag and passes the int to
 * the RgbColor constructor. newInstance rebinds to another stream version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.io.IOException;

/**
 * {@link Version} 3.0: a flag for a colour, then its red, green and blue as one int.
 */
public class ClientServerRgbColorSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<RgbColor, EmitterType, ResolverType> {

	public ClientServerRgbColorSerializer30(Version version) {
		super(version);
	}

	@Override
	public RgbColor deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		// A false flag returns null without reading further, so the int is consumed only when the
		// writer sent one.
		return in.readBoolean() ? new RgbColor(in.readInt()) : null;
	}

	@Override
	public void serialize(RgbColor color, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeBoolean(color != null);
		if (color != null) {
			// The packed int goes unchanged to the int constructor on the reading side.
			out.writeInt(color.getRGB());
		}
	}

	@Override
	public DefaultSerializer<RgbColor, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerRgbColorSerializer30<EmitterType, ResolverType>(version);
	}
}
