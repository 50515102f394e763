/*
 * Gives the platform a way to reach the server's ServerInterface, either through an existing
 * instance or by creating a new one. It also gathers the property keys under which server settings
 * are looked up. These cover web server ports and listen addresses, client and tunnel ports,
 * external address overrides, and SSL certificate and key store. They also cover switches for the
 * web server, web services, webstart and https-only authentication, and migration mode with its
 * token.
 */
package com.dynatrace.diagnostics.server.interfaces;

/**
 * Defines access to server and system settings.
 */
public interface ServerAccessProvider {

	/**
	 * Fields in an interface are implicitly public static final, so these keys can be used through
	 * the interface name without an implementation. The NON-NLS markers tell Eclipse string
	 * externalization that these are keys, not text to translate.
	 */
	static public final String PROPERTY_HTTP_PORT = "http.port"; //$NON-NLS-1$
	static public final String PROPERTY_HTTPS_PORT = "https.port"; //$NON-NLS-1$
	static public final String PROPERTY_CLIENT_LISTEN_PORT = "client.listen.port"; //$NON-NLS-1$
	static public final String PROPERTY_CLIENT_LISTEN_PORT_SSL = "client.listen.port.ssl"; //$NON-NLS-1$
	static public final String PROPERTY_SERVER_TUNNEL_PORT = "server.tunnel.port"; //$NON-NLS-1$
	static public final String PROPERTY_SERVER_TUNNEL_ADDRESS = "server.tunnel.address"; //$NON-NLS-1$
	static public final String PROPERTY_SERVER_TUNNEL_ENABLED = "server.tunnel.enabled"; //$NON-NLS-1$
	static public final String PROPERTY_SERVER_NAME = "servername"; //$NON-NLS-1$
	static public final String PROPERTY_EXTERNAL_SERVER_ADDRESS = "server.external.address"; //$NON-NLS-1$
	static public final String PROPERTY_EXTERNAL_SERVER_HTTP_PORT = "server.external.http.port"; //$NON-NLS-1$
	static public final String PROPERTY_EXTERNAL_SERVER_HTTPS_PORT = "server.external.https.port"; //$NON-NLS-1$
	static public final String PROPERTY_SSL_CERTIFICATE = "ssl.certificate"; //$NON-NLS-1$
	static public final String PROPERTY_SSL_KEYSTORE = "ssl.keystore"; //$NON-NLS-1$
	static public final String PROPERTY_ENABLE_WEBSERVER = "http.enabled"; //$NON-NLS-1$
	static public final String PROPERTY_ENABLE_WEBSERVICES = "webservices.enabled"; //$NON-NLS-1$
	static public final String PROPERTY_ENABLE_AUTHENTICATION_VIA_HTTPS_ONLY = "authenticationviahttpsonly.enabled"; //$NON-NLS-1$
	static public final String PROPERTY_ENABLE_WEBSTART = "webstart.enabled"; //$NON-NLS-1$
	static public final String PROPERTY_WEBSERVER_REQUIRE_SSL = "https.required"; //$NON-NLS-1$
	static public final String PROPERTY_WEBSERVER_LISTEN_ADDRESS = "http.listen.address"; //$NON-NLS-1$
	static public final String PROPERTY_WEBSERVER_SSL_LISTEN_ADDRESS = "https.listen.address"; //$NON-NLS-1$
	static public final String PROPERTY_WEBSTART_VALIDATION_TIMESTAMP = "webstart.validationtimestamp"; //$NON-NLS-1$
	/**
	 * Unlike the short keys above, the migration keys carry a fully qualified dotted prefix.
	 */
	static public final String PROPERTY_SERVER_MIGRATION_MODE = "com.dynatrace.diagnostics.server.migration"; //$NON-NLS-1$
	static public final String PROPERTY_SERVER_MIGRATION_TOKEN = "com.dynatrace.diagnostics.server.migration.authToken"; //$NON-NLS-1$

	/** interface for platform to access ServerInterface */
	ServerInterface getServerInterface();

	/**
	 * Kept separate from getServerInterface; this interface leaves it to the implementation
	 * whether both return the same instance.
	 */
	ServerInterface createServerInterface();

}
