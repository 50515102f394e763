package com.dynatrace.diagnostics.util.interfaces;

/**
 * Marks an interface whose calls are served by request/response handlers.
 */
public interface RequestResponseHandlerAdapter {
}
