/*
 * Supplies the sessions portlet with its default table configuration, data model and sorter, sends
 * its requests to the server and applies the answers to the model. A refresh, started by
 * refreshSessionsModel or by createRefreshRequest, builds a SessionStatus internal request. Its
 * answer reaches notifyResponseReceived, which hands the session metadata list to
 * handleChangedSessionsModel; that method puts the list into the existing model and fires a change
 * event. User actions (re-analyze, delete, export, rename) get their request objects from
 * createInteractiveRequest and cast them to the class they expect, so the identifier-to-class
 * mapping in that switch must stay in line with those casts.
 */
package com.dynatrace.diagnostics.portlets.session;

import com.dynatrace.diagnostics.portlets.internal.InternalDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.DeleteSessionsRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionsBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.ReAnalyzeSessionRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.RequestResponseType;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.shared.request.InternalPortletResponse;
import com.dynatrace.diagnostics.server.shared.request.InternalRequestResponseIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Data provider for the Sessions portlet.
 *
 */
public class SessionsDataProvider extends InternalDataProvider<SessionsDataModelConfig,SessionsDataModel> {

	/**
	 * Initializes the Sessions data provider and returns it.
	 * @param aPortletConfig 
	 *						portlet config object
	 */
	public SessionsDataProvider(PortletConfig<SessionsDataModelConfig> aPortletConfig) {
		super(aPortletConfig);
	}
	
	/**
	 * function to create a default data model config.
	 * @return the default data model configuration
	 */
	@Override
	protected SessionsDataModelConfig createDefaultDataModelConfig() {
    	// The table configuration must be a SessionsTableConfig, because
    	// SessionsDataModelSorter.compareData casts the configuration to that class to compare
    	// rows.
    	return new SessionsDataModelConfig(new SessionsTableConfig());
    }

	@Override
	protected SessionsDataModel createDefaultDataModel(String aPortletTitle) {
		return new SessionsDataModel();
	}

	@Override
	protected SessionsDataModelSorter createDataModelSorter() {
		// The sorter is given this provider so that it can reach the data model config and its
		// table configuration for default sort parameters and comparisons.
		return new SessionsDataModelSorter(this);
	}
	
	/**
	 * refresh the data model
	 */
	public void refreshSessionsModel(){
		// The cast relies on the inherited factory producing a SessionsStatusRequest for the
		// SessionStatus identifier.
		SessionsStatusRequest statusRequest = (SessionsStatusRequest) createInternalRequest(InternalRequestResponseIdentifier.SessionStatus);
		postRequest(statusRequest,null);
	}

	
	/* ************************************************
	 * request stuff
	 **************************************************
	 */ 
	
	@Override
	protected InteractivePortletRequest createInteractiveRequest(InteractiveRequestResponseIdentifier requestResponseIdentifier) {
		// Maps each interactive identifier to its request class: ExportSession carries a
		// collection of sessions, RenameSession carries one session, and ReAnalyzeSession and
		// DeleteSessions have their own request types. Any other identifier is left to the
		// superclass.
		switch(requestResponseIdentifier) {
		case ExportSession:
			InteractiveSessionsBasedRequest createInteractiveSessionsBasedRequest = new InteractiveSessionsBasedRequest(getPortletId(),requestResponseIdentifier);
			return createInteractiveSessionsBasedRequest;
		case RenameSession:
			return new InteractiveSessionBasedRequest(getPortletId(), requestResponseIdentifier);
		case ReAnalyzeSession:
			return new ReAnalyzeSessionRequest(getPortletId(), false);
		case DeleteSessions:
			return new DeleteSessionsRequest(getPortletId(), requestResponseIdentifier);
		}
		return super.createInteractiveRequest(requestResponseIdentifier);
	}
	
	@Override
	public void notifyResponseReceived(PortletResponseInterface aResponse) {
		// Null responses and responses that are not of the internal type are ignored.
		if (aResponse == null) {
			return;
		}
		if (aResponse.getResponseType() != RequestResponseType.Internal) {
			return;
		}
		InternalPortletResponse internal = (InternalPortletResponse) aResponse;
		InternalRequestResponseIdentifier responseId = internal.getInternalRequestResponseIdentifier();

		// Only the SessionStatus answer changes this portlet, and any other internal response is
		// dropped.
		switch(responseId) {
		case SessionStatus:
			// Assumes every internal response with the SessionStatus identifier is a
			// SessionsStatusResponse.
			SessionsStatusResponse statusResponse = (SessionsStatusResponse)aResponse;
			List<StoredSessionMetaData> metaData = statusResponse.getSessionMetaData();
			handleChangedSessionsModel(metaData);
			break;
			default:
		}
	}
	
