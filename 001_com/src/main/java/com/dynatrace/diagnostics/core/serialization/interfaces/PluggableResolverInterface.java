package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * A resolver whose serializers can come from plug-ins; the reading counterpart of {@link PluggableEmitterInterface}.
 */
public interface PluggableResolverInterface extends ResolverInterface {
}
