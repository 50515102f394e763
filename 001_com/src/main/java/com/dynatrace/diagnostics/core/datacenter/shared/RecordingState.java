/*
 * Recording states: active, inactive, or stopped by a license or other exception.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

public enum RecordingState {
	recording,
	notRecording,
	stoppedByLicenseException, 
	stoppedByException;
}
