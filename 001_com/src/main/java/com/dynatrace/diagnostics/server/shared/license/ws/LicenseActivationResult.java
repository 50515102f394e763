/*
 * Result of a license activation call: the returned license bytes, held as passed without copying,
 * paired with an outcome state such as OK, not found, already activated or timeout.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

public class LicenseActivationResult {

    private final byte[] licenseContent;
    private final State state;

    public enum State {
        OK,
        NOT_LICENSED_TO_USER,
        LICENSE_NOT_FOUND,
        ALREADY_DEACTIVATED,
        ALREADY_ACTIVATED,
        TIMEOUT,
        OTHER_ERROR
    }

    public LicenseActivationResult(byte[] licenseContent, State state) {
        this.licenseContent = licenseContent;
        this.state = state;
    }

    public byte[] getLicenseContent() {
        return licenseContent;
    }

    public State getState() {
        return state;
    }
}
