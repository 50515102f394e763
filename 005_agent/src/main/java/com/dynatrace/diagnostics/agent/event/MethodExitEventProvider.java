/*
 * Serializes a method-exit event into a native event buffer addressed by a long pointer, taking
 * values from a TraceTag and from the slots of its Context. write puts a fixed header (serial
 * number, tick count and CPU time, first captured value, hop count with the attachment bitmask)
 * and then one section for each attachment bit that is set. Each section comes from a private
 * helper that appends at the same buffer pointer. MethodExitContext keeps the header fields in
 * generic Context slots, and write reads those slots, so they must be filled, for example through
 * setContext, before write runs. The RMI and web service sections also end socket capture for the
 * event's serial number.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.SocketIntrospection;
import com.dynatrace.diagnostics.agent.introspection.WebserviceIntrospection;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MethodExitEventProvider extends EventProvider {

    @Override
    public int getEventType() {
        // Fixed type code reported for every event this provider writes.
        return 2;
    }

    /**
     * Returns false only when a section helper returns false; every helper shown here returns true
     * except messaging, whose result comes from sendMessageAttachment. A BufferOverflowException
     * from any put propagates out after the earlier fields have already been written.
     */
    @Override
    public final boolean write(long bufferPtr, TraceTag tag)
            throws BufferOverflowException {

        Context c = tag.context;
        EventBuffer.putInt(bufferPtr, MethodExitContext.getSerialNo(c));

        // The delayed flag is tested first, so if both the delayed and proxy flags are set, the
        // delayed tick count and CPU time win. A proxy event writes 0 as its CPU time.
        if (MethodExitContext.isDelayedEvent(c)) {
            EventBuffer.putLong2(bufferPtr, tag.methodState.delayedTickCount,
                    tag.methodState.delayedCpuTime);
        } else if (MethodExitContext.isProxyEvent(c)) {
            EventBuffer.putLong2(bufferPtr, tag.methodState.proxyTickCount, 0);
        } else {
            EventBuffer.putLong2(bufferPtr,
                    MethodExitContext.getAgentTickCount(c),
                    MethodExitContext.getCurrentThreadCpuTime(c));
        }

        // Masking keeps only the low 8 bits, so the count is always in 0..255; for example, a
        // stored value of 300 becomes 44. The delayed flag picks which count applies, in the same
        // way as the timing fields above.
        int argumentCount = MethodExitContext.isDelayedEvent(tag.context)
                ? tag.methodState.delayedCaptureCount & 0xff
                : tag.methodState.captureCount & 0xff;

        // Only the first captured value, at index 0, is written, however many were captured. With
        // no captures, a single zero byte stands in its place.
        if (argumentCount > 0) {
            writeArgument(bufferPtr, tag, tag.methodState.captureTypes[0], 0);
        } else {
            EventBuffer.put(bufferPtr, (byte) 0);
        }

        // The attachment bitmask is written here, before any section, and the sections below
        // follow the same bits. Delayed events use the hop count saved in methodState instead of
        // the path's current hop count.
        EventBuffer.putInt2(bufferPtr,
                MethodExitContext.isDelayedEvent(tag.context)
                        ? tag.methodState.delayedHopCount
                        : tag.pathState.tagHopCount,
                tag.getAttachments());

        // Sections follow a fixed order, which is not the ascending order of their bit values
        // (messaging, bit 16, comes after bit 2048). Reordering these blocks changes the byte
        // layout of the event.
        if (tag.hasAttachments()) {
            // web request
            if (tag.hasAttachment(2)) {
                // The Tomcat flag selects which state object is passed. Both are handed to
                // webRequest as the servlet state type.
                boolean result = webRequest(bufferPtr, tag.hasTomcatAttachment
                        ? tag.getTomcatState() : tag.getServletState());
                if (!result) {
                    return false;
                }
            }

            // RMI
            if (tag.hasAttachment(4)) {
                boolean result = rmi(bufferPtr, tag.getRmiState());
                // RMI state is reset right after it is serialized, and socket capture is stopped
                // before the result is checked, so both happen even when the section fails.
                tag.resetRmiState();

                // stop socket capture if started
                SocketIntrospection.stopSocketCapture(MethodExitContext.getSerialNo(c));
                if (!result) {
                    return false;
                }
            }

            // web services
            if (tag.hasAttachment(32)) {
                boolean result = webService(bufferPtr, tag.getWebServiceState());
                // Socket capture for this serial number is stopped whether or not the web service
                // section succeeded.
                SocketIntrospection.stopSocketCapture(MethodExitContext.getSerialNo(c));
                if (!result) {
                    return false;
                }
            }

            // SQL
            if (tag.hasAttachment(512)) {
                boolean result = sql(bufferPtr, tag.getJdbcState());
                if (!result) {
                    return false;
                }
            }

            // synchronize
            if (tag.hasAttachment(1024)) {
                boolean result = sync(bufferPtr, tag.getSyncState());
                if (!result) {
                    return false;
                }
            }

            // wait
            if (tag.hasAttachment(2048)) {
                boolean result = wait(bufferPtr, tag.getSyncState());
                if (!result) {
                    return false;
                }
            }

            // messaging
            if (tag.hasAttachment(16)) {
                boolean result = messaging(bufferPtr, tag.getMessagingState());
                if (!result) {
                    return false;
                }
            }

            // test automation
            if (tag.hasAttachment(4194304)) {
                boolean result = test(bufferPtr, tag.getTestState());
                if (!result) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Writes status, header size and body size, then the response headers, then the request
     * parameters. Each group is a count followed by, per entry, the key string, a value count and
     * the value strings.
     */
    private boolean webRequest(long bufferPtr, TraceTag.ServletState state)
            throws BufferOverflowException {

        EventBuffer.putInt3(bufferPtr, state.responseStatus,
                state.responseHeaderSize, state.responseBodySize);

        // Both a null and an empty header map produce a count of 0 and no entries.
        if (state.responseHeaders == null || state.responseHeaders.isEmpty()) {
            EventBuffer.putInt(bufferPtr, 0);
        } else {
            EventBuffer.putInt(bufferPtr, state.responseHeaders.size());
            Set entries = state.responseHeaders.entrySet();
            for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                EventBuffer.putString(bufferPtr, (String) entry.getKey());
                // Header values are expected to be a List of Strings. A ClassCastException would
                // escape here if a map held anything else.
                List values = (List) entry.getValue();
                EventBuffer.putInt(bufferPtr, values.size());
                for (int i = 0; i < values.size(); i++) {
                    EventBuffer.putString(bufferPtr, (String) values.get(i));
                }
            }
            // Headers are cleared after writing, so writing the same state again emits a header
            // count of 0.
            state.responseHeaders.clear();
        }

        // Only a null parameter map is special-cased; an empty map writes its size 0 and then no
        // entries.
        if (state.parameters == null) {
            EventBuffer.putInt(bufferPtr, 0);
        } else {
            EventBuffer.putInt(bufferPtr, state.parameters.size());
            Set entries = state.parameters.entrySet();
            for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iter.next();
                EventBuffer.putString(bufferPtr, (String) entry.getKey());
                String[] params = (String[]) entry.getValue();
                // A parameter whose value array is null or empty is written as its name followed
                // by a count of 0.
                if (params == null || params.length == 0) {
                    EventBuffer.putInt(bufferPtr, 0);
                } else {
                    EventBuffer.putInt(bufferPtr, params.length);
                    for (int i = 0; i < params.length; i++) {
                        EventBuffer.putString(bufferPtr, params[i]);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Writes three strings, a pair of byte sizes and a side byte. The order of the two sizes
     * depends on the side.
     */
    private boolean webService(long bufferPtr, TraceTag.WebServiceState state)
            throws BufferOverflowException {
        // from / to
        EventBuffer.putString(bufferPtr, state.webserviceEndpoint);
        // method
        EventBuffer.putString(bufferPtr, state.webserviceOperationName);
        // tag
        EventBuffer.putString(bufferPtr, state.httpTag);

        // The capture flag is read from the global web service properties at write time, not from
        // the state.
        if (WebserviceIntrospection.getProperties().getIsCaptureBytes()) {
            int requestSize = -1;
            // a size of -1 means unset; the total stays -1 only if both parts are unset
            if (state.requestHeaderSize != -1 || state.requestBodySize != -1) {
                // negative parts count as 0
                requestSize = (Math.max(0, state.requestHeaderSize)
                        + Math.max(0, state.requestBodySize));
            }
            int responseSize = -1;
            if (state.responseHeaderSize != -1 || state.responseBodySize != -1) {
                responseSize = (Math.max(0, state.responseHeaderSize)
                        + Math.max(0, state.responseBodySize));
            }

            // a client sends the request and receives the response,
            // a server receives the request and sends the response
            if (state.webserviceSide == 1) {
                EventBuffer.putInt2(bufferPtr, requestSize, responseSize);
            } else {
                EventBuffer.putInt2(bufferPtr, responseSize, requestSize);
            }
        } else {
            // bytes are not captured; write placeholders
            EventBuffer.putInt2(bufferPtr, -1, -1);
        }
        // if webservice is on client or server side
        EventBuffer.put(bufferPtr, state.webserviceSide);

        return true;
    }

    /**
     * Every branch writes the same shape: two triples of ints, a pair of longs, two strings, then
     * a signature count with its strings. After that come a client/server byte and the wire
     * protocol type byte. Protocol types other than 1, 2, 8 and 9 write -1 or null in every slot.
     */
    private boolean rmi(long bufferPtr, TraceTag.RmiState state)
            throws BufferOverflowException {

        if (state.isRMIClient) {
            if ((state.rmiWireProtocolType == 1) ||
                    (state.rmiWireProtocolType == 2)) {
                // Protocol types 1 and 2 carry only the two byte counts. The third int and all
                // later numeric slots are -1, and both strings are null.
                EventBuffer.putInt3(bufferPtr, state.getCurrentBytesSent(), state.getCurrentBytesRecvd(), -1);
                EventBuffer.putInt3(bufferPtr, -1, -1, -1);
                EventBuffer.putLong2(bufferPtr, -1, -1);

                EventBuffer.putString(bufferPtr, null);
                EventBuffer.putString(bufferPtr, null);

                EventBuffer.putInt(bufferPtr, -1);
            } else if (state.rmiWireProtocolType == 8) {
                EventBuffer.putInt3(bufferPtr, state.rmiServerBytesRcvd, state.rmiServerBytesSent, state.clientObjectsWritten);
                EventBuffer.putInt3(bufferPtr, state.clientObjectsWrittenVisited, state.clientObjectsRead, state.clientObjectsReadVisited);

                EventBuffer.putLong2(bufferPtr, -1, -1);
                EventBuffer.putString(bufferPtr, state.rmiImplClassName);
                EventBuffer.putString(bufferPtr, state.rmiImplMethodName);
                // A null or empty signature is written as -1 rather than 0, so a count of 0 never
                // appears.
                if (state.rmiImplSignature != null && state.rmiImplSignature.length != 0) {
                    EventBuffer.putInt(bufferPtr, state.rmiImplSignature.length);
                    for (int i = 0; i < state.rmiImplSignature.length; i++) {
                        EventBuffer.putString(bufferPtr, state.rmiImplSignature[i]);
                    }
                } else {
                    EventBuffer.putInt(bufferPtr, -1);
                }
            } else if (state.rmiWireProtocolType == 9) {
                EventBuffer.putInt3(bufferPtr, state.rmiClientBytesSent, state.rmiClientBytesRcvd, state.clientObjectsWritten);
                EventBuffer.putInt3(bufferPtr, state.clientObjectsWrittenVisited, state.clientObjectsRead, state.clientObjectsReadVisited);

                // Each long is a difference of two recorded times: marshal minus socket write, and
                // unmarshal minus socket read.
                EventBuffer.putLong2(bufferPtr, (state.clientMarshalValueTime - state.clientSocketWriteTime), (state.clientUnmarshalValueTime - state.clientSocketReadTime));
                EventBuffer.putString(bufferPtr, null); //rmiImplClassName
                EventBuffer.putString(bufferPtr, null); //rmiImplMethodName
                EventBuffer.putInt(bufferPtr, -1); // no signature

            } else {
                EventBuffer.putInt3(bufferPtr, -1, -1, -1);
                EventBuffer.putInt3(bufferPtr, -1, -1, -1);
                EventBuffer.putLong2(bufferPtr, -1, -1);
                EventBuffer.putString(bufferPtr, null);
                EventBuffer.putString(bufferPtr, null);
                EventBuffer.putInt(bufferPtr, -1);
            }

            //its client
            EventBuffer.put(bufferPtr, (byte) 0);
            //reset the client flag; but not the protocol type
            state.isRMIClient = false;

        } else {
            if ((state.rmiWireProtocolType == 1) ||
                    (state.rmiWireProtocolType == 2)) {
                EventBuffer.putInt3(bufferPtr, state.rmiServerBytesRcvd, state.rmiServerBytesSent, -1);
                EventBuffer.putInt3(bufferPtr, -1, -1, -1);
                EventBuffer.putLong2(bufferPtr, -1, -1);

                EventBuffer.putString(bufferPtr, null);
                EventBuffer.putString(bufferPtr, null);

                EventBuffer.putInt(bufferPtr, -1);
            } else if (state.rmiWireProtocolType == 8) {
                EventBuffer.putInt3(bufferPtr, state.rmiServerBytesRcvd, state.rmiServerBytesSent, state.serverObjectsRead);
                EventBuffer.putInt3(bufferPtr, state.serverObjectsReadVisited, state.serverObjectsWritten, state.serverObjectsWrittenVisited);

                EventBuffer.putLong2(bufferPtr, -1, -1);
                EventBuffer.putString(bufferPtr, state.rmiImplClassName);
                EventBuffer.putString(bufferPtr, state.rmiImplMethodName);
                if (state.rmiImplSignature != null && state.rmiImplSignature.length != 0) {
                    EventBuffer.putInt(bufferPtr, state.rmiImplSignature.length);
                    for (int i = 0; i < state.rmiImplSignature.length; i++) {
                        EventBuffer.putString(bufferPtr, state.rmiImplSignature[i]);
                    }
                } else {
                    EventBuffer.putInt(bufferPtr, -1);
                }

            } else if (state.rmiWireProtocolType == 9) {
                EventBuffer.putInt3(bufferPtr, state.rmiServerBytesRcvd, state.rmiServerBytesSent, state.serverObjectsRead);
                EventBuffer.putInt3(bufferPtr, state.serverObjectsReadVisited, state.serverObjectsWritten, state.serverObjectsWrittenVisited);

                EventBuffer.putLong2(bufferPtr, (state.serverMarshalValueTime - state.serverSocketWriteTime), (state.serverUnmarshalValueTime - state.serverSocketReadTime));
                // The request code and description are written as labelled strings in the two
                // slots that other branches use for class and method names.
                EventBuffer.putString(bufferPtr, "RequestCode: " + state.requestCode); //rmiImplClassName
                EventBuffer.putString(bufferPtr, "RequestDescription:" + state.requestDescription); //rmiImplMethodName
                EventBuffer.putInt(bufferPtr, -1); // no signature

            } else {
                EventBuffer.putInt3(bufferPtr, -1, -1, -1);
                EventBuffer.putInt3(bufferPtr, -1, -1, -1);
                EventBuffer.putLong2(bufferPtr, -1, -1);
                EventBuffer.putString(bufferPtr, null);
                EventBuffer.putString(bufferPtr, null);
                EventBuffer.putInt(bufferPtr, -1);
            }

            //its server
            EventBuffer.put(bufferPtr, (byte) 1);

        }

        // The protocol type byte is written last for both client and server. The reset of the
        // client flag above leaves this field unchanged.
        EventBuffer.put(bufferPtr, state.rmiWireProtocolType);

        return true;
    }

    private boolean sync(long bufferPtr, TraceTag.SyncState state)
            throws BufferOverflowException {

        EventBuffer.putLong(bufferPtr, state.syncTime);
        return true;
    }

    private boolean wait(long bufferPtr, TraceTag.SyncState state)
            throws BufferOverflowException {

        EventBuffer.putLong(bufferPtr, state.waitTime);
        return true;
    }

    private boolean messaging(long bufferPtr, TraceTag.MessagingState state)
            throws BufferOverflowException {
        return sendMessageAttachment(bufferPtr, state);
    }

    private boolean sql(long bufferPtr, TraceTag.JdbcState state)
            throws BufferOverflowException {
        EventBuffer.putInt(bufferPtr, state.jdbcRowsReturned);
        return true;
    }

    private boolean test(long bufferPtr, TraceTag.TestState testState)
            throws BufferOverflowException {
        // The failed flag is written as one byte, 1 or 0. The failure message follows only when it
        // is 1, so readers must check that byte before reading a string.
        EventBuffer.put(bufferPtr, (byte) (testState.failed ? 1 : 0));
        if (testState.failed) {
            EventBuffer.putString(bufferPtr, testState.failureMessage);
        }
        return true;
    }

    /**
     * Maps the method-exit header fields onto the generic Context slots: int1 holds the serial
     * number, long1 the tick count, long0 the CPU time, boolean0 the delayed flag and boolean1 the
     * proxy flag.
     */
    public static final class MethodExitContext {

        /**
         * Sets all five slots in one call, so no value left from an earlier use of the same
         * Context can reach the next write.
         */
        public static final void setContext(Context c, int serialNo, long tickCount,
                long cpuTime, boolean delayedEvent, boolean proxyEvent) {
            setSerialNo(c, serialNo);
            setAgentTickCount(c, tickCount);
            setCurrentThreadCpuTime(c, cpuTime);
            setDelayedEvent(c, delayedEvent);
            setProxyEvent(c, proxyEvent);
        }

        public static boolean isProxyEvent(Context c) {
            return c.boolean1;
        }

        public static void setProxyEvent(Context c, boolean b) {
            c.boolean1 = b;
        }

        static final void setSerialNo(Context c, int i) {
            c.int1 = i;
        }

        static final int getSerialNo(Context c) {
            return c.int1;
        }

        static final void setDelayedEvent(Context c, boolean b) {
            c.boolean0 = b;
        }

        static final boolean isDelayedEvent(Context c) {
            return c.boolean0;
        }

        static final void setCurrentThreadCpuTime(Context c, long l) {
            c.long0 = l;
        }

        static final long getCurrentThreadCpuTime(Context c) {
            return c.long0;
        }

        static final void setAgentTickCount(Context c, long l) {
            c.long1 = l;
        }

        static final long getAgentTickCount(Context c) {
            return c.long1;
        }

    }
}
