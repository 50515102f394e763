/*
 * Receives the response code a plug-in sent back for one look-up.
 */
package com.dynatrace.diagnostics.client.domain.integration.ide;

public interface LookupResponseCallback {

	public void lookupResponse(Protocol.ResponseCode response);
	
}
