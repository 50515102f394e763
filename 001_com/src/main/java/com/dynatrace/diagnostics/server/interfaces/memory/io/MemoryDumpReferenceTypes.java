/*
 * Defines the byte codes that tag a heap reference with its kind: object, array and class edges
 * (0–9 and 16), root kinds reported inside the reference list (17–24), dedicated root kinds
 * (32–41) and weak references (48). isAnyRootKind classifies a code as a root by checking both of
 * the two root groups.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

/**
 * Heap walker type definitions for field/array reference and root reference kinds. Unifies the JVMTI API
 * (JAVA_REF_KIND_TYPE, REF_KIND_TYPE) a bit.
 */
public class MemoryDumpReferenceTypes {
    /**
     * Edge kinds between heap entries. The values skip 10–15 before SUPERCLASS (16), and every
     * value fits in a byte without a cast.
     */
    public static final byte HEAP_EVENT_EXTENDED_JAVA_REF_KIND_UNDEFINED = 0,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_OBJECT2CLASS = 1,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_OBJECT2FIELD = 2,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_ARRAY2ELEM   = 3,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2LOADER = 4,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2SIGNER = 5,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2PROT_DOMAIN = 6,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2IFACE = 7,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2FIELD = 8,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2CONST_POOL = 9,
    HEAP_EVENT_EXTENDED_JAVA_REF_KIND_SUPERCLASS   = 16;

    /**
     * Root kinds that appear in the reference list. UNREACHABLE (24) belongs to this group but is
     * not treated as a root by isAnyRootKind.
     */
    public static final byte
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_JNI_GLOBAL = 17,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_SYSTEM_CLASS = 18,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_MONITOR = 19,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_STACK_LOCAL = 20,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_JNI_LOCAL = 21,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_THREAD = 22,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_OTHER = 23,
            HEAP_EVENT_EXTENDED_JAVA_REF_KIND_UNREACHABLE = 24;

    /**
     * ROOT_LAST is set equal to NET_FINALIZER (41) so that isAnyRootKind can use it as an
     * inclusive upper bound. A new root kind must raise ROOT_LAST, or the range check will miss
     * it.
     */
    public static final byte
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_UNKNOWN = 32,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_JNI_GLOBAL = 33,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_SYSTEMCLASS = 34,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_MONITOR = 35,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL = 36,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_JNILOCAL = 37,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_THREAD = 38,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_OTHER = 39,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_NET_HANDLE = 40,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_NET_FINALIZER = 41,
            HEAP_EVENT_EXTENDED_REF_KIND_ROOT_LAST = 41;

    public static final byte REF_KIND_WEAK = 48;
    /**
     * Holds the highest defined code (48). Because it points at REF_KIND_WEAK, a new higher kind
     * must update it as well.
     */
    public static final byte LAST = REF_KIND_WEAK;			// last known value

    /**
     * Returns true for any dedicated root kind in the range 32–41 and for the seven list-root
     * kinds 17–23. For example, 40 returns true, while 24 (UNREACHABLE), 16 (SUPERCLASS) and 48
     * (WEAK) return false.
     */
    public static boolean isAnyRootKind (byte kind) {
        // The inclusive range test covers all ten dedicated root kinds at once. The bytes are
        // compared as signed values, so negative inputs fail the lower bound.
        if (kind >= HEAP_EVENT_EXTENDED_REF_KIND_ROOT_UNKNOWN
                && kind <= HEAP_EVENT_EXTENDED_REF_KIND_ROOT_LAST) {
            return true;
        }

        //some roots exist in the original reference list
        if(kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_JNI_GLOBAL
                || kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_SYSTEM_CLASS
                || kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_MONITOR
                || kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_STACK_LOCAL
                || kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_JNI_LOCAL
                || kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_THREAD
                || kind == HEAP_EVENT_EXTENDED_JAVA_REF_KIND_OTHER)
        {
            return true;
        }

        // Reached for edge kinds, UNDEFINED (0), UNREACHABLE (24), weak references (48) and any
        // undefined code.
        return false;

    }
}
