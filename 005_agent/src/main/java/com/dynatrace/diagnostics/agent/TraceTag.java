/*
 * Holds the tracing state one thread carries while it follows an execution path. The state covers
 * method calls, sockets, servlets, messaging, JDBC and RMI. PathState holds the path identity:
 * agent id, tag id, hop count, entry agent and tag, and block mode. Each other protocol holder is
 * created only when its getter is first called. setTag starts a root path, enter and exit count
 * hops, and exit ends the path when the entry serial number comes back. The begin/end
 * introspection methods toggle a flag around value capture. The six identity integers cross
 * process boundaries as a 24-byte array, a DataInput/DataOutput stream, a "FW;" string or an int
 * array. Incoming values land in the prev* fields, and initTagValues then gives the local side its
 * own tag id.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.event.Context;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TraceTag {
    /**
     * Path identity: agentId, tagId, tagHopCount, entryAgentId, entryTagId and modePathBlocked
     * form the six values sent to other processes. The prev* fields keep the values received from
     * the sender, and -1 marks an unset id.
     */
    public static class PathState {
    	public int entryAgentId = -1;
        public int entryTagId = -1;
        public int tagId = -1;
        public int agentId = -1;
        /**
         * Bit set built from PATH_START_DEF (1), PATH_IS_NONBLOCK (2) and PATH_IS_BLOCK (4). When
         * the PATH_IS_BLOCK bit is set, setTag and clearTag send no start or end event.
         */
        public int modePathBlocked = TraceTag.PATH_START_UNDEF;
        /**
         * Incremented by every enter and exit call, and reset to 0 by setTag and initTagValues.
         */
        public int tagHopCount = 0;
        
        public int prevAgentId = -1;
        public int prevTagId = -1;
        public int prevTagHopCount = -1;
        
        public boolean isSubPath = false;
        public String tagInfo;
        public int skippedEvents = 0;
    }
    
    /**
     * Per-call capture buffers. captureTypes has 8 slots and each value array has 4, so at most 8
     * captures of any kind and 4 of one kind fit before an ArrayIndexOutOfBoundsException.
     */
    public static class MethodState {
        // Packed counters: bits 0-7 argument count, 8-15 integer count, 16-23 float count, 24-31 object count
        public int captureCount = 0;
        public boolean delayedTraceTag = false;
        public int delayedSerialNo = -1;
        public int delayedMethodId = -1;
        public int delayedHopCount = -1; /* -1 .. none */
        public long delayedTickCount = -1;
        public long delayedCpuTime = -1;
        public int delayedCaptureCount = 0;
        public int delayedTagId = -1;
        public int delayedSkippedEvents = 0;
        
        public transient long proxyTickCount = -1;
        public byte[] captureTypes = new byte[8];
        public long[] integerValues = new long[4];
        public double[] floatingValues = new double[4];
        public Object[] objectValues = new Object[4];
        public byte eventSendMode = 1;
        public short currentDelegationGroupId = -1; /* -1 .. none */
        public int entrySerialNo = -1;
        
        /**
         * The low byte of captureCount gives the next type slot and bits 8-15 give the next
         * integer slot, and both are advanced. Example: with captureCount 0x0102 (two captures,
         * one integer), the mode goes to captureTypes[2] and the value to integerValues[1].
         * captureCount then becomes 0x0203.
         */
        public void captureInteger(long value, byte captureMode) {
            int argCount = captureCount & 0xFF;
            int intregerCount = (captureCount >> 8) & 0xFF;
            captureTypes[argCount] = captureMode;
            captureCount++;
            integerValues[intregerCount] = value;
            captureCount += (1 << 8);
        }

        /**
         * Same scheme as captureInteger, using bits 16-23 as the float index. Example: 0x00010001
         * stores the value in floatingValues[1] and becomes 0x00020002.
         */
        public void captureFloat(double value, byte captureMode) {
            int argCount = captureCount & 0xFF;
            int floatCount = (captureCount >> 16) & 0xFF;
            captureTypes[argCount] = captureMode;
            captureCount++;
            floatingValues[floatCount] = value;
            captureCount += (1 << 16);
        }

        /**
         * Same scheme, using bits 24-31 as the object index. The value is stored as the reference
         * passed in.
         */
        public void captureObject(Object value, byte captureMod) {
            int argCount = captureCount & 0xFF;
            int objectCount = (captureCount >> 24) & 0xFF;
            captureTypes[argCount] = captureMod;
            captureCount++;
            objectValues[objectCount] = value;
            captureCount += (1 << 24);
        }

        /**
         * Records type code 16 and advances only the argument count, so no value slot is used.
         */
        public void captureNull() {
            int argCount = captureCount & 0xFF;
            captureTypes[argCount] = 16;
            captureCount++;
        }
    }
    
    /**
     * Heap capture data; clear drops the two object references but keeps methodId and
     * globalSensorTypeHash.
     */
    public static class HeapState {
        public Object heapObject;
        public Object heapData;
        public int methodId;
        public int globalSensorTypeHash;

        /**
         * Clears optional data in order to save memory.
         */
        public void clear() {
        	heapObject = null;
        	heapData = null;
        }
    }
    
    /**
     * Nested socket capture levels, up to 10 deep. captureSocketLevel indexes the three arrays,
     * and -1 means no level is active.
     */
    public static class SocketState {
        public int captureSocketLevel = -1; /* -1: no active */
        public int[] bytesSent = new int[10];
        public int[] bytesRecvd = new int[10];
        public int[] captureSocketStart = new int[10];
        public int socketSuspensionLevel = 0;
     
        /**
         * Returns -1 when no level is active, otherwise the byte count at the current level.
         */
        public int getCurrentBytesSent() {
            if (captureSocketLevel > -1)
                return bytesSent[captureSocketLevel];
            return -1;
        }

        public int getCurrentBytesRecvd() {
            if (captureSocketLevel > -1)
                return bytesRecvd[captureSocketLevel];
            return -1;
        }

        /**
         * Called by setTag so that a new root path starts with zeroed counters and no active
         * level.
         */
        public void reset() {
        	captureSocketLevel = -1;
        	Arrays.fill(bytesSent, 0);
        	Arrays.fill(bytesRecvd, 0);
        	Arrays.fill(captureSocketStart, 0);
            socketSuspensionLevel = 0;
        }
    }
    
    /**
     * Request and response data for one HTTP request; reset sets every field back to null, 0 or
     * false.
     */
    public static class ServletState {
        public String clientIP;
        public String requestMethod;
        public String uri;
        public String queryString;
        public int requestHeaderSize;
        public int requestBodySize;
        public Map requestHeaders;
        public int responseStatus;
        public int responseHeaderSize;
        public int responseBodySize;
        public Map responseHeaders;
        public Map parameters;
        public Map requestAttributes;
        public Map sessionAttributes;
        public String httpTag;
        
        public boolean entryPoint;
        public boolean servletFound;
        public Object writer;
        public boolean writeActive;
        
    	public void reset() {
            servletFound = false;
            clientIP = null;
            requestMethod = null;
            uri = null;
            queryString = null;
            requestHeaderSize = 0;
            requestBodySize = 0;
            requestHeaders = null;
            responseStatus = 0;
            responseHeaderSize = 0;
            responseBodySize = 0;
            responseHeaders = null;
            parameters = null;
            requestAttributes = null;
            sessionAttributes = null;
            httpTag = null;

            entryPoint = false;
            writer = null;
            writeActive = false;

    	}
    }
    
    /**
     * Non-static, so each instance belongs to an enclosing TraceTag. reset from ServletState does
     * not touch the five fields added here; setTag clears four of them itself.
     */
    public class WebServiceState extends ServletState {
        public byte webserviceSide;
        public String webserviceEndpoint;
        public String webserviceOperationName;
        public boolean webserviceAxisEngineSendServerSide = false;
        public boolean isWebServiceServlet;
    }
    
    /**
     * currentlyProcessedJMSMessage is a WeakReference, so holding it here does not keep the
     * message reachable.
     */
    public static class MessagingState {
        public byte transmissionType;
        public byte messageType;
        public String destinationName;
        public String messageContents;

        public boolean isJMSReceiveDelayed = false;
        public boolean isTagCreatedByJMSReceive = false;
        public long messageSize;
        public WeakReference currentlyProcessedJMSMessage;
    }
    
    public static class JndiState {
        public String lookupName;
    }
    
    public static class EJBState {
    	public byte ejbType;
    	public int ejbSerialNo = -1;
    }
    
    public static class SyncState {
        public long syncStartTime = -1;
        public long syncTime = -1;
        public long waitTime = -1;
    }
    
    public static class JdbcState {
        public String sql;
        public HashMap sqlBindParams;

        public int jdbcRowsReturned;
        /**
         * Clears optional data in order to save memory.
         */
        public void clear() {
            sqlBindParams = null;
            sql = null;
        }
    }
    
    /**
     * Non-static because its constructor calls the enclosing tag's getSocketState, which creates
     * that SocketState if needed and shares it with the tag.
     */
    public class RmiState {

        private SocketState socketState;
        
        public byte rmiWireProtocolType = 1;

        public int requestBytes = -1;
        public int responseBytes = -1;

        public int rmiStubLevel = 0;

        public boolean rmiFinalImplReached = false;

        public boolean isRMIClient = false;
        public boolean captureRMIClient = false;
        public int rmiClientSerialNo = -1;

        public int clientObjectsWritten = 0;
        public int clientObjectsRead = 0;
        public int clientObjectsWrittenVisited = 0;
        public int clientObjectsReadVisited = 0;

        public long clientMarshalValueStartTime = 0;
        public long clientMarshalValueTime = 0;
        public long clientUnmarshalValueStartTime = 0;
        public long clientUnmarshalValueTime = 0;
        public long clientSocketWriteTime = 0;
        public long clientSocketReadTime = 0;
        
        public Object rmiClientInputStream;

        public int wsStubLevel = 0;

        public int rmiClientBytesRcvd = -1;
        public int rmiClientBytesSent = -1;

        public boolean isRMIServer = false;
        public boolean captureRMIServer = false;
        public int rmiServerSerialNo = -1;

        public Object rmiServerObject = null;

        public int serverObjectsWritten = 0;
        public int serverObjectsRead = 0;
        public int serverObjectsWrittenVisited = 0;
        public int serverObjectsReadVisited = 0;

        public long serverMarshalValueStartTime = 0;
        public long serverMarshalValueTime = 0;
        public long serverUnmarshalValueStartTime = 0;
        public long serverUnmarshalValueTime = 0;
        public long serverSocketWriteTime = 0;
        public long serverSocketReadTime = 0;
        
        public Object rmiServerBufferedOutputStream;
        public Object rmiServerBufferedInputStream;

        public int rmiServerBytesSent = -1;
        public int rmiServerBytesRcvd = -1;

        public boolean isRmiServerInstrumented = false;
        public Object ormiInterceptorObject;
        public String rmiImplClassName = null;
        public String rmiImplMethodName = null;
        public String[] rmiImplSignature = null;

        public Object clientConnection;
        public Object serverConnection;
        public int requestCode = -1;
        public String requestDescription = null;

        public long tmpServerBytesWritten = -1L;
        public long tmpServerBytesRead = -1L;
        public long tmpClientBytesWritten = -1L;
        public long tmpClientBytesRead = -1L;

        public long socketWriteStartTime = 0L;
        public long socketReadStartTime = 0L;

        public boolean measureMarshalTime = false;
        
        public boolean contextObjectRegisteredClient = false;
        public boolean contextObjectRegisteredServer = false;

        public boolean isRmiServerInfoSet = false;
        public boolean isIIOPTagging = false;
        
        public RmiState() {
        	socketState = getSocketState();
        }
        
        /**
         * Re-reads the enclosing tag's socket state, which the byte-count getters fall back on;
         * setTag calls this after resetting socket state.
         */
        public void refreshSocketState() {
        	socketState = getSocketState();
        }
        

        /**
         * Resets the client counters and timings but not the start times, serial number or stream
         * objects.
         */
        public void initClientSerializationValues() {
            clientObjectsWritten = 0;
            clientObjectsRead = 0;
            clientObjectsWrittenVisited = 0;
            clientObjectsReadVisited = 0;
            clientMarshalValueTime = 0;
            clientUnmarshalValueTime = 0;
            clientSocketWriteTime = 0;
            clientSocketReadTime = 0;
            isRMIClient = false;
        }

        /**
         * Server counterpart of initClientSerializationValues; it also drops the implementation
         * class and method names.
         */
        public void initServerSerializationValues() {
            serverObjectsWritten = 0;
            serverObjectsRead = 0;
            serverObjectsWrittenVisited = 0;
            serverObjectsReadVisited = 0;
            serverMarshalValueTime = 0;
            serverUnmarshalValueTime = 0;
            serverSocketWriteTime = 0;
            serverSocketReadTime = 0;
            rmiImplClassName = null;
            rmiImplMethodName = null;
            isRMIServer = false;
        }


        /**
         * An explicit requestBytes value is returned only once and then set back to -1; later
         * calls fall through to the socket's current level. Example: with requestBytes 512 the
         * first call returns 512, and the next returns bytesSent at the active socket level, or -1
         * if none.
         */
        public int getCurrentBytesSent() {
            if (requestBytes != -1) {
                int result;
                result = requestBytes;
                requestBytes = -1;
                return result;
            } else {
                return socketState.getCurrentBytesSent();
            }
        }

        /**
         * Same one-shot logic as getCurrentBytesSent, using responseBytes and the socket's
         * received counter.
         */
        public int getCurrentBytesRecvd() {
            if (responseBytes != -1) {
                int result;
                result = responseBytes;
                responseBytes = -1;
                return result;
            } else {
                return socketState.getCurrentBytesRecvd();
            }
        }
    }
    
    public static final class EuWebRequestState {
        public int requestID;
        public String sessionCookie;
        public String pageContextCookie;
        public String referrer;
    }
    
    public static final class TestState {
        public String failureMessage;
        public boolean failed;
    }
    

    private static final long serialVersionUID = 1L;

    private static final boolean debug = false;
    public boolean	isInWrite			= false;

    public static final Object execPathPercMutex = new Object();

	/**
	 * Six int fields of 4 bytes each, which is the length of the byte-array form used by
	 * setTraceTag and getTraceTag.
	 */
	public static final int TRACETAG_SIZE = 24;

    public static final int PATH_START_UNDEF = 0;
    public static final int PATH_START_DEF = 1;
    /**
     * PATH_IS_NONBLOCK is 2 and PATH_IS_BLOCK is 4, so they occupy separate bits of
     * modePathBlocked.
     */
    public static final int PATH_IS_NONBLOCK = (1 << 1);
    public static final int PATH_IS_BLOCK = (2 << 1);

    /**
     * Scratch buffer created on first byte-array conversion and reused afterwards.
     * ByteBuffer.allocate gives big-endian order, which matches DataOutput.writeInt, so the array
     * and stream forms have identical bytes.
     */
    private ByteBuffer buffer = null;
        
    /**
     * Reset to 0 by setTag and initTagValues.
     */
    public int ignoredSubPathCount = 0;

    /** Values last applied by {@link #readAndSetTraceTag(int[])}. */
    public int[] lastTagged = null;

    private boolean isIntrospecting = false;

    /**
     * Bit mask of attachment flags combined by addAttachment; 0 means none.
     */
    private int attachments = 0;

    public boolean isException = false;
    public boolean isSuppressed = false;
    public boolean hasTomcatAttachment;
    
    public final PathState pathState = new PathState();
    public final MethodState methodState = new MethodState();
    private HeapState heapState;
    private SocketState socketState;   
    private WebServiceState webServiceState;    
    private ServletState tomcatState;
    private MessagingState messagingState;
    private JndiState jndiState;
    private EJBState ejbState;
    private SyncState syncState;
    private JdbcState jdbcState;
    private RmiState rmiState;
    private EuWebRequestState euWebRequestState;
    private TestState testState;
    
    public final Context context = new Context();
    /**
     * Hash code of the thread that created this tag. convertTraceTagInfo compares it with an
     * incoming forwarding tag to detect its own tag coming back.
     */
    private int threadHashCode;
    private String threadName;
    public long lastTickCount = 0;
    public long lastCpuTime = 0;

    /**
     * Each optional-state getter below creates its holder on the first call and returns that same
     * instance afterwards.
     */
    public final HeapState getHeapState() {
        if (heapState == null) {
        	heapState = new HeapState();
        }
        return heapState;
    }

    public final SocketState getSocketState() {
        if (socketState == null) {
        	socketState = new SocketState();
        }
        return socketState;
    }

    public final WebServiceState getWebServiceState() {
        if (webServiceState == null) {
            webServiceState = new WebServiceState();
        }
        return webServiceState;
    }
    
    public final MessagingState getMessagingState() {
        if (messagingState == null) {
            messagingState = new MessagingState();
        }
        return messagingState;
    }

    /**
     * Returns the WebServiceState holder, so servlet and web service data share one object;
     * getTomcatState keeps a separate ServletState.
     */
    public final ServletState getServletState() {
        if (webServiceState == null) {
            webServiceState = getWebServiceState();
        }
        return webServiceState;
    }
               
    public final ServletState getTomcatState() {
        if (tomcatState == null) {
            tomcatState = new ServletState();
        }
        return tomcatState;
    }
    
    public final JndiState getJndiState() {
        if (jndiState == null) {
            jndiState = new JndiState();
        }
        return jndiState;
    }
                
    public final EJBState getEJBState() {
        if (ejbState == null) {
            ejbState = new EJBState();
        }
        return ejbState;
    }
                
    public final SyncState getSyncState() {
        if (syncState == null) {
            syncState = new SyncState();
        }
        return syncState;
    }
    
    public final JdbcState getJdbcState() {
        if (jdbcState == null) {
            jdbcState = new JdbcState();
        }
        return jdbcState;
    }
    
    /**
     * Creating the RmiState here also creates this tag's SocketState through the RmiState
     * constructor.
     */
    public final RmiState getRmiState() {
        if (rmiState == null) {
            rmiState = new RmiState();
        }
        return rmiState;
    }
    
    public final EuWebRequestState getEuWebRequestState() {
        if (euWebRequestState == null) {
        	euWebRequestState = new EuWebRequestState();
        }
        return euWebRequestState;
    }
    
    public final TestState getTestState() {
        if (testState == null) {
        	testState = new TestState();
        }
        return testState;
    }
    
    /**
     * Does nothing when no RMI state exists yet, so it never allocates one; only the two server
     * byte counters are reset.
     */
    public void resetRmiState() {
        if (rmiState == null) {
            return;
        }
        rmiState.rmiServerBytesSent = -1;
        rmiState.rmiServerBytesRcvd = -1;
    }
    
    public final boolean hasRmiState() {
        return rmiState != null;
    }

    /**
     * Records the creating thread's hash code for the own-tag check in convertTraceTagInfo.
     */
    public TraceTag() {
        attachments = 0;
        threadHashCode = Thread.currentThread().hashCode();
    }

    /**
     * Every call counts a hop. The path ends only when serialNo equals the recorded entry serial
     * and the tag is not on a sub path; then the tag is cleared without an end event and true is
     * returned. Example: with entrySerialNo 42, exit(42) on a root path returns true and sets
     * tagId to -1, while exit(7) returns false.
     */
    public final boolean exit(int serialNo) {
        boolean isEndPurePath = false;
        pathState.tagHopCount++;
        if (methodState.entrySerialNo == serialNo) {
            methodState.entrySerialNo = -1;

            if (!isOnSubPath()) {
                isEndPurePath = true;
                clearTag(false);
                // If the PATH_START_DEF bit is set, the whole mode is set to 0, which clears the
                // block bits as well.
                if ((pathState.modePathBlocked & TraceTag.PATH_START_DEF) == TraceTag.PATH_START_DEF) {
                    pathState.modePathBlocked = 0;
                }
            }
        }
        return isEndPurePath;
    }

    public final void enter() {
        pathState.tagHopCount++;
    }
    
    public final void setTagInfo(String tagInfo) {
        pathState.tagInfo = tagInfo;
    }

    public static final void resetTagId() {  
        Function.resetLastTagId();
    }
    
    /**
     * Starts a new root path. The tag id comes from the shared counter in Function, this agent
     * becomes both the current and the entry agent, and the hop count and skipped events start at
     * 0. Only those optional holders that already exist are reset.
     */
    public final void setTag(boolean sendStartRootPathEvent) {
        pathState.tagId = Function.incrementAndGetLastTagId();
        pathState.isSubPath = false;
        pathState.prevTagHopCount = -1;
        ignoredSubPathCount = 0;

        pathState.skippedEvents = 0;
        pathState.tagHopCount = 0;

        // Create trace tag information

        pathState.entryTagId = pathState.tagId;
        pathState.entryAgentId = Agent.getInstance().getAgentId();
        pathState.agentId = Agent.getInstance().getAgentId();
        methodState.entrySerialNo = -1;

        // Clears the link to a previous agent, so this path is treated as a root rather than a
        // continuation.
        pathState.prevAgentId = -1;

        if (messagingState != null) {
            messagingState.isTagCreatedByJMSReceive = false;
        }

        if (rmiState != null) {
            rmiState.isRmiServerInfoSet = false;
        }

        if (socketState != null) {
            socketState.reset();
            
        }

        if (rmiState != null) {
            rmiState.refreshSocketState();
        }

        if (webServiceState != null) {
            webServiceState.servletFound = false;
            webServiceState.webserviceEndpoint = null;
            webServiceState.webserviceOperationName = null;
            webServiceState.isWebServiceServlet = false;
        }

        // The start event is sent only when requested and the PATH_IS_BLOCK bit is clear. The
        // introspecting flag is forced true for the duration of the send, so checks of
        // isIntrospecting during it see true, and the caller's value is then restored.
        if (sendStartRootPathEvent == true && (pathState.modePathBlocked & TraceTag.PATH_IS_BLOCK) != TraceTag.PATH_IS_BLOCK) {
            boolean oldValue = isIntrospecting;
            setIntrospecting(true);
            Agent.getInstance().getEventSender().addStartRootPathEvent(this);
            setIntrospecting(oldValue);
        }

        // tagInfo is cleared only after the start event has been queued with this tag.
        pathState.tagInfo = null;
        
        threadName = null;
    }

    /**
     * Ends the current identity by setting tagId to -1, which makes isTag false. The end event is
     * sent only when requested and the PATH_IS_BLOCK bit is clear, and it is sent before tagId is
     * overwritten so it carries the old id.
     */
    public final void clearTag(boolean sendEndPathEvent) {
        if (sendEndPathEvent == true && (pathState.modePathBlocked & TraceTag.PATH_IS_BLOCK) != TraceTag.PATH_IS_BLOCK) {
            EventSender.addEndPathEvent(pathState.tagId, pathState.skippedEvents);
        }
        pathState.tagId = -1;
        if (webServiceState != null) {
            webServiceState.httpTag = null;
            webServiceState.clientIP = null;
            webServiceState.requestMethod = null;
        }
        pathState.isSubPath = false;
        pathState.tagInfo = null;
    }

    public final boolean isTag() {
        return pathState.tagId != -1;
    }

    /**
     * Debug text made of entry agent, tag id, entry serial in hex and the current thread's name
     * and hash. Example: entryAgentId 3, tagId 17 and entrySerialNo -1 give
     * "3.17#ffffffffffffffff:" followed by the thread part, because the int is widened to long
     * before hex conversion.
     */
    public final String toString() {
        if (pathState.tagInfo == null) {
            return new StringBuffer().append(pathState.entryAgentId).append(".").append(pathState.tagId).append("#").append(Long.toHexString(methodState.entrySerialNo)).append(":").append(Thread.currentThread().getName()).append("-").append(Long.toHexString(Thread.currentThread().hashCode())).append("{").append(isIntrospecting()).append("}").toString();
        } else {
            return new StringBuffer().append(pathState.tagInfo).append("@").append(pathState.entryAgentId).append(".").append(pathState.tagId).append("#").append(Long.toHexString(methodState.entrySerialNo)).append(Thread.currentThread().getName()).append("-").append(Long.toHexString(Thread.currentThread().hashCode())).append("{").append(isIntrospecting()).append("}").toString();
        }
    }

    /**
     * beginIntrospection used by MethodEnter
     * @return true -> introspect, false -> do not introspect
     */
    public final boolean beginMethodEnterIntrospection() {
    	// Returns false when the agent's capture and license check fails. With no active tag, the
    	// agent is asked to decide on blocking a new path and false is returned; otherwise
    	// introspection starts.
    	if(!Agent.getInstance().isCaptureAndLicenseOk())
    		return false;

    	if (!isTag()) {
			Agent.getInstance().checkBlockNewExecPath(this);
            return false;
        }
        setIntrospecting(true);
        return true;
    }
    
    /**
     * beginIntrospection used by SinglEvent
     * @return true -> introspect, false -> do not introspect
     */
    public final boolean beginSingleEventIntrospection() {
    	if(!Agent.getInstance().isCaptureAndLicenseOk())
    		return false;
    	
        if (!isTag()) {
            return false;
        }

        // A single event needs either a sub path or a recorded entry serial number; otherwise it
        // is not captured.
        if (!isOnSubPath() && methodState.entrySerialNo == -1) {
            return false;
        }
        return beginIntrospection();
    }
    
    /**
     * beginIntrospection used by MethodExit
     * @return true -> introspect, false -> do not introspect
     */
    public final boolean beginMethodExitIntrospection(short delegationGroupId) {
        // The flag is set before the delegation check, so it stays true even when false is
        // returned; endIntrospection clears it.
        setIntrospecting(true);

        return checkDelegationSuppression(delegationGroupId);
    }

    /**
     * A -1 argument is ignored; any other value clears the current group whether or not it
     * matches.
     */
    public final void resetDelegationSuppression(short delegationGroupId) {
        if (delegationGroupId == -1) {
            return;
        }
        methodState.currentDelegationGroupId = -1;
    }

    public final boolean beginIntrospection() {
        setIntrospecting(true);
        return true;
    }

    /**
     * Besides clearing the flag, this discards all captured values by zeroing the packed counters
     * and restores eventSendMode to 1.
     */
    public final void endIntrospection() {
        setIntrospecting(false);
        methodState.captureCount = 0;
        methodState.eventSendMode = 1;
    }

    /**
     * @return Returns the introspecting.
     */
    public boolean isIntrospecting() {
        return isIntrospecting;
    }

    /**
     * @param introspecting The introspecting to set.
     */
    public void setIntrospecting(boolean introspecting) {
        this.isIntrospecting = introspecting;
    }

    /**
     * True when the caller has no group (-1) or its group equals the one set by
     * setDelegationGroupId. Example: with current group 5, check(5) and check(-1) return true and
     * check(6) returns false.
     */
    public boolean checkDelegationSuppression(short delegationGroupId) {
        return delegationGroupId == -1 || methodState.currentDelegationGroupId == delegationGroupId;
    }

    /**
     * Ignores -1, so a call without a group never overwrites an active group.
     */
    public void setDelegationGroupId(short delegationGroupId) {
        if (delegationGroupId == -1) {
            return;
        }
        methodState.currentDelegationGroupId = delegationGroupId;
    }

    /**
     * Bitwise OR, so adding the same flag twice has no further effect.
     */
    public void addAttachment(int attachment) {
        attachments = attachments | attachment;
    }

    /**
     * Also resets hasTomcatAttachment, which is kept outside the bit mask.
     */
    public void clearAttachments() {
        attachments = 0;
        hasTomcatAttachment = false;
    }

    /**
     * True if any bit of the argument is present in the mask.
     */
    public boolean hasAttachment(int attachment) {
        return (attachments & attachment) != 0;
    }

    public boolean hasAttachments() {
        return attachments != 0;
    }

    public int getAttachments() {
        return attachments;
    }

    /**
     * Byte layout: agentId at 0, tagId at 4, hop count at 8, entry agent at 12, entry tag at 16
     * and mode at 20. Absolute puts leave the position unchanged, so it is set to 0 so that the
     * relative get in getTraceTag reads all 24 bytes.
     */
    private void updateBuffer() {
    	if(buffer==null)
    		buffer = ByteBuffer.allocate(TRACETAG_SIZE);
    	
    	buffer.putInt(0, pathState.agentId);
        buffer.putInt(4, pathState.tagId);
        buffer.putInt(8, pathState.tagHopCount);
        buffer.putInt(12, pathState.entryAgentId);
        buffer.putInt(16, pathState.entryTagId);
        buffer.putInt(20, pathState.modePathBlocked);
        buffer.position(0);
    }

    /**
     * Inverse of updateBuffer; the absolute gets do not depend on the buffer position.
     */
    private void updateTraceTag() {
    	pathState.agentId = buffer.getInt(0);
        pathState.tagId = buffer.getInt(4);
        pathState.tagHopCount = buffer.getInt(8);
        pathState.entryAgentId = buffer.getInt(12);
        pathState.entryTagId = buffer.getInt(16);
        pathState.modePathBlocked = buffer.getInt(20);
    }

    public void setTraceTag(byte[] data) {
        setTraceTag(data, 0);
    }

    /**
     * @param data
     * @param index Allows for multiple trace tags to be stored within the byted data byte array
     */
    public void setTraceTag(byte[] data, int index) {
    	if(buffer==null)
    		buffer = ByteBuffer.allocate(TRACETAG_SIZE);
    	
    	// The relative put advances the position, so it must start at 0 for the buffer to take all
    	// 24 bytes.
    	buffer.position(0);
    	buffer.put(data, index, TRACETAG_SIZE);
    	updateTraceTag();
    }

    public void getTraceTag(byte[] data) {
        getTraceTag(data, 0);
    }

    /**
     * @param data
     * @param index Allows for multiple trace tags to be stored within the byted data byte array
     */
    public void getTraceTag(byte[] data, int index) {
    	updateBuffer();
    	buffer.get(data, index, TRACETAG_SIZE);
    }

    /**
     * Same field order as the byte layout and as readTraceTag, which reads this stream back.
     */
    public void writeTraceTag(DataOutput out) throws IOException {
        out.writeInt(pathState.agentId);
        out.writeInt(pathState.tagId);
        out.writeInt(pathState.tagHopCount);
        out.writeInt(pathState.entryAgentId);
        out.writeInt(pathState.entryTagId);
        out.writeInt(pathState.modePathBlocked);
    }

    /**
     * Overwrites the current identity directly. Use readAndSetRemoteTag to treat stream values as
     * the sender's tag.
     */
    public void readTraceTag(DataInput in) throws IOException {
        pathState.agentId = in.readInt();
        pathState.tagId = in.readInt();
        pathState.tagHopCount = in.readInt();
        pathState.entryAgentId = in.readInt();
        pathState.entryTagId = in.readInt();
        pathState.modePathBlocked = in.readInt();
    }

    /**
     * Takes the previous agent, tag and hop count, but the entry ids and mode come from the
     * current fields.
     */
    public String asPrevTagString() {
        return new StringBuffer().append("FW;").append(pathState.prevAgentId).append(";").append(pathState.prevTagId).append(";").append(pathState.prevTagHopCount).append(";").append(pathState.entryAgentId).append(";").append(pathState.entryTagId).append(";").append(pathState.modePathBlocked).toString();
    }

    /**
     * Example: agentId 3, tagId 17, hop 2, entry 1/5 and mode 0 give "FW;3;17;2;1;5;0", which
     * readFromString on a receiver parses into its prev and entry fields.
     */
    public String asString() {
        return new StringBuffer().append("FW;").append(pathState.agentId).append(";").append(pathState.tagId).append(";").append(pathState.tagHopCount).append(";").append(pathState.entryAgentId).append(";").append(pathState.entryTagId).append(";").append(pathState.modePathBlocked).toString();
    }

    public void readFromString(String forwardingTag) {
        // Uses a regex split on ";"; item 0 is the "FW" marker and is not checked.
        String[] items = forwardingTag.split(";");
        if (items.length > 5 && Logger.getInstance().isLoggable(2)) {
            Logger.getInstance().log(2, 
            		new StringBuffer().append("forwarding tag: ").append(forwardingTag).append(" -(").append(items.length).append("-> PARSE1=").append(items[1]).append(" PARSE2=").append(items[2]).append(" PARSE3=").append(items[3]).append("PARSE4=").append(items[4]).append("PARSE5=").append(items[5]).toString());
        }
        /*
         * Parse the forwarding tag. One of the following forwarding tags are supported: FW;<prevAgentId>;<prevTagId>;<tagHopCount>;<entryAgentId>;<entryTagId>;<modePathBlocked>
         */
        if (items.length < 7) {
            return;
        }
        try {
        /* Check out if it's a reaction on my last send forwarding info */
        int forwardingAgentId = Integer.parseInt(items[2]);
        int forwardingThread = Integer.parseInt(items[3]);
        // Returns without change when field 2 equals this tag's agentId and field 3 equals
        // EventSender.makeRef of the current thread.
        if ((forwardingAgentId == pathState.agentId) && (forwardingThread == EventSender.makeRef(Thread.currentThread()))) {
            return;
        }
            // Fields are assigned one by one, so a NumberFormatException on a later field leaves
            // the earlier ones set. Example: "FW;3;17;2;1;5;x" sets the prev and entry fields and
            // then logs the failure, leaving the mode unchanged.
            pathState.prevAgentId = Integer.parseInt(items[1]);
            pathState.prevTagId = Integer.parseInt(items[2]);
            pathState.prevTagHopCount = Integer.parseInt(items[3]);
            pathState.entryAgentId = Integer.parseInt(items[4]);
            pathState.entryTagId = Integer.parseInt(items[5]);
            pathState.modePathBlocked = Integer.parseInt(items[6]);
        } catch (NumberFormatException e) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, "Unable to convert the forwarding tag to the correct format");
            }
        }
    }

    public void readAndSetFromString(String forwardingTag) {
        // initTagValues runs even when parsing was skipped or failed, so agentId is always
        // refreshed and hop count is reset to 0.
        readFromString(forwardingTag);
        initTagValues();
    }

    /**
     * Compares only the first six entries, so equal-length arrays must hold at least six values.
     * lastTagged is the array reference stored by readAndSetTraceTag, so later changes the caller
     * makes to that array are seen here.
     */
    public boolean hasBeenTaggedWith(int[] in) {
        if (lastTagged == null) {
            return false;
        }
        if (in == null) {
            return false;
        }
        if (lastTagged.length != in.length) {
            return false;
        }

        for (int i = 0; i <= 5; i++) {
            if (lastTagged[i] != in[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes the array in getTraceTag order: index 0 becomes prevAgentId and index 5 the mode. An
     * array shorter than six throws after the earlier fields are set, and initTagValues is then
     * skipped.
     */
    public void readAndSetTraceTag(int[] in) throws IndexOutOfBoundsException {
        pathState.prevAgentId = in[0];
        pathState.prevTagId = in[1];
        pathState.prevTagHopCount = in[2];
        pathState.entryAgentId = in[3];
        pathState.entryTagId = in[4];
        pathState.modePathBlocked = in[5];
        // Keeps a reference to the caller's array for hasBeenTaggedWith.
        lastTagged = in;
        initTagValues();
    }

    /**
     * @param forwardingTag
     * @return returns null if the trace tag was created by itself OR if an errors occur reading the traceTag. returns int[] if error is free
     */
    public int[] convertTraceTagInfo(String forwardingTag) {
        String[] items = forwardingTag.split(";");
        if (items.length > 5 && Logger.getInstance().isLoggable(2)) {
            Logger.getInstance().log(2, 
            		new StringBuffer().append("forwarding tag: ").append(forwardingTag).append(" -(").append(items.length).append("-> PARSE1=").append(items[1]).append(" PARSE2=").append(items[2]).append(" PARSE3=").append(items[3]).append("PARSE4=").append(items[4]).append("PARSE5=").append(items[5]).toString());
        }
        /*
         * Parse the forwarding tag. One of the following forwarding tags are supported: FW;<prevAgentId>;<prevTagId>;<tagHopCount>;<entryAgentId>;<entryTagId>;<modePathBlocked>
         */
        if (items.length < 7) {
            return null;
        }

        try {
        /* Check out if it's a reaction on my last send forwarding info */
        int forwardingAgentId = Integer.parseInt(items[2]);
        int forwardingThread = Integer.parseInt(items[3]);
        if ((forwardingAgentId == pathState.agentId) && (forwardingThread == threadHashCode)) {
            return null;
        }
            int[] ret = new int[6];
            ret[0] = Integer.parseInt(items[1]);
            ret[1] = Integer.parseInt(items[2]);
            ret[2] = Integer.parseInt(items[3]);
            ret[3] = Integer.parseInt(items[4]);
            ret[4] = Integer.parseInt(items[5]);
            ret[5] = Integer.parseInt(items[6]);
            return ret;
        } catch (NumberFormatException e) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, "Unable to convert the forwarding tag to the correct format");
            }
        }
        return null;
    }

    /**
     * Returns a new array each call, in the order readAndSetTraceTag expects on the receiving
     * side.
     */
    public int[] getTraceTag() {
        int[] traceTagInfo = new int[6];
        traceTagInfo[0] = pathState.agentId;
        traceTagInfo[1] = pathState.tagId;
        traceTagInfo[2] = pathState.tagHopCount;
        traceTagInfo[3] = pathState.entryAgentId;
        traceTagInfo[4] = pathState.entryTagId;
        traceTagInfo[5] = pathState.modePathBlocked;
        return traceTagInfo;
    }

    /**
     * Reads the remote tag unless it is the same tag.
     * @param tag
     */
    public void readRemoteTag(TraceTag tag) {
        /* Check out if it's a reaction on my last send forwarding info */
        if ((pathState.agentId == tag.pathState.agentId) && (pathState.tagId == tag.pathState.tagId)) {
            return;
        }

        pathState.prevAgentId = tag.pathState.agentId;
        pathState.prevTagId = tag.pathState.tagId;
        pathState.prevTagHopCount = tag.pathState.tagHopCount;
        pathState.entryAgentId = tag.pathState.entryAgentId;
        pathState.entryTagId = tag.pathState.entryTagId;
        pathState.modePathBlocked = tag.pathState.modePathBlocked;

    }

    public void readAndSetRemoteTag(TraceTag tag) {
        readRemoteTag(tag);
        initTagValues();
    }

    /**
     * Reads the six ints written by writeTraceTag into the prev and entry fields. An IOException
     * partway through leaves earlier fields set and skips initTagValues.
     */
    public void readAndSetRemoteTag(DataInput in) throws IOException {
        pathState.prevAgentId = in.readInt();
        pathState.prevTagId = in.readInt();
        pathState.prevTagHopCount = in.readInt();
        pathState.entryAgentId = in.readInt();
        pathState.entryTagId = in.readInt();
        pathState.modePathBlocked = in.readInt();
        initTagValues();
    }
    
    /**
     * Consumes exactly 24 bytes, keeping the stream positioned after an unwanted tag.
     */
    public static void readAndDiscardRemoteTag(DataInput in) throws IOException {
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
        in.readInt();
    }

    /**
     * Writes a tag of the same 24-byte length holding only -1. A receiver using
     * readAndSetRemoteTag then sees prevTagId -1, so initTagValues gives it no new tag id.
     */
    public static void writeDummyTraceTag(DataOutput out) throws IOException {
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeInt(-1);
        out.writeInt(-1);
    }

    /**
     * Adopts an incoming tag locally: agentId becomes this agent, and a fresh tag id is drawn only
     * when the sender had a valid tag (prevTagId 0 or more). Otherwise tagId keeps its earlier
     * value. Hop count, skipped events, entry serial, delegation group and the delayed-tag flag
     * start fresh.
     */
    public void initTagValues() {
        pathState.agentId = Agent.getInstance().getAgentId();

        if (pathState.prevTagId >= 0) {
            pathState.tagId = Function.incrementAndGetLastTagId();
        }

        methodState.delayedTraceTag = false;
        methodState.entrySerialNo = -1;
        ignoredSubPathCount = 0;

        if (messagingState != null) {
            messagingState.isTagCreatedByJMSReceive = false;
        }

        methodState.currentDelegationGroupId = -1;

        pathState.tagHopCount = 0;

        pathState.skippedEvents = 0;
        threadName = null;
    }

    /**
     * @return Returns the isSubPath.
     */
    public boolean isOnSubPath() {
        return pathState.isSubPath;
    }

    protected void finalize() {
        // Reports the freed tag only when memory overhead measurement is turned on.
        if(AgentOverhead.measureMemoryOverhead)
        {
        	AgentOverhead.traceTagFreed();
        }
	}

	/**
	 * Applies the flag to the current thread's tag, which ThreadLocalTag creates if the thread has
	 * none.
	 */
	public static void setCurrentThreadIntrospecting(boolean isIntrospecting) {
    	final TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
    	tag.setIntrospecting(isIntrospecting);
    }

	/**
	 * Null after setTag and initTagValues until setThreadName is called again.
	 */
	public String getThreadName() {
		return threadName;
	}
	
	public int getThreadHashCode() {
		return threadHashCode;
	}
	
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
}
