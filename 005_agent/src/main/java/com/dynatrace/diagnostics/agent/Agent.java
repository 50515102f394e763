/*
 * Holds the process-wide state and settings of an in-process Java monitoring agent, reached
 * through the single static instance that getInstance returns. init runs first: it measures the
 * cost of a CPU-time call, allocates the method lists, creates the event sender and reports a
 * running status, and initOverheadMetric must come after it because it hands its result to that
 * sender. Values passed to the setters (license bits, capture switches, sampling ratio, string
 * lengths) are kept in fields that callers read back through the many getters. The zero-terminated
 * sensor-type lists are turned into two bit masks by refreshKnowledgeSensorsCapture and
 * refreshKnowledgeSensorsEntryPoint, so each per-sensor check is one AND. Path sampling uses
 * pass/block counters shared under TraceTag.execPathPercMutex.
 */
package com.dynatrace.diagnostics.agent;

import com.dynatrace.diagnostics.agent.introspection.HeapIntrospection;
import com.dynatrace.diagnostics.agent.introspection.jmx.JMXIntrospection;
import com.dynatrace.diagnostics.agent.introspection.jmx.JmxSubscription;
import com.dynatrace.diagnostics.agent.introspection.jmx.PmiSubscription;
import com.dynatrace.diagnostics.agent.shared.Constants;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * The constructor is private, so the only Agent is the one created for instance when the class is
 * initialized; setTestAgent can put any other AgentInterface in its place.
 */
public class Agent implements AgentInterface {
 
	// CONSTANTS
	//----------
	
	public static final String JAVA_AGENT_PREFIX		= "Diagnostics.JavaAgent: ";
	public static final String TAGHEADER				= "dynaTrace";
	public static final String AGENT_LIB				= "dtagent";
	
	// MEMBERS
	//--------
	
	private boolean debugAgent 									= DebugFlags.debugAgentJava;
	/**
	 * Read from DebugFlags once, when the static instance is built; it gates the level-7 log lines
	 * in initialSetupCompleted and setExecPathPercentage.
	 */
	private boolean debugController 							= DebugFlags.debugControllerJava;
	
	// Returned by getAgentId()
	int agentId 												= BootstrapAgent.agentId;
	
	// Capture state of the agent
	private boolean isCapture 									= BootstrapAgent.isCapture;
	
	// Whether JVM has hires clock
	private boolean isHiResClock 								= BootstrapAgent.isHiResClock;
	
	// Capture event statistics
	private boolean isCaptureEventStatistics					= false;
	
	// This to skip execution paths depending on a percentage value
	private long execPathPassPaths								= 1;
	/**
	 * With the defaults of one pass and zero block, checkBlockNewExecPath skips its lock and
	 * accepts every path; setExecPathPercentage replaces both with a ratio reduced by gcd.
	 */
	private long execPathBlockPaths								= 0;
	// the current count of execution paths (starts at 0 and increases up to execPathPassPaths)
	private long tagCount										= 0;
	/**
	 * Counts paths blocked in the current cycle; it and tagCount change only under
	 * TraceTag.execPathPercMutex and go back to zero together when a cycle ends.
	 */
	private long tagBlockCnt		 							= 0;
	
	// threshold for synchronizing the clock with the server - time in Ticks
	private long syncThreshold 									= 0;
	
	// Enable/disable capture of CPU times
	private volatile boolean isCaptureCPUTimes 					= true;
	private volatile boolean isCaptureDescheduledTime 			= false;
	
	// maximum length for string values
	private volatile short stringCaptureLength 					= 250;
	private short sqlStringCaptureLength 						= 4096;
	
	// blacklist for method capture 
	private SimpleBitSet blackListMethodCapture 				= null;
	// whitelist for entry points
	private SimpleBitSet whiteListMethodEntryPoint 				= null;
	// sensor type lists, terminated by the first 0 entry
	private int[] blackListGlobalSensorTypeCapture 				= new int[256];
	/**
	 * Both arrays have 256 slots and are read as lists ending at the first 0, so sensor type 0 can
	 * never be listed. Their getters return these arrays themselves, so writes through them change
	 * what the match and refresh methods see.
	 */
	private int[] whiteListGlobalSensorTypeEntryPoint 			= new int[256];
	
	/**
	 * One bit per sensor type, set meaning capture is allowed. It stays 0 until
	 * refreshKnowledgeSensorsCapture or prepareForOverheadCalibration writes it, so until then
	 * every isCapture getter returns false.
	 */
	private volatile long captureBitSet;
	/**
	 * Uses the same bit layout as captureBitSet but is built from the white list, so a set bit
	 * marks a sensor type allowed as an entry point.
	 */
	private long entryPointBitSet;
	// license bits
	private boolean isLicenseOk 								= true;
	/**
	 * These license flags start permissive and are all overwritten together by setLicense.
	 */
	private boolean isLicenseFeatureRemoteAgentsSupported 		= true;
	private boolean isLicenseFeatureAgentPlatformSupported 		= true;
	private boolean isLicenseFeatureAgentTechnologySupported	= true;
	private boolean isLicenseFeatureWebTaggingSupported 		= true;
	private boolean isLicenseFeatureWebTaggingOnlySupported 	= false;
	
	private int serverID;
	
	// Buffers/sends events to the server
	private EventSenderInterface eventSender 					= null;
	
	// Threads
	private int threadCount 									= 0;

