package com.dynatrace.diagnostics.sdk;

/**
 * Marks a service that knows the licence in force.
 */
public interface LicenseInfoProvider {
}
