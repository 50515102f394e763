/*
 * Base for chart sources that stores whether a source was added manually. It also supplies a clone
 * built on Object.clone, turning the checked CloneNotSupportedException into a RuntimeException.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public abstract class AbstractChartSource implements ChartSource
{
	private boolean manuallyAdded;

	@Override
	public void setManuallyAdded(boolean manuallyAdded)
	{
		this.manuallyAdded = manuallyAdded;
	}

	@Override
	public boolean isManuallyAdded()
	{
		return manuallyAdded;
	}

	@Override
	public ChartSource clone()
	{
		try
		{
			return (ChartSource) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new RuntimeException(e);
		}
	}

}
