/*
 * Provides stateless predicates over the reference-kind bytes defined in MemoryDumpReferenceTypes,
 * for the kindFilter parameters of the reader interface's referee, referrer and root queries. Each
 * nested class answers accept with a fixed switch on the kind. The interface holds one shared
 * instance of each class as a constant, and several constants are aliases of those same instances
 * rather than new objects.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.util.logging.Logger;

/**
 * Filter for getRefereess() and getReferrers() methods options of MemoryDumpReaderInterface
 */
public interface MemoryDumpReferenceKindFilter {
    // Logger for this class
    public static final Logger log = Logger.getLogger(MemoryDumpReferenceKindFilter.class.getName());

    /**
     * Accepts every kind, including stack-local roots and weak references.
     */
    public static final MemoryDumpReferenceKindFilter All = new All();
    /**
     * DynamicAndGCSize is the same instance as Default, so an identity comparison cannot tell the
     * two apart.
     */
    public static final MemoryDumpReferenceKindFilter Default = new Default(),
            DynamicAndGCSize =  Default;

    /**
     * These four filters differ only in which root and weak kinds they drop; see each class below
     * for its exact cases.
     */
    public static final MemoryDumpReferenceKindFilter NonStackRoots = new NonStackRoots(),
            StackOnlyRoots = new StackOnlyRoots(),
            AllWithoutStack = new AllWithoutStack(),
            AllWithoutStackWithoutWeak = new AllWithoutStackWithoutWeak();

    /**
     * These aliases read Default and AllWithoutStackWithoutWeak through qualified names, so the
     * declarations above must stay first. Moved above them, this line would still compile but
     * would copy null during interface initialisation.
     */
    public static final MemoryDumpReferenceKindFilter UsedByDFS = MemoryDumpReferenceKindFilter.Default,
            UsedByDOM = MemoryDumpReferenceKindFilter.AllWithoutStackWithoutWeak;

    /**
     * Used for root-path queries; it also drops several class-to-metadata edges, not only stack
     * and weak edges.
     */
    public static final MemoryDumpReferenceKindFilter UsedByRootPath = new UsedByRootPath();

    /**
     * Takes one reference-kind byte from MemoryDumpReferenceTypes and returns true when an edge of
     * that kind should be included.
     */
    public abstract boolean accept(byte kind);

    /**
     * Drops object-to-class edges but keeps field, array-element, class-field, unreachable,
     * undefined and weak edges. Other kinds, such as CLASS2LOADER (4), are kept only if
     * ReferenceEntry.isRootReference accepts them.
     */
    static class Default implements MemoryDumpReferenceKindFilter {
        @Override
        public boolean accept(byte kind) {
            switch (kind) {
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_OBJECT2CLASS:
                    return false;
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_OBJECT2FIELD:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_ARRAY2ELEM:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_UNREACHABLE:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2FIELD:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_UNDEFINED:
                case MemoryDumpReferenceTypes.REF_KIND_WEAK:
                    return true;
                default:
                    if (ReferenceEntry.isRootReference(kind)) {
                        return true;
                    }

                    // Reached for any kind that is neither listed above nor reported as a root
                    // reference, for example CLASS2SIGNER (5) when isRootReference rejects it.
                    return false;
            }
        }
    }

    static class All implements MemoryDumpReferenceKindFilter {
        @Override
        public boolean accept(byte kind) {
            return true;
        }
    }

    /**
     * Only the stack-local root kind (36) is rejected, and every other value returns true.
     */
    static class NonStackRoots implements MemoryDumpReferenceKindFilter {
        @Override
        public boolean accept(byte kind) {
            switch (kind) {
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL:
                    return false;
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_UNKNOWN:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_JNI_GLOBAL:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_SYSTEMCLASS:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_MONITOR:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_JNILOCAL:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_THREAD:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_OTHER:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_NET_HANDLE:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_NET_FINALIZER:
                    return true;
                default:
                    // Any kind outside the listed roots lands here and is still accepted after a
                    // warning is logged; for example, OBJECT2FIELD (2) logs a warning and returns
                    // true.
                    log.warning("invalid root-reference kind in reference-kind filter for dominators: " + kind + ", assuming non-stack root");
                    return true;
            }
        }

    }

    /**
     * Accepts exactly one value, HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL (36), and rejects
     * everything else.
     */
    static class StackOnlyRoots implements MemoryDumpReferenceKindFilter {
        @Override
        public boolean accept(byte kind) {
            switch (kind) {
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL:
                    return true;
                default:
                    return false;
            }
        }

    }

    /**
     * Excludes references coming from stack-local roots
     */
    static class AllWithoutStack implements MemoryDumpReferenceKindFilter {
        /**
         * Checks only kind 36, so the stack-local value in the 17–24 group (20) passes this
         * filter.
         */
        @Override
        public boolean accept(byte kind) {
            switch (kind) {
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * Rejects stack-local roots (36) and weak references (48) and accepts all other kinds;
     * UsedByDOM refers to this instance.
     */
    static class AllWithoutStackWithoutWeak implements MemoryDumpReferenceKindFilter {
        @Override
        public boolean accept(byte kind) {
            switch (kind) {
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL:
                case MemoryDumpReferenceTypes.REF_KIND_WEAK:
                    return false;
                default:
                    return true;
            }
        }
    }

    /**
     * Drops class-to-protection-domain, constant-pool, loader and signer edges, plus stack-local
     * roots and weak references, so a path built from accepted edges avoids them.
     */
    static class UsedByRootPath implements MemoryDumpReferenceKindFilter {

        @Override
        public boolean accept(byte kind) {
            switch (kind) {
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2PROT_DOMAIN:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2CONST_POOL:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2LOADER:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_JAVA_REF_KIND_CLASS2SIGNER:
                case MemoryDumpReferenceTypes.HEAP_EVENT_EXTENDED_REF_KIND_ROOT_STACKLOCAL:
                case MemoryDumpReferenceTypes.REF_KIND_WEAK:
                    return false;
                default:
                    return true;
            }
        }
    }
}
