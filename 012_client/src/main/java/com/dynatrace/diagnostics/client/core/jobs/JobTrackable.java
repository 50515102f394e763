package com.dynatrace.diagnostics.client.core.jobs;

/**
 * 
 * This interface is used to mark jobs that should be tracked
 * by the internal JobManager.
 * 
 *
 */
public interface JobTrackable {

}
