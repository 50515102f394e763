/*
 * Carries a trace tag across T3 calls so that the caller's path continues on the receiving side.
 * When sending, writeHeader works only for cmd 5: it may add an insert-link event and then writes
 * the current thread's tag to the output. When receiving, readHeader parses a tag from the header
 * input, and getTraceTag pulls a tag from the inbound request's header by reflection and starts a
 * sub path from it. endSubPath closes that sub path by clearing the tag. getTraceTag and
 * endSubPath share ignoredSubPathCount on the thread tag, so a request arriving on a thread that
 * already carries a tag neither starts nor ends a path.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.reflect.Field;

public class T3TaggingIntrospection {
    /**
     * Read from DebugFlags when the class loads; they gate the level 7 trace logging below.
     */
    private static final boolean debug = DebugFlags.debugT3TaggingIntrospectionJava;
    private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

    public static TraceTag readHeader(DataInput in, byte cmd, int headerLength) throws IOException {
        // A null input, or a header of 19 or fewer, reads nothing and returns null; for example,
        // headerLength 19 returns null at once.
        if (in != null && headerLength > 19) {
            // The tag is read whenever the header is long enough, even if cmd or capture then
            // discards it, so the input is consumed the same way whatever cmd and the capture
            // settings are.
            TraceTag remoteTag = new TraceTag();
            remoteTag.readTraceTag(in);
            return (cmd == 5 && mayCapture()) ? remoteTag : null;
        }
        return null;
    }

    /**
     * Each is resolved on first use and then reused: headerField from the request's class,
     * traceTagField from the header object's class.
     */
    private static Field headerField = null;
    private static Field traceTagField = null;

    public static void getTraceTag(Object inboundRequest) {
        if (!mayCapture()) {
            return;
        }

        TraceTag remoteTag = null;
        if (!T3Introspection.isProtocol(inboundRequest)) return;

        try {

            if (headerField == null) {
                headerField = inboundRequest.getClass().getField("header");
            }

            if (headerField == null) return;

            Object header = headerField.get(inboundRequest);

            if (header == null) return;

            if (traceTagField == null) {
                traceTagField = header.getClass().getField("traceTag");
            }
            if (traceTagField == null) return;

            // A value that is not a TraceTag throws ClassCastException, which is caught below and
            // leaves remoteTag null.
            remoteTag = (TraceTag) traceTagField.get(header);

            if (remoteTag == null) return;

            // only a valid remote tag starts a sub path
            if (!remoteTag.isTag()) return;
        } catch (Throwable t) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, new StringBuffer().append("rmi/t3 tagging - setTraceTag: ").append(t.getLocalizedMessage()).toString());
            }

            if (Logger.getInstance().isLoggable(0)) {
                Logger.getInstance().log(0, new StringBuffer().append("rmi/t3 tagging - setTraceTag: ").append(ExceptionHelper.stackTraceToString(t)).toString());
            }
        } finally {
            // Ends the call whenever no tag was obtained, including after a caught and logged
            // exception.
            if (remoteTag == null) {
                return;
            }
        }

        TraceTag tag = Introspection.checkTag();

        if (tag == null) {
            return;
        }

        // A thread that already holds a tag keeps it, and the count is raised so that the matching
        // endSubPath skips clearing. For example, the count goes from 0 to 1 here; endSubPath
        // lowers it back to 0 and returns, and the next endSubPath then clears the tag.
        if (tag.isTag()) {
            tag.ignoredSubPathCount++;
            if (debugPathCorrelation) {
                Logger.getInstance().log(7, "SKIPPING START PATH - T3TaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
            }
            return;
        }

        try {
            // The finally block calls endIntrospection even when beginIntrospection returns false.
            if (!tag.beginIntrospection()) return;

            tag.readAndSetRemoteTag(remoteTag);

            // The start-path event is sent only while bit value 4 of modePathBlocked is clear; the
            // remote tag has been adopted in either case.
            if ((tag.pathState.modePathBlocked & 4) != 4) {
                if (debugPathCorrelation) {
                    Logger.getInstance().log(7, "START PATH - t3 tagging - getTraceTag (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", prevAgentid:" + tag.pathState.prevAgentId + ", prevTagId:" + tag.pathState.prevTagId + ", prevHopCount:" + tag.pathState.prevTagHopCount + ")");
                }
                Agent.getInstance().getEventSender().addStartPathEvent(tag);
            }

            if (debug) {
                Logger.getInstance().log(7, new StringBuffer().append("readHeader tagId:").append(tag.pathState.tagId).append(" entryAgentId:").append(tag.pathState.entryAgentId).append(" agentId:").append(tag.pathState.agentId).append(" actual threadId: ").append(System.identityHashCode(Thread.currentThread())).toString());
            }
        } finally {
            tag.endIntrospection();
        }


    }

    public static void endSubPath(Object inboundRequest) {
        if (!mayCapture()) {
            return;
        }

        if (!T3Introspection.isProtocol(inboundRequest)) return;

        TraceTag tag = Introspection.checkTag();

        if (tag == null) {
            return;
        }

        // A thread without a tag has nothing to end, and its ignored count is left untouched.
        if (!(tag.isTag())) {
            return;
        }

        if (tag.ignoredSubPathCount > 0) {
            tag.ignoredSubPathCount--;
            if (debugPathCorrelation) {
                Logger.getInstance().log(7, "SKIPPING END PATH - T3TaggingIntrospection (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
            }
            return;
        }

        // Only reached on a tagged thread whose ignored sub-path count is already zero.
        try {
            if (!tag.beginIntrospection()) return;

            if (debugPathCorrelation) {
                Logger.getInstance().log(7, "END PATH - t3 tagging - endSubPath (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
            }

            tag.clearTag(true);
        } finally {
            // keep the send mode across endIntrospection()
            byte sendMode = tag.methodState.eventSendMode;
            tag.endIntrospection();
            tag.methodState.eventSendMode = sendMode;
        }
    }

    public static void writeHeader(DataOutput out, byte cmd) throws IOException {
        if (!mayCapture())
            return;

        // Tags are written only for cmd 5, which matches readHeader returning a tag only for cmd
        // 5.
        if (cmd != 5) return;

        TraceTag tag = Introspection.checkTag();

        if (tag == null) {
            return;
        }

        try {
            if (!tag.beginIntrospection()) return;

            // The link event and enter() happen only when beginSingleEventIntrospection allows
            // them, but the tag is written to out whenever beginIntrospection succeeded.
            if (tag.beginSingleEventIntrospection()) {
                tag.enter();
                if ((tag.pathState.modePathBlocked & 4) != 4) {
                    if (debugPathCorrelation) {
                        Logger.getInstance().log(7, "INSERT LINK - t3 tagging - writeHeader (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ", hopCount:" + tag.pathState.tagHopCount + ")");
                    }

                    EventSender.addInsertLinkEvent(tag);
                }
            }

            if (debug) {
                Logger.getInstance().log(7, new StringBuffer().append("writeHeader tagId:").append(tag.pathState.tagId).append(" entryAgentId:").append(tag.pathState.entryAgentId).append(" agentId:").append(tag.pathState.agentId).append(" actual threadId: ").append(System.identityHashCode(Thread.currentThread())).toString());
            }

            tag.writeTraceTag(out);
        } finally {
            tag.endIntrospection();
        }
    }

    /**
     * Uses the RMI tagging switch, which is separate from the isCaptureRmi switch that
     * T3Introspection checks, together with the same capture/license check.
     */
    private static boolean mayCapture() {
        return Agent.getInstance().isCaptureRMITagging() && Agent.getInstance().isCaptureAndLicenseOk();
    }
}
