package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.Resolvable;
import com.dynatrace.diagnostics.global.capabilities.AbstractCapabilities;
import com.dynatrace.diagnostics.global.configuration.SystemProfileMatchInfo;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.ruleset.DotNetAdoSensorProperty;
import com.dynatrace.diagnostics.ruleset.JDBCSensorProperty;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.ruleset.Sensor;
import com.dynatrace.diagnostics.ruleset.SensorConfig;
import com.dynatrace.diagnostics.ruleset.SensorConfigurations;
import com.dynatrace.diagnostics.ruleset.SensorProperty;
import com.dynatrace.diagnostics.sdk.AgentPropertyUtils;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.FlagUtils;
import com.dynatrace.diagnostics.util.modern.MiniMap;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.validation.Nullable;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds an agent's timing data, its connection state, startup time, properties and statistics.<br/>
 * This class also contains time synchronization helper methods to normalize time.
 */
@SerializedBy({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
        "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
public class AgentRecord implements Resolvable<Long>, CoreApplicationConfigChangeListener, AgentTimeCalculator {
    private static final String HOST_SUBTECH_VALUE = "host";

	// enables drift calculation debugging
	public static final DebugFlagUtils.DebugFlag DEBUG_DRIFT_CALCULATION = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugDriftCalculation", false);
    // enables debugging of the global agent time calculation
	public static final DebugFlagUtils.DebugFlag DEBUG_GLOBAL_AGENT_TIME = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugGlobalAgentTime", false);

    private static final Logger LOGGER = Logger.getLogger(AgentRecord.class.getName());

	// the debug helper uses the INFO level - otherwise the messages are suppressed
	private static final Level DRIFT_LOG_LEVEL = DEBUG_DRIFT_CALCULATION.getValue() ? Level.INFO : Level.FINE;

    /** The agent version of this agent. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private Version agentVersion;
    // This is the only input to hashCode and is also part of equals.
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private int id;
    /** The id of the OS-process. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private int pid;
    /** If this is a sub agent, this is the id of the main agent. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private int masterAgentId=-1;
    /** The agent's technology type. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private int technologyType;
    // Besides the setter, this is updated whenever a changed subagent.status arrives through
    // putAllProperties.
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private int subAgentStatus = 0;

    // ------------- sent by agent-------------

    /** The agent's package (or profile) name. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private String name;
    /** The agent's hostname. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
	private String hostName;
	
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private Collection<String> hostGroupAndLabelIds;

	/** The timestamp of the agent handshake. */
    private long timestamp;
    /** The synchronization time, in milliseconds.
     * This will be different for sub agents in comparison to their master since their handshake is not at the same time */
    private long syncTimeMillis;
    /** The synchronization offset time, in timer ticks. */
	private long syncOffsetTickcount;
	/** Factor to normalize timer ticks to milliseconds. */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
	private double ticks2ms;
	/** For sub agents only, the timestamp of when the registration happened at collector */
	private long subAgentRegistrationTimeMillis = 0;

    /**
     * Bitmask containing information about which aggregates are currently enabled. It is calculated from
     * the agent's profile and sensor configuration. See also {@link #updateAggregationEnabledMask()} and
     * {@link #aggregationMaskDirty}.
     */
    private int aggregationFlags = 0;
    /**
     * Flag that indicates whether the aggregation enabled bitmask has to (and can) be updated using
     * {@link #updateAggregationEnabledMask()}, or not.
     */
    private volatile boolean aggregationMaskDirty = true;
    
    /**
     * this is the agent's physical capabilities and it changes the collector behavior
     * depending on what it can provide (dynamic collector). This may be null if the
     * agent did not send dynamic capabilities or simply did not know how (older agents).
     * Null is the same as if the agent did not support anything. 
     */
    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private AbstractCapabilities possessedCapabilities;

    /** The total execution time across all PurePaths from this agent that were received by the collector. */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private double totalExecutionTime;
    /** The total CPU time across all PurePaths from this agent that were received by the collector. */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private double totalCpuTime;
    // Atomic, so concurrent addPurePathCount calls do not lose increments.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final AtomicLong totalPurePathCount = new AtomicLong(0);

    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private final Properties properties = new Properties();
    
    /** An interface to retrieve the drift time since the agent started. */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private DriftProviderInterface driftProvider;

    @ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
    private AgentState agentState = new AgentState();

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private SystemProfileMatchInfo systemProfileMatchInfo = new SystemProfileMatchInfo();
    // Stays -1 until the first skip is reported, and the getter returns -1 until then.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private long counterSkippedEvents = -1;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private long counterSkippedPurePaths = -1;

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private RulesetProvider rulesetProvider;

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private long bytesRead = 0;
    
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private long samplingBytesRead = 0;
    
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private long totalSampleBytesReceived = 0;

    /**
     * The process's CPU time.
     */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private volatile long processCpuTime = 0;

    /**
     * Whether this agent is excluded from the global agent time.
     */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private boolean excludedFromGlobalAgentTime = false;
    /**
     * The flag {@link #excludedFromGlobalAgentTime} is only calculated once for each
     * Agent.
     */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private boolean excludedFromGlobalAgentTimeCalculated = false;

    /**
     * Number of nodes in current PP
     */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private StatCounter purePathLength = new StatCounter();
    /**
     * Total number of nodes received from agent
     */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private long totalNodeCount = 0;

    // Indexed by statistics id and grown on demand by getStatistics, so it may hold null slots.
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private final Vector<StatCounter> statistics = new Vector<StatCounter>();
    /** Statistics agent */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter agentBufferStatistics = new StatCounter();
    /** Statistics collector/agent */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter collectorBufferStatistics = new StatCounter();
    /** Statistics AgentWaitTime */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter agentWaitTimeStatistics = new StatCounter();
    /** Statistics SudWaitTime */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter sudWaitTimeStatistics = new StatCounter();
    /** Slow Network Detector */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final SlowNetworkDetector slowNetworkDetector = new SlowNetworkDetector();

    /** Transaction Sampling Statistics: Agent Time spent in Sampling*/
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter transactionSamplingTimeStatistics = new StatCounter();
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter ambientSamplingTimeStatistics = new StatCounter();

    /** Transaction Sampling Statistics: Number of threads being suspended during sampling*/
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter transactionSamplingThreadsStatistics = new StatCounter();

    /** Transaction Sampling Statistics: Sampling Stack Depths*/
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter samplingStackDepthsStatistics = new StatCounter();
    /** Transaction Sampling Statistics: Thread Suspend time in milliseconds. */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private final StatCounter samplingThreadSuspendTimeStatistics = new StatCounter();
    /** Transaction Sampling Statistics: Agent time spent in sampling threads */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
	private long samplingThreadCpuTime;

	// Sub agents may hold the same table instance as their master.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory")
	private volatile MethodTable methodIdTable; // made volatile for the read in getMethodIdTable()

	@IgnoredBySerializers("ANY")
	private String browserName;
	@IgnoredBySerializers("ANY")
	private String agentKey;
	// Derived in putAllProperties from agent.subtechtype being "z".
	@IgnoredBySerializers("ANY")
	private volatile boolean zosAgent = false;
	// Derived in putAllProperties from mainframe.type being "zRemoteAgent", for main agents only.
	@IgnoredBySerializers("ANY")
	private boolean zosRemoteAgent = false;
	
	/**
	 *  Last known id of a latest node transformer
	 */
	@IgnoredBySerializers("ANY")
	private long mainframeTruncatedNodeTransformationId = -1;

	@ExcludeFromSerializer
	private AgentDisconnectState agentDisconnectState = AgentDisconnectState.UNKNOWN;

	/** the database connection pools the agent reported, by id */
	@ExcludeFromSerializer
	private final ConnectionPoolTable connectionPools = ConnectionPoolTable.newInstance();
    
	public AgentRecord(Version agentVersion, int id, String name, String hostName, int pid, int techtype, long timestamp, long syncTimeMillis, long syncOffsetTickcount, double ticks2ms, DriftProviderInterface driftProvider) {
        this.agentVersion = agentVersion;
        this.id = id;
        this.masterAgentId = -1;
        this.pid = pid;
        this.name = name;
        this.hostName = hostName;
        
        this.technologyType = techtype;
        this.timestamp = timestamp;
        this.syncTimeMillis = syncTimeMillis;
        this.syncOffsetTickcount = syncOffsetTickcount;
        this.ticks2ms = ticks2ms;
        this.driftProvider = driftProvider;
		if (DEBUG_DRIFT_CALCULATION.getValue())
        	LOGGER.log(DRIFT_LOG_LEVEL, "Created AgentRecord for agent '" + this.getInstanceName() + "'. " + getCurrentTimingString());
    }

    // Builds the record for a sub agent of mainAgent. Name, host and handshake timestamp always
    // come from the master. Version, technology type and timing also default to the master's
    // values, and each is replaced by its value from props only if that value parses. props may be
    // null.
    public static AgentRecord createSubAgentRecord(int id, AgentRecord mainAgent, Properties props, long mainframeCurrentTime){
    	// initialize agent version to master agent's agent version
    	Version agentVersion = mainAgent.agentVersion;

    	// set master process id
    	int pid = 0;

    	// set timing information, use sync timing from master agent
    	int techtype = mainAgent.technologyType;
    	long syncTimeMillis = mainAgent.syncTimeMillis;
    	long syncOffsetTickcount = mainAgent.syncOffsetTickcount;
    	double ticks2ms = mainAgent.ticks2ms;

    	// Default status
    	int status = 0;

    	// overwrite timing information if we have properties
    	if(props != null){
    		// update the time stamps if we got a sync offset
    		try {
    			if(props.containsKey("agent.syncOffsetTickcount")){
    				syncTimeMillis = mainframeCurrentTime;	// both offset and time must be given
    				syncOffsetTickcount = Long.parseLong(props.getProperty("agent.syncOffsetTickcount"));
    			}
    		} catch (NumberFormatException e) {
    			// ignore
    		}

    		// use ticks2ms frequency if we have it
    		try {
    			// The clock frequency in Hz becomes milliseconds per tick; for example, 1000.0 /
    			// 1,000,000 gives 0.001. A missing key makes parseLong throw
    			// NumberFormatException, so the master's factor is kept.
    			ticks2ms = 1000.0d / Long.parseLong(props.getProperty("agent.syncClockFrequency"));
    		} catch (NumberFormatException e) {
    			// ignore
    		}

    		// use ASID as PID if we have it
    		try {
    			// A missing or non-numeric value leaves pid at 0. subagent.pid is parsed next and
    			// wins when both values are numeric.
    			pid = Integer.parseInt(props.getProperty("mainframe.asid"));
    		} catch (NumberFormatException e) {
    			// ignore
    		}
    		
    		// use the sub agent PID if we have it
    		try {
    			pid = Integer.parseInt(props.getProperty("subagent.pid"));
    		} catch (NumberFormatException e) {
    			// ignore
    		}

    		try {
    			techtype = Integer.parseInt(props.getProperty("agent.techtype"));
    		} catch (NumberFormatException e) {
    			// ignore
    		}

    		try {
    			status = Integer.parseInt(props.getProperty("subagent.status"));
    		} catch (NumberFormatException e) {
    			// ignore
    		}

    		// Update version from the sub agent's version, if it is valid
    		String version = props.getProperty("agent.version"); 
    		if (version!= null) {
    			// A valid version has three or four numeric dot-separated parts, and a missing
    			// fourth part becomes 0; for example, "7.2.5" becomes 7.2.5.0. Any other form logs
    			// a warning and keeps the master's version.
    			String[] versions = version.split("\\.");
    			try {
    				int[] intVersions = new int[4];
    				if (versions.length < 3 || versions.length > 4)
    					throw new NumberFormatException();
    				for (int i = 0; i < 4; i++) { 
    					intVersions[i] = (i < versions.length) ?  Integer.parseInt(versions[i]) : 0;
    				}
    				agentVersion = new Version(intVersions[0], intVersions[1], intVersions[2], intVersions[3]);
    			} catch (NumberFormatException nfe) {
    				LOGGER.warning("Got invalid or incomplete version information from subAgent " + CommonFormatter.getAgentId(id) + ": " + version);
    			}
    		}
    	}
    	
    	if (AgentRecord.DEBUG_DRIFT_CALCULATION.getValue() && mainAgent.zosRemoteAgent)
    		LOGGER.info("Create new DriftCalculator for subAgent " + CommonFormatter.getAgentId(id) + ": subAgentRegistrationTime=" + mainframeCurrentTime);

    	// A sub agent of a z remote agent gets its own drift calculator, started at its
    	// registration time. Any other sub agent uses the very same drift provider object as its
    	// master.
    	final DriftProviderInterface driftProvider = (mainAgent.zosRemoteAgent) ? new DriftCalculator(mainframeCurrentTime) : mainAgent.driftProvider;

        AgentRecord rec = new AgentRecord(agentVersion, id, mainAgent.name, mainAgent.hostName,
        		pid, techtype,
        		mainAgent.timestamp,
        		syncTimeMillis, syncOffsetTickcount, ticks2ms,
        		driftProvider);
        
        // The master id has to be set before the properties are merged below. putAllProperties
        // derives zosRemoteAgent from mainframe.type only while isSubAgent() is false. With the id
        // already set, neither the inherited nor the sub agent's own mainframe.type can turn a sub
        // agent into a z remote agent.
        rec.masterAgentId = mainAgent.id;
        rec.subAgentRegistrationTimeMillis = mainframeCurrentTime;
        
        /** Init System profile info and aggregation info like main agent */
        rec.aggregationFlags = mainAgent.aggregationFlags;
        rec.aggregationMaskDirty = mainAgent.aggregationMaskDirty;
    	rec.methodIdTable = mainAgent.methodIdTable;
        rec.systemProfileMatchInfo = mainAgent.systemProfileMatchInfo;

        /** Set the initial state of the SUD */
        rec.setSubAgentStatus(status);
        
        // Cloning keeps the removals below from touching the master's own properties.
        final Properties inheritedProperties  = (Properties) mainAgent.properties.clone();
        
        if (mainAgent.isZosAgent()) {
	        inheritedProperties.remove("runtime.maxmemory");
	        inheritedProperties.remove("runtime.logical.processors");
	        inheritedProperties.remove("HiResClock");
	        inheritedProperties.remove("Hypervisor");
        }
                
        // The merge order decides which value wins, because every later put overwrites an earlier
        // one. The order is: the inherited master properties, then agent.id as the sub agent's hex
        // id, then the sub agent's own props, then the normalized agent.version. A subagent.status
        // inherited from the master therefore replaces the status set above unless props carries
        // its own. An inherited agent.subtechtype "z" also makes the sub agent a z/OS agent.
        rec.putAllProperties(inheritedProperties);
        
        rec.setProperty("agent.id", Integer.toHexString(id));
        
        if (props != null) {
            rec.putAllProperties(props);
            
            /* Append received version to subsystem agent properties */
            rec.setProperty("agent.version",agentVersion.toString());

            // update the name of the agent so the user sees a result
            rec.appendSubAgentName(props);
        }
        
        if (AgentRecord.DEBUG_DRIFT_CALCULATION.getValue())
        	LOGGER.log(DRIFT_LOG_LEVEL, "Created AgentRecord for agent '" + rec.getInstanceName() + "'. " + rec.getCurrentTimingString());
        return rec;
    }
    
    // Appends "[subsystem-node]" to the name. The subsystem comes from subagent.name, or else from
    // mainframe.subsystem, which also sets agent.type to "sub" if that is unset. Everything up to
    // and including the first ']' is dropped. For example, "App" with mainframe.subsystem "A]B1",
    // node "n1" and no mainframe.type becomes "App[B1-n1]". Without a subsystem or node, the name
    // still gets "[]".
    private void appendSubAgentName(Properties props) {
        name += "[";

        String subSystemName = props.getProperty("subagent.name");
        if (subSystemName == null) {
			subSystemName = props.getProperty("mainframe.subsystem");
			if (props.getProperty("agent.type") == null && subSystemName != null) {
				setProperty("agent.type", "sub");
			}
		}
        if (subSystemName != null && subSystemName.indexOf(']') != -1) {
            subSystemName = subSystemName.substring(subSystemName.indexOf(']') + 1);
        }

        if (subSystemName != null) {
            final String subSystemType = props.getProperty("mainframe.type");

            if (subSystemType != null) {
            	String prefix = AgentPropertyUtils.zSubSystemTypeToSubSystemString(subSystemType);
            	
				// IMS Connect uses the job name in place of the subsystem name. IMS application
				// regions keep the subsystem name and append "-" and the region id.
				if (AgentPropertyUtils.isSubSystemTypeImsConnect(subSystemType)) {
					subSystemName = prefix + props.getProperty("mainframe.jobname");
				} else {
					subSystemName = prefix + subSystemName;
	                if (AgentPropertyUtils.isSubSystemTypeImsApplication(subSystemType))  // special treatment for DLI ims app regions
	                    subSystemName += "-" + props.getProperty("mainframe.regionid");                            	
				}
            }

            name += subSystemName;
        }

        String subSystemSubName = props.getProperty("agent.environment.detectedNodeName");
        if (subSystemSubName != null) {
        	name += "-" + subSystemSubName;
        }

        name += "]";
    }

    private static final AtomicInteger agentCounter = new AtomicInteger(0);
    // A number is drawn from the static counter for every object created, including those made by
    // the no-arg deserialization constructor. Numbers are therefore unique only within this JVM,
    // and the field is transient.
    private final transient int agentNum = agentCounter.getAndIncrement();

    public int getAgentNum() {
        return agentNum;
    }

	/**
	 * If this flag is true then the agent is a z platform agent although it could also be a subAgent
	 * 
	 * @return true, if agent is a zos agent. For explicit check for master agent, use isSubAgent() 
	 */
    public boolean isZosAgent() {
        return zosAgent;
    }

    /**
     * Returns true if this is a sub agent
     * @return true if master agent id is not -1, otherwise false
     */
    public boolean isSubAgent() {
		return masterAgentId != -1;
	}
    
    
    /** Return master agent id or -1 if own master */
    public int getMasterAgentId() {
        return masterAgentId;
    }

	public void setMasterAgentId(int masterAgentId) {
		this.masterAgentId = masterAgentId;
	}
    
    /**
     * This AgentRecord constructor is used for comparisons.
     * @param timestamp the time of the agent handshake, required to check whether an AgentRecord was sent by an agent that is "older" or more recently started
     * @param syncTimeMillis {@link AgentRecord#syncTimeMillis}
     * @param syncOffsetTickcount {@link AgentRecord#syncOffsetTickcount}
     */
    public AgentRecord(long timestamp, long syncTimeMillis, long syncOffsetTickcount) {
    	this.timestamp = timestamp;
		this.syncTimeMillis = syncTimeMillis;
		this.syncOffsetTickcount = syncOffsetTickcount;
		
        if (DEBUG_DRIFT_CALCULATION.getValue())
        	LOGGER.log(DRIFT_LOG_LEVEL, "Created AgentRecord for agent '" + this.getInstanceName() + "'. " + getCurrentTimingString());
    }

    public void setPossessedCapabilities(AbstractCapabilities possessedCapabilities) {
		this.possessedCapabilities = possessedCapabilities;    	
    }    
    
    
    /**
     * @return the dynamic agent capabilities, or null if none were received
     */
    public AbstractCapabilities getPossessedCapabilities()  {
		return this.possessedCapabilities;
	}

    
    /**
     * Check if aggregation is enabled for the given sensor type (JDBC or Ado.Net)
     * @param sensorConfigurations the current sensorConfigurations to check
     * @param sensorType the sensortype to check (either JDBC or Ado.Net)
     * @return true, if the aggregation is enabled, otherwise false
     */
	@SuppressWarnings("unchecked")
	public boolean getAggregationEnabled(final SensorConfigurations sensorConfigurations, final Sensor.SensorType sensorType) {
		
		// check if we have a list of sensor configurations matching the current AgentRecord
		final Collection<?> configs = sensorConfigurations.getSensorConfigurations(sensorType);
		if (configs == null)
			return false;

		// only the first configuration is checked for the property we are looking for
		final Iterator<?> iterator = configs.iterator();
		if (iterator.hasNext()) {
			
			final Collection<?> listProperties = ((SensorConfig) iterator.next()).getSensorProperties();
			if (listProperties == null)
				return false;

			for (SensorProperty cfgprop : (Collection<SensorProperty>) listProperties) {
				
				switch (sensorType) {
					case jdbc:
						if (cfgprop.getType().equals(SensorProperty.SensorPropertyType.JDBCSensorProperty)) {
							final JDBCSensorProperty prop = (JDBCSensorProperty)cfgprop;
							return prop.isEnableAggregation();
						}
						break;
					case adodotnet:
						if (cfgprop.getType().equals(SensorProperty.SensorPropertyType.AdoDotNetSensorProperty)) {
							final DotNetAdoSensorProperty prop = (DotNetAdoSensorProperty)cfgprop;
							return prop.isEnableStatementAggregation();
						}
						break;
					default:
						return false;
				}	
			}
		}
		
		return false;
	}
    
    /**
     * Initializes an AgentRecord that was created with the empty AgentRecord() constructor
     * during deserialization.
     *
     * @param agentVersion {@link AgentRecord#agentVersion}
     * @param id {@link AgentRecord#id}
     * @param name {@link AgentRecord#name}
     * @param hostName {@link AgentRecord#hostName}
     * @param pid {@link AgentRecord#pid}
     * @param techtype {@link AgentRecord#technologyType}
     * @param ticks2ms {@link AgentRecord#ticks2ms}
     * @param driftProvider {@link AgentRecord#driftProvider}
     */
    public void initDeserializedRecoveryAgentRecord(Version agentVersion, int id, String name, String hostName, int pid, int techtype, double ticks2ms, DriftProviderInterface driftProvider) {
        this.agentVersion = agentVersion;
        this.id = id;
        this.pid = pid;
        this.name = name;
        this.hostName = hostName;

        technologyType = techtype;
        this.ticks2ms = ticks2ms;

        this.driftProvider = driftProvider;
        
        if (DEBUG_DRIFT_CALCULATION.getValue())
        	LOGGER.log(DRIFT_LOG_LEVEL, "Updated AgentRecord for agent '" + this.getInstanceName() + "'. " + getCurrentTimingString());
    }

    /**
     * This constructor is used for deserialization.
     */
    public AgentRecord() {
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AgentRecord other = (AgentRecord) obj;
        if (id != other.id) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (hostName == null) {
            if (other.hostName != null) {
                return false;
            }
        } else if (!hostName.equals(other.hostName)) {
            return false;
        }
        if (timestamp != other.timestamp) {
            return false;
        }
        return true;
    }

    /**
     * This method is used to recognize changes to an agent, in that case it has to be (re)aggregated
     * This is different from {@link #equals(Object)} as it does not use {@link #timestamp} and {@link #id}
     */
    public boolean equalsForAggregation(AgentRecord other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (pid != other.pid)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (hostName == null) {
			if (other.hostName != null)
				return false;
		} else if (!hostName.equals(other.hostName))
			return false;
		return true;
    }

    /* Create Agent info for virtual agent */
    public AgentInfo createAgentInfo() {
    	return createAgentInfo(null);
    }
    public Date getStartupDate() {
    	// Sub agents report their collector registration time, because their syncTimeMillis may be
    	// the master's.
    	return new Date((isSubAgent()) ? subAgentRegistrationTimeMillis : syncTimeMillis);
    }

    public AgentInfo createAgentInfo(CollectorInfo collectorInfo) {
        AgentInfo agentinfo = new AgentInfo(collectorInfo);
        agentinfo.setName(name);
        agentinfo.setHost(hostName);
        agentinfo.setProcessId(pid);
        agentinfo.setTimestamp(timestamp);
        agentinfo.setAgentTechnology(technologyType);
        agentinfo.setStartupDate(getStartupDate());
        agentinfo.setVirtualDate(new Date(getVirtualAgentTime(getCurrentTickcount())));
        agentinfo.setAgentId(id);
        agentinfo.setMasterAgentId(masterAgentId);

        agentinfo.setTotalExecutionTime(getTotalExecutionTime());
        agentinfo.setTotalCpuTime(getTotalCpuTime());
        agentinfo.setTotalPurePathCount(getTotalPurePathCount());
        agentinfo.setProperties(getProperties());

        agentinfo.setEventCount(agentState.getEventCount());
        agentinfo.setClassLoadCount(agentState.getClassLoadCount());
        agentinfo.setTotalClassLoadCount(agentState.getTotalClassLoadCount());
        agentinfo.setConnected(agentState.isConnected());
        agentinfo.setStartupCompleted(agentState.isStartupCompleted());
        agentinfo.setHotUpdateable(agentState.isHotUpdateable());
        agentinfo.setHotUpdateCritical(agentState.isHotUpdateCritical());
        agentinfo.setLicenseInformation(agentState.getLicenseInformation());
        agentinfo.setCapture(agentState.isCapture());
        agentinfo.setSyncThreshold(agentState.getSyncThreshold());
        agentinfo.setCaptureCPUTimes(agentState.isCaptureCPUTimes());

        agentinfo.setLicenseFlags(agentState.getLicenseFlags());
        agentinfo.setLicenseOk(agentState.isLicenseOk());
        agentinfo.setInstrumentorTimeMillis(agentState.getInstrumentorTimeMillis());
        agentinfo.setInstrumentationCacheHits(agentState.getInstrumentationCacheHits());
        agentinfo.setInstrumentationCacheMisses(agentState.getInstrumentationCacheMisses());

        agentinfo.setSystemProfileName(systemProfileMatchInfo.getSystemProfileName());
        agentinfo.setConfigurationId(systemProfileMatchInfo.getConfigurationName());
        agentinfo.setAgentGroupId(systemProfileMatchInfo.getAgentGroupId());
        agentinfo.setAgentMappingId(systemProfileMatchInfo.getAgentMappingId());
        agentinfo.setInternalSystemSequenceNumber(systemProfileMatchInfo.getInternalSystemSequenceNumber());
        agentinfo.setCounterSkipEvents(counterSkippedEvents);
        agentinfo.setCounterSkipExecPaths(counterSkippedPurePaths);
        agentinfo.setPossessedCapabilities(this.possessedCapabilities);
        agentinfo.setSubAgentStatus(subAgentStatus);
        agentinfo.setAgentDisconnectState(agentDisconnectState);
        return agentinfo;
    }

    public double ticksToMillis(long ticks) {
        // convert ticks into ms
        return ticks * ticks2ms;
    }

    public double ticksToTime(long ticks) {
        // ticks relative to the sync offset, converted to ms
        return (ticks - syncOffsetTickcount) * ticks2ms;
    }

    public long ticksToTimeMillis(long ticks) {
        // The fractional part is truncated before the sync time and the current drift are added.
        // For example, 1,500.7 ms becomes 1,500 + syncTimeMillis + drift. driftProvider must be
        // set.
        return (long) ticksToTime(ticks) + syncTimeMillis + driftProvider.getDriftTimeMillis();
    
    }

    public long getVirtualAgentTime(long ticks) {
        // This is the same formula as ticksToTimeMillis, but it adds the minimum drift instead of
        // the current drift.
        return (long) ticksToTime(ticks) + syncTimeMillis + driftProvider.getMinDriftTimeMillis();    
        
    }
    
    public void logSyncTime() {
        LOGGER.info("  Agent.syncTimeMillis:      " + syncTimeMillis);
        LOGGER.info("  Agent.syncOffsetTickcount: " + syncOffsetTickcount);
        LOGGER.info("  Agent.ticks2ms:            " + ticks2ms);
        if (driftProvider != null)
        	LOGGER.info("  Agent.driftTimeMillis:     " + driftProvider.getDriftTimeMillis());
    }

    public double normalizeTime(double timeFromSudInMs) {
        /* convert the sud times (which are relative to the sync time in ms)
       	 * to global ones by adding the sync time and the drift
       */
       return timeFromSudInMs + syncTimeMillis + driftProvider.getDriftTimeMillis();
    } 

    public double cpuclocksToTime(long cpuclocks) {
        // convert nanoseconds into ms
        return cpuclocks / 1.0E6d; 	// divide by 1,000,000
    }

	public int getDriftTimeMillis() {
		return (int) driftProvider.getDriftTimeMillis();
	}

    public AgentState getAgentState() {
        return agentState;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long val) {
        timestamp = val;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Collection<String> getHostGroupAndLabelIds() {
		return hostGroupAndLabelIds;
	}

	public void setHostGroupAndLabelIds(Collection<String> hostGroupAndLabelIds) {
		this.hostGroupAndLabelIds = hostGroupAndLabelIds;
	}

    public void setId(int id) {
        this.id = id;
    }

    public int getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(int techtype) {
        this.technologyType = techtype;
    }

    public SystemProfileMatchInfo getSystemProfileMatchInfo() {
        return systemProfileMatchInfo;
    }

    public void setSystemProfileMatchInfo(SystemProfileMatchInfo systemProfileMatchInfo) {
        this.systemProfileMatchInfo = systemProfileMatchInfo;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /* RTA: Set adjusted timestamp for RTA display if we have calibration points */
    public void setCurrentTickcount(long currentTickcount) {
    	this.currentTickcount = currentTickcount;
        if (driftProvider != null)
        	timestampForRta = getVirtualAgentTime(currentTickcount);    	
		lastTickcountUpdateTimestamp = System.currentTimeMillis();
	
		if (DEBUG_GLOBAL_AGENT_TIME.getValue())
			LOGGER.info("* Setting agent time for " + this.getAgentKey() + ": " + currentTickcount + " (" + timestampForRta + ")");
    }

	// Holds -1 until setCurrentTickcount is first called.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory") 
    private volatile long currentTickcount = -1;
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private volatile long lastTickcountUpdateTimestamp = System.currentTimeMillis();
	/** Timer for logging missing tickcount updates from RTas for agent */
    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private volatile long lastMissingTickcountLogTimestamp;

	// Holds -1 until a tickcount is set while a drift provider is present.
	@ExcludeFromSerializer("com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory") 
	private volatile long timestampForRta = -1;
	
    public long getCurrentTickcount() {
        return currentTickcount;
    }

    public long getLastTickcountUpdateTimestamp() {
    	return lastTickcountUpdateTimestamp;
    }

    public long getLastMissingTickcountUpdateLogTimestamp() {
    	return lastMissingTickcountLogTimestamp;
    }

    public void setLastMissingTickcountLogTimestamp(long origTime) {
    	this.lastMissingTickcountLogTimestamp = origTime;
    }

    @Override
    public String toString() {
    	return getInstanceName();
    }

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private String instanceName;
    /**
	 * @return a combination of name(@host:port) that uniquely identifies an agent
	 */
    public final String getInstanceName() {
        // Computed on the first call and cached. Later changes through setName, setHostName,
        // setPid or appendSubAgentName do not alter an already cached value.
        if (this.instanceName == null)
        	this.instanceName = CommonFormatter.getAgentInstanceName(name, hostName, pid);	
        return this.instanceName;
    }

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private String instanceNameNoPid;
    /**
	 * @return a combination of name(@host) that uniquely identifies an agent without its pid
	 */
    public final String getInstanceNameNoPid() {
        if (this.instanceNameNoPid == null)
        	this.instanceNameNoPid = CommonFormatter.getAgentInstanceName(name, hostName);
        return this.instanceNameNoPid;
    }
 
    public final void logTime(long ticks, long nowMillisWithNetwork, long nowMillisWithoutNetwork) {
    	// The elapsed values are computed only when the drift log level is enabled.
    	if (LOGGER.isLoggable(DRIFT_LOG_LEVEL)) {
            long ticksElapsed = ticks - syncOffsetTickcount;
            long millisElapsed = nowMillisWithNetwork - syncTimeMillis;
            long millisElapsedWONW = nowMillisWithoutNetwork - syncTimeMillis;
            double millisElapsedFromTicks = ticksElapsed * ticks2ms;
        	LOGGER.log(DRIFT_LOG_LEVEL, "Updated agent drift for agent " + this.getInstanceName());
        	LOGGER.log(DRIFT_LOG_LEVEL, " would the computer be using 1kHz for a tick, it would be 1");
        	LOGGER.log(DRIFT_LOG_LEVEL, " ticks2ms: " + ticks2ms);
        	LOGGER.log(DRIFT_LOG_LEVEL, " elapsed ticks on the agent since handshake: " + ticksElapsed);
        	LOGGER.log(DRIFT_LOG_LEVEL, " elapsed ms on server since handshake: " + millisElapsed);
        	LOGGER.log(DRIFT_LOG_LEVEL, " elapsed ms on agent (via tick2ms) since handshake:" + millisElapsedFromTicks);

        	LOGGER.log(DRIFT_LOG_LEVEL, " elapsed ms on server without network: " + millisElapsedWONW);

        	// this is the difference when "subtracting" the agents clock from the servers clock
        	LOGGER.log(DRIFT_LOG_LEVEL, " tick <-> server network: " + (millisElapsedWONW - millisElapsedFromTicks));
        }
    }    
 
    public double getTotalExecutionTime() {
        return totalExecutionTime;
    }

    public double getTotalCpuTime() {
        return totalCpuTime;
    }

    public long getTotalPurePathCount() {
        return totalPurePathCount.get();
    }
    
    public void addExecutionTime(double delta) {
    	// Negative deltas are dropped, so the total never decreases.
    	if (delta < 0)
    		return; 
        totalExecutionTime += delta;
    }

    public void addCpuTime(double delta) {
    	if (delta < 0)
    		return;
        totalCpuTime += delta;
    }

    public void addPurePathCount(long delta) {
        totalPurePathCount.addAndGet(delta);
    }

    @ExcludeFromSerializer({"com.dynatrace.diagnostics.collector.shared.protocol.server.CollectorEventChannelSerializationFactory",
            "com.dynatrace.diagnostics.collector.recovery.RecoverySerializationFactory"})
    private boolean agentUninitializedLogged;

    public boolean isAgentUninitializedLogged() {
        return agentUninitializedLogged;
    }

    public void setAgentUninitializedLogged(boolean agentUninitializedLogged) {
        this.agentUninitializedLogged = agentUninitializedLogged;
    }

    public int getSystemSequenceNumber() {
        return systemProfileMatchInfo.getInternalSystemSequenceNumber();
    }

    public boolean isAgentMappedToSession() {
        return systemProfileMatchInfo.hasValidSystemSequenceNumber();
    }

    public void setSubAgentStatus(int status) {
		this.subAgentStatus = status;
	}

	public int getSubAgentStatus() {
		return subAgentStatus;
	}
	
	public Version getAgentVersion() {
		return agentVersion;
	}

	public void setAgentVersion(Version agentVersion) {
		this.agentVersion = agentVersion;
	}

    /**
     * Accessor used for serialization.
     */
    public long getSyncTimeMillisSerializer() {
        return syncTimeMillis;
    }

    public void setSyncTimeMillisSerializer(long syncTimeMillis) {
        this.syncTimeMillis = syncTimeMillis;
    }

    /**
     * Accessor used for serialization.
     */
    public long getSyncOffsetTickcountSerializer() {
        return syncOffsetTickcount;
    }

    public void setSyncOffsetTickcountSerializer(long syncOffsetTickcount) {
        this.syncOffsetTickcount = syncOffsetTickcount;
    }

    /**
     * Accessor used for serialization.
     */
    public double getTicks2msSerializer() {
        return ticks2ms;
    }

    public void setTicks2msSerializer(double ticks2ms) {
        this.ticks2ms = ticks2ms;
    }

    /**
     * Accessor used for serialization.
     */ 
    public long getSubAgentRegistrationTimeMillisSerializer() {
		return subAgentRegistrationTimeMillis;
	}
    
    public void setSubAgentRegistrationTimeMillisSerializer(long subAgentRegistrationTimeMillis) {
		this.subAgentRegistrationTimeMillis = subAgentRegistrationTimeMillis;
	}

	public void setProperty(String key, String value) {
		assert properties != null;
		properties.setProperty(key, value);
	}

	public String getProperty(String key, String def) {
		if (properties != null)
			return properties.getProperty(key, def);
		return null;
	}

	public Properties getProperties() {
		return properties;
	}
    
	/**
	 * Returns true if the updated had some different new values in it that weren't the same previously
	 * 
	 * @param newProperties new values for merging
	 * @return true if at least one value changed, otherwise false
	 */
	public boolean putAllProperties(Properties newProperties) {
		// Every entry is stored, but only keys that are new or whose value differs count as a
		// change and get the special handling below. Merging an identical set therefore returns
		// false and has no side effects. mainframe.type is ignored for sub agents, so
		// masterAgentId must be set before merging.
		boolean oneChanged = false;
		for (Map.Entry<Object, Object> entry : newProperties.entrySet()) {
			final Object key = entry.getKey();
			final Object value = entry.getValue();
			
			final Object old = this.properties.put(key, value);
			// all items that are the same
			if (old != null && value.equals(old))
				continue;
			
			oneChanged = true;
				
			// Special treatment, if  new properties contain subagent.status = Connecting or others
			if (key.equals("subagent.status")) {
				this.setSubAgentStatus(Integer.parseInt((String)value));
			}
			
			// Special treatment if new properties contain agent.subtechtype = z in which case the agent is an zOS agent
			else if (key.equals("agent.subtechtype")) {
				this.zosAgent = value.equals("z");
			} else if (key.equals("mainframe.type") && !this.isSubAgent()) {
				this.zosRemoteAgent = value.equals("zRemoteAgent");
			}
		}
		return oneChanged;
	}

	public void setDriftProvider(DriftProviderInterface driftProvider) {
		this.driftProvider = driftProvider;
	}

	public DriftProviderInterface getDriftProvider() {
		return driftProvider;
	}

	public void addSkipEvents(long skipCounterDelta) {
		// -1 means no skip count has been reported yet. The first delta starts from 0, so -1
		// followed by adding 3 gives 3.
		if (counterSkippedEvents < 0) {
			counterSkippedEvents = 0;
		}
		counterSkippedEvents += skipCounterDelta;
	}

	public void addSkipPurePaths(long skipCounterDelta) {
		if (counterSkippedPurePaths < 0) {
			counterSkippedPurePaths = 0;
		}
		counterSkippedPurePaths+=skipCounterDelta;
	}

	public void addBytesRead(final int delta) {
		bytesRead += delta;
	}
	
	/** Add bytes read for sampling/ambient data */
	public void addSamplingBytesRead(final int delta) {
		samplingBytesRead += delta;
	}


	// Reads and resets, returning the bytes added since the previous call. For example, adding 100
	// and then 50 returns 150, and a following call returns 0.
	public long getTotalBytesRead() {
		final long ret = bytesRead;
		bytesRead = 0;
		return ret;
	}

	/** Returns and resets the bytes read for sampling/ambient data */
	public long getTotalSamplingBytesRead() {
		final long ret = samplingBytesRead;
		samplingBytesRead = 0;
		return ret;
	}

	public long getCounterSkippedEvents() {
		return counterSkippedEvents;
	}

	public long getCounterSkippedPurePaths() {
		return counterSkippedPurePaths;
	}

	public AgentGroupReference getAgentGroup() {
		return systemProfileMatchInfo.getAgentGroup();
	}

    @Override
    public void systemProfileChanged(CoreApplicationConfig<? extends CoreApplicationProfileConfig> oldConfig, CoreApplicationConfig<? extends CoreApplicationProfileConfig> newConfig) {
        // Records without match info ignore profile changes and keep their current aggregation
        // mask.
        if (systemProfileMatchInfo == null) {
            // ignore change
            return;
        }
    	systemProfileMatchInfo.systemProfileChanged(oldConfig, newConfig);
    	systemProfileChanged0();
    	// The mask is marked dirty after the match info has taken the new config. The next
    	// aggregation query then recomputes the flags from the new profile.
    	aggregationMaskDirty = true;
	}

    protected void systemProfileChanged0() {
        // nothing to do
    }

	@SuppressWarnings("unchecked")
	public CoreApplicationConfig<? extends CoreApplicationProfileConfig> getSystemProfile() {
		if (systemProfileMatchInfo == null)
			return null;
		return (CoreApplicationConfig<? extends CoreApplicationProfileConfig>) systemProfileMatchInfo.getSystemProfile();
	}

	public RulesetProvider getRulesetProvider() {
		return rulesetProvider;
	}

	public void setRulesetProvider(RulesetProvider rulesetProvider) {
		this.rulesetProvider = rulesetProvider;
	}

	public void updatePurePathLength(int nodesInPP) {
		purePathLength.add(nodesInPP);
	}
	
	public StatCounter getPurePathLength() {
		return purePathLength;
	}
	
	public void resetPurePathLength() {
		purePathLength.reset();
	}

	public void incTotalNodeCount() {
		totalNodeCount++;
	}

	public long getTotalNodeCount() {
		return totalNodeCount;
	}
	
	public void setProcessCpuTime(long processCpuTime) {
		this.processCpuTime = processCpuTime;
	}

	public long getProcessCpuTime() {
		return processCpuTime;
	}

	public StatCounter getAgentBufferStatistics() {
		return agentBufferStatistics;
	}

	public StatCounter getStatistics(final int id) {
		// The vector is grown to id + 1 with null slots, and counters are created only when asked
		// for. For example, id 5 on an empty vector gives size 6, with slots 0 to 4 still null.
		if (id >= statistics.size()) {
			statistics.setSize(id + 1);
		}
		StatCounter ret = statistics.get(id);
		if (ret == null) {
			ret = new StatCounter();
			statistics.set(id, ret);
		}
		return ret;
	}

	public StatCounter getCollectorBufferStatistics() {
		return collectorBufferStatistics;
	}

	public StatCounter getSudWaitTimeStatistics() {
		return sudWaitTimeStatistics;
	}

	public StatCounter getAgentWaitTimeStatistics() {
		return agentWaitTimeStatistics;
	}

	public boolean isExcludedFromGlobalAgentTime() {
		// agent.exclude.from.global.agent.time is read only once, and later property changes are
		// ignored. A missing value, or anything other than "true" in any case, means false.
		if (this.excludedFromGlobalAgentTimeCalculated)
			return this.excludedFromGlobalAgentTime;

		this.excludedFromGlobalAgentTime = Boolean.parseBoolean(properties
				.getProperty("agent.exclude.from.global.agent.time",
						"false"));

		this.excludedFromGlobalAgentTimeCalculated = true;
		return this.excludedFromGlobalAgentTime;
	}

	public SlowNetworkDetector getSlowNetworkDetector() {
		return slowNetworkDetector;
	}

	public boolean isInteractiveLicensed() {
		return agentState.isInteractiveLicensed();
	}

	public boolean ignoreAgentForLicenseCheck() {
		boolean ignore = false;
		// The agent is ignored once no tickcount update has arrived for longer than
		// AGENT_SHUTDOWN_TIMEOUT, measured in wall-clock milliseconds.
		if (System.currentTimeMillis() - this.getLastTickcountUpdateTimestamp() > CollectorServerConstants.AGENT_SHUTDOWN_TIMEOUT
				) {
			ignore = true;
		}
		return ignore;
	}

	public boolean isAgentInstrumented() {
		// A missing property counts as OK, and both OK and UNKNOWN count as instrumented. A
		// non-numeric value throws NumberFormatException.
		final int agentInstrumentationState = Integer.parseInt(properties
				.getProperty("agent.instrumentationState",
						"" + BaseConstants.InstrumentationState.OK.id));

		final BaseConstants.InstrumentationState agentInstrumentationStateEnum = BaseConstants.InstrumentationState
				.valueOf(agentInstrumentationState);

		return (agentInstrumentationStateEnum == BaseConstants.InstrumentationState.OK || (agentInstrumentationStateEnum == BaseConstants.InstrumentationState.UNKNOWN));
	}
	
	public final String getCurrentTimingString() {
		return "Current Timing State: syncTimeMillis=" + this.syncTimeMillis + ", syncOffsetTickcount=" + this.syncOffsetTickcount + ", ticks2ms=" + this.ticks2ms + ", lastTickcount=" + this.currentTickcount;		
	}

	public final long getTotalSampleBytesReceived() {
		return totalSampleBytesReceived;
	}

	public final void incTotalSampleBytesReceived(final int bytesReceived) {
		this.totalSampleBytesReceived += bytesReceived;
	}
	
	public final MethodTable getMethodIdTable() {
		// This is double-checked lazy creation. The field is volatile so that a thread skipping
		// the lock never sees a partly built table.
		if (methodIdTable == null) {
			synchronized (this) {
				if (methodIdTable == null)
					methodIdTable = new MethodTable();
			}
		}
		return methodIdTable;
	}

	public final MethodRecord addMethodRecord(final int methodId, final MethodRecord methodRecord) {
		return getMethodIdTable().add(methodId, methodRecord);
	}
	
	/** Set the method id table based on a copy from another agent record. */
	public final void setMethodIdTable(MethodTable methodTable) {
		assert methodTable != null; 
		this.methodIdTable = methodTable;
	}

	public long getSamplingThreadCpuTime() {
		return samplingThreadCpuTime;
	}

	public void setSamplingThreadCpuTime(long samplingThreadCpuTime) {
		this.samplingThreadCpuTime = samplingThreadCpuTime;
	}

	public StatCounter getTransactionSamplingTimeStatistics() {
		return transactionSamplingTimeStatistics;
	}

	public StatCounter getAmbientSamplingTimeStatistics() {
		return ambientSamplingTimeStatistics;
	}

	public StatCounter getTransactionSamplingThreadsStatistics() {
		return transactionSamplingThreadsStatistics;
	}

	public StatCounter getSamplingStackDepthsStatistics() {
		return samplingStackDepthsStatistics;
	}

	public StatCounter getSamplingThreadSuspendTimeStatistics() {
		return samplingThreadSuspendTimeStatistics;
	}

	public long getTimestampForRta() {
		return timestampForRta;
	}
	
	public String getBrowserName() {
		// The result is cached after the first call, including the empty string. Browser
		// properties added later are therefore not picked up. A name containing "internet" in any
		// case yields "IE <version>" and every other name yields "FF <version>". For example,
		// "Internet Explorer" with version "9" gives "IE 9"; a missing version leaves "FF " with a
		// trailing space.
		if (browserName == null) {
			// Resolve browser name
			final String name = getProperty("browser.name", null);
			final String version = getProperty("browser.version", "");
			
			if (name != null) {
				// Make lower case and check for IE / firefox
				final String lowerName = name.toLowerCase();
				if (lowerName.contains("internet")) {
					browserName = "IE " + version;
				} else {
					browserName = "FF " + version;
				}				
			} else {
				browserName = "";
			}
		}
		return browserName;
	}

	/**
	 * Returns an agent key to identify a specific agent, usually of use with RTA.
	 * 
	 * The agent key looks like this: agent name.host name.source group key id
	 * It is only cached if the agent has an agent group and no default profile, otherwise null is returned.
	 * @return specific agent key
	 */
	public String getAgentKey() {
		// The key is rebuilt on every call until it can be cached. Without an agent group, or with
		// the default profile, it is not stored and null is returned. For example, name "App" and
		// host "h1" give "App.h1." followed by the group's key id.
		if (agentKey == null) {
			final AgentGroupReference sourceGroupId = getSourceGroupId();
			final StringBuilder strbuf = new StringBuilder(128);
			strbuf.append(getName()).append(".").append(getHostName()).append(".").append(sourceGroupId.getKeyId());
			if (this.systemProfileMatchInfo.getAgentGroup() != null && !this.systemProfileMatchInfo.isDefaultProfile())
				agentKey = strbuf.toString();
		}
		return agentKey; 
	}
	
	public long getMainframeTruncatedNodeTransformationId() {
		return mainframeTruncatedNodeTransformationId;
	}
	
	public void setMainframeTruncatedNodeTransformationId(long mainframeTruncatedNodeTransformationId) {
		this.mainframeTruncatedNodeTransformationId = mainframeTruncatedNodeTransformationId;
	}

	/**
	 * Get Id from source agent group. Uses predefined All agent groups if agent record does not
	 * have a system profile assigned
	 * 
	 * @return the id of the agent group, never null
	 */
	public AgentGroupReference getSourceGroupId() {
		final AgentGroupReference sourceGroupId = getAgentGroup();
		// The fallback to all agent groups means callers never receive null.
		return sourceGroupId == null ? ClientServerConstants.ALL_AGENT_GROUPS : sourceGroupId;
	}
	
	private boolean getAggregationFlag(final int flag) {
		return FlagUtils.isFlagSet(aggregationFlags, flag);
	}
	
	private void setAggregationFlag(final int flag, final boolean value) {
		if (value) {
			aggregationFlags = FlagUtils.setFlag(aggregationFlags, flag);
		} else {
			aggregationFlags = FlagUtils.clearFlag(aggregationFlags, flag);
		}
	}
	
	private void setJdbcAggregationFlag(final boolean enabled) {
		// Flag value 1 must match the read in isJdbcAggregationEnabled.
		setAggregationFlag(1, enabled);
	}
	
	private void setAdoDotNetAggregationFlag(final boolean enabled) {
		// Flag value 2 must match the read in isAdoDotNetStatementAggregationEnabled.
		setAggregationFlag(2, enabled);
	}
	
	/**
	 * Checks if the aggregation enabled bitmask needs to be / can be updated and updates it's content if so.
	 * 
	 * @return true if the mask was updated/recreated, otherwise false
	 */
	public boolean updateAggregationEnabledMask() {
		// check if we need to update (this is regardless whether we can)
		if (!aggregationMaskDirty) {
			return false;
		}
		CoreApplicationProfileConfig profile = getSystemProfileMatchInfo().getConfiguration();
		if (profile == null) {
			// we can't update in this case
			return false;
		}
		AgentMappingReference mapping = getSystemProfileMatchInfo().getAgentMapping();
		if (mapping == null) {
			// we can't resolve settings this way
			return false;
		}
		
		final AgentSettingsConfig settings = profile.getAgentSettingsConfig(mapping);
		if (settings == null) {
			return false;
		}
				
		final SensorConfigurations sensorConfigurations = settings.getSensorConfigurations();
		if (sensorConfigurations == null) {
			return false;
		}
		
		final boolean enableJdbcAggregation = getAggregationEnabled(sensorConfigurations, Sensor.SensorType.jdbc);
		final boolean enableAdoDotNetAggregation = getAggregationEnabled(sensorConfigurations, Sensor.SensorType.adodotnet);		
		setJdbcAggregationFlag(enableJdbcAggregation);
		setAdoDotNetAggregationFlag(enableAdoDotNetAggregation);
				
		// and of course unset marker
		aggregationMaskDirty = false;
		
		return true;		
	}
		
	/**
	 * Returns true if aggregation is enabled for that jdbc sensor for this agent record, otherwise false
	 * 
	 * @return true if jdbc aggregation is enabled, otherwise false
	 */
	public boolean isJdbcAggregationEnabled() {
		updateAggregationEnabledMask();
		return getAggregationFlag(1);
	}

	/**
	 * Returns true if aggregation is enabled for that ado.net sensor for this agent record, otherwise false
	 * 
	 * @return true if ado.net aggregation is enabled, otherwise false
	 */
	public boolean isAdoDotNetStatementAggregationEnabled() {
		updateAggregationEnabledMask();
		return getAggregationFlag(2);
	}
	
	public Map<String, Object> getHadoopTags() {
		
		Map<String, Object> tags = null;
		// Returns null when none of the hadoop properties is set. The map is created only when the
		// first present value is found.
		tags = putHadoopTag(tags, "hadoop.job.id", "HadoopJobId");
		tags = putHadoopTag(tags, "hadoop.job.name", "HadoopJobName");
		tags = putHadoopTag(tags, "hadoop.phase", "HadoopPhase");
		tags = putHadoopTag(tags, "hadoop.pool", "HadoopPool");
        tags = putHadoopTag(tags, "hadoop.user", "HadoopUser");
		tags = putHadoopTag(tags, "hadoop.queue", "HadoopQueue");
		
		return tags;
	}

	private Map<String, Object> putHadoopTag(Map<String, Object> tags, String propertyKey, String tagKey) {
		if (properties == null)
			return tags;
		String value = properties.getProperty(propertyKey, null);
		if (value == null)
			return tags;
		if (tags == null)
			tags = new MiniMap<String, Object>(5);
		tags.put(tagKey, value);
		return tags;
	}
	
	public boolean isZosRemoteAgent() {
		return zosRemoteAgent;
	}

	public static boolean isHostAgent(@Nullable Properties properties) {
		// Null properties or a missing agent.subtechtype give false. The match against "host" is
		// exact and case-sensitive.
		return properties != null ? HOST_SUBTECH_VALUE.equals(properties.getProperty("agent.subtechtype", "")) : false;
	}

	public boolean isHostAgent() {
		return isHostAgent(properties);
	}

	public AgentDisconnectState getAgentDisconnectState() {
		return agentDisconnectState;
	}

	public void setAgentDisconnectState(AgentDisconnectState agentDisconnectState) {
		this.agentDisconnectState = agentDisconnectState;
	}

	/**
	 * @return the connection pool the agent reported under the id, null if it reported none
	 */
	public ConnectionPoolData getConnectionPoolData(int id) {
		return connectionPools.getById(id);
	}
}
