/*
 * Aggregates execution times per distinct call stack that ends in one of the requested methods,
 * walking each PurePath node by node. Each sub path gets a MySubPathInfo on subPathStack that
 * holds its nodes and its expanded sample sequence. Without a resolver, updateCallStack turns each
 * node into a call stack as soon as it arrives. With one, the nodes are gathered and handed at sub
 * path end to a SampleCorrelator, which merges sampled frames with the instrumented nodes. Both
 * routes end in recordTimes, which filters by leaf method and leaf API and adds the times to a
 * MethodHotspotsDetailRecord keyed by the CallStack's method records.
 */
package com.dynatrace.diagnostics.core.analytics.ppng;

import com.dynatrace.diagnostics.core.analytics.AbstractPurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.SampleMatcher;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.global.transactionsampling.api.ApiResolver;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.MethodTable;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.global.transactionsampling.SampleSequence;
import com.dynatrace.diagnostics.global.transactionsampling.util.SampleExpander;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.MethodUtils;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.collections.Stack;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class MethodHotspotsDetailAnalyzer extends
		AbstractPurePathBasedAnalyzer {

	/**
	 * Per sub path state that adds the chain of currently open ancestor elements, which
	 * updateCallStack pops and pushes as nodes arrive in depth order.
	 */
	private static class MySubPathInfo extends MethodHotspotsAnalyzer.SubPathInfo {

		MySubPathInfo(SampleSequence sequence) {
			super(sequence);
		}

		private Stack<MyStackElement> stackElements = New.UnsynchronizedStack(10);
	}

	/**
	 * analyzeSubPathStart pushes an entry and analyzeSubPathEnd pops it, so analyzeExecPathNode
	 * works on the innermost open sub path and needs a start call before any node arrives.
	 */
	private final Stack<MySubPathInfo> subPathStack = New
			.UnsynchronizedStack(10);

	/**
	 * Result map whose keys compare by method records alone, so call stacks that differ only in
	 * APIs or instrumentation bits share one record, and that record keeps the APIs of the first
	 * key seen.
	 */
	private Map<CallStack, MethodHotspotsDetailRecord> records = New.HashMap(100);

	/**
	 * Null or empty lets every leaf API pass; otherwise the leaf API must be contained in it
	 * exactly.
	 */
	private Collection<String> apiFilter;

	public MethodHotspotsDetailAnalyzer(AnalyzerParameters parameters) {

		super(parameters);
	}

	@Override
	public void applyExternalFilters(FilterConfigInterface filterConfig) {
		this.apiFilter = MethodHotspotsAnalyzer.collectApiFilter(filterConfig);
	}

	@Override
	public boolean analyzeExecPathStart(RootExecPathInterface execPath,
			SessionBasedPurePathDataProvider dataProvider) throws IOException {
		return false;
	}

	@Override
	public void analyzeExecPathEnd(RootExecPathInterface execPath,
			SessionBasedPurePathDataProvider dataProvider,
			SessionBasedPurePathDataUpdater dataUpdater) {
	}

	@Override
	public MethodHotspotsDetailAnalyzerParameters getAnalyzerParameters() {
		return (MethodHotspotsDetailAnalyzerParameters) super
				.getAnalyzerParameters();
	}

	@Override
	public void analyzeExecPathNode(ExecPathNodeInterface execPathNode,
			SessionBasedNodeDataProvider nodeDataProvider) {

		if (!MethodUtils.shouldAnalyzeMethod(
				(byte) execPathNode.getTechnologyType(),
				execPathNode.getMetaMethod())) {
			// methods that are not analyzed are skipped
			return;
		}

		// Nodes are collected even when they are handled at once, so that the correlator's
		// fallback can replay them at sub path end.
		MySubPathInfo subPathInfo = subPathStack.peek();
		subPathInfo.nodes.add(execPathNode);
		// With a resolver the sub path carries samples, so the call stack is deferred to
		// analyzeSubPathEnd instead of being built here.
		if (subPathInfo.resolver != null) {

			subPathInfo.resolver
					.setInstrumentedMetaMethod(execPathNode);
			// the correlator handles it at the end of the sub path
		} else {
			updateCallStack(execPathNode, subPathInfo);
		}
	}

	/**
	 * Builds the instrumented call stack for a node from its nearest shallower ancestor and
	 * records the node's own cached times. Example: with elements at depths 1, 2 and 3 on the
	 * stack and a node at depth 2, the loop pops depth 3 and then depth 2 and stops at 1, so the
	 * new stack has two records.
	 */
	private void updateCallStack(ExecPathNodeInterface node, MySubPathInfo info) {

		if (!info.stackElements.isEmpty()) {
			while (!info.stackElements.isEmpty()
					&& info.stackElements.peek().getDepth() >= node
							.getDepth()) {

				info.stackElements.pop();
			}
		}

		// A node without a meta method still pops deeper elements but is not pushed, so its
		// children attach to the next ancestor that has one.
		if (node.getMetaMethod() == null) {

			return;
		}

		MyStackElement currentElement = new MyStackElement(node);
		MethodRecord[] records;
		String[] apis;
		if (info.stackElements.isEmpty()) {
			records = new MethodRecord[1];
			records[0] = node.getMetaMethod().getMethodRecord();

			apis = new String[1];
			apis[0] = node.getMostSignificantApi();
		} else {
			// A child copies the parent's records and APIs and appends its own, so each element
			// owns a full root-to-leaf array and never shares it with its parent.
			MyStackElement parent = info.stackElements.peek();

			records = new MethodRecord[parent.records.length + 1];
			System.arraycopy(parent.records, 0, records, 0,
					parent.records.length);
			records[records.length - 1] = node.getMetaMethod()
					.getMethodRecord();

			apis = new String[records.length];
			System.arraycopy(parent.apis, 0, apis, 0, apis.length - 1);
			apis[apis.length - 1] = node.getMostSignificantApi();
		}

		// Every frame on this route comes from an instrumented node, so all bits from 0 to
		// length-1 are set, unlike the correlator route, where only matched frames get a bit.
		OpenBitSet callstackMask = new OpenBitSet(records.length);
		for (int i = 0; i < records.length; i++) {
			callstackMask.set(i);
		}

		currentElement.setCallStack(records, apis, callstackMask);

		info.stackElements.push(currentElement);

		// Sync and wait times are passed as zero, which MethodHotspotsDetailRecord.add ignores;
		// the null key makes recordTimes build the key from this element.
		recordTimes(currentElement, node.getExecPath(), null,
				node.getCachedExeTime(), node.getCachedExeCPUTime(), 0, 0);

	}

	@Override
	protected boolean analyzeSubPathStart(ExecPathInterface execPath,
			ExecPathNodeInterface root, SessionBasedNodeDataProvider dataProvider,
			boolean reachedVisibleApi) {

		// The exec path is cast to ApiResolver, so every exec path reaching this method must
		// implement it or a ClassCastException is thrown.
		MySubPathInfo subPathInfo = new MySubPathInfo(
				SampleExpander.expandSlices(execPath.getSlices(),
						ServerAgentRecord.cast(execPath.getTagAgent()),
						(ApiResolver) execPath, execPath.getNodeCount()));
		subPathStack.push(subPathInfo);
		return false;
	}

	@Override
	protected void analyzeSubPathEnd(final ExecPathInterface execPath,
			ExecPathNodeInterface epni, SessionBasedNodeDataProvider dataProvider) {

		// Without a resolver nothing more is needed here, because the sub path's nodes were
		// recorded as they arrived.
		final MySubPathInfo subPathInfo = subPathStack.pop();

		if (subPathInfo.resolver != null) {

			new SampleCorrelator() {
				@Override
				protected void _onTimeChange(MyStackElement node,
						CallStack callStack, double execTime,
						double execTime2, double exeTime3, double exeTime4) {

					recordTimes(node, execPath, callStack,
							execTime, execTime2, exeTime3, exeTime4);
				};

				@Override
				protected boolean initMatchedNoSample() {
					// This is the fallback when no sample matches: the collected nodes are
					// replayed through the instrumented-only route, exactly as analyzeExecPathNode
					// would have handled them without a resolver.
					for (ExecPathNodeInterface node : subPathInfo.nodes) {
						MethodHotspotsDetailAnalyzer.this.updateCallStack(
								node, subPathInfo);
					}
					return false;
				};

			}.calculateSubPath(execPath, subPathInfo.sequence,
					subPathInfo.nodes);
		}
	}

	/**
	 * Single sink for the times from both routes. Time must be positive and the stack's leaf must
	 * be a requested method; the key is built from the element only after that check, and the leaf
	 * API filter is then applied to the key. Example: a stack main, service, query with query
	 * requested and execTime 5.0 adds 5.0 to the record for exactly that three-frame stack.
	 */
	private void recordTimes(MyStackElement element, ExecPathInterface execPath,
			CallStack info, double execTime, double execCPUTime,
			double syncTime, double waitTime) {

		// Correlated keys carry the sampled stack; otherwise the element's own resolved records
		// are used.
		MethodRecord[] stack = info != null ? info.records : element.records;

		if (execTime <= 0
				|| !getAnalyzerParameters().isRequestFor(stack)) {
			return;
		}

		if (info == null) {
			info = new CallStack(element.records, element.apis, element.instrumentationInfo);
		}

		if (!matchesApiFilter(info.getLeafApi())) {
			// leaf method (hotspot) is not matching the filter
			return;
		}

		// On the first sight of a stack a record is created with that key's APIs and
		// instrumentation bits; later hits only add times.
		MethodHotspotsDetailRecord record = records.get(info);

		if (record == null) {
			record = new MethodHotspotsDetailRecord(stack,
					info.instrumentationInfo);
			record.setApis(info.apis);
			records.put(info, record);
		}

		record.add(execTime, execCPUTime, syncTime, waitTime);

		// Drill-down data from the root path is added on every hit, not only when the record is
		// created.
		addDrilldownDataToRecord(record, execPath.getRootPath());

	}

	private boolean matchesApiFilter(String api) {
		if (apiFilter == null || apiFilter.isEmpty()) {
			return true;
		}
		return apiFilter.contains(api);
	}

	@Override
	public int getCurrentNumberOfResultRecords() {
		return records.values().size();
	}

	@Override
	public Collection<MethodHotspotsDetailRecord> getRecords() {
		return records.values();
	}

	/**
	 * Bridges SimpleSampleCorrelator callbacks to this analyzer. onMatch and onNonMatch resolve
	 * the call stack of the element on top of the correlator's stack, and both onTimeChange
	 * variants forward to _onTimeChange, dropping the fifth time value.
	 */
	private static abstract class SampleCorrelator
			extends
			SimpleSampleCorrelator<MyStackElement, CallStack, ExecPathNodeInterface, ExecPathInterface> {

		@Override
		public MyStackElement createStackElement(
				ExecPathNodeInterface node) {
			return new MyStackElement(node);
		}

		/** invoked when an execution time change shall be recorded */
		@Override
		protected void onTimeChange(MyStackElement node, CallStack callStack,
				double execTime, double execTime2, double execTime3,
				double execTime4, double execTime5) {

			_onTimeChange(node, callStack, execTime, execTime2, execTime3,
					execTime4);
		}

		@Override
		protected void onTimeChange(MyStackElement node, double execTime,
				double execTime2, double execTime3, double execTime4,
				double execTime5, String... callstack) {

			// Elements without a meta method are not recorded by this variant, which passes no
			// CallStack and so relies on the element's own records.
			if (node.node.getMetaMethod() != null) {
				_onTimeChange(node, null, execTime, execTime2, execTime3,
						execTime4);
			}

		}

		protected abstract void _onTimeChange(MyStackElement leafnode,
				CallStack callStack, double execTime, double execTime2,
				double exeTime3, double exeTime4);

		/**
		 * Resolves the top element from a sample match: the sampled frames up to and including
		 * matchIndex become its stack, and the last of them stands for the instrumented node.
		 * Example: sample frames a, b, c, d with matchIndex 2 give the records a, b, c.
		 */
		@Override
		protected void onMatch(MethodTable.MatchableResolver data,
				Sample sample, MetaMethod match) {

			MyStackElement stackPosition = stack.peek();

			if (stackPosition.isResolved()) {
				// was set already
				return;
			}

			MethodRecord[] callstack = Arrays.copyOf(sample.getMethods(),
					info.matchIndex + 1);

			String[] apis = new String[callstack.length];

			OpenBitSet instrumentationInfo;
			// For the first element the API of every frame above the leaf is looked up, and no
			// bits are set for those frames because they come from the sample.
			if (stack.size() == 1) {
				// first call
				for (int i = 0; i < callstack.length - 1; i++) {
					apis[i] = findApi(callstack, i,
							stackPosition.node, info.matchIndex,
							(ApiResolver) stackPosition.node.getExecPath());
				}

				instrumentationInfo = new OpenBitSet(1);

			} else {
				// Otherwise the parent's APIs are reused and only the frames between the parent's
				// length and the leaf are looked up; the parent's APIs must be no longer than the
				// new stack, or arraycopy throws.
				MyStackElement parents = stack.get(stack.size() - 2);
				System.arraycopy(parents.apis, 0, apis, 0, parents.apis.length);
				for (int i = parents.apis.length; i < apis.length - 1; i++) {

					apis[i] = findApi(callstack, i, parents.node,
							info.matchIndex, (ApiResolver) stackPosition.node.getExecPath());
				}

				// The parent's bits are cloned so that setting the leaf bit below does not change
				// the parent's bits.
				instrumentationInfo = parents.instrumentationInfo.clone();
			}

			apis[apis.length - 1] = stackPosition.node.getMostSignificantApi();
			// Only the leaf frame is added as instrumented, on top of any inherited bits.
			instrumentationInfo.set(callstack.length - 1);

			stackPosition.setCallStack(callstack, apis, instrumentationInfo);
		}

		@Override
		protected void onNonMatch(MetaMethod method) {
			if (method == null) {
				return;
			}

			MyStackElement stackPosition = stack.peek();

			if (stackPosition.isResolved()) {
				// was set already
				return;
			}

			MethodRecord[] callstack = buildMethodRecords(method);

			String[] apis;
			OpenBitSet instrumentationInfo;
			if (stack.size() == 1) {
				// first call
				apis = new String[1];
				apis[0] = stackPosition.node.getMostSignificantApi();

				instrumentationInfo = new OpenBitSet(1);
				instrumentationInfo.set(0);

			} else {
				MyStackElement parents = stack.get(stack.size() - 2);
				apis = new String[callstack.length];
				System.arraycopy(parents.apis, 0, apis, 0, parents.apis.length);

				apis[apis.length - 1] = stackPosition.node
						.getMostSignificantApi();
				instrumentationInfo = parents.instrumentationInfo.clone();
				instrumentationInfo.set(callstack.length - 1);
			}

			stackPosition.setCallStack(callstack, apis, instrumentationInfo);
		}

		/**
		 * Relies on the element just below the top having been resolved before its child, so that
		 * its records can be extended by one frame.
		 */
		private MethodRecord[] buildMethodRecords(
				MetaMethod method) {

			assert !stack.isEmpty() : "the stack is empty.";

			if (stack.size() == 1) {
				// first call
				MyStackElement element = stack.peek();

				assert element.records == null;
				assert element.getMetaMethod() == method;

				MethodRecord[] records = new MethodRecord[1];
				records[0] = method.getMethodRecord();

				return records;
			}

			MethodRecord[] parentRecords = stack.get(stack.size() - 2).records;

			assert parentRecords != null : "the parent has to have a stack already";

			MethodRecord[] records = new MethodRecord[parentRecords.length + 1];
			System.arraycopy(parentRecords, 0, records, 0,
					parentRecords.length);
			records[records.length - 1] = method.getMethodRecord();

			return records;
		}

	}

	/**
	 * Correlator stack entry for one node. The records, apis and instrumentationInfo fields stay
	 * null until setCallStack resolves the entry, and isResolved checks records alone.
	 */
	private static final class MyStackElement
			extends StackElement<CallStack, ExecPathNodeInterface> {

		private MethodRecord[] records = null;

		private String[] apis;

		private OpenBitSet instrumentationInfo;

		protected MyStackElement(
				ExecPathNodeInterface node) {
			super(node);
		}

		private boolean isResolved() {
			return records != null;
		}

		private void setCallStack(MethodRecord[] records, String[] apis,
				OpenBitSet instrumentationInfo) {

			this.records = records;
			this.apis = apis;
			this.instrumentationInfo = instrumentationInfo;
		}

		/**
		 * Builds the key for a leaf reached by sampling below this node. The whole sample becomes
		 * the stack, the APIs above come from this element and the rest are looked up, and only
		 * matched indices are marked. It requires this element to be resolved and to have no more
		 * APIs than the sample has frames.
		 */
		@Override
		protected CallStack getLeafKey(MethodRecord leafMethod, Sample sample,
				ExecPathNodeInterface node, SampleMatcher.MatchInfo info) {

			MethodRecord[] methods = sample.getMethods();
			String[] callstackApis = new String[methods.length];

			// we have already everything above this node
			// but we have to get the lower edge, either it's matched or we
			// reached the difference where we stopped match
			System.arraycopy(apis, 0, callstackApis, 0, apis.length);
			for (int i = apis.length; i < callstackApis.length; i++) {
				callstackApis[i] = SimpleSampleCorrelator.findApi(methods, i, node,
						info.matchIndex, (ApiResolver) node.getExecPath());
			}

			// Example: matchIndices 0 and 2 of a four-frame sample set bits 0 and 2 and leave the
			// sampled frames 1 and 3 clear.
			OpenBitSet instrumentationInfo = new OpenBitSet(
					info.getMatchIndicesSize());

			for (int i = 0; i < info.getMatchIndicesSize(); i++) {
				instrumentationInfo.set(info.matchIndices[i]);
			}

			return new CallStack(methods, callstackApis, instrumentationInfo);
		}
	}

	/**
	 * Map key for the results: equality and hash use only the method record array, compared
	 * element by element. The hash is computed once, so the array must not change after
	 * construction.
	 */
	private static final class CallStack {
		private final MethodRecord[] records;

		private final String[] apis;

		private final OpenBitSet instrumentationInfo;

		private final int hash;

		private CallStack(MethodRecord[] records, String[] apis,
				OpenBitSet instrumentationInfo) {

			this.apis = apis;
			this.instrumentationInfo = instrumentationInfo;
			assert records != null : "must not pass null";

			this.records = records;
			hash = Arrays.hashCode(records);
		}

		/**
		 * Assumes a non-empty apis array, whose last entry belongs to the leaf frame.
		 */
		public String getLeafApi() {
			return apis[apis.length - 1];
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}

			if (obj.getClass() != CallStack.class) {
				return false;
			}

			CallStack other = (CallStack) obj;
			return Arrays.equals(records, other.records);
		}

		@Override
		public int hashCode() {
			return hash;
		}
	}

	/**
	 * Only method and sampling data are read from the session; exceptions, arguments and SQL are
	 * skipped, since none of this code uses them.
	 */
	@Override
	public SessionReadingOptions getDeserializationOptions() {
		SessionReadingOptions readingOptions = new SessionReadingOptions();
		readingOptions.readExceptions = false;
		readingOptions.readArguments = false;
		readingOptions.readSql = false;

		readingOptions.readMethod = true;
		readingOptions.readSamplingData = true;
		return readingOptions;
	}

}