	protected void handleChangedSessionsModel(List<StoredSessionMetaData> sessionMetaDataToSet)
	{
		// A null list is treated as having no sessions, so the model is emptied rather than left
		// with stale rows.
		if (sessionMetaDataToSet == null)
			sessionMetaDataToSet = new ArrayList<StoredSessionMetaData>(0);
		
		//fetch the data model
		SessionsDataModel newModel = getDataModel();
		
		// The same model instance is kept and only its data replaced; the change event is fired
		// with null as the first argument and that same model.
		newModel.setData(sessionMetaDataToSet);
		
		fireDataModelChanged(null, newModel);
	}
	
	public void createRefreshRequest(PortletRequestEvent aPortletRequestEvent){
		// Unlike refreshSessionsModel, this puts the request into the event instead of posting it,
		// so the caller decides when to send it.
		SessionsStatusRequest request = (SessionsStatusRequest) createInternalRequest(InternalRequestResponseIdentifier.SessionStatus);
        aPortletRequestEvent.setPortletRequest(request);
	}
	
	/**
     * Requests a re-analysis of the given session.
     */
    public void reAnalyzeSession(SessionReference sessionRef){
        // Relies on the ReAnalyzeSession case of createInteractiveRequest returning a
        // ReAnalyzeSessionRequest.
        ReAnalyzeSessionRequest request = (ReAnalyzeSessionRequest) createInteractiveRequest(InteractiveRequestResponseIdentifier.ReAnalyzeSession);
        request.setSessionReference(sessionRef);
        postRequest(request, null);
    }
	
	/**
	 * Requests deletion of the selected sessions.
     * @param dataProviderSelectedElement list of the selected session infos
     */
    public void delete(Object dataProviderSelectedElement){
        // The argument must be a List of PurePathSessionInfo; an empty selection sends no request.
        List<PurePathSessionInfo> nodeList = (List<PurePathSessionInfo>)dataProviderSelectedElement;
        if (nodeList.isEmpty()){
            return;
        }
        List<SessionReference> sessionsToDelete = getSessionsToDelete(nodeList);
        if (!sessionsToDelete.isEmpty()){
        	DeleteSessionsRequest request = (DeleteSessionsRequest)createInteractiveRequest(InteractiveRequestResponseIdentifier.DeleteSessions);
        	request.setSessionReferences(sessionsToDelete);
        	postRequest(request, null);
        }
    }

    private List<SessionReference> getSessionsToDelete(List<PurePathSessionInfo> nodeList) {
	 	// Builds one session reference per selected row, in selection order, so a selection of 3
	 	// rows gives a list of 3 references.
	 	ArrayList<SessionReference> list = new ArrayList<SessionReference>(nodeList.size());
        for (PurePathSessionInfo purePathSessionInfo : nodeList) {
			list.add(purePathSessionInfo.getSessionReference());
		}
        return list;
    }

    void exportSessions(Collection<SessionReference> sessionsToExport) {
    	// Sends every given session reference in one ExportSession request.
    	postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier.ExportSession, sessionsToExport);
	}
    
    void renameSession(StoredSessionReference sessionToRename) {
    	// Sends a single RenameSession request for the given stored session.
    	postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier.RenameSession, sessionToRename);
	}
    
	private void postInteractiveSessionBasedPortletRequest(InteractiveRequestResponseIdentifier requestResponseIdentifier, SessionReference sessionToRename) {
		// The cast holds because RenameSession maps to InteractiveSessionBasedRequest in
		// createInteractiveRequest.
		InteractiveSessionBasedRequest createInteractiveRequest = (InteractiveSessionBasedRequest) createInteractiveRequest(requestResponseIdentifier);
		createInteractiveRequest.setSessionReference(sessionToRename);
		postRequest(createInteractiveRequest, null);
	}

	private void postInteractiveSessionsBasedPortletRequest(InteractiveRequestResponseIdentifier requestResponseIdentifier,
			Collection<SessionReference> sessionsToExport) {
		// The cast holds because ExportSession maps to InteractiveSessionsBasedRequest in
		// createInteractiveRequest.
		InteractiveSessionsBasedRequest createInteractiveRequest = (InteractiveSessionsBasedRequest) createInteractiveRequest(requestResponseIdentifier);
		createInteractiveRequest.setSessionReferences(sessionsToExport);
		postRequest(createInteractiveRequest, null);
	}

	@Override
	public Permission[] getRequiredManagementPermissions(PortletRequestInterface aRequest) {
		// Every request from this portlet, whatever its kind, requires only the ReadStoredSession
		// permission.
		return new Permission[]{Permission.ReadStoredSession};
	}
	
	@Override
	protected boolean shouldHandleAsMajorPermissionDeniedResponse(
			PortletResponseInterface aResponse) {
		// Only a denied answer to the status request counts as major. The check compares the
		// response id with the enum ordinal, so it depends on response ids being those ordinals.
		return aResponse.getResponseId() == InternalRequestResponseIdentifier.SessionStatus.ordinal();
	}

}