	// Set of name-value pairs which should be sent to the server agent
	private Properties properties;
	
	/**
	 * Holds only the most recent browser started by browseMetrics; cancelBrowseMetrics reaches no
	 * other.
	 */
	private MetricBrowser browseThread;
	
	Thread agentThread 				= null;
	
	// Instance used for recording...
	private static AgentInterface instance = new Agent();
	
	/**
	 * Assigned in init, so it is null until init has run.
	 */
	public static ThreadGroup dynaTraceThreadGroup;
	
	// Instance used for tests
	public static void setTestAgent( AgentInterface agent ) {
		// Affects every later getInstance call; prepareForOverheadCalibration and
		// resetAfterOverheadCalibration cast instance to Agent and throw ClassCastException if the
		// replacement is not one.
		instance = agent;
	}
	
	public static AgentInterface getInstance() {
		return instance;
	}
	
	// C'tor
	private Agent() {
		// Name-value pairs added by setProperty; getAgentProperties appends them after its fixed
		// rows.
		properties = new Properties();
		
	}
	
	/**
	 * Computed as 5 * tickFrequency / 1,000,000 ticks, multiplying first to keep precision; with a
	 * tickFrequency of 1,000,000,000 that gives 5000. init adds the measured cost of one CPU-time
	 * call, and lazyGetCurrentThreadCpuTime reuses a cached CPU time while fewer ticks than this
	 * have passed.
	 */
	private long desiredCpuTimeGranularityTicks = 5L * BootstrapAgent.tickFrequency / 1000000L; //in ticks;
	
