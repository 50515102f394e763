package com.dynatrace.diagnostics.sdk;

/**
 * The access to the server that an action plugin is granted for the user it runs as.
 */
public interface ServerAccessWarrant {
}
