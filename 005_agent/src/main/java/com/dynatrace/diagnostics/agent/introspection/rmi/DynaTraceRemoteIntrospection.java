package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.introspection.RMIIntrospection;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/***
 * <h3>Description:</h3> This class introspects dynatrace proprietary API.
 */
public final class DynaTraceRemoteIntrospection {

    /**
     * Because this is read once, the debug log strings below are only built when it is true.
     */
    private static final boolean DEBUG = DebugFlags.debugDynaTraceRemoteIntrospectionJava;
    /**
     * This starts false and is only ever set to true, by logNoSuchMethodException; it is never
     * reset.
     */
    private static boolean noSuchMethodExceptionLogged = false;
    /**
     * This is the exact, case-sensitive name of the public static int[] field that a protocol
     * object must declare.
     */
    private static final String REQUEST_RANGE_FIELDNAME = "REQUEST_RANGE"; //$NON-NLS-1$
    /**
     * Returned when no name can be found, so getRequestDescription and getIntFieldName never
     * return null.
     */
    private static final String UNKNOWN = "<unknown>"; //$NON-NLS-1$

    /**
     * Avoids construction of this class.
     */
    private DynaTraceRemoteIntrospection() {
    }

    /**
     * Marks the beginning of a new {@link ExecutionPath} if the
     * {@link TraceTag} is not set. {@link TraceTag#setTag(boolean)} is set to
     * true. Delegates the <code>serialNo</code> to
     * {@link RMIIntrospection#stubEnter(int)}. Sets the wire protocol type for
     * dynaTrace remoting.
     * 
     * @param serialNo
     */
    public static void stubEnter(int serialNo) {
        // Here the serialNo check comes before mayCapture, whereas implEnter checks it after.
        // Either order returns without recording anything.
        if (serialNo < 0) {
            // call wasn't successful, nothing to capture
            return;
        }
        if (!mayCapture()) {
            return;
        }
        // Without a tag there is nowhere to record the call, so nothing is captured.
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        // This runs before delegating, so when dynaTrace remote is an entry point the path is
        // started and the tag set before RMIIntrospection.stubEnter is called.
        checkForEntryPoint(tag);

        RMIIntrospection.stubEnter(serialNo);
        // The same wire protocol type value 9 is set in stubEnter, implEnter and dispatchEnter,
        // always after delegating; keep the three in step. The exit methods do not set it.
        RMIIntrospection.setWireProtocolType((byte) 9);
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - stubEnter(serialNo:" + serialNo + ") was called."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Delegates the <code>serialNo</code> to
     * {@link RMIIntrospection#stubExit(int)}.
     * 
     * @param serialNo
     */
    public static void stubExit(int serialNo) {
        if (!mayCapture()) {
            return;
        }
        // The exit methods forward any serialNo, negative ones included, and do not look up the
        // tag.
        RMIIntrospection.stubExit(serialNo);
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - stubExit(serialNo:" + serialNo + ") was called."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Checks if this thread contains an already started execution path, if not
     * it is an entry point to an execution path, which is checked by calling
     * {@link Agent#checkBlockNewExecPath(TraceTag)}. If so
     * {@link Agent#checkBlockNewExecPath(TraceTag)} is immediately called for
     * the entry point. This sets the {@link TraceTag} to <code>true</code>.
     * 
     * @param tag
     */
    public static void checkForEntryPoint(TraceTag tag) {
        // Both conditions are needed. If dynaTrace remote is not an entry point, the tag is left
        // untouched and no new path is started here.
        if (Agent.getInstance().isEntryPointDynaTraceRemote() && Agent.getInstance().isCaptureAndLicenseOk()) {
            /*
             * a new execution path should be created for this thread if not
             * already active
             */
            if (tag.isTag()) {
                // path is active
                return;
            } else {
                // This is reached only while the tag is not yet set. Setting it afterwards makes
                // later calls on this thread return above, so a new path is started at most once
                // per active tag.
                Agent.getInstance().checkBlockNewExecPath(tag);
                tag.setTag(true);
                return;
            }
        }
    }

    /**
     * Marks the beginning of a new {@link ExecutionPath} if the
     * {@link TraceTag} is not set. {@link TraceTag#setTag(boolean)} is set to
     * true. Delegates the <code>serialNo</code> to
     * {@link RMIIntrospection#implEnter(int)}. Sets the wire protocol type for
     * dynaTrace remoting.
     * 
     * @param serialNo
     */
    public static void implEnter(int serialNo) {
        // This has the same guards as stubEnter, in the opposite order.
        if (!mayCapture()) {
            return;
        }
        if (serialNo < 0) {
            // call wasn't successful, nothing to capture
            return;
        }
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        checkForEntryPoint(tag);

        RMIIntrospection.implEnter(serialNo);
        RMIIntrospection.setWireProtocolType((byte) 9);
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - implEnter(serialNo:" + serialNo + ") was called."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Delegates the <code>serialNo</code> to
     * {@link RMIIntrospection#implExit(int)}.
     * 
     * @param serialNo
     */
    public static void implExit(int serialNo) {
        if (!mayCapture()) {
            return;
        }
        RMIIntrospection.implExit(serialNo);
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - implExit(serialNo:" + serialNo + ") was called."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Delegates the <code>serialNo</code> to
     * {@link RMIIntrospection#dispatchEnter(int)}. Sets the wire protocol type
     * for dynaTrace remoting.
     * 
     * @param serialNo
     */
    public static void dispatchEnter(int serialNo) {
        if (!mayCapture()) {
            return;
        }
        // Unlike stubEnter and implEnter, this neither checks the serialNo sign nor looks up the
        // tag or entry point, so dispatching never starts a new path.
        RMIIntrospection.dispatchEnter(serialNo);
        RMIIntrospection.setWireProtocolType((byte) 9);
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - dispatchEnter(serialNo:" + serialNo + ") was called."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Delegates the <code>serialNo</code> to
     * {@link RMIIntrospection#dispatchExit(int)}.
     * 
     * @param serialNo
     */
    public static void dispatchExit(int serialNo) {
        if (!mayCapture()) {
            return;
        }
        RMIIntrospection.dispatchExit(serialNo);
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - dispatchExit(serialNo:" + serialNo + ") was called."); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Returns <code>true</code>, if dynaTrace remote capturing is enabled and
     * capture and license are ok.
     * 
     * @return <code>true</code>, if dynaTrace remote calls may be captured
     */
    private static boolean mayCapture() {
        // Every public entry point checks this first. If either flag is off, nothing is recorded
        // or looked up by reflection.
        return Agent.getInstance().isCaptureDynaTraceRemote() && Agent.getInstance().isCaptureAndLicenseOk();
    }

    /**
     * Sets the requestCode and requestDescription for the requestCode. Only
     * does something, if capture is possibly on.
     * 
     * @param requestCode
     * @param protocol
     *            protocol should define constant REQUEST_RANGE of type
     *            <code>int[]</code> to access the requestName (out of
     *            int constants).<br>
     *            Further information is found in {@link #getRequestDescription
     *            (int, Object)} and {@link #getIntFieldName (Object ,int)}.
     */
    public static void setRequestCode(int requestCode, Object protocol) {
        // This is logged before the capture check, so it appears even when capturing is off.
        if (DEBUG) {
            Logger.getInstance().log(7, "MTHD CALLED - dynaTrace remote - setRequestCode(requestCode) was called."); //$NON-NLS-1$
        }
        if (!mayCapture()) {
            return;
        }
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        // The description is resolved by reflection on every call. It overwrites any request code
        // and description stored earlier on this tag's RMI state.
        String requestDescription = getRequestDescription(requestCode, protocol);
        tag.getRmiState().requestCode = requestCode;
        tag.getRmiState().requestDescription = requestDescription;
        if (DEBUG) {
            Logger.getInstance().log(
                    7,
                    "REQ_CODE - dynaTrace remote - Setting requestCode " + requestCode + //$NON-NLS-1$
                            " and requestDescription " + requestDescription); //$NON-NLS-1$
        }

    }

    /**
     * Returns the requestExpression for the given <code>requestId</code> if
     * the <code>protocol</code> is not <code>null</code> and the
     * given <code>requestId</code> lies within the range of
     * <code>protocol</code>'s REQUEST_RANGE.
     * 
     * @param requestId
     *            the <code>requestId</code> to get the requestExpression
     * @param protocol
     *            protocol should define static field REQUEST_RANGE of type
     *            <code>int[]</code> to access the requestName (out of
     *            int constants)
     * @return requestExpression
     */
    public static String getRequestDescription(int requestId, Object protocol) {
        // This default is returned when protocol is null, the range is unusable or the id lies
        // outside it.
        String requestDescription = UNKNOWN;
        if (protocol != null) {
            int[] requestRange = getRequestRange(protocol);
            // The range must have exactly two elements, low then high. A missing field, a null
            // value or any other length leaves the description at "<unknown>".
            if (requestRange == null || requestRange.length != 2) {
                if (DEBUG) {
                    Logger.getInstance()
                            .log(
                                    7,
                                    "REQ_CODE - dynaTrace remote - unable to find request description - given protocols request range is null or no request range was defined"); //$NON-NLS-1$
                }
            } else {
                // Both bounds are inclusive. With REQUEST_RANGE {10, 20}, ids 10 and 20 are looked
                // up, while 9 and 21 give "<unknown>".
                if (requestRange[0] > requestId || requestRange[1] < requestId) {
                    if (DEBUG) {
                        Logger.getInstance()
                                .log(
                                        7,
                                        "REQ_CODE - dynaTrace remote - unable to find request description - given requestId is not within the defined request range"); //$NON-NLS-1$
                    }
                } else {
                    // This can still return "<unknown>" if no public static int constant has this
                    // value.
                    requestDescription = getIntFieldName(protocol, requestId);
                }
            }
        } else {
            if (DEBUG) {
                Logger.getInstance().log(
                        7,
                        "REQ_CODE - dynaTrace remote - unable to find request description" + //$NON-NLS-1$
                                " - given protocol should not be null"); //$NON-NLS-1$
            }
        }
        return requestDescription;
    }

    /**
     * The REQUEST_RANGE field is used to get the requestExpression out of the
     * int constants assigned to the protocol instance.
     * 
     * @param instance
     *            the instance to look for the REQUEST_RANGE field
     * @return the range covered by the REQUEST_RANGE field
     */
    private static int[] getRequestRange(Object instance) {
        boolean foundRange = false;
        int[] range = null;
        // getFields returns only public fields, inherited ones included, so REQUEST_RANGE and the
        // request constants must be public static to be found.
        Field[] fields = instance.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            // Only static fields are considered; for a static field, Field.get ignores the
            // instance argument.
            if (field != null && (Modifier.isStatic(field.getModifiers()))) {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Class fieldType = field.getType();
                if (fieldType != null) {
                    if (fieldType.equals(int[].class)) {
                        String fieldName = field.getName();
                        if (fieldName.equals(REQUEST_RANGE_FIELDNAME)) {
                            try {
                                // If more than one public static int[] named REQUEST_RANGE is
                                // visible, for example one hidden by a subclass, the last in
                                // getFields order wins. A null field value still counts as found
                                // and comes back as null.
                                range = (int[]) field.get(instance);
                                foundRange = true;
                            } catch (IllegalAccessException e) {
                                if (DEBUG) {
                                    Logger.getInstance().log(7,
                                            "REQ_CODE - dynaTrace remote - unable to access field[" + field + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                                }
                            }
                        }
                    }
                }
            }
        }
        if (!foundRange) {
            if (DEBUG) {
                Logger.getInstance()
                        .log(
                                7,
                                "REQ_CODE - dynaTrace remote - given protocol does not define static field REQUEST_RANGE " + //$NON-NLS-1$
                                    "of type 'Range' (protocol=" + instance + ")"); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return range;
    }

    /**
     * Searches for an int-field that has the value <code>intFieldValue</code>
     * and returns its identifier.
     * 
     * @param instance
     *            the instance to look for a field with the value
     *            <code>intFieldValue</code>
     * @param intFieldValue
     *            the value to look for
     * @return the name of the int-field that has the value
     *         <code>intFieldValue</code>
     */
    private static String getIntFieldName(Object instance, int intFieldValue) {
        // This stays "<unknown>" when no accessible static int field matches.
        String fieldName = UNKNOWN;
        Field[] fields = instance.getClass().getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            if (field != null && (Modifier.isStatic(field.getModifiers()))) {
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                Class fieldType = field.getType();
                // Only primitive int fields are compared; Integer, long or other constant types
                // are ignored.
                if (fieldType != null && fieldType.equals(int.class)) {
                    boolean successful = false;
                    int fieldValue = 0;
                    try {
                        fieldValue = field.getInt(instance);
                        successful = true;
                    } catch (IllegalAccessException e) {
                        if (DEBUG) {
                            Logger.getInstance().log(7,
                                    "REQ_CODE - dynaTrace remote - unable to access field[" + field + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                    // There is no break, so when several static int constants share the value, the
                    // last one in getFields order is returned. For example, if A=5 and B=5,
                    // looking up 5 yields whichever of them comes later.
                    if (successful && fieldValue == intFieldValue) {
                        fieldName = field.getName();
                    }
                }
            }
        }
        return fieldName;
    }

    /**
     * Returns the <code>DataOutputStream</code> from <code>Socket</code>.<br>
     * 
     * @param socket
     * @return the <code>DataOutputStream</code>
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static Object getDataOutput(Object socket) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // getMethod finds only public methods with this exact name and no parameters. Anything
        // else throws NoSuchMethodException, which is logged at most once by the callers.
        Method getDataOutputMethod = socket.getClass().getMethod("getDataOutput"); //$NON-NLS-1$
        if (!getDataOutputMethod.isAccessible()) {
            getDataOutputMethod.setAccessible(true);
        }
        return getDataOutputMethod.invoke(socket);
    }

    /**
     * Returns the <code>DataInputStream</code> from <code>Socket</code>.<br>
     * 
     * @param socket
     * @return the <code>DataInputStream</code>
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static Object getDataInput(Object socket) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getDataInputMethod = socket.getClass().getMethod("getDataInput"); //$NON-NLS-1$
        if (!getDataInputMethod.isAccessible()) {
            getDataInputMethod.setAccessible(true);
        }
        return getDataInputMethod.invoke(socket);
    }

    /**
     * Returns the <code>IoStats</code> from <code>DataOutput</code>.<br>
     * 
     * @param dataOutput
     * @return the <code>IoStats</code>
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static Object getIoStatsFromDataOutput(Object dataOutput) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getIoStatsMethodDataOutput = dataOutput.getClass().getMethod("getIoStats"); //$NON-NLS-1$
        if (!getIoStatsMethodDataOutput.isAccessible()) {
            getIoStatsMethodDataOutput.setAccessible(true);
        }
        return getIoStatsMethodDataOutput.invoke(dataOutput);
    }

    /**
     * Returns the <code>IoStats</code> from <code>DataInput</code>.<br>
     * 
     * @param dataInput
     * @return the <code>IoStats</code>
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static Object getIoStatsFromDataInput(Object dataInput) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getIoStatsMethodDataInput = dataInput.getClass().getMethod("getIoStats"); //$NON-NLS-1$
        if (!getIoStatsMethodDataInput.isAccessible()) {
            getIoStatsMethodDataInput.setAccessible(true);
        }
        return getIoStatsMethodDataInput.invoke(dataInput);
    }

    /**
     * Returns the compressed count of bytes written, as reported by the given
     * <code>IoStats</code>.
     * 
     * @param ioStats
     * @return the bytes written, or 0 if none are reported
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static long getBytesWrittenCompressed(Object ioStats) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getBytesWrittenMethod = ioStats.getClass().getMethod("getBytesWrittenCompressed"); //$NON-NLS-1$
        if (!getBytesWrittenMethod.isAccessible()) {
            getBytesWrittenMethod.setAccessible(true);
        }
        // The cast requires getBytesWrittenCompressed to return a long. Any other return type
        // throws ClassCastException, which the callers catch as Throwable.
        Long result = (Long) getBytesWrittenMethod.invoke(ioStats);
        // A null count is treated as zero bytes.
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    /**
     * Returns the compressed count of bytes read, as reported by the given
     * <code>IoStats</code>.
     * 
     * @param ioStats
     * @return the bytes read, or 0 if none are reported
     * @throws NoSuchMethodException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private static long getBytesReadCompressed(Object ioStats) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        Method getBytesReadMethod = ioStats.getClass().getMethod("getBytesReadCompressed"); //$NON-NLS-1$
        if (!getBytesReadMethod.isAccessible()) {
            getBytesReadMethod.setAccessible(true);
        }
        Long result = (Long) getBytesReadMethod.invoke(ioStats);
        if (result == null) {
            return 0;
        }
        return result.intValue();
    }

    /**
     * Saves the current count of bytes written to/ read from server.
     */
    public static void resetBytesOnServer(Object socket) {
        if (!mayCapture()) {
            return;
        }
        if (socket == null) {
            return;
        }
        try {
            // The reflective chain is socket, then getDataOutput or getDataInput, then getIoStats.
            // Every exception is caught below, so nothing propagates to the instrumented caller.
            Object dataOutput = getDataOutput(socket);
            Object dataInput = getDataInput(socket);
            Object ioStatsDataOutput = getIoStatsFromDataOutput(dataOutput);
            Object ioStatsDataInput = getIoStatsFromDataInput(dataInput);
            // The tag is looked up only after the four reflective calls, so a missing method is
            // logged even when no tag exists.
            TraceTag tag = Introspection.checkTag();
            if (tag == null) {
                return;
            }
            // These baselines are what measureBytesOnServer subtracts from the current counters.
            tag.getRmiState().tmpServerBytesWritten = getBytesWrittenCompressed(ioStatsDataOutput);
            tag.getRmiState().tmpServerBytesRead = getBytesReadCompressed(ioStatsDataInput);
            if (DEBUG) {
                Logger.getInstance().log(7, "BYTES RESET - dynaTrace remote - resetBytesOnServer was called."); //$NON-NLS-1$
            }
        } catch (NoSuchMethodException e) {
            logNoSuchMethodException(e);
        } catch (Throwable t) {

            // When both levels are loggable, the same stack trace is written twice, once at level
            // 5 and once at level 2.
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, "EXCEPTION - dynaTrace remoting - resetBytesTransported: " + ExceptionHelper.stackTraceToString(t)); //$NON-NLS-1$
            }
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "EXCEPTION - dynaTrace remoting - resetBytesTransported: " + ExceptionHelper.stackTraceToString(t)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Measures the bytes written to and read from the server since the last
     * reset, by calculating the difference between the current counts and
     * the last saved counts.
     */
    public static void measureBytesOnServer(Object socket) {
        if (!mayCapture()) {
            return;
        }
        if (socket == null) {
            return;
        }
        try {
            Object dataOutput = getDataOutput(socket);
            Object dataInput = getDataInput(socket);

            if (DEBUG) {
                Logger.getInstance().log(7,
                        "BYTES MSRD - dynaTrace remote - measureBytesOnServer(dataOutput:" + dataOutput + ") was entered."); //$NON-NLS-1$ //$NON-NLS-2$
                Logger.getInstance().log(7,
                        "BYTES MSRD - dynaTrace remote - measureBytesOnServer(dataInput:" + dataInput + ") was entered."); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // The tag is looked up before getIoStats here, so without a tag no IoStats are read.
            TraceTag tag = Introspection.checkTag();
            if (tag == null) {
                return;
            }
            Object ioStatsDataOutput = getIoStatsFromDataOutput(dataOutput);
            Object ioStatsDataInput = getIoStatsFromDataInput(dataInput);
            // Worked example: if resetBytesOnServer stored a baseline of 1000 and the counter now
            // reads 1500, bytesSent is 500. Without a prior reset the baseline is 0, so the raw
            // counter value is reported.
            int bytesSent = (int) (getBytesWrittenCompressed(ioStatsDataOutput) - tag.getRmiState().tmpServerBytesWritten);
            int bytesRcvd = (int) (getBytesReadCompressed(ioStatsDataInput) - tag.getRmiState().tmpServerBytesRead);
            // The baselines are cleared after every measurement. A second measure with no fresh
            // reset subtracts 0 and reports the raw counter again.
            tag.getRmiState().tmpServerBytesWritten = 0;
            tag.getRmiState().tmpServerBytesRead = 0;
            if (DEBUG) {
                Logger.getInstance().log(7,
                        "BYTES MSRD - dynaTrace remote - measureBytesOnServer - sent: " + bytesSent + " bytes, received: " + bytesRcvd + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            // The previous values are overwritten, not added to.
            tag.getRmiState().rmiServerBytesSent = bytesSent;
            tag.getRmiState().rmiServerBytesRcvd = bytesRcvd;
        } catch (NoSuchMethodException e) {
            logNoSuchMethodException(e);
        } catch (Throwable t) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, "EXCEPTION - dynaTrace remoting - measureBytesOnServer: " + ExceptionHelper.stackTraceToString(t)); //$NON-NLS-1$
            }
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "EXCEPTION - dynaTrace remoting - measureBytesOnServer: " + ExceptionHelper.stackTraceToString(t)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Saves the current count of bytes written to/ read from client.
     */
    public static void resetBytesOnClient(Object dataOutput, Object dataInput) {
        if (!mayCapture()) {
            return;
        }
        // Both streams are required. If either is null, no baseline is stored and the old one
        // stays in place.
        if (dataOutput == null || dataInput == null) {
            return;
        }
        try {
            TraceTag tag = Introspection.checkTag();
            if (tag == null) {
                return;
            }
            Object ioStatsDataOutput = getIoStatsFromDataOutput(dataOutput);
            Object ioStatsDataInput = getIoStatsFromDataInput(dataInput);
            // These baselines are what measureBytesOnClient subtracts from the current counters.
            tag.getRmiState().tmpClientBytesWritten = getBytesWrittenCompressed(ioStatsDataOutput);
            tag.getRmiState().tmpClientBytesRead = getBytesReadCompressed(ioStatsDataInput);
            if (DEBUG) {
                Logger.getInstance().log(7, "BYTES RESET - dynaTrace remote - resetBytesOnClient was called."); //$NON-NLS-1$
            }
        } catch (NoSuchMethodException e) {
            logNoSuchMethodException(e);
        } catch (Throwable t) {
            if (Logger.getInstance().isLoggable(5)) {
                // Only the message is written at level 5 here, while level 2 gets the full stack
                // trace.
                Logger.getInstance().log(5, "EXCEPTION - dynaTrace remoting - resetBytesOnClient: " + t.getLocalizedMessage()); //$NON-NLS-1$
            }
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "EXCEPTION - dynaTrace remoting - resetBytesOnClient: " + ExceptionHelper.stackTraceToString(t)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Measures the bytes written to and read from the client since the last
     * reset, by calculating the difference between the current counts and
     * the last saved counts.
     */
    public static void measureBytesOnClient(Object dataOutput, Object dataInput) {
        if (!mayCapture()) {
            return;
        }
        if (dataOutput == null || dataInput == null) {
            return;
        }
        if (DEBUG) {
            Logger.getInstance().log(7, "BYTES MSRD - dynaTrace remote - measureBytesOnClient(dataInput:" + dataInput + ") was entered."); //$NON-NLS-1$ //$NON-NLS-2$
            Logger.getInstance()
                    .log(7, "BYTES MSRD - dynaTrace remote - measureBytesOnClient(dataOutput:" + dataOutput + ") was entered."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        try {
            Object ioStatsDataOutput = getIoStatsFromDataOutput(dataOutput);
            Object ioStatsDataInput = getIoStatsFromDataInput(dataInput);
            // Here the tag is looked up after the IoStats, as in resetBytesOnServer.
            TraceTag tag = Introspection.checkTag();
            if (tag == null) {
                return;
            }
            // This uses the same difference as on the server, but against the client baselines, so
            // client and server measurements do not disturb each other.
            int bytesSent = (int) (getBytesWrittenCompressed(ioStatsDataOutput) - tag.getRmiState().tmpClientBytesWritten);
            int bytesRcvd = (int) (getBytesReadCompressed(ioStatsDataInput) - tag.getRmiState().tmpClientBytesRead);
            tag.getRmiState().tmpClientBytesWritten = 0;
            tag.getRmiState().tmpClientBytesRead = 0;
            if (DEBUG) {
                Logger.getInstance().log(7,
                        "BYTES MSRD - dynaTrace remote - measureBytesOnClient - sent: " + bytesSent + " bytes, received: " + bytesRcvd + " bytes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            }
            tag.getRmiState().rmiClientBytesRcvd = bytesRcvd;
            tag.getRmiState().rmiClientBytesSent = bytesSent;
        } catch (NoSuchMethodException e) {
            logNoSuchMethodException(e);
        } catch (Throwable t) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, "EXCEPTION - dynaTrace remoting - measureBytesOnClient: " + t.getLocalizedMessage()); //$NON-NLS-1$
            }
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "EXCEPTION - dynaTrace remoting - measureBytesOnClient: " + ExceptionHelper.stackTraceToString(t)); //$NON-NLS-1$
            }
        }
    }

    /**
     * If a {@link NoSuchMethodException} was thrown, the exception is written
     * to log once, but all following invocations of this method do nothing and
     * thus avoid low-level log overflood, if a non-recoverable exception is
     * thrown for the first time.
     * 
     * @param e
     */
    private static void logNoSuchMethodException(NoSuchMethodException e) {
        // One flag is shared by all four byte-counting methods, so only the first
        // NoSuchMethodException from any of them is logged, and only at level 5. Later ones, even
        // for other methods, are dropped.
        if (!DynaTraceRemoteIntrospection.noSuchMethodExceptionLogged) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, "EXCEPTION - dynaTrace remoting: " + ExceptionHelper.stackTraceToString(e)); //$NON-NLS-1$
            }
            DynaTraceRemoteIntrospection.noSuchMethodExceptionLogged = true;
        }
    }
}
