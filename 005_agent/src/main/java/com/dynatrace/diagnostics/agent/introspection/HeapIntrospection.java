/*
 * Records heap allocation and deserialization events for the tracing agent and keeps a weakly
 * referenced list of the captured objects for later dumps. Instrumented code calls ObjectStart to
 * decide whether to capture. It then calls ObjectAlloc for a new object, or ObjectReadObject
 * followed by ObjectSendEvent for a deserialized one; between those two calls the data is parked
 * in the thread's TraceTag heap state. Each path builds a HeapData from the object's class and a
 * native stack lookup, filters it through the pattern rules in propList, adds it to the shared
 * liveObjects list and may hand a heap event to the agent's event sender. sendWeakRefDumpEvents
 * later walks a snapshot of that list and serializes the still-reachable entries into byte chunks,
 * with collection sizes governed by propSizeList.
 */
package com.dynatrace.diagnostics.agent.introspection;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.DebugFlags;
import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.TraceTag;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Collection;
import java.util.Map;

/**
 * All state is static and shared by every thread; prepareHeapProperties converts propList's
 * allocating patterns into the slash and descriptor form that the native stack lookup yields, so
 * that checkRules can match them.
 */
public class HeapIntrospection {
    // ---------------------- intializations ----------------------

    private static final boolean debug = DebugFlags.debugHeapIntrospectionJava;

    /**
     * Reference to the LinkedList of all live objects.
     */
    private static volatile WeakLinkedList liveObjects = null;

    /**
     * field indicating if JRockitTest already took place.
     */
    private static boolean isJrockitTested = false;

    /**
     * field indicating if the JVM is JRockit.
     */
    private static boolean isJrockit = false;

    /**
     * field indicating if the Offset in the Stack is already guessed.
     */
    private static boolean knowStackOffset = false;

    /**
     * field where the Offset in the Stack is stored.
     */
    private static int stackOffset;

    public static class InnerSuperProperties {
        /**
         * Compared by PropertyList.get against a global sensor type hash.
         */
        public int hashKey = 0;
    }

    /**
     * Allocation rules: the i-th entries of isEnabled, the two pattern arrays and the two
     * match-code arrays together form one rule, so the arrays are read by the same index. Match
     * codes are the 1 to 4 cases of checkRule, and includeAllProperties inverts the outcome in
     * checkRules.
     */
    public static class InnerProperties extends InnerSuperProperties {
        /**
         * When false, matched objects still enter liveObjects, but sendHeapEvent sends nothing.
         */
        public boolean isHeapEventSendingEnabled = false;
        public boolean[] isEnabled = null;
        public String[] allocatingClassPatterns = null;
        public int[] allocatingClassPatternMatches = null;
        public String[] allocatedClassPatterns = null;
        public int[] allocatedClassPatternMatches = null;
        public boolean includeAllProperties = false;
    }
    /**
     * Rules for checkSizeRules, which decide whether the dump reports Collection or Map sizes; the
     * three arrays are read in parallel by index, compared against the dotted class name.
     */
    public static class InnerSizeProperties extends InnerSuperProperties {
        public String[] sizeClassPattern = null;
        public int[] sizeClassPatternMatches = null;
        public boolean[] isEnabled = null;
        public boolean includeAllProperties = false;
    }

    /**
     * Fixed-size table of rule sets. The constructor only allocates the array, so every slot has
     * to be filled before get, prepareHeapProperties or checkSizeRules dereference it.
     */
    public static class PropertyList {
        public InnerSuperProperties DEFAULT_INNER_PROPS = null;
        public InnerSuperProperties[] innerProps = null;

        public PropertyList(int size, boolean isSizePropertiesList) {
            if (isSizePropertiesList) {
                innerProps = new InnerSizeProperties[size];
                DEFAULT_INNER_PROPS = new InnerSizeProperties();
            } else {
                innerProps = new InnerProperties[size];
                DEFAULT_INNER_PROPS = new InnerProperties();
            }
        }
        
        /**
         * Linear scan that returns the first entry whose hashKey equals the argument. With no
         * match it returns DEFAULT_INNER_PROPS, whose null arrays make checkRules accept
         * everything while isHeapEventSendingEnabled stays false, so such objects are tracked but
         * produce no event.
         */
        public InnerSuperProperties get(int hashKey) {
            for (int i = 0; i < innerProps.length; ++i) {
                if (innerProps[i].hashKey == hashKey) {
                    return innerProps[i];
                }
            }
            return DEFAULT_INNER_PROPS;
        }
    }
    
