package com.dynatrace.diagnostics.agent.shared;

/**
 * 	Class includes static methods for the formatting of object names.
 */
public class CommonFormatter {	

	public static final String getAgentId(int id) {
		// Negative ids print as unsigned hex, e.g. -1 gives "0xffffffff".
		return "0x" + Integer.toHexString(id);
	}
	public static final String getAgentInstanceName(String agentName, String agentHost, int pid) {
		return agentName + "@" + agentHost + ":" + pid;
	}
	/**
	 * A null or empty host yields the bare agent name with no "@".
	 */
	public static final String getAgentInstanceName(String agentName, String agentHost) {
		if(agentHost != null && agentHost.length() > 0) {
			return agentName + "@" + agentHost;
		} else  {
			return agentName;
		}
	}
	
	public static final String getTechTypeAgent(int techType) {
		String result = null;
		// 0 = unknown, 1 = Java, 2 = .NET
		switch (techType) {
		case 0:
			result = "Unknown ";
			break;
		case 1:
			result = "JAVA-";
			break;
		case 2:
			result = ".NET-";
			break;
		default:
			result = "[Illegal type] ";
		}
		// Each prefix ends in a space or dash, so 1 gives "JAVA-Agent".
		return result + "Agent";
	}

	/**
	 * The bytes of a custom tag as two lower-case hex digits each, e.g. {1, -1} gives "01ff".
	 */
	public static final String getCustomTagHexString(byte[] customTag) {
		StringBuilder sb = new StringBuilder(customTag.length * 2);
		for (int i = 0; i < customTag.length; i++) {
			sb.append(Character.forDigit((customTag[i] >> 4) & 0xF, 16)).append(Character.forDigit(customTag[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
