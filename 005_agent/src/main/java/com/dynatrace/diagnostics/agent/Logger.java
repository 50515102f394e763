package com.dynatrace.diagnostics.agent;

/**
 * Shared instance created on first use by getInstance; setTestLogger can replace it with any other
 * implementation.
 */
public class Logger implements LoggerInterface {
	private int currentConsoleLoglevel;
	private int currentLogfileLoglevel;
	private static LoggerInterface instance;
	
	private static final int INIT_LOG_ARRAY_SIZE = 10;
	/**
	 * static messages, that occured during logger not yet initialized
	 * are inserted one single time into the real logsink 
	  */
	private static LogMessage[] staticInitMessages = null;
	/**
	 * Number of filled slots in staticInitMessages; only this many entries are valid.
	 */
	private static int messageSize = 0;
	
	
	public Logger() {
		super();
		
		currentConsoleLoglevel = BootstrapAgent.agentConsoleLogLevel;
		currentLogfileLoglevel = BootstrapAgent.agentLogfileLogLevel;
	}
	
	public static LoggerInterface getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}
	/**
	 * Replays the buffered messages once through the current instance, then drops the buffer so
	 * the next logStatic starts a fresh one.
	 */
	public static void initLogger() {
		//write static prestored logs
		for (int i = 0; i < messageSize; i++)
			Logger.getInstance().log(staticInitMessages[i].logLevel, staticInitMessages[i].message);

		messageSize = 0;
		staticInitMessages = null;
		
	}
	public static void setTestLogger(LoggerInterface ll) {
		instance = ll;
	}
	/**
	 * Lower numbers log more, so taking the minimum lets an override only widen logging, never
	 * narrow it.
	 */
	private static int combineLoglevel(int oldll, int newll) {
		return (Math.min(oldll, newll));
	}
	
	/**
	 * Combines the given loglevels with the current ones, or resets
	 * them to the agent defaults.
	 */
	public void overrideLoglevels(boolean override, int console, int logfile) {
		//combine loglevels to current level
		if (override) {
			currentConsoleLoglevel = combineLoglevel(currentConsoleLoglevel, console);
			currentLogfileLoglevel = combineLoglevel(currentLogfileLoglevel, logfile);
		} else {
			currentConsoleLoglevel = BootstrapAgent.agentConsoleLogLevel;
			currentLogfileLoglevel = BootstrapAgent.agentLogfileLogLevel;
		}
	}
	
	/**
	 * Keeps at most INIT_LOG_ARRAY_SIZE (10) messages until initLogger; the 11th and later are
	 * silently dropped.
	 */
	public static void logStatic(int log_level, String message) {
		if (staticInitMessages == null) {
			staticInitMessages = new LogMessage[INIT_LOG_ARRAY_SIZE];
			messageSize = 0;
		}
		// stop logging static messages
		if (messageSize >= INIT_LOG_ARRAY_SIZE)
			return;
		
		staticInitMessages[messageSize++] = new LogMessage(log_level, message);
	}
	
	public boolean isLoggable(int log_level) {
		// A message passes if it reaches either threshold, e.g. console 3, logfile 5, level 4
		// passes via console.
		return(currentConsoleLoglevel <= log_level || currentLogfileLoglevel <= log_level);
	}
	public void log(int log_level, String message) {
		if (isLoggable(log_level)) {
			AgentNative.getInstance().logNative(log_level, message);
		}
	}
	public int getCurrentConsoleLoglevel() {
		return currentConsoleLoglevel;
	}
	public int getCurrentLogfileLoglevel() {
		return currentLogfileLoglevel;
	}
	/**
	 * simple hash-code function for identifying objects in logs.
	 * Note: not as a real unique id its hope is nicer looking than the java
	 *  toString to track up object relations
	 */
	public static String id(Object obj) {
		// Same width as a real id, so log columns stay aligned.
		if (obj == null) return ("00000000");
		//mask to an unsigned 32-bit value
		long id = (long)(System.identityHashCode(obj)) & 0xffffffffL;
		String hexString = Long.toHexString(id);
		// Left-pads to 8 hex digits, e.g. 0x1a2b becomes "00001a2b"; the mask keeps a negative
		// hash like -1 as "ffffffff".
		int indent = 8 - hexString.length();
		StringBuffer res = new StringBuffer(); 
		for (int i = 0; i < indent; i++) {
			res.append("0");
		}
		res.append(hexString);
		return res.toString();
	}
	
	/**
	 * obj must not be null, since its class is looked up.
	 */
	public static String name(Object obj) {
		return (new StringBuffer().append(id(obj)).append(":").append(simpleName(obj.getClass())).toString());
	}
	private static String simpleName(Class c) {
		String name = c.getName();
		return (name.substring(name.lastIndexOf(".") + 1));
	}
	public static void trace(Class clazz, String msg) {
		// Uses the null id in place of an object id, as there is no instance.
		Logger.getInstance().log(4, new StringBuffer().append("00000000 ").append(simpleName(clazz)).append(" ").append(msg).toString());
	}
	public static void trace(Object obj, String msg) {
		Logger.getInstance().log(4, new StringBuffer().append(id(obj)).append(" ").append(simpleName(obj.getClass())).append(" ").append(msg).toString());
	}
	
}
