package com.dynatrace.diagnostics.portlets.diagnostics.method;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * class to augment method records aggregated by class
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ClassMethodCallRecord extends MethodCallRecord
{

	private static final long serialVersionUID = 1L;

	/**
	 * Returned as both the class name and the method name, so an aggregated row shows the class,
	 * or the package for the subclass.
	 */
	protected String name = null;

	/**
	 * creates a record named after the class of the given record
	 */
	public ClassMethodCallRecord(MethodCallRecord mc)
	{
		this(mc, mc.getClassName());
	}

	/**
	 * Starts with the agent, meta method and APIs of the given record and zeroed counters; the
	 * counters of the aggregated methods are added to it afterwards.
	 */
	public ClassMethodCallRecord(MethodCallRecord mc, String className)
	{
		super(mc.getAgentName(), mc.getMetaMethod(), mc.getMostSignificantApi(), mc.getApi());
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
}
