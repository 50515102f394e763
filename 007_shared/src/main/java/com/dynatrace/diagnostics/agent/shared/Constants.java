package com.dynatrace.diagnostics.agent.shared;

/**
 * Constants shared by the agent and the server: sensor type ids, the JVM tables and the names of
 * the server commands.
 */
public class Constants {

	/**
	 * Sensor type ids as the server sends them in the global sensor type lists. 0 ends a list, so
	 * no type uses it. Each id is the bit number of the type in the agent's capture bit set (for
	 * example SENSOR_JAVA_SERVLET 3 for bit 0x8).
	 */
	public static final int SENSOR_JAVA_DEFAULT = 1;
	public static final int SENSOR_JAVA_EJB = 2;
	public static final int SENSOR_JAVA_SERVLET = 3;
	public static final int SENSOR_JAVA_JDBC = 4;
	public static final int SENSOR_JAVA_LOGGER = 5;
	public static final int SENSOR_JAVA_JMS = 6;
	public static final int SENSOR_JAVA_WEBSERVICE = 7;
	public static final int SENSOR_JAVA_JNDI = 8;
	public static final int SENSOR_JAVA_RMI = 9;
	public static final int SENSOR_JAVA_RMITAGGING = 10;
	public static final int SENSOR_JAVA_HTTP = 12;
	public static final int SENSOR_JAVA_EXCEPTION = 13;
	public static final int SENSOR_JAVA_HIBERNATE = 15;
	public static final int SENSOR_JAVA_JTA = 16;
	public static final int SENSOR_JAVA_XA = 17;
	public static final int SENSOR_JAVA_AWT = 18;
	public static final int SENSOR_JAVA_MEMORY = 19;
	public static final int SENSOR_JAVA_JMSTAGGING = 20;
	public static final int SENSOR_JAVA_THREADSTART = 21;
	public static final int SENSOR_JAVA_EXECUTOR = 22;
	public static final int SENSOR_JAVA_TIBCO = 23;
	public static final int SENSOR_JAVA_TIBCOTAGGING = 24;
	public static final int SENSOR_JAVA_JMX = 26;
	public static final int SENSOR_JAVA_JMS_RECEIVE_ENTRY_POINT = 27;
	public static final int SENSOR_JAVA_DYNATRACEREMOTE = 29;
	public static final int SENSOR_JAVA_DYNATRACEREMOTETAGGING = 30;
	public static final int SENSOR_JAVA_TOMCAT = 34;
	public static final int SENSOR_JAVA_SERVLET_ENDUSER_TAGGING = 35;
	public static final int SENSOR_JAVA_TEST = 36;

	/**
	 * JVM types, in the order of the server's JVM type tables (the index is the JVM id). The
	 * agent looks each entry up in the upper-cased runtime name, vendor and VM name, so entries
	 * are upper case.
	 */
	public static final String JVM_NAMES[] = { "SUN", "IBM", "JROCKIT", "SAP", "HEWLETT-PACKARD", "HITACHI",
			"FUJITSU", "ZING", "ZULU" };

	/**
	 * Per JVM id, the memory pool names as the pool beans carry them. A pool id is the index of
	 * the first name contained in the bean name, and matches the server's pool display table.
	 */
	public static final String JVM_MEMORY_POOLS[][] = {
			{ "Code Cache", "Eden Space", "Survivor Space", "Tenured Gen", "Perm Gen", "Old Gen", "Metaspace", "Compressed Class Space" },
			{ "class storage", "miscellaneous non-heap storage", "Java heap", "JIT code cache", "JIT data cache" },
			{ "Java heap", "Nursery", "Old Space", "Class Memory" },
			{ "Code Cache", "Eden Space", "Survivor Space", "Tenured Gen", "Perm Gen", "Old Gen" },
			{ "Code Cache", "Eden Space", "Survivor Space", "Tenured Gen", "Perm Gen", "Old Gen" },
			{ "Code Cache", "Eden Space", "Survivor Space", "Tenured Gen", "Perm Gen", "Old Gen" },
			{ "Code Cache", "New Gen", "Old Gen", "Perm Gen" },
			{ "Code Cache", "Eden Space", "Survivor Space", "Tenured Gen", "Perm Gen", "Old Gen" },
			{ "Code Cache", "Eden Space", "Survivor Space", "Tenured Gen", "Perm Gen", "Old Gen", "Metaspace", "Compressed Class Space" } };

