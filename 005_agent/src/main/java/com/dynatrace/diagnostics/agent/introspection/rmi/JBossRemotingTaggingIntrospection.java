package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * This introspection class handles the JBoss Remoting remote invocation system.
 */
public class JBossRemotingTaggingIntrospection {
	private static final boolean debug = DebugFlags.debugRMIIntrospectionJava;
	private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

	/**
	 * Tagging runs only when RMI tagging is enabled and capture and licensing both allow it.
	 */
	private static boolean mayCapture() {
		return Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk();
	}

	/**
	 * Inserts the trace tag into an invocation's payload
	 */
	static public void insertTraceTagPooled(Object invocation) {
		if (invocation == null) {
			return;
		}

		if (!mayCapture()) {
			return;
		}
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		if (!tag.isTag()) {
			return;
		}

		Class invocationClass = invocation.getClass();
		// The class name must match exactly, so subclasses of Invocation are left untagged.
		if(!invocationClass.getName().equals("org.jboss.invocation.Invocation")) {
			return;
		}

		try {
			if (!tag.beginSingleEventIntrospection()) {
				return;
			}

			// The current tag to correlate with.
			tag.enter();

			Method m = null;
			Object ret = null;
			try {
				m = invocationClass.getDeclaredMethod("getAsIsPayload", null);
			} catch(Throwable e) {
				return;
			}

			try {
				ret = m.invoke(invocation, null);
			} catch (Throwable e) {
				return;
			}

			if (ret == null) {
				return;
			}

			// A payload that is not a Map throws ClassCastException, which the outer catch logs at
			// level 5.
			Map payload = (Map) ret;
			payload.put("dtdTraceTag", tag.asString());

			// Path correlation is skipped while the path is blocked (mode bit 4).
			if ((tag.pathState.modePathBlocked & 4) != 4) {
				if (debugPathCorrelation){ Logger.getInstance().log(7, "INSERT LINK - JBossRemotingTagging - insertTraceTagPooled (agentId:"+tag.pathState.agentId+", tagId:"+tag.pathState.tagId+", hopCount:"+tag.pathState.tagHopCount+")"); }
				EventSender.addInsertLinkEvent(tag); // start link
			}

		} catch (Throwable ignore) {
			Logger.getInstance().log(5, "JBossRemotingTagging - insertTraceTagPooled: Setting trace tag failed" + ignore.getMessage());
		}
		finally {
			// The finally block runs on every exit from the try, including the early returns after
			// beginSingleEventIntrospection.
			tag.endIntrospection();
		}
	}

	/**
	 * Inserts the trace tag into an invocation's payload
	 */
	static public void insertTraceTag(Object invocationRequest) {

		if (invocationRequest == null) {
			return;
		}
		
		if (!mayCapture()) {
			return;
		}
		
		// Unlike the other entry points, this one creates a thread tag if none exists, so a client
		// call can start tagging on an untagged thread.
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		if (tag == null) {
			return;
		}

		Class c = invocationRequest.getClass();
		if(!c.getName().equals("org.jboss.remoting.InvocationRequest")) {
			return;
		}

		try {
			try {
			if (!tag.beginSingleEventIntrospection()) {
				return;
			}

			// The current tag to correlate with.
			tag.enter();

			Method m = null;
			Object ret = null;
			try {
				m = c.getMethod("getRequestPayload");
			} catch(Exception e) {
				return;
			}
			if (m == null) {
				return;
			}

			ret = m.invoke(invocationRequest);
			if (ret == null) {
				// With no payload yet, a new HashMap is attached so the tag still has somewhere to
				// travel.
				ret = new HashMap();
				m = c.getMethod("setRequestPayload", Map.class);
				m.invoke(invocationRequest, ret);
			}

			// We have our map and we can put our default value in.
			((HashMap) ret).put("dtdTraceTag", tag.asString());

			// Path correlation is skipped while the path is blocked (mode bit 4).
			if ((tag.pathState.modePathBlocked & 4) != 4) {
				if (debugPathCorrelation){ Logger.getInstance().log(7, "INSERT LINK - JBossRemotingTagging - insertTraceTag (agentId:"+tag.pathState.agentId+", tagId:"+tag.pathState.tagId+", hopCount:"+tag.pathState.tagHopCount+")"); }
				EventSender.addInsertLinkEvent(tag); // start link
			}
			} finally {
				tag.endIntrospection();
			}

		} catch (Throwable ignore) {
		}
	}

