package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * An emitter whose serializers can come from plug-ins (analyzer records and keys).
 */
public interface PluggableEmitterInterface extends EmitterInterface {
}
