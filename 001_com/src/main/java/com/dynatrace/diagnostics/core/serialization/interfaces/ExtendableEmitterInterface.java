package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * An emitter that further emitters can be added to, so that serializers of types from other parts (client dashlets, plug-ins) can write through it.
 */
public interface ExtendableEmitterInterface extends EmitterInterface {
}
