package com.dynatrace.diagnostics.global;

/**
 * Names the system profile whose parts are being restored.
 */
public interface ApplicationConfigIdent {

	String getName();
}
