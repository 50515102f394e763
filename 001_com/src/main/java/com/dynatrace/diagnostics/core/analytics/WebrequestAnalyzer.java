/*
 * Aggregates timing, size and error figures of HTTP-carrying PurePath nodes into WebrequestRecord
 * entries, one per distinct grouping key. analyzeExecPathStart resets the per-path state, and
 * analyzeExecPathNode then visits nodes: a node whose HTTP attachment reports communication side 0
 * is pushed on a stack with a NodeWrapper, and a node of another side is attached to the wrapper
 * on top of the stack. When the stack is empty, such a node is recorded at once with side 1.
 * analyzeSubPathStart and analyzeSubPathEnd prune stack entries so that the top stays an enclosing
 * node. analyzeExecPathEnd turns each wrapper into one record update and clears the per-path
 * state, while the records map persists across paths.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.core.datacenter.shared.APICategory;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APIExecPathNodeMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.APISubPathFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractCommunicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ClientSideWebrequestNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.HTTPCommunicationNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.ServletNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.collections.UnsynchronizedStack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class WebrequestAnalyzer extends AbstractAnalyzerWithStack {

	/***************************************************************************
	 * private class NodeWrapper 
	 **************************************************************************/

	private static class NodeWrapper {

		/**
		 * The nested other-side nodes collected while this wrapper's node was on top of the stack;
		 * they are summed into one record at path end.
		 */
		private final List<ExecPathNodeInterface> nodes;
		/**
		 * Set by markAndPushNode when another side-0 node of the same exec path is pushed above
		 * this one. If no nodes were nested, the wrapper then yields no record at all.
		 */
		boolean hasSubPath;

		public NodeWrapper() {
			nodes = new ArrayList<ExecPathNodeInterface>(2);
			hasSubPath = false;
		}
	}

	/***************************************************************************
	 * private class member fields 
	 **************************************************************************/

	private final boolean groupByAppUriQuery;
	/**
	 * Together with groupByAppUriQuery above, each flag is true only for its own grouping type, so
	 * at most one is true; fillRecordFields uses them to choose which record fields to set.
	 */
	private final boolean groupByAppUri;
	private final boolean groupByUriQuery;
	private final boolean groupByUri;
	private final boolean groupByAppId;
	private final boolean groupByAppIdServlet;
	private final WebrequestAnalyzerParameters params;
	private final WebrequestAnalyzerParameters defaultParams = new WebrequestAnalyzerParameters();
	/**
	 * Holds the currently open side-0 nodes. The top entry is the parent that receives nested
	 * nodes, and entries are removed by depth and exec path, not only by popping.
	 */
	private final Stack<ExecPathNodeInterface> execPathNodeStack = new UnsynchronizedStack<ExecPathNodeInterface>(16);
	/**
	 * Kept across all analyzed exec paths, and each distinct key maps to a single aggregated
	 * record.
	 */
	private final Map<GenericKeyProvider.GenericKey, WebrequestRecord> records = new HashMap<GenericKeyProvider.GenericKey, WebrequestRecord>();
	/**
	 * Per exec path and cleared at its end. Entries stay here after their node leaves the stack,
	 * so every pushed node is still aggregated.
	 */
	private final Map<ExecPathNodeInterface, NodeWrapper> nodeWrappers = new HashMap<ExecPathNodeInterface, NodeWrapper>();
	private RootExecPathInterface rootExecPath = null;
	/**
	 * The first node visited in the current path. In entry-points-only mode, once this is set,
	 * every later node and subpath of the path is skipped.
	 */
	private ExecPathNodeInterface entryNode;

	/***************************************************************************
	 * public methods 
	 **************************************************************************/

	public WebrequestAnalyzer(final AnalyzerParameters parameters) {
		super(parameters);

		// A null argument falls back to default parameters; any other non-null type fails the cast
		// below with a ClassCastException.
		if (parameters == null) {
			params = defaultParams;
		} else {
			params = (WebrequestAnalyzerParameters) parameters;
		}

		groupByAppUriQuery = (params.getGrouping() == WebrequestAnalyzerParameters.GroupingType.appUriQuery);
		groupByAppUri = (params.getGrouping() == WebrequestAnalyzerParameters.GroupingType.appUri);
		groupByUriQuery = (params.getGrouping() == WebrequestAnalyzerParameters.GroupingType.uriQuery);
		groupByUri = (params.getGrouping() == WebrequestAnalyzerParameters.GroupingType.uri);
		groupByAppId = (params.getGrouping() == WebrequestAnalyzerParameters.GroupingType.appId);
		groupByAppIdServlet = (params.getGrouping() == WebrequestAnalyzerParameters.GroupingType.appIdServlet);
	}

	@Override
	public boolean analyzeExecPathStart(final RootExecPathInterface execPath, final SessionBasedPurePathDataProvider dataProvider) {
		rootExecPath = execPath;
		entryNode = null;
		return false;
	}

	@Override
	public void analyzeExecPathEnd(final RootExecPathInterface execPath, final SessionBasedPurePathDataProvider dataProvider,
			final SessionBasedPurePathDataUpdater dataUpdater) {

		entryNode = null;

		// Each wrapper produces at most one record update, using the pushed node's own totals as
		// the base.
		for (final Map.Entry<ExecPathNodeInterface, NodeWrapper> entry : nodeWrappers.entrySet()) {
			final ExecPathNodeInterface rootNode = entry.getKey();
			assert rootNode != null;

			int requestSize;
			int responseSize;
			double responseTime = rootNode.getTotalTime();
			double execTime = rootNode.getCachedExeTime();
			final double cpuTime = rootNode.getTotalCPUTime();

			// The pushed node's attachment supplies the URI and query string for the key.
			final ClientSideWebrequestNodeAttachment rootNodeAttachment = (ClientSideWebrequestNodeAttachment) rootNode.getFirstNodeAttachment(ClientSideWebrequestNodeAttachment.TYPE);
			assert rootNodeAttachment != null;

			final NodeWrapper wrapper = entry.getValue();
			final List<ExecPathNodeInterface> nodeList = wrapper.nodes;
			final int size = (nodeList == null) ? 0 : nodeList.size();

			String agentGroupName;
			String applicationId;
			String servletName;

			int agentTechType;
			byte communicationSide;

			// With nested nodes the record gets side 2, and sizes start at 0 and add only positive
			// nested values. For example, a root exec time of 5.0 with nested exec times of 3.0
			// and -1 gives 8.0.
			if (size > 0) {
				requestSize = 0;
				responseSize = 0;
				communicationSide = 2;
				final Iterator<ExecPathNodeInterface> nodeIterator = nodeList.iterator();
				final ExecPathNodeInterface node = nodeIterator.next();
				assert node != null;

				// read and accumulate values from first node
				agentTechType = node.getAgentTechnologyType(); // no accumulation for technology type
				agentGroupName = getAgentGroupName(node);
				execTime = sumPositiveDouble(node.getCachedExeTime(), execTime);
				WebRequestNodeAttachment attachment = getWebRequestAttachment(node);
				assert attachment != null;
				requestSize = sumPositiveInt(attachment.getRequestSize(), requestSize);
				responseSize = sumPositiveInt(attachment.getResponseSize(), responseSize);
				applicationId = attachment.getApplicationId();
				servletName = attachment.getServletName();

				// With several nested nodes, distinct non-null names are gathered in sorted sets
				// and joined, so {"B","A"} becomes "A, B" and an all-null set becomes "-". With
				// exactly one nested node the raw values, possibly null, are kept.
				if (size > 1) {
					// read and accumulate values from all other nodes if more than one node
					final SortedSet<String> listOfAgentGroupNames = new TreeSet<String>();
					final SortedSet<String> listOfApplicationIds = new TreeSet<String>();
					final SortedSet<String> listOfServletNames = new TreeSet<String>();

					addIfNotNull(agentGroupName, listOfAgentGroupNames);
					addIfNotNull(applicationId, listOfApplicationIds);
					addIfNotNull(servletName, listOfServletNames);

					ExecPathNodeInterface currentNode;
					while (nodeIterator.hasNext()) {
						currentNode = nodeIterator.next();
						assert currentNode != null;

						// accumulate values from every other node
						execTime = sumPositiveDouble(currentNode.getCachedExeTime(), execTime);
						addIfNotNull(getAgentGroupName(currentNode), listOfAgentGroupNames);
						attachment = getWebRequestAttachment(currentNode);
						assert attachment != null;
						requestSize = sumPositiveInt(attachment.getRequestSize(), requestSize);
						responseSize = sumPositiveInt(attachment.getResponseSize(), responseSize);
						addIfNotNull(attachment.getApplicationId(), listOfApplicationIds);
						addIfNotNull(attachment.getServletName(), listOfServletNames);
					}
					agentGroupName = joinValues(listOfAgentGroupNames);
					applicationId = joinValues(listOfApplicationIds);
					servletName = joinValues(listOfServletNames);
				}

			} else if (wrapper.hasSubPath) {
				continue;
			} else {
				// Without nested nodes, sizes of -1 mark the sizes as unknown, names stay null and
				// the record gets side 0.
				requestSize = -1;
				responseSize = -1;
				communicationSide = 0;

				// read only values from entry point
				agentGroupName = null;
				applicationId = null;
				servletName = null;
				agentTechType = rootNode.getAgentTechnologyType();
			}

			final WebrequestRecord record = getOrCreateRecord(rootNode, rootNodeAttachment, rootNodeAttachment.getUriWithoutSessionId(),
					rootNodeAttachment.getQueryString(), agentGroupName, applicationId, servletName, agentTechType, communicationSide);

			if (execPath != null) {
				record.update(responseTime, execTime, cpuTime, requestSize, responseSize, execPath.getWebRequestResponseTime());
			} else {
				// no web request response time available since execPath is null
				record.update(responseTime, execTime, cpuTime, requestSize, responseSize, 0);
			}
		}

		// Only per-path state is cleared here; records accumulate until read.
		rootExecPath = null;
		nodeWrappers.clear();
		execPathNodeStack.clear();
	}

	@Override
	public boolean analyzeSubPathStart(final ExecPathInterface subpath, final ExecPathNodeInterface caller, final SessionBasedNodeDataProvider dataProvider, final boolean partialSubPath) {
		// Returning true here asks for this subpath to be skipped.
		if (params.isEntryPointsOnly() && (entryNode != null)) {
			// we only want to aggregate requests starting from an entry point
			// entry point was already found on a subpath of root path, so we skip this subpath
			return true;
		}

		// Drops stack entries of the caller's exec path at or below the caller's depth, so only
		// the caller's ancestors remain open when the subpath starts.
		if (!execPathNodeStack.isEmpty() && (execPathNodeStack.peek() != null)) {
			removeDeeperNodes(caller);
		}

		return false;
	}

	@Override
	public void analyzeSubPathEnd(final ExecPathInterface subpath, final ExecPathNodeInterface caller, final SessionBasedNodeDataProvider dataProvider) {
		// Removes every stack entry whose exec path has the subpath's tag id and agent id, so
		// nested nodes after the subpath attach to an enclosing node again.
		removeNodesOfExecPath(subpath);
	}

	@Override
	public void analyzeExecPathNode(final ExecPathNodeInterface execPathNode, final SessionBasedNodeDataProvider dataProvider) throws IOException {
		if (params.isEntryPointsOnly() && (entryNode != null)) {
			// we only want to aggregate requests starting from an entry point
			// entry point was already found on a subpath of root path, so we skip this node
			return;
		}
		// Set before the HTTP check, so in entry-points-only mode even a first node without an
		// HTTP attachment ends analysis of the rest of the path.
		if (entryNode == null) {
			entryNode = execPathNode;
		}

		// A node at the same or smaller depth on the same path means earlier entries have closed
		// and must not become its parent.
		if (!execPathNodeStack.isEmpty() && (execPathNodeStack.peek() != null)) {
			// remove nodes which are deeper in the current stack trace to avoid counting them twice
			removeDeeperNodes(execPathNode);
		}

		// Attachments are read through the data provider before the lookup below.
		dataProvider.readNodeAttachments();
		final HTTPCommunicationNodeAttachment nodeAttachment = execPathNode.getFirstNodeAttachment(HTTPCommunicationNodeAttachment.TYPE);
		if (nodeAttachment == null) {
			return;
		}

		// A null or empty filter list accepts every URI; otherwise the URI must contain at least
		// one filter string, case-sensitively.
		if (!matchesAnyUriFilter(nodeAttachment.getUri(), params.getUriFilters())) {
			return;
		}

		if (nodeAttachment.getCommunicationSide() == 0) {
			// In entry-points-only mode, only side-0 nodes flagged as external communication
			// requests are tracked.
			if (!params.isEntryPointsOnly() || nodeAttachment.isExternalCommunicationRequest()) {
				markAndPushNode(execPathNode);
			}

		} else if (!execPathNodeStack.isEmpty() && (execPathNodeStack.peek() != null)) {
			// the parent node belongs to a server side webrequest
			final ExecPathNodeInterface parentNode = execPathNodeStack.peek();
			// Every stack entry has a wrapper, because markAndPushNode adds both together.
			nodeWrappers.get(parentNode).nodes.add(execPathNode);

		} else {
			// no parent => this client side webrequest is not part of a server side webrequest
			final WebRequestNodeAttachment uriAttachment = (WebRequestNodeAttachment) nodeAttachment;

			// Recorded immediately with side 1, since no wrapper exists to aggregate it at path
			// end.
			final WebrequestRecord record = getOrCreateRecord(execPathNode, uriAttachment, uriAttachment.getUriWithoutSessionId(),
					uriAttachment.getQueryString(), getAgentGroupName(execPathNode), uriAttachment.getApplicationId(),
					uriAttachment.getServletName(), execPathNode.getAgentTechnologyType(), (byte) 1);

			if (rootExecPath != null) {
				record.update(execPathNode.getTotalTime(), execPathNode.getCachedExeTime(), execPathNode.getTotalCPUTime(),
						uriAttachment.getRequestSize(), uriAttachment.getResponseSize(), rootExecPath.getWebRequestResponseTime());
			} else {
				// no web request response time available since rootExecPath is null
				record.update(execPathNode.getTotalTime(), execPathNode.getCachedExeTime(), execPathNode.getTotalCPUTime(),
						uriAttachment.getRequestSize(), uriAttachment.getResponseSize(), 0);
			}
		}
	}

	/***************************************************************************
	 * public get methods 
	 **************************************************************************/

	@Override
	public WebrequestAnalyzerParameters getAnalyzerParameters() {
		return (WebrequestAnalyzerParameters) super.getAnalyzerParameters();
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.size();
	}

	@Override
	public Collection<WebrequestRecord> getRecords() {
		return records.values();
	}

	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		// Entry-points-only mode requests only the exec-path meta-info criterion; otherwise
		// subpath and node criteria for web requests are added.
		if (params.isEntryPointsOnly()) {
			return AbstractFilterCriterion.list(new APIExecPathMetaInfoFilterCriterion(APICategory.Webrequests));
		}
		return AbstractFilterCriterion.list(new APIExecPathMetaInfoFilterCriterion(APICategory.Webrequests),
				new APISubPathFilterCriterion(APICategory.Webrequests), new APIExecPathNodeMetaInfoFilterCriterion(APICategory.Webrequests));
	}

	@Override
	@Deprecated
	public SessionReadingOptions getDeserializationOptions() {
		// Exceptions, SQL, arguments and method data are not read, since this analyzer does not
		// use them.
		SessionReadingOptions options = new SessionReadingOptions();
		options.readExceptions = false;
		options.readSql = false;
		options.readArguments = false;
		options.readMethod = false;
		return options;
	}

	/***************************************************************************
	 * private methods 
	 **************************************************************************/

	private void markAndPushNode(final ExecPathNodeInterface node) {
		assert node != null;
		// Walks down from the top and marks wrappers while entries share the new node's exec path
		// by reference. For example, with a stack [A(p1), B(p2), C(p2)], pushing D(p2) marks C and
		// B and stops at A.
		int i = execPathNodeStack.size() - 1;
		while (i >= 0) {
			final ExecPathNodeInterface currentNode = execPathNodeStack.get(i);
			if (currentNode.getExecPath() != node.getExecPath()) {
				// you have left the subpath
				break;
			}
			nodeWrappers.get(currentNode).hasSubPath = true;
			i--;
		}
		execPathNodeStack.push(node);
		// Replaces any wrapper already stored for the same node.
		nodeWrappers.put(node, new NodeWrapper());
	}

	private void removeDeeperNodes(final ExecPathNodeInterface node) {
		assert node != null;
		// Scans the whole stack, not just the top. Paths match by tag id and agent id, and entries
		// with a null exec path are never removed.
		final Iterator<ExecPathNodeInterface> iter = execPathNodeStack.iterator();
		while (iter.hasNext()) {
			ExecPathNodeInterface currentNode = iter.next();
			if ((currentNode.getExecPath() != null) 
					&& (node.getExecPath() != null)
					&& (currentNode.getExecPath().getTagId() == node.getExecPath().getTagId()) 
					&& (currentNode.getExecPath().getAgentId() == node.getExecPath().getAgentId()) 
					&& (currentNode.getDepth() >= node.getDepth())) {
				iter.remove();
			}
		}
	}

	private void removeNodesOfExecPath(final ExecPathInterface execPath) {
		assert execPath != null;
		final Iterator<ExecPathNodeInterface> iter = execPathNodeStack.iterator();
		while (iter.hasNext()) {
			ExecPathNodeInterface currentNode = iter.next();
			if ((currentNode.getExecPath() != null) 
					&& (currentNode.getExecPath().getTagId() == execPath.getTagId()) 
					&& (currentNode.getExecPath().getAgentId() == execPath.getAgentId())) {
				iter.remove();
			}
		}
	}

	private void fillRecordFields(final WebrequestRecord record, final String uri, final String queryString, final String servletName, final String application,
	            final String applicationId, final String agentGroup, final int agentTechType) {
		// Sets only the fields that matter for the grouping, and other fields keep the record's
		// defaults. For example, appUri sets application and URI, uriQuery sets agent group, URI
		// and query string, and appIdServlet sets application id and servlet name.
		assert ((record != null) && (application != null));

		record.setAgentTechType(agentTechType);

		if ((groupByAppUri) || (groupByAppUriQuery)) {
			record.setApplication(application);
		}
		if ((groupByAppId) || (groupByAppIdServlet)) {
			record.setApplicationId(applicationId);
		}
		if (groupByAppIdServlet) {
			record.setServletName(servletName);
		}
		if ((groupByUri) || (groupByUriQuery)) {
			record.setAgentGroup(agentGroup);
		}
		if ((groupByAppUri) || (groupByUri) || (groupByUriQuery) || (groupByAppUriQuery)) {
			record.setUri(uri);
		}
		if ((groupByUriQuery) || (groupByAppUriQuery)) {
			record.setQueryString(queryString);
		}
	}

	private final WebrequestRecord getOrCreateRecord(final ExecPathNodeInterface execPathNode, final AbstractCommunicationNodeAttachment uriAttachment,
			final String uri, final String queryString, final String agentGroupName,
			final String applicationId, final String servletName, final int agentTechType, final byte communicationSide) {
		// The assertion requires the side to have a known name, meaning one of the values passed
		// here: 0, 1 or 2.
		assert ((execPathNode != null) && (uriAttachment != null) && WebrequestRecord.getCommunicationSideName(communicationSide).compareTo("unknown") != 0);

		final String application = getApplicationName(execPathNode);
		final GenericKeyProvider.GenericKey key = WebrequestRecord.createObjectKey(uri, queryString, servletName, application, applicationId,
				agentGroupName, communicationSide, params.getGrouping());

		WebrequestRecord record = records.get(key);
		// Headers, parameters, attributes and the HTTP tag come from the first attachment that
		// creates the record; later matches do not change them.
		if (record == null) {
			record = new WebrequestRecord(communicationSide, params.getGrouping());

			fillRecordFields(record, uri, queryString, servletName, application, applicationId, agentGroupName, agentTechType);
			if (uriAttachment instanceof WebRequestNodeAttachment) {
    			final WebRequestNodeAttachment requestAttachment = (WebRequestNodeAttachment) uriAttachment;
    			record.setRequestHeaders(requestAttachment.getRequestHeaders());
    			record.setResponseHeaders(requestAttachment.getResponseHeaders());
    			record.setParameters(requestAttachment.getParameters());
    			record.setSessionAttributes(requestAttachment.getSessionAttributes());
    			record.setHttpTag(requestAttachment.getHttpTag());
			}
			if (uriAttachment instanceof ServletNodeAttachment) {
				final ServletNodeAttachment servletAttachment = (ServletNodeAttachment) uriAttachment;
				record.setRequestAttributes(servletAttachment.getRequestAttributes());
			} else {
				record.setRequestAttributes(null);
			}
			records.put(key, record);
		}

		// Error counts are updated on every call, including for existing records. A
		// WebRequestNodeAttachment counts only the node's own error, a
		// ClientSideWebrequestNodeAttachment also counts deep errors, and other attachment types
		// count nothing.
		if (uriAttachment instanceof WebRequestNodeAttachment) {
		    record.incErrorBaseCount(1);
		    if (execPathNode.isErrorDetected()) {
		        record.incErrorCount(1);
		    }
		} else if (uriAttachment instanceof ClientSideWebrequestNodeAttachment) {
		    record.incErrorBaseCount(1);
		    if (execPathNode.isErrorDetected() || execPathNode.isDeepErrorDetected()) {
		        record.incErrorCount(1);
		    }
		}
		addDrilldownDataToRecord(record, rootExecPath);

		return record;
	}

	private final WebRequestNodeAttachment getWebRequestAttachment(final ExecPathNodeInterface execPathNode) {
		assert (execPathNode != null);
		return execPathNode.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
	}

	private String getAgentGroupName(final ExecPathNodeInterface execPathNode) {
		assert (execPathNode != null);
		// Returns null if the exec path, tag agent or agent group is missing.
		String agentGroupName = null;
		if ((execPathNode.getExecPath() != null) && (execPathNode.getExecPath().getTagAgent() != null)
				&& (execPathNode.getExecPath().getTagAgent().getAgentGroup() != null)) {
			agentGroupName = execPathNode.getExecPath().getTagAgent().getAgentGroup().getDisplayName();
		}
		return agentGroupName;
	}

	private String getApplicationName(final ExecPathNodeInterface execPathNode) {
		assert (execPathNode != null);
		// Used when the node has no exec path.
		String applicationName = "Default Application";
		if (execPathNode.getExecPath() != null) {
			applicationName = ApplicationNameBeautifier.getApplicationName(execPathNode.getExecPath());
		}
		return applicationName;
	}

	private String joinValues(final SortedSet<String> valueSet) {
		assert (valueSet != null);

		if (valueSet.isEmpty()) {
			return "-";
		}
		// A TreeSet prints as "[a, b]", so the brackets are cut off. The set is also emptied as a
		// side effect.
		final String nameList = valueSet.toString();
		valueSet.clear();
		return nameList.substring(1, nameList.length() - 1);
	}

	private double sumPositiveDouble(final double newValue, final double currentSum) {
		double sum = currentSum;
		// Non-positive values are skipped, so sizes of -1 meaning unknown never reduce the sum.
		if (newValue > 0) {
			sum += newValue;
		}
		return sum;
	}

	private int sumPositiveInt(final int newValue, final int currentSum) {
		int sum = currentSum;
		if (newValue > 0) {
			sum += newValue;
		}
		return sum;
	}

	private void addIfNotNull(final String value, final SortedSet<String> valueSet) {
		assert (valueSet != null);
		if (value != null) {
			valueSet.add(value);
		}
	}

	private boolean matchesAnyUriFilter(final String uri, final List<String> uriFilters) {
		boolean doesMatch = true;
		if ((uriFilters != null) && (uriFilters.size() != 0)) {
			doesMatch = false;
			for (String filterValue : uriFilters) {
				// Substring match; for example, the filter "/api" matches "/shop/api/cart".
				if (uri.contains(filterValue)) {
					doesMatch = true;
					break;
				}
			}
		}
		return doesMatch;
	}
}
