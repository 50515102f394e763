package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;

public class RunnableIntrospection {

	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	private static final int IMPLEMENTATION_ALTERNATIVE = 1;
	
	/**
	 * Thread-start hook. It stores the current trace tag on the thread's runnable only when a
	 * tagged path is active and the thread is not a daemon thread.
	 */
	public static void saveTraceTagInfoToFieldThreadStart(Thread argThis, Runnable argOtherRunnable) {
		if (!BootstrapAgent.checkStatus(IMPLEMENTATION_ALTERNATIVE)) return;
		if (!mayCaptureThreadStart()) return;
		if (argThis == null && argOtherRunnable == null) return;

		TraceTag tag = Introspection.checkTag();
		if (tag == null || !tag.isTag()) return; // return if no (fishtagged) path
		if ((argThis != null) && argThis.isDaemon()) { // don't instrument deamon threads
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, new StringBuffer().append("Skipping instrumentation of the thread ").append("\"").append(argThis.getName()).append("\"").append(" (class: ").append(argThis.getClass().getName()).append("), as it is a deamon thread").toString());
			}
			return;
		}

		Runnable runn = null;
		// An explicitly passed Runnable takes precedence over the Thread object itself.
		if (argOtherRunnable != null) {
			runn = argOtherRunnable;
		} else {
			runn = argThis;
		}
		
		// check if this class is instrumented
		Class c = runn.getClass();
		try {
			// A public field named dtd_thread_trans marks the class as instrumented. getField sees
			// only public fields, inherited ones included. A SecurityException is swallowed, so
			// tagging still goes ahead in that case.
			c.getField("dtd_thread_trans");
		} catch (SecurityException e1) {
		} catch (NoSuchFieldException e1) {
			// class is not instrumented -> return
			return;
		}


		// save the trace tag info in the converted class
		sendInsertAsynchronousLinkEvent(tag);
		saveTraceTagInfoToField(runn, tag);

	}	
	

	/**
	 * Unlike the thread-start hook, this only needs a non-null tag, not tag.isTag(). Every element
	 * gets the same tag. The link event is sent once, even for an empty collection.
	 */
	public static void saveTraceTagInfoToFieldExecutor(Collection collection) {
		if (!mayCaptureExecutor()) return;
		if (collection == null) return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;
		
		// save the trace tag info in all elements 
		sendInsertAsynchronousLinkEvent(tag);
		Iterator iter = collection.iterator();
		while (iter.hasNext()) {
			Object runnable = iter.next();			
			saveTraceTagInfoToField(runnable, tag);
		}		
	}
	
	
	public static void saveTraceTagInfoToFieldExecutor(Object argThis) {
		if (!mayCaptureExecutor()) return;
		if (argThis == null) return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;

		// save the trace tag info in the runnable 
		sendInsertAsynchronousLinkEvent(tag);
		saveTraceTagInfoToField(argThis, tag);
	}
	

	/**
	 * Gated by the thread-start capture setting only. sendSyncEvent picks a synchronous or an
	 * asynchronous link event.
	 */
	public static void saveTraceTagInfoToField(Object argThis, boolean sendSyncEvent) {
		if (!mayCaptureThreadStart()) return;
		if (argThis == null) return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;
		
		// send link
		if (sendSyncEvent) {
			sendInsertSynchronousLinkEvent(tag);
		} else {
			sendInsertAsynchronousLinkEvent(tag);
		}
		
		// save the trace tag info in the runnable 
		saveTraceTagInfoToField(argThis, tag);
	}
	

	/**
	 * Writes tag.getTraceTag() into the public field dtd_trace_tag of argThis. A lookup or access
	 * failure is logged at level 2 and not rethrown. The finally block calls endIntrospection on
	 * every path, including the early return when beginSingleEventIntrospection fails.
	 */
	private static void saveTraceTagInfoToField(Object argThis, TraceTag tag) {
		
		try {		
			// ensure that we block introspection while doing our work
			if (!tag.beginSingleEventIntrospection()) return;
			
			// get the Class of runnable object
			Class c = argThis.getClass();
			
			// save the tag information in the dtd_trace_tag field
			try {
				Field traceTagField = c.getField("dtd_trace_tag");		
				// found field -> class is instrumented
				traceTagField.setAccessible(true);
				int[] tagInfoToSave = tag.getTraceTag();
				traceTagField.set(argThis, tagInfoToSave);
			} catch (Exception e) {
				// field lookup or access failed
				if (Logger.getInstance().isLoggable(2)) {
					Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
				}		
			}
		} finally {
			tag.endIntrospection();
		}
	}

	
	/**
	 * Adds an asynchronous link event 
	 * 
	 */
	private static void sendInsertAsynchronousLinkEvent(TraceTag tag) {
		try {
			// ensure that we block introspection while doing our work
			if (!tag.beginSingleEventIntrospection()) return;
			
			tag.enter();
			// When bit 4 of modePathBlocked is set, no link event is queued. tag.enter() has
			// already run either way.
			if ((tag.pathState.modePathBlocked & 4)!= 4) {
				if (debugPathCorrelation) Logger.getInstance().log(7, new StringBuffer().append("INSERT ASYNCHRONOUS LINK - RUNNABLE").append(" (agentId:").append(tag.pathState.agentId).append(", tagId:").append(tag.pathState.tagId).append(", hopCount:").append(tag.pathState.tagHopCount).append(")").toString());				
				EventSender.addInsertAsyncLinkEvent(tag);
			}
		} finally {
			// paired with: beginSingleEventIntrospection above
			tag.endIntrospection();
		}
	}
	
	private static void sendInsertSynchronousLinkEvent(TraceTag tag) {
		try {
			// ensure that we block introspection while doing our work
			if (!tag.beginSingleEventIntrospection()) return;
			
			tag.enter();
			if ((tag.pathState.modePathBlocked & 4)!= 4) {
				if (debugPathCorrelation) Logger.getInstance().log(7, new StringBuffer().append("INSERT SYNCHRONOUS LINK - RUNNABLE").append(" (agentId:").append(tag.pathState.agentId).append(", tagId:").append(tag.pathState.tagId).append(", hopCount:").append(tag.pathState.tagHopCount).append(")").toString());				
				EventSender.addInsertLinkEvent(tag);
			}
		} finally {
			// paired with: beginSingleEventIntrospection above
			tag.endIntrospection();
		}
		
	}

	/**
	 * This method is called when entering a Runnable or Callable class.
	 * It reads out the current trace information, converts it into an event and sets the TraceInformation for this Thread.
	 * @param argThis
	 */
	public static void getTraceTagInfoFromFieldStart(Object argThis, int[] oldTraceTagInfo) {
		if (argThis == null) return;                  // no runnable object
		if (oldTraceTagInfo == null) return;          // no tag information in the runnable object
		// The array needs at least two elements, or indexing [1] throws. A negative value at [1]
		// skips the runnable.
		if (oldTraceTagInfo[1] < 0)  return;   // incorrect hop count in the runnable object
		if (!mayCaptureThreadStart() && !mayCaptureExecutor()) return; // ignore if capture not activated for this kind of path or is invalid license
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;
		// A path is already active on this thread. The start is only counted, so the matching
		// getTraceTagInfoFromFieldEnd decrements the count instead of clearing the outer path.
		if (tag.isTag()) { // a path already exists -> we have nested runnables
			
			// have been active in one of the parent calls
			// hence, treat as sub-path
			tag.ignoredSubPathCount++;
			if (debugPathCorrelation) Logger.getInstance().log(7, new StringBuffer().append("SKIPPING START PATH - RUNNABLE").append(" (agentId:").append(tag.pathState.agentId).append(", tagId:").append(tag.pathState.tagId).append(")").toString());				
			return;

			
			
		} else { // no current fishtagged path

			try {
				// ensure that we block introspection while doing our work
				if (!tag.beginIntrospection()) return;

				// set the trace information from the runnable
				tag.readAndSetTraceTag(oldTraceTagInfo);

				// only start the path if synchronization is not blocked
				if ((tag.pathState.modePathBlocked & 4)!= 4) {
					if (debugPathCorrelation) Logger.getInstance().log(7, new StringBuffer().append("START PATH - RUNNABLE").append(" (agentId:").append(tag.pathState.agentId).append(", tagId:").append(tag.pathState.tagId).append(", prevAgentid:").append(tag.pathState.prevAgentId).append(", prevTagId:").append(tag.pathState.prevTagId).append(", prevHopCount:").append(tag.pathState.prevTagHopCount).append(")").append(" \n Class that caused start: ").append(argThis.getClass().getName()).toString());				
					// add the start path event
					Agent.getInstance().getEventSender().addStartPathEvent(tag);
				}
			} finally {
				// paired with beginIntrospection() above
				tag.endIntrospection();
			}				
		}
	}
	
	/**
	 * Called at the end of the run() or call() method of the Runnable or Callable object.
	 * Decrements ignoredSubPathCount if a nested sub-path was skipped, otherwise clears the tag.
     * @param argThis
	 * @param oldTraceTagInfo tag information saved in the runnable object
	 */
	public static void getTraceTagInfoFromFieldEnd(Object argThis, int[] oldTraceTagInfo) {
		if (argThis == null) return;                  // no runnable object
		if (oldTraceTagInfo == null) return;          // no tag information in the runnable object
		if (oldTraceTagInfo[1] < 0)  return;   // incorrect hop count in the runnable object
		if (!mayCaptureThreadStart() && !mayCaptureExecutor()) return;
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null || !tag.isTag()) return;
		// Starts and ends must pair up. If two nested starts were skipped, the count is 2, so the
		// next two ends only decrement it and the third clears the tag.
		if (tag.ignoredSubPathCount > 0 ) {
			// ignore that subpath - decrement count
			tag.ignoredSubPathCount--;
			if (debugPathCorrelation) Logger.getInstance().log(7, new StringBuffer().append("SKIPPING END PATH - RUNNABLE").append(" (agentId:").append(tag.pathState.agentId).append(", tagId:").append(tag.pathState.tagId).append(")").toString());				
			return;
		}
		
		try {
			// ensure that we block introspection while doing our work
			if (!tag.beginIntrospection()) return;
			if (debugPathCorrelation) Logger.getInstance().log(7, new StringBuffer().append("END PATH - RUNNABLE").append(" (agentId:").append(tag.pathState.agentId).append(", tagId:").append(tag.pathState.tagId).append(")").toString());				
			// The passed oldTraceTagInfo is not compared with the current tag; the active path is
			// simply cleared.
			tag.clearTag(true);
		} finally {
			// paired with beginIntrospection() above
			tag.endIntrospection();
		}
		

		
	}


	
	
	/**
	 * Check if this execution is an entry point and prepare the agent variables to begin a new path.  
	 * 
	 */
	public static void checkEntryPoint() {
		TraceTag tag = Introspection.checkTag();
		if (tag == null) return;
		
		checkForEntryPoint(tag);		
	}
	

	/**
	 * This method is called from code which checks for new (fishtagged) paths. 
	 * It marks the given trace tag as the start of a new path. 
	 * 
	 * @param tag 
	 * @return boolean true or false, if a new path has started or not
	 */
	private static boolean checkForEntryPoint(TraceTag tag) {		
		// Needs thread-start or executor entry points enabled, plus capture and license. An
		// already tagged thread never starts a second path.
		if (!Agent.getInstance().isEntryPointThreadStart() && !Agent.getInstance().isEntryPointExecutor() ) return false;
		if (!Agent.getInstance().isCaptureAndLicenseOk()) return false;
			
		if (tag.isTag() == true) return false; // a fishtagged path has already been started, don't start another one. 

		// Runs before setTag, while the tag is still unset.
		Agent.getInstance().checkBlockNewExecPath(tag);
		
		
		// set tag
		tag.setTag(true);
		
		return true;
	}
	
	
	/**
	 * Both capture checks also require isCaptureAndLicenseOk.
	 */
	private static boolean mayCaptureThreadStart() {
		return (Agent.getInstance().isCaptureThreadStart() && Agent.getInstance().isCaptureAndLicenseOk());
	}
	private static boolean mayCaptureExecutor() {
		return (Agent.getInstance().isCaptureExecutor()  && Agent.getInstance().isCaptureAndLicenseOk());
	}
	
}
