/*
 * Carries a trace tag across RMI/P4 calls by registering a dynamic-proxy context object named
 * "dtTag" on the thread context that the broker returns. The client and server entry points check
 * that the agent is running and may capture, fetch the thread's TraceTag, and then lazily resolve
 * the needed classes and methods by reflection from the class loader of the passed call or
 * message. The proxy routes store and load calls to the static methods here: store writes the
 * current tag into an outgoing byte array, and load reads an incoming tag into the current one.
 * startSubPath and endSubPath open and close paths, and ignoredSubPathCount pairs nested calls.
 * Reflection handles and the proxy live in volatile static fields shared by all threads.
 */
package com.dynatrace.diagnostics.agent.introspection.rmi;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BootstrapAgent;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;
import com.dynatrace.diagnostics.agent.introspection.Introspection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Set;

/**
 * Implementation of "Tagging". Defines a tag used for PathTagging between
 * RMI/P4.
 *
 */
public class P4TaggingIntrospection implements InvocationHandler {
    /**
     * Read once at class load; when true, each path-correlation step below is logged at level 7.
     */
    private static final boolean debugPathCorrelation = DebugFlags.debugPathCorrelationJava;

    /**
     * Returned for the proxy's size call as the tag size, 24.
     */
    private static final Integer traceTagSize = new Integer(24);
    /**
     * The one handler behind every proxy; apart from its identity hash it keeps no instance state,
     * so all calls go to the static methods.
     */
    private static final P4TaggingIntrospection instance = new P4TaggingIntrospection();
    /**
     * Registration key for the proxy, the proxy's toString result, and the name removed from
     * forbidden sets in removeForbidden.
     */
    private static final String contextName = "dtTag";
    /**
     * Built in init; if init failed, this and the method handles stay null, so the reflective
     * calls below throw a NullPointerException that the catch blocks log.
     */
    private static volatile Object contextObjectProxy = null;
    private static volatile Method setContextObjectMethod = null;
    private static volatile Method getBrokerMethod = null;
    private static volatile Method getCTCMethod = null;
    /**
     * The check and set in init are not locked, so concurrent first calls may each resolve and
     * store the fields.
     */
    private static volatile boolean initialized = false;
    private static volatile Class contextObjectClass = null;
    /**
     * Looked up again on each client call that sees the ThreadContextImpl class, not in init.
     */
    private static volatile Method registerContextObjectMethod = null;

