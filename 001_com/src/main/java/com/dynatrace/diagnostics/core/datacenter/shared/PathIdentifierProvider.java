package com.dynatrace.diagnostics.core.datacenter.shared;

import java.util.Collection;

import com.dynatrace.diagnostics.global.PathIdentifier;

/**
 * Something that refers to the PurePaths it was built from.
 */
public interface PathIdentifierProvider {

	Collection<? extends PathIdentifier> getPathIdentifiers();
}
