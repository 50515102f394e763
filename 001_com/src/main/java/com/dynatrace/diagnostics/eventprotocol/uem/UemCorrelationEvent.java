package com.dynatrace.diagnostics.eventprotocol.uem;

/**
 * An event of the user experience protocol that is correlated with the PurePaths it caused.
 */
public interface UemCorrelationEvent {
}
