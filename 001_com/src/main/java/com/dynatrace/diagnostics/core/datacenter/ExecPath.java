package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ExecPathCorrelationHelper;
import com.dynatrace.diagnostics.core.datacenter.shared.SensorIdTranslator;
import com.dynatrace.diagnostics.core.datacenter.events.StartPathEventRecord;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiPriorityMap;
import com.dynatrace.diagnostics.global.apimapping.LocalApiStringStore;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;
import com.dynatrace.diagnostics.global.transactionsampling.api.APIDescriptor;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolutionHelper;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiRuleSet;
import com.dynatrace.diagnostics.global.transactionsampling.api.MethodApiMap;
import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.types.purepath.BasicTimes;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExecPathState;
import com.dynatrace.diagnostics.core.datacenter.ExecPathStateListenerInterface;
import com.dynatrace.diagnostics.types.purepath.LinkIdentifier;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.PurePathCorruptionReason;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.CustomExternalCallNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.ApiCategoryInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class merges multiple bytecode sensor event streams to one execution
 * path. It shows all events for a specific execution path, provides the path's
 * data center node tree and calculates basic timings (cpu time, execution time,
 * ...).
 * <p>
 * The most important data structure within this class, is the {@link #nodes}
 * array. It stores a list with all nodes of the execution path and is used to
 * calculate the tree structure of the path. The node depths are calculated by
 * {@link #calculateNodeDepths(boolean)} and the {@link #firstNode} property
 * holds the first node that was added to the path.
 * </p>
 * 
 */

public class ExecPath extends LocalApiStringStore 
		implements ProcessibleExecPath, ApiResolver, Comparable<ExecPath> {
	
	protected static final Logger log = Logger.getLogger(ExecPath.class.getName());
	
	private static final DebugFlag allowNonLeafNodesFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.allowNonLeafNodesAsExternalAPIService", false);	//$NON-NLS-1$

	private static final DebugFlag ignoreMultiSyncSubpathsFlag = DebugFlagUtils
			.getBooleanFlag("com.dynatrace.diagnostics.correlation.IgnoreMultiSyncSubpathsWcfAsp",
					false);	//$NON-NLS-1$

	static final DebugFlag debugPathCorrelationFlag = DebugFlagUtils.getBooleanFlag(
			"com.dynatrace.diagnostics.debugPathCorrelation", false);
	

	/**
	 * Comparator comparing ExecPathInterface instances by their start times.
	 */
	public static ExecPathStartComparator EXEC_PATH_START_COMPARATOR = new ExecPathStartComparator();

	static class ExecPathStartComparator implements Comparator<ExecPathInterface> {
		@Override
		public int compare(ExecPathInterface path1, ExecPathInterface path2) {
			return Double.compare(path1.getStartTime(), path2.getStartTime());
		}
	}
	
	/**
	 * The log throttles are shared by all paths.
	 */
	private static AtomicLong completedPathLogThrottle = new AtomicLong(0);
	
	private static AtomicLong invalidSubPathLogThrottle = new AtomicLong(0);
	
	private static AtomicLong invalidTimestampLogThrottle = new AtomicLong(0);

	/**
	 * Shared empty result of {@link #setApiBits(OpenBitSet)} for a <code>null</code> source.
	 */
	private static final OpenBitSet emptyApiBitSet = new OpenBitSet();

	/**
     * Type of the PurePath, either standard or entry PurePath.
     */
    protected byte type = 2;
    
	/**
	 * The ExecPath's primary key
	 */
	protected PathIdentifier pathIdentifier = new PathIdentifier();
	
	/**
	 * The ID of the agent that sent the incoming tracer.
	 */
	protected int prevAgentId = -1;
	
	/**
	 * The ID of the incoming tracer.
	 */
	protected int prevTagId = -1;
	
	/**
	 * The HopCount of the incoming tracer.
	 */
	protected int prevTagHopCount = -1;
	
	/**
	 * The custom tag of the incoming tracer.
	 */
	private byte[] prevCustomTag = null;
	
	/**
	 * ID of the sensor that created this path.
	 */
	private byte creationSensorId = -1;

	/**
	 * The ID of the thread that executes the traced method.
	 */
	private int threadId = -1;
	
	/** The name of the thread that executes this PurePath */
	private String threadName;
	
	/**
	 * Start of the path in ms
	 */
	private double startTime = -1;

	/**
	 * ServerAgentRecord of the agent where the ExecPath belongs to.
	 */
	protected ServerAgentRecord tagAgent = null;

	/**
	 * Reference to the root ExecPath.
	 */
	private volatile RootExecPath rootPath = null;

	/**
	 * List containing references to all the execution nodes of this path
	 */
	protected final ArrayList<ExecPathNode> nodes = new ArrayList<ExecPathNode>();

	/**
	 * PurePath slices contained in this path.
	 */
	protected List<ResolvedSlice> slices = null;
	
	/**
	 * Amount of skipped events. It is -1 if the skipped events have not been 
	 * annotated to this PurePath so far.  
	 */
	private int skippedEventCount = -1;

	/**
	 * Reference to the first node of this path.
	 */
	private ExecPathNode firstNode;

	/**
	 * Number of nodes in this path. This attribute has to
	 * be volatile to ensure visibility of other threads.
	 */
	protected volatile int nodeCount = 0;

	/**
	 * Total CPU Time of all nodes depth==0
	 */
	private transient float totalCpuTime = -1;

	/**
	 * Total run time of all nodes depth==0
	 */
	private transient float totalTime = -1;

	/**
	 * Total synchronization time of all nodes
	 */
	private transient float totalSyncTime = -1;

	/**
	 * Total wait time of all nodes
	 */
	private transient float totalWaitTime = -1;

	/**
	 * Total suspension time of all nodes
	 */
	private transient float totalSuspensionTime = -1;

	/**
	 * Total compilation time of all nodes depth==0.
	 */
	private transient float totalCompilationCpuTime = -1;
	
	/**
	 * Number of nodes whose depths have been calculated while the path was not completed. 
	 */
	private transient int calculatedNodeCount = 0;
	
	/**
	 * The <code>state</code> field contains the {@link ExecPath}'s bitfield based status information
	 * which includes corrupted, complete, violated, truncated and so on (see {@link ExecPathState}).
	 */
	private volatile short state = 0;
	
	/**
	 * Flag indicating if this ExecPath has been {@link #setCompleted(boolean) completed}. Once the ExecPath has been
	 * completed no nodes can be added any more. The {@link #completed} flag is used as an optimization to avoid
	 * synchronizations on the {@link #nodes}.
	 */
	protected volatile boolean completed = false;

	/** Flag whether this PurePath is inactive */
	private boolean inactive = false;

	/** Start timestamp of the path */
	protected double startTimestamp = -1;

	/** The start date of this path. */
	protected volatile double startDate = -1;

	/** The relative start time of this path. */	
	protected double relativeStartTime = -1;

	/**
	 * The current end time of this path (start date + last event timestamp
	 * difference).
	 */
	protected double curEndTime = -1;

	/** The API statistics */
	private BasicTimes[] apiStats = null;
	
	/** The API-Map. */
	private MethodApiMap methodApiMap;
	
	/** Helper class to store PurePath correlation data */
	private transient ExecPathCorrelationHelper correlationHelper;
	
	/**
	 * Empty constructor.
	 */
	public ExecPath() {
	}

	/**
	 * Create a new {@link ExecPath} instance
	 * 
	 * @param tagId
	 *            the ID of the outgoing tagging information.
	 * @param agentId
	 *            the ID of the tagging agent.
	 * @param creationSensorId
	 *            the id of the sensor that has created this path.
	 */
	public ExecPath(int tagId, int agentId, byte creationSensorId) {
		setKey(tagId, agentId);
		this.creationSensorId = creationSensorId;
		// New paths start in the processing state.
		this.state = ExecPathState.setProcessing(state, true);
	}
	
	@Override
	public PathIdentifier getPathIdentifier() {
		return this.pathIdentifier;
	}
	
	@Override
	public short getState() {
		return this.state;
	}
	
	@Override
	public int hashCode() {
		return this.pathIdentifier.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		// Identity, hashing and order depend only on the path identifier.
		if (obj instanceof ExecPath) {
			final ExecPath other = (ExecPath) obj;
			return this.pathIdentifier.equals(other.pathIdentifier);
		}
		return false;
	}
	
	@Override
	public int compareTo(ExecPath other) {
		return this.pathIdentifier.compareTo(other.pathIdentifier);
	}
	
	@Override
	public String toString() {
		return this.getRootPath().getTagValue() + "#" + (this.getTagAgent() != null ? this.getTagAgent().getInstanceName() : "<unknown agent>") //$NON-NLS-1$ //$NON-NLS-2$
				+ '(' + CommonFormatter.getAgentId(this.pathIdentifier.getAgentId()) + ')' + '.'
				+ this.pathIdentifier.getTagId();
	}

	/**
	 * Sets the {@link ExecPathInterface}'s API bit.
	 * 
	 * @param apiBit
	 *            the API bit which shall be set.
	 * @return <code>true</code> if the API was added (not yet already present) and <code>false</code> otherwise.
	 */
	public boolean setApiBit(int apiBit) {
		if (apiBitSet == null) {
			// initiate apiBitSet
			apiBitSet = new OpenBitSet();
			apiBitSet.set(apiBit);
			updateSingleApiBit();
			return true;
		}

		final boolean apiAlreadySet = apiBitSet.get(apiBit);
		if (!apiAlreadySet) {
			apiBitSet.set(apiBit);
			updateSingleApiBit();
		}
		return !apiAlreadySet;
	}


	@Override
	public OpenBitSet setApiBits(final OpenBitSet orig) {
		// The shared empty set is recognised by identity in updateStatistics, so it must never be
		// modified.
		if(null == orig) {
			// source is empty. return a shared dummy value for the return type.
			return emptyApiBitSet;
		}
		if (apiBitSet == null) {
			// initiate apiBitSet
			apiBitSet = new OpenBitSet();
			apiBitSet.union(orig);
			updateSingleApiBit();
			// On first use every bit is new, so the caller's own set is returned.
			return orig;
		}
		// The result is the set of bits that are new: the old bits XOR the merged bits. For
		// example, old {1,2} with orig {2,3} gives {3}.
		final OpenBitSet previous = new OpenBitSet(apiBitSet.getNumWords());
		previous.union(apiBitSet);
		apiBitSet.union(orig);
		updateSingleApiBit();
		previous.xor(apiBitSet);
		return previous;
	}

	@Override
	public double getTotalTime() {
		return totalTime;
	}

	@Override
	public double getTotalTimeWithoutSuspension() {
        // Unknown suspension time (-1) counts as 0. For example, total 100 and suspension -1 give
        // 100; suspension 20 gives 80.
        return totalTime - Math.max(0.0, getTotalSuspensionTime()); 
	}

	@Override
	public double getTotalCPUTime() {
		return totalCpuTime;
	}

	@Override
	public void setTotalCPUTime(double totalCPUTime) {
		// The totals are stored as float, so precision is lost on the way in.
		this.totalCpuTime = (float)totalCPUTime;
	}
	
	@Override
	public double getTotalSyncTime() {
		return totalSyncTime;
	}

	@Override
	public void setTotalSyncTime(double totalSyncTime) {
		this.totalSyncTime = (float)totalSyncTime;
	}

	@Override
	public double getTotalWaitTime() {
		return totalWaitTime;
	}

	@Override
	public void setTotalWaitTime(double totalWaitTime) {
		this.totalWaitTime = (float)totalWaitTime;
	}

	@Override
	public double getTotalSuspensionTime() {
		return totalSuspensionTime;
	}

	@Override
	public void setTotalSuspensionTime(double totalSuspensionTime) {
		this.totalSuspensionTime = (float)totalSuspensionTime;
	}

	/**
	 * Calculate depth of each node. 
	 */
	protected void calculateNodeDepths(boolean finalNodeHiding) {
		final UnsynchronizedStack stack = new UnsynchronizedStack(20);
		int parentSynch = -1, parentWait = -1;
		totalSyncTime = -1;
		totalWaitTime = -1;
		totalSuspensionTime = -1;
		// All nodes are taken, including those added after the last depth calculation.
		for (ExecPathNode node : copyNodes(true)) {
			// Handle default node hiding
			if (finalNodeHiding && node.getExitTagHopCount() < 0 && node.isDefaultNode()) {
				node.checkDynamicApis();
				node.tryHideNode();
			}

			if (!node.isActive() /* PATH OPT */) {
				continue;
			}
			ExecPathNode top;
			// The stack holds the open ancestors of the current node. A node closes the top one
			// when its entry hop count is at least the top's exit hop count. An unfinished default
			// node (exit hop count -1) is never closed this way, so later nodes nest under it. The
			// depth is the stack size after popping.
			int stackSize;
			while ((stackSize = stack.size()) > 0) {
				top = (ExecPathNode)stack.peek();
				if (node.getEntryTagHopCount() < top.getExitTagHopCount())
					break;
				if (top.getExitTagHopCount() == -1 && top.isDefaultNode())
					break;
				stack.pop();
			}
			// parentSynch and parentWait record the stack size at which sync or wait time was last
			// counted. Nodes deeper than that are skipped because their time is already inside the
			// counted ancestor. The marker is cleared once the walk climbs back to that level. For
			// example, A at depth 0 (sync 5) with child B (sync 3) and a sibling C at depth 0
			// (sync 2) gives 7.
			if (stackSize <= parentSynch)
				parentSynch = -1;
			if (stackSize <= parentWait)
				parentWait = -1;
			if (node.getTotalSyncTime() >= 0 && parentSynch == -1) {
				if (totalSyncTime < 0)
					totalSyncTime = 0; 
				totalSyncTime += node.getTotalSyncTime();
				parentSynch = stackSize;
			}
			if (node.getTotalWaitTime() >= 0 && parentWait == -1) {
				if (totalWaitTime < 0)
					totalWaitTime = 0; 
				totalWaitTime += node.getTotalWaitTime();
				parentWait = stackSize;
			}
			// Suspension time has no nesting check; every node's own suspension time is added.
			if (node.getExecSuspensionTime() >= 0) {
				if (totalSuspensionTime < 0)
					totalSuspensionTime = 0;
				totalSuspensionTime += node.getExecSuspensionTime();
			}
			final int depth = stack.size();
			node.setDepth(depth);
			// The returned-by-exception state is only ever set here, and only from a depth-0 node;
			// it is never cleared.
			if (depth == 0 && node.hasReturnedByException())
				state = ExecPathState.setReturnedByException(state, true);
			stack.push(node);
		}
	}

	/**
	 * Prints basic information about the node to the provided StringBuilder
	 * instance
	 * 
	 * Subclasses are encouraged to extend this method by appending addititonal
	 * information
	 * 
	 * @param stringBuilder
	 */
	@Override
	public void printInfo(StringBuilder stringBuilder) {
		stringBuilder.append(this.toString());
		stringBuilder.append(","); //$NON-NLS-1$
		stringBuilder.append(" prevAgentID=").append(CommonFormatter.getAgentId(this.prevAgentId)); //$NON-NLS-1$
		stringBuilder.append(" prevTagID=").append(this.prevTagId); //$NON-NLS-1$
		stringBuilder.append(" prevTagHopCount=").append(this.prevTagHopCount); //$NON-NLS-1$
		stringBuilder.append(", "); //$NON-NLS-1$
		if (this.firstNode == null) {
			stringBuilder.append("null"); //$NON-NLS-1$
		} else {
			stringBuilder.append(this.firstNode.getMetaMethod()).append(" - "); //$NON-NLS-1$
			stringBuilder.append(this.firstNode.getMostSignificantApi()).append(" "); //$NON-NLS-1$
			stringBuilder.append(Arrays.toString(this.firstNode.getApiStrings()));
		}
		stringBuilder.append(" - path started by sensor: ").append(//$NON-NLS-1$
				SensorIdTranslator.getSensorName(this.getCreationSensorId()));
	}

	/**
	 * Helper method to append the ExecPath associated with a link node to the
	 * provided StringBuilder.
	 * 
	 * @param stringBuilder
	 * @param parentPath
	 * @param linkNode
	 * @param childPaths
	 */
	private static void appendLinkInfo(StringBuilder stringBuilder, ProcessibleExecPath parentPath,
			ExecPathNode linkNode, Collection<? extends ProcessibleExecPath> childPaths) {
		stringBuilder.append("node #"); //$NON-NLS-1$
		// Prints -1 when the node is not among the nodes returned by getNodes().
		stringBuilder.append(parentPath.getNodes().indexOf(linkNode));
		stringBuilder.append(", "); //$NON-NLS-1$
		// event types of synchronous and asynchronous link entries
		switch (linkNode.getLastEventType()) {
		case 36:
		case 72:
			stringBuilder.append("sync"); //$NON-NLS-1$
			break;
		case 37:
		case 73:
			stringBuilder.append("async"); //$NON-NLS-1$
			break;
		default:
			stringBuilder.append("unkown");  //$NON-NLS-1$
		}
		stringBuilder.append(" - EntryTagHopCount="); //$NON-NLS-1$
		stringBuilder.append(linkNode.getEntryTagHopCount());
		stringBuilder.append(" ->"); //$NON-NLS-1$
		for (ProcessibleExecPath subPath : childPaths) {
			stringBuilder.append("\n\t"); //$NON-NLS-1$
			subPath.printInfo(stringBuilder);
		}
	}

	/**
	 * Calculates execution and CPU time
	 * 
	 * see {@link #calculateTimes(boolean, int)}.
	 * 
	 * @param updateStats
	 */
	public void calculateTimes(boolean updateStats) {
		calculateTimes(updateStats, 0);
	}

	/**
	 * Calculates execution and CPU time
	 * 
	 * The nodes are iterated backwards. For each active node the times of all
	 * directly nested child nodes are subtracted from the node's total times,
	 * which results in the node's own execution and CPU time. CPU time exceeding
	 * the execution time is cut off. The times of the level 0 nodes are summed
	 * up to the path's total times.
	 * 
	 * @param updateStats
	 *            Specifies if the agent statistics should
	 *            be updated during the time calculations.
	 * @param depth
	 *            the depth is a counter used internally to assure that nesting
	 *            of sub paths can't cause a stack overflow.
	 */
	public final void calculateTimes(boolean updateStats, int depth) {
		// On an open path the depths are recalculated first, and the count is recorded so that
		// getNodes() returns only nodes whose depth is known.
		if (!isCompleted()) {
			synchronized (this) {
				calculateNodeDepths(false);
				calculatedNodeCount = nodes.size();
			}
		}

		// The sync, wait and suspension totals come from calculateNodeDepths, so they are passed
		// to the root before the loop below.
		getRootPath().addSyncDuration(totalSyncTime);
		getRootPath().addWaitDuration(totalWaitTime);
		getRootPath().addSuspensionDuration(totalSuspensionTime);
		
		// Adjust the skipped events count of the RootExecPath.
		if (skippedEventCount < 0) {
			getRootPath().invalidatePurePathSkippedEvents();
		} else {
			getRootPath().addPurePathSkippedEvents(skippedEventCount);
		}

		// The path totals are reset to -1 (unknown) so that repeated calls do not add onto earlier
		// results.
		totalTime = -1;
		totalCpuTime = -1;
		totalCompilationCpuTime = -1;

		boolean error = false;
		double latestDefaultNodeEndTime = -1;

		// iterate backwards through the nodes
		final List<ExecPathNode> pathNodes = getNodes();
		for (int tLoopIdx = pathNodes.size() - 1; tLoopIdx >= 0; --tLoopIdx) {
			ExecPathNode curNode = pathNodes.get(tLoopIdx);
			if (curNode.isActive()) {
				/*
				 * PATH OPT By some optimizations the node might be inactive.
				 * Inactive nodes get no times calculated.
				 */

				// first calculate the node time
				calculateNodeTimes(curNode, pathNodes, tLoopIdx, updateStats, depth, latestDefaultNodeEndTime);
				if (curNode.isDefaultNode() && curNode.getEntryTime() >= 0 && curNode.getTotalTime() >= 0) {
					latestDefaultNodeEndTime = Math.max(latestDefaultNodeEndTime,
							curNode.getEntryTime() + curNode.getTotalTime());
				}
				// adjust the root node
				if (curNode.getDepth() == 0) {
					if (curNode.getTotalTime() >= 0) {
						if (totalTime < 0)
							totalTime = 0;
						totalTime += curNode.getTotalTime();
					} else if (curNode.isDefaultNode())
						error = true;
					if (curNode.getTotalCPUTime() >= 0) {
						if (totalCpuTime < 0)
							totalCpuTime = 0;
						totalCpuTime += curNode.getTotalCPUTime();
					}
					if (curNode.getTotalCompilationCPUTime() > 0) {
						curNode.getExecPath().addTotalCompilationCPUTime(curNode.getTotalCompilationCPUTime());
					}
				}
			}
		}
		// An error discards the execution and CPU totals only; compilation time is kept.
		if (error) {
			totalTime = -1;
			totalCpuTime = -1;
		}

		if (updateStats && getTagAgent() != null) {
			getTagAgent().updatePurePathLength(getNodeCount());
		}
	}
	
	/**
	 * Calculates the time for a node.
	 * 
	 * @param curNode
	 * @param pathNodes
	 * @param tLoopIdx
	 * @param updateStats
	 * @param depth
	 * @param latestDefaultNodeEndTime
	 * 
	 */
	private void calculateNodeTimes(ExecPathNode curNode, List<ExecPathNode> pathNodes, int tLoopIdx, boolean updateStats, int depth, double latestDefaultNodeEndTime) {

		// Sub path times are calculated even for link nodes that are then deactivated.
		if (curNode.isLinkNode()) {
			ExecPathLinkNode linkNode = (ExecPathLinkNode) curNode;
			final Collection<? extends ProcessibleExecPath> subPaths = linkNode.getChildAndLinkedPaths();
			final Collection<?> subPathsOld = linkNode.getLinkedPaths();
			// always calculate the sub path times (even for greyed-out
			// link nodes, for the case that the subPath is an async op)
			calculateSubPathTimes(updateStats, depth, subPaths);

			if (subPaths.size() > 0 && curNode.isSyncLinkNode()) {
				calculateSyncLinkTimes(curNode, subPaths);
			}

			/*
			 * PATH OPT The current node is tagged as inactive if ALL the
			 * following conditions are given:
			 * 
			 * 1.) we run the regular node time calculation
			 *     -> updateStats == true
			 * 2.) we have no sub paths from this link node
			 *     -> subPaths.isEmpty()
			 * 3.) we have no linked paths from this link node
			 *     -> subPathsOld.isEmpty()
			 * 4.) the link node has no exit tag hop count
			 *     -> getExitTagHopCount() == -1
			 */

			if (updateStats &&
				subPaths.isEmpty() &&
				subPathsOld.isEmpty() &&
				curNode.getExitTagHopCount() == -1) {
				
				// PATH OPT deactivate nodes!
				curNode.setActive(false);
			}
		}
		
		// A node with entry time -1, or one deactivated just above, gets no times.
		if (curNode.getEntryTime() == -1 /*or INACTIVE PATH OPT*/ || !curNode.isActive()) {
			return;
		}

		// A false result means the path has just been marked corrupted, so the node's times are
		// left unset.
		if (! ensureExitTime(curNode, updateStats, latestDefaultNodeEndTime)) {
			return;
		}

		//--------------------------------------------------------------------------
		//------------------  TIME WORK VARIABLES ----------------------------------
		double totalNodeTime = curNode.getTotalTime();
		double totalNodeCPUTime = curNode.getTotalCPUTime();
		double totalNodeSuspensionTime = -1;
		double totalNodeCompilationCPUTime = curNode.getTotalCompilationCPUTime();
		boolean error = false;

		int curNodeDepth = curNode.getDepth();
		
		// iterate, to find out, and subtract the times of all direct
		// successor child nodes which belong to the current node
		ExecPathNode subNode;
		int subNodeDepth;
		
		//------------------ TIME COUNTER AREA -----------------------------------------
		//We have to iterate over the direct children. "curNodeDepth+1" have to match.
		for (int cLoopIdx = tLoopIdx + 1; cLoopIdx < pathNodes.size(); cLoopIdx++) {
			subNode = pathNodes.get(cLoopIdx);
			if (!subNode.isActive() /*PATH OPT - we MUST skip these in ALL detail loops. */) {
				continue;
			}
			subNodeDepth = subNode.getDepth();

			// If the subnode has lower depth, we are completely done and
			// can finish
			if (subNodeDepth <= curNodeDepth)
				break;
			
			// A custom external call must not have child nodes other than logging, exception or heap nodes.
			if (curNode.isCustomExternalCall() && !allowNonLeafNodesFlag.getValue()) {
				if (!subNode.isLoggingNode() && !subNode.isExceptionNode() &&
					!subNode.isHeapNode()) {
					curNode.setCustomExternalCall(false);
					curNode.removeNodeAttachment(curNode.getFirstNodeAttachment(CustomExternalCallNodeAttachment.TYPE));
				}
			}

			// Only direct successor sub nodes are relevant
			if (subNodeDepth != curNodeDepth + 1 || subNode.getEntryTime() == -1)
				continue;

			// subtract in succession...
			if (subNode.getTotalTime() < 0) {
				if (subNode.isDefaultNode() || subNode.isSyncLinkNode()) {
					error = true;
				}
			} else {
				totalNodeTime -= subNode.getTotalTime();
				if (totalNodeTime < 0) {
					totalNodeTime = 0;
				}
			}
			if (subNode.getTotalCPUTime() >= 0) {
				// A child's compilation CPU time is taken off together with its CPU time, because
				// compilation is kept apart from CPU.
				totalNodeCPUTime -= subNode.getTotalCPUTime();
				if (subNode.getTotalCompilationCPUTime() > 0) {
					totalNodeCPUTime -= subNode.getTotalCompilationCPUTime();
				}
				if (totalNodeCPUTime < 0) {
					totalNodeCPUTime = 0;
				}
			}
			if (subNode.getTotalSuspensionTime() >= 0) {
				if (totalNodeSuspensionTime < 0) {
					totalNodeSuspensionTime = 0;
				}
				totalNodeSuspensionTime += subNode.getTotalSuspensionTime();
			}

			if (subNode.getTotalCompilationCPUTime() >= 0) {
				if (totalNodeCompilationCPUTime < 0) {
					totalNodeCompilationCPUTime = 0;
				}
				totalNodeCompilationCPUTime += subNode.getTotalCompilationCPUTime();
			}
		}

		if (error) {
			totalNodeTime = -1;
			totalNodeCPUTime = -1;
		}

		//------------------ NODE TIME MANAGEMENT CONTINUES ----------------------------
		//summarize suspension times
		if (curNode.getExecSuspensionTime() >= 0) {
			if (totalNodeSuspensionTime < 0) {
				totalNodeSuspensionTime = 0;
			}
			totalNodeSuspensionTime += curNode.getExecSuspensionTime();
		}
		// The suspension total is inclusive: the direct children's totals plus the node's own
		// suspension time. It stays -1 when none of them is known.
		curNode.setTotalSuspensionTime(totalNodeSuspensionTime);

		curNode.setCachedExeTime(totalNodeTime);

		//------------------ TIME COUNTER AREA CONTINUES -------------------------------
		////////////////////// CPU DRIFT AREA ////////////////////
		if (totalNodeTime < totalNodeCPUTime) {
			double drift = 0;
			drift = totalNodeCPUTime - totalNodeTime;
			totalNodeCPUTime -= drift;
			curNode.setTotalCPUTime(curNode.getTotalCPUTime() - drift);
		}
		////////////////////// CPU DRIFT ENDS ////////////////////

		if (updateStats) {
			// this is a valid not-negative CPU time compilation time
			if (totalNodeCompilationCPUTime > 0) {
				
				// the compilation is subtracted from the CPU time - the compilation CPU time is exclusive!
				double compilationCPUTime = curNode.getTotalCompilationCPUTime();
				if (compilationCPUTime > 0) {
					totalNodeCPUTime -= compilationCPUTime;
				}

				curNode.setTotalCompilationCPUTime(totalNodeCompilationCPUTime);
				curNode.setTotalCPUTime(curNode.getTotalCPUTime() - totalNodeCompilationCPUTime);
				
			}
		}
		
		// Set calculated CPU time on curNode...
		curNode.setCachedExeCPUTime(totalNodeCPUTime);
		
		// Only default or aggregate nodes add to the root path's totals. Agent statistics are
		// updated only in the statistics pass and dereference tagAgent.
		if (curNode.isDefaultOrAggregateNode()) {
			if (updateStats) {
				// store the times to local agent statistics
				tagAgent.addExecutionTime(totalNodeTime);
				tagAgent.addCpuTime(totalNodeCPUTime);
			}
			// root path statistics
			getRootPath().addCPUDuration(totalNodeCPUTime);
			getRootPath().addExecDuration(totalNodeTime);
		}
	}

	private boolean ensureExitTime(ExecPathNode curNode, boolean updateStats, double latestDefaultNodeEndTime) {
		boolean completedPathError = false;
		// Only default nodes still missing a total time in the statistics pass are handled. A
		// non-timed-out path is marked corrupted. A timed-out path whose last event was not an exit
		// gets an exit time derived from the latest default node end, or else from the latest agent
		// tick count before the timeout.
		if (curNode.getTotalTime() < 0 && updateStats && curNode.isDefaultNode()) {
			// 1 is the method entry event type
			if (curNode.getLastEventType() != 1) {
				curNode.getExecPath().setCorrupted(PurePathCorruptionReason.INVALID_TIMESTAMP_ON_NODE);
				completedPathError = true;
			} else if (!isTimedOut()) {
				curNode.getExecPath().setCorrupted(PurePathCorruptionReason.MISSING_EVENT);
				completedPathError = true;
			} else {
				double latestNodeEndTime = latestDefaultNodeEndTime;
				if (latestNodeEndTime < 0) {
					// this is a timed out path, use the latest agent time before the timeout as exit time
					AgentRecord agentRecord = getTagAgent();
					latestNodeEndTime = agentRecord.ticksToTime(
							getRootPath().getLatestInvolvedAgentTickcountBeforeTimeout(agentRecord));
				}
				curNode.setExitTime(latestNodeEndTime);
			}
		}
		return !completedPathError;
	}

	/**
	 * Derives the times of a synchronous link node from the times of its sub paths.
	 * 
	 * @param curNode
	 * @param subPaths
	 */
	private void calculateSyncLinkTimes(ExecPathNode curNode, Collection<? extends ProcessibleExecPath> subPaths) {
		// All sums start at -1 (unknown). A sub path that has no total time but is not corrupted
		// counts as 0, which turns the time sum into a known value.
		double summedTotalNodeTime = -1;
		double summedTotalNodeCPUTime = -1;
		double summedTotalSyncTime = -1;
		double summedTotalWaitTime = -1;
		double summedTotalSuspensionTime = -1;
		byte creationSensorId = -1;
		boolean creatorKnown = false;
		
		for (ProcessibleExecPath subPath : subPaths) {
			if (subPath.getTotalTime() < 0 && !subPath.isCorrupted()) {
				// Sub path totalTime not availiable:
				// Increment (break state!)
				summedTotalNodeTime = addNonNegative(summedTotalNodeTime, 0);
			} else {
				summedTotalNodeTime = addNonNegative(summedTotalNodeTime, subPath.getTotalTime());
			}

			//calculate the sum of the CPU time based on the subPath's...
			//only if we're in the same thread and process as our subPath.
			if (subPath.getThreadId() == getThreadId()) {
				String subPathHostname = subPath.getTagAgent().getHostName();
				int subPathPid = subPath.getTagAgent().getPid();
				String hostname = getTagAgent().getHostName();
				int pid = getTagAgent().getPid();
				if (subPathPid == pid && subPathHostname.equals(hostname)) {
					summedTotalNodeCPUTime = addNonNegative(summedTotalNodeCPUTime, subPath.getTotalCPUTime());
					summedTotalNodeCPUTime = addNonNegative(summedTotalNodeCPUTime, subPath.getTotalCompilationCPUTime());
				}
			}

			//calculate the sum of the sync time based on the subPath's...
			summedTotalSyncTime = addNonNegative(summedTotalSyncTime, subPath.getTotalSyncTime());

			//calculate the sum of the wait time based on the subPath's...
			summedTotalWaitTime = addNonNegative(summedTotalWaitTime, subPath.getTotalWaitTime());

			summedTotalSuspensionTime = addNonNegative(summedTotalSuspensionTime, subPath.getTotalSuspensionTime());
			
			// The creation sensor used for the warning exemptions below is the one of the first
			// sub path in iteration order.
			if (!creatorKnown) {
				creatorKnown = true;
				creationSensorId = subPath.getCreationSensorId();
			}
		}
		
		curNode.setExitTime(curNode.getEntryTime()+summedTotalNodeTime);
		curNode.setTotalCPUTime(summedTotalNodeCPUTime);
		curNode.setTotalSyncTime(summedTotalSyncTime);
		curNode.setTotalWaitTime(summedTotalWaitTime);
		curNode.setTotalSuspensionTime(summedTotalSuspensionTime);

		// Multiple sub paths on a synchronous link are logged unless they are
		// expected for the agent's technology type or the creation sensor.
		if (subPaths.size() > 1
				&& (tagAgent == null || !(tagAgent.getTechnologyType() == 8 ||
						tagAgent.getTechnologyType() == 16 ||
						creationSensorId == 55 ||
						creationSensorId == 1 ||
						creationSensorId == 100 ||
						creationSensorId == 11 ||
						creationSensorId == 22 ||
						// "multiple subpaths" are expected for WCF calls in Application Pools
						(ignoreMultiSyncSubpathsFlag.getValue() && 
								(creationSensorId == 52 || 
								 creationSensorId == 59))))) {
			if (LogUtil.wouldLogThrotteled(log, Level.WARNING, invalidSubPathLogThrottle)) {
				final StringBuilder stringBuilder = new StringBuilder(200);
				stringBuilder.append("Invalid subPath count on synchronous link node: ")//$NON-NLS-1$
						.append(subPaths.size());
				stringBuilder.append(", ").append("link added by sensor: ") //$NON-NLS-1$ //$NON-NLS-2$
						.append(SensorIdTranslator.getSensorName(curNode.getLinkTaggingSensorId()));
				stringBuilder.append("\n").append("ExecPath: "); //$NON-NLS-1$ //$NON-NLS-2$
				printInfo(stringBuilder);
				stringBuilder.append("\n").append("Link: "); //$NON-NLS-1$ //$NON-NLS-2$
				appendLinkInfo(stringBuilder, this, curNode, subPaths);
				stringBuilder.append("\n").append("RootExecPath: "); //$NON-NLS-1$ //$NON-NLS-2$
				((ProcessibleExecPath)getRootPath().getEntryPath()).printInfo(stringBuilder);
				LogUtil.logThrottledErrorMessage(log, Level.WARNING, invalidSubPathLogThrottle, stringBuilder.toString());
			}
		}
	}

	private void calculateSubPathTimes(boolean updateStats, int depth, Collection<? extends ProcessibleExecPath> subPaths) {
		//maximum allowed depth for nested paths reached
		if (depth >= RootExecPath.MAX_SUBPATH_DEPTH) {
			return;
		}
		//calculate times for all sub-paths
		for (ProcessibleExecPath subPath : subPaths) {
			if (subPath instanceof ExecPath) {
				if (subPath.isRoot()) {
					// the subPath is a root path --> do not use
					// depth counter, it is analyzed on its own
					((RootExecPath) subPath).analyze(true);
				} else {
					((ExecPath) subPath).calculateTimes(updateStats, depth + 1);
				}
			}
		}
	}

	@Override
	public double getTotalCompilationCPUTime() {
		return totalCompilationCpuTime;
	}
	

	public void addTotalCompilationCPUTime(double compilationCPUTime) {
		if (totalCompilationCpuTime < 0) {
			totalCompilationCpuTime = 0;
		}
		totalCompilationCpuTime += compilationCPUTime;
	}

	/**
	 * -1 means unknown. Two unknowns stay unknown; otherwise negatives count as 0. For example,
	 * (-1, 3) gives 3, (2, -1) gives 2 and (-1, -1) gives -1.
	 */
	private double addNonNegative(double object1, double object2) {
		if (object1 == -1 &&
			object2 == -1) {
			return -1;
		}
		return (Math.max(object1, 0) + Math.max(object2, 0));
	}

    @Override
    public boolean isTimedOut() {
    	return ExecPathState.isCompletedTimeout(getState());
    }
	
	public void setCorrupted(PurePathCorruptionReason reason) {
		this.state = ExecPathState.setCorrupted(state, true);
		if (getRootPath() != null) {
			getRootPath().setPurePathCorrupted(reason,false);
		}
	}

	/**
	 * Get agent name (instance name)
	 * 
	 * @return name of the agent in which this execution path was traced ("unknown"
	 *         if there is no tag agent)
	 */
	protected String getAgentName() {
		if (tagAgent == null)
			return "unknown"; //$NON-NLS-1$
		return tagAgent.toString();
	}

	/**
	 * Adds an execution node to the path.
	 * 
	 * @param node the ExecPathNode that will be added to the nodes of this execPath.
	 */
	public synchronized void add(ExecPathNode node) {
		// The check happens under the same lock that setCompleted uses to set completed, so no
		// node can be added after completion.
		if (completed) {
			LogUtil.logThrottledErrorMessage(
					log,
					Level.WARNING,
					completedPathLogThrottle,
					"Unable to add node (entryHopCount=" + node.getEntryTagHopCount() //$NON-NLS-1$
							+ ", exitHopCount=" + node.getExitTagHopCount() + ", to completed path" //$NON-NLS-1$ //$NON-NLS-2$
							+ " (agentId=" + CommonFormatter.getAgentId(getAgentId()) + ", tagId=" + getTagId() + ").");//$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		nodes.add(node);
	}

	/**
	 * Adds an API to this path's API bits and to the API statistics of the {@link RootExecPath}.
	 * 
	 * @param api The API.
	 */
	public void addApi(final String api) {
		// This has no effect until the path has an API bit set.
		if (api != null && apiBitSet != null) {
			apiBitSet.set(apiStringMap.addApi(api));
			updateSingleApiBit();
			getRootPath().addPurePathApi(api, getTagAgent().getTechnologyType());
		}
	}

	
	private void updateSingleApiBit() {
		// The single bit is cached only while exactly one bit is set; otherwise the cached bit and
		// string are cleared.
		if (apiBitSet.cardinality() == 1) {
			singleApiBit = apiBitSet.nextSetBit(0);
		} else {
			singleApiBit = -1;
			singleApiString = null;
		}
	}

	
	/**
	 * This method is called after a node was added to an
	 * execution path.
	 * 
	 * This allows all paths to update their references of some internal counters.
	 * @param node 
	 */
	public void updateStatistics(ExecPathNode node) {
		assert getRootPath() != null : "Updating statistics of an ExecPath is only possible after it has been added to a RootExecPath";  //$NON-NLS-1$
		final RootExecPath root = getRootPath();
		/*
		 * Synchronize on the RootExecPath. This is especially needed for the
		 * updating the PurePathLinkNodes.
		 */
		synchronized (root) {
			root.incPurePathTotalNodeCount();
			// Link nodes count only toward the root's total node count; they are not added to
			// nodeCount or to the APIs. Nodes whose third-party summary attachment has no domain
			// are left out of the root's node count.
			if (!node.isLinkNode()) {
				if(! hasEmptyThirdPartyDomain(node) ) {
					root.incPurePathNodeCount();
				}
				incNodeCount();				
				int singleAPI = node.getSingleApiBit();
				// Only APIs that are new to this path are passed on to the root.
				if (singleAPI >= 0) {
					if (setApiBit(singleAPI)) {
						root.addPurePathApi(node.getSingleApiBitString(), getTagAgent().getTechnologyType());
					}
				} else {
					OpenBitSet checkastnull = setApiBits(node.getApiBitSet());
					if(null != checkastnull && checkastnull != emptyApiBitSet) {
						root.addPurePathApis(apiStringMap.getApis(checkastnull), getTagAgent().getTechnologyType());
					}
				}
			} else {
				if (node.isCustomLinkNode()) {
					root.setHasCustomLinkNodes(true, node.isAsyncLinkNode());
				}
				if (node.isSyncLinkNode()) {
					root.incPurePathSyncLinkNodeCount();
				} else if (node.isAsyncLinkNode()) {
					root.incPurePathAsyncLinkNodeCount();
				}
				ExecPathLinkNode linkNode = (ExecPathLinkNode) node;
				// A link is registered under its agent, tag, link id and fallback flag.
				root.putLinkNode(new LinkIdentifier(node.getAgentId(), node
						.getTagId(), linkNode.getLinkId(),
						linkNode.isFallbackLink()), node);
			}
			if (node.isCorrupted()) {
				setCorrupted(PurePathCorruptionReason.CORRUPTED_NODE);
			}
		}
		if (debugPathCorrelationFlag.getValue() && node.isLinkNode()) {
			log.info("updatePathStatistics: Insert " + (node.isAsyncLinkNode() ? "a" : "") + "synchronous link to path: agentId=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
					+ CommonFormatter.getAgentId(getAgentId()) + ", tagId=" + getTagId() + ", hopCount=" + node.getEntryTagHopCount() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ", rootAgentId=" + CommonFormatter.getAgentId(getRootPath().getAgentId()) + ", rootTagId=" + getRootPath().getTagId()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private boolean hasEmptyThirdPartyDomain(ExecPathNodeInterface node) {
		EuThirdPartySummaryNodeAttachment summaryAttachment = node
			.getFirstNodeAttachment(EuThirdPartySummaryNodeAttachment.TYPE);
		if(summaryAttachment != null && summaryAttachment.getDomain() == null) {
			return true;
		}
		return false;
	}
	
	private List<ExecPathNode> copyNodes(boolean includeOptNonLeaf) {
		// A completed path returns its live node list without a copy, so callers must not modify
		// it.
		if (completed) {
			// if the path is completed we can return the nodes without
			// the risk to run into ConcurrentModificationExceptions 
			// because no nodes are added to completed paths.
			// This is done to avoid an unnecessary ArrayList instantiation.
			return nodes;
		} else {
			// this path is not completed, so we need to make a copy of the
			// node array to avoid concurrent modification exceptions.
			final int calcNodes = this.calculatedNodeCount;
			int tOffset;
			ArrayList<ExecPathNode> subList;
			//we need to synch only during copying
			synchronized(this){
				subList = (ArrayList<ExecPathNode>) nodes.clone();
				if (!includeOptNonLeaf) {
					// only keep the nodes whose depths have been calculated
					tOffset = subList.size() - 1;
					while(tOffset >= calcNodes) { 
						subList.remove(tOffset);
						tOffset--;
					}
				}
			}
			return subList;
		}
	}

	@Override
	public final List<ExecPathNode> getNodes() {
		return copyNodes(false);
	}
	@Override
	public final List<ExecPathNode> getAllNodes() {
		return copyNodes(true);
	}

	public synchronized void test_addNode(ExecPathNode n) {
		nodes.add(n);
	}

	/**
	 * Get first node.
	 * 
	 * @return the first node of the execution path - null if there are no nodes
	 *         in this path
	 */
	@Override
	public final ExecPathNode getFirstNode() {
		return firstNode;
	}

	/**
	 * Sets the first node.
	 * 
	 * @param firstNode the ExecPathNode that will be the first Node of this ExecPath
	 */
	public final void setFirstNode(ExecPathNode firstNode) {
		this.firstNode = firstNode;
	}

	/**
	 * Get last node
	 */
	public final ExecPathNodeInterface getLastNode() {
		if (nodes.isEmpty()) {
			return null;
		}
		return (ExecPathNodeInterface)nodes.get(nodes.size() - 1);
	}

	/**
	 * @return the tagAgent
	 */
	@Override
	public final ServerAgentRecord getTagAgent() {
		return tagAgent;
	}
	
	/**
	 * Sets the {@link MethodApiMap} of this {@link ExecPathInterface}.
	 * The {@link MethodApiMap} is used for the resolution of API-descriptors of a MethodRecord.
	 * @param methodApiMap the new {@link MethodApiMap}
	 * @see #resolveApis(MethodRecord)
	 */
	public final void setMethodApiMap(MethodApiMap methodApiMap) {
		this.methodApiMap = methodApiMap;
	}
	
	@Override
	public final MethodApiMap getMethodApiMap() {
		return methodApiMap;
	}

	/**
	 * @param tagAgent
	 *            the tagAgent to set
	 */
	public void setTagAgent(ServerAgentRecord tagAgent) {
		assert tagAgent != null;
		// A path's agent id may be set only once; setting the agent also replaces the API string
		// map and the method API map with the agent's.
		assert pathIdentifier.getAgentId() < 0 || pathIdentifier.getAgentId() == tagAgent.getId();
		this.pathIdentifier.setAgentId(tagAgent.getId());
		this.tagAgent = tagAgent;
		apiStringMap = tagAgent.getApiStringMap();
		methodApiMap = tagAgent.getMethodApiMap();
	}

	@Override
	public final int getTagId() {
		return pathIdentifier.getTagId();
	}
	
	@Override
	public final int getAgentId() {
		return pathIdentifier.getAgentId();
	}
	
	
	@Override
	public APIDescriptor[] resolveApis(MethodRecord methodRecord) {
		return ApiResolutionHelper.resolveApis(methodRecord,getMethodApiMap());
	}
	
	public String[] resolveApiStrings(MethodRecord methodRecord) {
		return ApiResolutionHelper.resolveApiStrings(methodRecord,this.methodApiMap);
	}
	
	@Override
	public APIDescriptor resolveMostSignificantApi(MethodRecord methodRecord) {
		return ApiResolutionHelper.resolveMostSignificantApi(methodRecord,this.methodApiMap);
	}
	
	/**
	 * Applies the tag agent's custom API rules to the given record using this path's MethodApiMap.
	 * 
	 * @param record
	 */
	public void applyCustomApiRules(MethodRecord record) {
		getTagAgent().applyCustomApiRulesWithApiMap(record, methodApiMap);
	}

	public void registerAndApplyCustomApiRules(MethodRecord mr, int hopCount) {
		// This does nothing without an API map, a tag agent or custom rules. The rules are chosen
		// by the record's technology type.
		if(this.methodApiMap != null && this.tagAgent != null) {
			final ApiRuleSet ruleSet = this.tagAgent.getCustomApiRules();
			if(ruleSet != null) {
				this.methodApiMap.registerAndApplyCustomApiRules(mr, hopCount, ruleSet.getApiRules(mr.getTechType()));
			}
		}
	}

	/**
	 * @return the startDate
	 */
	@Override
	public final double getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate
	 *            the startDate to set
	 */
	public final void setStartDate(double startDate) {
		this.startDate = startDate;
	}

	@Override
	public final int getNodeCount() {
		return nodeCount;
	}

	/**
	 * Sets the total count of execution nodes.
	 * 
	 * @param nodeCount
	 *            the new total count of execution nodes.
	 */
	public final void setNodeCount(int nodeCount) {
		this.nodeCount = nodeCount;
	}

	/**
	 * Increases the total count of execution nodes +1.
	 */
	public final void incNodeCount() {
		this.nodeCount++;
	}

	/**
	 * Set's the {@link ExecPath}'s key.
	 * 
	 * @param tagId
	 *            this {@link ExecPath}'s tag ID.
	 * @param agentId
	 *            the ID of the agent which has created this {@link ExecPath}.
	 */
	public final void setKey(int tagId, int agentId) {
		pathIdentifier.setTagId(tagId);
		pathIdentifier.setAgentId(agentId);
	}

	/**
	 * Sets the {@link ExecPath}'s TAG ID.
	 * 
	 * @param tagId
	 *            the TAG ID which shall be set for the {@link ExecPath}.
	 */
	public final void setTagId(int tagId) {
		this.pathIdentifier.setTagId(tagId);
	}

	/**
	 * @return the corrupted
	 */
	@Override
	public final boolean isCorrupted() {
		return ExecPathState.isCorrupted(state);
	}

	/**
	 * If this method returns <code>true</code>, this ExecPath has been completed
	 * and no more nodes can be added.
	 * 
	 * @return the completed
	 *         {@link #setCompleted(boolean)}
	 */
	@Override
	public final boolean isCompleted() {
		return completed;
	}

	/**
	 * Set's this {@link ExecPath}'s complete status.
	 * 
	 * @param complete
	 *            <code>true</code> if this {@link ExecPath} has been completed
	 *            and <code>false</code> if not.
	 */
	public final void setCompleted(boolean complete) {
		setCompleted(complete, false);
	}
	
	/**
	 * Set's this {@link ExecPath}'s complete status.
	 * 
	 * @param complete
	 *            <code>true</code> if this {@link ExecPath} has been completed
	 *            and <code>false</code> if not.
	 * @param completedTimeout
	 *            <code>true</code> if this {@link ExecPath} has been completed because of a path timeout
	 */
	public void setCompleted(boolean complete, boolean completedTimeout) {
		// The path lock is released before the root lock is taken, so the two are never held
		// together here.
		synchronized (this) {
			this.completed = complete;
			if (complete) {
				// free up the extra reserved slots in nodes
				this.nodes.trimToSize();
				// Calc depth one last time
				this.calculateNodeDepths(complete);
				
				if (correlationHelper != null) {
					correlationHelper.clear();
					correlationHelper = null;
				}

				// Set the new bitfield-based status for standard or timeout completed paths.
				if (!completedTimeout) {
					this.state = ExecPathState.setCompletedStandard(this.state, true);
				} else {
					this.state = ExecPathState.setCompletedTimeout(this.state, true);
				}
			}
		}

		final RootExecPath root = getRootPath();
		if (root != null) {
			synchronized (root) {
				// The completed sub path count is increased for every call on a non-root path that
				// did not time out, whatever the value of complete. The listener is called only on
				// completion.
				if (! this.isRoot() && ! completedTimeout) {
					root.incrementCompletedSubPathCount();
				}
				/* Notify the listener if this ExecPath has been completed. */
				if (complete) {
					final ExecPathStateListenerInterface listener = root.getStateListener();
					if (listener != null) {
						listener.execPathFinished(this);
					}
				}
			}
		}
	}

	/**
	 * @return the truncated
	 */
	@Override
	public final boolean isTruncated() {
		return ExecPathState.isTruncated(state);
	}

	/**
	 * @param truncated
	 *            the truncated to set
	 */
	public final void setTruncated(boolean truncated) {
		this.state = ExecPathState.setTruncated(this.state, truncated);
	}

	/**
	 * @return the violated
	 */
	public final boolean isViolated() {
		return ExecPathState.isViolated(this.state);
	}

	/**
	 * Returns true if the entry node has thrown an exception
	 * 
	 */
	public boolean hasEntryThrownException() {
		return ExecPathState.isReturnedByException(this.state);
	}
	
	/**
	 * @param violated
	 *            the violated to set
	 */
	public void setViolated(boolean violated) {
		this.state = ExecPathState.setViolated(this.state, violated);
	}

	/**
	 * Sets the bitfield state and derives the completed and inactive flags from it.
	 * 
	 * @param state
	 *            in short format (bit field).
	 */
	public void setState(final short state) {
		// completed and inactive are derived from the bits so that they always match the state.
		// Nothing else of completion happens here: no trimming, no final depth pass and no
		// listener call.
		this.state = state;		
		this.completed = ExecPathState.isCompleted(this.state);
		this.inactive = ExecPathState.isInactive(this.state);
	}
	
	public boolean hasWebRequestEntryPoint() {
		ExecPathNode rootNode = getFirstNode();
		return rootNode != null && rootNode.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE) != null; 
	}

	/**
	 * Type of the PurePath, either standard or entry PurePath.
	 * 
	 * @return the path type.
	 */
	@Override
	public byte getType() {
		return this.type;
	}

	/**
	 * @param type
	 *            the path type.
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * Agent ID of the incoming tracer for this path
	 * 
	 * @param prevAgentId
	 *            agent ID
	 */
	public void setPrevAgentId(int prevAgentId) {
		this.prevAgentId = prevAgentId;
	}

	/**
	 * @return the agent id of the parent in which this path was tagged in.
	 */
	@Override
	public int getPrevAgentId() {
		return this.prevAgentId;
	}

	/**
	 * @return the tag id of the parent path
	 */
	@Override
	public int getPrevTagId() {
		return this.prevTagId;
	}

	/**
	 * Sets the tag ID of the parent ExecPath.
	 * 
	 * @param prevTagId
	 *            the parent's tag ID
	 */
	public void setPrevTagId(int prevTagId) {
		this.prevTagId = prevTagId;
	}
	
	/**
	 * Sets the parent's tag hop count. 
	 * 
	 * @param prevTagHopCount
	 *		the tag hop count of the parent.
	 */
	public void setPrevTagHopCount(int prevTagHopCount) {
		this.prevTagHopCount = prevTagHopCount;
	}
	
	@Override
	public int getPrevTagHopCount() {
		return this.prevTagHopCount;
	}

	public void setPrevCustomTag(byte[] prevCustomTag) {
		this.prevCustomTag = prevCustomTag;
	}

	@Override
	public byte[] getPrevCustomTag() {
		return this.prevCustomTag;
	}

	
	/**
	 * Returns <code>true</code> if this is an entry path or has no root path,
	 * otherwise <code>false</code>.
	 */
	@Override
	public boolean isRoot() {
		// The default type 2 with a root path set means a sub path.
		return (type == 1 || rootPath == null);
	}

	/**
	 * Returns the name of the thread that executes this PurePath
	 * 
	 * @return The name of the thread that executes this PurePath.
	 */
	@Override
	public String getThreadName() {
		return threadName;
	}
	
	/**
	 * Sets the thread name which is used in this PurePath
	 * 
	 * @param threadName
	 *            The thread name which is used in this PurePath.
	 */
	public void setThreadName(String threadName) {
		this.threadName = threadName;
	}
	
	/**
	 * @return the id of the thread in which this path was tagged in.
	 */
	@Override
	public int getThreadId() {
		return this.threadId;
	}
	
	public void setThreadId(int threadId){
		this.threadId = threadId;
	}

	/**
	 * @return the root execution path
	 */
	@Override
	public RootExecPath getRootPath() {
		return this.rootPath;
	}
	
	/**
	 * Set the root execution path
	 * 
	 * @param path
	 */
	public void setRootPath(RootExecPath path) {
		this.rootPath = path;
	}
	
	/* ===========================     Execution PATH Stuff STARTS HERE ====================================== */

	public int getTotalNodeCount() {
		return nodes.size();
	}

    @Override
	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}

	/**
	 * Time since recording start in ms
	 * 
	 */
	@Override
	public double getStartTime() {
		return startTime;
	}
	
	/**
	 * Current end time of this path.
	 * 
	 */
	public double getCurrentEndTime() {
		return curEndTime;
	}

	/**
	 * Initialize the path attributes from a Start Path Event Record.
	 * @param startPathER
	 */
	public void initPath(StartPathEventRecord startPathER) {
		
		
		setPrevAgentId(startPathER.prevAgentId);
		setPrevTagId(startPathER.prevTagId);
		setPrevTagHopCount(startPathER.prevTagHopCount);
		setPrevCustomTag(startPathER.prevCustomTag);
		
		
		AgentRecord agentRecord = startPathER.getAgentRecord();
		// The start time is the agent's tick count converted to time and normalized.
		this.startTime = agentRecord.normalizeTime(agentRecord.ticksToTime(startPathER.timestamp));
		
	
		setThreadId(startPathER.threadId);
		setThreadName(startPathER.threadName);
		
		assert (startPathER.threadName != null): "The StartPathEventRecord's threadName must not be null. Agent: " + agentRecord;
	}
	
	/**
	 * Set the start timestamp of the path.
	 * @param timestamp
	 */
	public void setStartTimestamp(double timestamp) {
		this.startTimestamp = timestamp;
	}
	
	@Override
	public double getStartTimestamp() {
		return this.startTimestamp;
	}

	/**
	 * Sets the latest known time of this path.
	 * 
	 * @param lastTimestamp
	 *            the latest known timestamp of this path
	 */
	public void setLatestTime(double lastTimestamp) {
		// The first non-negative timestamp becomes the start timestamp. While none is known, the
		// call only logs and returns.
		if (startTimestamp < 0 && lastTimestamp >= 0) {
			setStartTimestamp(lastTimestamp);
		}
		if (startTimestamp < 0) {
			if(LogUtil.wouldLogThrotteled(log, Level.WARNING, invalidTimestampLogThrottle)){
				LogUtil.logThrottledErrorMessage(
						log,
						Level.WARNING,
						invalidTimestampLogThrottle,
						"Received an invalid timestamp of " + startTimestamp //$NON-NLS-1$
								+ " for execPath: agentId=" + CommonFormatter.getAgentId(getAgentId()) //$NON-NLS-1$
								+ ", tagId=" + getTagId());//$NON-NLS-1$
			}

			if (AgentRecord.DEBUG_DRIFT_CALCULATION.getValue()) {
				log.warning("Received start timestamp " + startTimestamp + " from agent '" //$NON-NLS-1$ //$NON-NLS-2$
						+ getTagAgent().getInstanceName() + ". Current agent timings: " //$NON-NLS-1$
						+ getTagAgent().getCurrentTimingString());
			}
			return;
		}
		// The end time is the start date plus the time elapsed since the start timestamp. For
		// example, start date 1000, start timestamp 50 and last timestamp 80 give 1030.
		curEndTime = getStartDate() + (lastTimestamp - startTimestamp);
		RootExecPath root = getRootPath();
		if (root != null) {
			synchronized (root) {
				// The root keeps only the latest end date of all its paths.
				if (curEndTime > root.getPurePathYoungestEventDate()) {
					root.setPurePathYoungestEventDate(curEndTime,this);
				}
			}
		}
	}
	
	@Override
	public List<ResolvedSlice> getSlices() {
		// No slices gives an immutable empty list. Once completed, the live list is returned;
		// before that, a copy taken under the lock.
		if (slices == null) {
			return Collections.emptyList();
		} else if (completed) {
			return slices;
		} else {
			synchronized (this) {
				return New.ArrayList(slices);
			}
		}
	}
	
	/**
	 * Adds a {@link ResolvedSlice} to this execution path.
	 * 
	 * @param slice the ResolvedSlice that should be added.
	 */
	public synchronized void addSlice(ResolvedSlice slice) {
		// Slices arriving after completion are dropped.
		if (completed)
			return;
		if (slices == null) {
			this.slices = New.ArrayList();
		}
		slices.add(slice);
		if (getRootPath() != null) {
			getRootPath().incPurePathSliceCount();
		}
	}
	
	/**
	 * Sets the slices array of this execution path.
	 * 
	 * @param slices the new execution slices array.
	 */
	public void setSlices(List<ResolvedSlice> slices) {
		this.slices = slices;
	}
	
	/**
	 * Sets the inactive flag.
	 * 
	 * @param active
	 *            {@link #isInactive()}
	 */
	public void setInactive(boolean active) {
		this.inactive = active;
		this.state = ExecPathState.setInactive(this.state, active);
	}

	/**
	 * @return whether this {@link ExecPath} is inactive.
	 * 
	 */
	@Override
	public boolean isInactive() {
		return this.inactive;
	}

	/**
	 * Adds the amount of skipped tagging events detected during analyzing the
	 * path to the current value.
	 * <p>
	 * If no skipped events have been detected so far, the value is initialized
	 * to 0.
	 * <p>
	 * If the value is initialized and the new skipped events value > 0, the execution path
	 * is marked corrupted with {@link PurePathCorruptionReason#AGENT_SKIPPED_EVENT}.
	 * 
	 * @param skippedEvents the amount of skipped events.
	 */
	public void addSkippedEvents(int skippedEvents) {		
		// Negative counts are ignored. Any positive count marks the path corrupted.
		if (skippedEvents < 0) {
			return;	
		}
		if (skippedEventCount < 0) {
			skippedEventCount = 0;
		}
		if (skippedEvents > 0) {
			setCorrupted(PurePathCorruptionReason.AGENT_SKIPPED_EVENT);
		}
		skippedEventCount += skippedEvents;
	}

	/**
	 * ID of the sensor that created this {@link ExecPath}
	 * 
	 * @return The creation sensor's ID.
	 */
	@Override
	public byte getCreationSensorId() {
		return creationSensorId;
	}

	@Override
	public void setTotalTime(double totalTime) {
		this.totalTime = (float)totalTime;
	}

	/**
	 * ID of the sensor that created this {@link ExecPath}.
	 * 
	 * @param creationSensorId
	 *            The creationSensorId to set
	 * 
	 */
	public void setCreationSensorId(byte creationSensorId) {
		this.creationSensorId = creationSensorId;
	}

	/**
	 * Set true, if one of the nodes of the path is marked as error detected.
	 * 
	 * @param errorDetected
	 */
	public final void setErrorDetected(boolean errorDetected) {
		this.state = ExecPathState.setErrorDetected(this.state, errorDetected);
		final RootExecPath root = getRootPath();
		if (errorDetected && root != null) {
			root.setPurePathErrorDetected(true);
		}
	}

	/**
	 * Set true, if an error is detected on a level 0 node.
	 * 
	 * @param isErrorDetectedOnLevel0Node
	 */
	public final void setErrorDetectedOnLevel0Node(boolean isErrorDetectedOnLevel0Node) {
		this.state = ExecPathState.setErrorOnLevel0NodeDetected(this.state, isErrorDetectedOnLevel0Node);
	}

	@Override
	public final boolean isErrorDetectedOnLevel0Node() {
		return ExecPathState.isErrorOnLevel0NodeDetected(this.state);
	}

	/**
	 * @return true, when one of the nodes in this ExecPath is marked as error
	 *         detected.
	 */
	@Override
	public final boolean isErrorDetected() {
		return ExecPathState.isErrorDetected(this.state);
	}

	/**
	 * Sets the failing transaction state. Setting it to true also sets the error detected state.
	 * 
	 * @param errorFailingTransactionDetected
	 */
	public final void setErrorFailingTransactionDetected(boolean errorFailingTransactionDetected) {
		// Setting the flag cascades down to the error detected flag. Clearing it clears only this
		// flag and never the root's.
		if (errorFailingTransactionDetected) {
			setErrorDetected(true);
		}
		this.state = ExecPathState.setErrorFailingTransactionDetected(this.state, errorFailingTransactionDetected);
		final RootExecPath root = getRootPath();
		if (errorFailingTransactionDetected && root != null) {
			root.setPurePathErrorFailingTransactionDetected(true);
		}
	}

	/**
	 * @return true, when a failing transaction has been detected.
	 */
	@Override
	public final boolean isErrorFailingTransactionDetected() {
		return ExecPathState.isErrorFailingTransactionDetected(this.state);
	}

	/**
	 * Sets the failing UEM action state. Setting it to true also sets the failing transaction state.
	 * 
	 * @param errorFailingUEMActionDetected
	 */
	public final void setErrorFailingUEMActionDetected(boolean errorFailingUEMActionDetected) {
		// Setting the flag cascades through failing transaction to error detected. Clearing it
		// clears only this flag.
		if (errorFailingUEMActionDetected) {
			setErrorFailingTransactionDetected(true);
		}
		this.state = ExecPathState.setErrorFailingUemActionDetected(this.state, errorFailingUEMActionDetected);
		final RootExecPath root = getRootPath();
		if (errorFailingUEMActionDetected && root != null) {
			root.setPurePathErrorFailingUEMActionDetected(true);
		}
	}

	/**
	 * @return true, when a failing UEM action has been detected.
	 */
	@Override
	public final boolean isErrorFailingUEMActionDetected() {
		return ExecPathState.isErrorFailingUEMActionDetected(this.state);
	}
	
	public void setRelativeStartTime(double time) {
		this.relativeStartTime = time;
	}
	
	@Override
	public void migrateRelativeTime(double startTime) {
		// This applies only when the relative start is above 0. It runs once, because the value is
		// reset to -1. For example, start 10000 and relative 250 give a start date of 10250.
		if (this.relativeStartTime > 0) {
			this.startDate = startTime + this.relativeStartTime;
			this.relativeStartTime = -1.0;
		}
	}
	
	/** 
	 * Sets the API statistics.
	 * 
	 * @param apiStats the new API statistics.
	 */
	public void setApiStats(BasicTimes[] apiStats) {
		this.apiStats = apiStats;
		final RootExecPath root = getRootPath();
		if (apiStats != null && root != null) { 
			int techType = getTagAgent().getTechnologyType();
			for (BasicTimes apiStat: apiStats) {
				root.addPurePathApi(apiStat.api, techType);
			}
		}
	}
	
	/**
	 * @return the apiStats
	 */
	@Override
	public BasicTimes[] getApiStats() {
		return apiStats;
	}

	public ExecPathNode getLastPendingNode() {
		// A completed path has no pending node. Otherwise this is the newest default node that is
		// not paired up.
		if (!completed) {
			synchronized(this) {
				for (int i = nodes.size()-1; i >= 0; i--) {
					ExecPathNode node = nodes.get(i);
					if (node.isDefaultNode() && !node.isPairedUp()) {
						return node;
					}
				}
			}
		}
		return null;
	}

	@Override
	public boolean isForceAsync() {
		return ExecPathState.isForceAsync(this.state);
	}

	public void setForceAsync(boolean forceAsync) {
		this.state = ExecPathState.setForceAsync(this.state, forceAsync);
	}
	
	public ExecPathCorrelationHelper getCorrelationHelper() {
		if (correlationHelper == null) {
			correlationHelper = new ExecPathCorrelationHelper();
		}
		return correlationHelper;
	}
	
	@Deprecated
	public static ExecPath cast(ExecPathInterface epi) {
		return (ExecPath)epi;
	}

    protected ApiPriorityMap getApiPriorityMap() {
        if(this.tagAgent != null) {
            return this.tagAgent.getApiPriorityMap();
        } else {
            return null;
        }
    }
    
    @Override
    public boolean isEntryPath() {
        return false;
    }

	
	public void addNode(ExecPathNode node, NodeStatistics myStats) {
		final RootExecPath root = getRootPath();
		
		// Without a root path the node is attached without statistics. A disposed root drops the
		// node without notice.
		if (root == null) {
			attachNode(node);
		} else {
			if (!root.isDisposed()) {
				myStats.incrementCurrentNodeCount();

				attachNode(node);
				updateStatistics(node);
			}
		}
		
	}

	private void attachNode(ExecPathNode node) {
		add(node);
		node.setExecPath(this);
		// Only the first node attached becomes the first node.
		if (getFirstNode() == null) {
			setFirstNode(node);
		}
	}

	public ApiCategoryInterface getApiRepository() {
		return this;
	}

	protected String uri = null;
	protected String query = null;
	protected String httpTag = null;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getHttpTag() {
		return httpTag;
	}

	public void setHttpTag(String httpTag) {
		this.httpTag = httpTag;
	}

	/**
	 * @return the application name of the PurePath this path belongs to
	 */
	public String getApplicationName() {
		return getRootPath().getApplicationName();
	}
}
