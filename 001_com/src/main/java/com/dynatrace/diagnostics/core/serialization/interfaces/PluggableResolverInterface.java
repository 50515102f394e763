package com.dynatrace.diagnostics.core.serialization.interfaces;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;

import java.io.IOException;

/**
 * A resolver whose serializers can come from plug-ins; the reading counterpart of {@link PluggableEmitterInterface}.
 */
public interface PluggableResolverInterface extends ResolverInterface {

	/**
	 * @return the serializers of the given plug-in on this stream, in the version both sides
	 *         agreed on for the plug-in
	 * @throws IOException if the plug-in has no serializers on this stream
	 */
	@SuppressWarnings("rawtypes")
	AbstractCachedSerializers getPluginResolver(String pluginId) throws IOException;
}
