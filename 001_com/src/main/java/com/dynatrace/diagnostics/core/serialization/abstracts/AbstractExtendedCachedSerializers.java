package com.dynatrace.diagnostics.core.serialization.abstracts;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * The emitter and resolver that another part adds to the serializers of one stream: it writes and
 * reads that part's own types and looks their serializers up in the factory of the stream it is
 * added to ({@link #rootFactory}), for the stream's version. Made by
 * {@link DefaultExtensionPointSerializer} on the first use in a stream, with the no-argument
 * constructor, and bound to the stream by {@link #init}.
 */
public abstract class AbstractExtendedCachedSerializers<RootEmitterType extends EmitterInterface, RootResolverType extends ResolverInterface, CustomEmitterType, CustomResolverType> {

	protected CommonSerializationFactory<?, ?> rootFactory;

	protected Version currentVersion;

	protected RootEmitterType rootEmitter;

	protected RootResolverType rootResolver;

	/** Binds this set to the serializers of one stream. */
	public void init(CommonSerializationFactory<?, ?> factory, Version version, RootEmitterType emitter, RootResolverType resolver) {
		this.rootFactory = factory;
		this.currentVersion = version;
		this.rootEmitter = emitter;
		this.rootResolver = resolver;
	}

	public Version getVersion() {
		return currentVersion;
	}
}
