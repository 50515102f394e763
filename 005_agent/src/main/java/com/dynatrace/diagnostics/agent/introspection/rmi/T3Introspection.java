/*
 * Records RMI byte counts for T3 messages in the current thread's trace tag, and passes dispatch
 * enter/exit to RMIIntrospection for messages that pass isProtocol. Each byte-count method first
 * checks the agent-wide switches through mayCapture. It then checks the tag's client/server
 * capture flags and introspecting state, and reads the size by reflection: setBytesSent calls a
 * getSize method, and the two read methods read a public length field. The reflective Method and
 * Field are cached in static fields, and lengthField is shared by the client and server read
 * paths. Failures are caught and logged, so they never reach the instrumented caller.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.RMIIntrospection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class T3Introspection {
    /**
     * Resolved from the class of the first ref passed to setBytesSent, then reused on every later
     * call.
     */
    private static Method getSizeMethod = null;

    public static void setBytesSent(Object ref, byte cmd) {
        if (!mayCapture()) {
            return;
        }

        // introspection is currently canceled (for this thread), skip introspection
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        // Returns when neither client nor server capture is on, or when the tag is already
        // introspecting; in both cases no counter is touched.
        if ((!tag.getRmiState().captureRMIClient) && (!tag.getRmiState().captureRMIServer) || tag.isIntrospecting()) {
            return;
        }

        // Stays 0 unless getSize succeeds. It is stored only for cmd 5 (request bytes) or cmd 6
        // (server bytes sent); any other cmd discards it.
        int length = 0;

        try {
            if (getSizeMethod == null) {
                getSizeMethod = ref.getClass().getMethod("getSize", null);
            }

            if (getSizeMethod == null) return;

            // getSize is called with no arguments and its result is cast to Integer; a non-Integer
            // result throws ClassCastException, which the catch below logs.
            length = ((Integer) getSizeMethod.invoke(ref, null)).intValue();

            // we are a client
            if (cmd == 5) {
                tag.getRmiState().requestBytes = length;
            }

            // we are a server
            if (cmd == 6) {
                tag.getRmiState().rmiServerBytesSent = length;
            }
        } catch (Throwable t) {
            // The short message is logged at level 4 and the full stack trace at level 0.
            if (Logger.getInstance().isLoggable(4)) {
                Logger.getInstance().log(4, new StringBuffer().append("rmi: t3 setBytesSent: ").append(t.getLocalizedMessage()).toString());
            }

            if (Logger.getInstance().isLoggable(0)) {
                Logger.getInstance().log(0, new StringBuffer().append("rmi: t3 setBytesSent: ").append(ExceptionHelper.stackTraceToString(t)).toString());
            }
        }
    }

    /**
     * Shared by setClientBytesRead and setServerBytesRead: whichever runs first resolves the field
     * from its message's class, and both reuse it.
     */
    private static Field lengthField = null;

    /*
     * we are a client
     */
    public static void setClientBytesRead(Object msg) {
        if (!mayCapture()) {
            return;
        }

        // introspection is currently canceled (for this thread), skip introspection
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        // Unlike setBytesSent, only client capture matters here, and the response size goes to
        // responseBytes.
        if ((!tag.getRmiState().captureRMIClient) || tag.isIntrospecting()) {
            return;
        }

        try {
            if (lengthField == null) {
                lengthField = msg.getClass().getField("length");
            }

            if (lengthField == null) return;

            tag.getRmiState().responseBytes = lengthField.getInt(msg);
        } catch (Throwable t) {
            if (Logger.getInstance().isLoggable(4)) {
                Logger.getInstance().log(4, new StringBuffer().append("rmi: t3 setClientBytesRead: ").append(t.getLocalizedMessage()).toString());
            }

            if (Logger.getInstance().isLoggable(0)) {
                Logger.getInstance().log(0, new StringBuffer().append("rmi: t3 setClientBytesRead: ").append(ExceptionHelper.stackTraceToString(t)).toString());
            }
        }
    }

    /*
     * we are a server
     */
    public static void setServerBytesRead(Object msg) {
        if (!mayCapture()) {
            return;
        }

        // introspection is currently canceled (for this thread), skip introspection
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        if ((!tag.getRmiState().captureRMIServer) || tag.isIntrospecting()) {
            return;
        }

        // Server reads are counted only for messages that pass isProtocol; the client read path
        // has no such filter.
        if (!isProtocol(msg)) return;

        try {
            if (lengthField == null) {
                lengthField = msg.getClass().getField("length");
            }

            if (lengthField == null) return;

            tag.getRmiState().rmiServerBytesRcvd = lengthField.getInt(msg);
        } catch (Throwable t) {
            // Logs at level 2, not the level 4 used by the other two methods.
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, new StringBuffer().append("rmi: t3 setServerBytesRead: ").append(t.getLocalizedMessage()).toString());
            }

            if (Logger.getInstance().isLoggable(0)) {
                Logger.getInstance().log(0, new StringBuffer().append("rmi: t3 setServerBytesRead: ").append(ExceptionHelper.stackTraceToString(t)).toString());
            }
        }
    }

    /**
     * Only messages that pass isProtocol open a dispatch scope. dispatchExit applies the same
     * filter, so enter and exit calls made with the same message stay paired.
     */
    public static void dispatchEnter(Object msg) {
        if (!isProtocol(msg)) return;

        RMIIntrospection.dispatchEnter();
    }

    public static void dispatchExit(Object msg) {
        if (!isProtocol(msg)) return;

        RMIIntrospection.dispatchExit();
    }

    /**
     * Compares the exact runtime class name, so a subclass of the named class returns false, just
     * as null does.
     */
    public static boolean isProtocol(Object msg) {
        if (msg == null) {
            return false;
        }

        return msg.getClass().getName().equals("weblogic.rjvm.MsgAbbrevInputStream");
    }

    /**
     * Both the RMI capture switch and the capture/license check must be on before any thread tag
     * is looked up.
     */
    private static boolean mayCapture() {
        return Agent.getInstance().isCaptureRmi() && Agent.getInstance().isCaptureAndLicenseOk();
    }
}
