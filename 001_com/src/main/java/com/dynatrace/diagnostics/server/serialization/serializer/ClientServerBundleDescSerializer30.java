/*
 * Converts a bundle description to and from a stream: three strings through the emitter or
 * resolver, a raw long, then a string map. deserialize reads in exactly the order serialize
 * writes. newInstance yields a fresh serializer bound to another stream version and carries no
 * other state.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.net.URL;

/**
 * {@link Version} 3.0: a bundle's symbolic name, version, location and time stamp, then its
 * manifest headers (count -1 for none).
 */
public class ClientServerBundleDescSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<BundleDesc, EmitterType, ResolverType> {

	public ClientServerBundleDescSerializer30(Version version) {
		super(version);
	}

	@Override
	public BundleDesc deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		String symbolicName = resolver.resolveString(in);
		String version = resolver.resolveString(in);
		String url = resolver.resolveString(in);
		// The time stamp is written raw with writeLong, not through the emitter, so it sits
		// between the URL string and the manifest map in the stream.
		long timestamp = in.readLong();
		// Null version or URL strings stay null instead of being parsed. A non-null URL that
		// java.net.URL cannot parse throws MalformedURLException, which is an IOException and so
		// propagates like a read failure.
		BundleDesc bundle = new BundleDesc(url == null ? null : new URL(url), symbolicName,
				version == null ? null : org.osgi.framework.Version.parseVersion(version), timestamp);
		bundle.setManifestInfo(resolver.resolveStringMap(in));
		return bundle;
	}

	@Override
	public void serialize(BundleDesc bundle, DataOutputInterface out, EmitterType emitter) throws IOException {
		emitter.emitString(out, bundle.getSymbolicName());
		// Version and URL go out as their toString forms, which deserialize parses back; a null
		// object is sent as a null string.
		emitter.emitString(out, bundle.getVersion() == null ? null : bundle.getVersion().toString());
		emitter.emitString(out, bundle.getURL() == null ? null : bundle.getURL().toString());
		out.writeLong(bundle.getTimestamp());
		emitter.emitStringMap(out, bundle.getManifestInfo());
	}

	@Override
	public DefaultSerializer<BundleDesc, EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerBundleDescSerializer30<EmitterType, ResolverType>(version);
	}
}
