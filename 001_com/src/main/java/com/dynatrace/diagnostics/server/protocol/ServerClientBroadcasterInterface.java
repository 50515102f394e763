package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResultEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.util.List;

/**
 * Interface for broadcasting server side changes to clients.
 */
public interface ServerClientBroadcasterInterface {

	/**
	 * Call this before the broadcast methods. ServerClientBroadcaster returns early from them
	 * while its session manager is null.
	 */
	public void initialize(SessionManager sessionManager, ServerInterface serverInterface);

	/**
	 * Broadcasts a new dashboard together with its name.
	 * 
	 * @param dashboardName
	 * @param dashboardConfig
	 */
	public void broadcastDashboardAdded(String dashboardName, DashboardConfig dashboardConfig);

	/**
	 * Broadcasts a dashboard update.
	 * 
	 * @param dashboardName
	 * @param dashboardConfig
	 */
	public void broadcastDashboardUpdated(String dashboardName, DashboardConfig dashboardConfig);

	/**
	 * Broadcasts the deletion of a dashboard.
	 * 
	 * @param dashboardName
	 */
	public void broadcastDashboardDeleted(String dashboardName);

	/**
	 * Sends the initial server state to a new session.
	 * 
	 * @param newSession
	 */
	public void broadcastInitialServerStateToSession(Session newSession);

	/**
	 * Broadcasts the MPS values of the server.
	 * 
	 * @param processedNodeCountPerInterval
	 * @param maxProcessedNodeCountPerInterval
	 */
	public void broadcastMps(double processedNodeCountPerInterval, double maxProcessedNodeCountPerInterval);

	/**
	 * @param request
	 * @param mainReferenceObject
	 * @param oldKeyIds
	 * @param newKeyIds
	 * @param cascadedRefsObjs
	 */
	public void broadcastReferenceObjectRenamed(ReferenceObjectRenameRequest request,
		ReferenceObjectInterface<?> mainReferenceObject, List<String> oldKeyIds, List<String> newKeyIds,
		List<ReferenceObjectInterface<?>> cascadedRefsObjs);

	/**
	 * Sends the warning and error counts for the named server to clients.
	 */
	public void broadcastActionCenter(String serverName, int warningNumber, int errorNumber);

	/**
	 * Every system profile change, including a deletion, carries the whole SessionReference.
	 */
	public void broadcastSystemProfileAdded(SessionReference systemProfile);

	public void broadcastSystemProfileUpdated(SessionReference systemProfile);

	public void broadcastSystemProfileDeleted(SessionReference systemProfile);

	public void broadcastRepositoryStateChanged(RepositoryStateInfo state, boolean fullySynchronized);

	/**
	 * The returned entity reports whether the key could be handed on for broadcasting. It is not a
	 * per-client delivery result.
	 */
	public DynaTraceDeploymentResultEntity addClientDynaTracePrivateKeys(DynaTracePrivateKeyEntity privateKey);

}
