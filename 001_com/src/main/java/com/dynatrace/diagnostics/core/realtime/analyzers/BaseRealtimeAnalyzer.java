/*
 * Provides the shared base for realtime analyzers that read a map from qualified metrics to
 * timestamped values through a measure lookup inherited from RealtimeAbstractAnalyzer. Subclasses
 * implement analyze. Subscribing and unsubscribing pass a measure on to the parent only when its
 * metric group key equals analyzerId, so the lookup holds only this analyzer's measures.
 * getOrCreateMeasureIdentifier keeps one identifier per measure reference in that lookup.
 * publishLatestAverages walks the same lookup and republishes each identifier's latest average as
 * a path measurement.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class BaseRealtimeAnalyzer extends RealtimeAbstractAnalyzer 
{
	private final MetricGroupReferenceInterface supportedMetrics;

	/**
	 * Lookup sizing handed to the parent: it starts at 16384 / 4 = 4096 and is capped at 16384.
	 */
	private static final int MAX_CAPACITY = 16384;
	private static final int INITIAL_CAPACITY = MAX_CAPACITY / 4; 
	
	
	public BaseRealtimeAnalyzer(MetricGroupContext context, String analyzerType) {
		super(context, analyzerType, INITIAL_CAPACITY, MAX_CAPACITY);
		// The null check runs only after super has already received the type.
		if(analyzerType == null) {
			throw new IllegalArgumentException("analyzer type must not be null");
		}
		supportedMetrics = context.getMetricGroupReference();
	}

	public abstract void analyze(Map<QualifiedMetric, TimestampObject> obtainedValues);
	
	@Override
	public MetricGroupReferenceInterface getSupportedMetrics() {
		return supportedMetrics;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface node) 
	{
		// Node-based analysis is switched off, and the default-measure query below answers null
		// rather than an empty collection.
		return false;
	}
	
	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface node,  boolean isAutoCreationEnabled) {
		return null;
	}
	
	@Override
	public UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> mri, boolean isDefault) 
	{
		// The cast assumes the data object is a Measure. A measure with no metric reference or no
		// metric group yields null instead of subscribing.
		Measure m = (Measure)mri.getDataObjectReadOnly();
		if(m == null || m.getMetricReference() == null || m.getMetricReference().getMetricGroupReference() == null)
			return null;
		// A measure from another metric group gets null and never enters this analyzer's lookup.
		if(!analyzerId.equals(m.getMetricReference().getMetricGroupReference().getKeyId()))
			return null;
		return super.subscribeMeasure(mri, isDefault);
	}
	
	@Override
	public void unsubscribeMeasure(MeasureReferenceInterface<?> mri) 
	{
		Measure m = (Measure)mri.getDataObjectReadOnly();
		if(m == null || m.getMetricReference() == null || m.getMetricReference().getMetricGroupReference() == null)
			return;
	    // Measures from other groups are ignored silently, matching the filter in
	    // subscribeMeasure.
	    if(analyzerId.equals(m.getMetricReference().getMetricGroupReference().getKeyId()))
	    	super.unsubscribeMeasure(mri);
	}
	
	protected UniqueMeasureIdentifierInterface getOrCreateMeasureIdentifier(MeasureReferenceInterface<?> mri) 
	{
		// On a hit the cached identifier is rebound to the reference passed in. On a miss a new
		// identifier tied to the system id is created and stored under that reference.
		UniqueMeasureIdentifierInterface umi = this.measureLookUpGet(mri);
		if (umi != null) 
			umi.setMeasureReference(mri);
		else {
			umi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), mri);
			this.measureLookUpPut(mri, umi, false);
		}
		return umi;
	}
	
	public void publishLatestAverages() 
	{
		List list = measureLookUpKeySet();
		int size = list.size();
		for (int i=0;i<size;i++) {
			MeasureReferenceInterface<?> mri = (MeasureReferenceInterface<?>) list.get(i);
			publishLatestAverage(mri);
		}
	}
	
	private void publishLatestAverage(MeasureReferenceInterface<?> mri) 
	{
		UniqueMeasureIdentifierInterface umi = this.measureLookUpGet(mri);
		// Measures with no identifier, or with no latest statistical record yet, publish nothing.
		StatisticalRecord rec = (umi == null) ? null : timeSeriesRecordProvider.getLatestStatisticalRecord(umi);
		if (rec != null) 
			addPathMeasurement(umi, rec.getAvg());
    }
}
