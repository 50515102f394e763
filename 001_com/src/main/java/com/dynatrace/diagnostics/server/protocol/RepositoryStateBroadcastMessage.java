/*
 * Carries a repository state value and a fully-synchronized flag. The no-argument constructor
 * fixes the repository-state type. The protected constructor lets subclasses reuse both fields
 * under another type code.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

/**
 * This message will notify about repository state changes on the server.
 */
public class RepositoryStateBroadcastMessage extends AbstractBroadcastMessage {

	private RepositoryStateInfo state;
	private boolean fullySynchronized;

	/**
	 * Package-private, so only code in this package can create an instance this way, such as the
	 * broadcast protocol's factory method.
	 */
	RepositoryStateBroadcastMessage() {
		this(ServerClientBroadcastProtocol.MESSAGE_TYPE_REPOSITORY_STATE);
	}

	protected RepositoryStateBroadcastMessage(int messageType) {
		super(messageType);
	}

	public void setState(RepositoryStateInfo state) {
		this.state = state;
	}

	public RepositoryStateInfo getState() {
		return state;
	}

	public void setFullySynchronized(boolean fullySynchronized) {
		this.fullySynchronized = fullySynchronized;
	}

	public boolean isFullySynchronized() {
		return fullySynchronized;
	}

}
