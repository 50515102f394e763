package com.dynatrace.diagnostics.agent;

/** 
 *  Wrapper around a thread-local holder for the TraceTag of the current thread.
 *
 */
public class ThreadLocalTag {

	/**
	 * A one-element array per thread lets getOrCreateTraceTag() and reset() change the slot
	 * without calling tls.set.
	 */
	private static ThreadLocal tls = new ThreadLocal() {
			protected Object initialValue() {
				return new TraceTag[1];			
		}
	};
	
	/**
	 * never returns null
	 */
	public static final TraceTag getOrCreateTraceTag() {
		TraceTag[] tag = (TraceTag[]) tls.get();
		if (tag[0]==null) {
			tag[0] = new TraceTag();
			// Counted only when a new tag is actually created, not when an existing tag is reused.
			if (AgentOverhead.measureMemoryOverhead) {
				AgentOverhead.traceTagAllocated();
			}
		}
		return tag[0];
	}
	
	public static void set(TraceTag tag) {
		// TODO dont' allocate something for this
		tls.set(new TraceTag[]{tag});
	}

	public static void reset() {
		TraceTag[] tag = (TraceTag[]) tls.get();
		tag[0] = null;
	}

	/**
	 * Unlike getOrCreateTraceTag(), this can return null.
	 */
	public static TraceTag getTraceTag() {
		TraceTag[] tag = (TraceTag[]) tls.get();
		return tag[0];
	}

}
