/*
 * Marks a node as the client side of an outgoing web request (attachment id 38). When the node
 * exits, it copies this request's URI and query string onto its execution path, but only if that
 * path has no URI yet. A separate flag records whether a link has been inserted.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.types.purepath.nodeattachment.CommunicationSideAttachment;

import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.AgentRecord;

public final class ClientSideWebrequestNodeAttachment extends HTTPCommunicationNodeAttachment {

	private static final long serialVersionUID = 1L;

	public final static int UNKNOWN_RESPONSE_CODE=-1;

	private boolean linkInserted;
	
		
	static {
		// Registers this class under 38, the same number getId returns.
		registerAttachement(ClientSideWebrequestNodeAttachment.class, 38);
	}
	
	@Override
	public byte getId() {
		return 38;
	}
	
	public ClientSideWebrequestNodeAttachment() {
	}
	
	/**
	 * 
	 * @param uri
	 * @param queryString
	 * @param host
	 * @param responseCode
	 * 
	 */
	public ClientSideWebrequestNodeAttachment(final String uri, final String queryString, final String host, final int responseCode) {		
		super(uri, queryString, host, responseCode);
	}
	
	public CommunicationSideAttachment.CommunicationTechnology getCommunicationTechnology() {
		return CommunicationSideAttachment.CommunicationTechnology.Webrequest;
	}

	public void setLinkInserted(boolean linkInserted) {
		this.linkInserted = linkInserted;
	}

	public boolean hasLinkBeenInserted() {
		return linkInserted;
	}

	@Override
	public byte getCommunicationSide() {
		return 0;
	}
	
	@Override
	public void applyOnExit(ExecPathNode node, AgentRecord data) {
		
		final ExecPath path = node.getExecPath();
		assert (path != null);
		
		// An existing URI on the path is never overwritten, and the query is copied together with
		// the URI so both come from the same request.
		if (path.getUri() == null) {
			// take over the uri and query of this client request
			path.setUri(getUri());
			path.setQuery(getQueryString());
		}
		
	}

	
}
