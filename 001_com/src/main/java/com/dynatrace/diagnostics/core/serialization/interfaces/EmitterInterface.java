package com.dynatrace.diagnostics.core.serialization.interfaces;

/**
 * Root type of every emitter, the object a serializer hands the parts of an object to that it
 * does not write itself (strings, references, nested objects).
 */
public interface EmitterInterface {
}
