/*
 * Bridges the public tagging SDK to the agent's thread-local TraceTag: getters read the current
 * thread's tag, setters load a tag only into an untagged thread, and start/end calls emit path
 * events through the agent's event sender. Start and end share the TraceTag's ignoredSubPathCount,
 * so each startServerPath must be paired with one endServerPath on the same thread.
 */
package com.dynatrace.diagnostics.agent.sdk.impl;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;

public class TaggingSDKImpl implements TaggingSDK {

	// dynaTrace path correlation debugging using logfile
	private static final boolean DEBUG_PATH_CORRELATION = DebugFlags.debugPathCorrelationJava;
	/**
	 * Returned by getTag for an untagged thread; every such call hands back this same array
	 * instance.
	 */
	private static final byte[] NOT_TAG = new byte[] {
		(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 
		(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, 
		(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF
	};

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.agent.sdk.TaggingSDK#getTag()
	 */
	public byte[] getTag() {
		// A fresh buffer per tagged call, filled by the TraceTag, so each caller gets its own
		// array.
		final byte[] tagBuffer = new byte[24];
		final TraceTag traceTag = ThreadLocalTag.getTraceTag();
		if (traceTag != null) {
			if (traceTag.isTag())  {
				traceTag.enter();
				traceTag.getTraceTag(tagBuffer);
				return tagBuffer;
			}
		}
		return NOT_TAG;
    }

	public String getTagAsString() {
		final TraceTag traceTag = ThreadLocalTag.getTraceTag();
		if (traceTag!= null && traceTag.isTag())  {
			traceTag.enter();
			return traceTag.asString();
		}
		return "";
	}

	public void setTag(final byte[] tag) {
		TraceTag traceTag = ThreadLocalTag.getOrCreateTraceTag(); 
		// An already tagged thread keeps its tag and the argument is ignored; otherwise the bytes
		// are parsed into a separate TraceTag and read in as a remote tag.
		if (traceTag.isTag()) return;
		TraceTag remoteTag = new TraceTag();
		remoteTag.setTraceTag(tag);
		traceTag.readRemoteTag(remoteTag);
	}

	public void setTagFromString(String tag) {
		TraceTag traceTag = ThreadLocalTag.getOrCreateTraceTag(); 
		if (traceTag.isTag()) return;
		traceTag.readFromString(tag);
	}

	public void linkClientPath(boolean isAsync) {
		if (!mayCapture()) {
			return;
		}
	
		TraceTag traceTag = Introspection.checkTag();
		if (traceTag == null)
			return;
		if (!traceTag.isTag())
			return;
	
		// endIntrospection in the finally block runs on every exit from the try, also when
		// beginIntrospection returns false.
		try {
			if (!traceTag.beginIntrospection())
				return;
			if(DEBUG_PATH_CORRELATION)
				Logger.getInstance().log(7, "INSERT LINK - dynaTrace TaggingSDK - linkClient (agentId:" + traceTag.pathState.agentId + ", tagId:" + traceTag.pathState.tagId + ")");
			// 37: asynchronous client link event, 36: synchronous client link event
			Agent.getInstance().getEventSender().addInsertLinkEvent(traceTag, isAsync ? 37 : 36);
		} finally {
			traceTag.endIntrospection();
		}
	}

	public void startServerPath() {
		if (!mayCapture()) {
			return;
		}
	
		TraceTag traceTag = Introspection.checkTag();
		if (traceTag == null)
			return;
		// Example: start, start, end, end on one thread: the first start tags the thread, the
		// second raises ignoredSubPathCount to 1, the first end lowers it to 0 and the second end
		// clears the tag.
		if (traceTag.isTag()) {
			/* Already tagged: count the nested start so the matching end call is skipped. */
			traceTag.ignoredSubPathCount++;
			if(DEBUG_PATH_CORRELATION)
				Logger.getInstance().log(7, "SKIPPING START PATH - dynaTrace TaggingSDK - getTraceTag (agentId:" + traceTag.pathState.agentId + ", tagId:" + traceTag.pathState.tagId + ")");
			return;
		}
		
		// With a negative prevTagId no path is started; otherwise initTagValues prepares the tag
		// before introspection begins.
		if(traceTag.pathState.prevTagId < 0) {
			return;
		} else {
			traceTag.initTagValues();
		}
		
		try {
			if (!traceTag.beginIntrospection())
				return;
			// only start the path if path start is not blocked
			if((traceTag.pathState.modePathBlocked & 4) != 4) {
				if (DEBUG_PATH_CORRELATION)
					Logger.getInstance().log(7, "START PATH - dynaTrace TaggingSDK - getTraceTag (agentId:" + traceTag.pathState.agentId + ", tagId:" + traceTag.pathState.tagId + ", prevAgentid:" + traceTag.pathState.prevAgentId + ", prevTagId:" + traceTag.pathState.prevTagId + ", prevHopCount:" + traceTag.pathState.prevTagHopCount + ")");
				Agent.getInstance().getEventSender().addStartPathEvent(traceTag);
			}
		} finally {
			traceTag.endIntrospection();
		}
	}

	public void endServerPath() {
		if (!mayCapture()) {
			return;
		}
	
		TraceTag traceTag = Introspection.checkTag();
		if (traceTag == null)
			return;
		try {
			if (!traceTag.beginIntrospection())
				return;
			if (!traceTag.isTag())
				return;
			// Ends are only acted on while the thread is on a sub path; otherwise the call does
			// nothing and the counter is left unchanged.
			if (!traceTag.isOnSubPath())
				return;
			
			// End calls matching skipped nested start calls are ignored.
			if (traceTag.ignoredSubPathCount > 0) {
				traceTag.ignoredSubPathCount--;
				if(DEBUG_PATH_CORRELATION)
					Logger.getInstance().log(7, "SKIPPING END PATH - dynaTrace TaggingSDK - Tagging (agentId:" + traceTag.pathState.agentId + ", tagId:" + traceTag.pathState.tagId + ")");
			} else {
				if(DEBUG_PATH_CORRELATION)
					Logger.getInstance().log(7, "END PATH - dynaTrace TaggingSDK - endSubPath (agentId:" + traceTag.pathState.agentId + ", tagId:" + traceTag.pathState.tagId + ")");
				// Only the outermost end reaches here and clears the thread's tag.
				traceTag.clearTag(true);
			}
		} finally {
			traceTag.endIntrospection();
		}
	}
	
	private boolean mayCapture() {
		return Agent.getInstance().isCaptureAndLicenseOk();
	}
	
	/**
	 * The tag is read now, on the calling thread, and applied later on whichever thread runs the
	 * wrapper; an untagged caller passes the shared NOT_TAG array.
	 */
	public Runnable createServerPathRunnable(Runnable runnable) {
		byte[] tag = getTag();
		return new TaggedRunnable(this, runnable, tag);
	}
}
