/*
 * A live session node for a server session that reports the system profile as enabled and offers
 * nothing to copy.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.sessions.ServerSessionReference;

import org.eclipse.swt.dnd.Transfer;

public class ServerSessionTreeNode extends LiveSessionTreeNode {

	ServerSessionTreeNode(ServerSessionReference serverSessionReference) {
		super(serverSessionReference);
	}

	@Override
	public boolean isSystemProfileEnabled() {
		return true;
	}

	@Override
	public Transfer getCopyTransfer() {
		return null;
	}

}
