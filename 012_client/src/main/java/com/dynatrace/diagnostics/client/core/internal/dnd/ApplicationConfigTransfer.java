/*
 * Singleton drag-and-drop transfer for the "appconfig_transfer_format" type, which SWT registers
 * once when the class loads; moving and copying objects is inherited from SerializableTransfer.
 */
package com.dynatrace.diagnostics.client.core.internal.dnd;

import java.io.Serializable;

@Deprecated
public class ApplicationConfigTransfer extends SerializableTransfer<Serializable>
{
	private static final int APPCONFIG_TRANSFER_ID = registerType("appconfig_transfer_format"); 
	private static ApplicationConfigTransfer _instance = new ApplicationConfigTransfer();
	
	private ApplicationConfigTransfer()
	{}
	
	public static ApplicationConfigTransfer getInstance()
	{
		return _instance;
	}
	
	@Override
	protected String[] getTypeNames()
	{
		return new String[] {"appconfig_transfer_format"};
	}

	/**
	 * The id comes from the same name that getTypeNames returns, so both arrays describe one type
	 * at the same index.
	 */
	@Override
	protected int[] getTypeIds()
	{
		return new int[] {APPCONFIG_TRANSFER_ID};
	}
}
