/*
 * Singleton transfer for the "chartconfiguration_transfer_format" type, registered with SWT when
 * the class loads; the String type argument names the payload, while copying on drop comes from
 * SerializableTransfer.
 */
package com.dynatrace.diagnostics.client.core.internal.dnd;

public class ChartConfigurationTransfer extends SerializableTransfer<String>
{
	private static final int CHARTCONFIGURATION_TRANSFER_ID = registerType("chartconfiguration_transfer_format");
	private static ChartConfigurationTransfer _instance = new ChartConfigurationTransfer();

	private ChartConfigurationTransfer()
	{}
	
	public static ChartConfigurationTransfer getInstance()
	{
		return _instance;
	}
	
	@Override
	protected String[] getTypeNames()
	{
		return new String[] {"chartconfiguration_transfer_format"};
	}

	/**
	 * The id pairs with the name in getTypeNames by array index, so both must list one entry each.
	 */
	@Override
	protected int[] getTypeIds()
	{
		return new int[] {CHARTCONFIGURATION_TRANSFER_ID};
	}
}
