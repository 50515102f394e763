/*
 * Contract for managing measure subscriptions together with realtime metric analyzers, a threshold
 * center and a CI facade. Registered SubscriptionChangedListener instances are the receivers of
 * change callbacks. The sync methods take a new ProcessibleMeasureSubscription for a session
 * reader, for host measures or for database performance measures. The rename methods pass old and
 * new measures and paths both to the subscription state and to the analyzers.
 */
package com.dynatrace.diagnostics.core.datacenter;

import com.dynatrace.diagnostics.core.ci.CIFacadeInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzerInterface;
import com.dynatrace.diagnostics.core.threshold.ThresholdCenterInterface;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.ProcessibleMeasureSubscription;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collection;
import java.util.List;

public interface SubscriptionManagerInterface {
	public boolean addSubscriptionListener(SubscriptionChangedListener listener);
	
	public boolean removeSubscriptionListener(SubscriptionChangedListener listener);
	
	/**
	 * Replaces the subscription for the given reader with newSubscription. With initialSync the
	 * analyzers are subscribed to the whole new subscription, otherwise only to the additions.
	 */
	public void syncSubscription(PurePathSessionReaderInterface reader, ProcessibleMeasureSubscription newSubscription,
			boolean initialSync);	
	
	public Collection<MeasureReferenceInterface<?>> getSubscription();
	
	public void clear(String tag, boolean resubscribeMeasures);

	public void finalizeRenameInSubscriptionManager(PurePathSessionReaderInterface reader, String purePathId, MeasureReferenceInterface<?> oldMeasure, 
			MeasureReferenceInterface<?> newMeasure, String oldPath, String newPath);

	public void attachRealtimeMetricAnalyzer(RealtimeMetricAnalyzerInterface analyzer);
	
	/**
	 * Unlike attachRealtimeMetricAnalyzer, this variant takes a flag that tells whether metrics
	 * the analyzer was subscribed to before are to be unsubscribed.
	 */
	public void syncAndAttachRealtimeMetricAnalyzer(RealtimeMetricAnalyzerInterface analyzer, boolean unsubscribePreviousMetrics);
	
	public void detachRealtimeMetricAnalyzer(RealtimeMetricAnalyzerInterface analyzer);
	
	public void resetSubscription(Collection<MeasureReferenceInterface<?>> resetMeasures);
	
	/**
	 * Host and database performance subscriptions are synced against a MeasureCenterInterface
	 * rather than a session reader, and both take an ignoreWarnings flag. Each has a
	 * getCached…MeasuresWithThreshold counterpart that returns unique measure identifiers.
	 */
	public void syncHostMeasureSubscription(ProcessibleMeasureSubscription newSubscription, MeasureCenterInterface measureCenter, boolean ignoreWarnings);

    public Collection<UniqueMeasureIdentifierInterface> getCachedHostMeasuresWithThreshold();

	public void syncDbPerformanceMeasureSubscription(
			ProcessibleMeasureSubscription newSubscription,
			MeasureCenterInterface measureCenter, boolean ignoreWarnings);

	public void setThresholdCenter(ThresholdCenterInterface thresholdCenter);

	/**
	 * Three analyzer rename steps: prepare and finalize take only the affected measure, while
	 * renameInAnalyzers takes the old name, the new measure, and the old and new paths.
	 */
	public void finalizeRenameInAnalyzers(MeasureReferenceInterface<?> measure);

	public void prepareRenameInAnalyzers(MeasureReferenceInterface<?> measure);

	public void renameInAnalyzers(String oldName, MeasureReferenceInterface<?> newmeasure, String oldPath, String newPath);

	public List<UniqueMeasureIdentifierInterface> getCachedDbPerfMeasuresWithThreshold();

	public void ciFacadeAvailable(CIFacadeInterface ciFacade);
}
