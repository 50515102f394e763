/*
 * Broadcast message that tells clients a system profile was created, updated or deleted, carrying
 * the profile as a SessionReference together with a one-byte operation code.
 * ServerClientBroadcaster builds it through the package-private constructor and sets the profile
 * afterwards.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.AbstractBroadcastMessage;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

public class SystemProfileStateBroadcastMessage extends AbstractBroadcastMessage {
	/**
	 * The three codes are 0, 1 and 2; no check keeps the stored operation within them, since both
	 * the constructor and the setter accept any byte.
	 */
	public final static byte MODIFICATION_OPERATION_CREATE = 0;
	public final static byte MODIFICATION_OPERATION_UPDATE = 1;
	public final static byte MODIFICATION_OPERATION_DELETE = 2;

	private byte modificationOperation;
	private SessionReference systemProfile;

	/**
	 * Leaves the operation at the byte default 0, which equals MODIFICATION_OPERATION_CREATE, and
	 * the profile null until set.
	 */
	public SystemProfileStateBroadcastMessage() {
		super(800);
	}

	/**
	 * Package-private, so code outside this package must use the no-argument constructor and the
	 * setter.
	 */
	SystemProfileStateBroadcastMessage(final byte modificationOperation) {
		super(800);
		this.modificationOperation = modificationOperation;
	}

	/**
	 * @return the modificationOperation (may be one of
	 *         MODIFICATION_OPERATION_CREATE/MODIFICATION_OPERATION_DELETE/MODIFICATION_OPERATION_UPDATE)
	 */
	public byte getModificationOperation() {
		return modificationOperation;
	}

	/**
	 * @param modificationOperation
	 *            the modificationOperation to set to (one of
	 *            MODIFICATION_OPERATION_CREATE/MODIFICATION_OPERATION_DELETE/MODIFICATION_OPERATION_UPDATE)
	 */
	public void setModificationOperation(final byte modificationOperation) {
		this.modificationOperation = modificationOperation;
	}

	/**
	 * @return the systemProfile
	 */
	public SessionReference getSystemProfile() {
		return systemProfile;
	}

	/**
	 * @param systemProfile
	 *            the systemProfile to set
	 */
	public void setSystemProfile(final SessionReference systemProfile) {
		this.systemProfile = systemProfile;
	}

}
