/*
 * Serializes a captured exception into an event buffer as event type 27. Callers first store the
 * exception data in a Context through ExceptionContext.setContext, which maps each value onto a
 * fixed generic slot. Later, write reads those slots back from the context carried by the trace
 * tag and appends them in a set order, followed by the tag's id and hop count. The order in which
 * fields are written is the event's layout, so a reader must consume them in the same sequence.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class ExceptionEventProvider extends EventProvider {
	
	@Override
	public int getEventType() {
		return 27;
	}
	
	@Override
	public final boolean write(long bufferAddress, TraceTag tag) throws BufferOverflowException {
		EventBuffer.putInt(bufferAddress, ExceptionContext.getMethodId(tag.context));
		EventBuffer.putLong(bufferAddress, ExceptionContext.getAgentTickCount(tag.context));
		EventBuffer.putString(bufferAddress, ExceptionContext.getMessage(tag.context));
		EventBuffer.putString(bufferAddress, ExceptionContext.getThrowableClass(tag.context));
		// The frame count comes from the stored size rather than elems.length, and the loop below
		// writes exactly that many frames; for example, a size of 3 yields three groups of class,
		// file, method and line.
		EventBuffer.putInt(bufferAddress, ExceptionContext.getStackTraceSize(tag.context));
		StackTraceElement[] elems = ExceptionContext.getStackTraceElements(tag.context);
		for (int cnt = 0; cnt < ExceptionContext.getStackTraceSize(tag.context); ++cnt) {
			EventBuffer.putString(bufferAddress, elems[cnt].getClassName());
			EventBuffer.putString(bufferAddress, elems[cnt].getFileName());
			EventBuffer.putString(bufferAddress, elems[cnt].getMethodName());
			EventBuffer.putInt(bufferAddress, elems[cnt].getLineNumber());
		}
		// Tag id and hop count go out as one paired value; an untagged path sends -1 for both, so
		// the record always ends with the same slot.
		if (tag.isTag()) {
			// tag and hop count
			EventBuffer.putInt2(bufferAddress, tag.pathState.tagId, tag.pathState.tagHopCount);
		} else {	
			// invalid tag and hop count
			EventBuffer.putInt2(bufferAddress, -1, -1);
		}

		return true;
	}
	
	/**
	 * Maps exception fields onto Context slots: method id to int0, tick count to long0, message to
	 * string0, throwable class to string1, frames to object0 and frame count to int1; the setters
	 * and getters must agree on these slots.
	 */
	public final static class ExceptionContext {
		public static final void setContext(Context context, int methodId, long agentTickCount, String message,
				String throwableClass, StackTraceElement[] stackTraceElements, int stackTraceSize) {
			setMethodId(context, methodId);
			setAgentTickCount(context, agentTickCount);
			setMessage(context, message);
			setThrowableClass(context, throwableClass);
			setStackTraceElements(context, stackTraceElements);
			setStackTraceSize(context, stackTraceSize);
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

		static final void setMessage(Context context, String message) {
			context.string0 = message;
		}

		static final String getMessage(Context context) {
			return context.string0;
		}

		static final void setThrowableClass(Context context, String throwableClass) {
			context.string1 = throwableClass;
		}

		static final String getThrowableClass(Context context) {
			return context.string1;
		}

		static final void setStackTraceElements(Context context, StackTraceElement[] elements) {
			context.object0 = elements;
		}

		static final StackTraceElement[] getStackTraceElements(Context context) {
			return (StackTraceElement[])context.object0;
		}

		static final void setStackTraceSize(Context context, int size) {
			context.int1 = size;
		}

		static final int getStackTraceSize(Context context) {
			return context.int1;
		}
	}

}
