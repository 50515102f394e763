/*
 * Carries a trace tag across RMI calls on the JRMP TCP transport so that a caller's path can be
 * continued on the server. On the client, saveConnectionOnTraceTag(TCPConnection) stores the
 * connection on the thread's TraceTag. getConnection then peeks at the server's first response
 * byte and either marks the connection through the instrumentedPeer field or opens a replacement
 * connection. getDataOutputStream swaps the output stream when that happens, and
 * marshalCustomCallData writes the tag. On the server, saveConnectionOnTraceTag(RemoteCall) stores
 * the connection, unmarshalCustomCallData reads the tag and starts a path, and endServersidePath
 * ends it. The transport fields, methods and constructor are found by reflection and cached in
 * static fields shared by all threads.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.ThreadLocalTag;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.introspection.Tools;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.rmi.server.RemoteCall;
import java.security.Permission;
import java.util.PropertyPermission;
import java.util.logging.LoggingPermission;

import sun.rmi.transport.StreamRemoteCall;
import sun.rmi.transport.tcp.TCPChannel;
import sun.rmi.transport.tcp.TCPConnection;
import sun.rmi.transport.tcp.TCPEndpoint;

public class JRMPTaggingIntrospection {

    private static final boolean debug = DebugFlags.debugJRMPTaggingIntrospectionJava;
    private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;
    /**
     * Parameter types used to look up writeTransportHeader(DataOutputStream) and the
     * TCPConnection(TCPChannel, Socket) constructor by reflection.
     */
    private static final Class[] tcpChannelWriteTransportHeaderParams = new Class[] {DataOutputStream.class };
    private static final Class[] tcpConnectionConstructorParams = new Class[] {TCPChannel.class, Socket.class };
    
    /**
     * Set to false once the "not supported" message has been logged, so it appears at most once.
     */
    private static boolean logJRMPTaggingNotSupported = true;
    /**
     * Zero means "not resolved yet"; getSupportedProtocol caches a nonzero result here and returns
     * it on later calls.
     */
    private static byte supportedProtocol = 0;
    /**
     * These reflective members are null until looked up, either all together by
     * getSupportedProtocol or one at a time on first use by the methods that need them.
     */
    private static Field instrumentedPeerField = null;
    private static Field epField = null;
    private static Method writeTransportHeaderMethod = null;
    private static Method newSocketMethod = null;
    private static Constructor tcpConnectionConstructor = null;

    static {
		// check all required (optional) permissions when the class is loaded
        Permission[] unsatisfied = Tools.checkPermissions(getPermissionsNeeded());
        // Unsatisfied permissions only produce warnings; class loading goes on, and a later
        // reflective call may fail and be logged there.
        if (unsatisfied.length > 0) {
            Logger.getInstance().log(5, "Unsatisfied Permissions - JRMPTagging Sensor might not work");
            for(int i = 0; i < unsatisfied.length; i++)
                Logger.getInstance().log(5, "  " + unsatisfied[i]);
        }
    }

    // client side: writes the current trace tag to the call stream of an instrumented peer
    public static void marshalCustomCallData(ObjectOutput objectOutput) throws IOException {
        // A null stream means nothing is written and no event is sent.
        if(objectOutput == null)
            return;
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        // Set by saveConnectionOnTraceTag(TCPConnection); if that was not called on this thread
        // first, the call goes out without a tag.
        TCPConnection connection = (TCPConnection)tag.getRmiState().clientConnection;
        if(connection == null)
            return;
        try {
            if (instrumentedPeerField == null) {
                // Class.getField only finds public fields; a missing field ends up in the catch
                // below and the call carries no tag.
                instrumentedPeerField = TCPConnection.class.getField("instrumentedPeer");
            }
            // getConnection sets this flag when the server answered 0x4E; for any other connection
            // nothing at all is added to the call stream.
            boolean instrumented = instrumentedPeerField.getBoolean(connection);
            if (instrumented == false) {
                return;
            }
        } catch (Exception ex) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "JRMPTaggingIntrospection.marshalCustomCallData() ... " + ex.getMessage());
                Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(ex));
            }
            return;
        }
        // From here on, every normal path writes either a dummy or a real tag, matching
        // unmarshalCustomCallData, which always reads a tag from an instrumented connection.
        if (!mayCapture()) {
        	TraceTag.writeDummyTraceTag(objectOutput);
        	return;
		}

        try {
            if (debug)
                Logger.getInstance().log(7, "entering marshalCustomCallDataRequest " + tag.toString());
            if (!tag.beginIntrospection()) {
            	TraceTag.writeDummyTraceTag(objectOutput);
                return;
            }
            if (debug) {
                if (tag.isTag())
                    Logger.getInstance().log(7, "RMICall" + Thread.currentThread().hashCode() + "> marshalCustomCallDataRequest(=" +
                            tag.pathState.tagInfo + " tagId=" + tag.pathState.tagId + " counter=" + tag.pathState.tagHopCount +
                            " entry#" + tag.methodState.entrySerialNo + ")");
                else
                    Logger.getInstance().log(7, "RMICall" + Thread.currentThread().hashCode() + "> no tag set in thread " +
                            Thread.currentThread().getName() + ";" + System.identityHashCode(Thread.currentThread()));
            }

            // beginSingleEventIntrospection only gates enter() and the insert-link event; the tag
            // itself is written either way.
            if (tag.beginSingleEventIntrospection()) {
                tag.enter();		            	
                if (Logger.getInstance().isLoggable(2))
                    Logger.getInstance().log(2, "marshalCustomCallData sending InsertLinkEvent");
                // When bit value 4 of modePathBlocked is set, the link event is suppressed but the
                // tag is still written.
                if ((tag.pathState.modePathBlocked & 4) != 4) {
                	if (debugPathCorrelation)
                		Logger.getInstance().log(7, "INSERT LINK - jrmp tagging - marshalCustomCallData" +
                                        " (agentId:" + tag.pathState.agentId +
                                        ", tagId:" + tag.pathState.tagId +
                                        ", hopCount:" + tag.pathState.tagHopCount + ")");
                	EventSender.addInsertLinkEvent(tag);
                }
            }
            tag.writeTraceTag(objectOutput);
        } finally {
        	// Runs on every exit from the try, including the dummy-tag return and any exception
        	// thrown by writeTraceTag.
        	tag.endIntrospection();
        }
        if (debug)
            Logger.getInstance().log(7, "END OF marshalCustomCallDataRequest " + tag.toString());
    }

    // server side: ends the path started in unmarshalCustomCallData
    public static void endServersidePath() {
        if (!mayCapture())
            return;
        // Unlike the other entry points, this one uses Introspection.checkTag and stops on a null
        // or untagged result.
        TraceTag tag = Introspection.checkTag();
        if (tag == null || !tag.isTag())
            return;
        TCPConnection connection = (TCPConnection) tag.getRmiState().serverConnection;
        if (connection == null)
            return;
        // Pairs with the increment in unmarshalCustomCallData: if a tagged thread receives a
        // nested tagged call, the count goes 0 to 1, the matching end only takes it back to 0, and
        // only the next end clears the tag.
        if (tag.ignoredSubPathCount > 0) {
            tag.ignoredSubPathCount--;
            if (debugPathCorrelation)
                Logger.getInstance().log(7, "SKIPPING END PATH - jrmp tagging" +
                                " (agentId:" + tag.pathState.agentId +
                                ", tagId:" + tag.pathState.tagId + ")");
            return;
        }
        try {
            if (instrumentedPeerField == null) {
                instrumentedPeerField = TCPConnection.class.getField("instrumentedPeer");
            }
            boolean instrumented = instrumentedPeerField.getBoolean(connection);
            if (instrumented == false) {
                return;
            }
            if (debug) Logger.getInstance().log(7, "entering endServersidePath " + tag.toString());
            if (!tag.beginIntrospection())
                return;
            if (debugPathCorrelation)
                Logger.getInstance().log(7, "END PATH - jrmp tagging - endServersidePath" +
                        " (agentId:" + tag.pathState.agentId + ", tagId:" + tag.pathState.tagId + ")");
            // clearTag(true) ends the path that unmarshalCustomCallData started on this thread.
            tag.clearTag(true);
        } catch (Exception ex) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "JRMPTaggingIntrospection.endServersidePath() ... " + ex.getMessage());
                Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(ex));
            }
            return;
        } finally {
            tag.endIntrospection();
        }
    }


    /**
     * Server side; remoteCall must be a StreamRemoteCall or the cast throws ClassCastException,
     * and the stored connection is what unmarshalCustomCallData and endServersidePath check.
     */
    public static void saveConnectionOnTraceTag(RemoteCall remoteCall) {
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        tag.getRmiState().serverConnection = ((StreamRemoteCall)remoteCall).getConnection();
    }

    /**
     * Client side; stores the connection that marshalCustomCallData later checks for the
     * instrumentedPeer flag.
     */
    public static void saveConnectionOnTraceTag(TCPConnection connection) {
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        tag.getRmiState().clientConnection = connection;
    }

    // server side: reads the caller's trace tag and starts a path
    public static void unmarshalCustomCallData(ObjectInput objectInput) throws IOException {
        if (objectInput == null)
            return;
        TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
        TCPConnection connection = (TCPConnection) tag.getRmiState().serverConnection;
        if (connection == null)
            return;
        try {
            if (instrumentedPeerField == null) {
                instrumentedPeerField = TCPConnection.class.getField("instrumentedPeer");
            }
            boolean instrumented = instrumentedPeerField.getBoolean(connection);
            if (instrumented == false) {
                return;
            }
        } catch (Exception ex) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "JRMPTaggingIntrospection.unmarshalCustomCallData() ... " + ex.getMessage());
                Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(ex));
            }
            return;
        }
        // The tag is read into a fresh TraceTag before the capture and nesting checks, so its
        // bytes are consumed from the stream even when no path is started.
        TraceTag remoteTag = new TraceTag();
        remoteTag.readTraceTag(objectInput);
        if (!remoteTag.isTag())
            return;
        if (!mayCapture())
            return;
        // An already tagged thread keeps its own tag; the counter makes the matching
        // endServersidePath skip clearing it.
        if (tag.isTag()) {
            // thread is already tagged: skip starting a nested path
            tag.ignoredSubPathCount++;
            if (debugPathCorrelation)
                Logger.getInstance().log(7, "SKIPPING START PATH - jrmp tagging" +
                                " (agentId:" + tag.pathState.agentId +
                                ", tagId:" + tag.pathState.tagId + ")");
            return;
        }
        try {
            if (debug) Logger.getInstance().log(7, "entering unmarshalCustomCallDataRequest " + tag.toString());
            if (!tag.beginIntrospection())
                return;
            // Copies the caller's path data into this thread's tag, filling the prev* values used
            // by the start-path event.
            tag.readAndSetRemoteTag(remoteTag);
            // As on the client, bit value 4 of modePathBlocked suppresses the event while the tag
            // is still taken over.
            if ((tag.pathState.modePathBlocked & 4) != 4) {
            	if (debugPathCorrelation)
                    Logger.getInstance().log(7, "START PATH - jrmp tagging - unmarshalCustomCallData" +
                            " (agentId:" + tag.pathState.agentId +
                            ", tagId:" + tag.pathState.tagId +
                            ", prevAgentid:" + tag.pathState.prevAgentId +
                            ", prevTagId:" + tag.pathState.prevTagId +
                            ", prevHopCount:" + tag.pathState.prevTagHopCount + ")" +
                            " called on thread: "+EventSender.makeRef(Thread.currentThread()));
            	Agent.getInstance().getEventSender().addStartPathEvent(tag);
            }
        } finally {
            tag.endIntrospection();
        }
        if (debug)
            Logger.getInstance().log(7, "END OF unmarshalCustomCallDataRequest " + tag.toString() + " hopcount:"+tag.pathState.tagHopCount);
    }

    // resolves the reflective members once; falls back to the plain protocol if they are missing
    public static byte getSupportedProtocol() {
        try {
            if (supportedProtocol != 0) {
                return supportedProtocol;
            }
            // If any of these five lookups throws, the ones before it stay set, the rest stay
            // null, and the fallback value is cached, so the lookup is never retried.
            instrumentedPeerField = TCPConnection.class.getField("instrumentedPeer");
            epField = TCPChannel.class.getField("ep");
            writeTransportHeaderMethod = TCPChannel.class.getMethod("writeTransportHeader", tcpChannelWriteTransportHeaderParams);
            newSocketMethod = TCPEndpoint.class.getMethod("newSocket");
            tcpConnectionConstructor = TCPConnection.class.getConstructor(tcpConnectionConstructorParams);
            supportedProtocol = 0x6b;
        } catch (Exception ex) {
            // The flag is only cleared when level 5 is loggable, so the message can still appear
            // later if logging is raised.
            if (logJRMPTaggingNotSupported && Logger.getInstance().isLoggable(5)) {
                logJRMPTaggingNotSupported = false;
                Logger.getInstance().log(5, "RMI/JRMP Tagging not supported on this VM.");
                if (Logger.getInstance().isLoggable(2))
                    Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(ex));
            }
            // The same byte getConnection writes after the transport header when it switches a
            // connection to the non-instrumented protocol.
            supportedProtocol = (byte) 0x4b;
        }
        return supportedProtocol;
    }

    /**
     * Returns the connection the caller should use: conn itself on any failure or unexpected byte,
     * or a new connection on the same endpoint when the server reports it is not instrumented.
     */
    public static TCPConnection getConnection(TCPChannel thisObject, TCPConnection conn) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = conn.getInputStream();
            out = conn.getOutputStream();
            // if InputStream cannot be probed then abort
            if (!in.markSupported()) {
                if (Logger.getInstance().isLoggable(5))
                    Logger.getInstance().log(5, "JRMPTaggingIntrospection.getConnection() ... mark not supported on RMI InputStream, please disable RMI Tagging!");
                return conn;
            }
            // The mark lets the one peeked byte be pushed back, so the regular RMI reader still
            // sees it.
            in.mark(2);
            // At end of stream read returns -1, which falls through to the unexpected-response
            // branch.
            int response = in.read();
            if (response == 0x4E) { // magic byte '0x4E': server is instrumented
                in.reset();
                try {
                    if (instrumentedPeerField == null) {
                        instrumentedPeerField = TCPConnection.class.getField("instrumentedPeer");
                    }
                    instrumentedPeerField.setBoolean(conn, true);
                    return conn;
                } catch (Exception ex) {
                    if (Logger.getInstance().isLoggable(2)) {
                        Logger.getInstance().log(2, "JRMPTaggingIntrospection.getConnection() ... " + ex.getMessage());
                        Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(ex));
                    }
                    return conn;
                }
            } else {
                if (response == 0x4F) { // magic byte '0x4F': server is not
					// instrumented
                    if (Logger.getInstance().isLoggable(2))
                        Logger.getInstance().log(2, "JRMPTaggingIntrospection.getConnection() ... server isn't instrumented, this might impact the performance. If necessary, you can disable the RMI Tagging sensor!");
                    // open a new connection to the same endpoint
                    Socket sock = null;
                    try {
                        if (epField == null) {
                            epField = TCPChannel.class.getField("ep");
                        }
                        // Builds the replacement on the channel's own endpoint through reflection:
                        // a new socket from TCPEndpoint.newSocket, then the TCPChannel/Socket
                        // constructor.
                        TCPEndpoint ep = (TCPEndpoint) epField.get(thisObject);
                        if (newSocketMethod == null) {
                            newSocketMethod = TCPEndpoint.class.getMethod("newSocket");
                        }
                        sock = (Socket) newSocketMethod.invoke(ep);
                        if (tcpConnectionConstructor == null) {
                            tcpConnectionConstructor = TCPConnection.class.getConstructor(tcpConnectionConstructorParams);
                        }
                        TCPConnection connection = (TCPConnection) tcpConnectionConstructor.newInstance(thisObject, sock);
                        out = connection.getOutputStream();
                        if (writeTransportHeaderMethod == null) {
                            writeTransportHeaderMethod = TCPChannel.class.getMethod("writeTransportHeader", tcpChannelWriteTransportHeaderParams);
                        }
						// The new connection gets the channel's transport header followed by 0x4B;
						// the old connection is closed only after the flush succeeds.
						writeTransportHeaderMethod.invoke(thisObject, new DataOutputStream(out));
                        out.write(0x4B); // magic byte '0x4B': switching to
						// non-instrumented protocol
                        out.flush();
                        try {
                            conn.close();
                        } catch (IOException ignored) {
                        }
                        return connection;
                    } catch (Exception ex) {
                        if (Logger.getInstance().isLoggable(2)) {
                            Logger.getInstance().log(2, "JRMPTaggingIntrospection.getConnection() ... " + ex.getMessage());
                            Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(ex));
                        }
                        // The partly built socket is closed, and the original connection, whose
                        // response byte has already been read, is returned.
                        if (sock != null) {
                            try {
                                sock.close();
                            } catch (IOException ignored) {
                            }
                        }
                        return conn;
                    }
                } else { // unexpected response byte
                    if (Logger.getInstance().isLoggable(2))
                        Logger.getInstance().log(2, "JRMPTaggingIntrospection.getConnection() ... received unexpected response " + response);
                    return conn;
                }
            }
        } catch (NullPointerException ex) {
            if (Logger.getInstance().isLoggable(5))
                Logger.getInstance().log(5, "JRMPTaggingIntrospection.getConnection() ... " + ex.getMessage());
            if (Logger.getInstance().isLoggable(0))
                Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(ex));
            return conn;
        } catch (IOException ex) {
            if (Logger.getInstance().isLoggable(5))
                Logger.getInstance().log(5, "JRMPTaggingIntrospection.getConnection() ... " + ex.getMessage());
            if (Logger.getInstance().isLoggable(0))
                Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(ex));
            return conn;
        }
    }

    /**
     * Compares references only: after getConnection replaced the connection, the caller gets a
     * stream on the new one; otherwise its own out is returned. An IOException is logged and
     * rethrown to the caller.
     */
    public static final DataOutputStream getDataOutputStream(TCPConnection newConn, TCPConnection oldConn, DataOutputStream out) throws IOException {
        if (newConn != oldConn) {
            try {
                return new DataOutputStream(newConn.getOutputStream());
            } catch (IOException ex) {
                if (Logger.getInstance().isLoggable(5))
                    Logger.getInstance().log(5, "JRMPTaggingIntrospection.checkProtocol() ... IOException");
                if (Logger.getInstance().isLoggable(2))
                    Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(ex));
                throw ex;
            }
        } else {
            return out;
        }
    }

    /**
     * Both the RMI tagging setting and the general capture and license check must be true; all
     * three tagging entry points stop or write a dummy tag otherwise.
     */
    private static boolean mayCapture() {
		return Agent.getInstance().isCaptureRMITagging() &&
			Agent.getInstance().isCaptureAndLicenseOk();
    }

    /**
     * Checked by the static initializer when the class loads; a new array is built on each call.
     */
    public static Permission[] getPermissionsNeeded() {
        return new Permission[] {
                new LoggingPermission("control",null),
                new PropertyPermission("line.separator", "read"),
                new PropertyPermission("sun.rmi.log.useOld", "read"),
                new PropertyPermission("sun.rmi.transport.connectionTimeout", "read"),
                new PropertyPermission("sun.rmi.transport.tcp.handshakeTimeout", "read"),
                new PropertyPermission("sun.rmi.transport.tcp.responseTimeout", "read"),
                new PropertyPermission("sun.rmi.runtime.schedulerThreads", "read"),
                new RuntimePermission("accessClassInPackage.sun.rmi.transport.tcp"),
                new RuntimePermission("sun.rmi.runtime.RuntimeUtil.getInstance")
        };
    }
}
