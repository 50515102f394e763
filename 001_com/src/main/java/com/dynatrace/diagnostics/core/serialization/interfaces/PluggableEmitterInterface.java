package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;

import java.io.IOException;

/**
 * An emitter whose serializers can come from plug-ins (analyzer records and keys).
 */
public interface PluggableEmitterInterface extends EmitterInterface {

	/**
	 * @return the serializers of the given plug-in on this stream, in the version both sides
	 *         agreed on for the plug-in
	 * @throws IOException if the plug-in has no serializers on this stream
	 */
	@SuppressWarnings("rawtypes")
	AbstractCachedSerializers getPluginEmitter(String pluginId) throws IOException;
}
