/*
 * Holds process-wide agent settings as public static fields with defaults, plus a status value
 * that starts at STATUS_JVM_BOOTSTRAP and changes only through setStatus. checkStatus compares
 * against the current status, and setAgentProperty hands key/value pairs to the Agent instance.
 */
package com.dynatrace.diagnostics.agent;

// Static agent settings and bootstrap status
public class BootstrapAgent {

	public static final int STATUS_JVM_BOOTSTRAP = 0;
	public static final int STATUS_AGENT_RUNNING = 1;

	private static int status = STATUS_JVM_BOOTSTRAP;

	public static int agentId = -1;
	public static int agentConsoleLogLevel = 4;
	public static int agentLogfileLogLevel = 4;
	public static long waitConnectionTimeout = 10000;
	public static boolean isCapture = false;
	public static long execPathPercentage = 100000;
	public static boolean isHiResClock = false;
	public static long tickFrequency = -1;
	public static String nativeLibraryPath = null;
	public static String logPath = null;	// directory in which to write log files from this agent
	public static boolean disableOrbInterceptor = false;
	public static boolean enableMeasureOverhead = false;
	public static boolean disableOverheadCalibration = false;
	public static int nativeAgentVersionMajor = 0;
	public static int nativeAgentVersionMinor = 0;
	public static int nativeAgentVersionRevision = 0;
	public static int nativeAgentVersionBuild = 0;
	public static long browseMaxData = 0;
	public static long browseMaxItems = 0;
	
	
	public static int getStatus() {
		return status;
	}

	public static void setStatus(int status) {
		BootstrapAgent.status = status;
	}

	/**
	 * True only when the current status equals the given constant. For example,
	 * checkStatus(STATUS_AGENT_RUNNING) stays false until setStatus(1) is called.
	 */
	public static boolean checkStatus(int status) {
		return BootstrapAgent.status == status;
	}

	/**
	 * Looks up the Agent instance on each call instead of keeping a reference.
	 */
	public static void setAgentProperty(String key, String value) {
		AgentInterface agent = Agent.getInstance();
		agent.setProperty(key, value);
	}
}
