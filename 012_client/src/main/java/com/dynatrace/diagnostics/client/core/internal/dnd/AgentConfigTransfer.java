package com.dynatrace.diagnostics.client.core.internal.dnd;

import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Marker format only: registered under its own name, but it never accepts or converts any data.
 */
public class AgentConfigTransfer extends Transfer
{
	/**
	 * This name must stay identical to the one returned by getTypeNames so both describe the same
	 * native format.
	 */
	private static final int AGENTCONFIG_TRANSFER_ID = registerType("agentconfig_transfer_format"); //$NON-NLS-1$
	private static AgentConfigTransfer _instance = new AgentConfigTransfer();

	private AgentConfigTransfer()
	{}
	
	public static AgentConfigTransfer getInstance()
	{
		return _instance;
	}
	
	@Override
	protected String[] getTypeNames()
	{
		return new String[] {"agentconfig_transfer_format"}; //$NON-NLS-1$
	}

	@Override
	protected int[] getTypeIds()
	{
		return new int[] {AGENTCONFIG_TRANSFER_ID};
	}

	@Override
	public TransferData[] getSupportedTypes()
	{
		// we do not support asking for this type
		return null;
	}

	/**
	 * Always false, so drops offering this type are never accepted.
	 */
	@Override
	public boolean isSupportedType(TransferData transferData)
	{
		// we do not support asking for this type
		return false;
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData)
	{
		// we don't do anything here
	}

	@Override
	protected Object nativeToJava(TransferData transferData)
	{
		// we can't convert anything
		return null;
	}
}
