package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.datacenter.ModificationOperation.ModificationOperationResult;
import com.dynatrace.diagnostics.core.datacenter.access.WeakPurePathReference;
import com.dynatrace.diagnostics.core.datacenter.filestore.classcache.MetaClassListener;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorTransactionType;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.core.datacenter.shared.SensorIdTranslator;
import com.dynatrace.diagnostics.core.datacenter.shared.TransactionType;
import com.dynatrace.diagnostics.core.datacenter.events.StartPathEventRecord;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTag;
import com.dynatrace.diagnostics.sdk.uem.DtHeaderTagParser;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.core.dcrum.CasUemDimensionDataInterface;
import com.dynatrace.diagnostics.core.dcrum.DimensionDataInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.ExecPathStateListenerInterface;
import com.dynatrace.diagnostics.types.purepath.LinkIdentifier;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathLink;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPathWithLinks;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathNodeInfoIdentifier;
import com.dynatrace.diagnostics.types.purepath.RealtimeAnalysisState;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.access.SessionLocationProvider;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.DoubleLinkedListElementInterface;
import com.dynatrace.diagnostics.util.modern.LongWrapper;
import com.dynatrace.diagnostics.util.modern.Predicate;
import com.google.common.base.Function;
import com.google.common.base.Supplier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

