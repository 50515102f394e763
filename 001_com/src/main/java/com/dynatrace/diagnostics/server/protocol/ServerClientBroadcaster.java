/*
 * Turns server-side changes (dashboards, system profiles, MPS values, reference object renames,
 * repository state, action center counts and private keys) into broadcast messages and sends them
 * through the SessionManager to client-related sessions. initialize must run first: it stores the
 * session manager and server interface and creates an ActionCenterCheck that holds this
 * broadcaster. Methods that test for a null session manager drop the event before initialize, or
 * report an error for private keys. Every method builds a fresh message per call, so no message
 * object is shared between broadcasts.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.communication.tcp.broadcast.BroadcastMessage;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.communication.tcp.session.SessionFilter;
import com.dynatrace.diagnostics.communication.tcp.session.SessionManager;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResult;
import com.dynatrace.diagnostics.keystore.obj.DynaTraceDeploymentResultEntity;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity;
import com.dynatrace.diagnostics.keystore.obj.KeyStoreRequestErrorCode;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.shared.actioncenter.ActionCenterCheck;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;

import java.util.Collections;
import java.util.List;

/**
 * Broadcasts server side changes to the client related sessions.
 */
public class ServerClientBroadcaster implements ServerClientBroadcasterInterface {

	/**
	 * Set only by initialize; while it is null the broadcast methods that test it send nothing, so
	 * the field doubles as the "not yet initialized" flag.
	 */
	private SessionManager sessionManager;
	private ServerInterface serverInterface;

	/**
	 * Built in initialize with a reference back to this broadcaster, the server interface and the
	 * session manager.
	 */
	private ActionCenterCheck actionCenterCheck;
	/**
	 * Shared by all instances; passed with every call of broadcastToClients so only client-related
	 * sessions receive these messages.
	 */
	private static final SessionFilter clientSessionFilter = SessionFilter.CLIENT_RELATED;

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#initialize(com.dynatrace.diagnostics.communication.tcp.session.SessionManager, com.dynatrace.diagnostics.server.interfaces.ServerInterface)
	 */
	@Override
	public void initialize(final SessionManager sessionManager, final ServerInterface serverInterface) {
		this.sessionManager = sessionManager;
		this.serverInterface = serverInterface;

		// Both fields are assigned before the check is created, so any call the check makes back
		// into this broadcaster during its initialize finds sessionManager and serverInterface
		// already set.
		actionCenterCheck = new ActionCenterCheck(this, serverInterface, sessionManager);
		actionCenterCheck.initialize();
	}

