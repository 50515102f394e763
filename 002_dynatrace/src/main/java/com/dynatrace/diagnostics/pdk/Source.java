package com.dynatrace.diagnostics.pdk;

/**
 * Where a measure was taken; {@link #getSourceType()} tells which sub-type it is.
 */
public interface Source {

	SourceType getSourceType();
}
