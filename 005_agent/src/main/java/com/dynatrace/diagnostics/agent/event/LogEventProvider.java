/*
 * Turns one captured log call into a buffer event. The log data lives in a generic Context, and
 * the nested LogContext maps each field onto one of the context's fixed slots. setContext fills
 * those slots first. init then turns the message into a string. write reads the slots back and
 * writes them out along with the trace tag's path details.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.TraceTag;

public class LogEventProvider extends EventProvider
{

	@Override
	public final boolean init(final TraceTag tag_)
	{
		// ensure the message is a string, as write() puts it into the buffer as one
		LogContext.setMessage(tag_.context, this.makeString(LogContext.getMessage(tag_.context)));

		return true;
	}

	@Override
	public final int getEventType()
	{
		return 20;
	}

	@Override
	public final boolean write(final long bufferPtr_, final TraceTag tag_) throws BufferOverflowException
	{
		final Context c = tag_.context;

		EventBuffer.putInt(bufferPtr_, LogContext.getMethodId(c));
		EventBuffer.putLong(bufferPtr_, LogContext.getAgentTickCount(c));
		// The cast depends on init having already replaced the message with a String, so calling
		// write on a context whose message is another object would throw ClassCastException. The
		// message gets the agent's string capture length, while the logger name is written without
		// one.
		EventBuffer.putString(bufferPtr_, (String)LogContext.getMessage(c), Agent.getInstance().getStringCaptureLength());
		EventBuffer.putString(bufferPtr_, LogContext.getLoggerName(c));
		// The level, tag id and hop count are written in a single call. An untagged trace sends -1
		// for both tag fields, so the layout stays the same either way.
		EventBuffer.putInt3(bufferPtr_, LogContext.getLevel(c), tag_.isTag() ? tag_.pathState.tagId : -1, tag_.isTag() ? tag_.pathState.tagHopCount : -1);

		return true;
	}

	/**
	 * The slot mapping is int0 for the method id, int1 for the level, long0 for the tick count,
	 * object0 for the message and string0 for the logger name. Any other writer of these slots on
	 * the same context would overwrite log data.
	 */
	public static final class LogContext
	{
		/**
		 * initialize a context instance.
		 */
		public static final void setContext(final Context context_,
		                                    final int methodId_,
		                                    final long tickCount_,
		                                    final Object message_,
		                                    final int level_,
		                                    final String loggerName_)
		{
			LogContext.setMethodId(context_, methodId_);
			LogContext.setAgentTickCount(context_, tickCount_);
			LogContext.setMessage(context_, message_);
			LogContext.setLevel(context_, level_);
			LogContext.setLoggerName(context_, loggerName_);
		}

		static final void setMethodId(final Context c_, final int methodId_)
		{
			c_.int0 = methodId_;
		}

		static final int getMethodId(final Context c_)
		{
			return c_.int0;
		}

		static final void setAgentTickCount(final Context c_, final long agentTickCount_)
		{
			c_.long0 = agentTickCount_;
		}

		static final long getAgentTickCount(final Context c_)
		{
			return c_.long0;
		}

		static final void setMessage(final Context c_, final Object message_)
		{
			c_.object0 = message_;
		}

		static final Object getMessage(final Context c_)
		{
			return c_.object0;
		}

		static final void setLevel(final Context c_, final int level_)
		{
			c_.int1 = level_;
		}

		static final int getLevel(final Context c_)
		{
			return c_.int1;
		}

		static final void setLoggerName(final Context c_, final String loggerName_)
		{
			c_.string0 = loggerName_;
		}

		static final String getLoggerName(final Context c_)
		{
			return c_.string0;
		}

	}

}
