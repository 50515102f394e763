/*
 * Writes the event that starts a sub-path. init marks the tag's path state as a sub-path. write
 * appends to the buffer the current tag id, the previous agent and tag ids, the previous hop
 * count, the entry agent and tag ids, the thread hash code and the current thread's name.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class StartPathEventProvider extends EventProvider {

	@Override
	public final int getEventType() {
		return 39;
	}

	@Override
	public boolean init(TraceTag tag) {
		tag.pathState.isSubPath = true;
		return true;
	}

	@Override
	public final boolean write(long bufferPtr, TraceTag header) throws BufferOverflowException {
		// previous Tag
		EventBuffer.putInt3(bufferPtr, header.pathState.tagId, header.pathState.prevAgentId, header.pathState.prevTagId);

		// prev TagHops
		EventBuffer.putInt3(bufferPtr, header.pathState.prevTagHopCount, header.pathState.entryAgentId, header.pathState.entryTagId);
		EventBuffer.putInt(bufferPtr, header.getThreadHashCode());
		// The name comes from the thread calling write, not from the tag.
		EventBuffer.putString(bufferPtr, Thread.currentThread().getName());

		return true;
	}
}
