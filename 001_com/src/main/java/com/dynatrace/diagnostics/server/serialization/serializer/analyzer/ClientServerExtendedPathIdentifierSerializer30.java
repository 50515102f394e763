/*
 * Reads and writes an extended path identifier. First comes a presence flag, and when it is true
 * the path identifier part follows, uncached. After that comes a fixed tail: duration as a double,
 * start time as a long, then flags and API categories as shorts.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ClientServerExtendedPathIdentifierSerializer30<
		ExtendedPathIdentifierType extends ExtendedPathIdentifier,
		EmitterType extends ClientServerEmitterInterface,
		ResolverType extends ClientServerResolverInterface
	>
	extends DefaultSerializer<ExtendedPathIdentifierType, EmitterType, ResolverType> {

	public ClientServerExtendedPathIdentifierSerializer30(final Version currentVersion) {
		super(currentVersion);
	}

	@Override
	public ClientServerExtendedPathIdentifierSerializer30<ExtendedPathIdentifierType, EmitterType, ResolverType> newInstance(
		final Version version
		) {
		return new ClientServerExtendedPathIdentifierSerializer30<ExtendedPathIdentifierType, EmitterType, ResolverType>(
			version);
	}

	/**
	 * Always creates a plain ExtendedPathIdentifier and fills it in place; the casts to the
	 * generic type are unchecked.
	 */
	@Override
	public ExtendedPathIdentifierType deserialize(final DataInputInterface dii, final ResolverType csri)
		throws IOException {

		ExtendedPathIdentifier extendedPathIdentifier = new ExtendedPathIdentifier();
		deserialize((ExtendedPathIdentifierType)extendedPathIdentifier, dii, csri);
		return (ExtendedPathIdentifierType)extendedPathIdentifier;
	}

	@Override
	public void deserialize(
		final ExtendedPathIdentifierType extendedPathIdentifier,
		final DataInputInterface dii,
		final ResolverType csri
		)
		throws IOException {

		// When the flag is false, the path identifier part is left untouched and only the fixed
		// tail is read.
		if (dii.readBoolean()) {
			csri.resolvePathIdentifierUnCached(dii, extendedPathIdentifier);
		}

		// The tail is a fixed 20 bytes: 8 for the double, 8 for the long and 2 for each short.
		extendedPathIdentifier.setDuration(dii.readDouble());
		extendedPathIdentifier.setStartTime(dii.readLong());
		extendedPathIdentifier.setFlags(dii.readShort());
		extendedPathIdentifier.setAPICategories(dii.readShort());
	}

	@Override
	public void serialize(
		final ExtendedPathIdentifierType extendedPathIdentifier,
		final DataOutputInterface doi,
		final EmitterType csei
		)
		throws IOException {

		ExtendedPathIdentifier pathIdentifier = extendedPathIdentifier;
		// The flag written here must be read first by deserialize, which uses it to decide whether
		// resolvePathIdentifierUnCached is called.
		if (pathIdentifier != null) {
			doi.writeBoolean(true);
			csei.emitPathIdentifierUnCached(doi, pathIdentifier);
		} else {
			doi.writeBoolean(false);
		}
		// The tail is written in the same order deserialize reads it: duration, start time, flags,
		// then API categories.
		doi.writeDouble(extendedPathIdentifier.getDuration());
		doi.writeLong(extendedPathIdentifier.getStartTime());
		doi.writeShort(extendedPathIdentifier.getFlags());
		doi.writeShort(extendedPathIdentifier.getAPICategories());
	}

}
