package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.global.PathIdentifier;

/**
 * Maps a stored path identifier to a more current one. The result may equal the input.
 */
public interface PathIdentifierRedirector {

	
	/**
	 * Resolves a more current {@link PathIdentifier} for a given {@link PathIdentifier}. Note the returned {@link PathIdentifier} might be the same as the input {@link PathIdentifier}.
	 */
	public PathIdentifier getRedirectedPathLocation(PathIdentifier existingIdentifier);

}