    /**
     * Looked up by global sensor type hash on the allocation and deserialization paths; while it
     * is null, no object is tracked or reported.
     */
    public static PropertyList propList = null;
    /**
     * Only iterated as a whole in checkSizeRules, never looked up by hash; null means sizes are
     * reported for every Collection or Map.
     */
    public static PropertyList propSizeList = null;

    // ---------------------- methods ----------------------

    /**
     * method that determines if heap capturing takes place.
     */
    public static boolean ObjectStart(int globalSensorTypeHash) {
        // Gate evaluated before capture: it returns false when the thread has no trace tag, when
        // suppression was requested, when heap capture or licensing is off, or when the sensor
        // type is blacklisted.
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return false;
        }

        // The finally clears the suppression flag whatever the outcome, so one enableSuppression
        // call suppresses only the next ObjectStart check on this thread.
        try {
            if (tag.isSuppressed) {
                return false;
            }
        } finally {
            tag.isSuppressed = false;
        }

        if (!mayCapture()) {
            return false;
        }

        // suppression check
        if (Agent.getInstance().matchesGlobalSensorTypeCaptureBlackList(globalSensorTypeHash)) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "suppressed sensor type capture");
            }
            return false;
        }

        return true;
    }

    /**
     * Sets the per-tag flag that the next ObjectStart consumes; threads without a tag are
     * unaffected.
     */
    public static void enableSuppression() {
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        tag.isSuppressed = true;
    }

    public static void disableSuppression() {
        // Clears the flag without waiting for ObjectStart to consume it.
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }
        tag.isSuppressed = false;
    }

    /**
     * ObjectAlloc method. Heap data of a newly allocated object is collected.
     * @param object original Object
     * @param methodId method ID of the caller
     */
    public static void ObjectAlloc(Object object, int methodId, boolean isObject, int globalSensorTypeHash, short methodRuleId) {
        // Calls for non-object allocations are ignored before any tag lookup.
        if (!isObject) {
            return;
        }
        
        // null check
        if (object == null) {
            return;
        }

        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }

        // beginIntrospection is paired with endIntrospection in the finally, so every early return
        // below still ends introspection and clears the suppression flag.
        try {
            tag.beginIntrospection();

            // suppression check
            if (Agent.getInstance().matchesMethodCaptureBlackList(methodRuleId)) {
                return;
            }

            // Thread name and tick count are taken at allocation time and kept in the HeapData for
            // the later dump.
            String threadName = Thread.currentThread().getName();
            HeapData heapData = setHeapData(object, "ObjectAlloc", tag.pathState.tagId, AgentNative.getInstance().tickCount(), threadName);
            if (heapData == null) {
                return;
            }
            if (propList == null) {
                return;
            }
            // Rules are chosen by the caller's sensor type hash; an unknown hash falls back to the
            // default entry.
            InnerProperties props = (InnerProperties) propList.get(globalSensorTypeHash);
            if (!checkRules(heapData.allocClassName, heapData.className, props)) {
                return;
            }

            // insert into LinkedList
            addToLiveObjects(object, heapData);

            // check if we may capture
            if (!tag.beginSingleEventIntrospection()) {
                return;
            }

            // The object is already tracked in liveObjects even if no event follows; sendHeapEvent
            // applies its own enable, tag and path checks.
            sendHeapEvent(props, heapData, false, methodId, tag);
        } finally {
            tag.isSuppressed = false;
            tag.endIntrospection();
        }
    }

    /**
     * ObjectReadObject method. Heap data of a deserialized object is stored until ObjectSendEvent.
     * @param object original Object
     * @param methodId method ID of the caller
     */
    public static void ObjectReadObject(Object object, int methodId, int globalSensorTypeHash, short methodRuleId) {
        // null check
        if (object == null) {
            return;
        }

        // Unlike ObjectAlloc, this opens no introspection scope and checks no rules. It only parks
        // the HeapData, object, method id and sensor hash in the tag's heap state for the
        // following ObjectSendEvent on the same thread.
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }

        if (!mayCapture()) {
            return;
        }

        // suppression check
        if (Agent.getInstance().matchesMethodCaptureBlackList(methodRuleId)) {
            return;
        }

        // suppression check
        if (Agent.getInstance().matchesGlobalSensorTypeCaptureBlackList(globalSensorTypeHash)) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "suppressed sensor type capture");
            }
            return;
        }

        String threadName = Thread.currentThread().getName();

        // save data temporarily
        HeapData heapData = setHeapData(object, "ObjectReadObject", tag.pathState.tagId, AgentNative.getInstance().tickCount(), threadName);
        // A second ObjectReadObject before the send overwrites these fields, so only the most
        // recent deserialized object is reported.
        TraceTag.HeapState heapState = tag.getHeapState();
        heapState.heapData = heapData;
        heapState.heapObject = object;
        heapState.methodId = methodId;
        heapState.globalSensorTypeHash = globalSensorTypeHash;
    }

    /**
     * ObjectSendEvent method. Temporarily collected data is sent.
     */
    public static void ObjectSendEvent(int globalSensorTypeHash) {
        // Consumes what ObjectReadObject stored: the rules come from the stored sensor hash, while
        // the blacklist check uses this call's argument.
        TraceTag tag = Introspection.checkTag();
        if (tag == null) {
            return;
        }

        if (!mayCapture()) {
            return;
        }

        // suppression check
        if (Agent.getInstance().matchesGlobalSensorTypeCaptureBlackList(globalSensorTypeHash)) {
            if (Logger.getInstance().isLoggable(2)) {
                Logger.getInstance().log(2, "suppressed sensor type capture");
            }
            return;
        }

        TraceTag.HeapState heapState = tag.getHeapState();
        HeapData heapData = (HeapData) heapState.heapData;
        Object heapObject = heapState.heapObject;
        // Nothing usable was parked, so the state is cleared and no partial data can be sent
        // later.
        if (heapData == null || heapObject == null) {
            heapState.clear();
            return;
        }
        if (propList == null) {
            return;
        }
        InnerProperties props = (InnerProperties) propList.get(heapState.globalSensorTypeHash);
        if (!checkRules(heapData.allocClassName, heapData.className, props)) {
            heapState.clear();
            return;
        }

        // insert into LinkedList
        addToLiveObjects(heapObject, heapData);
        // The object is tracked at this point; without a recognized tag the state is cleared and
        // no event is produced.
        if (!tag.isTag()) {
            heapState.clear();
            return;
        }
        // Once this try is entered, the finally clears the heap state and ends introspection on
        // every exit.
        try {
            if (!tag.beginSingleEventIntrospection()) {
                return;
            }
            sendHeapEvent(props, heapData, true, heapState.methodId, tag);
        } finally {
            heapState.clear();
            tag.endIntrospection();
        }
    }

    /**
     * sendWeakRefDumpEvent method. Queues the data of all live objects in chunks.
     */
    public static void sendWeakRefDumpEvents(QueueEventInterface eventSender) {
        // The list is only created on the first tracked object, so before that there is nothing to
        // dump.
        if (liveObjects == null) {
            return;
        }

        int collSize = (-1);
        Object[] tmpLiveObjects;
        HeapData heapData;

        // Records accumulate in this buffer and are queued once it passes 16384 bytes, so a chunk
        // can exceed that size by up to one record.
        ByteArrayOutputStream out = new ByteArrayOutputStream(16384);
        DataOutputStream dataOut = new DataOutputStream(out);

        // Copying under the list's lock lets the loop run without holding it while allocating
        // threads keep adding entries.
        synchronized (liveObjects) {
            tmpLiveObjects = liveObjects.toArray();
        }

        for (int i = 0; i < tmpLiveObjects.length; i++) {
            heapData = (HeapData) tmpLiveObjects[i];
            // The array elements are HeapData; entries whose object has been collected, leaving
            // the weak reference cleared, are skipped.
            Object heapObject = heapData.ref.get();
            if (heapObject != null) {
                // -1 is written for objects that are neither a Collection nor a Map, when the size
                // rules exclude the class, or when size() throws.
                collSize = -1;

                // check if rules are disabled
                if (!HeapIntrospection.checkSizeRules(heapData.className)) {
                    // size() runs application code on an object that other threads may be using,
                    // so any Throwable is logged and the -1 default kept.
                    try {
                        if (heapObject instanceof Collection) {
                            Collection coll = (Collection) heapObject;
                            collSize = coll.size();
                        } else if (heapObject instanceof Map) {
                            Map map = (Map) heapObject;
                            collSize = map.size();
                        }
                    } catch (Throwable t) {
                        Logger.getInstance().log(2,
                                "Exception during Collection/Map.size(): " + t.getMessage());
                    }
                }

                try {

                    // write the data to the buffer
                    dataOut.writeByte(16);
                    // Each record is written in a fixed order after the marker byte 16: class,
                    // allocating class, method, file, line, size, tag id, instance id, thread name
                    // and allocation time.
                    dataOut.writeUTF(heapData.className);
                    dataOut.writeUTF(heapData.allocClassName);
                    dataOut.writeUTF(heapData.allocMethodName);
                    dataOut.writeUTF(heapData.fileName);
                    dataOut.writeInt(heapData.lineNumber);
                    dataOut.writeInt(collSize);
                    dataOut.writeInt(heapData.tagId);
                    dataOut.writeLong(heapData.instanceID);
                    dataOut.writeUTF(heapData.allocatingThreadName);
                    dataOut.writeLong(heapData.allocationTime);
                } catch (IOException ioe) {
                    Logger.getInstance().log(2,
                            "Exception writing to ByteArrayOutputStream: " + ioe.getMessage());
                }

                // reset if limit is reached
                if (out.size() > 16384) {
                    eventSender.queue(out.toByteArray(), out.size());
                    out.reset();
                }
            }
        }

        // send the remaining items
        if (out.size() > 0)
            eventSender.queue(out.toByteArray(), out.size());

    }

    /**
     * Receives each chunk; the array comes from toByteArray and the length passed is the buffer
     * size at that moment.
     */
    public interface QueueEventInterface {
        public void queue(byte[] in, long length);
    }

    /**
     * addToLiveObjects adds the object to the living objects list.
     */
    private static void addToLiveObjects(Object obj, HeapData heapData) {
        // init only when necessary
        if (liveObjects == null) {
            // Double-checked initialization: the list is fully built and init has run before it is
            // published to the volatile field.
            synchronized (HeapIntrospection.class) {
                if (liveObjects == null) {
                    WeakLinkedList list = new WeakLinkedList();
                    list.init();
                    liveObjects = list;
                }
            }
        }

        // Objects allocated by serialization constructor accessors are not tracked.
        if (checkGeneratedSerializationConstructorAccessor(heapData)) {
            return;
        }

        // add to linked list
        synchronized (liveObjects) {
            try {
                // The weak reference is stored on HeapData before the add, so the dump finds ref
                // set for every entry in the list.
                heapData.ref = new WeakReference<>(obj);
                liveObjects.add(obj, heapData);
            } catch (Throwable t) {
                if (Logger.getInstance().isLoggable(2)) {
                    Logger.getInstance().log(2,
                       "Could not add Object to LinkedList");
                }
           }
        }
    }

    /**
     * setHeapData method.
     * Retrieves the Heapdata from the object (name and instanceID) and the
     * Heapdata (tagId) and gets the rest with StackTraceElement
     * Returns the reference to the HeapData
     */
    private static HeapData setHeapData(Object object, String methodName, int tagId, long tickCount, String threadName) {
        String[] stack; // array for StackTraceElement

        // Always returns a HeapData; when the stack lookup fails, only className and tagId are
        // filled and allocation time and thread name stay unset.
        HeapData heapData = new HeapData();
        // get all data of the object
        heapData.className = object.getClass().getName().intern();
        heapData.tagId = tagId;

        // just check once for JRockit
        checkJRockitVendor();

        // just guess once for the offset
        if (!knowStackOffset) {
            // The public library status selects how many frames to skip, and the result is cached
            // for all later calls.
            stackOffset = (AgentNative.getInstance().getPublicLibraryStatus() == 2) ? 4 : 5;
            knowStackOffset = true;
        }

        // get stackTrace
        stack = AgentNative.getInstance().getStackTraceElement(stackOffset, isJrockit);

        // returned array: 0 AllocClassName, 1 AllocMethodName, 2 FileName, 3 LineNumber
        if (stack == null || stack.length != 4) {
            if (Logger.getInstance().isLoggable(4)) {
                Logger.getInstance().log(4, "StackElement could not be retrieved");
            }
            return heapData;
        }

        // Each element may be null, which leaves that field at its HeapData default; names are
        // interned because many objects share them.
        if (stack[0] != null) heapData.allocClassName = stack[0].intern();
        if (stack[1] != null) heapData.allocMethodName = stack[1].intern();
        if (stack[2] != null) heapData.fileName = stack[2].intern();
        // fail at translation of LineNumber
        try {
            // A null or non-numeric line string throws NumberFormatException and leaves lineNumber
            // at its default.
            heapData.lineNumber = Integer.parseInt(stack[3]);
        } catch (NumberFormatException nfe) {
            if (Logger.getInstance().isLoggable(4)) {
                Logger.getInstance().log(4, "Could not translate LineNumber: " + stack[3]);
            }
        }

        heapData.allocationTime = tickCount;
        heapData.allocatingThreadName = threadName;
        return heapData;
    }

    /**
     * checkJRockitVendor method. Checks via java.vm.vendor whether the JVM is
     * from BEA or Oracle; the result is passed to the native stack trace lookup.
     */
    private static void checkJRockitVendor() {
        if (isJrockitTested) {
            return;
        }

        // The property is read inside doPrivileged so that, under a security manager, the agent's
        // permissions apply rather than those of the instrumented caller.
        String jvmVendorName = ((String) AccessController.doPrivileged(new PrivilegedAction() {
            public Object run() {
                return System.getProperty("java.vm.vendor");
            }
        }));
        // Example: the vendor "Oracle Corporation" gives true, and any other non-null vendor gives
        // false; both results are cached.
        if (jvmVendorName != null) {
            isJrockitTested = true;
            isJrockit = jvmVendorName.equals("BEA Systems, Inc.")
                     || jvmVendorName.startsWith("Oracle") || jvmVendorName.startsWith("ORACLE");
        } else {
            // if we can't retrieve the value use JRockit as default
            isJrockit = true;
        }
    }

    /**
     * sendHeapEvent method: prepare the Object for dispatching and send them to the eventSender.
     */
    private static void sendHeapEvent(InnerProperties props, HeapData heapData, boolean isDeserialize, int methodId, TraceTag tag) {
        String allocClassName = null;
        String allocMethodName = null;
        String FileName = null;
        int lineNumber = -1;

        // Checks run in order: sending enabled, data present, not a serialization accessor, and a
        // recognized tag unless the agent reports an entry point for heap events; any failure
        // returns silently.
        if (!props.isHeapEventSendingEnabled) {
            return;
        }

        if (heapData == null) {
            return;
        }

        // allocated data is send to trash
        if (checkGeneratedSerializationConstructorAccessor(heapData)) {
            return;
        }

        // if there is no entry point method make sure it is recognized as tag
        if (!Agent.getInstance().isEntryPointHeap()) {
            if (!tag.isTag()) {
                return;
            }
        }

        try {
            allocClassName = heapData.allocClassName;
            allocMethodName = heapData.allocMethodName;
            FileName = heapData.fileName;
            lineNumber = heapData.lineNumber;
        } catch (Exception e) {
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, " HeapEvent: "
                        + (e.getMessage() == null ? "" : e.getMessage()) + "(" + e.getClass().getName() + ")");
            }
            if (Logger.getInstance().isLoggable(5)) {
                Logger.getInstance().log(5, ExceptionHelper.stackTraceToString(e));
            }
        }

        // if introspection may not run
        if (!tag.beginSingleEventIntrospection()) {
            return;
        }

        // enter
        tag.enter();

        // add event
        tag.methodState.captureCount = 0;
        // By this point the tag has been entered and captureCount reset; bit 4 of modePathBlocked
        // marks a blocked path, and then no event is added.
        if ((tag.pathState.modePathBlocked & 4) == 4) {
            // blocked path
            return;
        }
        // The event carries the send time, while the allocation time stays in HeapData for the
        // dump.
        long eventTime = AgentNative.getInstance().tickCount();
        Agent.getInstance().getEventSender().addHeapEvent(
            methodId, 
            eventTime,
            tag, 
            isDeserialize, 
            allocClassName, 
            allocMethodName, 
            FileName, 
            lineNumber);
    }

    private static boolean mayCapture() {
        // Both heap capture and the combined capture and license state have to be on.
        if (!Agent.getInstance().isCaptureHeap() || !Agent.getInstance().isCaptureAndLicenseOk()) {
            return false;
        }
        return true;
    }

    private static boolean checkGeneratedSerializationConstructorAccessor(HeapData heapData) {
        // Matches allocation sites inside generated serialization constructor accessors; names are
        // in the 'L'-prefixed slash form that the native stack lookup returns.
        if (heapData != null &&
            heapData.allocClassName != null &&
            heapData.allocClassName.startsWith("Lsun/reflect/GeneratedSerializationConstructorAccessor") &&
            heapData.allocMethodName != null &&
            heapData.allocMethodName.startsWith("newInstance")) {
            return true;
        }
        return false;
    }

    private static boolean checkRules(String allocatingClass, String allocatedClass, InnerProperties props) {
        // Allocations made by the agent's own classes are always rejected; with no rules, every
        // other allocation is accepted.
        if (allocatingClass != null && allocatingClass.startsWith("Lcom/dynatrace/diagnostics/agent/") ) {
            return false;
        }
        
        if (props.isEnabled == null) {
            return true;
        }
        
        if (props.isEnabled.length == 0) {
            return true;
        }
 
        if (debug) {
            Logger.getInstance().log(
                7, 
                "allocatingClass: " +
                allocatingClass + 
                ", allocatedClass: " + 
                allocatedClass + 
                " includeAllProperties: " + 
                props.includeAllProperties);
        }

        // A rule matches when it is enabled and both its allocating and allocated patterns match,
        // and the first match stops the scan.
        boolean found = false;

        for (int i = 0; i < props.isEnabled.length; i++) {
            if (debug) {
                Logger.getInstance().log(
                    7,
                    "isEnabled: " + 
                    props.isEnabled[i] + 
                    " allocatingClassPattern: " + 
                    props.allocatingClassPatterns[i] + 
                    " allocatingClassPatternMatch: " + 
                    props.allocatingClassPatternMatches[i] + 
                    " allocatedClassPattern: " + 
                    props.allocatedClassPatterns[i] +
                    " allocatedClassPatternMatch: " + 
                    props.allocatedClassPatternMatches[i]);
            }
            
            // skip disabled entries
            if (!props.isEnabled[i]) {
                continue;
            }
            if (!checkRule(allocatingClass, props.allocatingClassPatterns[i], props.allocatingClassPatternMatches[i])) {
                // check failed
                continue;
            }
            if (!checkRule(allocatedClass, props.allocatedClassPatterns[i], props.allocatedClassPatternMatches[i])) {
                // check failed
                continue;
            }
            
            found = true;
            break;
        }
        if (debug) {
            Logger.getInstance().log (
                7,
                "found: " + found);
        }
        // The XOR lets includeAllProperties invert the list: false accepts only matched
        // allocations, true accepts only unmatched ones. Example: one enabled rule with allocated
        // pattern "java.util.HashMap", code 4 and an empty allocating pattern gives found true for
        // a HashMap. That means accepted when includeAllProperties is false and rejected when it
        // is true.
        return found ^ props.includeAllProperties;
    }

    /**
     * Returns true when the size should be omitted. Each size rule set votes and the votes are
     * ANDed, with an absent or empty set voting its includeAllProperties. Example: one set with
     * pattern "java.util.ArrayList", code 4 and includeAllProperties false gives ret true for an
     * ArrayList, so the method returns false and the size is reported. For a HashMap ret is false,
     * so the size is omitted. With propSizeList null, ret stays true and every size is reported.
     */
    private static boolean checkSizeRules(String allocatedClass) {
        boolean ret = true;

        if (propSizeList != null) {
            for (int i = 0; i < propSizeList.innerProps.length; ++i) {
                InnerSizeProperties props = (InnerSizeProperties) propSizeList.innerProps[i];
                if (props.isEnabled == null) {
                    ret = ret && props.includeAllProperties;
                    continue;
                }
                if (props.isEnabled.length == 0) {
                    ret = ret && props.includeAllProperties;
                    continue;
                }

                if (debug) {
                    Logger.getInstance().log(
                        7, 
                        "allocatedClass: " +
                        allocatedClass + 
                        " includeAllProperties: " + 
                        props.includeAllProperties);
                }

                boolean found = false;

                for (int j = 0; j < props.isEnabled.length; j++) {
                    if (debug) {
                        Logger.getInstance().log(
                            7,
                            "isEnabled: " + 
                            props.isEnabled[j] + 
                            " sizeClassPattern: " + 
                            props.sizeClassPattern[j] + 
                            " sizeClassPatternMatch: " + 
                            props.sizeClassPatternMatches[j]);
                    }
                                
                    // skip disabled entries
                    if (!props.isEnabled[j]) {
                        continue;
                    }
                    if (!checkRule(allocatedClass, props.sizeClassPattern[j], props.sizeClassPatternMatches[j])) {
                        // check failed
                        continue;
                    }

                    found = true;
                    break;
                }
                if (debug) {
                    Logger.getInstance().log (
                        7,
                        "found: " + found);
                }

                ret = ret && (found ^ props.includeAllProperties);
            }
        }

        return !ret;
    }

    private static boolean checkRule(String value, String pattern, int patternMatch) {
        // A null or empty pattern matches any value, and a null value is compared as an empty
        // string.
        if (pattern == null || pattern.length() == 0)
            return true;
        if (value == null)
            value = "";

        // Codes 1 to 4 mean startsWith, endsWith, contains and equals; any other code makes the
        // rule fail.
        switch (patternMatch) {
            case 1: // startsWith
                return value.startsWith(pattern);
            case 2: // endsWith
                return value.endsWith(pattern);
            case 3: // includes
                return (value.indexOf(pattern) > -1);
            case 4: // equals
                return value.equals(pattern);
            default:
                if (Logger.getInstance().isLoggable(5)) {
                    Logger.getInstance().log(5, "Unknown patternMatch!");
                }
                return false;
        }
    }
    
    /**
     * Rewrites allocating patterns in place into the slash and descriptor form of the native stack
     * lookup, while allocated patterns stay dotted to match Class.getName. Because the arrays are
     * mutated, running it twice on one list would add the prefix and suffix again. Example:
     * "com.foo.Bar" with code 4 becomes "Lcom/foo/Bar;", "com.foo" with code 1 becomes "Lcom/foo",
     * and code 3 only gets slashes.
     */
    public static void prepareHeapProperties(PropertyList p) {
        if (p == null) {
            return;
        }
        
        InnerProperties property = null;
        for (int j = 0; j < p.innerProps.length; ++j) {
            property = (InnerProperties) p.innerProps[j];
            // On the first inconsistent entry it stops, leaving the entries before it converted
            // and the rest untouched.
            if (property.allocatingClassPatternMatches.length != property.allocatedClassPatterns.length) {
                Logger.getInstance().log(5,
                        "inconsitent HeapIntrospection properties: allocatingClassPatternMatches.length != allocatedClassPatterns.length");
                return;
            }
            if (property.allocatedClassPatterns.length != property.allocatingClassPatterns.length) {
                Logger.getInstance().log(5,
                        "inconsitent HeapIntrospection properties: allocatingClassPatterns.length != allocatedClassPatterns.length");
                return;
            }

            // translate . to / in names
            for (int i = 0; i < property.allocatingClassPatternMatches.length; i++) {

                property.allocatingClassPatterns[i] = property.allocatingClassPatterns[i].replace('.', '/');

                // adjust the patterns matching startsWith and endsWith
                switch (property.allocatingClassPatternMatches[i]) {
                    case 1:// startsWith
                        property.allocatingClassPatterns[i] = "L" + property.allocatingClassPatterns[i];
                        break;
                    case 2:// endsWith
                        property.allocatingClassPatterns[i] = property.allocatingClassPatterns[i] + ";";
                        break;
                    case 4: // equal
                        property.allocatingClassPatterns[i] = "L" + property.allocatingClassPatterns[i] + ";";
                        break;
                }
            }
        }
    }

    public static WeakLinkedList getLiveObjects() {
        return liveObjects;
    }

    /**
     * Replaces the shared list; if null is set, addToLiveObjects creates a fresh list on the next
     * tracked object.
     */
    public static void setLiveObjects(WeakLinkedList newLiveObjects) {
        liveObjects = newLiveObjects;
    }


}
