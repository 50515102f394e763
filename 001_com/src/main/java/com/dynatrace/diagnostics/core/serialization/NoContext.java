package com.dynatrace.diagnostics.core.serialization;

/**
 * Context type of serializers that need no context to write or read an object. It carries no
 * data: serializers name it as their read or write context class and are handed
 * {@code Serializer.NO_CONTEXT}.
 */
public final class NoContext {

	private NoContext() {
	}
}
