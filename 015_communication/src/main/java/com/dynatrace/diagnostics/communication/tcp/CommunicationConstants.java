package com.dynatrace.diagnostics.communication.tcp;

/**
 * Keys of the attributes that the communication layer and its users keep on a connection.
 */
public final class CommunicationConstants {

	/** the caches shared by all requests on a connection */
	public static final String ATTRIBUTE_CONNECTION_GLOBAL_CACHES = "connection.globalCaches";

	/** the serializers cached for a connection's protocol version */
	public static final String ATTRIBUTE_CONNECTION_CACHED_SERIALIZERS = "cachedSerializers";

	private CommunicationConstants() {
	}
}