	/**
	 * Reads a JBoss Invocation payload to obtain an incoming tag. This allows us to correlate backtraces with
	 * what happened on the client.
	 */
	static public void readTraceTagPooled(Object invocation) {
		if (invocation == null) {
			return;
		}

		if (!mayCapture()) {
			return;
		}
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		try {
			if (!tag.beginIntrospection()) {
				return;
			}

			Method m = null;
			Object ret = null;

			Class invocationClass = invocation.getClass();
			// getMethod throws if the method is absent, and the outer catch swallows that.
			m = invocationClass.getMethod("getAsIsPayload");
			if (m == null) {
				return;
			}

			ret = m.invoke(invocation, null);
			if (ret == null) {
				return;
			}

			Object data = ((Map)ret).get("dtdTraceTag");
			if (data != null && data instanceof String) {
				// Map tracetag and set to current trace tag
				if (debug){ Logger.getInstance().log(7, "tracetag: " + (String)data ); }
				int[] rcvTagInfo  = tag.convertTraceTagInfo((String)data);

				// A tag that was already received on this thread is ignored, so a repeated
				// delivery starts no second sub-path.
				if (tag.hasBeenTaggedWith(rcvTagInfo)) {
					return;
				}

				// An existing tag on this thread wins over the incoming one.
				if (tag.isTag()) return; // already tagged

				tag.readAndSetTraceTag(rcvTagInfo);
				startSubPath(tag);
			}

		} catch (Throwable ignore) {

		} finally {
			tag.endIntrospection();
		}
	}

	/**
	 * Reads a JBoss Invocation payload to obtain an incoming tag. This allows us to correlate backtraces with
	 * what happened on the client.
	 */
	static public void readTraceTag(Object invocationRequest) {

		if (invocationRequest == null) {
			return;
		}

		if (!mayCapture()) {
			return;
		}
		
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		Class c = invocationRequest.getClass();
		if(!c.getName().equals("org.jboss.remoting.InvocationRequest")) {
			return;
		}

		try {
			if (!tag.beginIntrospection()) {
				return;
			}

			Method m = c.getMethod("getRequestPayload");
			if (m == null) {
				return;
			}

			Object ret = m.invoke(invocationRequest);
			if (ret == null) {
				return;
			}

			Object data = ((HashMap)ret).get("dtdTraceTag");
			if (data != null && data instanceof String) {
				// Map tracetag and set to current trace tag
				if (debug){ Logger.getInstance().log(7, "tracetag: " + (String)data ); }
				int[] rcvTagInfo  = tag.convertTraceTagInfo((String)data);

				if (tag.hasBeenTaggedWith(rcvTagInfo)) {
					return;
				}

				if (tag.isTag()) {
					if (debugPathCorrelation){ Logger.getInstance().log(7, "SKIPPING START PATH - JBossRemotingTaggingIntrospection (agentId:"+tag.pathState.agentId+", tagId:"+tag.pathState.tagId+")"); }
					return;
				}

				tag.readAndSetTraceTag(rcvTagInfo);
				startSubPath(tag);
			}
		} catch (Throwable ignore) {

		} finally {
			tag.endIntrospection();
		}
	}

	private static void startSubPath(TraceTag tag) {
		// start the (sub-) path on the server side

		// Path correlation is skipped while the path is blocked (mode bit 4).
		if ((tag.pathState.modePathBlocked & 4) != 4) {
			if (debugPathCorrelation){ Logger.getInstance().log(7, "START PATH - JBossRemotingTaggingIntrospection - startSubPath (agentId:"+tag.pathState.agentId+", tagId:"+tag.pathState.tagId+", prevAgentid:"+tag.pathState.prevAgentId+", prevTagId:"+tag.pathState.prevTagId+", prevHopCount:"+tag.pathState.prevTagHopCount+")"); }
			Agent.getInstance().getEventSender().addStartPathEvent(tag);
		}

		// The recorded RMI implementation class and method are reset once the sub-path has
		// started.
		tag.getRmiState().rmiImplClassName = null;
		tag.getRmiState().rmiImplMethodName = null;
	}

	public static void endSubPath() {
		// checkTag never creates a tag here, so with no tag the call does nothing.
		TraceTag tag = Introspection.checkTag();
		if (tag == null) {
			return;
		}

		/**
		 * End path, but only if we are currently on a correlated sub path
		 */
		if (tag.isTag() && tag.isOnSubPath()) {
			// Each pending ignored sub-path uses up one end call, which then leaves the tag in
			// place.
			if (tag.ignoredSubPathCount > 0) {
				--tag.ignoredSubPathCount;
				if (debugPathCorrelation){ Logger.getInstance().log(7, "SKIPPING END PATH - JBossRemotingTagging (agentId:"+tag.pathState.agentId+", tagId:"+tag.pathState.tagId+")"); }
				return;
			}

			tag.getRmiState().rmiImplClassName = null;
			tag.getRmiState().rmiImplMethodName = null;
			if (debugPathCorrelation){ Logger.getInstance().log(7, "END PATH - JBossRemotingTaggingIntrospection - endServersidePath (agentId:"+tag.pathState.agentId+", tagId:"+tag.pathState.tagId+")"); }
			// The tag is cleared only once the ignored sub-path count has reached zero.
			tag.clearTag(true);
		}
	}

}
