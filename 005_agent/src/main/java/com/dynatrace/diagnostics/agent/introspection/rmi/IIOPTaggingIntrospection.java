/*
 * Carries the agent's trace tag across WebLogic IIOP calls and opens and closes server-side paths
 * for them. On the calling side, setTraceTag copies the thread's TraceTag into a
 * weblogic.iiop.ServiceContext with id 1234 and adds it to the outgoing message through
 * reflection. On the receiving side, getTraceTag reads the context with that id back from an
 * inbound request and starts a path from it. startSubPathTieInvoke starts a path when
 * isRmiServerInfoSet is set in the tag's RMI state. The start methods raise ignoredSubPathCount
 * when the thread already holds a tag, and the end methods first use up that count, so nested
 * starts and ends pair off before a real end clears the tag.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import java.lang.reflect.Field;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

public class IIOPTaggingIntrospection
{
	/**
	 * Read once when the class loads, so changing DebugFlags later has no effect on this class.
	 */
	private static final boolean debug = DebugFlags.debugIIOPTaggingIntrospectionJava;
	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	// agent side : set ServiceContext to tie stub as a RemoteObject
	public static void setTraceTag(Object message)
	{
		// Each public entry point returns at once unless RMI tagging capture and the capture and
		// license check both pass.
		if (!mayCapture())
			return;

		TraceTag tag= Introspection.checkTag();
		if (tag == null)
			return;

		try {
			// Returning here still runs the finally block, so endIntrospection is called even when
			// beginIntrospection returned false.
			if(!tag.beginIntrospection()){
				return;
			}

			if (tag.beginSingleEventIntrospection()) 
			{
				// //////////////////
				// - InsertLink -///
				// //////////////////

				// add info to the trace tag in order to signal that a link should be added
				tag.enter();
				// When the bit with value 4 is set in modePathBlocked, no insert-link event is
				// sent, but the tag bytes are still attached to the message below.
				if( (tag.pathState.modePathBlocked & 4) != 4) {

					if (debugPathCorrelation ) {
						Logger.getInstance().log( 7, 
								"INSERT LINK - rmi/iiop tagging weblogic - setOutboundRequestTxContext (agentId:" + tag.pathState.agentId + 
								", tagId:" + tag.pathState.tagId + 
								", hopCount:" + tag.pathState.tagHopCount + ")");
					}
					
					EventSender.addInsertLinkEvent(tag);
				}
			}

			try {
	
				// The buffer is sized to TRACETAG_SIZE and filled by getTraceTag; these bytes
				// become the context_data that the receiving side parses.
				byte[] tagBytes = new byte[TraceTag.TRACETAG_SIZE] ;
				tag.getTraceTag(tagBytes);
	
				if(message != null){
	
					// create a weblogic.iiop.ServiceContext with id 1234 carrying the tag bytes
					Class c = message.getClass().getClassLoader().loadClass("weblogic.iiop.ServiceContext");
					// The id 1234 must equal the id getTraceTag asks for, or the receiver will not
					// find the tag.
					Object sc = c.getConstructor(int.class).newInstance(new Integer(1234));
					Field f_context_data = c.getField("context_data");

					f_context_data.set(sc,tagBytes);
	
					// Any reflection failure, such as a message class without
					// addServiceContext(ServiceContext), falls into the catch below.
					message.getClass().getMethod("addServiceContext", c).invoke(message, sc);
					return;
				}
				
			} catch (Throwable t) {
				// Failures are only logged, so the remote call being traced goes on without a tag.
				if(Logger.getInstance().isLoggable(2))
					Logger.getInstance().log( 2, "rmi/iiop tagging - setTraceTag: unable to add service context: " + t.getLocalizedMessage());
				if(Logger.getInstance().isLoggable(0))
					Logger.getInstance().log( 0, "rmi/iiop tagging - setTraceTag: " + ExceptionHelper.stackTraceToString(t));
			}

		} finally{
			tag.endIntrospection();
		}
	}

	// get tag from a ServiceContext - PATH START

	public static void getTraceTag(Object inboundRequest)

	{
		if (!mayCapture())
			return;

		TraceTag remoteTag = null;

		// Only WebLogic InboundRequestImpl objects are read; any other request, or null, is
		// ignored.
		if(! isProtocol(inboundRequest))
			return;

		try {

			/**********************************************************
			 * check current ServiceContext see if we have a tag.
			 **********************************************************/
			
			Object request = inboundRequest.getClass().getField("request").get(inboundRequest);
			// Reads the public field request, then asks it for the service context with id 1234
			// that setTraceTag attached on the calling side.
			final Object sc = request.getClass().getMethod("getServiceContext", int.class).invoke(request, new Integer(1234));

			// A missing context means the caller sent no tag, so no path is started.
			if (sc == null){
				if( Logger.getInstance().isLoggable( 2))
					Logger.getInstance().log( 0, "rmi/iiop tagging - getTraceTag: can't find service context - tagging not available");
				return;
			}

			remoteTag = new TraceTag();
			// The context_data bytes are parsed into a fresh TraceTag; if isTag is false, the
			// bytes hold no usable tag and the method stops.
			remoteTag.setTraceTag((byte[]) sc.getClass().getField("context_data").get(sc) );

			if(!remoteTag.isTag()) {
				// no tag found in the service context
				return;
			}


		} catch (Throwable t) {
			if(Logger.getInstance().isLoggable(2))
				Logger.getInstance().log( 0, "rmi/iiop tagging - getTraceTag: unable to get service context: " + t.getLocalizedMessage());
			if(Logger.getInstance().isLoggable(0))
				Logger.getInstance().log( 0, "rmi/iiop tagging - getTraceTag:" + ExceptionHelper.stackTraceToString(t));
			return;
		} finally {
			// Returning from finally while remoteTag is still null ends the method for any path
			// that failed before a tag object was built.
			if (remoteTag == null) {
				return;
			}
		}

		/**********************************************************
		 * check the current thread's tag.
		 **********************************************************/

		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}


		// The thread is already on a path, so this start is counted as nested and the matching end
		// only lowers the count instead of clearing the tag.
		if(tag.isTag()){
			
			/**********************************************************
			 * if we have a previous path, we are reentrant.
			 **********************************************************/
			tag.ignoredSubPathCount++;
			
			// mark as reentrant
			if (debugPathCorrelation )
				Logger.getInstance().log( 7, "SKIPPING START PATH - IIOPTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			return;
		}

		try {
			
			if(!tag.beginIntrospection()){
				return;
			}
			
			// The thread's tag takes over the remote tag's state; the log below then reports the
			// previous agent, tag and hop count that tie this path to its caller.
			tag.readAndSetRemoteTag(remoteTag);
			


			// The bit with value 4 in modePathBlocked suppresses the start-path event, but the tag
			// keeps the state read from the remote tag.
			if( (tag.pathState.modePathBlocked  & 4) != 4) {
				if (debugPathCorrelation )
					Logger.getInstance().log( 7, 
							"START PATH - IIOPTaggingIntrospection - startSubPathSkeleton (agentId:" + tag.pathState.agentId + 
							", tagId:" + tag.pathState.tagId + 
							", prevAgentid:" + tag.pathState.prevAgentId + 
							", prevTagId:" + tag.pathState.prevTagId + 
							", prevHopCount:" + tag.pathState.prevTagHopCount + ")");

				Agent.getInstance().getEventSender().addStartPathEvent(tag);
			}

		} finally{
			tag.endIntrospection();
		}

	}


	// path end

	public static void endSubPathSkeleton(Object inboundRequest){

		if (!mayCapture())
			return;

		// A null request is still accepted here; only a non-null request of another class is
		// rejected.
		if (inboundRequest != null && !isProtocol(inboundRequest) )
			return;

		TraceTag tag = Introspection.checkTag();

		if( tag == null || ! tag.isTag()){
			return;
		}

		// Example: a start arrives while a tag is set, so the count becomes 1; the first end
		// lowers it to 0 and returns, and the next end clears the tag.
		if(tag.ignoredSubPathCount > 0){
			
			// not our path
			tag.ignoredSubPathCount--;
			
			if (debugPathCorrelation ) {
				Logger.getInstance().log(7, "SKIPPING END PATH - IIOPTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			}
			return;
		}

		try{

			if(!tag.beginIntrospection()){
				return;
			}
			
			// else, clear tag (includes link to parent)
			
			if (debugPathCorrelation ) {	
				Logger.getInstance().log( 7, "END PATH - rmi/iiop tagging - endSubPathSkeleton (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			}

			// Clearing with true ends the path, including its link to the parent.
			tag.clearTag(true);
		
		} finally{
			tag.endIntrospection();
		}
	}

	//////
	//  IIOPWork related introspections
	//////


	public static void startSubPathTieInvoke() {
		
		if (!mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();
		
		if(tag == null) {
			return;
		}
		
		// isRmiServerInfoSet works as a one-shot trigger: it is reset here so each setting starts
		// at most one path, and isIIOPTagging tells the end methods this path came from here.
		if(!tag.getRmiState().isRmiServerInfoSet)
			return;
		tag.getRmiState().isRmiServerInfoSet = false;
		tag.getRmiState().isIIOPTagging = true;

		if(tag.isTag()){
			
			// only get tag if we left the instance - if found do not add event		
			tag.ignoredSubPathCount++;
			
			// mark as reentrant
			if (debugPathCorrelation )
				Logger.getInstance().log(7, "SKIPPING START PATH - IIOPTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			return;
		}

		// The thread had no tag, so fresh tag values are set up before the start event is sent.
		tag.initTagValues();
		
		try{

			if(!tag.beginIntrospection()){
				return;
			}

			if(debug) Logger.getInstance().log(7, "rmi tagging / iiop: start subpath");

			if( (tag.pathState.modePathBlocked  & 4) != 4) {
				if (debugPathCorrelation )
					Logger.getInstance().log(7, 
							"START PATH - rmi/iiop tagging - startSubPathTieInvoke (agentId:" + tag.pathState.agentId + 
							", tagId:" + tag.pathState.tagId + 
							", prevAgentid:" + tag.pathState.prevAgentId + 
							", prevTagId:" + tag.pathState.prevTagId + 
							", prevHopCount:" + tag.pathState.prevTagHopCount + ")");

				Agent.getInstance().getEventSender().addStartPathEvent(tag);
			}

		} finally {
			tag.endIntrospection();
		}
	}

	public static void endSubPathTieInvoke() {
		
		if (!mayCapture())
			return;

		TraceTag tag = Introspection.checkTag();

		/**********************************************************
		 * check tag
		 **********************************************************/

		if( tag == null || ! tag.isTag()){
			return;
		}

		if(tag.ignoredSubPathCount > 0){
			
			// not our path
			tag.ignoredSubPathCount--;
			
			if (debugPathCorrelation )
				Logger.getInstance().log(7, "SKIPPING END PATH - IIOPTaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
			return;
		}


		/**********************************************************
		 * check RMI object
		 **********************************************************/

		if(!tag.getRmiState().isIIOPTagging)
			return;
		tag.getRmiState().isIIOPTagging = false;


		try {

			if(!tag.beginIntrospection()){
				return;
			}

			if(debug) Logger.getInstance().log(7, "rmi tagging / iiop: end subpath");
			
			//////////////////
			// - PATH END -///
			//////////////////

			if (debugPathCorrelation )
				Logger.getInstance().log(7, "END PATH - rmi/iiop tagging - endSubPathTieInvoke (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");

			tag.clearTag(true);
			
		} finally{
			tag.endIntrospection();
		}



	}

	public static void endRMIIIOPSubPath() {
		
		if (!mayCapture())
			return;

		// Unlike the other entry points, this one also requires the agent to report the running
		// status.
		if(!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING))
			return;

		TraceTag tag = Introspection.checkTag();

		/**********************************************************
		 * check tag
		 **********************************************************/

		if( tag == null || ! tag.isTag()){
			return;
		}

		// must be in IIOP
		if(!tag.getRmiState().isIIOPTagging)
			return;
		tag.getRmiState().isIIOPTagging = false;

		try {

			if(!tag.beginIntrospection()){
				return;
			}

			//////////////////
			// - PATH END -///
			//////////////////

			if (debugPathCorrelation )
				Logger.getInstance().log(7, "END PATH - rmi/iiop tagging - endRMIIIOPSubPath (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");

			tag.clearTag(true);


		} finally{
			tag.endIntrospection();
		}


	}


	// true if the message is a WebLogic IIOP inbound request
	protected static boolean isProtocol(Object msg) {

		if(msg == null)
			return false;

		// The class name must match exactly, so subclasses and other IIOP request types are not
		// treated as this protocol.
		return msg.getClass().getName().equals("weblogic.iiop.InboundRequestImpl");

	}
	
	private static boolean mayCapture() {
		// Both the RMI tagging setting and the capture and license check must be true.
		return  Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}

}
