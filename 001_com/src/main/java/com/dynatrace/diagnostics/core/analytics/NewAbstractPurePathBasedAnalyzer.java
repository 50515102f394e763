/*
 * Bridges the framework's PurePath callbacks to protected hooks that subclasses override. Each
 * final call method casts the unresolved data provider to its resolved type and forwards to the
 * matching empty hook, so a provider of another type fails with ClassCastException. The indicate
 * hooks run before the analyze hook on sub-path start and on each node, and after it on sub-path
 * end. Root paths are counted through the superclass, and nodes in a local counter.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.AbstractAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedAnalyzer;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.SessionConfigProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Base for PurePath based analyzers; casts the data providers to their resolved
 * forms and counts analyzed PurePaths and nodes.
 */
public abstract class NewAbstractPurePathBasedAnalyzer extends AbstractAnalyzer implements PurePathBasedAnalyzer {

	/**
	 * Incremented once per node callback and never reset by this class.
	 */
	private int analyzedNodeCount = 0;

	public NewAbstractPurePathBasedAnalyzer(AnalyzerParameters params) {
		super(params);
	}

	/**
	 * Final and empty, so subclasses cannot react to session start or end through these callbacks.
	 */
	@Override
	public final void callAnalyzeSessionStarted(int sessionIdx) {
		
	}

	@Override
	public final void callAnalyzeSessionFinished() {
		
	}

	/**
	 * Runs the hook first, then counts the PurePath as an analyzed item, and always returns true.
	 */
	@Override
	public final boolean callAnalyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider sbpdp) {
		analyzeExecPathStart(repi, (ResolvedSessionBasedPurePathDataProvider) sbpdp);
		incrementNumAnalyzedItems();
		return true;
	}
	
	protected void analyzeExecPathStart(RootExecPathInterface repi, ResolvedSessionBasedPurePathDataProvider sbpdp) {
		
	}

	@Override
	public final void callAnalyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider purePathProvider, SessionBasedPurePathDataUpdater sbpdu) {
		analyzeExecPathEnd(repi, (ResolvedSessionBasedPurePathDataProvider) purePathProvider);
	}
	
	protected void analyzeExecPathEnd(RootExecPathInterface repi, ResolvedSessionBasedPurePathDataProvider purePathProvider) {
		
	}
	
	/**
	 * Always returns false, whatever the hooks do.
	 */
	@Override
	public final boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface parentNode,
			SessionBasedNodeDataProvider sbndp, boolean doResolve) {
		indicateSubPathStart(epi, parentNode, doResolve);
		analyzeSubPathStart(epi, parentNode, (ResolvedSessionBasedNodeDataProvider)sbndp, doResolve);
		return false;
	}
	
	protected void analyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface parentNode, ResolvedSessionBasedNodeDataProvider sbndp, boolean doResolve) {
		
	}

	@Override
	public final void callAnalyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface parentNode, SessionBasedNodeDataProvider sbndp) {
		analyzeSubPathEnd(epi, parentNode, (ResolvedSessionBasedNodeDataProvider) sbndp);
		indicateSubPathEnd(epi, parentNode);
	}
	
	protected void analyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface parentNode, ResolvedSessionBasedNodeDataProvider sbndp) {
		
	}

	/**
	 * Counts the node before the hooks run. The indicate hook receives the provider uncast, while
	 * the analyze hook receives the resolved cast.
	 */
	@Override
	public final void callAnalyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider sbndp) {
		analyzedNodeCount++;
		indicateExecPathNode(epni, sbndp);
		analyzeExecPathNode(epni, (ResolvedSessionBasedNodeDataProvider) sbndp);
	}
	
	protected void analyzeExecPathNode(ExecPathNodeInterface epni, ResolvedSessionBasedNodeDataProvider sbndp) {
		
	}
	
	public final int getNumberOfAnalyzedNodes() {
		return analyzedNodeCount;
	}

	/**
	 * Only delegates, so a subclass overriding it must still call super to keep the superclass
	 * initialization.
	 */
	@Override
	public void doInitialize(ProgressInfoInterface prInfo, SessionConfigProvider sessionConfigProvider) throws IOException {
		super.doInitialize(prInfo, sessionConfigProvider);
	}

	/**
	 * Empty hooks; unlike the analyze hooks, they see the provider uncast or not at all.
	 */
	protected void indicateSubPathStart(ExecPathInterface epi, ExecPathNodeInterface parentNode, boolean doResolve) {
		
	}
	
	protected void indicateExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider sbndp) {
		
	}
	
	protected void indicateSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface parentNode) {
		
	}
	
	@Override
	public Collection<AbstractFilterCriterion> getAnalyzerFilters() {
		return AbstractFilterCriterion.list();
	}

	/**
	 * Narrows the inherited return type to NewPathAnalyzerDataRequirement and must not return
	 * null.
	 */
	@Override
	@Nonnull
	public abstract NewPathAnalyzerDataRequirement getPathDataRequirement();

}
