/*
 * Reads and writes an update bundle as three strings (symbolic name, version text and checksum),
 * followed by one boolean only when the inherited currentVersion is below 6.1.0. Both directions
 * are final, so a subclass changes only the bundle object built on read, through createBundle, and
 * the boolean written for older formats, through legacyFlag. Reading and writing test the same
 * version condition, which keeps the field sequence aligned in both directions.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import com.dynatrace.diagnostics.bootstrap.UpdateBundle;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public abstract class AbstractUpdateBundleSerializer<UpdateBundleType extends UpdateBundle, EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface> extends DefaultSerializer<UpdateBundleType, EmitterType, ResolverType> {
	public AbstractUpdateBundleSerializer(Version emulatedVersion) {
		super(emulatedVersion);
	}

	@Override
	public final UpdateBundleType deserialize(DataInputInterface input, ResolverType resolver) throws IOException {
		String name = resolver.resolveString(input);
		// The version text is parsed by the OSGi Version constructor, which throws
		// IllegalArgumentException for text it cannot parse.
		org.osgi.framework.Version version = new org.osgi.framework.Version(resolver.resolveString(input));
		String checksum = resolver.resolveString(input);
		// Older formats carry one extra boolean, which must be consumed to keep the stream in
		// position, but its value is dropped.
		if (currentVersion.isVersionLess(Version.version_6_1_0_release)){
			@SuppressWarnings("unused")
			boolean isLegacyBundle = input.readBoolean();
		}

		// The checksum is applied after construction because createBundle receives only the name
		// and the version.
		UpdateBundleType updateBundle = createBundle(name, version);
		updateBundle.setChecksum(checksum);
		return updateBundle;
	}

	abstract UpdateBundleType createBundle(String name, org.osgi.framework.Version version);

	@Override
	public final void serialize(UpdateBundleType object, DataOutputInterface output, EmitterType emitter) throws IOException {
		serialize(object, output, emitter, true);
	}

	public final void serialize(UpdateBundleType object, DataOutputInterface output, EmitterType emitter, boolean includeChecksum) throws IOException {
		emitter.emitString(output, object.getSymbolicName());
		emitter.emitString(output, object.getVersion().toString());
		// When the checksum is left out, the placeholder text is written instead, and a reader
		// then stores that placeholder as the bundle's checksum.
		emitter.emitString(output, includeChecksum ? object.getChecksum() : "<NO_CHECKSUM>");

		if (currentVersion.isVersionLess(Version.version_6_1_0_release)){
			output.writeBoolean(legacyFlag());
		}
	}

	@Deprecated
	/**
	 * For compatibility with versions older than 6.1.0. Newer versions don't use
	 * this flag anymore, but older ones still expect it to be serialized.
	 */
	abstract boolean legacyFlag();
}
