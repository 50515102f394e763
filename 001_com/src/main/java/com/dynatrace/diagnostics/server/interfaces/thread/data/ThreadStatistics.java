package com.dynatrace.diagnostics.server.interfaces.thread.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 *       Contains information about a statistical overview of threads in the actual JVM. It contains the number of threads per state.
 */
@SerializedBy({"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class ThreadStatistics {

	// Public counters, one per state; -1 marks a value as not available.
	public int terminatedThreads = 0;
	public int timedWaitingThreads = 0;
	public int waitingThreads = 0;
	public int blockedThreads = 0;
	public int runableThreads = 0;
	public int newThreads = 0;
	// Starts at -1, not 0, so deadlock counts begin as not available.
	public int deadlockedThreads = -1;

    public int all(){
    	return this.terminatedThreads 
    		+  this.timedWaitingThreads 
    		+  this.waitingThreads 
    		+  this.blockedThreads
    		+  this.runableThreads 
    		+  this.newThreads
    		+  ((this.deadlockedThreads < 0)?0:this.deadlockedThreads);
    }

	// state codes as used by ThreadInfo
	public void update(int state){
		// The switch uses the ThreadInfo state codes: 0 and 2 are runnable, 1 is new, 3 blocked, 4
		// waiting, 5 timed waiting, 6 terminated, 7 deadlocked.
		switch(state){
		case 3:
			this.blockedThreads++;
			break;
		case 1:
			this.newThreads++;
			break;
		case 0:
		case 2:
			this.runableThreads++;
			break;
		case 6:
			this.terminatedThreads++;
			break;
		case 5:
			this.timedWaitingThreads++;
			break;
		case 4:
			this.waitingThreads++;
			break;
		case 7:
			// The -1 start value is treated as 0, so the first deadlocked thread raises this to 1.
			if (this.deadlockedThreads < 0) this.deadlockedThreads = 0;
			this.deadlockedThreads++;
			break;
		default : 
			// Any code outside 0 to 7 fails loudly rather than being silently dropped.
			throw new IllegalStateException("unknown thread state " + state);
		}
	}

    public void setNotAvailable(){
	    // Every counter becomes -1, so readers must check for -1 before treating a value as a
	    // count.
	    this.terminatedThreads = -1;
		this.timedWaitingThreads = -1;
		this.waitingThreads = -1;
		this.blockedThreads = -1;
		this.runableThreads = -1;
		this.newThreads = -1;
		this.deadlockedThreads = -1;
    }
}
