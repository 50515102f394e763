/*
 * Carries a trace tag across ORMI calls through an InvocationHandler whose invoke dispatches
 * proxied calls by method name. On the sending side, processSendRequest adds an insert-link event
 * and returns the current tag copied into a byte array of TraceTag.TRACETAG_SIZE. On the receiving
 * side, processReceiveRequest checks that array, adopts it as the remote tag and starts a
 * sub-path, or counts a skipped sub-path when the thread already has a tag. The interceptor stays
 * stored in the tag's RMI state until processSendReply or endSubPath clears it.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ORMIInterceptor implements InvocationHandler {

	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	/**
	 * The hash of the class name serves as the identifier answered through getIdentifier.
	 */
	private int identifier = ORMIInterceptor.class.getName().hashCode();

	private static byte[] NO_TAG = null;
	/**
	 * Stays NO_TAG until setTraceTagInfo accepts a remote tag. endSubPath uses this to choose
	 * between clearTag(true) and clearTag(false).
	 */
	private Object traceTagInfo = NO_TAG;
    
	public int getIdentifier() { return identifier; }

	public boolean isInterested(int command) {
	   	if (!mayCapture()) return false;
	   	
        // Only commands 4 and 10 are accepted, and only while tagging capture is allowed.
        return (command == 4 
               || command == 10);
    }

    public Object processSendRequest() {
    	if (!mayCapture()) return NO_TAG;
    	
    	TraceTag tag = Introspection.checkTag();
    	if (tag == null) return NO_TAG;
    	try {
    		// Returning here still runs the finally block, so endIntrospection is called on every
    		// path after the tag check.
    		if (!tag.beginSingleEventIntrospection())  return NO_TAG;
    		tag.enter();
    		// When bit 4 of modePathBlocked is set, no link event is added, but the tag bytes are
    		// still returned below.
    		if( (tag.pathState.modePathBlocked & 4) != 4) {                              
   	    		if (debugPathCorrelation)
    				Logger.getInstance().log(7,"INSERT LINK - ORMIInterceptor - processSendRequest (agentId:"+ tag.pathState.agentId
    					+ ", tagId:"+ tag.pathState.tagId+ ", hopCount:"+ tag.pathState.tagHopCount + ")");
   	    		EventSender.addInsertLinkEvent(tag);	
    		}	
    	}
       finally {
           tag.endIntrospection();
       }
       return  getTraceTagInfo(tag);
    }
   
    public void processReceiveRequest(Object traceTagInfo) {
       	if (!mayCapture()) return;
       	
       	TraceTag tag = Introspection.checkTag();
       	if (tag == null) return;
       	// An existing tag is kept as it is; the incoming info is not examined on this path.
       	if (tag.isTag()) {
    		// we already have an active tag - - we are  reentrancing - - skip a subPath
    		if (debugPathCorrelation)
    			Logger.getInstance().log(7,"SKIPPING START PATH - ORMIInterceptor" + " (agentId:"+ tag.pathState.agentId+ ", tagId:"+ tag.pathState.tagId+ ")");
    		tag.ignoredSubPathCount++;
    	}
       	else {
       		// The interceptor is stored before the info is validated, so it stays registered even
       		// when the info is rejected.
       		tag.getRmiState().ormiInterceptorObject = this;
    		if(setTraceTagInfo(tag, traceTagInfo))
    			startSubPath(tag);
    	}
    }
   
    public Object processSendReply() {
    	if (!mayCapture()) return NO_TAG;
    	
    	TraceTag tag = Introspection.checkTag();
    	if (tag != null) tag.getRmiState().ormiInterceptorObject = null;
    	return NO_TAG;    
	}
   
	private boolean setTraceTagInfo(TraceTag tag, Object traceTagInfo1) {
		// Rejects null, anything that is not a byte array, and arrays whose length differs from
		// TRACETAG_SIZE.
		if (traceTagInfo1 == null || !( traceTagInfo1 instanceof byte[]) || ((byte[])traceTagInfo1).length != TraceTag.TRACETAG_SIZE ) {
			if(DebugFlags.debugRMIIntrospectionJava)
				Logger.getInstance().log(7, ORMIInterceptor.class.getName() + ": ignoring Object " + traceTagInfo1 + " - \t info.");
			return false;
		}
		TraceTag remoteTag = new TraceTag();
		remoteTag.setTraceTag((byte[])traceTagInfo1);
		// The bytes must decode to a valid tag before the local tag takes them over.
		if (!remoteTag.isTag())
			return false;
		tag.readAndSetRemoteTag(remoteTag);
		this.traceTagInfo = traceTagInfo1;
		return true;
	}

	private Object getTraceTagInfo(TraceTag tag) {
		// A new array is filled on each call, so each request gets its own copy of the tag bytes.
		byte[] returnValue = new byte[TraceTag.TRACETAG_SIZE];
		tag.getTraceTag(returnValue);
		return returnValue;
	}

    public void startSubPath(TraceTag tag) {
    	try {
    		// As in processSendRequest, an early return still reaches endIntrospection in the
    		// finally block.
    		if (!tag.beginIntrospection())  return;
    		if( (tag.pathState.modePathBlocked & 4) != 4) {                              
	    		if (debugPathCorrelation)
					Logger.getInstance().log(7,"START PATH - ORMIInterceptor - startSubPath"
							+ " (agentId:"+ tag.pathState.agentId+ ", tagId:"+ tag.pathState.tagId
							+ ", prevAgentid:"+ tag.pathState.prevAgentId+ ", prevTagId:"+ tag.pathState.prevTagId
							+ ", prevHopCount:"+ tag.pathState.prevTagHopCount + ")");	
				Agent.getInstance().getEventSender().addStartPathEvent(tag);
    		}
    	}
       finally {
           tag.endIntrospection();
       }
    }

   public void endSubPath(TraceTag tag) {
       // Acts only on a tagged thread that is on a sub-path; otherwise nothing changes.
       if (tag.isTag() && tag.isOnSubPath()) {
           if(traceTagInfo != NO_TAG) {
               	// Balances skips counted in processReceiveRequest. With a count of 1, the first
               	// call decrements it to 0 and returns without clearing, and the next call clears
               	// the tag.
               	if (tag.ignoredSubPathCount > 0) {
               		if (debugPathCorrelation)
               			Logger.getInstance().log(7,"SKIPPING END PATH - ORMIInterceptor (agentId:"+ tag.pathState.agentId+ ", tagId:"+ tag.pathState.tagId+ ")");
               		tag.ignoredSubPathCount--;
               		return;
               	}
       			if (debugPathCorrelation)
       				Logger.getInstance().log(7,"END PATH - ORMIInterceptor - endSubPath (agentId:"+ tag.pathState.agentId+ ", tagId:"+ tag.pathState.tagId+ ")");
       			tag.clearTag(true);
           		tag.getRmiState().ormiInterceptorObject = null;
           }
           else {
        	   // No remote tag was accepted by this interceptor, so the tag is cleared with false.
        	   tag.clearTag(false);
           	   tag.getRmiState().ormiInterceptorObject = null;
           }
       }
   }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{ 
		if (method.getName().equals("getIdentifier")) {
			return new Integer(getIdentifier());
		} else if (method.getName().equals("isInterested")) {
			// args[0] must be an Integer command; any unmatched method name falls through and
			// returns null.
			return Boolean.valueOf(isInterested(((Integer)args[0]).intValue()));
		} else if (method.getName().equals("processReceiveRequest")) {
			processReceiveRequest(args[0]);
			return null;
		} else if (method.getName().equals("processSendReply")) {
			return processSendReply();
		} else if (method.getName().equals("processSendRequest")) {
			return processSendRequest();
		}
		return null;
	}
	
    private static boolean mayCapture() {
    	// Uses the RMI tagging flag rather than the RMI capture flag used for marshalling
    	// measurement.
    	return (Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk());
    }
}
