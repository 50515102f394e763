/*
 * Builds display strings for agents: the numeric id as text, an instance name joined with '@' and
 * ':', and a label for a technology type code.
 */
package com.dynatrace.diagnostics.agent.shared;

/**
 * This class contains global formattting methods to format some common types. 
 */

public class CommonFormatter
{
	public static final String getAgentId   ( int agentId   )              { return Integer.toString( agentId ); }
										  
	public static final String getAgentInstanceName(String name, String address, int port)
	{
		return name + '@' + address + ':' + port;
	}
	
	public static final String getAgentInstanceName(String name, String address)
	{
		// A null or empty address yields the bare name, e.g. ("agent", "") gives "agent".
		if (address != null && address.length() > 0){
			return name + '@' + address;
		} else {
			return name;
		}
	}

	public static final String getTechTypeAgent( int techType )
	{
		String sType = null;	
		// Each recognised code is a single power of two; any other value, including a combination
		// such as 3, gives "[Illegal type] Agent", while 1 gives "JAVA-Agent".
		switch( techType ) {
			case 0 : sType = "Unknown ";
			                       break;
			case 1 : sType = "JAVA-";
			                       break;			
			case 2 : sType = ".NET-";
			                       break;			 
			case 4 : sType = "SDK-";
			                       break;	
			case 8 : sType = "RIA-";
			                       break;
			case 16: sType = "Webserver-";
			                       break;
			default   	              : sType = "[Illegal type] ";		  
		}	
		return sType + "Agent";
	}
	
}
