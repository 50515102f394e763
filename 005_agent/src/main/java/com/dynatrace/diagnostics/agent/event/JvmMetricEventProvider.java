/*
 * Takes a one-time snapshot of JVM metrics (memory figures, class load and unload counts, GC time
 * and activations, thread count and process CPU time) and writes them into an event buffer. init
 * gathers the values from Agent, Function and AgentNative into fields. write only serializes those
 * fields, so it sends what was current when init ran.
 */
package com.dynatrace.diagnostics.agent.event;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.AgentNative;
import com.dynatrace.diagnostics.agent.BufferOverflowException;
import com.dynatrace.diagnostics.agent.EventBuffer;
import com.dynatrace.diagnostics.agent.Function;
import com.dynatrace.diagnostics.agent.TraceTag;

public class JvmMetricEventProvider extends EventProvider
{
	private long		agentMaxMemory;
	private long		agentFreeMemory;
	private long		agentTotalMemory;

	private int			loadedClasses;
	private long		unloadedClasses;

	private long		gcCollectionTime;
	private long		gcActivations;

	private int			currentThreadCount;

	private long		javaProcessCpuTime;

	@Override
	public final int getEventType()
	{
		return 23;
	}

	@Override
	public final boolean init(final TraceTag tag_)
	{
		// Values are captured here rather than in write, so every value in one event comes from
		// the same init call.
		this.agentMaxMemory = Agent.getInstance().getMaxMemory();
		this.agentFreeMemory = Agent.getInstance().getFreeMemory();
		this.agentTotalMemory = Agent.getInstance().getTotalMemory();

		this.loadedClasses = Function.getLoadedClasses();
		this.unloadedClasses = Function.getUnloadedClasses();

		this.gcCollectionTime = Function.getGcCollectionTime();
		this.gcActivations = Function.getGcActivations();

		this.currentThreadCount = AgentNative.getInstance().getCurrentThreadCount();

		this.javaProcessCpuTime = Function.getJavaProcessCpuTime();

		return true;
	}

	@Override
	public final boolean write(final long bufferPtr_, final TraceTag tag_) throws BufferOverflowException
	{
		// The order and the choice of putLong or putInt give the payload layout: three longs, an
		// int, three longs, an int and a long. Reordering these calls or changing a width changes
		// what any reader of event type 23 sees.
		EventBuffer.putLong(bufferPtr_, this.agentMaxMemory);
		EventBuffer.putLong(bufferPtr_, this.agentFreeMemory);
		EventBuffer.putLong(bufferPtr_, this.agentTotalMemory);

		// loadedClasses is an int and goes out with putInt, while the unloaded count beside it is
		// a long.
		EventBuffer.putInt(bufferPtr_, this.loadedClasses);
		EventBuffer.putLong(bufferPtr_, this.unloadedClasses);

		EventBuffer.putLong(bufferPtr_, this.gcCollectionTime);
		EventBuffer.putLong(bufferPtr_, this.gcActivations);

		EventBuffer.putInt(bufferPtr_, this.currentThreadCount);

		EventBuffer.putLong(bufferPtr_, this.javaProcessCpuTime);

		// A full buffer is not reported through this return value: it surfaces as
		// BufferOverflowException from the EventBuffer calls.
		return true;
	}

}
