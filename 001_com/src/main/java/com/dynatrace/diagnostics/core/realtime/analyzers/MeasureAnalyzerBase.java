/*
 * Defines the shared setup for analyzers built around one path-based query measure. The
 * constructor wraps the given measure in a MeasureReference, builds a UniqueMeasureIdentifier from
 * the context's system id and that reference, and keeps the context's metric group reference.
 * Subscribe and unsubscribe are passed to the parent class only when the referenced measure has
 * exactly the query measure's runtime class. The node-info methods answer false and null here, so
 * a subclass must override them to take part in node analysis.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;

import java.util.Collection;

public abstract class MeasureAnalyzerBase<T extends PathBasedMeasure<MeasureConfig>> extends RealtimeAbstractAnalyzer
{
	/**
	 * The runtime class of this measure is the filter that subscribeMeasure and unsubscribeMeasure
	 * apply to every incoming reference.
	 */
	protected final T queryMeasure;
	protected final MeasureReferenceInterface<MeasureConfig> queryMeasureReference;
	protected final UniqueMeasureIdentifierInterface queryUmi;
	protected final MetricGroupReferenceInterface metricGroupReference;


	protected MeasureAnalyzerBase(MetricGroupContext context, String name,
			T queryMeasure)
	{
		super(context, name);
		this.metricGroupReference = context.getMetricGroupReference();
		this.queryMeasure = queryMeasure;
		this.queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
		// Built once, from the system id that exists at construction time and the query reference.
		this.queryUmi =
			new UniqueMeasureIdentifier(context.getSystemIdProvider().getSystemId(), queryMeasureReference);
	}


	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nii)
	{
		return false;
	}


	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(
			NodeInfoInterface nii, boolean checkNodeInfo)
	{
		return null;
	}


	@Override
	public UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> mri,
			boolean isSystemMeasure)
	{
		// A null reference gives the same null result as a rejected one, so callers cannot tell
		// the two cases apart.
		if (mri == null)
			return null;

		// only measures of the exact query measure class are accepted
		final Class<? extends Measure> queryClass = queryMeasure.getClass();
		if (queryClass != null)
		{
			final Measure measure = (Measure) mri.getDataObjectReadOnly();
			if (measure == null)
				return null;

			// The comparison is exact identity of classes, so an instance of a subclass of the
			// query measure's class is also rejected and logged.
			if (measure.getClass() != queryClass)
			{
				logger.warning("not a " + queryClass.getSimpleName() + ": "
						+ mri.stringify(true));
				return null;
			}
		}
		return super.subscribeMeasure(mri, isSystemMeasure);
	}


	@Override
	public void unsubscribeMeasure(MeasureReferenceInterface<?> mri)
	{
		if (mri == null)
			return;

		final Class<? extends Measure> queryClass = queryMeasure.getClass();
		if (queryClass != null)
		{
			final Measure measure = (Measure) mri.getDataObjectReadOnly();
			if (measure == null)
				return;

			// A mismatch is ignored without logging, unlike in subscribeMeasure.
			if (measure.getClass() != queryClass)
				return;
		}
		super.unsubscribeMeasure(mri);
	}


	/**
	 * Final and synchronized; it always returns the metric group reference that was taken from the
	 * context in the constructor.
	 */
	@Override
	public final synchronized MetricGroupReferenceInterface getSupportedMetrics()
	{
		return metricGroupReference;
	}
}
