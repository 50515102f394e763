package com.dynatrace.diagnostics.scheduling.api;

/**
 * Names one task of the job center: its key, the system profile it belongs to and the executor
 * (Server or Collector) that runs it.
 */
public interface TaskIdentifier {

	String getKeyId();

	String getSystemProfileId();

	String getExecutorId();
}
