/*
 * Adds up timing figures from execution path nodes, grouped by each node's most significant API.
 * Nodes with no API are skipped, and any negative time is counted as zero. The first pass builds
 * one record per API in pathApis, with eight counters: cached exe, CPU, sync and wait times, and
 * the matching totals. The second pass copies each record's sums into a second map, apis, which is
 * what the method returns. Both maps are TreeMaps, so the result is ordered by API name.
 */
package com.dynatrace.diagnostics.core.realtime.incidentengine;

import com.dynatrace.diagnostics.core.analytics.ApiRecord;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.global.counter.StatCounter;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

public class PathUtils {

	/**
	 * The collection must not be null because its iterator is called directly; an empty
	 * collection, or one where no node has an API, gives an empty result.
	 */
	public static Collection<ApiRecord> getApiBreakdownFromExecPathNode(Collection<ExecPathNode> execPathNodes) {
		// These eight values are set again for each node, so nothing carries over from one node to
		// the next.
		double cachedExe      = 0.0;
		double cachedExeCpu   = 0.0;
		double cachedSync     = 0.0;
		double cachedWait     = 0.0;
		double total          = 0.0;
		double totalCpu       = 0.0;
		double totalSync      = 0.0;
		double totalWait      = 0.0;

		// apis holds the output; pathApis collects per-node values for each API before they are
		// merged.
		TreeMap<String,ApiRecord> apis = new TreeMap<String, ApiRecord>();
		TreeMap<String,ApiRecord> pathApis = new TreeMap<String, ApiRecord>();
		for (Iterator<ExecPathNode> it = execPathNodes.iterator(); it.hasNext();) {
			ExecPathNode node = it.next();
			String api = node.getMostSignificantApi();
			if (api == null) {
				continue;
			}
			// A null result means this is the first node seen for this API.
			ApiRecord rec = pathApis.get(api);

			// negative times are counted as zero
			cachedExe      = node.getCachedExeTime() < 0.0 ? 0.0 : node.getCachedExeTime();
			cachedExeCpu   = node.getCachedExeCPUTime() < 0.0 ? 0.0 : node.getCachedExeCPUTime();
			cachedSync     = node.getCachedSyncTime() < 0.0 ? 0.0 : node.getCachedSyncTime();
			cachedWait     = node.getCachedWaitTime() < 0.0 ? 0.0 : node.getCachedWaitTime();
			total          = node.getTotalTime() < 0.0 ? 0.0 : node.getTotalTime();
			totalCpu       = node.getTotalCPUTime() < 0.0 ? 0.0 : node.getTotalCPUTime();
			totalSync      = node.getTotalSyncTime() < 0.0 ? 0.0 : node.getTotalSyncTime();
			totalWait      = node.getTotalWaitTime() < 0.0 ? 0.0 : node.getTotalWaitTime();

			// Each node's values are added to the existing counters; e.g. exe times of 3.0 and
			// then -1.0 for the same API add 3.0 and 0.0, for a sum of 3.0.
			if (rec != null) {
				rec.getCounterExeTime().add(cachedExe);
				rec.getCounterExeCpuTime().add(cachedExeCpu);
				rec.getCounterSyncTime().add(cachedSync);
				rec.getCounterWaitTime().add(cachedWait);

				rec.getCounterTotalTime().add(total);
				rec.getCounterTotalCPUTime().add(totalCpu);
				rec.getCounterTotalSyncTime().add(totalSync);
				rec.getCounterTotalWaitTime().add(totalWait);
			} else {
				// The first node for an API seeds all eight counters with its own clamped values.
				pathApis.put(api, new ApiRecord(api,
						new StatCounter(cachedExe),
						new StatCounter(cachedExeCpu),
						new StatCounter(cachedSync),
						new StatCounter(cachedWait),
						new StatCounter(total),
						new StatCounter(totalCpu),
						new StatCounter(totalSync),
						new StatCounter(totalWait)));
			}
		}

		// Only each counter's sum goes into apis, not each node's value on its own.
		for (Iterator<ApiRecord> it = pathApis.values().iterator(); it.hasNext();) {
			ApiRecord pathRec = it.next();
			String api = pathRec.getApi();
			// Records whose getApi() returns null are left out of the result.
			if (api == null) {
				continue;
			}
			ApiRecord rec = apis.get(api);
			if (rec != null) {
				rec.getCounterExeTime().add(pathRec.getCounterExeTime().getSum());
				rec.getCounterExeCpuTime().add(pathRec.getCounterExeCpuTime().getSum());
				rec.getCounterSyncTime().add(pathRec.getCounterSyncTime().getSum());
				rec.getCounterWaitTime().add(pathRec.getCounterWaitTime().getSum());

				rec.getCounterTotalTime().add(pathRec.getCounterTotalTime().getSum());
				rec.getCounterTotalCPUTime().add(pathRec.getCounterTotalCPUTime().getSum());
				rec.getCounterTotalSyncTime().add(pathRec.getCounterTotalSyncTime().getSum());
				rec.getCounterTotalWaitTime().add(pathRec.getCounterTotalWaitTime().getSum());
			} else {
				String apiString = api;
				apis.put(api, new ApiRecord(apiString,
						new StatCounter(pathRec.getCounterExeTime().getSum()),
						new StatCounter(pathRec.getCounterExeCpuTime().getSum()),
						new StatCounter(pathRec.getCounterSyncTime().getSum()),
						new StatCounter(pathRec.getCounterWaitTime().getSum()),
						new StatCounter(pathRec.getCounterTotalTime().getSum()),
						new StatCounter(pathRec.getCounterTotalCPUTime().getSum()),
						new StatCounter(pathRec.getCounterTotalSyncTime().getSum()),
						new StatCounter(pathRec.getCounterTotalWaitTime().getSum())));
			}
		}

		// Returns the map's values view, ordered by API name.
		return apis.values();
	}
}
