package com.dynatrace.diagnostics.server.protocol;

/**
 * Marker type that adds nothing to BaseClientServerProtocol.
 */
public interface ClientServerProtocol extends BaseClientServerProtocol {

}
