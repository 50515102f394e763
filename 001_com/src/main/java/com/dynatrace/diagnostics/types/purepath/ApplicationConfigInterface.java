package com.dynatrace.diagnostics.types.purepath;

/**
 * The configuration of a system profile (application), as the PurePath model refers to it.
 */
public interface ApplicationConfigInterface {
}