	/*
	 * Called during startup
	 */
	public void init() {
		// Comes first so the Logger.getInstance calls below have a logger to use.
		Logger.initLogger();

		// consume the first measures
		for (int i = 0; i < 10; ++i) {
			// Ten results are thrown away so that warm-up cost of the native call does not enter
			// the timing below.
			AgentNative.getInstance().getCurrentThreadCpuTime();
		}

		// measure the average overhead of a CPU time call
		// get a current snapshot of the tick count at the start of the loop
		long cpuTimeOverheadTicks = AgentNative.getInstance().tickCount();
		// Ten timed calls; the elapsed ticks divided by 10 give the average cost of one call, e.g.
		// 4000 ticks in total gives 400 per call.
		for (int i = 0; i < 10; ++i) {
			AgentNative.getInstance().getCurrentThreadCpuTime();
		}
		// get a current snapshot of the tick count at the end of the loop
		cpuTimeOverheadTicks = AgentNative.getInstance().tickCount() - cpuTimeOverheadTicks;
		cpuTimeOverheadTicks /= 10;

		// Adding the call cost widens the reuse window, so a cached CPU time is kept about as long
		// as a fresh reading would cost.
		desiredCpuTimeGranularityTicks += cpuTimeOverheadTicks;
		
		dynaTraceThreadGroup = new ThreadGroup("dynatrace");
		
		// Both method lists start empty; the match methods reject negative ids before looking
		// here.
		blackListMethodCapture = new SimpleBitSet(1024);
		whiteListMethodEntryPoint = new SimpleBitSet(1024);


		// When the property is "true", init lists every system property at log level 4 further
		// down.
		showSystemProperties = getBooleanSystemProperty( "com.dynatrace.diagnostics.sysprops" );
		if( Logger.getInstance().isLoggable( 4 ) ) {
    		if( showSystemProperties ) {
    		   Logger.getInstance().log( 4, "Listing all system properties is enabled" );
    		}
		}

		// only initialize once
		if (threadCount > 0)             
			return;
		// Only the first call gets past the check above; the calibration and list allocation
		// before it run again on each call.
		threadCount++;
		
		if (!BootstrapAgent.disableOrbInterceptor) {
			// Under the CORBA Portable Interceptor convention, a system property named by this
			// prefix plus a class name makes ORBs created later load that class as an initializer;
			// the empty value is ignored. doPrivileged lets the write be checked against this
			// code's permissions rather than its callers'.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					System.setProperty("org.omg.PortableInterceptor.ORBInitializerClass.com.dynatrace.diagnostics.agent.introspection.RMIIIOPORBInitializer", "");
					return null;
				}
			});
		}
		
		if (showSystemProperties) {
			Logger.getInstance().log(4, "------- System Properties -----BEGIN" );
			// Fetched inside doPrivileged so listing works under a security manager even when
			// callers lack property permissions.
			Properties sysprops = (Properties) AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					return System.getProperties();
				}
			});
			Enumeration e = sysprops.propertyNames();
			while( e.hasMoreElements() ) {
				String key = e.nextElement().toString();
				Logger.getInstance().log(4, key + "=" + System.getProperty( key ) );
			}
			Logger.getInstance().log(4, "------- System Properties -----END" );
		}
		
		// Created only here, so getEventSender returns null and initOverheadMetric fails until
		// init has run.
		eventSender = new EventSender();

		Function.registerShutdownHook();
		
		// tell the controller that we are up and ready...
		BootstrapAgent.setStatus( BootstrapAgent.STATUS_AGENT_RUNNING );
		
		Logger.getInstance().log(2, "AGENT CONSTRUCTOR COMPLETED");
	}
	
	/**
	 * Overwrites the whole capture mask with one fixed value until resetAfterOverheadCalibration
	 * rebuilds it from the black list.
	 */
	public static void prepareForOverheadCalibration() {
		((Agent)instance).captureBitSet = 137438953472L;
	}
	
	public static void resetAfterOverheadCalibration() {
		((Agent)instance).refreshKnowledgeSensorsCapture();
	}
	
	/**
	 * Must run after init, because it ends by passing the result to eventSender.
	 */
	public void initOverheadMetric() {
		if (BootstrapAgent.disableOverheadCalibration) {
			Logger.getInstance().log(4, "Skipping overhead calibration");
			return;
		}
		
		// A non-positive CPU reading is taken as missing CPU time support, and calibration is
		// skipped.
		if (MicroMeasureTool.getNowCpu() <= 0) {
			Logger.getInstance().log(5, "Skipping overhead calibration because of broken CPU time support");
			return;
		}
		
		Logger.getInstance().log(4, "Calibrating overhead calculations..." );
		
		// consume the first measure from JNI
		MicroMeasurements.measureTickCount_CpuTime_FunctionGetTime();
		
		long timeBefore = System.currentTimeMillis();
		// A result of -1 means calibration failed; that value is still handed to the event sender
		// below.
		long referenceCpuTime = MicroMeasurements.measureMethodEnterExit(false);
		if (referenceCpuTime == -1) {
			Logger.getInstance().log(4, "Could not calibrate overhead calculations.");
		} else {
			Logger.getInstance().log(2, "Calibration took " + (System.currentTimeMillis() - timeBefore) + "ms");
			Logger.getInstance().log(4, "Reference method has a mean CPU execution time of " + referenceCpuTime + "ns");
		}
		// Clears what the calibration runs left in this thread's tag and restarts tag-id
		// generation, so later tags do not continue from calibration state.
		ThreadLocalTag.reset();
		// reset tagId generation
		TraceTag.resetTagId();
		
		eventSender.setOverheadCalibrationTime(referenceCpuTime);
	}
	
	/**
	 * Euclid's algorithm by remainders. gcd(25000, 75000): 25000 % 75000 = 25000 moves to (75000,
	 * 25000), then 75000 % 25000 = 0 ends with 25000. With b = 0 it returns a unchanged.
	 */
	private long gcd(long a, long b) {
		long r;
		while (b > 0) {
			r = a % b;
			a = b;
			b = r;
		}
		return a;
	}

	/**
	 * Built once by getAgentProperties and handed back as the same array on each later call.
	 */
	protected String agentProperties[][] = null;

	/**
	 * Rows are {name, value} pairs: 13 fixed platform entries followed by each entry of
	 * properties. Because the array is built on the first call and cached, setProperty calls made
	 * after that are not reflected.
	 */
	public String[][] getAgentProperties() {
		if (agentProperties == null) {
			// native call to fill agent version infos
			AgentNative.getMetadataProperties();
			String[][] info = (String[][]) AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
					String[][] info = {
							{"os.name", System.getProperty("os.name")},
							{"os.arch", System.getProperty("os.arch")},
							{"os.version", System.getProperty("os.version")},
							{"java.vm.version", System.getProperty("java.vm.version")},
							{"java.vm.vendor", System.getProperty("java.vm.vendor")},
							{"java.vm.name", System.getProperty("java.vm.name")},
							{"java.vm.info", System.getProperty("java.vm.info")},
							{"java.version", System.getProperty("java.version")},
							{"java.vendor", System.getProperty("java.vendor")},
							{"runtime.processors", Integer.toString(Runtime.getRuntime().availableProcessors())},
							{"runtime.maxmemory", Long.toString(Runtime.getRuntime().maxMemory())},
							{"clock.ishires", Boolean.toString(isHiResClock())},
							{"agent.host", SystemInfo.getLocalHostName() }
					};
					return info;
				}
					});

			// Sized for the fixed rows plus one row per property; properties follow Properties
			// iteration order, which is not sorted.
			agentProperties = new String[info.length + properties.size()][2];
			System.arraycopy(info, 0, agentProperties, 0, info.length);
			int ctr = info.length;
			Iterator i = properties.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry e = (Map.Entry) i.next();
				agentProperties[ctr][0] = (String) e.getKey();
				agentProperties[ctr][1] = (String) e.getValue();
				ctr++;
			}

			

		}
		return agentProperties;
	}

	public void cancelBrowseMetrics() {
		
		// Reads the field once into a local so the null check, the alive check and the cancel all
		// act on the same thread even if browseMetrics replaces it meanwhile.
		MetricBrowser mthread = browseThread;
		
		if(mthread != null && mthread.isAlive() ) {
			
			mthread.cancelBrowsing();
			
		} else {			
			Logger.getInstance().log( 5, "Cannot cancel browsing browse thread, there is no browse session in progress.");
		}
		
	}

	
	/**
	 * Each call starts a new MetricBrowser and overwrites browseThread; an earlier browser is not
	 * cancelled here.
	 */
	public void browseMetrics(int browseMode) {
		
		
		Logger.getInstance().log( 4, "browsemetrics - mode:" + browseMode);
		
		this.browseThread = new MetricBrowser(browseMode);
		
		browseThread.start();

	}

	/**
	 * Reads one mode byte, then a subscription in the form AgentServerProtocol expects: mode 0 is
	 * a JMX subscription, 1 a PMI subscription. Any other mode is logged and an empty string
	 * returned. Read errors surface as IOException.
	 */
	public String probeMeasure(ByteBuffer buffer) throws IOException {
		DataInputStream in = new DataInputStream(new ByteBufferInputStream(buffer));
		
		byte mode = in.readByte();
		
		String stringified = "";
		
		if (mode == 0) {
			JmxSubscription jmxSubscription = AgentServerProtocol.readJmxSubscription(in); 
			stringified = JMXIntrospection.probeJmxMeasure(jmxSubscription);
		} else if (mode == 1) {
			PmiSubscription pmiSubscription = AgentServerProtocol.readPmiSubscription(in); 
			stringified = JMXIntrospection.probePmiMeasure(pmiSubscription);
		} else {
			Logger.getInstance().log( 5, "unknown measure probe mode: " + mode);
		}
		
		return stringified;
	}

	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public long getMaxMemory() {
		return Runtime.getRuntime().maxMemory();
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public int getAvailableProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	// advance threshold for execution paths blocked/let through
	public void checkBlockNewExecPath(TraceTag tag) {
		// A path is accepted unless the sampling counters below decide otherwise.
		boolean acceptPurePath = true;
		// The default ratio of 1 pass and 0 block, also what 100 percent reduces to, accepts every
		// path without taking the lock.
		if (execPathPassPaths != 1 || execPathBlockPaths != 0) {
			synchronized (TraceTag.execPathPercMutex) {
				// Counters run in cycles of pass accepted then block blocked. With pass 1, block
				// 3: the first call sees tagCount 0 and accepts; the next three see tagBlockCnt 0,
				// 1, 2, below 3, and block; the fifth finds tagBlockCnt 3, resets both counters
				// and, after the increment, accepts as the start of a new cycle. With pass 0 every
				// call blocks.
				if (execPathPassPaths <= tagCount) {
					if (execPathBlockPaths > tagBlockCnt || execPathPassPaths == 0) {
						tagBlockCnt++;
						acceptPurePath = false;
					} else {
						// reset counters...
						tagCount = tagBlockCnt = 0;
					}					
				}
				tagCount++;
			}
		}
		
		// Bit values: 2 accepted, 4 blocked, plus 1 when the state was 0 on entry, marking the
		// first decision for this path. Earlier bits are replaced, so a first accepted path ends
		// up as 3.
		boolean undef = (tag.pathState.modePathBlocked == 0); // undefined
		// sample - or blocked?
		tag.pathState.modePathBlocked = acceptPurePath ? 2 : 4;
			
		// first time in this path?
		if (undef) tag.pathState.modePathBlocked |= 1;
	}

	
	/**
	 * Negative ids never match, and no lookup is made for them.
	 */
	public boolean matchesMethodCaptureBlackList(int id) {
		if( id < 0 ) {
			return false;
		}
		return blackListMethodCapture.get(id);
	}
	
	public boolean matchesMethodEntryPointWhiteList(int id)  {
		if( id < 0 ) {
			return false;
		}
		return whiteListMethodEntryPoint.get(id);
	}
	
	public boolean matchesGlobalSensorTypeCaptureBlackList(int id) {
		return matchesGlobalSensorTypeList(id, blackListGlobalSensorTypeCapture);
	}

	
	public boolean matchesGlobalSensorTypeEntryPointWhiteList(int id) {
		return matchesGlobalSensorTypeList(id, whiteListGlobalSensorTypeEntryPoint);
	}

	
	/**
	 * id 0 is refused up front because 0 marks the end of a list. The scan stops at the first 0 or
	 * after 256 slots, so values needs at least 256 entries unless a 0 comes earlier.
	 */
	private boolean matchesGlobalSensorTypeList(int id, int[] values) {
		if (id == 0 || values == null) return false;
		
		// check if a sensor is in the list at all
		for (int i = 0; i < 256; i++) {
			int value = values[i];
			// end of list
			if (value == 0) 
				return false;
			
			if (value == id)
				return true;
		}
		
		return false;		
	}
	
	/**
	 * Starts from all bits set (-1) and clears one bit per black-listed sensor type, so capture
	 * stays on for each type not listed. Example: the list {SENSOR_JAVA_JDBC, SENSOR_JAVA_JMS, 0}
	 * clears 0x10 and 0x40, making isCaptureJdbc and isCaptureJms false. Types with no branch here
	 * clear nothing, and the loop stops at the first 0.
	 */
	public void refreshKnowledgeSensorsCapture(){
		captureBitSet = -1L;
		
		for (int i = 0; i < blackListGlobalSensorTypeCapture.length; ++i) {
			int sensorType = blackListGlobalSensorTypeCapture[i];
			if (sensorType == 0) {
				break;
			}
			
			if ( sensorType == Constants.SENSOR_JAVA_DEFAULT )
				captureBitSet &= ~2L;
			else if ( sensorType == Constants.SENSOR_JAVA_EJB )
				captureBitSet &= ~4L;
			else if ( sensorType == Constants.SENSOR_JAVA_SERVLET )
				captureBitSet &= ~8L;
			else if ( sensorType == Constants.SENSOR_JAVA_JDBC )
				captureBitSet &= ~0x10L;
			else if ( sensorType == Constants.SENSOR_JAVA_LOGGER )
				captureBitSet &= ~0x20L;
			else if ( sensorType == Constants.SENSOR_JAVA_JMS )
				captureBitSet &= ~0x40L;
			else if ( sensorType == Constants.SENSOR_JAVA_WEBSERVICE )
				captureBitSet &= ~0x80L;
			else if ( sensorType == Constants.SENSOR_JAVA_JNDI )
				captureBitSet &= ~0x100L;
			else if ( sensorType == Constants.SENSOR_JAVA_RMI )
				captureBitSet &= ~0x200L;
			else if ( sensorType == Constants.SENSOR_JAVA_RMITAGGING )
				captureBitSet &= ~0x400L;
			else if ( sensorType == Constants.SENSOR_JAVA_HTTP )
				captureBitSet &= ~0x1000L;
			else if ( sensorType == Constants.SENSOR_JAVA_EXCEPTION )
				captureBitSet &= ~0x2000L;
			else if ( sensorType == Constants.SENSOR_JAVA_HIBERNATE )
				captureBitSet &= ~0x8000L;
			else if ( sensorType == Constants.SENSOR_JAVA_JTA )
				captureBitSet &= ~0x10000L;
			else if ( sensorType == Constants.SENSOR_JAVA_XA )
				captureBitSet &= ~0x20000L;
			else if ( sensorType == Constants.SENSOR_JAVA_MEMORY )
				captureBitSet &= ~0x80000L;
			else if ( sensorType == Constants.SENSOR_JAVA_AWT )
				captureBitSet &= ~0x40000L;
			else if ( sensorType == Constants.SENSOR_JAVA_JMX )
				captureBitSet &= ~0x4000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_THREADSTART )
				captureBitSet &= ~0x200000L;
			else if ( sensorType == Constants.SENSOR_JAVA_EXECUTOR )
				captureBitSet &= ~0x400000L;
			else if ( sensorType == Constants.SENSOR_JAVA_TIBCO )
				captureBitSet &= ~0x800000L;
			else if ( sensorType == Constants.SENSOR_JAVA_TIBCOTAGGING )
				captureBitSet &= ~0x1000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_JMSTAGGING )
				captureBitSet &= ~0x100000L;
			else if ( sensorType == Constants.SENSOR_JAVA_JMS_RECEIVE_ENTRY_POINT )
				captureBitSet &= ~0x8000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_DYNATRACEREMOTE)
				captureBitSet &= ~0x20000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_DYNATRACEREMOTETAGGING)
				captureBitSet &= ~0x40000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_SERVLET_ENDUSER_TAGGING)
				captureBitSet &= ~0x800000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_TEST)
				captureBitSet &= ~0x1000000000L;
			else if (sensorType ==Constants.SENSOR_JAVA_TOMCAT)
				captureBitSet &= ~0x400000000L;
		}
	}
	
	/**
	 * Starts from 0 and sets one bit per white-listed type, so only listed types count as entry
	 * points; each mask equals the one its isEntryPoint getter tests. Types with no branch add
	 * nothing.
	 */
	public void refreshKnowledgeSensorsEntryPoint(){
		entryPointBitSet = 0;

		for (int i = 0; i < whiteListGlobalSensorTypeEntryPoint.length; ++i) {
			int sensorType = whiteListGlobalSensorTypeEntryPoint[i];
			if (sensorType == 0) {
				break;
			}
			
			if ( sensorType == Constants.SENSOR_JAVA_DEFAULT )
				entryPointBitSet |= 2L;
			else if ( sensorType == Constants.SENSOR_JAVA_EJB )
				entryPointBitSet |= 4L;
			else if ( sensorType == Constants.SENSOR_JAVA_SERVLET )
				entryPointBitSet |= 8L;
			else if ( sensorType == Constants.SENSOR_JAVA_JDBC )
				entryPointBitSet |= 0x10L;
			else if ( sensorType == Constants.SENSOR_JAVA_LOGGER )
				entryPointBitSet |= 0x20L;
			else if ( sensorType == Constants.SENSOR_JAVA_JMS )
				entryPointBitSet |= 0x40L;
			else if ( sensorType == Constants.SENSOR_JAVA_WEBSERVICE )
				entryPointBitSet |= 0x80L;
			else if ( sensorType == Constants.SENSOR_JAVA_JNDI )
				entryPointBitSet |= 0x100L;
			else if ( sensorType == Constants.SENSOR_JAVA_RMI )
				entryPointBitSet |= 0x200L;
			else if ( sensorType == Constants.SENSOR_JAVA_DYNATRACEREMOTE )
				entryPointBitSet |= 0x20000000L;
			else if ( sensorType == Constants.SENSOR_JAVA_EXCEPTION )
				entryPointBitSet |= 0x2000L;
			else if ( sensorType == Constants.SENSOR_JAVA_HIBERNATE )
				entryPointBitSet |= 0x8000L;
			else if ( sensorType == Constants.SENSOR_JAVA_JTA )
				entryPointBitSet |= 0x10000L;
			else if ( sensorType == Constants.SENSOR_JAVA_XA )
				entryPointBitSet |= 0x20000L;
			else if ( sensorType == Constants.SENSOR_JAVA_MEMORY )
				entryPointBitSet |= 0x80000L;
			else if ( sensorType == Constants.SENSOR_JAVA_AWT )
				entryPointBitSet |= 0x40000L;
			else if ( sensorType == Constants.SENSOR_JAVA_THREADSTART )
				entryPointBitSet |= 0x200000L;
			else if ( sensorType == Constants.SENSOR_JAVA_EXECUTOR )
				entryPointBitSet |= 0x400000L;
			else if ( sensorType == Constants.SENSOR_JAVA_TIBCO )
				entryPointBitSet |= 0x800000L;
			else if ( sensorType == Constants.SENSOR_JAVA_TEST )
				entryPointBitSet |= 0x1000000000L;
			else if (sensorType == Constants.SENSOR_JAVA_TOMCAT)
				entryPointBitSet |= 0x400000000L;
		}
	}
			
	/**
	 * Set in init from a system property; when true, init logs all system properties.
	 */
	private boolean showSystemProperties = false;
	
	/**
	 * True only when the property exists and equals "true" ignoring case, per Boolean.valueOf; a
	 * missing property reads as "false".
	 */
	public boolean getBooleanSystemProperty( final String prop ) {
		Boolean tmp = (Boolean) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				return Boolean.valueOf(System.getProperty(prop, "false"));
			}
		});
		return tmp.booleanValue();
	}
	
	/**
	 * A missing property gives 0 through the default, and a value Integer.valueOf cannot parse,
	 * such as "12a", also gives 0, so those cases look like an explicit 0.
	 */
	public int getIntegerSystemProperty( final String prop ) {
		Integer tmp = (Integer) AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				try {
					return Integer.valueOf(System.getProperty(prop, "0"));
				} catch (NumberFormatException e) {
					return new Integer(0);
				}
			}
		});
		return tmp.intValue();
	}
	
	/**
	 * Gets response descriptive text
	 *	
	 */
	public static String getResponseText( int responseId ) {
    	// Codes not listed, including other 2xx values, map to "invalid".
    	switch( responseId ) {
    		case 200: return "ok";
    		case 400: return "invalid request";
    		case 401: return "version mismatch";
    		case 500: return "internal server error";
    		default:  return "invalid";
    	}
    }
	
	/**
	 * Gets license descriptive text
	 *	
	 */
	public static String getLicenseText( int licenseFlags ) {
		// Each set bit appends its text plus "; " in the order tested below, where 0x10 comes
		// second, so a non-empty result ends in "; ". Example: 0x3 gives "license ok; license
		// expired; ", and 0 gives the empty string.
		StringBuffer buf = new StringBuffer();
		
		if( ( licenseFlags & 1 ) == 1 ) {
			buf.append("license ok");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x10 ) == 0x10 ) {
			buf.append("license invalid");
			buf.append("; ");
		}
		if( ( licenseFlags & 2 ) == 2 ) {
			buf.append("license expired");
			buf.append("; ");
		}
		if( ( licenseFlags & 4 ) == 4 ) {
			buf.append("license exhausted; too many agents connected");
			buf.append("; ");
		}
		if( ( licenseFlags & 8 ) == 8 ) {
			buf.append("agent platform not supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x20 ) == 0x20 ) {
			buf.append("appserver resource not supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x40 ) == 0x40 ) {
			buf.append("recovery not supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x80 ) == 0x80 ) {
			buf.append("remote agents not supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x100 ) == 0x100 ) {
			buf.append("agent technology not supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x200 ) == 0x200 ) {
			buf.append("web/web services request tagging not supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x400 ) == 0x400 ) {
			buf.append("only tagged web/web services requests are supported");
			buf.append("; ");
		}
		if( ( licenseFlags & 0x800 ) == 0x800 ) {
			buf.append("incompatible jvm options detected");
			buf.append("; ");
		}
		if ((licenseFlags & 0x1000) == 0x1000) {
			buf.append("interactive agent detected");
			buf.append("; ");
		}
		
		return buf.toString();
    }
	
	// implement AgentInterface
	public boolean getDebugAgent() {
		return debugAgent;
	}
	
	public int getAgentId() {
		return agentId;
	}
	
	public void initialSetupCompleted() {
		if( debugController )
			Logger.getInstance().log(7, "Controller channel: Initial setup finished");
		// A static flag in AgentOverhead, so it is set for the whole process, not just this
		// instance.
		AgentOverhead.initialSetupCompleted = true;
	}

	public void setLicense( int value ) {
		// Same bits as getLicenseText: bit 1 grants the license; 0x80, 8, 0x100 and 0x200 each
		// switch a feature off; 0x400 switches web-tagging-only on. Example: 0x201 gives a valid
		// license without web tagging. Other bits are ignored here.
		isLicenseOk													= ( value & 1 ) == 1;
		isLicenseFeatureRemoteAgentsSupported 						= ( value & 0x80 ) != 0x80;
		isLicenseFeatureAgentPlatformSupported						= ( value & 8 ) != 8;
		isLicenseFeatureAgentTechnologySupported					= ( value & 0x100 ) != 0x100;
		isLicenseFeatureWebTaggingSupported							= ( value & 0x200 ) != 0x200;
		isLicenseFeatureWebTaggingOnlySupported						= ( value & 0x400 ) == 0x400;
	}
	
	public void setServerId(int id) {
		serverID = id;
	}
	
	public void setCapture( boolean capture ) {
		isCapture = capture;
	}
	
	public void setCaptureCPUTimes( boolean capture ) {
		isCaptureCPUTimes = capture;
	}
	
	public void setCaptureDescheduledTime( boolean capture ) {
		isCaptureDescheduledTime = capture;
	}
	
	public void setSyncThreshold( short timeInNs ) {
		// Converts nanoseconds to ticks via seconds: 20000 ns at a tick frequency of 1,000,000,000
		// gives 0.00002 * 1e9 = 20000 ticks. As a short, the input is at most 32767 ns.
		syncThreshold = (long)((timeInNs / (double) 1000000000) * AgentNative.getInstance().getTickFrequency());
	}
	
	public void setStringCaptureLength(short length) {
		stringCaptureLength = length;
	}
	
	public void setExecPathPercentage( int execPathPercentage ) {
		// Takes the mutex checkBlockNewExecPath uses, so a sampler never pairs a pass count from
		// one ratio with a block count from another; the cycle counters themselves are left as
		// they are.
		synchronized( TraceTag.execPathPercMutex ) {
			// The argument counts thousandths of a percent out of 100000, as the division by 1000
			// in the log line shows. 0 sets pass 0 and block 1, which blocks every path.
			if (execPathPercentage == 0) {
				execPathPassPaths = 0;
				execPathBlockPaths = 1;
			} else {
				execPathPassPaths = execPathPercentage;
				// Example 25000 (25%): pass 25000, block 75000, gcd 25000 reduces them to 1 and 3,
				// keeping one path in four. 100000 gives block 0 and gcd 100000, reducing to the
				// 1/0 fast path.
				execPathBlockPaths = 100000 - execPathPercentage;
				// check to avoid a division by zero
				if (execPathPassPaths > 0 || execPathBlockPaths > 0) {
					long divisor = gcd(execPathPassPaths, execPathBlockPaths);
					execPathPassPaths /= divisor;
					execPathBlockPaths /= divisor;
					if (debugController) {
						Logger.getInstance().log(7,
								"Skipping " + execPathBlockPaths + " after " + execPathPassPaths + " paths ("
										+ execPathPercentage / 1000.0f + "%)");
					}
				}
			}
		}
	}
	
	/**
	 * Checks if capture is turned on and license features are supported in this installation
	 */
	public boolean isCaptureAndLicenseOk() {
		// The web tagging flags are not part of this result; they are read through their own
		// getters.
		return isCapture && isLicenseOk && isLicenseFeatureRemoteAgentsSupported && isLicenseFeatureAgentPlatformSupported && isLicenseFeatureAgentTechnologySupported;
	}
	
	public boolean isCaptureEventStatistics() {
		return isCaptureEventStatistics;
	}
	
	public boolean isHiResClock() {
		return isHiResClock;
	}
	
	public long getSyncThreshold() {
		return syncThreshold;
	}
	
	public boolean isCaptureCPUTimes() {
		return isCaptureCPUTimes;
	}
	
	public boolean isCaptureDescheduledTime() {
		return isCaptureDescheduledTime;
	}
	
	public short getStringCaptureLength() {
		return stringCaptureLength;
	}

	 public short getSqlStringCaptureLength() {
		 return sqlStringCaptureLength;
	 }

	 public void setSqlStringCaptureLength(short s) {
		 this.sqlStringCaptureLength = s;
	 }

	public SimpleBitSet getBlackListMethodCapture() {
		return blackListMethodCapture;
	}
	
	public SimpleBitSet getWhiteListMethodEntryPoint() {
		return whiteListMethodEntryPoint;
	}
	
	public int[] getBlackListGlobalSensorTypeCapture() {
		return blackListGlobalSensorTypeCapture;
	}

	public int[] getWhiteListGlobalSensorTypeEntryPoint() {
		return whiteListGlobalSensorTypeEntryPoint;
	}
	
	public long getCaptureBitSet() {
		return captureBitSet;
	}
	
	/**
	 * Each isCapture getter tests one bit of captureBitSet, with the same mask
	 * refreshKnowledgeSensorsCapture clears for that sensor type.
	 */
	public boolean isCaptureJava() {
		return ((2L & captureBitSet) != 0);
	}
	public boolean isCaptureEjb() {
		return ((4L & captureBitSet) != 0);
	}
	public boolean isCaptureServlet() {
		return ((8L & captureBitSet) != 0);
	}
	public boolean isCaptureJdbc() {
		return ((0x10L & captureBitSet) != 0);
	}
	public boolean isCaptureLogger() {
		return ((0x20L & captureBitSet) != 0);
	}
	public boolean isCaptureJms() {
		return ((0x40L & captureBitSet) != 0);
	}
	public boolean isCaptureWebservice() {
		return ((0x80L & captureBitSet) != 0);
	}
	public boolean isCaptureJndi() {
		return ((0x100L & captureBitSet) != 0);
	}
	public boolean isCaptureRmi() {
		return ((0x200L & captureBitSet) != 0);
	}
	public boolean isCaptureRMITagging() {
		return ((0x400L & captureBitSet) != 0);
	}
	public boolean isCaptureHttp() {
		return ((0x1000L & captureBitSet) != 0);
	}
	public boolean isCaptureException() {
		return ((0x2000L & captureBitSet) != 0);
	}
	public boolean isCaptureHibernate() {
		return ((0x8000L & captureBitSet) != 0);
	}
	public boolean isCaptureJta() {
		return ((0x10000L & captureBitSet) != 0);
	}
	public boolean isCaptureXa() {
		return ((0x20000L & captureBitSet) != 0);
	}
	public boolean isCaptureHeap() {
		return ((0x80000L & captureBitSet) != 0);
	}
	public boolean isCaptureAwt() {
		return ((0x40000L & captureBitSet) != 0);
	}
	public boolean isCaptureJmx() {
		return ((0x4000000L & captureBitSet) != 0);
	}
	public boolean isCaptureThreadStart() {
		return ((0x200000L & captureBitSet) != 0);
	}
	public boolean isCaptureExecutor() {
		return ((0x400000L & captureBitSet) != 0);
	}
	public boolean isCaptureTibco() {
		return ((0x800000L & captureBitSet) != 0);
	}
	public boolean isCaptureTibcoTagging() {
		return ((0x1000000L & captureBitSet) != 0);
	}
	public boolean isCaptureJmsTagging() {
		return ((0x100000L & captureBitSet) != 0);
	}
	public boolean isCaptureJmsReceiveEntryTagging() {
		return ((0x8000000L & captureBitSet) != 0);
	}
	
	public boolean isCaptureDynaTraceRemote( ) {
		return ((0x20000000L & captureBitSet ) != 0 );
	}
	
	public boolean isCaptureDynaTraceRemoteTagging( ) {
		return ((0x40000000L & captureBitSet ) != 0 );
	}
	public boolean isCaptureEndUser() {
		return ( (0x800000000L & captureBitSet ) != 0 );
	}
	public boolean isCaptureTomcat() {
		return ( (0x400000000L & captureBitSet ) != 0 );
	}
	public boolean isCaptureJavaTests() {
		return ((0x1000000000L & captureBitSet) != 0);
	}
	
	public long getEntryPointBitSet() {
		return entryPointBitSet;
	}
	
	/**
	 * Each isEntryPoint getter tests one bit of entryPointBitSet, with the same mask
	 * refreshKnowledgeSensorsEntryPoint sets for that sensor type.
	 */
	public boolean isEntryPointJava() {
		return ((2L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointEjb() {
		return ((4L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointServlet() {
		return ((8L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointJdbc() {
		return ((0x10L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointLogger() {
		return ((0x20L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointJms() {
		return ((0x40L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointWebservice() {
		return ((0x80L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointJndi() {
		return ((0x100L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointRmi() {
		return ((0x200L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointDynaTraceRemote() {
		return ((0x20000000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointException() {
		return ((0x2000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointHibernate() {
		return ((0x8000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointJta() {
		return ((0x10000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointXa() {
		return ((0x20000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointHeap() {
		return ((0x80000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointAwt() {
		return ((0x40000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointThreadStart() {
		return ((0x200000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointExecutor() {
		return ((0x400000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointTibco() {
		return ((0x800000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointJavaTests() {
		return ((0x1000000000L & entryPointBitSet) != 0);
	}
	public boolean isEntryPointTomcat() {
		return ((0x400000000L & entryPointBitSet) != 0);
	}
	
	public void setProperty( String key, String value ) {
		// Only entries present before the first getAgentProperties call appear in its cached
		// result.
		properties.setProperty(key, value);
	}
	
	public EventSenderInterface getEventSender() {
		return this.eventSender;
	}
	
	public boolean isLicenseFeatureWebTaggingSupported() {
		return isLicenseFeatureWebTaggingSupported;
	}
	
	public boolean isLicenseFeatureWebTaggingOnlySupported() {
		return isLicenseFeatureWebTaggingOnlySupported;
	}
	
	public int getServerID() {
		return serverID;
	}
	
	public void writeLiveObjects() {
		// If startWeakRefDump returns false, no dump starts and only a message is logged.
		// Otherwise a new thread marks its own tag as introspecting, streams the dump events
		// through the callback into the native writer, then finishes the dump; this method returns
		// without waiting for it.
		if (AgentNative.getInstance().startWeakRefDump()) {			
			new Thread("WeakRefDumpThread") {
				public void run() {
					// disable capture for current thread!
					TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
					// Set before the dump starts, so the work on this thread is flagged as
					// introspection from its first step.
					tag.setIntrospecting(true);
					
					// now trigger the dump...
					HeapIntrospection.sendWeakRefDumpEvents(new HeapIntrospection.QueueEventInterface() {
						public void queue(byte[] bytes, long length) {
							AgentNative.getInstance().writeWeakRefDump(bytes, length);
						}
					});
					AgentNative.getInstance().finishWeakRefDump();
				}
			}.start();
		} else {			
			Logger.getInstance().log(4, "Could not start WeakRef heap dump. Is it already running?");
		}
	}
	
	/** 
	 * Returns the current CPU time, or the value cached on the tag if the last
	 * measurement was taken less than desiredCpuTimeGranularityTicks ago.
	 */
	public long lazyGetCurrentThreadCpuTime(TraceTag tag, long tickCount) {
		// Reuses the tag's cached value only when both cached fields are non-zero and fewer ticks
		// than the granularity have passed. Example: granularity 5000, last tick 100000, current
		// 103000 gives a gap of 3000, so the cached value returns; at 106000 a fresh reading is
		// taken and stored with the new tick.
		if (tag.lastCpuTime != 0 && tag.lastTickCount != 0 && (tickCount - tag.lastTickCount) < desiredCpuTimeGranularityTicks) {
			return tag.lastCpuTime;
		}
		tag.lastCpuTime = AgentNative.getInstance().getCurrentThreadCpuTime();
		tag.lastTickCount = tickCount;
		return tag.lastCpuTime;
	}
	
	/**
	 * Applies to the calling thread the same marking the dump thread gives itself, creating that
	 * thread's tag first if it has none.
	 */
	public static void setCurrentThreadIntrospecting() {
		TraceTag tag = ThreadLocalTag.getOrCreateTraceTag();
		tag.setIntrospecting(true);
	}
	
}
