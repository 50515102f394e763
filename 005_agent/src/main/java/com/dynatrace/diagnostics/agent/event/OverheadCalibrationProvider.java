package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class OverheadCalibrationProvider extends EventProvider {
	
	/**
	 * Holds -1 until setReferenceCpuTime is called; volatile so write sees a value set from
	 * another thread.
	 */
	private volatile long referenceCpuTime = -1;
	
	public int getEventType() {
		return 60;
	}
	
	/**
	 * Returns reference CPU time.
	 */
	public long getReferenceCpuTime() {
		return referenceCpuTime;
	}
	
	/**
	 * Sets the reference CPU time.
	 * 
	 * @param referenceCpuTime the new reference CPU time
	 */
	public void setReferenceCpuTime(long referenceCpuTime) {
		this.referenceCpuTime = referenceCpuTime;
	}

	/**
	 * @see com.dynatrace.diagnostics.agent.event.EventProvider#write(long, com.dynatrace.diagnostics.agent.TraceTag)
	 */
	@Override
	public final boolean write(long bufferPtr, TraceTag tag) throws BufferOverflowException {
		// first and only field is the reference CPU time
		EventBuffer.putLong(bufferPtr, referenceCpuTime);
		// Always succeeds, and the tag is not used.
		return true;
	}
}
