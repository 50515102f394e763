/*
 * Read-only view of one collector's description. CollectorInfo implements it, and its copy
 * constructor reads it field by field. As a StatefulObjectInterface it also takes part in memento
 * save and restore.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.net.InetAddress;
import java.util.Date;
import java.util.Properties;

public interface CollectorInfoInterface extends StatefulObjectInterface {
	public int getProcessId();

	public Properties getProperties();

	/**
	 * @return the status
	 */
	public CollectorStatus getStatus();

	int getCollectorId();

	public String getName();

	public String getHost();

	public int getAgentListenPort();

	public int getAgentListenConfigFlags();

	public boolean isAgentListenPortConfigurable();

	public boolean isAgentListenAddressConfigurable();

	public boolean isFromCmdb();

	public String getInstanceName();

	public boolean isLocal();

	/**
	 * @return Returns the connectedTimestamp.
	 */
	public Date getConnectionTimestamp();

	/**
	 * @return Returns the connected.
	 */
	public boolean isConnected();

	boolean isRequired();

	/**
	 * The supplied version may be null, in which case CollectorInfo answers from the stored
	 * restart reason alone.
	 */
	boolean isRestartPending(Version suppliedCollectorVersion);

	CollectorInfo.RestartPendingReason getRestartPendingReason();

	public Version getVersion();

	boolean isSSLConnection();

	boolean isTunnel();

	boolean isCompressedConnection();

	int getCompressionMode();

	InetAddress getInetAddress();

	String getGroupName();

	/**
	 * Distinct from getInstanceName: CollectorInfo builds this key from name and host without a
	 * separator.
	 */
	String getKey();

	boolean isEmbedded();
}
