package com.dynatrace.diagnostics.sdk;

/**
 * A plug-in extension that migrates configurations of older versions.
 */
public interface MigratiorExtension {
}
