/*
 * Holds the loaded content of one thread dump, or of a comparison across several dumps. The
 * content is split into three filterable sub-models (thread rows, stack frames and monitors) plus
 * a per-thread lock dependency map. The provider given to the constructor gets a change event
 * whenever the stack or monitor sub-model is filtered. It feeds server replies back in through
 * setThreadDumpContent and setThreadDumpComparisonContent. Both setters replace the current dump
 * info, reload the thread row model and clear the dependency map, but only the single-dump path
 * rebuilds the map.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.portlets.memory.MultiDumpMainInfo;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataModel;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsDataModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ThreadDumpDataModel extends ResourceDumpDataModel {

	private AnalyticsDataModel<Object> contentModel;
	private AnalyticsDataModel<ThreadStackFrameInfo> stackTraceModel;
	private AnalyticsDataModel<ThreadMonitorInfo> monitorModel;


	/** The dependency map is a set for each thread info, which contains all ThreadInfo that are
	 * waiting on locks or are owning of locks. */
	private Map<ThreadInfo, Set<ThreadInfo>> dependencyMap;

	public ThreadDumpDataModel(final ThreadDumpDataProvider threadDumpDataProvider) {
		contentModel = new ThreadDumpContentDataModel(threadDumpDataProvider);
		// Each sub-model filters with its own table config, taken from the provider at filter
		// time, and then fires its own property. This lets the stack and monitor views refresh
		// without a thread list event.
		stackTraceModel = new AnalyticsDataModel<ThreadStackFrameInfo>() {
			@Override
			public void clearFilter() {
				super.clearFilter();
				threadDumpDataProvider.fireStackTraceChanged();
			}

			@Override
			public void applyFilter(String filter) {
				// A filter string equal to the current one returns before any filtering or firing,
				// so repeated input causes no extra change events.
				if (hasEqualFilter(filter))
					return;
				super.applyFilter(filter);
				filter(threadDumpDataProvider.getDataModelConfig().getThreadDumpStackTableConfig());
				threadDumpDataProvider.fireStackTraceChanged();
			}
		};
		monitorModel = new AnalyticsDataModel<ThreadMonitorInfo>() {
			@Override
			public void clearFilter() {
				super.clearFilter();
				threadDumpDataProvider.fireMonitorsChanged();
			}

			@Override
			public void applyFilter(String filter) {
				if (hasEqualFilter(filter))
					return;
				super.applyFilter(filter);
				filter(threadDumpDataProvider.getDataModelConfig().getThreadDumpMonitorTableConfig());
				threadDumpDataProvider.fireMonitorsChanged();
			}
		};
		dependencyMap = new HashMap<ThreadInfo, Set<ThreadInfo>>();

	}

	@Override
	public void setData(DumpSessionInfo dumpMainInfo) {
		setDumpMainInfo(dumpMainInfo);
	}

	@Override
	public DumpSessionInfo getData() {
		return getDumpMainInfo();
	}

	@Override
	public DumpSessionInfo[] getDataObjects() {
		return new DumpSessionInfo[] { getData() };
	}

	/**
	 * Clearing goes through setData, so only the dump info becomes null here. The sub-models keep
	 * their rows until resetCurrentDumpMainInfo or the next load.
	 */
	public void clear() {
		setData(null);
	}


	public int size() {
		return 0;
	}

	/**
	 * Emptying all three sub-models keeps them from showing rows that belong to a dump that is no
	 * longer current.
	 */
	@Override
	public void resetCurrentDumpMainInfo() {
		super.resetCurrentDumpMainInfo();

		contentModel.clear();
		stackTraceModel.clear();
		monitorModel.clear();
	}


	/**
	 * @return the contentModel
	 */
	public AnalyticsDataModel<Object> getContentModel() {
		return contentModel;
	}


	/**
	 * @return the stackTraceModel
	 */
	public AnalyticsDataModel<ThreadStackFrameInfo> getStackTraceModel() {
		return stackTraceModel;
	}


	/**
	 * @return the monitorModel
	 */
	public AnalyticsDataModel<ThreadMonitorInfo> getMonitorModel() {
		return monitorModel;
	}

	public Map<ThreadInfo, Set<ThreadInfo>> getDependencyMap() {
		return dependencyMap;
	}


	public synchronized void setThreadDumpContent(final String dumpId, final List<ThreadInfo> threadInfos) {
		DumpSessionInfo dumpMainInfo = resolveDumpMainInfo(dumpId);
		// A dump id that does not resolve, or a null list, clears the model instead of loading
		// only part of it.
		if ((dumpMainInfo == null) || (threadInfos == null)) {
			clear();
			return;
		}

		setDumpMainInfo(dumpMainInfo);

		contentModel.clear();
		List<Object> data = new LinkedList<Object>();
		data.addAll(threadInfos);
		contentModel.setData(data);

		// The map is rebuilt from scratch on each load, so entries from the previous dump never
		// mix with the new one.
		dependencyMap.clear();
		{
			// The first pass maps every thread id to its ThreadInfo and gives every thread an
			// empty set. The second pass can then look up any referenced id and add to any
			// thread's set, whatever the list order.
			Map<Integer, ThreadInfo> idMap = new HashMap<Integer, ThreadInfo>();
			for (ThreadInfo threadInfo : threadInfos) {
				idMap.put(threadInfo.getThreadId(), threadInfo);
				// Capacity 0 with load factor 1.0 keeps the many sets cheap while they are still
				// empty.
				dependencyMap.put(threadInfo, new HashSet<ThreadInfo>(0, 1.0f));
			}
			for (ThreadInfo threadInfo : threadInfos) {
				ThreadMonitorInfo contendedMonitor = threadInfo.getContendedMonitor();
				// Links are recorded from both ends. If thread 1 owns monitor M and thread 2 is
				// blocked on M, thread 2's set gets thread 1 here, and thread 1's set gets thread
				// 2 below, as a waiter of M.
				if ((contendedMonitor != null) && contendedMonitor.isOwned()) {
					dependencyMap.get(threadInfo).add(idMap.get(contendedMonitor.getOwnerThreadId()));
				}

				// Both plain waiters and notify waiters on each owned monitor are added to the
				// owner's set.
				if (threadInfo.getOwnedMonitorCount() > 0) {
					for (ThreadMonitorInfo ownedMonitor : threadInfo.getOwnedMonitors()) {
						if (ownedMonitor.getWaiterCount() > 0) {
							for (Integer waiter : ownedMonitor.getWaiters()) {
								dependencyMap.get(threadInfo).add(idMap.get(waiter));
							}
						}
						if (ownedMonitor.getNotifyWaiterCount() > 0) {
							for (Integer notifyWaiter : ownedMonitor.getNotifyWaiters()) {
								dependencyMap.get(threadInfo).add(idMap.get(notifyWaiter));
							}
						}
					}
				}
			}
		}

	}


	/**
	 * The records must be non-empty and at least one must resolve to a known dump. The resolved
	 * dumps are then combined into a single MultiDumpMainInfo that acts as the current dump info.
	 */
	public synchronized void setThreadDumpComparisonContent(final List<DumpMainIdRecord> mainRecords,
	                                                        final List<ThreadCompareInfo> threadInfos) {
		if ((mainRecords == null) || mainRecords.isEmpty()) {
			clear();
			return;
		}

		List<DumpSessionInfo> resolvedDumpMainInfos = resolveDumpMainInfos(mainRecords);
		if (resolvedDumpMainInfos.isEmpty()
		    || (threadInfos == null)) {
			clear();
			return;
		}

		setDumpMainInfo(new MultiDumpMainInfo(resolvedDumpMainInfos));

		contentModel.clear();
		List<Object> data = new LinkedList<Object>();
		data.addAll(threadInfos);
		contentModel.setData(data);

		// No lock dependencies are computed for compared dumps, so the map stays empty after this
		// call.
		dependencyMap.clear();
	}

	/**
	 * Overridden only to add synchronization, so resolving a dump id takes the same lock as the
	 * two content setters.
	 */
	@Override
	public synchronized DumpSessionInfo resolveDumpMainInfo(String dumpId) {
		return super.resolveDumpMainInfo(dumpId);
	}

}
