/*
 * Holds rename requests and their reference objects as two parallel lists under the
 * reference-object-renamed type. Callers fill both through the live lists the getters return.
 * Entry i of the request list pairs with entry i of the object list, and the protocol relies on
 * that pairing when it writes and reads.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * This message will notify the clients about a reference object (e.g. measure) have been renamed.
 */
public class ReferenceObjectRenamedBroadcastMessage extends AbstractBroadcastMessage {
	
	/**
	 * Starts as an empty list rather than null, so a message that nobody filled has a count of
	 * zero and serializes without error.
	 */
	private List<ReferenceObjectRenameRequest> requests = new ArrayList<ReferenceObjectRenameRequest>();
	private List<ReferenceObjectInterface<?>> referenceObjects = new ArrayList<ReferenceObjectInterface<?>>();

	public ReferenceObjectRenamedBroadcastMessage() {
		super(ServerClientBroadcastProtocol.MESSAGE_TYPE_REFERENCE_OBJECT_RENAMED);
	}
	
	public List<ReferenceObjectRenameRequest> getRequests() {
		return requests;
	}
	
	public List<ReferenceObjectInterface<?>> getReferenceObjects() {
		return referenceObjects;
	}
}
