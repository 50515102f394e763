/*
 * Holds one thread's sampling slice together with the thread id and CPU time. A record becomes
 * usable either through the full constructor or through one initFromInput call on an empty
 * instance; the getters throw IllegalStateException before that. newFromPrevious turns a slice
 * that holds only the frames that changed into a full stack, taking the leading frames from a
 * complete earlier record.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.Slice;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;

public class AmbientSamplingEventRecord extends EventRecord {

	private int threadId;
	private Slice slice;
	
	//cpu time of this thread in the last slice
	private int cpuTime;
	
	/**
	 * Blocks a second read and blocks getter calls on a record that has not been read yet.
	 */
	private boolean initialized = false;
	
	public AmbientSamplingEventRecord() {

	}
	
	public void initFromInput(DataInputInterface in) throws IOException {
		if (initialized) {
			throw new IllegalStateException("event record has already been initialized");
		}
		
		// The read order is fixed and must match the writer: int thread id, byte state, long tick
		// count, short previous-slice diff, short method count, that many var-ints, then a var-int
		// CPU time.
		threadId = in.readInt();
		byte threadState = in.readByte();
		long tickCount = in.readLong();
		short previousSliceDiff = in.readShort();
		int nMethods = in.readShort();
		int[] compressedStack;
		// A zero or negative method count leaves the stack null instead of an empty array.
		if (nMethods > 0) {
			compressedStack = new int[nMethods];
			for (int i = 0; i < nMethods; ++i) {
				compressedStack[i] = DataIOUtil.readVarInt(in);
			}
		} else {
			compressedStack = null;
		}
		slice = new Slice(threadState, tickCount, previousSliceDiff, compressedStack);
		cpuTime = DataIOUtil.readVarInt(in);

		initialized = true;
	}

	public AmbientSamplingEventRecord(int threadId, Slice slice, int cpuTime, ServerAgentRecord agentRecord) {
		this.threadId = threadId;
		this.slice = slice;
		this.cpuTime = cpuTime;
		this.setAgentRecord(agentRecord);
		
		initialized = true;
	}
	
	public int getThreadId() {
		if (!initialized) {
			throw new IllegalStateException("event record not initialized yet");
		}
		return threadId;
	}

	public Slice getSlice() {
		if (!initialized) {
			throw new IllegalStateException("event record not initialized yet");
		}
		return slice;
	}
	
	public int getCpuTime() {
		if (!initialized){
			throw new IllegalStateException("event record not initialized yet");
		}
		return cpuTime;
	}

	public long getTickCount() {
		if (!initialized){
			throw new IllegalStateException("event record not initialized yet");
		}
		return slice.getTickCount();
	}
	
	public AmbientSamplingEventRecord newFromPrevious(AmbientSamplingEventRecord previousEvent) {
		// With assertions disabled, a missing previous event or slice just returns null.
		if (previousEvent == null || previousEvent.slice == null) {
			assert false;
			return null;
		}
		if (!previousEvent.initialized){
			throw new IllegalStateException("event record not initialized yet");
		}
		if (previousEvent.slice.previousSliceDiff != 0) {
			//the previous slice is expected to be complete already
			assert false : "Previous slice wasn't complete, can't construct slice from previous!";
			return null;
		}
		
		//build a new slice from this slice and the previous one (the previousSliceDiff number of elements is copied from previousEvent, and then by the number of elements specified by getStackElementCount()
		int[] newStack = new int[slice.previousSliceDiff + slice.getStackElementCount()];
		// Copies as much of the previous stack as fits, and the next copy overwrites from index
		// previousSliceDiff on. Example: previous 5 frames, diff 3 and 2 own frames give length 5,
		// with slots 0–2 from the previous stack and slots 3–4 from this slice.
		System.arraycopy(previousEvent.slice.stack, 0, newStack, 0, Math.min(previousEvent.slice.getStackElementCount(), newStack.length));
		if (slice.getStackElementCount() > 0) {
			System.arraycopy(slice.stack, 0, newStack, slice.previousSliceDiff, slice.getStackElementCount());
		}
		// The result has diff 0, so it counts as complete and can be the previous record for the
		// next call; it keeps this record's thread id and CPU time and takes the previous event's
		// agent record.
		return new AmbientSamplingEventRecord(threadId, new Slice(slice.threadState, slice.tickCount, (short)0, newStack), cpuTime, (ServerAgentRecord) previousEvent.getAgentRecord());
	}
	
}
