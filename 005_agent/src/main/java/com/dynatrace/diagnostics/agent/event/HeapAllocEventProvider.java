/*
 * Serializes a heap allocation record into an event buffer as event type 41. The allocation's
 * method id, tick count, allocated class, method, file, line and deserialization flag are first
 * stored in a Context through HeapContext.setContext. Later, write reads them back from the
 * context carried by the trace tag. Fields are appended in a fixed order ending with the tag id
 * and hop count, which is the layout a reader must follow; the deserialization subclass reuses
 * this layout and changes only the event type.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class HeapAllocEventProvider extends EventProvider {
	
	@Override
	public int getEventType() {
		return 41;
	}
	
	@Override
	public final boolean write(long bufferAddress, TraceTag tag) throws BufferOverflowException {
		EventBuffer.putInt(bufferAddress, HeapContext.getMethodId(tag.context));
		EventBuffer.putLong(bufferAddress, HeapContext.getAgentTickCount(tag.context));
		EventBuffer.putString(bufferAddress, HeapContext.getAllocClassName(tag.context));
		EventBuffer.putString(bufferAddress, HeapContext.getAllocMethodName(tag.context));
		EventBuffer.putString(bufferAddress, HeapContext.getFileName(tag.context));
		EventBuffer.putInt(bufferAddress, HeapContext.getLineNumber(tag.context));
		// The flag is sent as a single byte, 1 for deserialization and 0 otherwise.
		EventBuffer.put(bufferAddress, (byte)(HeapContext.isDeserialize(tag.context) ? 1 : 0));
		// Tag id and hop count are written as two separate ints; an untagged path writes -1 for
		// both so the record length does not depend on tagging.
		if (tag.isTag()) {
			// tag and hop count
			EventBuffer.putInt(bufferAddress, tag.pathState.tagId);
			EventBuffer.putInt(bufferAddress, tag.pathState.tagHopCount);
		} else {	
			// invalid tag and hop count
			EventBuffer.putInt(bufferAddress, -1);
			EventBuffer.putInt(bufferAddress, -1);
		}
			
		return true;	
	}
	
	/**
	 * Maps allocation fields onto Context slots: method id to int0, tick count to long0, flag to
	 * boolean0, class to string0, method to string1, file to string2 and line to int1; the setters
	 * and getters must agree on these slots.
	 */
	public final static class HeapContext {
		public transient int methodId;
		public transient long agentTickCount = -1;
		public transient boolean isDeserialize;
		public transient String allocClassName;
		public transient String allocMethodName;
		public transient String fileName;
		public transient int lineNumber;

		public static void setContext(Context context, int methodId, long agentTickCount, boolean isDeserialize,
				String allocClassName, String allocMethodName, String fileName, int lineNumber) {
			setMethodId(context, methodId);
			setAgentTickCount(context, agentTickCount);
			setDeserialize(context, isDeserialize);
			setAllocClassName(context, allocClassName);
			setAllocMethodName(context, allocMethodName);
			setFileName(context, fileName);
			setLineNumber(context, lineNumber);
		}

		static final void setMethodId(Context context, int methodId) {
			context.int0 = methodId;
		}

		static final int getMethodId(Context context) {
			return context.int0;
		}

		static final void setAgentTickCount(Context context, long agentTickCount) {
			context.long0 = agentTickCount;
		}

		static final long getAgentTickCount(Context context) {
			return context.long0;
		}

		static final void setDeserialize(Context context, boolean isDeserialize) {
			context.boolean0 = isDeserialize;
		}

		static final boolean isDeserialize(Context context) {
			return context.boolean0;
		}

		static final void setAllocClassName(Context context, String allocClassName) {
			context.string0 = allocClassName;
		}

		static final String getAllocClassName(Context context) {
			return context.string0;
		}

		static final void setAllocMethodName(Context context, String allocMethodName) {
			context.string1 = allocMethodName;
		}

		static final String getAllocMethodName(Context context) {
			return context.string1;
		}

		static final void setFileName(Context context, String fileName) {
			context.string2 = fileName;
		}

		static final String getFileName(Context context) {
			return context.string2;
		}


		static final void setLineNumber(Context context, int lineNumber) {
			context.int1 = lineNumber;
		}

		static final int getLineNumber(Context context) {
			return context.int1;
		}
	}

}
