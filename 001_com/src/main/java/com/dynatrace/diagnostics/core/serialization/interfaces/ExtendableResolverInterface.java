package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * A resolver that further resolvers can be added to; the reading counterpart of {@link ExtendableEmitterInterface}.
 */
public interface ExtendableResolverInterface extends ResolverInterface {
}
