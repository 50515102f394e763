package com.dynatrace.diagnostics.server.interfaces.thread.data;

/**
 * Class for transferring ONE time offset threads.
 * 
 */
public class ThreadDumpSession {
	/** session start timestamp */
	public final long sessionStart;
	
	/** session end */
	public final long sessionEnd;
	
	/** list of threads */
	public final ThreadInfo[] threads;
	
	/**
	 * Constructor of a thread dump session data entity
	 * 
	 * @param sessionStart session start time
	 * @param sessionEnd session end
	 * @param threads list of threads
	 */
	public ThreadDumpSession(long sessionStart, long sessionEnd, ThreadInfo[] threads) {
		// The array itself is stored, not a copy; the field is final but its elements can still be
		// replaced.
		this.sessionStart = sessionStart;
		this.sessionEnd = sessionEnd;
		this.threads = threads;
	}
}
