/*
 * Fetches the memory pool usage as one long array and writes it into an event buffer. init rejects
 * empty or unusable results, so the event is skipped. write sends the two leading elements as
 * bytes, then four longs per pool.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.Function;
import com.dynatrace.diagnostics.agent.TraceTag;

public class MemoryPoolEventProvider extends EventProvider
{
	private long[]	memoryPoolState;

	@Override
	public final int getEventType()
	{
		return 45;
	}

	@Override
	public final boolean init(final TraceTag tag_)
	{
		this.memoryPoolState = Function.getMemoryPoolUsage();

		// Element 0 is the pool count, so an array with no pools, or with too few elements to hold
		// both header values, fails init.
		if (this.memoryPoolState == null || this.memoryPoolState.length <= 1 || this.memoryPoolState[0] <= 0)
			return false;

		return true;
	}

	@Override
	public final boolean write(final long bufferPtr_, final TraceTag tag_) throws BufferOverflowException
	{
		// Only the low 8 bits of each of the two header values are written.
		EventBuffer.put(bufferPtr_, (byte)this.memoryPoolState[0]);
		EventBuffer.put(bufferPtr_, (byte)this.memoryPoolState[1]);
		// 2 + (4 * memorypools)
		for (int i = 2, end = 2 + ((int)this.memoryPoolState[0] * 4); i < end; i++)
		{
			EventBuffer.putLong(bufferPtr_, this.memoryPoolState[i]);
		}

		return true;
	}

}
