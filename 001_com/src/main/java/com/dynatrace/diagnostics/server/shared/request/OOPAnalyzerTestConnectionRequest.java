package com.dynatrace.diagnostics.server.shared.request;

/**
 * Send a test connection request.
 *
 */
public class OOPAnalyzerTestConnectionRequest {

}
