package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.PathIdentifierProvider;
import com.dynatrace.diagnostics.global.PathIdentifier;

import java.util.Set;

/**
 * Common interface for end-user and browser records that provide the
 * identifiers of their linked paths.
 */
public interface EndUserAndBrowserRecordInterface extends PathIdentifierProvider {

	/**
	 * The linked path identifiers, as a set, so each identifier appears at most once.
	 */
	public abstract Set<PathIdentifier> getLinkedPathIdentifiers();
}
