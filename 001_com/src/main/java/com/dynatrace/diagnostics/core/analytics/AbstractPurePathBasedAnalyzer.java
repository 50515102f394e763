package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionReadingOptions;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Collection;

/**
 * Basic class for analyzers, which operate on transactions
 *
 */
public abstract class AbstractPurePathBasedAnalyzer extends AbstractAnalyzer implements PurePathBasedAnalyzer {
	/**
	 * The number of nodes passed to this analyzer.
	 */
	private int analyzedNodeCount = 0;
	/**
	 * Holds the rate passed to callAnalyzeSessionStarted. It stays 0 until a session has started.
	 */
	private int pathAnalysisRate;
	
	/**
	 * Forwards each data requirement to this analyzer's overridable methods when it is called, so
	 * a subclass override of the deprecated hooks still takes effect.
	 */
	private class AnalyzerPathDataRequirement extends DefaultPathAnalyzerDataRequirement{
		
		@Override
		public SessionReadingOptions getDeserializationOptions() { return AbstractPurePathBasedAnalyzer.this.getDeserializationOptions(); }

		@Override
		public boolean requiresExcludedNodes() { return AbstractPurePathBasedAnalyzer.this.requiresExcludedNodes(); }
		
		@Override
		public boolean alwaysPassLinkNodes() { return AbstractPurePathBasedAnalyzer.this.alwaysPassLinkNodes(); }
		
		@Override
		public boolean followLinkedPaths() { return AbstractPurePathBasedAnalyzer.this.followLinkedPaths(); }
		
		@Override
		public boolean applySubPathFiltersToRootPath() { return AbstractPurePathBasedAnalyzer.this.applySubPathFiltersToRootPath(); }
	}
	
	public AbstractPurePathBasedAnalyzer(AnalyzerParameters parameters) {
		super(parameters);
	}

	@Override
	public final void callAnalyzeSessionStarted(int pathAnalysisRate) {
		// Stored before the hook runs so that analyzeSessionStarted can already read
		// getAppliedPathAnalysisRate.
		this.pathAnalysisRate = pathAnalysisRate;
		analyzeSessionStarted();
	}

	/**
	 * Called when a session starts.
	 * Analyzers may initialize their resources in this method.
	 */
	protected void analyzeSessionStarted() {}

	@Override
	public final void callAnalyzeSessionFinished() {
		analyzeSessionFinished();
	}

	/**
	 * Called when a session has been finished.
	 */
	protected void analyzeSessionFinished() {}

