/*
 * Answers resource dump portlet requests in one of two ways, chosen by the request id. A default
 * refresh request collects, for each session reference it carries, the live connected agents from
 * the server and the dump infos from getAvailableDumpInfos, then writes both merged lists into the
 * refresh response. Request id 10 deletes the listed stored sessions through the session manager
 * and returns the ones that were not deleted. The server and session manager are looked up as
 * adapters by string key on every call, and any other request id returns the given response
 * unchanged.
 */
package com.dynatrace.diagnostics.portlets.resourcedump;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.memory.ResourceDumpRefreshResponse;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractRequestResponseHandler;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.ServerInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpDeleteRequest;
import com.dynatrace.diagnostics.server.shared.request.ResourceDumpDeleteResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Basic implementation for the request/response handling.
 */
public class ResourceDumpRequestResponseHandler extends AbstractRequestResponseHandler{

		
		public PortletResponseInterface handlePortletRequest(ProgressInfoInterface progressInfo,
				PortletTypeInterface portletType,
				PortletRequestInterface portletRequest,
				PortletResponseInterface portletResponse) {
			
			int requestId = portletRequest.getRequestId
			();
			
			// default refresh request
			if(ResourceDumpDataProvider.isDefaultRefreshRequest(requestId)){ 
			
				// The cast assumes every default refresh request is a CustomSessionBasedRequest;
				// any other type throws ClassCastException here.
				CustomSessionBasedRequest request = (CustomSessionBasedRequest) portletRequest;
				Collection<SessionReference> sessionReferences = request.getSessionReferences();
					
				if (sessionReferences != null){
					// The HashSet collapses equal references, so each distinct session is queried
					// once; a null collection skips the loop and leaves both lists empty.
					sessionReferences = new HashSet<SessionReference>(sessionReferences); // work on a copy of the references
				}

				// Progress opens with 100 units and is closed by done() after the loop, with no
				// steps reported in between.
				progressInfo.startProgress(100);
				
	            List<AgentInfo> liveConnectedAgents = new ArrayList<AgentInfo>();
	            List<DumpSessionInfo> dumpInfos = new ArrayList<DumpSessionInfo>();
	            
	            if (sessionReferences != null){
	            	for (SessionReference sessionReference : sessionReferences){
	                    // Passing false leaves disconnected agents out of the refresh result.
	                    List<AgentInfo> availableLiveConnectedAgents = getLiveConnectedAgents(sessionReference, false);
	                    if (availableLiveConnectedAgents != null) {
	                        liveConnectedAgents.addAll(availableLiveConnectedAgents);
	                    }
	                    
	                    List<DumpSessionInfo> availableDumpInfos = getAvailableDumpInfos(sessionReference);
	                    if (availableDumpInfos != null) {
	                        dumpInfos.addAll(availableDumpInfos);
	                    }
	                }
	            }
	            
				progressInfo.done();

				ResourceDumpRefreshResponse resourceDumpMainResponse = (ResourceDumpRefreshResponse) portletResponse;
				resourceDumpMainResponse.setConnectedAgentInfos(liveConnectedAgents); 
				resourceDumpMainResponse.setAvailableDumpInfos(dumpInfos); 
				
				return resourceDumpMainResponse;

			// delete session
			}else if(requestId == 10){

	            ResourceDumpDeleteRequest deleteRequest = (ResourceDumpDeleteRequest) portletRequest;
				List<StoredSessionReference> dumpIds = deleteRequest.getDumps();

				FileBasedSessionManager sessionManager = getSessionManager();
				// deleteSessions gets the progress object itself, and its not-deleted list is
				// copied into a new ArrayList for the response.
				List<StoredSessionReference> failedDeleteDumpIds = new ArrayList<StoredSessionReference>(sessionManager.deleteSessions(progressInfo, dumpIds).getNotDeleted());
				// On cancel or error the method returns null instead of a response, and done() is
				// not called.
				if (progressInfo.isCanceled() || progressInfo.isErroneous()) {
					return null;
				}
				progressInfo.done();

				ResourceDumpDeleteResponse deleteResonse = (ResourceDumpDeleteResponse) portletResponse;
				deleteResonse.setFailedDeleteDumpIds(failedDeleteDumpIds);
				return deleteResonse;
				
			}
			return portletResponse;
		}

		protected FileBasedSessionManager getSessionManager(){
			// The adapter is found by its string key and cast, so an object of another type under
			// that key throws ClassCastException.
			return (FileBasedSessionManager) getAdapter("sessionManager");
		}
		
		protected ResourceDumpAccessInterface getResourceDumpAccessor(){
			return (ResourceDumpAccessInterface) getAdapter("resourceDumpAccess");
		}
		
		protected ServerInterface getServer(){
			return (ServerInterface) getAdapter("serverInterface");
		}
		
		/**
		 * Without a server adapter this returns an empty list, so the refresh still completes,
		 * just with no agents.
		 */
		protected List<AgentInfo> getLiveConnectedAgents(SessionReference sessionReference, boolean includeDisconnectedAgents) {
			ServerInterface server = getServer();
			if (server != null) {
				return server.getLiveConnectedAgents(sessionReference, includeDisconnectedAgents);
			}
			return new ArrayList<AgentInfo>(0);
		}	
		
		/**
		 * Returns null here, which the refresh loop skips, so no dump entries are added unless a
		 * subclass overrides this.
		 */
		protected List<DumpSessionInfo> getAvailableDumpInfos(SessionReference sessionReference){
			return null;
		}
		
}
