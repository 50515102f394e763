/*
 * Builds one WebpageRecord per web-request node whose attachment has a non-empty timer-name tag
 * that the framework did not set. Records go into lists keyed by grouping values, and each list is
 * merged into a single record when results are read. analyzeExecPathStart resets the remembered
 * match and sets the root path. analyzeExecPathNode records a match and then skips the nodes below
 * it. analyzeExecPathEnd clears the root path. The filters limit input to the web-request API
 * category.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerGroupingHelper;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.util.collections.New;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Aggregates web requests with an active tag.
 */
public class TaggedWebRequestAnalyzer extends AbstractAnalyzerWithStack {

	/**
	 * Maps records to unique key
	 */
	private Map<WebpageRecordKey, List<WebpageRecord>> recordsByKey;

	private AnalyzerGroupingHelper groupingHelper;

	/**
	 * Root of the path being walked, passed as the drilldown target for each record; null between
	 * paths.
	 */
	private RootExecPathInterface currentRootPath = null;;
	/**
	 * Last matched node, used to skip its subtree; null when no match is pending.
	 */
	private NodeEntry lastNodeEntry;

	/**
	 * Filled in place for every lookup, so no key is allocated per node; it is replaced only after
	 * the map has kept it.
	 */
	private WebpageRecordKey reusableKey = new WebpageRecordKey();

	private class NodeEntry {
		/**
		 * Absolute depth is the node's depth plus the depth of the current sub path, e.g. node
		 * depth 2 in a sub path at depth 3 gives 5.
		 */
		private final int depth;

		private NodeEntry(ExecPathNodeInterface epni, int pathDepth) {
			// depth of the matched node within the whole path
			this.depth = epni.getDepth() + pathDepth;
		}
	}

	public TaggedWebRequestAnalyzer(AnalyzerParameters analyzerParameters) {
		super(analyzerParameters);

		this.recordsByKey = new HashMap<WebpageRecordKey, List<WebpageRecord>>();
		this.groupingHelper = new AnalyzerGroupingHelper();
	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface epi, 
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dataProvider, boolean calledViaFork) {
		return false;
	}

	@Override
	protected void analyzeSubPathEnd(ExecPathInterface epi,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dataProvider) {
		// not needed
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface repi, 
			SessionBasedPurePathDataProvider purePathProvider, SessionBasedPurePathDataUpdater updater) {
		currentRootPath = null;
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider) {
		// Clearing the match stops a node from the previous path from suppressing nodes in this
		// one.
		lastNodeEntry = null;
		currentRootPath = repi;

		return false;
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider dataProvider)
	throws IOException {
		// skip nodes deeper than the last matched node
		if (lastNodeEntry != null) {
			// With a match at absolute depth 5, a node at 6 is skipped, while a node at 5 or less
			// clears the match and is examined.
			if (lastNodeEntry.depth < epni.getDepth() + getCurrentPathDepth()) {
				return;
			}
			lastNodeEntry = null;
		}

		dataProvider.readNodeAttachments();
		WebRequestNodeAttachment na = epni.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);

		if (na == null || na.getHttpTag() == null) {
			return;
		}

		String wrTag = na.getHttpTag();
		if (wrTag.isEmpty()) {
			return;
		}

		// only webpages tagged with a timer name and not tagged by the framework
		if (na.isWebpageTaggedByFW() || !na.isTaggedWithTimerName()) {
			return;
		}

		// look up the webpage record
		WebpageRecordKey key = reusableKey;
		AnalyzerParameters params = getAnalyzerParameters();
		groupingHelper.generateKey(params, na, key);

		// Equal keys share one list, so repeated requests with the same grouping values pile up in
		// it until getRecords merges them.
		List<WebpageRecord> bothRecordsFromList = recordsByKey.get(key);
		if (bothRecordsFromList == null) {
			bothRecordsFromList = new ArrayList<WebpageRecord>();
			recordsByKey.put(key, bothRecordsFromList);
			// The stored key now belongs to the map and must not be filled again.
			reusableKey = new WebpageRecordKey();
		}

		// Every matching node gets its own record; merging happens only in getRecords.
		WebpageRecord r = new WebpageRecord();
		bothRecordsFromList.add(r);
		// set initial data
		r.setAgentTechType(epni.getAgentTechnologyType());
		groupingHelper.passGroupingValues(params, na, r);
		// The error base grows once per matched request and the error count only when the node
		// reports an error, which gives the ratio of failed requests.
		r.incErrorBaseCount(1);
		if (epni.isErrorDetected()) {
			r.incErrorCount(1);
		}

		addDrilldownDataToRecord(r, currentRootPath);

		// update record
		r.update(epni.getTotalTime(), epni.getTotalCPUTime(), na.getRequestSize(), na.getResponseSize());

		// remember the matched node to skip its subtree
		lastNodeEntry = new NodeEntry(epni, getCurrentPathDepth());

	}

	/**
	 * Merges all records sharing one key into a single result record.
	 */
	private WebpageRecord aggregateRecords(List<WebpageRecord> webpageRecords) {
		return new WebpageRecordAggregator().aggregate(webpageRecords);
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		// Counts distinct keys, not matched nodes: three matches with the same key count as one.
		return recordsByKey.size();
	}

	@Override
	public Collection<WebpageRecord> getRecords() {
		// Builds a new list on each call with one merged record per key.
		List<WebpageRecord> results = New.ArrayList();
		for (List<WebpageRecord> listOfRecords : recordsByKey.values()) {
			results.add( aggregateRecords(listOfRecords));
		}

		return results;
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list(
			new APIExecPathMetaInfoFilterCriterion(APICategory.Webrequests),
			new APISubPathFilterCriterion(APICategory.Webrequests),
			new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Webrequests)
		);
	}

}
