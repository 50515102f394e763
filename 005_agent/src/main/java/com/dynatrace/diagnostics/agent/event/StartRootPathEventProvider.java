/*
 * Writes the event that starts a root path: init clears the tag's sub-path flag, and write appends
 * the tag id, the thread hash code, the tag's info string and the calling thread's name.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class StartRootPathEventProvider extends EventProvider {

	@Override
	public final boolean init(TraceTag tag) {
		tag.pathState.isSubPath = false;
		return true;
	}

	@Override
	public final int getEventType() {
		return 38;
	}

	@Override
	public final boolean write(long bufferPtr, TraceTag header) throws BufferOverflowException {
		// Unlike the sub-path event, no previous, hop or entry ids are written here.
		EventBuffer.putInt2(bufferPtr, header.pathState.tagId, header.getThreadHashCode());

		EventBuffer.putString(bufferPtr, header.pathState.tagInfo);
		EventBuffer.putString(bufferPtr, Thread.currentThread().getName());

		return true;
	}
}