	@Override
	public final boolean callAnalyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider rootPathContext) throws IOException {
		boolean analysisResult = analyzeExecPathStart(repi, rootPathContext);

		// The path is counted whether the hook allows or denies analysis. It is not counted if the
		// hook throws.
		incrementNumAnalyzedItems();

		return analysisResult;
	}
	/**
	 * Signals the beginning of the analysis of a transaction and
	 * passes contextual data to it.
	 *
	 * @param repi Frame
	 * @param rootPathContext Environment
	 * @return Allows/denies the start of analysis
	 * @throws IOException Allows delegation of IO exceptions
	 */
	protected boolean analyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider rootPathContext) throws IOException {
		// By default analysis of the transaction is denied, so a subclass must override this to
		// receive its data.
		return false;
	}

	@Override
	public final void callAnalyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider rootPathContext, SessionBasedPurePathDataUpdater rootPathUpdateContext) throws IOException {
		analyzeExecPathEnd(repi, rootPathContext, rootPathUpdateContext);
	}
	/**
	 * Signals the end of the analysis of a transaction and
	 * passes contextual data to it.
	 *
	 * @param repi Frame
	 * @param rootPathContext Environment
	 * @param rootPathUpdateContext Access to contextual data
	 * @throws IOException Allows delegation of IO exceptions
	 */
	protected void analyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider rootPathContext, SessionBasedPurePathDataUpdater rootPathUpdateContext) throws IOException {}

	@Override
	public final boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface subPathStartNode, SessionBasedNodeDataProvider subPathContext, boolean subPathStartNodeSummarised) throws IOException {
		// The indicate hook runs before the analyze hook here and after it in
		// callAnalyzeSubPathEnd, so the indicate calls bracket the analyze calls for each
		// fragment.
		indicateSubPathStart(epi, subPathStartNode, subPathStartNodeSummarised);

		return analyzeSubPathStart(epi, subPathStartNode, subPathContext, subPathStartNodeSummarised);
	}
	/**
	 * Signals the beginning of the analysis of a transaction fragment.
	 *
	 * @param epi call-stack
	 * @param epni current node
	 * @param subPathContext Environment
	 * @param subPathStartNodeSummarised whether current node is summarized
	 * @return Allows/denies the start of analysis
	 * @throws IOException Allows delegation of IO exceptions
	 */
	protected boolean analyzeSubPathStart(ExecPathInterface epi,
			ExecPathNodeInterface epni,
			SessionBasedNodeDataProvider subPathContext, boolean subPathStartNodeSummarised) throws IOException {
		return false;
	}

	@Override
	public final void callAnalyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface subPathEndNode, SessionBasedNodeDataProvider modifiableSubPathContext) throws IOException {
		analyzeSubPathEnd(epi, subPathEndNode, modifiableSubPathContext);

		// Skipped if analyzeSubPathEnd throws, so start and end indications are then unbalanced
		// for that fragment.
		indicateSubPathEnd(epi, subPathEndNode);
	}
	/**
	 * Signals the end of the analysis of a transaction fragment.
	 *
	 * @param epi call-stack
	 * @param epni current node
	 * @param modifiableSubPathContext Access to contextual data
	 * @throws IOException Allows delegation of IO exceptions
	 */
	protected void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider modifiableSubPathContext) throws IOException {}

	@Override
	public final void callAnalyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeContext) throws IOException {
		// increase the count for the number of analyzed nodes
		analyzedNodeCount ++;

		// The node has already been counted, so it stays counted even if either hook throws.
		indicateExecPathNode(epni, nodeContext);

		analyzeExecPathNode(epni, nodeContext);
	}
	
	
	/**
	 * Analyzes the current node.
	 *
	 * @param epni
	 * @param nodeContext
	 * @throws IOException Allows delegation of IO exceptions
	 */
	protected void analyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeContext) throws IOException {}

	/**
	 * Nothing in this class resets the count, so it keeps growing across sessions. As an int it
	 * can overflow past Integer.MAX_VALUE nodes.
	 */
	public final int getNumberOfAnalyzedNodes() {
		return analyzedNodeCount;
	}
	
	/**
	 * @return the path analysis rate passed when the session was started
	 */
	protected int getAppliedPathAnalysisRate() {
		return pathAnalysisRate;
	}
	
	@Deprecated
	protected SessionReadingOptions getDeserializationOptions() {
		return new SessionReadingOptions();
	}
	
	@Override
	public PathAnalyzerDataRequirement getPathDataRequirement(){
		// A new wrapper is created on each call. Its answers come from this analyzer at the time
		// they are asked, not when the wrapper was created.
		return new AnalyzerPathDataRequirement();
	}
	
	@Deprecated
	public boolean requiresExcludedNodes() {
		return false;
	}
	
	@Deprecated
	public boolean applySubPathFiltersToRootPath() {
		return false;
	}
	
	@Override
	public void doInitialize(ProgressInfoInterface progressInfoInterface, SessionConfigProvider sessionData) throws IOException {
		super.doInitialize(progressInfoInterface, sessionData);
	}
	
	/**
	 * Indicates whether the analyzer requires linked transactions to be followed.
	 */
	@Deprecated
	public boolean followLinkedPaths() {
		// By default linked paths are followed, while excluded nodes, link nodes and sub-path
		// filters on the root path are not requested.
		return true;
	}
	
	@Deprecated
	public boolean alwaysPassLinkNodes(){
		return false;
	}
	
	/**
	 * Empty hooks that run beside the analyze hooks, in the order fixed by the final call methods.
	 */
	protected void indicateSubPathStart(ExecPathInterface epi, ExecPathNodeInterface subPathStartNode, boolean subPathStartNodeSummarised) {}
	protected void indicateExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeContext) {}
	protected void indicateSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface subPathEndNode) {}
	
	
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list();
	}
	
	@Override
	public void updateDiagnoseTimeframeEnd(double newEnd) {
		super.updateDiagnoseTimeframeEnd(newEnd);
	}
	
	@Override
	public void updateDiagnoseTimeframeStart(double newStart) {
		super.updateDiagnoseTimeframeStart(newStart);
	}
}
