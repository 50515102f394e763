/*
 * Possible outcomes of a license deactivation request, from success to timeout or error.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

public enum LicenseDeactivationResult {
    OK,
    NOT_LICENSED_TO_USER,
    LICENSE_ALREADY_DEACTIVATED,
    LICENSE_NOT_FOUND,
    DEACTIVATION_KEY_MISMATCH,
    TIMEOUT,
    OTHER_ERROR
}
