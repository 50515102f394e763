/*
 * Base for analyzers. It stores the diagnose time frame, the count of analyzed items, a cancel
 * flag and the parameters given at construction. An executor drives it: doInitialize stores the
 * progress object and then calls the initialize hook, while the executor updates the time frame,
 * resets the count and sets the cancel flag. The drilldown helpers attach path ids or drilldown
 * data to records only when isRequireDrilldownData holds. Subclasses supply the records and the
 * current record count.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultDescriptionInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.ExtendedPathIdentifier;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Base implementation of an Analyzer.
 *
 */
public abstract class AbstractAnalyzer implements Analyzer {

	private double diagnoseTimeframeStart;
	private double diagnoseTimeframeEnd;
	/**
	 * Subclasses raise this through incrementNumAnalyzedItems. The executor in the same package
	 * resets it through resetAnalyzedItemCount.
	 */
	private int analyzedItemCount = 0;

	private final AnalyzerParameters analyzerParameters;

	protected ProgressInfoInterface progressInfo;

	/**
	 * Once set, nothing in this class clears it.
	 */
	private boolean analysisCanceled;

	public AbstractAnalyzer(AnalyzerParameters analyzerParameters) {
		this.analyzerParameters = analyzerParameters;
	}

	public void setAnalysisCanceled() {
		this.analysisCanceled = true;
	}

	public boolean isAnalysisCanceled(){
		return analysisCanceled;
	}

	public SessionReadDirection getSessionReadDirection() {
		return SessionReadDirection.Forward;
	}

	/**
	 * Defaults to true, so results are shown while the analysis is still running.
	 */
	public boolean previewAnalysisResult() {
		// returns true to indicate that a result should be presented to the client while the analysis is running
		return true;
	}

	public void updateDiagnoseTimeframeStart(double start) {
		this.diagnoseTimeframeStart = start;
	}

	public void updateDiagnoseTimeframeEnd(double end) {
		this.diagnoseTimeframeEnd = end;
	}

	protected void incrementNumAnalyzedItems() {
		analyzedItemCount++;
	}

	/**
	 * Package-private so that only code in this package, such as AbstractAnalyzerExecutor, can
	 * reset the count.
	 */
	void resetAnalyzedItemCount() {
		analyzedItemCount = 0;
	}

	@Override
	public abstract Collection<? extends AnalyzerResultRecordInterface> getRecords();

	public MergeStrategy<? extends CollectionProvider<?>, ? extends AnalyzerResultRecordInterface, ? extends AnalyzerResultDescriptionInterface> getMergeStrategy() {
		// null means no merge strategy; AbstractPageAnalyzer overrides this with a page strategy.
		return null;
	}

	@Override
	public AnalyzerResultDescriptionInterface getResultDescription() {
		return null;
	}

	@Override
	public double getDiagnoseTimeframeStart() {
		return diagnoseTimeframeStart;
	}

	@Override
	public double getDiagnoseTimeframeEnd() {
		return diagnoseTimeframeEnd;
	}

	@Override
	public final int getNumberOfAnalyzedItems() {
		return analyzedItemCount;
	}

	public abstract int getCurrentNumberOfResultRecords();

	protected final void addPathIdentifiersToRecord(BaseRecord record, Collection<ExtendedPathIdentifier> pathIds){
		if (isRequireDrilldownData()) {
			record.addExecPaths(pathIds);
		}
	}

	protected final void setPathIdentifiersToRecord(BaseRecord record, Collection<ExtendedPathIdentifier> pathIds){
		if (isRequireDrilldownData()) {
			record.setExecPaths(pathIds);
		}
	}

	protected final boolean isRequireDrilldownData(){
		// When no parameters were given, the analyzer always collects drilldown data.
		return this.analyzerParameters == null || this.analyzerParameters.isRequireDrilldownData();
	}

	protected final void addDrilldownDataToRecord(BaseRecord record, RootExecPathInterface exe) {
		if (isRequireDrilldownData()) {
			BaseRecordFriend.addDrilldownData(record, exe);
		}
	}

	protected final void addDrilldownDataToRecord(BaseRecord record, BaseRecord recordToMergeFrom) {
		if (isRequireDrilldownData()) {
			BaseRecordFriend.addDrilldownData(record, recordToMergeFrom);
		}
	}

	@Deprecated
	protected final void addPathIdentifiersToRecord(BaseRecord record, ExtendedPathIdentifier pathId){
		if (isRequireDrilldownData()) {
			// Wraps the single id in a one-element collection and then works like the collection
			// overload.
			record.addExecPaths(Collections.singleton(pathId));
		}
	}


	public AnalyzerParameters getAnalyzerParameters() {
		return analyzerParameters;
	}

	/**
	 * Initialize the analyzer.
	 *
	 * @param progressInfo progress info object to report progress to
	 */
	public void doInitialize(ProgressInfoInterface progressInfo, SessionConfigProvider sessionConfigProvider) throws IOException {
		// The progress object is stored before initialize runs, so the hook can already use it. It
		// may be null, because the executor passes its argument through unchanged.
		this.progressInfo = progressInfo;
		initialize(sessionConfigProvider);
	}

	protected void initialize(SessionConfigProvider sessionConfigProvider) throws IOException {
		//empty
	}

	@Override
	public void applyExternalFilters(FilterConfigInterface filterConfig) {
	}

}
