package com.dynatrace.diagnostics.sdk;

/**
 * The client's source of mouse cursors, registered with {@link ClientUtils}. The UI kit only
 * keeps it for the client's views; it asks nothing of it.
 */
public interface CursorProvider {
}
