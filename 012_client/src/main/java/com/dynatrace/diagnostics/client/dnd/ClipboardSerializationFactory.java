/*
 * Holds one shared factory, created when the class loads, that hands out cached serializers for
 * clipboard data. Every call to getCachedSerializerHandler builds a new ClipboardCachedSerializers
 * bound to this factory and to Version.current.
 */
package com.dynatrace.diagnostics.client.dnd;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

public class ClipboardSerializationFactory extends ClientServerSerializationFactory<ClipboardEmitterInterface, ClipboardResolverInterface> {
	private static ClipboardSerializationFactory INSTANCE = new ClipboardSerializationFactory();

	/**
	 * Returns the same instance on every call.
	 */
	public static ClipboardSerializationFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * A fresh object is created per call; nothing is cached in the factory itself.
	 */
	@Override
	public AbstractCachedSerializers<ClipboardEmitterInterface, ClipboardResolverInterface> getCachedSerializerHandler(Version serializationVersion) {
		// the requested version is ignored; serializers always use the current version
		return new ClipboardCachedSerializers(this, Version.current);
	}
}