	/**
	 * Per JVM id, the garbage collector bean names; the index matches the server's collector
	 * display table.
	 */
	public static final String JVM_GARBAGE_COLLECTORS[][] = {
			{ "MarkSweepCompact", "Copy", "ConcurrentMarkSweep", "ParNew", "PS MarkSweep", "PS Scavenge", "G1 Young", "G1 Old" },
			{ "J9 GC", "MarkSweepCompact", "Copy" },
			{ "Mark and Sweep", "Dynamic", "Young", "Old" },
			{ "MarkSweepCompact", "Copy", "ConcurrentMarkSweep", "ParNew", "PS MarkSweep", "PS Scavenge" },
			{ "MarkSweepCompact", "Copy", "ConcurrentMarkSweep", "ParNew", "PS MarkSweep", "PS Scavenge" },
			{ "MarkSweepCompact", "Copy", "ConcurrentMarkSweep", "ParNew", "PS MarkSweep", "PS Scavenge" },
			{ "GPGC New", "GPGC Old" },
			{ "MarkSweepCompact", "Copy", "ConcurrentMarkSweep", "ParNew", "PS MarkSweep", "PS Scavenge" },
			{ "MarkSweepCompact", "Copy", "ConcurrentMarkSweep", "ParNew", "PS MarkSweep", "PS Scavenge", "G1 Young", "G1 Old" } };

	/**
	 * Names of the agent's log levels; a level is sent (overrideLogLevels) as its index here.
	 */
	public static final String[] LOGLEVELS = { "finest", "finer", "fine", "info", "warning", "severe" };

	/**
	 * Names of the server commands, indexed by the command code that Controller.handleCommand
	 * dispatches on; codes it does not handle are null.
	 */
	public static final String COMMANDS_STRING_REPRESENTATION[] = new String[79];
	static {
		String[] c = COMMANDS_STRING_REPRESENTATION;
		c[1] = "capture";
		c[14] = "servletInfo";
		c[19] = "exceptionInfo";
		c[20] = "loggingInfo";
		c[24] = "ejbInfo";
		c[25] = "jdbcInfo";
		c[26] = "jmsInfo";
		c[28] = "tibcoInfo";
		c[29] = "heapInfo";
		c[31] = "webserviceInfo";
		c[33] = "execPathPercentage";
		c[34] = "sessionRecordingStart";
		c[35] = "sessionRecordingStop";
		c[37] = "methodCapture";
		c[38] = "whiteListMethodEntryPoint";
		c[39] = "globalSensorTypeCapture";
		c[40] = "globalSensorTypeEntryPoint";
		c[41] = "syncThreshold";
		c[42] = "stringCaptureLength";
		c[49] = "captureCpuTimes";
		c[50] = "syncEnabled";
		c[51] = "initialSetupCompleted";
		c[52] = "overrideLogLevels";
		c[54] = "extendedAddJmxSubscription";
		c[55] = "extendedAddPmiSubscription";
		c[56] = "extendedRemoveSubscriptions";
		c[57] = "extendedRemoveAllSubscriptions";
		c[58] = "extendedAddPerfMonSubscription";
		c[59] = "extendedAddBulkSubscriptions";
		c[60] = "licenseOk";
		c[63] = "serverId";
		c[64] = "measureOverhead";
		c[65] = "configureMeasureOverhead";
		c[78] = "endUserTagging";
	}
}
