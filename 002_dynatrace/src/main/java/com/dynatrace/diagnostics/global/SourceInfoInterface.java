package com.dynatrace.diagnostics.global;

/**
 * A source of monitoring data (an agent, for instance) that a source group collects.
 */
public interface SourceInfoInterface {
}
