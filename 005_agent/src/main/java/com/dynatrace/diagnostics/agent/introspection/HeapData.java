package com.dynatrace.diagnostics.agent.introspection;

import java.lang.ref.WeakReference;

/**
 * Class that holds all the relevant information about a memory alloc.
 */
class HeapData {

    public static final String STRING_INITIAL = "---".intern();

    public String className = STRING_INITIAL;
    public String allocClassName = STRING_INITIAL;
    public String allocMethodName = STRING_INITIAL;
    public String fileName = STRING_INITIAL;
    /**
     * A value of -1 marks a line number or tag that was never set.
     */
    public int lineNumber = -1;
    public int tagId = -1; 

    // weak reference to the object
    public WeakReference ref = null;

    public long instanceID = 0;
    private static long nextInstanceID = 0;

    public long allocationTime = 0;

    public String allocatingThreadName = STRING_INITIAL;

    public HeapData() {

        // IDs count up from 0, one per instance created in this JVM.
        this.instanceID = nextInstanceID++;
    }

}
