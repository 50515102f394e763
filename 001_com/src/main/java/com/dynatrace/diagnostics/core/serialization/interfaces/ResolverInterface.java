package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * Root type of every resolver, the reading counterpart of {@link EmitterInterface}.
 */
public interface ResolverInterface {
}