    public static void setContextObjectClient(Object call) {
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)
                || !mayCapture()) {
            return;
        }

        // Without a tag on this thread there is nothing to propagate.
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;

        }
        // Classes are loaded by name through the call's own class loader.
        init(call);
        try {
            // getBroker is static, so it is invoked with a null target; the null argument array
            // means no parameters.
            Object broker = getBrokerMethod.invoke(null, null);

            Object clientThreadContext = getCTCMethod.invoke(broker, null);

            // For this concrete context class the proxy is registered through
            // registerContextObject, found with getDeclaredMethod on that class; every other
            // context uses setContextObject, resolved from ClientThreadContext.
            if (clientThreadContext.getClass().getName().equals(
                    "com.sap.engine.core.thread.ThreadContextImpl")) {
                registerContextObjectMethod = clientThreadContext.getClass()
                        .getDeclaredMethod(
                                "registerContextObject",
                                new Class[] { String.class,
                                        contextObjectClass });
                registerContextObjectMethod.invoke(clientThreadContext,
                        new Object[] { contextName, contextObjectProxy });
            } else {
                setContextObjectMethod.invoke(clientThreadContext, new Object[] {
                        contextName, contextObjectProxy });
            }
            // Reached only if registration did not throw.
            tag.getRmiState().contextObjectRegisteredClient = true;
        } catch (Exception e) {
            // Failures are logged at level 5, with the stack trace only at level 2, and are not
            // rethrown, so the RMI call goes on untagged.
            if (Logger.getInstance().isLoggable(5)) {
                Logger
                        .getInstance()
                        .log(
                                5,
                                "Could not set context object for RMI/P4 Client, RMI Tagging might not work.");
                if (Logger.getInstance().isLoggable(2)) {
                    Logger.getInstance().log(2,
                            ExceptionHelper.stackTraceToString(e));
                }
            }
        }
    }

    /**
     * Resolves the broker, thread-context and context-object types once and builds the shared
     * proxy.
     */
    private static void init(Object message) {
        if (!initialized) {
            try {
                // getClassLoader returns null for a class from the bootstrap loader, and the next
                // line then throws, which the catch logs.
                ClassLoader loader = message.getClass().getClassLoader();
                contextObjectClass = loader
                        .loadClass("com.sap.engine.frame.core.thread.ContextObject");
                Class transferableClass = loader
                        .loadClass("com.sap.engine.frame.core.thread.Transferable");

                Class p4ObjectBrokerClass = loader
                        .loadClass("com.sap.engine.services.rmi_p4.P4ObjectBroker");
                getBrokerMethod = p4ObjectBrokerClass.getMethod("getBroker",
                        null);
                getCTCMethod = p4ObjectBrokerClass.getMethod("getCTC", null);

                Class clientThreadContextClass = loader
                        .loadClass("com.sap.engine.frame.core.thread.ClientThreadContext");
                setContextObjectMethod = clientThreadContextClass.getMethod(
                        "setContextObject", new Class[] { String.class,
                                contextObjectClass });

                // The context object "dtTag" is a dynamic proxy implementing
                // ContextObject and Transferable, loaded from the class
                // loader of the SAP message.
                contextObjectProxy = Proxy.newProxyInstance(loader, new Class[] {
                        contextObjectClass, transferableClass }, instance);
                // Set last, so a failure at any earlier step leaves it false and the next call
                // tries again.
                initialized = true;
            } catch (Exception e) {
                if (Logger.getInstance().isLoggable(5)) {
                    Logger
                            .getInstance()
                            .log(
                                    5,
                                    "Could not set context object for RMI/P4 Server, RMI Tagging might not work.");
                    if (Logger.getInstance().isLoggable(2)) {
                        Logger.getInstance().log(2,
                                ExceptionHelper.stackTraceToString(e));
                    }
                }
            }
        }
    }

    // Can set a thread bound context object.
    public static void setContextObjectServer(Object message, int size) {
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)
                || !mayCapture()) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        init(message);
        try {
            Object broker = getBrokerMethod.invoke(null, null);

            Object clientThreadContext = getCTCMethod.invoke(broker, null);

            // Unlike the client path, this always uses setContextObject, with no
            // registerContextObject branch.
            setContextObjectMethod.invoke(clientThreadContext, new Object[] {
                    contextName, contextObjectProxy });
            tag.getRmiState().contextObjectRegisteredServer = true;
        } catch (Exception e) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger
                        .getInstance()
                        .log(
                                5,
                                "Could not set context object for RMI/P4 Server, RMI Tagging might not work.");
                if (Logger.getInstance().isLoggable(2)) {
                    Logger.getInstance().log(2,
                            ExceptionHelper.stackTraceToString(e));
                }
            }
        }
    }

    /**
     * Both agent switches, RMI tagging capture and capture-with-license, must be on.
     */
    private static boolean mayCapture() {
        return Agent.getInstance().isCaptureRMITagging()
                && Agent.getInstance().isCaptureAndLicenseOk();
    }

    /**
     * Dispatches on the method name alone, without checking parameter types, so any overload with
     * a matching name lands here.
     */
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        if (method.getName().equals("load")) {
            load(args);
            return null;
        }
        if (method.getName().equals("store")) {
            store(args);
            return null;
        }
        // Returns the same shared proxy, so every thread context gets the identical object.
        if (method.getName().equals("getInitialValue")) {
            return contextObjectProxy;
        }
        if (method.getName().equals("size")) {
            return size();
        }
        if (method.getName().equals("toString")) {
            return contextName;
        }
        // Every proxy shares this one handler, so all of them report the same hash.
        if (method.getName().equals("hashCode")) {
            return new Integer(System.identityHashCode(this));
        }
        // Any other method returns null.
        return null;
    }

    public static Integer size() {
        return traceTagSize;
    }

    /**
     * args[0] is the byte buffer and args[1] an Integer offset; the tag decoded there is passed to
     * the current tag unless it matches the thread's own ids or is not a valid tag.
     */
    public static void load(Object[] args) {
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)
                || !mayCapture()) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        try {
            // A return from inside the try still runs the finally, so endIntrospection is called
            // even when beginIntrospection returned false.
            if (!tag.beginIntrospection()) {
                return;
            }
            byte[] from = (byte[]) args[0];
            Integer offset = (Integer) args[1];
            TraceTag forwardTag = new TraceTag();
            forwardTag.setTraceTag(from, offset.intValue());

            // An incoming tag with this thread's own agentId and tagId is skipped, so the current
            // tag is never linked to itself.
            if (forwardTag.pathState.agentId == tag.pathState.agentId
                    && forwardTag.pathState.tagId == tag.pathState.tagId) {
                return;
            }
            if (!forwardTag.isTag()) {
                return;
            }
            tag.readRemoteTag(forwardTag);
        } finally {
            tag.endIntrospection();
        }
    }

    /**
     * Writes the current tag into args[0] at the Integer offset in args[1], first sending an
     * insert-link event when allowed.
     */
    public static void store(Object[] args) {
        if (!BootstrapAgent.checkStatus(BootstrapAgent.STATUS_AGENT_RUNNING)
                || !mayCapture()) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (null == tag) {
            return;
        }
        try {
            if (!tag.beginIntrospection()) {
                return;
            }
            if (tag.beginSingleEventIntrospection()) {
                tag.enter();

                // Bit 4 of modePathBlocked blocks path events; the link event is sent only while
                // that bit is clear.
                if ((tag.pathState.modePathBlocked & 4) != 4) {
                    if (debugPathCorrelation) {
                        Logger.getInstance().log(
                                7,
                                "INSERT LINK - P4TaggingIntrospection - store (agentId:"
                                        + tag.pathState.agentId + ", tagId:"
                                        + tag.pathState.tagId + ", hopCount:"
                                        + tag.pathState.tagHopCount + ")");
                    }
                    Agent.getInstance().getEventSender().addInsertLinkEvent(
                            tag, 36);
                }
            }

            // The inner try means a bad cast or a write failure is only logged at level 6 and
            // never reaches the transport.
            try {
                byte[] to = (byte[]) args[0];
                Integer offset = (Integer) args[1];
                tag.getTraceTag(to, offset.intValue());
            } catch (Throwable t) {
                if (Logger.getInstance().isLoggable(6)) {
                    Logger.getInstance().log(6,
                            "Unable to send_request: " + ExceptionHelper.getMessage(t));
                }
            }
        } finally {
            tag.endIntrospection();
        }
    }

    /**
     * With nested calls, start, start, end, end: the first start begins a path, the second raises
     * ignoredSubPathCount to 1, the first end lowers it to 0, and the second end clears the tag.
     */
    public static void startSubPath() {
        if (!mayCapture()) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (null == tag) {
            return;
        }

        // A thread that already carries a tag does not start a new path; the nested start is only
        // counted.
        if (tag.isTag()) {
            tag.ignoredSubPathCount++;
            if (debugPathCorrelation) {
                Logger.getInstance().log(7,
                        "SKIPPING START PATH - P4TaggingIntrospection "
                                + "(agentId:" + tag.pathState.agentId
                                + ", tagId:" + tag.pathState.tagId + ")");
            }
            return;
        }

        // Fresh tag values are set before beginIntrospection, so the start event carries the new
        // ids.
        tag.initTagValues();
        try {
            if (!tag.beginIntrospection()) {
                return;
            }

            // finally: start the path: does not attach any link to new path
            if ((tag.pathState.modePathBlocked & 4) != 4) {
                if (debugPathCorrelation) {
                    Logger.getInstance().log(
                            7,
                            "START PATH - P4TaggingIntrospection - startSubPath "
                                    + "(agentId:" + tag.pathState.agentId
                                    + ", tagId:" + tag.pathState.tagId
                                    + ", prevAgentid:"
                                    + tag.pathState.prevAgentId
                                    + ", prevTagId:" + tag.pathState.prevTagId
                                    + ", prevHopCount:"
                                    + tag.pathState.prevTagHopCount + ")");
                }
                Agent.getInstance().getEventSender().addStartPathEvent(tag);
            }
        } finally {
            tag.endIntrospection();
        }
    }

    /**
     * forbiddenCOs maps a connection to a Set of context object names; "dtTag" is removed from
     * that connection's set so the proxy is not filtered out for it.
     */
    public static void removeForbidden(Object connection, Hashtable forbiddenCOs) {
        if (forbiddenCOs == null) {
            return;
        }
        Object value = forbiddenCOs.get(connection);
        if (value == null) {
            return;
        }
        // A missing entry or a value that is not a Set leaves the table unchanged.
        if (!(value instanceof Set)) {
            return;
        }

        Set origForbiddenCOs = (Set) value;
        origForbiddenCOs.remove(contextName);
    }

    public static void endSubPath() {
        if (!mayCapture()) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (null == tag) {
            return;
        }

        // Only a thread that has a tag and is on a sub-path can end one.
        if (!tag.isTag() || !tag.isOnSubPath()) {
            return;
        }

        // Each skipped nested start is paired here with one skipped end.
        if (tag.ignoredSubPathCount > 0) {
            if (debugPathCorrelation) {
                Logger.getInstance().log(7,
                        "SKIPPING END PATH - P4TaggingIntrospection "
                                + "(agentId:" + tag.pathState.agentId
                                + ", tagId:" + tag.pathState.tagId + ")");
            }
            tag.ignoredSubPathCount--;
            return;
        }

        if (debugPathCorrelation) {
            Logger.getInstance().log(7,
                    "END PATH - P4TaggingIntrospection - endSubPath "
                            + "(agentId:" + tag.pathState.agentId + ", tagId:"
                            + tag.pathState.tagId + ")");
        }
        // The last unmatched end clears the tag; clearTag is called with true.
        tag.clearTag(true);
    }
}
