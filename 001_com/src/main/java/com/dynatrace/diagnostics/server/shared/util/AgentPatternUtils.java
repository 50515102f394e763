/*
 * Builds and parses agent identifiers of the form name@host:pid. createAgentPattern appends the
 * host and process id only when present. splitAgentPattern takes a full three-part string apart
 * into a Result and rejects anything else with IllegalArgumentException.
 */
package com.dynatrace.diagnostics.server.shared.util;

/**
 * This class provides some helper methods for handling agent patterns in common format.
 * 
 */
public class AgentPatternUtils {

	/**
	 * The process id is appended only when a host is present: ("a", "", "7") yields "a", and ("a",
	 * "h", "7") yields "a@h:7". A null agentName with a host gives "null@h".
	 */
	public static String createAgentPattern(String agentName, String agentHost, String processId) {
		String result = agentName;
		if( agentHost != null && agentHost.length() > 0 ) {
			result +=  "@" + agentHost;
			if( processId != null && processId.length() > 0 ) {
				result += ":"+processId;
			}
		}
		return result;
	}

	public static Result splitAgentPattern(String agentPatternString) {
		if( agentPatternString == null || agentPatternString.length() == 0 ) {
			return null;
		}
		
		// Uses the first '@' and the last ':', so colons inside the host stay with the host:
		// "a@h:x:7" gives host "h:x" and pid "7". The '@' must be past index 0, so the name is
		// never empty.
		int atSignPosition = agentPatternString.indexOf('@');
		int lastColon = agentPatternString.lastIndexOf(':');
		if( !(atSignPosition > 0 && lastColon > 0 && lastColon > atSignPosition) ){
			throw new IllegalArgumentException("The agent string '" + agentPatternString + "' does not match the expected agent pattern <name>@<host>:<pid>");
		}

		Result result = new Result();
		result.setName(agentPatternString.substring(0,atSignPosition));
		result.setHost(agentPatternString.substring(atSignPosition + 1,lastColon));
		result.setProcessId(agentPatternString.substring(lastColon + 1));
		
		// Rejects an empty host or pid, such as "a@:7" or "a@h:".
		if(!result.isValid()){
			throw new IllegalArgumentException("Unable to parse agent pattern '"+agentPatternString+"'");
		}
		return result;
	}
	
	public final static class Result{
		private String name = null;
		private String host = null;
		private String processId = null;
		void setName(String name) {
			this.name = name;
		}
		void setHost(String host) {
			this.host = host;
		}
		void setProcessId(String processId) {
			this.processId = processId;
		}
		public String getName() {
			return name;
		}
		public String getHost() {
			return host;
		}
		public String getProcessId() {
			return processId;
		}
		private boolean isValid(){
			return	(this.name != null &&
					 this.host != null &&
					 this.processId != null &&
					 this.name.isEmpty() == false &&
					 this.host.isEmpty() == false &&
					 this.processId.isEmpty() == false);
		}
	}
}