public class RootExecPath extends ExecPath implements MetaClassListener, ProcessibleRootExecPath, RootExecPathInterface, SessionLocationProvider,
			DoubleLinkedListElementInterface<RootExecPath>, Cloneable  {
	/**
	 * Kept apart from -1, which only means "not counted yet".
	 */
	private static final int INVALIDATED_SKIPPED_EVENTS = -2;

	private int foreignServerId = -1;
	private volatile ProcessibleRootExecPathLink uplink;
	private final Object uplinkLock = new Object();
	private List<PathIdentifier> linkedPaths;
	
	private	AgentTimeProvider	timeProvider = null; // must be null on default because the user could set the provider to null
	/**
	 * Entries start at -1 and receive the agent's tick count at timeout. The map is set to null by
	 * finalizeCompletedPath after the array below is filled.
	 */
	private	Map<ServerAgentRecord, LongWrapper> involvedAgentTickcounts = new HashMap<ServerAgentRecord, LongWrapper>(2);
	private volatile ServerAgentRecord[] involvedAgentsArray = null;
	private	Set<ThreadRecord> involvedThreads = new HashSet<ThreadRecord>(2);
	private volatile ThreadRecord[] involvedThreadsArray = null;

	/**
	 * Number of started <i>sub paths</i><br>
	 * incremented for every sub path added with {@link #putSubPath(ExecPath)}
	 */
	private transient volatile int startedSubPathCount = 0;

	/**
	 * Number of <i>completed sub paths</i><br>
	 * increments on sub path success or failure
	 */
	private transient volatile int completedSubPathCount = 0;
	
	private transient int syncLinkNodeCount = 0;
	private transient int asyncLinkNodeCount = 0;
	private transient boolean customSyncLinkNodes = false; // custom synchronous link nodes (e.g., when a distributed trace arrives on a traced path) 
	private transient boolean customAsyncLinkNodes = false; // custom asynchronous link nodes
	private volatile int purePathNodeCount = 0;

	/**
	 * Counts meta classes still expected. Regular completion needs 0; a positive count at timeout
	 * marks the path corrupted.
	 */
	private transient int unknownClassCount = 0;
	
	protected double duration = -1;					// end of the PurePath minus its start date
	protected double execduration = -1;				// the total execution time of this call sequence
	protected double cpuduration = -1;				// the total CPU execution time
	protected double syncduration = -1;				// the total synchronization time
	protected double waitduration = -1;				// the total wait time
	protected double suspensionduration = -1;		// the total suspension time
	protected double asyncPurePathResponseTime = -1; // asyncPurePathResponseEndTime minus the start date
	protected double purePathResponseTime = -1;		// the realtime duration of responding to servlet 
	
	private transient long constructionTime;
	private transient volatile double rootPathCompletedTime; // time when the whole rootPath is completed
	/**
	 * -1 until known; checkCompleteness then measures from the construction time.
	 */
	private transient volatile double purePathYoungestEventDate = -1; // the youngest time of the entire path

	private final Object businessTransactionsLock = new Object(); // necessary for concurrent storage
	private transient List<BusinessTransactionData> businessTransactions = null;
	private transient volatile VisitInterface visit = null;
	private long visitId = -1;
	private transient volatile Set<DimensionDataInterface> dcRumData = null;
	private transient volatile CasUemDimensionDataInterface casUemData = null;
	private ExtendedPathIdentifier	cachedExtendedPathIdentifier = null;
	private volatile String tagInfo = null;  // volatile needed because user can override tag value while path is in storage
	private transient boolean originsFromStoredSession = false;
	
	/**
	 * Guarded by its own monitor; values are counts passed by callers.
	 */
	private final Map<String, Integer> purePathApis = new HashMap<String, Integer>();

	private transient volatile RootExecPath nextPath;  // next root path in sorted doubly linked list
	private transient volatile RootExecPath	prevPath;  // previous root path in sorted doubly linked list 
	
	private volatile int purePathState = 0;
	private volatile boolean purePathCompleted = false;
	private volatile boolean	inRealTimeAnalyzerQueue = false;
	private volatile boolean passedToSessionStorage = false; // true if path is ready for storage and was passed to session storage
	private volatile boolean consideredForStorage = false; // already considered for storage, but maybe discarded
	private volatile boolean storedInSession = false;
	private volatile RealtimeAnalysisState realtimeAnalysisState = RealtimeAnalysisState.NOT_ANALYZED;
	private volatile PurePathCorruptionReason purePathCorruptionReason = null;

	private volatile boolean postProcessed = false; // true when all path related information has been collected and processed
	private volatile int purePathTotalNodeCount;
	private volatile int purePathSkippedEvents = -1;
	protected PathAPIValue[] rootPathAPIs = null;	// a list of ApiWithID's to describe the WebRequest entry path and parameters
	private volatile int purePathTotalSliceCount = 0;
	private boolean hasBusinessTransactionsFlag;
	
	private String applicationName;
	private final Object applicationNameMutex = new Object();
	private final ExecPathStateListenerInterface stateListener;

	private final ArrayList<ExecPath> subPaths = new ArrayList<ExecPath>();
	/**
	 * Both maps are set to null when the path completes.
	 */
	private Map<LinkIdentifier, List<ExecPath>> pendingChildPaths = null; // sub paths whose link node is not known yet
	protected Map<LinkIdentifier, ExecPathLinkNode> linkNodes = null;

	private static AtomicLong stateUpdateErrorThrottle = new AtomicLong(0);

	static
	{
		if (log.isLoggable(Level.INFO)&&debugPathCorrelationFlag.getValue())
		{
			log.info ("Debugging path correlation is enabled");
		}
	}
	
	//	specific timeout in seconds for path completeness
	private static final LongDebugProperty completenessTimeout = DebugFlagUtils.getLongProperty(
			"com.dynatrace.diagnostics.completenessTimeout", 600, Long.MIN_VALUE, Long.MAX_VALUE, 1000);

	// time to wait for async servlets in seconds
	private static final LongDebugProperty	asyncServletTimeout = DebugFlagUtils.getLongProperty(
			"com.dynatrace.diagnostics.asyncServletTimeout", 599, Long.MIN_VALUE, Long.MAX_VALUE, 1000);
	
	/**
	 * Seconds; the static block turns it into milliseconds, e.g. 10 becomes 10000.
	 */
	private static final long	DEFAULT_ASYNC_WAIT_TIME = 10;
	public static long asyncWaitTime; // read in seconds, stored in milliseconds
	/**
	 * Milliseconds; only used for debug logging of duration mismatches.
	 */
	private static final double DURATION_MISMATCH_THRESHOLD = 100.0; // threshold for duration differences in duration calculation
	public static final DebugFlag isDebugOldestPathCompletion = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugOldestPathCompletion", false);
	public static final DebugFlag isDebugPathCompletion = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugPathCompletion", false);
	public static final DebugFlag	isDebugDurationCalculation = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugDurationCalculation", false);
	public static final DebugFlag isDebugPurePathDisposalBeforeStorage = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugPurePathDisposalBeforeStorage", false);
	public static final DebugFlag isDebugDcRumIntegration = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugDcRumIntegration", false);
	
	//	maximum Time a PurePath can exist(even if not finished and waiting
	// for Syncronous PurePaths); read in seconds, stored in milliseconds
	private static long	maximumPurePathAge = 3600;

	public static final String WARNING_STACKOVERFLOW = "Analyzing a very"
			+ " deep PurePath resulted in a StackOverflowError. This could be"
			+ " avoided by either increasing -XX:ThreadStackSize or by"
			+ " decreasing 'com.dynatrace.diagnostics.maxSubPathDepth'";
	

	/**
	 * Returned as the global agent time when no time provider is set, and treated as an invalid
	 * tick count.
	 */
	private static final long MAX_DURATION_UNKNOWN = Long.MAX_VALUE;
	private static final LongDebugProperty globalAgentTimeStallTimeout =
			DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.correlation.maximumGlobalAgentTimeStall", 420, 0, Long.MAX_VALUE, 1000);

	static
	{
		// getValue() is in milliseconds, as the division by 1000 to log seconds shows.
		long completenessTimeoutSeconds = completenessTimeout.getValue() / 1000;
		if (log.isLoggable(Level.INFO) && completenessTimeoutSeconds != 600) {
			log.info("PurePath completeness timeout is set to: " + completenessTimeoutSeconds + "s");
		}
		if (log.isLoggable(Level.INFO) && asyncServletTimeout.getValue() / 1000 != 600) {
			log.info("AsyncServlet completeness timeout is set to: " + asyncServletTimeout.getValue() + "ms");
		}
		if (debugPathCorrelationFlag.getValue()) {
			log.info("PurePath completeness timeout: " + completenessTimeoutSeconds + "s");
		}

		try {
			maximumPurePathAge = Long.parseLong(System.getProperty("com.dynatrace.diagnostics.maximumPurePathAge", String.valueOf(3600L)));
			if (log.isLoggable(Level.INFO) && maximumPurePathAge != 3600) {
				log.info("PurePath maximum age is set to: " + maximumPurePathAge + "s");
			}
		} catch (NumberFormatException e) {
			maximumPurePathAge = 3600;
			log.warning("Unable to parse property \"com.dynatrace.diagnostics.maximumPurePathAge\" to long. Using default maximum PurePath age.");
		}
		if (debugPathCorrelationFlag.getValue()) {
			log.info("PurePath maximum age: " + maximumPurePathAge + "s");
		}
		// From here on the value is in milliseconds, e.g. 3600 becomes 3600000. An unparsable
		// property falls back to 3600 first.
		maximumPurePathAge *= 1000;

		try {
			asyncWaitTime = Long.parseLong(System.getProperty("com.dynatrace.diagnostics.asyncWaitTime", String.valueOf(DEFAULT_ASYNC_WAIT_TIME)));
			if (log.isLoggable(Level.INFO) && asyncWaitTime != DEFAULT_ASYNC_WAIT_TIME) {
				log.info("PurePath completeness wait time for asynchronous links is set to: " + asyncWaitTime + "s");
			}
		} catch (NumberFormatException e) {
			asyncWaitTime = DEFAULT_ASYNC_WAIT_TIME;
			log.warning("Unable to parse property \"com.dynatrace.diagnostics.asyncWaitTime\" to long. Using default asynchronous wait time.");
		}
		if (debugPathCorrelationFlag.getValue()) {
			log.info("Wait time for asynchronous Paths: " + asyncWaitTime + "s");
		}
		// Converted after logging, so the log shows seconds and the field holds milliseconds.
		asyncWaitTime *= 1000;

		if (debugPathCorrelationFlag.getValue()) {
			log.info("PurePath global agent time stall timeout: " + globalAgentTimeStallTimeout.getValue() / 1000 + "s");
		}
	}

	public RealtimeAnalysisState getRealtimeAnalysisState() {
		return realtimeAnalysisState;
	}

	public void setRealtimeAnalysisState(RealtimeAnalysisState realtimeAnalysisState) {
		this.realtimeAnalysisState = realtimeAnalysisState;
	}
	
	/**
	 * Has this PurePath completed real-time analysis? 
	 * 
	 * @return {@code true} if the PurePath has been realtime analyzed
	 */
	@Override
	public boolean isRealTimeAnalyzed() {
		return realtimeAnalysisState.isAnalyzed();
	}
	
	/**
	 * Is this PurePath completely processed and ready for use by user / SDK?  This is true if the PurePath has been realtime analyzed, or if
	 * it originates from a stored session.
	 *
	 * @return {@code true} if the PurePath is realtime analyzed or from a stored session
	 */
	@Override
	public boolean isFinished() {
		// Stored-session paths count as finished without realtime analysis.
		return isRealTimeAnalyzed() || originsFromStoredSession;
	}
	
	public static long getCompletenessTimeout()
	{
		// Milliseconds.
		return completenessTimeout.getValue();
	}
	
	public static long getMaximumAge() {
		return maximumPurePathAge;
	}

	public final void setInRealTimeAnalyzerQueue(boolean inRealTimeAnalyzerQueue) {
		this.inRealTimeAnalyzerQueue = inRealTimeAnalyzerQueue;
	}

	public final boolean isInRealTimeAnalyzerQueue() {
		return inRealTimeAnalyzerQueue;
	}

	public final void setPassedToSessionStorage(boolean passedToSessionStorage) {
		this.passedToSessionStorage = passedToSessionStorage;
	}

	public final boolean wasPassedToSessionStorage() {
		return passedToSessionStorage;
	}

	public static long getAsyncServletTimeout()
	{
		return asyncServletTimeout.getValue();
	}
	
	public int getPurePathState()
	{
		return purePathState;
	}

	@Override
	public PurePathCorruptionReason getPurePathCorruptionReason() {
		return purePathCorruptionReason;
	}
	
	@Override
	public boolean hasPurePathEntryThrownException() {
		return hasEntryThrownException();
	}

	public boolean isPurePathTruncated()
	{
		return PurePathState.isPurePathTruncated(purePathState);
	}
	
	/**
	 * Indicates that the PurePath is incomplete, i.e., corrupted, did timeout, or was still processing
	 * @return  {@code true if the PurePath is either corrupted, did timeout, or was still processing}
	 */
	public boolean isPurePathIncomplete() {
		return PurePathState.isPurePathIncomplete(purePathState);
	}
	
	/**
	 * Set the state of the PurePath to either truncated, or not truncated depending on the passed value
	 * @param truncated indicates whether to mark the PurePath as truncated or not truncated
	 */
	public void setPurePathTruncated(boolean truncated)
	{
		// The old value is kept so the after-store check can tell whether a bit really changed.
		int oldState = purePathState;
		purePathState = PurePathState.setPurePathTruncated(purePathState, truncated);
		checkStateUpdateAfterStore(oldState, purePathState);
	}
	
	@Override
	public void setPurePathStoredDefect()
	{
		// Always mark the PurePath as defective, don't update or check the state, as this would interfere
		// with some state changes after storing (e.g., removal of processing state)
		purePathState = PurePathState.setPurePathDefective(purePathState, true);		
	}
	
	/**
	 * @return the rootPath construction time. That is the time the object was created
	 */
	public long getConstructionTime() {
		return constructionTime;
	}

	/**
	 * Get the age of this PurePath
	 * @return the age in milliseconds since the creation of this PurePath
	 */
	public long getAge() {
		return TimeProvider.currentTimeMillis() - getConstructionTime();
	}
	
	/**
	 * Increment internal counter which counts the total number of ic-Nodes
	 * that have been put so far <b>into this <i>RootExecPath</i></b>
	 */
	public void incPurePathTotalNodeCount() {
		purePathTotalNodeCount++;
	}

	/**
	 * Increment the number of slices in this PurePath
	 */
	public void incPurePathSliceCount() {
		purePathTotalSliceCount++;
	}

	/**
	 * Set the number of slices in this PurePath.
	 * <p>
	 * Can be useful when the PurePath is loaded from a file and only the RootExecPath is available. 
	 * @param purePathTotalSliceCount the total number of slices of the PurePath
	 */
	public void setPurePathTotalSliceCount(int purePathTotalSliceCount) {
		this.purePathTotalSliceCount = purePathTotalSliceCount;
	}
	
	/**
	 * Get the number of slices belonging to this PurePath
	 */
	@Override
	public int getPurePathTotalSliceCount() {
		return purePathTotalSliceCount;
	}
	
	
	/**
	 * Returns the total number of ic-Nodes counted by {@link #incPurePathTotalNodeCount()}
	 */
	public final int getPurePathTotalNodeCount() {
		return purePathTotalNodeCount;
	}

	/**
	 * Increment counter for <i>PurePath nodes</i>
	 */
	public void incPurePathNodeCount() {
		purePathNodeCount++;
	}

	/**
	 * @see #incPurePathNodeCount()
	 */
	@Override
	public final int getPurePathNodeCount() {
		return purePathNodeCount;
	}

	/**
	 * @param purePathNodeCount node count
	 */
	public void setPurePathNodeCount(int purePathNodeCount) {
		this.purePathNodeCount = purePathNodeCount;
	}
	
	/**
	 * Here constructionTime stays 0 and no time provider is set.
	 */
	public RootExecPath() {
		super();
		this.type = 1;
		
		stateListener = null;
	}
	
	public RootExecPath(int sensorID, int creationSensorID, String tagValue, AgentTimeProvider timeProvider, byte priority, ExecPathStateListenerInterface stateListener) {
		super(sensorID, creationSensorID, priority);
		this.timeProvider = timeProvider;
		this.type = 1;
		this.constructionTime = TimeProvider.currentTimeMillis();

		this.tagInfo = tagValue;

		// We have to set the PurePath state to a value indicating that we are still analyzing the PurePath, else we would
		// run into problems with storing incomplete paths (the state is processed, which represents the value 0, so it
		// would be assumed that the processing has finished already.
		this.purePathState = PurePathState.setPurePathProcessing(0, true);
		
		this.stateListener = stateListener;
	}

	/**
	 * Get the global agent time without creating an agent stall
	 */
	private long getCurrentGlobalAgentTime()
	{
		// Without a provider the sentinel is returned; the time checks treat it as always passed.
		long currentGlobalAgentTime = MAX_DURATION_UNKNOWN;
		
		if (timeProvider != null) {
			// get the current time without creating a stall
			currentGlobalAgentTime = timeProvider.getGlobalAgentTime(this);
		}
		return currentGlobalAgentTime;
	}

	/**
	 * Check if the PurePath is complete and set the completed state accordingly.
	 * 
	 * If there are no link nodes and no sub paths were started the path is
	 * completed in the standard way.
	 * 
	 * If there are synchronous link nodes, the path is completed once the global
	 * agent time passed the rootPath completed time and all sub paths are completed.
	 * 
	 * If there are asynchronous link nodes, we additionally wait for the
	 * asynchronous wait time.
	 * 
	 * If the path is not completed within the completeness timeout (or the global
	 * agent time stalls, or the maximum age is exceeded) it is completed by timeout.
	 */
	public final synchronized boolean checkCompleteness()
	{
		return checkCompleteness(false);
	}

	public final synchronized boolean checkCompleteness(boolean forceLog)
	{
		return checkCompleteness(!hasUplink(), forceLog);
	}
	
	/**
	 * Core completeness decision, called with this object's monitor held. Lock order is this
	 * object, then subPaths, then each sub path. A path that has completed, or that was loaded
	 * from a stored session, always answers true without further checks.
	 */
	@SuppressWarnings("NumberEquality")
	protected final synchronized boolean checkCompleteness(boolean hasNoUplink, boolean forceLog) {
		if (purePathCompleted || originsFromStoredSession)
			return true;
		
		long currentGlobalAgentTime = getCurrentGlobalAgentTime();
		
		// The reference time is the youngest event date once one is known (it is -1 until then),
		// otherwise the construction time. All timeouts below count from it.
		long referenceTime = constructionTime;

		// use the youngest event date as reference time if it is known
		if (purePathYoungestEventDate >= 0) {
			referenceTime = (long) purePathYoungestEventDate;
		}
		
		// The async servlet wait only counts when an async response end time is required. Example:
		// reference 1000 and an async servlet timeout of 599000 ms time out once the global agent
		// time passes 600000.
		boolean asyncServletTimeout = asyncPurePathResponseEndTimeRequired && currentGlobalAgentTime > referenceTime + RootExecPath.getAsyncServletTimeout();
		
		if (!asyncServletTimeout && asyncPurePathResponseEndTimeRequired && asyncPurePathResponseEndTime > 0.0 && asyncPurePathResponseTime <= 0.0 && getStartDate() > 0.0) {
			// If the async end time is already set, but the response time is not calculated right now -> maybe the start date was missing and was set in the meantime -> calculate response time
			updateAsyncPurePathResponseTime();
		}
		
		// Modification operations have to be finished before the path can be completed regularly;
		// pending ones are returned and may decide the corruption reason on timeout
		Collection<ModificationOperationResult> modificationOperationsResults = executeModificationOperations();
		
		// Regular completion needs all of these: no pending modification operations, the entry
		// path itself completed, every expected meta class found, and the async response time
		// either not required, already calculated, or timed out.
		if (modificationOperations.isEmpty() && completed && unknownClassCount == 0 && (asyncServletTimeout || !asyncPurePathResponseEndTimeRequired || asyncPurePathResponseTime > 0.0)) {
			if (forceLog ||
				debugPathCorrelationFlag.getValue() || isDebugPathCompletion.getValue()) {
				if (asyncServletTimeout) {
					log.info("PurePath (agentId="+ CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId="+ pathIdentifier.getTagId() + ") async servlet wait timed out. Timeout set to: " + RootExecPath.getAsyncServletTimeout());
				}
			}
			
			//if element is older than maximumproccessTime we assume it finished or
			//we are corrupted anyway
			if (getAge() <= maximumPurePathAge && !checkCompletenessPreconditions(hasNoUplink, forceLog)) {
				return false;
			}
	
			if (isCustomTagged() && getAge() > maximumPurePathAge) {
				if (forceLog ||
					debugPathCorrelationFlag.getValue() || isDebugPathCompletion.getValue()) {
					log.info("Found linked RootPath that exceeded maximumAge: " + getAge() + " > " + maximumPurePathAge + " -- " + getPathIdentifier());
				}
			}
			
			// Without link nodes and without sub paths there is nothing to wait for, so the path
			// completes at once.
			if (!hasAnyLinkNodes() && startedSubPathCount == 0) {
				setPurePathCompleted();
				
				this.purePathState = PurePathState.setPurePathCompletedStandard(purePathState, true);
				long age = getAge();
				if (forceLog ||
					debugPathCorrelationFlag.getValue() || isDebugPathCompletion.getValue()) {
					log.info("PurePath (agentId="+ CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId="+ pathIdentifier.getTagId() + ") completed by:"
							+ " STANDARD (no link, or all sync. links have a finished path), age: " + age + "ms"
							+ " - syncLinks: " + syncLinkNodeCount + ", subPathCount: " + startedSubPathCount
							+ ", completed sub paths: " + completedSubPathCount);
				}
			}
			else if (!hasAsyncLinkNodes() && currentGlobalAgentTime > rootPathCompletedTime ||
					  hasAsyncLinkNodes() && currentGlobalAgentTime > referenceTime + RootExecPath.getAsyncWaitTime()) {
				// check if the count of completed subpaths equals the total count of subpaths
				if (completedSubPathCount == startedSubPathCount) {
					// everything completed
					this.purePathState = PurePathState.setPurePathCompletedPingEvent(purePathState, true);
					setPurePathCompleted();				
					
					if (forceLog ||
						debugPathCorrelationFlag.getValue() || isDebugPathCompletion.getValue()) {
						long age = getAge();  
						log.info("PurePath (agentId="+ CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId="+ pathIdentifier.getTagId() + ") completed by:"
								+ " PING EVENT, age: " + age + "ms");
					}
				}
			}
			else {
				// Reached when the agent time has not yet passed rootPathCompletedTime (no async
				// links) or the reference time plus the async wait time (with async links). Since
				// && binds tighter than ||, these are the two alternatives of the branch above. If
				// all sub paths are done, the path is only flagged as waiting.
				if (completedSubPathCount == startedSubPathCount) {
					this.purePathState = PurePathState.setPurePathWaiting(purePathState, true);
				}
			}	
		}
			
		// Timeout handling. It only runs for paths that did not complete regularly above.
		if (!purePathCompleted) {
			
			// actual time (not traffic time)
			long currentTime = TimeProvider.currentTimeMillis();
			
			// check time bounds:
			// check if we are beyond the timebounds in both - wall clock time and trafic time

			long completenessWithRootPathCompletedTimeTimeout = referenceTime + completenessTimeout.getValue();
			
			// Both clocks have to pass the limit. Example: reference 10000 and a timeout of 600000
			// ms expire only once the agent time and the wall clock are both beyond 610000.
			boolean pathExpiredOnTrafficTime = currentGlobalAgentTime > completenessWithRootPathCompletedTimeTimeout;
			boolean pathExpiredOnTime = currentTime > completenessWithRootPathCompletedTimeTimeout;

			// we have a timeout if the agent stalls for too long
			boolean globalAgentTimeStalled = currentTime - currentGlobalAgentTime > globalAgentTimeStallTimeout.getValue();

			// Without a time provider the agent time is Long.MAX_VALUE. Then the traffic-time
			// check is always true, the stall check is never true, and the wall clock alone
			// decides.
			if ((pathExpiredOnTime && pathExpiredOnTrafficTime) || globalAgentTimeStalled || getAge() > maximumPurePathAge) {

				// anything got stuck somewhere
				PurePathCorruptionReason pathCorruptionReason = null;
				
				// The first matching reason wins: agent time stall, then missing entry agent, then
				// unknown classes, then a pending modification with a consequence. If none
				// applies, the reason stays null and the path counts as timed out, not corrupted.
				if (globalAgentTimeStalled) {
					pathCorruptionReason = PurePathCorruptionReason.STALLED_GLOBAL_AGENT_TIME;
				}
				else if (getTagAgent() == null) {
					pathCorruptionReason = PurePathCorruptionReason.ENTRY_POINT_AGENT_NOT_AVAILABLE_AFTER_TIMEOUT;
				}
				else if (unknownClassCount > 0) {
					pathCorruptionReason = PurePathCorruptionReason.UNKNOWN_METHODS_AFTER_TIMEOUT;
				}
				else if (!modificationOperationsResults.isEmpty()) {
					// something is in modification state and has to be finished
					for (ModificationOperationResult modificationOperationResult: modificationOperationsResults) {
						// Only the first pending operation that reports a consequence sets the
						// reason.
						if (modificationOperationResult.getConsequence() != null) {
							pathCorruptionReason = modificationOperationResult.getConsequence();
							break;
						}
					}
				}
				
				// This local shadows the field. It starts at the reference time and is raised to
				// the newest valid tick time of the entry agent and of every sub path that has not
				// completed.
				long rootPathCompletedTime = referenceTime;
				
				// we have to block the main rootPath and all subPaths while we write the state
				synchronized (subPaths)
				{
					// Only paths that are still open are forced complete, so an exit time already
					// recorded is not overwritten.
					if (!isCompleted()) {
						ServerAgentRecord tagAgent = getTagAgent();
						if (tagAgent != null) {
							rootPathCompletedTime = resolveAgentTickcount(tagAgent, rootPathCompletedTime);
						}
						// The setCompleted override also stores rootPathCompletedTime from the
						// first node's exit time or the wall clock.
						setCompleted(true, true);
					}
	
					// If a reason for the path corruption was found (e.g. unknown classes are present, or the agent
					// was not available) mark the PurePath as corrupted.  Otherwise the PurePath will be marked as
					// completed by timeout.
					if (pathCorruptionReason != null) {
						// Passing true also runs setPurePathCompleted, so the corrupted path still
						// counts as completed (standard) and never as timed out.
						setPurePathCorrupted(pathCorruptionReason, true);
						this.purePathState = PurePathState.setPurePathCompletedStandard(purePathState, true);
						
						if (forceLog || debugPathCorrelationFlag.getValue() || isDebugPathCompletion.getValue()) {
							log.warning("PurePath (agentId="+ CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId="+ pathIdentifier.getTagId()
									+ ") marked as corrupted because " + unknownClassCount + " meta classes are unknown");
						}
					}
					else {
						this.purePathState = PurePathState.setPurePathCompletedTimeout(purePathState, true);
						setPurePathCompleted();
					}
	
					// After setPurePathCompleted this is the live list, not a copy. That is fine
					// here because the subPaths lock is held.
					List<ExecPath> directSubPaths = getDirectSubPaths();
					for (int i = 0; i < directSubPaths.size(); i++)
					{
						ExecPath subPath = directSubPaths.get(i);
						synchronized (subPath) {
							if (!subPath.isCompleted()) {
								ServerAgentRecord tagAgent = subPath.getTagAgent();
								if (tagAgent != null) {
									rootPathCompletedTime = resolveAgentTickcount(tagAgent, rootPathCompletedTime);
								}
								else {
									log.warning("Unable to get agent record for child execution path (AgentId=" +
											CommonFormatter.getAgentId(subPath.getAgentId()) + ", TagId: " + subPath.getTagId() +
											"). Corresponding PurePath: AgentId=" + CommonFormatter.getAgentId(getAgentId()) +
											", TagId=" + getTagId());
								}
	
								subPath.setCompleted(true, true);
							}
						}
					}
				}
				
				// Beyond the maximum age, the end is capped at start plus maximum age. Example:
				// start 1000 with a maximum age of 3600000 ms gives 3601000. A corrupted path
				// keeps its youngest event date.
				if (getAge() > maximumPurePathAge) {
					setPurePathYoungestEventDate(getStartDate() + maximumPurePathAge, null);
				}
				else if (!isPurePathCorrupted()) {
					setPurePathYoungestEventDate(rootPathCompletedTime, null);
				}

				if (forceLog ||
						debugPathCorrelationFlag.getValue() || isDebugPathCompletion.getValue()) {
					long now = getAge();
					StringBuilder sb = new StringBuilder();
					sb.append("PurePath (agentId=");
					sb.append(CommonFormatter.getAgentId(pathIdentifier.getAgentId()));
					sb.append(", tagId=");
					sb.append(pathIdentifier.getTagId());
					sb.append(") completed by: TIMEOUT, age: " + now + "ms");
	
					sb.append("\n   Time since last event: ");
					sb.append(currentGlobalAgentTime - getPurePathYoungestEventDate());
					sb.append("ms, PurePath age: ");
					sb.append(now);
					sb.append("ms, Global Agent time: ");
					sb.append(currentGlobalAgentTime);
					sb.append(", Global Agent Time Provider: ");
					sb.append(timeProvider);
	
					log.info(sb.toString());
				}
	
				// A timed-out path always reports completion, whichever reason was chosen.
				return true;
				
			} // end of path timeout handing
		} // end of not completed test
			
		
		if ((forceLog || isDebugPathCompletion.getValue()) && !purePathCompleted) {
			log.info("PurePath (agentId="+ CommonFormatter.getAgentId(pathIdentifier.getAgentId()) + ", tagId="+ pathIdentifier.getTagId()
					+ ") not completed right now. Current global time: " + new Date(currentGlobalAgentTime) + " (" + currentGlobalAgentTime + ")"
					+ ", syncLinkNodeCount: " + syncLinkNodeCount
					+ ", asyncLinkNodeCount: " + asyncLinkNodeCount
					+ ", subPathCount: " + startedSubPathCount
					+ ", completedSubPathCount: " + completedSubPathCount
					+ ", rootPathCompletetTime: " + rootPathCompletedTime
					+ ", lastEventDate: " + getPurePathYoungestEventDate()
					+ ", maximumAge: " + getAge() + " <?= " + maximumPurePathAge);
		}
		
		return purePathCompleted;
	}

	/**
	 * execute all modification operations and switch to a new state
	 */
	private Collection<ModificationOperationResult> executeModificationOperations() {
		// Successful and failed operations are removed after the loop, not while iterating it.
		// Only pending ones stay and are returned.
		List<ModificationOperationResult> pendingModifications = new ArrayList<ModificationOperationResult>();
		List<ModificationOperation> completedModifications = new ArrayList<ModificationOperation>();
		for(ModificationOperation modificationOperation: modificationOperations) {
			ModificationOperationResult modificationResult = modificationOperation.execute();
			switch(modificationResult.getResult()) {
			case Successful:
				completedModifications.add(modificationOperation);
				break;
			case Failed:
				// failure - we remove it and mark the path as corrupted if the failure has a consequence
				PurePathCorruptionReason purePathCorruptionReason = modificationResult.getConsequence();
				if(purePathCorruptionReason != null) {
					// Passing false marks the path corrupted without completing it. Only the first
					// corruption reason is kept.
					setPurePathCorrupted(purePathCorruptionReason, false);
				}
				completedModifications.add(modificationOperation);
				break;
			case Pending:
				// apparently it takes longer so let it in
				pendingModifications.add(modificationResult);
			}
		}
		modificationOperations.removeAll(completedModifications);
		return pendingModifications;
	}

	/**
	 * Records the current tick count of the given agent if it has been involved in this PurePath 
	 * @param agent the agent to update with (never <code>null</code>)
	 * @param fallbackTickcount the time to return in case the agent has no valid current tick count
	 * @return the maximum of the fallback time and the agent's current time
	 */
	@SuppressWarnings("NumberEquality")
	private long resolveAgentTickcount(AgentRecord agent, long fallbackTickcount) {
		assert agent != null;
		
		// Only tick counts above 0 and below Long.MAX_VALUE count. Example: fallback 5000 and an
		// agent time of 7000 ms return 7000. The per-agent tick count is recorded only for agents
		// already in the map.
		long currentTickcount = agent.getCurrentTickcount();
		if(currentTickcount > 0 && currentTickcount < MAX_DURATION_UNKNOWN) {
			LongWrapper tickcount = involvedAgentTickcounts.get(agent);
			if(tickcount != null) {
				tickcount.setLong(currentTickcount);
			}
			fallbackTickcount = Math.max(fallbackTickcount, agent.ticksToTimeMillis(currentTickcount));
		}
		return fallbackTickcount;
	}

	/**
	 * Allows to do additional checks before saying a PurePath is complete.<br>
	 * May be overridden by subclasses.
	 */
	protected boolean checkCompletenessPreconditions(boolean hasNoUplink, boolean forceLog) {
		return true;
	}

	public static long getAsyncWaitTime() {
		return asyncWaitTime;
	}

	/**
	 * Returns <code>true</code> as long as this <code>RootExecPath</code> is not
	 * completed and may therefore accept further sub paths.
	 */
	public boolean acceptMoreSubPaths() {
		return purePathCompleted == false;
	}

	/**
	 * Without an entry agent or nodes there is nothing to analyze, so this returns false. With
	 * wait set, the path is finalized even if still incomplete, and the return value is the
	 * completeness at that moment.
	 */
	public synchronized boolean analyze(boolean wait) {

		// without entry agent or nodes there is nothing to analyze
		if (tagAgent == null || getNodeCount() == 0)
			return false;
	
		if (originsFromStoredSession)
			return true;
		
		// already completed, we always post process immediately
		if (purePathCompleted) {
			// if we have already been post processed, we can immediately return
			if (!postProcessed)
				finalizeCompletedPath();
			return true;
		}
		
		// check for completeness
		checkCompleteness();
		
		// check for completeness or force through?
		if (purePathCompleted || wait) {
			// if we have already been post processed, we can immediately return
			if (!postProcessed)
				finalizeCompletedPath();

			// return result of final completeness check
			return purePathCompleted;
		}
		
		// just wait for completeness
		return false;
	}

	/**
	 * This path was realtime analyzed but UEM data was not correlated.<br>
	 * This method has to be called in order to do post-process before<br>
	 * storing the path.
	 */
	public synchronized void postProcessPathCompleteness() {
		assert purePathCompleted : toString() + " is not completed but is postProcessed";
		if (!postProcessed)
			finalizeCompletedPath();
	}

	/**
	 * Calculates the PurePath timings and, once the path is completed,
	 * collects the involved agents and threads.
	 */
	@SuppressWarnings({"SuspiciousNameCombination", "NumberEquality"})
	private synchronized void finalizeCompletedPath() {
		
		ExecPathNode firstNode;
		MetaMethod metaMethod;

		
		// set Riaflags (technology type 8 is the RIA agent)
		if (tagAgent.getTechnologyType() == 8) {
			setIsRiaPath(true);
		}
		
		// The method type of the first node marks RIA remains or special flush paths.
		if ((firstNode = getFirstNode()) != null && (metaMethod = firstNode.getMetaMethod()) != null) {
			if (metaMethod.getMethodType() == MetaMethod.MethodType.RIA_IGNORE)
				setIsRiaIgnore(true);
			else
			if (metaMethod.getMethodType() == MetaMethod.MethodType.RIA_SPECIAL)
				setIsRiaSpecial(true);
		}
		
		// calculate PurePath timings:
		
		// reset values to skip
		execduration = -1; 
		// -1 marks each value as not yet calculated. The add*Duration methods start from 0 only
		// when the current value is negative, so a repeated run does not add onto earlier sums.
		cpuduration = -1;
		waitduration = -1;
		syncduration = -1;
		suspensionduration = -1;
		asyncPurePathResponseTime = -1;
		purePathResponseTime = -1;
		purePathSkippedEvents = -1; 
		
		// calculate all timings
		try {
			// On a StackOverflowError the timings stay -1, and so does purePathResponseTime,
			// because the assignment below is skipped.
			calculateTimes(purePathCompleted);
			
			// update purePathResponseTime here already so that correlation classes can rely on this value
			purePathResponseTime = getTotalTime();
		} 
		catch (StackOverflowError err) {
			// log warning due to error processing the very deep purepaths
			log.warning(WARNING_STACKOVERFLOW);
		}
		
		// Duration and async response time need a known start date.
		if (getStartDate() > 0) {
			// calculate duration based on event dates etc. 
			calculateDuration();
			
			updateAsyncPurePathResponseTime();
		}

		//if the long running frontend part of the pure path exceeds the threshold, discard the whole paths
		if (this instanceof EndUserRootPath && getDuration() > EndUserRootPath.MAX_PAGE_ACTION_DURATION.getValue())
		{
			// Passing false marks the path corrupted without completing it; the duration is then
			// invalidated to -1.
			setPurePathCorrupted(PurePathCorruptionReason.MAX_PAGE_ACTION_DURATION_EXCEEDED, false);
			
			//invalidate certain values because we set corrupted
			setDuration(-1);
		}
		
		//if completed then create the tag info and collect the involved agents and threads
		if (purePathCompleted) {
		
			firstNode = getFirstNode();

			if (firstNode != null) {
				firstNode.createTagInfo();
			}

			// A second finalization after completion would find these null; postProcessed prevents
			// that in analyze and postProcessPathCompleteness.
			assert involvedAgentTickcounts != null : "The involved agents are not allowed to be null before the purepath is finished";
			assert involvedAgentsArray == null : "The involved agents array is not allowed to be set before the pureptah is finished";
			
			// Save an array of all agents involved with the purepath
			involvedAgentsArray = new ServerAgentRecord[involvedAgentTickcounts.size()];
			int i = 0;
			
			for (Map.Entry<ServerAgentRecord, LongWrapper> entry : involvedAgentTickcounts.entrySet())
			{
				ServerAgentRecord agent = entry.getKey();
				
				// Each involved agent counts this PurePath exactly once, here.
				agent.addPurePathCount(1);
				involvedAgentsArray[i++] = agent;
			}
			
			// From here on getInvolvedAgents serves the array, and addInvolvedAgent drops new
			// agents.
			involvedAgentTickcounts = null;

			assert involvedThreads != null : "The involved threads are not allowed to be null before the purepath is finished";
			assert involvedThreadsArray == null : "The involved threads array is not allowed to be set before the pureptah is finished";
			
			involvedThreadsArray = involvedThreads.toArray(new ThreadRecord[involvedThreads.size()]);
			
			involvedThreads = null;
			
			// Only set for completed paths, so an incomplete path finalized by analyze(true) is
			// finalized again later.
			postProcessed = true;
		}
	}

	/**
	 * Example: end 1500 and start 1200 give 300. A result of 0 or less is clamped to 0 and clears
	 * the requirement, so checkCompleteness stops waiting for it.
	 */
	private void updateAsyncPurePathResponseTime() {
		if(asyncPurePathResponseEndTime > 0 && hasAnyWebrequestApi() && getStartDate() > 0) {
			asyncPurePathResponseTime = asyncPurePathResponseEndTime - getStartDate();
			if (asyncPurePathResponseTime <= 0) {
				asyncPurePathResponseTime = 0;
				asyncPurePathResponseEndTimeRequired = false;
			}
		}
	}
	
	/**
	 * Method to retrieve the <b>duration</b> of this <code>ExecPath</code>
	 * including <i>deep</i> traversal of <i>sub paths</i> and potential
	 * <i>waiting</i> states
	 * 
	 * @return Time in millisecond(s) this <code>ExecPath</code> was effectively
	 *         executed on the system
	 */
	@Override
	public double getDuration() { 
		return duration;
	}

	/**
	 * Method to retrieve the <b>execution duration</b> of this
	 * <code>ExecPath</code> including <i>deep</i> traversal of <i>sub paths</i>
	 * 
	 * @return Execution time for this <code>ExecPath</code> including all child
	 *         paths in milliseconds
	 */
	@Override
	public double getExecDuration() {
		return execduration;
	}
	
	public final double getSelfExecDuration() {
		return execduration;
	}

	public final double getSelfCPUDuration() {
		return cpuduration;
	}
	
	public double getCPUDuration() {
		return cpuduration;
	}
	
	public double getSyncDuration() {
		// Sync, wait and suspension durations read -1 until the entry path has completed.
		if (!completed)
			return -1;
		
		return syncduration;
	}
	
	/**
	 * Method to retrieve the sum of recursively accumulated waiting times for
	 * {@link ExecPathSyncNode}'s for <b>this</b> <code>RootExecPath</code>
	 * 
	 * @return Sum of <i>accumulated</i> waiting times at
	 *         <code>ExecPathSyncNode</code>'s
	 */
	@Override
	public double getWaitDuration() {
		if (!completed)
			return -1;
		
		return waitduration;
	}
	
	public double getSuspensionDuration() {
		if (!completed)
			return -1;

		return suspensionduration;
	}
	
	@Override
	public void setTagAgent(ServerAgentRecord tagAgent) {
		super.setTagAgent(tagAgent);
		
		// Throws if the path has already completed, because addInvolvedAgent does.
		addInvolvedAgent(tagAgent);

		// if Agent is ria type (technology type 8)
		if (tagAgent.getTechnologyType() == 8) {
			setIsRiaPath(true);
		}
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	public void setCPUDuration(double cpuduration) {
		this.cpuduration = cpuduration;
	}
	
	public void setExecDuration(double execduration) {
		this.execduration = execduration;
	}
	
	public void addExecDuration(double execduration) {
		if (execduration < 0 )
			return;
			
		// A negative input is ignored, and an unset -1 starts from 0. Example: -1 plus 5 gives 5,
		// then plus 3 gives 8.
		if (this.execduration < 0) 
			this.execduration = 0;
		
		this.execduration += execduration;
	}

	public void addCPUDuration(double cpuduration) {
		if (cpuduration < 0 )
			return;

		if (this.cpuduration < 0) 
			this.cpuduration = 0;

		this.cpuduration += cpuduration;
	}
	
	@Override
	public void addWaitDuration(double waitduration) {
		if (waitduration < 0 )
			return;

		if (this.waitduration < 0) 
			this.waitduration = 0;

		// Wait, sync and suspension durations also add to the uplink root path; exec and CPU
		// durations stay local.
		this.waitduration += waitduration;
		
		// propagate
		ProcessibleRootExecPath rootPath = getUplinkRootPath();
		if (rootPath != null) {
			rootPath.addWaitDuration(waitduration);
		}
	}
	
	@Override
	public void addSyncDuration(double syncduration) {
		if (syncduration < 0 )
			return;

		if (this.syncduration < 0) 
			this.syncduration = 0;

		this.syncduration += syncduration;
		
		// propagate
		ProcessibleRootExecPath rootPath = getUplinkRootPath();
		if (rootPath != null) {
			rootPath.addSyncDuration(syncduration);
		}
	}
	
	@Override
	public void addSuspensionDuration(double suspensionduration) {
		if (suspensionduration < 0 )
			return;
		
		if (this.suspensionduration < 0)
			this.suspensionduration = 0;

		this.suspensionduration += suspensionduration;
		
		// propagate
		ProcessibleRootExecPath rootPath = getUplinkRootPath();
		if (rootPath != null) {
			rootPath.addSuspensionDuration(suspensionduration);
		}
		
		// Any non-negative value flags suspension, even 0. setSuspensionDuration only flags values
		// above 0.
		this.purePathState = PurePathState.setPurePathSuspensionTimeDetected(purePathState, true);
	}
	
	public void setSyncDuration(double syncduration) {
		this.syncduration = syncduration;
	}
	
	public void setWaitDuration(double waitduration) {
		this.waitduration = waitduration;
	}
	
	public void setSuspensionDuration(double suspensionduration) {
		this.suspensionduration = suspensionduration;
		// Setting 0 or less clears the suspension flag again.
		this.purePathState = PurePathState.setPurePathSuspensionTimeDetected(purePathState, suspensionduration > 0);
	}

	@Override
	public boolean isPurePathCompleted() {
		return purePathCompleted;
	}
	
	@Override
	public boolean isPurePathRealtimeAnalyzed()
	{
		return getRealtimeAnalysisState().isAnalyzed();
	}
	
	/**
	 * @return whether the PurePath state is valid
	 */
	public boolean isPurePathValid() {
		return PurePathState.isPurePathValid(purePathState);
	}
	
	/**
	 * @return true if the PurePath is corrupted or <code>false</code> otherwise (unknown classes etc.)
	 * @see #setPurePathCorrupted(PurePathCorruptionReason, boolean)
	 * @see #checkCompleteness(boolean)
	 */
	@Override
	public boolean isPurePathCorrupted() {
		return PurePathState.isPurePathCorrupted(purePathState);
	}
	
	public boolean isPurePathTimedOut() {
		return PurePathState.isPurePathCompletedTimeout(purePathState);
	}
	
	public boolean isPurePathCompletedInTime() {
		return PurePathState.isPurePathCompletedStandard(purePathState) ||
				PurePathState.isPurePathCompletedPingEvent(purePathState);
	}
	
	/**
	 * Runs at most once, because it returns early once the flag is set and the method is
	 * synchronized. The listener is notified before the flag flips and before the link nodes get
	 * their child paths.
	 */
	protected synchronized void setPurePathCompleted() {
		
		if (purePathCompleted) {
			return;
		}
		
		if( stateListener != null ) {
			stateListener.notifyPurePathCompleted(this);
		}
		
		synchronized (subPaths) {
			
			// The list no longer grows once completed, because acceptMoreSubPaths then returns
			// false and putSubPath stops adding.
			subPaths.trimToSize();
			
			// now allows LinkNodes to 'take' the subpath - from the root path
			purePathCompleted = true;
			
			if (pendingChildPaths != null) {

				  for (Map.Entry<LinkIdentifier, List<ExecPath>> entry : pendingChildPaths.entrySet()) {

				    LinkIdentifier linkIdentifier = entry.getKey();
				    List<ExecPath> childPaths = entry.getValue();

                    if (linkNodes != null) {
                        // Sub paths whose regular link never arrived are attached to the link node
                        // stored under the same agent, tag and link ids with the flag set to true.
                        // If no such node exists, they stay only in subPaths.
                        ExecPathLinkNode linkNode = linkNodes.get(new LinkIdentifier(linkIdentifier.getAgentId(), linkIdentifier.getTagId(), linkIdentifier.getLinkId(), true));
                        if (linkNode != null) {
                            assert linkNode.isFallbackLink();
                            for (ExecPath childPath : childPaths) {
                                linkNode.addChildPath(childPath);
                            }
                        }
                    }
				  }
			}
			
			if(linkNodes != null) {
				for(ExecPathLinkNode node: linkNodes.values()) {
					// Sorting runs after the pending paths are attached, so they are ordered too.
					node.sortChildPaths();
				}
			}
			
			// Both maps are dropped. A later putLinkNode creates a new linkNodes map that no
			// pending path will ever match.
			pendingChildPaths = null;
			linkNodes = null;
		}
	}

	/**
	 * Used for testing.
	 */	
	public void	setPurePathCompletedTest() {
		setPurePathCompleted();
	}
	
	public void setPurePathNonCompletedTest() {
		purePathCompleted = false;
	}
	
	// the actual time when the RootExecPath was finished
	// it takes PING events into considerations. if there are no PING events received, it the same like the corosponding youngestEventDate
	public double getRootPathCompletedTime() {
		return rootPathCompletedTime;
	}

	/**
	 * Conditions for rootPathCompletedTime > youngestEventDate 
	 * 1) flag duration calculation is set
	 * 2) don't have async path nodes
	 * 3) not corrupted
	 * 4) completed time already set
	 * 5) difference big enough to avoid false positives 
	 */
	private boolean addNonNegative(double youngestEventDate, double rootPathCompletedTime) {
		// Used only for debug logging. It is true when the youngest event date exceeds the
		// completed time by at least 100 ms, e.g. youngest 5200 against completed 5000.
		return isDebugDurationCalculation.getValue() &&									// 1)
				   asyncLinkNodeCount == 0 &&											// 2)
				   !isCorrupted() &&													// 3)
				   rootPathCompletedTime > 0 &&											// 4)
				   (youngestEventDate - rootPathCompletedTime) >= DURATION_MISMATCH_THRESHOLD;	// 5)
	}

	public void setRootPathCompletedTime(double rootPathCompletedTime) {
		// If youngestEventDate > rootPathCompletedTime, PurePath.duration will inlude async waiting times
		if (addNonNegative(purePathYoungestEventDate, rootPathCompletedTime)) {
			String prefix = "[PurePathDuration] "+CommonFormatter.getAgentId(getAgentId()) + "." + getTagId() + " (" + tagAgent.toString() + "): ";

			log.warning(prefix + "rootPathCompletedTime < youngestEventDate: "
					+ rootPathCompletedTime + " < " + purePathYoungestEventDate + " -> diff="
					+ (purePathYoungestEventDate - rootPathCompletedTime));
		}
		// The value is stored whether or not the mismatch was logged.
		this.rootPathCompletedTime = rootPathCompletedTime;
	}
	
	/**
	 * @return the agents that have been involved in the creation of this PurePath
	 */
	@Override
	public synchronized ServerAgentRecord[] getInvolvedAgents() {

		if (involvedAgentsArray != null) {
			return involvedAgentsArray;
		}
		
		// Before finalization a new array is built on each call.
		ServerAgentRecord ret [] = new ServerAgentRecord[involvedAgentTickcounts.size()]; 
		
		int i = 0;
		for (Map.Entry<ServerAgentRecord, LongWrapper> entry : involvedAgentTickcounts.entrySet())
		{
			ServerAgentRecord agent = entry.getKey();
			ret[i++] = agent;
		}
		
		return ret;
	}
	
	@Override
	public synchronized ThreadRecord[] getInvolvedThreads() {

		if (involvedThreadsArray != null) {
			return involvedThreadsArray;
		}
		
		return involvedThreads.toArray(new ThreadRecord[involvedThreads.size()]);
	}
	
	/**
	 * -1 means the agent is not involved, or its tick count was never resolved at timeout.
	 */
	public synchronized long getLatestInvolvedAgentTickcountBeforeTimeout(AgentRecord onAgent) {
		LongWrapper tickcount = involvedAgentTickcounts.get(onAgent);
		if(tickcount == null) {
			return -1;
		}
		
		return tickcount.asLong();
	}
	
	public synchronized void addInvolvedThread(ThreadRecord thread) {
		
		// a completed path must not be altered anymore (unless it origins from a stored session)
		if (isPurePathCompleted() && !originsFromStoredSession) {
			throw new IllegalStateException("Unable to add an involved thread to a PurePath that is already completed");
		}
		// After finalization the set is null. Stored-session paths pass the check above, but the
		// thread is then dropped.
		if (involvedThreads != null)
			involvedThreads.add(thread);
	}
	
	public synchronized void addInvolvedAgent(ServerAgentRecord agent) {
		
		// a completed path must not be altered anymore (unless it origins from a stored session)
		if (isPurePathCompleted() && !originsFromStoredSession) {
			throw new IllegalStateException("Unable to add an involved agent to a PurePath that is already completed");
		}

		if (involvedAgentTickcounts != null)
		{
			// Adding an agent again resets its recorded tick count to -1.
			involvedAgentTickcounts.put(agent, new LongWrapper(-1));
		}
	}
	
	public final String getStoredSessionUniqueSessionId() {
		return pathIdentifier.getSessionId();
	}

	@Override
	public final void setStorageLocation(StoredSessionReference storedSessionReference, int id) {
		pathIdentifier.setStorageLocation(storedSessionReference.getUniqueSessionId(), id);
	}
	
	// return a copy of the array, so that one cannot modify the internal structures
	@Override
	public String[] getPurePathApiStrings() {
		String sa [];
		synchronized(purePathApis) {
			Map<String, Integer> pa = purePathApis;
			sa = new String[pa.size()];
			sa = pa.keySet().toArray(sa);
		}
		return sa;
	}
	
	@Override
	public ExtendedPathIdentifier getExtendedPathIdentifierWithApiStrings() {
		// Cached only once the path has completed and is considered for storage, or comes from a
		// stored session; before that the fields still change.
		if (cachedExtendedPathIdentifier != null) {
			return cachedExtendedPathIdentifier;
		}
		
		ExtendedPathIdentifier extendedID = new ExtendedPathIdentifier(pathIdentifier.getAgentId(), pathIdentifier.getTagId(), pathIdentifier.getSessionId(), pathIdentifier.getFilePathId());
		synchronized(purePathApis)
		{
			extendedID.setApiStrings(purePathApis.keySet());
		}
		extendedID.setDuration(getDuration());
		extendedID.setStartTime((long)startDate);
		extendedID.setState(getPurePathState());
		extendedID.setHasAsyncPurePathResponseTime(hasAnyWebrequestApi() && getAsyncPurePathResponseTime() > 0);
		extendedID.setErrorDetected(isPurePathErrorDetected());	
		extendedID.setErrorFailingTransactionDetected(isPurePathErrorFailingTransactionDetected());
		extendedID.setErrorFailingUEMActionDetected(isPurePathErrorFailingUEMActionDetected());
		
		if (PurePathState.isPurePathSuspensionTimeDetected(purePathState)) {
			extendedID.setHasSuspensionTime(true);
		}

		if (hasBusinessTransactions()) {
			extendedID.setHasBusinessTransactions(true);
		}
		
		if (hasTimerTag()) {
			extendedID.setHasTaggedWebRequests(true);
		}		
		
		if (hasWebRequestEntryPoint()) {
			extendedID.setHasWebRequestEntryPoint(true);
		}
		
		if (purePathCompleted && (realtimeAnalysisState.considerForStorage() || originsFromStoredSession))
			cachedExtendedPathIdentifier = extendedID;
		
		return extendedID;
	}
	
	/**
	 * Summary of this PurePath for records and incidents.
	 * @param withBusinessTransactions whether the business transactions of the path are summarized too
	 * @param withApiStrings whether the API strings of the path are copied
	 */
	public PathInfo getPurePathInfo(boolean withBusinessTransactions, boolean withApiStrings) {
		return new PathInfo(this, withBusinessTransactions ? getBusinessTransactions() : null, withApiStrings);
	}

	private boolean hasTimerTag() {
		return DtHeaderTagParser.hasTags(httpTag, new String[]{DtHeaderTag.TIMER_NAME.getKey()});
	}
	
	@Override
	public double getPurePathResponseTime() {
		return purePathResponseTime;
	}
	
	public void setPurePathResponseTime(double purePathResponseTime) {
		this.purePathResponseTime = purePathResponseTime;
	}

	/**
	 * @return either the real user experienced response time or the async response time if available
	 */
	@Override
	public double getWebRequestResponseTime() {
		if (hasAnyWebrequestApi()) {
			// Both values are -1 until calculated. A path without a web request API always answers
			// -1.
			return Math.max(asyncPurePathResponseTime, purePathResponseTime);
		}
		
		return -1;
	}
	
	/**
	 * @param methodStringIds the MeasureStringIDs
	 */
	public void setPurePathApis(String[] methodStringIds) {
		// All keys get a count of 0; counts of keys already present are overwritten.
		Integer integer = Integer.valueOf(0);
		synchronized(purePathApis) {
			for (String element : methodStringIds) {
				purePathApis.put(element, integer);
			}
		}
	}

	/**
	 * Adds each element in methodStringIds to the purePathAPIs.
	 */
	public final void addPurePathApis(String[] methodStringIds, int noCount) {
		Integer integer = Integer.valueOf(noCount);
		for (String element : methodStringIds) {
			addPurePathApi(element, integer);
		}
	}
	
	/**
	 * This is the one and only place, where to add API strings to a path. To modify the apis in a thread-save way this must 
	 * be done on the uppermost level (where thread-safe updating of apis is possible) and the apis then percolate down into the 
	 * subpaths.
	 */
	@Override
	public final void addPurePathApi(String methodStringID, Integer noCount) {
		
		// Custom tagged paths and paths from stored sessions may still gain APIs after realtime
		// analysis.
		assert isPurePathApiModificationAllowed() || originsFromStoredSession : "It is not allowed to modify a PurePath that is realtime analyzed (PurePath: "+CommonFormatter.getAgentId(getAgentId()) + "." + getTagId() + ")";

		boolean apiAdded = false;
		
		synchronized(purePathApis)
		{
			// The count is replaced even for a known key, but propagation happens only on the
			// first insert.
			Integer oldval = purePathApis.put(methodStringID, noCount);
			if (oldval == null)
				apiAdded = true;
		}
		
		if (apiAdded)
		{
			//add it only to the uppermost level in a thread-save way
			synchronized (uplinkLock)   {
				// Each level forwards to its own uplink, so a new API climbs the whole uplink
				// chain.
				ProcessibleRootExecPathWithLinks rootPath = getUplinkRootPath();
				if (rootPath != null)
					rootPath.addPurePathApi(methodStringID, noCount);
			}
		}
	}

	public boolean isPurePathApiModificationAllowed() {
		// Custom tagged paths stay modifiable after realtime analysis.
		return !isRealTimeAnalyzed() || isCustomTagged();
	}
	
	
	/**
	 * Returns a <code>Map&lt;String, Integer&gt;</code> containing
	 * all registered <i>API</i> string identifiers for this
	 * <code>RootExecPath</code> (a copy while modifications are still allowed)
	 */
	@Override
	public final Map<String, Integer> getPurePathApiStringsMap() {
		// Once modifications are no longer allowed, the live map is returned without copying;
		// callers must not change it.
		if (!isPurePathApiModificationAllowed()) {
			return purePathApis;
		}
		HashMap<String, Integer> copy;
		synchronized(purePathApis)
		{
			copy = new HashMap<String, Integer>(purePathApis);
			
		}
		return copy;
	}
	
	/**
	 * @return whether the PurePath holds a web request API (servlet, ASP.NET)
	 */
	public boolean hasAnyWebrequestApi() {
		return hasAnyPurePathApi(APICategory.Webrequests.getCoveredAPIs());
	}

	@Override
	public boolean hasAnyPurePathApi(Set<String> purePathApis) {
		boolean hasAny = false;
		
		synchronized(this.purePathApis)
		{
			if (!this.purePathApis.isEmpty())
			{
				for (String api : purePathApis)
				{
					if (this.purePathApis.containsKey(api))
					{
						hasAny = true;
						break;
					}
				}
			}
		}
		
		return hasAny;
	}

	
 
	/**
	 * Returns false, and adds nothing, once the path has completed. Counting, linking and involved
	 * agent/thread recording all happen under the subPaths lock, so setPurePathCompleted sees a
	 * consistent pending map.
	 */
	public synchronized boolean putSubPath(ExecPath subPath)
	{
		boolean subPathCompletable = false;

		synchronized (subPaths)  {
			/*
			 *	we must lock subPaths, because we might iterate over pending links
			 *	in pendingChildPaths (like in setPurePathCompleted())
			 */
			if (acceptMoreSubPaths()) {
				// add path
				subPaths.add(subPath);

				// increment internal counter used for completability
				incSubPathCount();
				
				subPathCompletable = true;
				
				// find link
				LinkIdentifier lid = new LinkIdentifier(subPath.getPrevAgentId(), subPath.getPrevTagId(), subPath.getPrevTagHopCount(), false);
				
				// The key must equal the one putLinkNode is called with. It is built from the sub
				// path's previous agent id, tag id and hop count, with the flag false.
				ExecPathLinkNode link = linkNodes == null ? null : linkNodes.get(lid);
				
				if (link != null) {
					// add path the link node
					link.addChildPath(subPath);
				} // end link != null
				else {
					// add to to pending paths
					List<ExecPath> pathList = null;
					if (pendingChildPaths == null) {
						// init pending paths map
						pendingChildPaths = new HashMap<LinkIdentifier, List<ExecPath>>();
					}
					else {
						// we have already pending -> so there was at least one added path
						pathList = pendingChildPaths.get(lid);
					}
					// no pending list for this link Id
					if (pathList == null) {
						pathList = new ArrayList<ExecPath>(2);
						pendingChildPaths.put(lid, pathList);
					}
					// just add the path to the pending list
					pathList.add(subPath);
				}
				
				// addInvolvedAgent cannot throw here, because acceptMoreSubPaths was checked under
				// this object's monitor, which setPurePathCompleted also needs.
				addInvolvedAgent(subPath.getTagAgent());
				addInvolvedThread(new ThreadRecord(subPath.getThreadId(), subPath.getThreadName()));
			}
		}
		
		return subPathCompletable;
	}

	/**
	 * Non-link nodes are rejected with false. A link node must arrive without children; any sub
	 * paths that came before it are handed over from pendingChildPaths.
	 */
	public boolean putLinkNode(LinkIdentifier lid, ProcessibleExecPathNode node) {

		if (!node.isLinkNode())
			return false;
	
		ExecPathLinkNode link = (ExecPathLinkNode)node;
		
		assert link.getChildAndLinkedPaths().size() == 0;

		// must lock subpaths to insure that in-time path completion check
		// is possible (and still secure) while path may be started before node.
		synchronized(subPaths) {

		if (linkNodes == null)
			linkNodes = new HashMap<LinkIdentifier, ExecPathLinkNode>();

		linkNodes.put(lid, link);
			
		// check for pending matching paths
		if (pendingChildPaths != null) {
			// Removing the entry means a later completion will not attach these paths to a
			// fallback link as well.
			List<ExecPath> pathList = pendingChildPaths.remove(lid);
			link.setChildPaths(pathList);
		}
		
		}

		return true;
	}
	
	/**
	 * After completion the list no longer changes, so it is returned directly. Before that,
	 * callers get a copy taken under the lock.
	 */
	public final List<ExecPath> getDirectSubPaths() {
		if (isPurePathCompleted())
			return subPaths;
		
		synchronized(subPaths) {
			return (List<ExecPath>) subPaths.clone();
		}
	}

	@Override
	public List<? extends ProcessibleExecPath> getSubPaths() {
		return getDirectSubPaths();
	}

	public void test_addSubPath(ExecPath subPath){
		synchronized(subPaths) {
			subPaths.add(subPath);
		}
	}
	
	/**
	 * This method returns a collection of Exec Paths which match the
	 * {@linkplain Predicate}, checking itself and each direct sub path.
	 */
	public Collection<ExecPathInterface> getMatchingExecPaths(Predicate<ExecPathInterface> predicate){
		Collection<ExecPathInterface> matchingList = new ArrayList<ExecPathInterface>();
		if(predicate.eval(this)){
			matchingList.add(this);
		}
		for(ExecPathInterface execPathInterface : this.getSubPaths()){
			if(predicate.eval(execPathInterface)){
				matchingList.add(execPathInterface);
			}
		}
		return matchingList;
	}

	/**
	 * To be used in conjunction with sync blocks, returns object holding lock
	 * for sub-path collection manipulation
	 */
	protected final Object getSubPathSyncObject() {
		return subPaths;
	}

	/**
	 * Returns count of started sub paths
	 */
	public int getStartedSubPathCount() {
		return startedSubPathCount;
	}

	/**
	 * Returns completed sub path count (successfully as well as unsuccessfully)
	 */
	public int getCompletedSubPathCount() {
		return completedSubPathCount;
	}

	/**
	 * Called on sub path completions (successful or unsuccessful)
	 */
	public void incrementCompletedSubPathCount() {
		completedSubPathCount++;
	}

	public void incPurePathSyncLinkNodeCount() {
		syncLinkNodeCount++;
	}

	/**
	 * Returns count of synchronous {@link ExecPathLinkNode}'s
	 */
	public int getPurePathSyncLinkNodeCount() {
		return syncLinkNodeCount;
	}

	public void incPurePathAsyncLinkNodeCount() {
		asyncLinkNodeCount++;
	}

	/**
	 * Returns count of asynchronous {@link ExecPathLinkNode}'s
	 */
	public int getPurePathAsyncLinkNodeCount() {
		return asyncLinkNodeCount;
	}

	/**
	 * Notify this <code>RootExecPath</code> that
	 * {@link ExecPathLinkNode}/{@link ExecPathSyncNode}'s have been replaced by
	 * links with a <i>custom</i> identity
	 * 
	 * @param hasCustomLinkNodes
	 *            Set/unset custom link node behavior
	 * @param async
	 *            Is link asynchronous?
	 */
	public void setHasCustomLinkNodes(boolean hasCustomLinkNodes, boolean async) {
		if (async)
			this.customAsyncLinkNodes = hasCustomLinkNodes;
		else
			customSyncLinkNodes = hasCustomLinkNodes;
	}

	/**
	 * Custom flags count as links even when both counters are 0.
	 */
	private final boolean hasAnyLinkNodes() {
		return syncLinkNodeCount > 0 || asyncLinkNodeCount > 0 ||	// incremented on putLinkNodes
				customSyncLinkNodes || customAsyncLinkNodes; 		// explicitly may be set
	}

	private final boolean hasAsyncLinkNodes() {
		return asyncLinkNodeCount > 0 ||	// incremented on putLinkNodes
				customAsyncLinkNodes; 		// explicitly may be set
	}
	
	@Override
	public final RootExecPath getRootPath() {
		return this;
	}

	@Override
	public ExecPath getEntryPath() {
		return this;
	}

	/**
	 * Returns the date of the youngest event of the entire PurePath
	 */
	@Override
	public double getPurePathYoungestEventDate() {
		return purePathYoungestEventDate;
	}

	public void setPurePathYoungestEventDate(double purePathYoungestEventDate, ProcessibleExecPath debugParameter) {
		// sanity check (see setRootPathCompletedTime)
		if (addNonNegative(purePathYoungestEventDate, this.rootPathCompletedTime) && isCompleted()) {
			double oldDuration = purePathYoungestEventDate - getStartDate();
			String prefix = "[PurePathDuration] "+CommonFormatter.getAgentId(getAgentId()) + "." + getTagId() + " (" + tagAgent.toString() + "): ";

			String suffix = debugParameter != null ? " on path "+CommonFormatter.getAgentId(debugParameter.getAgentId()) + "." + debugParameter.getTagId()+" started by "+SensorIdTranslator.getSensorName(debugParameter.getCreationSensorId()) : "";

			log.warning(prefix + "set youngestEventDate" + suffix + " > rootPathCompleteTime: "
					+ "PurePath.duration=" + oldDuration
					+ ", rootPathCompletedTime=" + this.rootPathCompletedTime
					+ ", youngestEventDate=" + purePathYoungestEventDate + " -> diff="
					+ (purePathYoungestEventDate - rootPathCompletedTime));
		}
		
		this.purePathYoungestEventDate = purePathYoungestEventDate;
	}
	
	/**
	 * Increment counter for child paths registered to this
	 * <code>RootExecPath</code>
	 */
	public void incSubPathCount() {
		startedSubPathCount++;
	}

	
	/**
	 * Returns a copy of the list of {@linkplain BusinessTransactionData} items.
	 */
	@Override
	public final List<BusinessTransactionData> getBusinessTransactions() {
		synchronized(businessTransactionsLock)
		{
			if (businessTransactions == null)
				return Collections.emptyList();
	
			// always copy because if someone adds or removes during a read
			// there will be a ConcurrentModificationException
			return new ArrayList<BusinessTransactionData>(businessTransactions);
		}
	}

	@Override
	public final boolean hasBusinessTransactions() {
		synchronized (businessTransactionsLock) {
			return hasBusinessTransactionsFlag;
		}
	}

	/**
	 * Returns an unmodifiable view of the list of {@linkplain BusinessTransactionData}
	 * items without synchronization. Usually {@link #getBusinessTransactions()} should be used to obtain a stable copy.
	 */
	@Override
	public List<BusinessTransactionData> getBusinessTransactionsDirect() {
		// Reads without the lock; the list is the one passed to setBusinessTransactions, not a
		// copy.
		if (this.businessTransactions == null) {
			return Collections.emptyList();
		} else {
			return Collections.unmodifiableList(this.businessTransactions);
		}
	}

	@Override
	public final void setBusinessTransactions(List<BusinessTransactionData> businessTransactionslist)  {

		// ignore null or empty lists
		if ((businessTransactionslist == null) || (businessTransactionslist.isEmpty()))
			return;

		synchronized (businessTransactionsLock) {
			businessTransactions = businessTransactionslist;
			hasBusinessTransactionsFlag = true;
		}
		
		// The visit is told only after the lock is released.
		VisitInterface visit = getVisit();
		if (visit != null) {
			visit.addVisitRelatedBtData(businessTransactionslist);
		}
	}

	@Override
	public void markUplinkPending() {
		// set uplink pending
		this.purePathState = PurePathState.setUplinkStatePending(purePathState, true);
	}

	public void setPurePathState(int purePathState)
	{
		// no reverse state switch allowed (from completed to processing)
		if (PurePathState.isPurePathCompleted(this.purePathState) && !PurePathState.isPurePathCompleted(purePathState)) {
			// Only an assertion; with assertions disabled the reverse switch still happens.
			assert false: "A PurePath that has already been completed cannot be changed back to processing!"; 
		}
		setPurePathStateInternal(purePathState);
	}
	
	public void setPurePathStateTestOnly(int purePathState)
	{
		setPurePathStateInternal(purePathState);
	}
	
	/**
	 * The completed bit drives purePathCompleted directly. This bypasses setPurePathCompleted, so
	 * the listener is not notified and the link maps are not cleared.
	 */
	private void setPurePathStateInternal(int newPurePathState){
		this.purePathState = newPurePathState;
		if (PurePathState.isPurePathCompleted(newPurePathState))
			purePathCompleted = true;
		else {
			purePathCompleted = false;
			// Leaving the completed state allows finalization to run again.
			this.postProcessed = false;
		}
	}
	
	/**
	 * Returns the end date used for the duration calculation; may be overridden by subclasses
	 */
	protected double getPurePathYoungestEventDateForDurationCalculation() {
		return getPurePathYoungestEventDate();
	}
	
	private void calculateDuration() {
		
		if (getPurePathYoungestEventDate() < 0.0 || getStartDate() < 0.0)
			return;
			  
		// get the end of pure path (see comment of purePathYoungestEventDate and setPurePathYoungestEventDate)
		double total = getPurePathYoungestEventDateForDurationCalculation();
		double start = getStartDate();
		long globalAgentTime = getCurrentGlobalAgentTime();

		// While the path or its sub paths are still open, a newer global agent time is used as a
		// provisional end. Example: start 1000, youngest event 5000 and agent time 8000 give a
		// duration of 7000 instead of 4000. End-user paths never use it.
		if((!completed || completedSubPathCount != startedSubPathCount) && 
				globalAgentTime < MAX_DURATION_UNKNOWN && 
				globalAgentTime > total &&
				!isEndUserPath()) {
			// the path is not completed yet, so we cannot calculate the total time precisely but we try to improve it:
			// if the global agent time is newest we predict the final agent time using this value
			total = globalAgentTime;
		}
		
		// set duration
		duration = (total  - start);

		//
		// some debug info if both rootNode.duration and PurePath.duration differ
		//
		
		if (isDebugDurationCalculation.getValue() && isPurePathCompleted() && asyncLinkNodeCount == 0)
		{
			ExecPathNode firstNode = getFirstNode();
			if (firstNode != null)
			{
				double rootNodeDuration = firstNode.getTotalTime();
				double durationDiff = Math.abs(duration - rootNodeDuration);
				
				if (rootNodeDuration > 0.0 && durationDiff >= DURATION_MISMATCH_THRESHOLD)
				{
					// Debug info
					String prefix = "[PurePathDuration] "+CommonFormatter.getAgentId(getAgentId()) + "." + getTagId() + ": ";

					log.warning(prefix + "PurePath.duration=" + duration + " != RootNode.duration=" + rootNodeDuration + ", diff=" + durationDiff);
					log.warning(prefix + "  startDate=" + start + ", rootPathCompletedTime=" + rootPathCompletedTime + " -> " + (rootPathCompletedTime - start));
					log.warning(prefix + "  startDate=" + start + ",     youngestEventDate=" + total + " -> " + (total - start));
					log.warning(prefix + "  syncLinkNodeCount: " + syncLinkNodeCount
										+ ", asyncLinkNodeCount: " + asyncLinkNodeCount
										+ ", subPathCount: " + startedSubPathCount
										+ ", completedSubPathCount: " + completedSubPathCount );

					log.warning(prefix + "  Agent: " + tagAgent.toString()
							+ ", globalAgentTime: " + globalAgentTime 
							+ ", skippedEvents: " + tagAgent.getCounterSkippedEvents() + tagAgent.getCurrentTimingString());
				}
			}
		}
	}

	@Override
	public final String getTagValue()
	{
		// "<no name>" when no tag value was given.
		if (tagInfo != null)
			return tagInfo;
		
		return "<no name>";
	}
	
	public final void setTagInfo(String info)
	{
		tagInfo = info;
	}
	
	@Override
	public final String getTagInfo()
	{
		return tagInfo;
	}
	
	@Override
	public boolean originsFromStoredSession()
	{
		return originsFromStoredSession;
	}
	
	/**
	 * Only sets the analyzed state; passing false does not reset it.
	 */
	public void setOriginsFromStoredSession(boolean originsFromStoredSession){
		this.originsFromStoredSession = originsFromStoredSession;
		if (originsFromStoredSession) {
			this.realtimeAnalysisState = RealtimeAnalysisState.SUCCESSFULLY_ANALYZED;
		}
	}

	/**
	 * Marks this PurePath as already considered for storage. This state change enables identifying if a PurePath has actually been
	 * considered for storage or if it was removed during cleanup (e.g. after a server restart)
	 */
	public void setConsideredForStorage(boolean consideredForStorage) {
		this.consideredForStorage = consideredForStorage;
	}
	
	/**
	 * Returns <code>true</code> if this PurePath was already considered for storage.
	 * @return {@code true} if this PurePath was already considered for storage.
	 */
	public boolean wasConsideredForStorage() {
		return consideredForStorage;
	}
	
	@Override
	public void setStoredInSession(boolean storedInSession){
		this.storedInSession = storedInSession;
	}
	
	@Override
	public boolean isStoredInSession() {
		return this.storedInSession;
	}

	@Override
	public RootExecPath getNext() {
		return nextPath;
	}

	@Override
	public void setNext(RootExecPath nextPath) {
		this.nextPath = nextPath;
	}

	@Override
	public RootExecPath getPrev() {
		return prevPath;
	}

	@Override
	public void setPrev(RootExecPath prevPath) {
		this.prevPath = prevPath;
	}

	public synchronized void setPurePathCorrupted(PurePathCorruptionReason reason, boolean markAsCompleted) {
		Objects.requireNonNull(reason);
		assert !originsFromStoredSession && reason != PurePathCorruptionReason.UNKNOWN
				: "The unknown reason is only for backward compatibility. The code has to specify a valid reason";
		if(markAsCompleted) {
			setPurePathCompleted();
		}
		int oldState = purePathState;
		purePathState = PurePathState.setPurePathCorrupted(purePathState, true);
		if(purePathCorruptionReason == null) {
			purePathCorruptionReason = reason;
		}
		checkStateUpdateAfterStore(oldState, purePathState);

		if (debugPathCorrelationFlag.getValue()) {
			int agentId = getTagAgent() == null ? -1 : getTagAgent().getId();
			log.log(Level.INFO, "RootExecPath (agent="+ agentId + ", tagId=" + getTagId() + ") has been marked as corrupted (reason: " + reason + ")");
		}
	}

	public void setPurePathCorruptionReason(PurePathCorruptionReason purePathCorruptionReason) {
		this.purePathCorruptionReason = purePathCorruptionReason;
	}
	
	private static void appendIndent(StringBuilder sb, int indent) {
		for (int i = 0; i < indent; i++)
			sb.append("  ");
	}
	
	/**
	 * Compares the state bits before and after a change. Once the path has been stored (and not
	 * loaded from a stored session), any change fails the assertion or, with assertions disabled,
	 * logs a throttled warning.
	 */
	private void checkStateUpdateAfterStore(int oldState, int newState) {
		if (storedInSession && !originsFromStoredSession && newState != oldState) {
			assert false : "State of PurePath " + getTagValue() + " (AgentId=" + CommonFormatter.getAgentId(getAgentId()) +
					", TagId=" + getTagId() + ") has been updated after it has already been stored." +
					" Old state: " + oldState + ", New state: " + newState + ". This is not allowed!";
			
			// The throttle counter is static, so all paths share one rate limit.
			LogUtil.logThrottledErrorMessage(
					log, Level.WARNING, stateUpdateErrorThrottle,
					"State of PurePath " + getTagValue() + " (AgentId=" + CommonFormatter.getAgentId(getAgentId()) +
					", TagId=" + getTagId() + ") has been updated after it has been already stored, this change will not be persisted.");
		}
	}

	/**
	 * Mark the purepath as violated (eg. Quota has been hit and this path does not match...)
	 * @param isPurePathQuotaViolated sets the violation to true
	 */
	public void setPurePathViolated(boolean isPurePathQuotaViolated) {
		int oldState = purePathState;
		purePathState = PurePathState.setPurePathViolated(purePathState, isPurePathQuotaViolated);
		checkStateUpdateAfterStore(oldState, purePathState);
	}
	
	public Iterable<ProcessibleExecPathNode> getPurePathNodes() {
		return new PurePathNodeIterable(this);
	}
	
	/**
	 * Recurses into each child of a link node, indenting children one level deeper than the link
	 * node. Each child line is prefixed with its sync, partly async or async marker.
	 */
	private static void appendPathNodes(ProcessibleExecPath path, int depth, StringBuilder sb) {
		List<? extends ExecPathNodeInterface> nodes = path.getNodes();
		
		for (ExecPathNodeInterface node : nodes) {
			if (node.isLinkNode()) {
				// link node
				List<? extends ProcessibleExecPath> children = ((ProcessibleExecPathLinkNode)node).getChildAndLinkedPaths();
				for(ProcessibleExecPath child: children) {
					sb.append(sb.length() > 0 ? "\n" : "");
					appendIndent(sb, node.getDepth() + depth);
					
					// differentiate between synchronous/asynchronous link
					if (node.isSyncLinkNode()) {
						if (child.isForceAsync()) {
							sb.append(PurePathNodeInfoIdentifier.INFONODE_PARTLY_ASYNCHRONOUS.getIDString());
						}
						else {
							sb.append(PurePathNodeInfoIdentifier.INFONODE_SYNCHRONOUS.getIDString());
						}
					}
					else {
						sb.append(PurePathNodeInfoIdentifier.INFONODE_ASYNCHRONOUS.getIDString());
					}
					
					appendPathNodes(child, node.getDepth() + depth + 1, sb);
				}
			}
			else {
				sb.append(sb.length() > 0 ? "\n" : "");
				appendIndent(sb, node.getDepth() + depth);
				sb.append(node.getMetaMethod() == null ? "<meta method null>" : node.getMetaMethod().getName());
				if (!node.isActive()) {
					sb.append(" (inactive)");
				}
			}
		}
	}

	public String dumpToString() {
		StringBuilder sb = new StringBuilder();
		appendPathNodes(this, 0, sb);
		return sb.toString();
	}
		
	public void metaClassFound(MetaClass mc) {
		// A null class does not lower the count.
		if (mc != null)
			unknownClassCount--;
	}
	
	/**
	 * Increments the number of meta classes this PurePath is still waiting for
	 */
	public void expectMetaClasses(boolean corruptThisPath) {
		//	increase the number of classes we're looking for
		unknownClassCount++;
	}

	/**
	 * Get how much classes (= unknown classes) are missing
	 * @return the number of classes which are counted as missing 
	 */	
	public int getPurePathUnknownClassCount() {
		return unknownClassCount;
	}
	
	/**
	 * Get a description of the PurePath that can be used for log or debug messages
	 */
	public String getPurePathIdentity() {
		return "Live PurePath: agentId=" + CommonFormatter.getAgentId(getAgentId()) +
				", tagId=" + getTagId();
	}

	/**
	 * @return <code>true</code> for paths from a riaAgent
	 */
	@Override
	@Deprecated
	public boolean isRiaPath() {
		return PurePathState.isRiaPath(purePathState);
	}
	
	/**
	 * @return <code>true</code> for paths from a riaAgent and the path is a 'remains'-path
	 */
	@Override
	@Deprecated
	public boolean isRiaIgnore() {
		return PurePathState.isRiaIgnore(purePathState);
	}
	
	/**
	 * @return <code>true</code> for paths from a riaAgent and the path is a 'Special Flush'-path
	 */
	@Override
	@Deprecated
	public boolean isRiaSpecial() {
		return PurePathState.isRiaSpecial(purePathState);
	}
	
	public void setIsRiaPath(boolean isRiaPath)
	{
		int oldState = purePathState;
		purePathState = PurePathState.setIsRiaPath(purePathState, isRiaPath);
		checkStateUpdateAfterStore(oldState, purePathState);
	}
	
	public void setIsRiaIgnore(boolean isRiaIgnore)
	{
		int oldState = purePathState;
		purePathState = PurePathState.setIsRiaIgnore(purePathState, isRiaIgnore);
		checkStateUpdateAfterStore(oldState, purePathState);
	}
	public void setIsRiaSpecial(boolean isRiaSpecial)
	{
		int oldState = purePathState;
		purePathState = PurePathState.setIsRiaSpecial(purePathState, isRiaSpecial);
		checkStateUpdateAfterStore(oldState, purePathState);
	}

	@Override
	public boolean isCustomTagged() {
		return PurePathState.isCustomTagged(purePathState);
	}
	
	public void setIsCustomTagged(boolean isCustomTagged) {
		int oldState = purePathState;
		purePathState = PurePathState.setIsCustomTagged(purePathState, isCustomTagged);
		checkStateUpdateAfterStore(oldState, purePathState);
	}
	
	@Override
	public boolean isEndUserPath() {
		return PurePathState.isEndUserPath(purePathState);
	}
	
	public void setEndUserAction(boolean isEndUserPath) {
		this.purePathState = PurePathState.setEndUserPath(purePathState, isEndUserPath);
	}
	
	/**
	 * Sets the skipped event counter to <code>-2</code> in order to indicate
	 * that the amount of skipped events could not be determined correctly
	 * (afterwards {@link #addPurePathSkippedEvents(int)} does not take any effect!)
	 */
	public synchronized void invalidatePurePathSkippedEvents() {
		purePathSkippedEvents = INVALIDATED_SKIPPED_EVENTS;
	}

	/**
	 * Methods adds given amount to counter for skipped events.
	 */
	public synchronized void addPurePathSkippedEvents(int purePathSkippedEvents) {
		// Once invalidated with -2, the counter stays at -2. Otherwise -1 (unset) starts from 0,
		// e.g. -1 plus 3 gives 3.
		if (this.purePathSkippedEvents == INVALIDATED_SKIPPED_EVENTS) {
			//	if invalidated then don't update any more
			return;
		}
		if (this.purePathSkippedEvents < 0) {
			this.purePathSkippedEvents = 0;
		}
		this.purePathSkippedEvents += purePathSkippedEvents;
	}

	public void setPurePathSkippedEvents(int purePathSkippedEvents) {
		this.purePathSkippedEvents = purePathSkippedEvents;
	}

	@Override
	public int getPurePathSkippedEvents() {
		return purePathSkippedEvents;
	}
	
	/**
	 * Sets the values to be stored as rootAPIs for this purePath
	*/
	@Override
	public void setRootAPIValues(PathAPIValue[] apiParts) {
		rootPathAPIs = apiParts;
	}

	/**
	 * Return the rootAPI values (or null when there were no rootPathAPIs set at all)
	 */
	@Override
	public PathAPIValue[] getRootAPIValues() {
		return rootPathAPIs;
	}
	
	/**
	 * Gives this <code>RootExecPath</code> the specified<br>
	 * <code>RootExecPathLink</code> and marks it as having an uplink.
	 */
	@Override
	public synchronized void setUplink(ProcessibleRootExecPathLink uplink) {
		// The field is written under uplinkLock so that addPurePathApi sees either the old or the
		// new uplink while it forwards.
		synchronized (uplinkLock) {
			this.uplink = uplink;
		}
		this.purePathState = PurePathState.setHasUplink(purePathState, true);
	}

	/**
	 * Return the root path of the uplink of this <code>RootExecPath</code>
	 * or <code>null</code> if there is no uplink.
	 * 
	 * @see #hasUplink()
	 */
	@Override
	public ProcessibleRootExecPathWithLinks getUplinkRootPath() {
		ProcessibleRootExecPathLink uplinkCopy;

		// Reads the volatile field once so that the null check and the call use the same link.
		uplinkCopy = uplink;

		if (uplinkCopy != null)
			return uplinkCopy.getUplinkRootPath();
		else
			return null;
	}

	/**
	 * Is this <code>RootExecPath</code> linked with a <i>parent</i> <code>RootExecPath</code> group?
	 */
	@Override
	public boolean hasUplink() {
		return (PurePathState.hasUplink(purePathState));
	}
	
	@Override
	public List<PathIdentifier> getLinkedPaths() {
		if (linkedPaths == null)
			return Collections.emptyList();
		else
			return linkedPaths;
	}

	public void setLinkedPaths(List<PathIdentifier> linkedPaths) {
		this.linkedPaths = linkedPaths;
	}
	
	public boolean hasLinkedPaths()	{
		return linkedPaths != null && !linkedPaths.isEmpty();
	}
	
	/**
	 * @return the number of the linked purepaths
	 */
	@Override
	public int getLinkedPathsCount() {
		List<PathIdentifier> paths = getLinkedPaths();
		return paths != null ? paths.size() : 0;
	}

	public void setPurePathErrorDetected(boolean hasError) {
		int oldState = purePathState;
		purePathState = PurePathState.setPurePathErrorDetected(purePathState, hasError);
		checkStateUpdateAfterStore(oldState, purePathState);
		
		// special behavior for custom tagged paths (distributed traces): pass information to uplink
		if (hasError && isCustomTagged() && hasUplink() && getUplinkRootPath() != null) {
			getUplinkRootPath().setPurePathErrorDetected(true);
		}
	}

	@Override
	public boolean isPurePathErrorDetected() {
		return PurePathState.isPurePathErrorDetected(purePathState);
	}
	
	public void setPurePathErrorFailingTransactionDetected(boolean hasError) {
		int oldState = purePathState;
		
		purePathState = PurePathState.setPurePathErrorFailingTransactionDetected(purePathState, hasError);
		// The nested call makes its own after-store check. The check below compares against the
		// state before both changes.
		if(hasError) {
			// set implicitly the general error flag
			setPurePathErrorDetected(true);
		}
		
		checkStateUpdateAfterStore(oldState, purePathState);
		
		// special behavior for custom tagged paths (distributed traces): pass information to uplink
		if (hasError && isCustomTagged() && hasUplink() && getUplinkRootPath() != null) {
			getUplinkRootPath().setPurePathErrorFailingTransactionDetected(true);
		}
	}
	
	@Override
	public final boolean isPurePathViolatedByFailedTransactionOrPageAction() {
		return isPurePathErrorFailingTransactionDetected();
	}
	
	@Override
	public boolean isPurePathErrorFailingTransactionDetected() {
		return PurePathState.isPurePathErrorFailingTransactionDetected(purePathState);
	}

	public void setPurePathErrorFailingUEMActionDetected(boolean hasError) {
		int oldState = purePathState;
		purePathState = PurePathState.setPurePathErrorFailingUEMActionDetected(purePathState, hasError);
		
		// This cascades: a failing UEM action also sets the failing transaction flag and the
		// general error flag.
		if(hasError) {
			// set implicitly the failing transaction flag
			setPurePathErrorFailingTransactionDetected(true);
		}
		
		checkStateUpdateAfterStore(oldState, purePathState);
		
		// special behavior for custom tagged paths (distributed traces): pass information to uplink
		if (hasError && isCustomTagged() && hasUplink() && getUplinkRootPath() != null) {
			getUplinkRootPath().setPurePathErrorFailingUEMActionDetected(true);
		}
	}
	
	@Override
	public boolean isPurePathErrorFailingUEMActionDetected() {
		return PurePathState.isPurePathErrorFailingUEMActionDetected(purePathState);
	}
	
	public void setDcRumData(Collection<? extends DimensionDataInterface> rumData) {
		if (rumData == null || rumData.isEmpty()) {
			this.dcRumData = null;
		}
		else
		{
			// Null or empty clears the data; otherwise the values are copied into a set that is
			// safe to iterate while it is being added to.
			this.dcRumData = new CopyOnWriteArraySet<DimensionDataInterface>(rumData);
		}
	}

	public void setCasUemData(CasUemDimensionDataInterface cuddi) {
		casUemData = cuddi;
	}

	@Override
	public CasUemDimensionDataInterface getCasUemData() {
		return casUemData;
	}

	public void addDcRumData(DimensionDataInterface interval)
	{
		if (interval == null)
			return;

		if (dcRumData == null)
			dcRumData = new CopyOnWriteArraySet<DimensionDataInterface>();

		// An equal interval already present is rejected and only logged.
		if (!dcRumData.add(interval)) {
			if (isDebugDcRumIntegration.getValue()) {
				log.warning(TextUtils.merge("Tried to add same DC-RUM data twice to PurePath (tagId={0}, agentId={1}): {2}",
						new Object[]{Integer.toString(this.getTagId()), CommonFormatter.getAgentId(getAgentId()), interval.toString()}));
			}
			return;
		}
		
		if (isDebugDcRumIntegration.getValue()){
			log.info(TextUtils.merge("Add {0}. DC-RUM data to PurePath (tagId={1}, agentId={2}): {3}", new Object[]{String.valueOf(dcRumData.size()), 
					String.valueOf(this.getTagId()), CommonFormatter.getAgentId(this.getAgentId()), interval.toString()}));
		}
	}

	@Override
	public Collection<DimensionDataInterface> getDcRumData() {
		return dcRumData;
	}
	
	@Override
	public void setVisit(VisitInterface visit) {
		// A null visit leaves both the reference and the id unchanged.
		if (visit == null)
			return;

		this.visit = visit;
		this.visitId = visit.getVisitID();

	}

	@Override
	public VisitInterface getVisit() {
		return visit;
	}

	/**
	 * Sets the visitID, but removes the Visit reference when the visitID does 
	 * not match that of the Visit. This way the Visit can be garbage collected
	 * and realtime integration can recognize that the visitID points to a 
	 * different Visit.
	 */
	public void setVisitId(long visitId) {
		// Dropping a visit with another id lets realtime integration see that the id no longer
		// matches.
		if (visit != null && visit.getVisitID() != visitId) {
			visit = null;
		}
		this.visitId = visitId;
	}
	
	@Override
	public long getVisitId() {
		return visitId;
	}

	@Override
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	@Override
	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * @return the lock that guards writes of the application name
	 */
	public Object getApplicationNameMutex() {
		return applicationNameMutex;
	}

	/**
	 * Names the application after the application id found in a web request.
	 */
	public void setApplicationAutoDetectedAppId(String appId) {
		synchronized (applicationNameMutex) {
			setApplicationName(appId);
		}
	}

	/**
	 * Names the application after the host name found in a web request.
	 */
	public void setApplicationAutoDetectedHostName(String hostName) {
		synchronized (applicationNameMutex) {
			setApplicationName(hostName);
		}
	}

	@Override
	public int getId() {
		return getStoredSessionPathId();
	}

	/**
	 * This path impl does not wait for any asyncronous paths
	 */
	public boolean checkLinkedPathsRealtimeAnalyzed() {
		return true;
	}

	public boolean allSubPathsCompleted() {
		return startedSubPathCount == completedSubPathCount;
	}

	@Override
	public int getCountFailedTransaction() {
		return isPurePathErrorFailingTransactionDetected() || isPurePathErrorFailingUEMActionDetected() ? 1 : 0;
	}
	
	ExecPathStateListenerInterface getStateListener() {
		return stateListener;
	}
	
	public int getPurePathLinkNodeCount()
	{
		return syncLinkNodeCount + asyncLinkNodeCount;
	}

	/**
	 * Returns the Path ID which can be used when the PurePath is loaded from the session storage.
	 * Caution: Only use this ID when you need to generate <code>RootExecPathIdentifiers</code>
	 * to locate and/or load PurePaths from the session storage directly.
	 * @return the integer ID of the PurePath
	 */
	public final int getStoredSessionPathId() {
		return pathIdentifier.getFilePathId();
	}

	public final StoredSessionReference getStoredSessionReference() {
		return new StoredSessionReference(pathIdentifier.getSessionId());
	}

	/**
	 * Default implementation of session reference accessor, override if PurePath implementation can belong to more than one session, or 
	 * keeps session unique identifiers only, not session reference itself.
	 *
	 * @return collection of associated session references
	 */
	@Override
	public Collection<StoredSessionReference> getStoredSessionReferences() {
		return Collections.singleton(getStoredSessionReference());
	}
	
	/**
	 * Get the path identifier for the uplink.
	 * 
	 * @return the path identifier for the uplink if it is available
	 */
	@Override
	public PathIdentifier getUplinkPathIdentifier() {
		if (uplink == null) {
			return null;
		}
		
		return uplink.getUplinkPathIdentifier();
	}

	public ProcessibleRootExecPathLink getUplink() {
		return uplink;
	}
	
	/**
	 * When there is no uplink, a new link is returned on each call and is not stored.
	 */
	public ProcessibleRootExecPathLink getOrCreateRootExecPathLink() {
		
		if (uplink != null)
			return uplink;
		
		return new RootExecPathLink(getPathIdentifier(), getStartTime(), new WeakPurePathReference(this));
	}
	
	/**
	 * Unlike setUplink(link), this does not take uplinkLock and leaves the hasUplink state bit
	 * unchanged, so hasUplink() does not report this link.
	 */
	public void setUplink(PathIdentifier uplinkId) {
		uplink = new RootExecPathLink(-1, -1, -1, uplinkId, null, getPathIdentifier(), getStartTime(), new WeakPurePathReference(this));
	}
	
	public boolean isPostProcessed() {
		return postProcessed;
	}

	public int getPurePathApiCount() {
		return purePathApis.size();
	}
	
	@Override
	public void setCompleted(boolean completed, boolean onPath) {
		super.setCompleted(completed, onPath);
		
		// root path completed time must be set in order to finish async PurePaths

		ExecPathNode firstNode = getFirstNode();
		AgentRecord tagAgent = getTagAgent(); 
		// The first node's exit time is normalized by the entry agent; without it the wall clock
		// is used.
		if (tagAgent != null && firstNode != null && firstNode.getExitTime() > 0)
		{
			setRootPathCompletedTime(tagAgent.normalizeTime(firstNode.getExitTime()));
		}
		else
			setRootPathCompletedTime(TimeProvider.currentTimeMillis());
	}
	
	private volatile RootExecPathInfoForUemCorrelation correlationInfo; 
	
	@Override
	public synchronized RootExecPathInfoForUemCorrelation getCorrelationInfo()
	{
		return correlationInfo;
	}
	
	public synchronized RootExecPathInfoForUemCorrelation getOrCreateInfoForUemCorrelation()
	{
		if (correlationInfo == null)
		{
			correlationInfo = new RootExecPathInfoForUemCorrelation(this);
		}
		
		return correlationInfo;
	}

	@Override
	public void clearCorrelationInfo()
	{
		correlationInfo = null; // remove this path from correlation
	}

	private	final AtomicBoolean disposed = new AtomicBoolean(false);
	
	public boolean dispose()
	{
		// Only the first call copies data into the correlation info. The return value says whether
		// the path was already disposed.
		boolean wasAlreadyDisposed = disposed.getAndSet(true);
		
		if (!wasAlreadyDisposed)
		{
			RootExecPathInfoForUemCorrelation uemCorrelation = correlationInfo;
			
			// now we copy all the information
			if (uemCorrelation != null)
				uemCorrelation.copyInfoFromRootExecPath(this);
		}
		
		return wasAlreadyDisposed;
	}
	
	@Override
	public boolean isDisposed() {
		return disposed.get();
	}
	
	public ServerAgentRecord getAgent() {
		return getTagAgent();
	}

	public void setForeignServerId(int foreignServerId) {
		this.foreignServerId = foreignServerId;
	}
	
	@Override
	public int getForeignServerId() {
		return foreignServerId;
	}
	
	@Override
	public SessionReference getSessionReference() {
		if (originsFromStoredSession()) {
			return pathIdentifier.createStoredSessionReference();
		}
		return new LiveSessionReference(pathIdentifier.getSessionId());
	}
	
	@Override
	public long getPurePathEndTime() {
		// Until finalization, the end time is calculated lazily. Example: start 1000 and duration
		// 250.5 give 1250. With no duration, the start is returned.
		if (!postProcessed && !originsFromStoredSession && duration == -1.0) {
			calculateDuration();
		}
		
		return duration == -1 ? (long)startDate : (long)(startDate + duration);
	}

	@Override
	public long getPurePathStartTime() {
		return (long)startDate;
	}

	private double asyncPurePathResponseEndTime = -1;
	private volatile boolean asyncPurePathResponseEndTimeRequired = false;
	
	public synchronized void setAsyncPurePathResponseEndTime(double asyncPurePathResponseEndTime) {
		// Ignored once completed. Otherwise the latest end time wins, e.g. 1500 then 1400 keeps
		// 1500.
		if (isPurePathCompleted()) {
			return;
		}
		
		this.asyncPurePathResponseEndTime = Math.max(asyncPurePathResponseEndTime, this.asyncPurePathResponseEndTime);
	}
	
	public double getAsyncPurePathResponseEndTime() {
		return asyncPurePathResponseEndTime;
	}

	public void setAsyncPurePathResponseEndTimeRequired(boolean asyncPurePathResponseEndTimeRequired) {
		this.asyncPurePathResponseEndTimeRequired = asyncPurePathResponseEndTimeRequired;
	}
	
	@Override
	public double getAsyncPurePathResponseTime() {
		return asyncPurePathResponseTime;
	}

	public void setAsyncPurePathResponseTime(double asyncPurePathResponseTime) {
		this.asyncPurePathResponseTime = asyncPurePathResponseTime;
	}
	
	@Deprecated
	public static RootExecPath cast(RootExecPathInterface path) {
		return (RootExecPath) path;
	}

	@Override
	public void initPath(StartPathEventRecord event) {
		foreignServerId = event.foreignServerId;
		super.initPath(event);
	}

	@Override
	public void printInfo(StringBuilder sb) {
		// At most 20 sub paths are printed; the note follows only when there are more.
		int maxSubPaths  = 20;
		int count = 0;
		
		sb.append(" foreignServerId=" + foreignServerId);
		
		sb.append(" prevAgentID=" + CommonFormatter.getAgentId(prevAgentId));
		sb.append(" prevTagID=" + prevTagId);
		sb.append(" prevTagHopCount=" + prevTagHopCount);
		sb.append( (toString()) + " subpaths:");

		for (ProcessibleExecPath subPath : getSubPaths()) {
			if (count < maxSubPaths)
			{
				sb.append("\n\t");
				subPath.printInfo(sb);
			}
			count++;
		}
		
		if (count > maxSubPaths)
		{
			sb.append("\n\tStopped logging of further execpaths after logging " + maxSubPaths + " paths of " + (getSubPaths().size()) + " paths");
		}
	}
	
	private final List<ModificationOperation> modificationOperations = new ArrayList<ModificationOperation>();

	public synchronized void addModificationOperation(ModificationOperation modificationOperation) {
		modificationOperations.add(modificationOperation);		
	}
	
	@Override
	public final boolean isEntryPath() {
		return true;
	}

	 /**
	  * This indicates that the path contains hidden nodes
	  * @param purePathContainsHiddenNodes set to true, if the path contains hidden flags
	  */	
	public void setPurePathContainsHiddenNodes(boolean purePathContainsHiddenNodes) {
		this.purePathState = PurePathState.setPurePathContainsHiddenNodes(purePathState, purePathContainsHiddenNodes);
	}

	public boolean isPurePathContainsHiddenNodes() {
		return PurePathState.isPurePathContainsHiddenNodes(purePathState);
	}

	/**
	 * attachments by their key type;
	 * only inserted when no attachment of that type exists already
	 */
	private final Map<Class< ? extends TransactionAttachment>, TransactionAttachment> transactionAttachments =
		new HashMap<Class<? extends TransactionAttachment>, TransactionAttachment>();
	
	@Override
	public void addTransactionAttachment(TransactionAttachment attachment) throws IllegalStateException {
		Class<? extends TransactionAttachment> keyType = attachment.getKeyType();
		TransactionAttachment previousValue;
		synchronized (transactionAttachments) {
			// Put, then restore on conflict, so the first attachment of a key type stays. Adding
			// the same instance again also throws.
			previousValue = transactionAttachments.put(keyType, attachment);
			if(previousValue != null) {
				if(previousValue == attachment) {
					throw new IllegalStateException("The same attachment instance of type " + keyType.getName() + ", is already added");
				} else {
					transactionAttachments.put(keyType, previousValue);
					throw new IllegalStateException("A TransactionAttachment of type " + keyType.getName() + " already exists");
				}
			}
		}
	}

	@Override
	public <T extends TransactionAttachment> void removeTransactionAttachments(Class<T> keyType, Function<T, Void> function) {
		synchronized (transactionAttachments) {
			Iterator<Map.Entry<Class<? extends TransactionAttachment>, TransactionAttachment>> iterator =
				transactionAttachments.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Class<? extends TransactionAttachment>, TransactionAttachment> entry = iterator.next();
				// Also removes attachments whose key type is a subtype of the given one. The
				// callback runs while the lock is held.
				if(keyType.isAssignableFrom(entry.getKey())) {
					iterator.remove();
					if(function != null) {
						function.apply((T)entry.getValue());
					}
				}
			}
		}
	}

	@Override
	public <T extends TransactionAttachment> T getTransactionAttachment(Class<T> keyType) {
		T attachment;
		synchronized (transactionAttachments) {
			attachment = (T) transactionAttachments.get(keyType);
		}
		return attachment;
	}

	public <T extends TransactionAttachment> T getOrAddTransactionAttachment(Class<T> keyType, Supplier<T> factory) {
		// the transactionAttachments requires synchronization
		// we don't want to multiplex it on a different field / lock which would impact performance
		synchronized (transactionAttachments) {
			// The lock is reentrant, so the nested get and add run under the same monitor.
			T transactionAttachment = getTransactionAttachment(keyType);
			if(transactionAttachment == null) {
				T resultFactory = factory.get();
				// A null from the factory throws, and nothing is added.
				transactionAttachment = Objects.requireNonNull(resultFactory);
				addTransactionAttachment(transactionAttachment);
			}
			return transactionAttachment;
		}
	}
	
	@Override
	public List<ErrorTransactionType> getErrorTransactionTypeForFailingUserActions() {
		// One entry is added per matching measure, so a type can appear more than once.
		List<ErrorTransactionType> errorTransactionTypes = new ArrayList<ErrorTransactionType>();
		synchronized (businessTransactionsLock) {
			if (businessTransactions == null) {
				//no user action
				return errorTransactionTypes;
			}
			for(BusinessTransactionData businessTransactionData: businessTransactions) {
				TransactionConfigInterface cfg = businessTransactionData.getTransactionConfigInstance().getTransactionConfig();
				if(cfg.getTransactionType() == TransactionType.error_detection) {
					
					ErrorTransactionType errorTransactionType = cfg.getErrorTransactionType();
					if (errorTransactionType != ErrorTransactionType.none){
						Set<MeasureReferenceInterface> keySet = businessTransactionData.getMeasurements().keySet();
						for(MeasureReferenceInterface measureReference : keySet){
							MeasureInterface measure = measureReference.getMeasure();
							ErrorEvaluationSeverity evaluationSeverity = measure.getErrorEvaluationSeverity();
							ErrorTransactionType type = measure.getErrorType();
							if (type != ErrorTransactionType.none){
								if(evaluationSeverity == ErrorEvaluationSeverity.error_causing_pageview_fail){
									errorTransactionTypes.add(errorTransactionType);
								}
							}
						}
					}
				}
			}
		}
		return errorTransactionTypes;
	}
}
