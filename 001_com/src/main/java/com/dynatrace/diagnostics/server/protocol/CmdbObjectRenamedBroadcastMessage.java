/*
 * A broadcast message whose only payload is a CmdbObjectRenameRequest, set after construction
 * through setRequest and null until then; the superclass receives a fixed constant.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.sdk.core.CmdbObjectRenameRequest;

public class CmdbObjectRenamedBroadcastMessage extends AbstractBroadcastMessage {

	private CmdbObjectRenameRequest request;

	public CmdbObjectRenamedBroadcastMessage() {
		super(600);
	}

	public CmdbObjectRenameRequest getRequest() {
		return request;
	}

	public void setRequest(CmdbObjectRenameRequest request) {
		this.request = request;
	}

}
