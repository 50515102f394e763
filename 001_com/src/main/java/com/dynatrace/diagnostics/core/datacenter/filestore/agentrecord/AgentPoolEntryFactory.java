/*
 * A single shared factory maps a stored major/minor version pair to the agent record pool entry
 * that can read it, and names the agents pool file. Only major version 1 is handled, which is also
 * the default; its minor version is passed on to AgentPoolFileEntry1, and any other major throws
 * UnsupportedVersionException.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.agentrecord;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

public class AgentPoolEntryFactory extends PoolFileEntryFactory<ServerAgentRecord, Long>
{
	private static final AgentPoolEntryFactory  instance = new  AgentPoolEntryFactory();
	
	public static AgentPoolEntryFactory getInstance()
	{
		return instance;
	}
	
	public int getDefaultMajorVersion() {
		return 1;
	}

	@Override
	public PoolFileEntryInterface<ServerAgentRecord, Long> getFileEntryFor(int major, int minor) throws UnsupportedVersionException
	{
		switch(major)		
	    {
			case 1:
				return AgentPoolFileEntry1.forMinorVersion(minor);			
			default:
				throw new UnsupportedVersionException("Can't handle Version. Major:" + major + " minor: " + minor);
		}
	}

	@Override
	public String defaultFileName()
	{
		return "agents" + fileSuffix();
	}

}
