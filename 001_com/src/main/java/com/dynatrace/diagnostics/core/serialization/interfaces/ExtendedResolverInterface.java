package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * A resolver added to an {@link ExtendableResolverInterface}; it reads the types of the part that added it.
 */
public interface ExtendedResolverInterface extends ResolverInterface {
}
