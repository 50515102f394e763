/*
 * Base for broadcast messages that carry a server info object. Subclasses choose the message type
 * through the protected constructor. The info stays null until the setter is called.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;

public class ServerClientBroadcastMessage extends AbstractBroadcastMessage {
	private ServerClientBroadcastInfo serverClientBroadcastInfo;
	
	protected ServerClientBroadcastMessage(final int messageType) {
		super(messageType);
	}
	
	public ServerClientBroadcastInfo getServerClientBroadcastInfo() {
		return serverClientBroadcastInfo;
	}

	public void setServerClientBroadcastInfo(final ServerClientBroadcastInfo serverClientBroadcastInfo) {
		this.serverClientBroadcastInfo = serverClientBroadcastInfo;
	}
	
}