	/**
	 * Single path for fan-out to all client sessions; only broadcastInitialServerStateToSession
	 * bypasses it to reach one session.
	 */
	private void broadcastToClients(final BroadcastMessage message) {
		sessionManager.broadcast(message, clientSessionFilter);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastDashboardAdded(String, com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig)
	 */
	@Override
	public void broadcastDashboardAdded(final String dashboardName, final DashboardConfig dashboard) {
		// Before initialize the event is simply dropped, not queued or retried.
		if (sessionManager == null) {
			return;
		}

		// 0 = create
		final DashboardStateBroadcastMessage message = new DashboardStateBroadcastMessage((byte) 0);
		message.setDashboardName(dashboardName);
		message.setDashboardConfig(dashboard);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastDashboardUpdated(String, com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig)
	 */
	@Override
	public void broadcastDashboardUpdated(final String dashboardName, final DashboardConfig dashboardConfig) {
		if (sessionManager == null) {
			return;
		}

		// 1 = update
		final DashboardStateBroadcastMessage message = new DashboardStateBroadcastMessage((byte) 1);
		message.setDashboardName(dashboardName);
		message.setDashboardConfig(dashboardConfig);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastDashboardDeleted(String)
	 */
	@Override
	public void broadcastDashboardDeleted(final String dashboardName) {
		if (sessionManager == null) {
			return;
		}

		// 2 = delete
		final DashboardStateBroadcastMessage message = new DashboardStateBroadcastMessage((byte) 2);
		// Only the name is set for a delete; the message's dashboard config stays unset.
		message.setDashboardName(dashboardName);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastInitialServerStateToSession(com.dynatrace.diagnostics.communication.tcp.session.Session)
	 */
	@Override
	public void broadcastInitialServerStateToSession(final Session session) {
		if (sessionManager == null) {
			return;
		}

		// The new session gets the current agent count through createBroadcastInfo, while both MPS
		// rates are sent as 0.0 because no measured interval is passed in here.
		final MpsBroadcastMessage message = new MpsBroadcastMessage();
		message.setServerClientBroadcastInfo(createBroadcastInfo());
		message.setProcessedNodeCountPerInterval(0.0);
		message.setMaxProcessedNodeCountPerInterval(0.0);
		// Sent through the session manager's broadcaster to a one-element set, so only the newly
		// connected session receives it and other clients are not disturbed.
		sessionManager.getBroadcaster().broadcast(message, Collections.singleton(session));
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastMps(double, double)
	 */
	@Override
	public void broadcastMps(final double processedNodeCountPerInterval,
		final double maxProcessedNodeCountPerInterval) {
		if (sessionManager == null) {
			return;
		}

		final MpsBroadcastMessage message = new MpsBroadcastMessage();
		message.setServerClientBroadcastInfo(createBroadcastInfo());
		message.setProcessedNodeCountPerInterval(processedNodeCountPerInterval);
		message.setMaxProcessedNodeCountPerInterval(maxProcessedNodeCountPerInterval);
		broadcastToClients(message);
	}

	private ServerClientBroadcastInfo createBroadcastInfo() {
		// Counts agents at call time, so each message carries a fresh snapshot; for example three
		// agent infos give a broadcast info with 3.
		final int agentCount = serverInterface.getAgentInfos().size();
		return new ServerClientBroadcastInfo(agentCount);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastReferenceObjectRenamed(com.dynatrace.diagnostics.sdk.core.ReferenceObjectRenameRequest, com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface, java.util.List, java.util.List, java.util.List)
	 */
	@Override
	public void broadcastReferenceObjectRenamed(final ReferenceObjectRenameRequest request,
		final ReferenceObjectInterface<?> mainReferenceObject, final List<String> oldKeyIds,
		final List<String> newKeyIds, final List<ReferenceObjectInterface<?>> cascadedRefsObjs) {
		if (sessionManager == null) {
			return;
		}

		// The message holds two lists kept in step: index 0 is the main request and object, then
		// one request and object per cascaded reference; two cascaded objects give three of each.
		final ReferenceObjectRenamedBroadcastMessage message = new ReferenceObjectRenamedBroadcastMessage();

		message.getRequests().add(request);
		message.getReferenceObjects().add(mainReferenceObject);
		// The three lists are matched by index; the loop reads both key lists at every index of
		// cascadedRefsObjs, so a key list shorter than it makes get throw
		// IndexOutOfBoundsException.
		assert oldKeyIds.size() == newKeyIds.size() && newKeyIds.size() == cascadedRefsObjs.size();
		for (int iObj = 0; iObj < cascadedRefsObjs.size(); ++iObj) {
			final ReferenceObjectInterface<?> cascadedRefsObj = cascadedRefsObjs.get(iObj);
			message.getReferenceObjects().add(cascadedRefsObj);
			// Each cascaded request starts as a clone of the main request, so every field not
			// overwritten below is copied from it; only type, runtime id and the old and new key
			// ids differ per object.
			final ReferenceObjectRenameRequest cascadedRefsObjsRequest = request.clone();
			cascadedRefsObjsRequest.setReferenceObjectType(cascadedRefsObj.getReferenceObjectType());
			cascadedRefsObjsRequest.setRuntimeId(cascadedRefsObj.getRuntimeId());
			cascadedRefsObjsRequest.setOldKeyId(oldKeyIds.get(iObj));
			cascadedRefsObjsRequest.setNewKeyId(newKeyIds.get(iObj));
			message.getRequests().add(cascadedRefsObjsRequest);
		}

		// One message carries the whole rename, so clients receive the main object and all
		// cascaded ones together.
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastActionCenter(java.lang.String, int, int)
	 */
	@Override
	public void broadcastActionCenter(final String serverName, final int warningCount, final int errorCount) {
		final ActionCenterBroadcastMessage message = new ActionCenterBroadcastMessage();
		message.setWarnings(warningCount);
		message.setErrors(errorCount);
		message.setServerName(serverName);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastSystemProfileAdded(com.dynatrace.diagnostics.sdk.sessions.SessionReference)
	 */
	@Override
	public void broadcastSystemProfileAdded(final SessionReference systemProfile) {
		if (sessionManager == null) {
			return;
		}

		// Uses the message's own operation constants, which have the same values 0, 1 and 2 as the
		// dashboard create, update and delete codes.
		final SystemProfileStateBroadcastMessage message = new SystemProfileStateBroadcastMessage(
			SystemProfileStateBroadcastMessage.MODIFICATION_OPERATION_CREATE);
		message.setSystemProfile(systemProfile);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastSystemProfileUpdated(com.dynatrace.diagnostics.sdk.sessions.SessionReference)
	 */
	@Override
	public void broadcastSystemProfileUpdated(final SessionReference systemProfile) {
		if (sessionManager == null) {
			return;
		}

		final SystemProfileStateBroadcastMessage message = new SystemProfileStateBroadcastMessage(
			SystemProfileStateBroadcastMessage.MODIFICATION_OPERATION_UPDATE);
		message.setSystemProfile(systemProfile);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastSystemProfileDeleted(com.dynatrace.diagnostics.sdk.sessions.SessionReference)
	 */
	@Override
	public void broadcastSystemProfileDeleted(final SessionReference systemProfile) {
		if (sessionManager == null) {
			return;
		}

		final SystemProfileStateBroadcastMessage message = new SystemProfileStateBroadcastMessage(
			SystemProfileStateBroadcastMessage.MODIFICATION_OPERATION_DELETE);
		message.setSystemProfile(systemProfile);
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#broadcastRepositoryStateChanged(com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo, boolean)
	 */
	@Override
	public void broadcastRepositoryStateChanged(final RepositoryStateInfo state, final boolean fullySynchronized) {
		if (sessionManager == null) {
			return;
		}

		final RepositoryStateBroadcastMessage message = new RepositoryStateBroadcastMessage();
		message.setState(state);
		message.setFullySynchronized(true);// always synchronized
		broadcastToClients(message);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.server.protocol.ServerClientBroadcasterInterface#addClientDynaTracePrivateKeys(com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntity)
	 */
	@Override
	public DynaTraceDeploymentResultEntity addClientDynaTracePrivateKeys(final DynaTracePrivateKeyEntity privateKey) {

		// The result always holds exactly one entry, labelled "client", whether or not the
		// broadcast took place.
		final DynaTraceDeploymentResultEntity deploymentResult = new DynaTraceDeploymentResultEntity();
		if (sessionManager == null) {
			deploymentResult.addResult(new DynaTraceDeploymentResult("client", KeyStoreRequestErrorCode.UNKNOWN_ERROR));
			return deploymentResult;
		}
		final DynaTracePrivateKeyBroadcastMessage message = new DynaTracePrivateKeyBroadcastMessage(privateKey);
		broadcastToClients(message);

		// NO_ERROR is recorded without any reply from the clients; it means only that the message
		// was handed to the session manager.
		deploymentResult.addResult(new DynaTraceDeploymentResult("client", KeyStoreRequestErrorCode.NO_ERROR));
		return deploymentResult;
	}

}
