/*
 * Singleton drag-and-drop transfer for the "profileconfig_transfer_format" type, which SWT
 * registers when the class loads; handing objects over and copying them on the drop side is
 * inherited from SerializableTransfer.
 */
package com.dynatrace.diagnostics.client.core.internal.dnd;

import java.io.Serializable;

@Deprecated
public class ApplicationProfileConfigTransfer extends SerializableTransfer<Serializable>
{

	private static final int PROFILECONFIG_TRANSFER_ID = registerType("profileconfig_transfer_format"); 
	/**
	 * The private constructor makes this the only instance, so drag sources and drop targets that
	 * use getInstance compare equal.
	 */
	private static ApplicationProfileConfigTransfer _instance = new ApplicationProfileConfigTransfer();
	
	private ApplicationProfileConfigTransfer()
	{}
	
	public static ApplicationProfileConfigTransfer getInstance()
	{
		return _instance;
	}
	
	@Override
	protected String[] getTypeNames()
	{
		return new String[] {"profileconfig_transfer_format"};
	}

	@Override
	protected int[] getTypeIds()
	{
		return new int[] {PROFILECONFIG_TRANSFER_ID};
	}
}
