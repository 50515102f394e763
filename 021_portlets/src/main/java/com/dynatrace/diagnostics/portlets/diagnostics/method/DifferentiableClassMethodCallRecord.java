/*
 * Builds a method record that stands for a whole class, or for any name passed in, from a
 * differentiable record. It reports that name as both class and method name and reports no source
 * location. Its base and source records are fresh records built from the template record's agent,
 * method and API data. update folds the agent names of both records into this one and refreshes
 * each of its ten differential counters from the matching base and source counters.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * class to augment method records aggregated by class
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class DifferentiableClassMethodCallRecord extends DifferentiableMethodCallRecord
{

	private static final long serialVersionUID = 1L;

	/**
	 * Name returned for both class and method name; it stays null when the no-argument constructor
	 * is used.
	 */
	protected String name = null;

	/**
	 * creates an empty object
	 */
	public DifferentiableClassMethodCallRecord()
	{
		super();
	}

	/**
	 * creates a record named after the class of the given record
	 * 
	 * @param mc
	 */
	public DifferentiableClassMethodCallRecord(DifferentiableMethodCallRecord mc)
	{
		// Uses the given record's class name as this record's name.
		this(mc, mc.getClassName());
	}

	/**
	 * @param mc
	 * @param className
	 */
	public DifferentiableClassMethodCallRecord(DifferentiableMethodCallRecord mc, String className)
	{
		// Passes null base, source and method to the inherited constructor, which creates ten
		// fresh differential counters; base and source are set a few lines below.
		super(null, null, mc.getAgentName(), null, mc.getMostSignificantApi(), mc.getApi());

		String agentName = mc.getAgentName();
		MetaMethod metaMethod = mc.getMetaMethod();
		String mapi = mc.getMostSignificantApi();
		String[] api = mc.getApi();

		// Base and source get two separate MethodCallRecord objects built from the same agent,
		// method and API data, so each side can be filled independently.
		setBaseRecord(new MethodCallRecord(agentName, metaMethod, mapi, api));
		setSourceRecord(new MethodCallRecord(agentName, metaMethod, mapi, api));
		name = className;
	}

	@Override
	public String getClassName()
	{
		return name;
	}

	@Override
	public String getMethodName()
	{
		return name;
	}

	/**
	 * A record standing for a whole class or package has no single source file, so it reports null
	 * here and -1 as the line number.
	 */
	@Override
	public String getSourceFileName()
	{
		return null;
	}

	@Override
	public int getSourceLineNumber()
	{
		return -1;
	}

	/**
	 * writes changes in the calling methodcallrecords to this object
	 */
	public void update()
	{
		// Agent names from both sides are added to this record's own collection before the
		// counters are refreshed.
		this.getAgentNames().addAll(this.getBaseRecord().getAgentNames());
		this.getAgentNames().addAll(this.getSourceRecord().getAgentNames());

		((DifferentialStatCounter)getCallCounter()).update(getBaseRecord().getCallCounter(), getSourceRecord().getCallCounter());
		((DifferentialStatCounter)getCounterExceptions()).update(getBaseRecord().getCounterExceptions(),
				getSourceRecord().getCounterExceptions());
		((DifferentialStatCounter)getCounterTotalTime()).update(getBaseRecord().getCounterTotalTime(),
				getSourceRecord().getCounterTotalTime());

		((DifferentialStatCounter)getCounterExeTime()).update(getBaseRecord().getCounterExeTime(), getSourceRecord().getCounterExeTime());

		((DifferentialStatCounter)getCounterExeCpuTime()).update(getBaseRecord().getCounterExeCpuTime(),
				getSourceRecord().getCounterExeCpuTime());
		((DifferentialStatCounter)getCounterTotalCpuTime()).update(getBaseRecord().getCounterTotalCpuTime(),
				getSourceRecord().getCounterTotalCpuTime());

		((DifferentialStatCounter)getCounterSyncTime()).update(getBaseRecord().getCounterSyncTime(),
				getSourceRecord().getCounterSyncTime());
		((DifferentialStatCounter)getCounterWaitTime()).update(getBaseRecord().getCounterWaitTime(),
				getSourceRecord().getCounterWaitTime());
		((DifferentialStatCounter)getCounterTotalSyncTime()).update(getBaseRecord().getCounterTotalSyncTime(), getSourceRecord()
				.getCounterTotalSyncTime());
		((DifferentialStatCounter)getCounterTotalWaitTime()).update(getBaseRecord().getCounterTotalWaitTime(), getSourceRecord()
				.getCounterTotalWaitTime());

	}

}
