/*
 * Outcome of deactivateUemVolumes: OK, a socket timeout, or any other error.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

public enum VolumeDeactivationResult {
	OK,
	TIMEOUT,
	ERROR
}
