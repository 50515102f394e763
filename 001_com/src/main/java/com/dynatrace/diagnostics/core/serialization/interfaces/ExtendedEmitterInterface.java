package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * An emitter added to an {@link ExtendableEmitterInterface}; it writes the types of the part that added it.
 */
public interface ExtendedEmitterInterface extends EmitterInterface {
}
