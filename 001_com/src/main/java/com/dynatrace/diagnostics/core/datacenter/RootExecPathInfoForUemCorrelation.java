/*
 * Supplies UEM correlation data about a root exec path without keeping that path alive. The
 * constructor wraps the path in a RootExecPathLink that holds a WeakPurePathReference along with
 * the path identifier and start time. Each getter first asks the live path, if the link's
 * reference still resolves it, then falls back to the snapshot stored by copyInfoFromRootExecPath,
 * and finally to a fixed default. copyInfoFromRootExecPath has to run while the path is still
 * reachable, otherwise only the defaults remain once the path is collected.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.datacenter.access.WeakPurePathReference;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathState;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.ThreadRecord;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.uem.DefaultTransactionStateForUemCorrelation;
import com.dynatrace.diagnostics.types.purepath.uem.RootExecPathInfoForUemCorrelationInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.Collections;
import java.util.Map;

public class RootExecPathInfoForUemCorrelation extends DefaultTransactionStateForUemCorrelation
		implements RootExecPathInfoForUemCorrelationInterface {
	
	/**
	 * Shared with callers through getLink; getDownlinkRootPath on it returns null once the weakly
	 * referenced path has been collected, which is what switches every getter to its fallback.
	 */
	private final RootExecPathLink link;
	/**
	 * Volatile so a snapshot published on one thread is seen by getters on others; the object is
	 * only ever replaced as a whole, never changed in place.
	 */
	private volatile InternalRootExecPathInfoForUemCorrelation internalInfo;
	
	/**
	 * The weak reference means holding this object does not stop the root path from being garbage
	 * collected.
	 */
	RootExecPathInfoForUemCorrelation(ProcessibleRootExecPath rootExecPath) {
		this.link = new RootExecPathLink(rootExecPath.getPathIdentifier(), rootExecPath.getEntryPath().getStartTime(),
				new WeakPurePathReference(rootExecPath));
	}
	
	@Override
	public RootExecPathLink getLink() {
		return link;
	}
	
	public boolean isPurePathCompleted() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.isPurePathCompleted();
		// Without a live path or snapshot the path is reported as completed, matching the
		// completed flag in getPurePathState's default.
		if (internalInfo != null) return internalInfo.isPurePathCompleted();
		return true;
	}
	
	@Override
	public int getPurePathState() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getPurePathState();
		if (internalInfo != null) return internalInfo.getPurePathState();
		// Default state is 0 with only the completed flag set, so it agrees with
		// isPurePathCompleted returning true.
		return PurePathState.setPurePathCompletedStandard(0, true);
	}
	
	public double getStartDate() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getStartDate();
		if (internalInfo != null) return internalInfo.getStartDate();
		// Fallbacks differ per getter: 0 for the start date, -1 for total times.
		return 0;
	}
	
	public double getTotalTime() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getEntryPath().getTotalTime();
		if (internalInfo != null) return internalInfo.getTotalTime();
		return -1;
	}
	
	@Override
	public ServerAgentRecord[] getInvolvedAgents() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getInvolvedAgents();
		if (internalInfo != null) return internalInfo.getInvolvedAgents();
		// An empty array rather than null, so callers can iterate without a null check; the
		// threads and API map fallbacks below do the same.
		return new ServerAgentRecord[0];
	}
	
	@Override
	public ThreadRecord[] getInvolvedThreads() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getInvolvedThreads();
		if (internalInfo != null) return internalInfo.getInvolvedThreads();
		return new ThreadRecord[0];
	}
	
	@Override
	public Map<String, Integer> getPurePathApiStringsMap() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getPurePathApiStringsMap();
		if (internalInfo != null) return internalInfo.getPurePathApiStringsMap();
		return Collections.emptyMap();
	}
	
	@Override
	public String getApplicationName() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		// The live name goes through the same ApplicationNameBeautifier call used when the
		// snapshot is taken, so both sources give names in the same form.
		if (rootPath != null) return ApplicationNameBeautifier.getApplicationName(rootPath);
		if (internalInfo != null) return internalInfo.getApplicationName();
		return "Default Application";
	}
	
	public double getFirstNodeTotalTime() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) {
			ProcessibleExecPathNode firstNode = rootPath.getEntryPath().getFirstNode();
			if (firstNode != null) return firstNode.getTotalTime();
			// A live path without a first node yields -1, the same value the snapshot stores in
			// that case.
			return -1;
		}
		if (internalInfo != null) return internalInfo.getFirstNodeTotalTime();
		return -1;
	}
	
	@Override
	public int getPurePathNodeCount() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getPurePathNodeCount();
		if (internalInfo != null) return internalInfo.getPurePathNodeCount();
		// Default node count is 1, not 0.
		return 1;
	}
	
	@Override
	public int getCountFailedTransaction() {
		ProcessibleRootExecPath rootPath = link.getDownlinkRootPath();
		if (rootPath != null) return rootPath.getCountFailedTransaction();
		if (internalInfo != null) return internalInfo.getCountFailedTransaction();
		return 0;
	}
	
	/**
	 * Reads every value into locals first and then publishes them as one immutable object in a
	 * single volatile write, so a concurrent reader sees either the previous snapshot or the
	 * complete new one, never a mix. The arrays and map are kept exactly as the root path returns
	 * them.
	 */
	public void copyInfoFromRootExecPath(ProcessibleRootExecPath rootExecPath) {
		int state = rootExecPath.getPurePathState();
		boolean isCompleted = rootExecPath.isPurePathCompleted();
		double startDate = rootExecPath.getStartDate();
		double totalTime = rootExecPath.getEntryPath().getTotalTime();
		ServerAgentRecord[] agents = rootExecPath.getInvolvedAgents();
		ThreadRecord[] threads = rootExecPath.getInvolvedThreads();
		Map<String, Integer> apis = rootExecPath.getPurePathApiStringsMap();
		String applicationName = ApplicationNameBeautifier.getApplicationName(rootExecPath);
		double firstNodeTotalTime = -1;
		ExecPathNodeInterface firstNode = rootExecPath.getEntryPath().getFirstNode();
		// firstNodeTotalTime keeps -1 when the entry path has no first node.
		if (firstNode != null) firstNodeTotalTime = firstNode.getTotalTime();
		int pathNodeCount = rootExecPath.getPurePathNodeCount();
		int countFailedTransaction = rootExecPath.getCountFailedTransaction();
		internalInfo = new InternalRootExecPathInfoForUemCorrelation(
				isCompleted, state, startDate, totalTime, agents, threads, apis, applicationName,
				firstNodeTotalTime, pathNodeCount, countFailedTransaction);
		// Also stores the state on the link, whose getPurePathState falls back to this stored
		// value once its downlink path has been collected.
		link.setDownlinkPurePathState(state);
	}
	
	/**
	 * Immutable holder; every field is final and set once by the constructor, and the getters just
	 * return them.
	 */
	private static class InternalRootExecPathInfoForUemCorrelation {
		private final boolean purePathCompleted;
		private final int purePathState;
		private final double startDate;
		private final double totalTime;
		private final ServerAgentRecord[] involvedAgents;
		private final ThreadRecord[] involvedThreads;
		private final Map<String, Integer> purePathApiStringsMap;
		private final String applicationName;
		private final double firstNodeTotalTime;
		private final int purePathNodeCount;
		private final int countFailedTransaction;
		
		public InternalRootExecPathInfoForUemCorrelation(
				boolean purePathCompleted, int purePathState, double startDate, double totalTime,
				ServerAgentRecord[] involvedAgents, ThreadRecord[] involvedThreads, Map<String, Integer> purePathApiStringsMap,
				String applicationName, double firstNodeTotalTime, int purePathNodeCount, int countFailedTransaction) {
			this.purePathCompleted = purePathCompleted;
			this.purePathState = purePathState;
			this.startDate = startDate;
			this.totalTime = totalTime;
			this.involvedAgents = involvedAgents;
			this.involvedThreads = involvedThreads;
			this.purePathApiStringsMap = purePathApiStringsMap;
			this.applicationName = applicationName;
			this.firstNodeTotalTime = firstNodeTotalTime;
			this.purePathNodeCount = purePathNodeCount;
			this.countFailedTransaction = countFailedTransaction;
		}

		public boolean isPurePathCompleted() {
			return purePathCompleted;
		}

		public int getPurePathState() {
			return purePathState;
		}

		public double getStartDate() {
			return startDate;
		}

		public double getTotalTime() {
			return totalTime;
		}

		public ServerAgentRecord[] getInvolvedAgents() {
			return involvedAgents;
		}

		public ThreadRecord[] getInvolvedThreads() {
			return involvedThreads;
		}

		public Map<String, Integer> getPurePathApiStringsMap() {
			return purePathApiStringsMap;
		}

		public String getApplicationName() {
			return applicationName;
		}
		
		public double getFirstNodeTotalTime() {
			return firstNodeTotalTime;
		}

		public int getPurePathNodeCount() {
			return purePathNodeCount;
		}

		public int getCountFailedTransaction() {
			return countFailedTransaction;
		}
	}
	
}
