/*
 * Builds MeasureSubscriptionFilter predicates that decide which measure references a subscription
 * accepts, each as an anonymous class capturing the factory arguments. Most filters reject
 * references without a measure before any other test. chain combines filters into one that accepts
 * only when all of them do. NO_FILTER is a single shared instance that accepts every reference.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.util.MeasureConfigurationUtils;
import com.dynatrace.diagnostics.server.shared.util.SharedMeasureTopicEnums;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.server.shared.MeasureSubscriptionFilter;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.EnumSet;

public class MeasureSubscriptionFilterFactory
{
    public static final MeasureSubscriptionFilter NO_FILTER = new MeasureSubscriptionFilter()
    {
        public boolean eval(MeasureReferenceInterface<?> measureRef)
        {
            return true;
        }
    };
    
    /**
     * @return    Filter which accepts measure references whose measure is compatible to the BT context.
     */
    public static MeasureSubscriptionFilter createCompatibleToBTContextFilter(final ServiceContext context)
    {
        return new MeasureSubscriptionFilter(){
            
            // Rejects references without a measure; otherwise the measure itself decides
            // compatibility with the captured context.
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                MeasureInterface measure = measureRef.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                
                return measure.isCompatibleToBTContext(context);
            }
        };
    }
    
    /**
     * @return    Filter which accepts measure references with measure in given context.
     */
    public static MeasureSubscriptionFilter createContextFilter(final ServiceContext context)
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                MeasureInterface measure = measureRef.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                
                // A null context means no restriction, so any reference with a measure passes.
                if (context == null)
                {
                    return true;
                }
                
                return context.equals(measure.getServiceContext());
            }
        };
    }
    
    /**
     * The null-context check comes first, so with no context even rate measures pass. With a
     * context, rate measures and percent-unit error detection measures in the Error Detection
     * group are rejected. The rest pass when their service context equals the given one, and
     * END_USER also accepts VISIT measures. Example: END_USER with a VISIT measure passes; VISIT
     * with an END_USER measure does not.
     */
    public static MeasureSubscriptionFilter createRateMeasureContextFilter(final ServiceContext context)
    {
        return new MeasureSubscriptionFilter()
        {   
            public boolean eval(MeasureReferenceInterface<?> mri)
            {
                MeasureInterface measure = mri.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                
                if (context == null)
                {
                    return true;
                }
                
                if (MeasureType.RateMeasure.equals(measure.getMeasureType()))
                {
                    return false;
                }
                
                if (MeasureType.ErrorDetectionMeasure.equals(measure.getMeasureType())
                        && "Error Detection".equals(mri.getMetricGroupKeyId())
                        && Unit.percent.equals(measure.getMetric().getUnit()))
                {
                    return false;
                }
                
                return context.equals(measure.getServiceContext()) 
                        || (ServiceContext.END_USER.equals(context) && ServiceContext.VISIT.equals(measure.getServiceContext()));
            }
        };
    }

    /**
     * Enum values are compared by identity. A null type accepts every reference that has a
     * measure.
     */
    public static MeasureSubscriptionFilter createFilter(final MeasureType measureType)
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                MeasureInterface measure = measureRef.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                
                if (measureType == null)
                {
                    return true;
                }
                
                return measure.getMeasureType() == measureType;
            }
        };
    }
    
    /**
     * inverse true keeps only measures whose type is in the set, and false keeps only those
     * outside it; a null set rejects everything. Example: a set of just RateMeasure with inverse
     * false lets every non-rate measure through.
     */
    public static MeasureSubscriptionFilter createFilter(final EnumSet<MeasureType> set, final boolean inverse)
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                MeasureInterface measure = measureRef.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                
                if (set == null)
                {
                    return false;
                }
                
                return inverse ? set.contains(measure.getMeasureType()) : !set.contains(measure.getMeasureType());
            }
        };
    }
    
    /**
     * Acceptance is whatever ERROR_DETECTION_TRANSACTIONS_IN_DEBUG_MODE_ONLY decides for the
     * transaction config found for the reference. Unlike most filters here, no null-measure check
     * is made.
     */
    public static MeasureSubscriptionFilter createErrorDetectionTransactionRelatedMeasuresInDebugModeOnlyFilter(final TransactionConfigContainer container)
    {
        return new MeasureSubscriptionFilter()
        {   
            @Override
            public boolean eval(MeasureReferenceInterface<?> mri)
            {
                // Associated measure types are swapped for their aggregated measure, so the
                // transaction config is looked up from that measure and not the associated one.
                if (SharedMeasureTopicEnums.AssociatedMeasures.contains(mri.getMeasureType()))
                    mri = MeasureConfigurationUtils.getAggregatedMeasure(mri);
                
                TransactionConfigReference btConfig = TransactionConfigurationUtils.getTransactionConfig(container, mri);
                return TransactionConfigurationUtils.ERROR_DETECTION_TRANSACTIONS_IN_DEBUG_MODE_ONLY.eval(btConfig);
            }
        };
    }

    
    /**
     * In debug mode every reference passes. Otherwise the four named count metrics of the server
     * statistics group are hidden, and a reference with no metric key id always passes.
     */
    public static MeasureSubscriptionFilter createMeasureCountInDebugModeOnlyFilter(final boolean debugMode)
    {
        return new MeasureSubscriptionFilter()
        {   
            @Override
            public boolean eval(MeasureReferenceInterface<?> mri)
            {
                String metricKeyId = mri.getMetricKeyId();
                String mgKeyId = mri.getMetricGroupKeyId();
                
                if (metricKeyId != null && !debugMode && "dynaTrace Server Statistics".equals(mgKeyId) 
                        && ("Business Transaction Measure Count".equals(metricKeyId) 
                                || "Non Business Transaction Measure Count".equals(metricKeyId)
                                || "Total Business Transaction Measure Count".equals(metricKeyId)
                                || "Total Non Business Transaction Measure Count".equals(metricKeyId)
                        ))
                {
                    return false;
                }
                
                return true;
            }
        };
    }
    
    /**
     * Walks the measure, the read-only data object, its metric reference and that reference's
     * metric group; a null at any step rejects. The reference passes only when ifBTSplitting holds
     * for the metric group. The data object is cast to Measure, so it must be of that type.
     */
    public static MeasureSubscriptionFilter createBTSplittingFilter()
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                MeasureInterface measure = measureRef.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                Measure readOnlyMeasure = (Measure)measureRef.getDataObjectReadOnly();
                if (readOnlyMeasure == null)
                {
                    return false;
                }
                else
                {
                    MetricReferenceInterface metricRef = readOnlyMeasure.getMetricReference();                    
                    if ( metricRef == null )
                    {
                        return false;
                    }
                    MetricGroupReferenceInterface mgRefIntf = metricRef.getMetricGroupReference();                
                    if ( mgRefIntf == null )
                    {
                        return false;
                    }
                    if ( TransactionConfigurationUtils.ifBTSplitting(mgRefIntf) )
                    {
                        return true;
                    }
                }
                
                return false;
            }
        };
    }
    
    /**
     * Uses the same null chain as the BT splitting filter, then tests key ids of the reference
     * itself, not of the metric group found. It passes when the metric group key id is Streaming
     * Media or the key id is Media Stream - URI.
     */
    public static MeasureSubscriptionFilter createStreamingMediaMeasureSubscriptionFilter()
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                MeasureInterface measure = measureRef.getMeasure();
                if (measure == null)
                {
                    return false;
                }
                MeasureInterface readOnlyMeasure = (MeasureInterface)measureRef.getDataObjectReadOnly();
                if (readOnlyMeasure == null)
                {
                    return false;
                }
                else
                {
                    MetricReferenceInterface metricRef = readOnlyMeasure.getMetricReference();                    
                    if ( metricRef == null )
                    {
                        return false;
                    }
                    MetricGroupReferenceInterface mgRefIntf = metricRef.getMetricGroupReference();                
                    if ( mgRefIntf == null )
                    {
                        return false;
                    }
                    if ( "Streaming Media".equals(measureRef.getMetricGroupKeyId()) )
                    {
                        return true;
                    }
                    if ( "Media Stream - URI".equals(measureRef.getKeyId()) )
                    {
                        return true;
                    }
                }
                
                return false;
            }
        };
    }
    
    /**
     * Never looks at the measure. For the VISIT context everything passes. For any other context,
     * null included, the landing page and exit page visit metrics are rejected.
     */
    public static MeasureSubscriptionFilter createStaticVisitSplittingsMeasureSubscriptionFilter(final ServiceContext context)
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> data)
            {
                String keyid = data.getMetricKeyId();
                if (context == ServiceContext.VISIT)
                {
                    return true;
                }
                return 
                   !("Visits - Landing Page".equals(keyid))
                && !("Visits - Exit Page".equals(keyid));
           }
        };
    }
    
    /**
     * ANDs the given filters in argument order, and filters after the first rejection are not
     * evaluated. With no filters at all, the result accepts every reference.
     */
    public static MeasureSubscriptionFilter chain(final MeasureSubscriptionFilter... filters)
    {
        return new MeasureSubscriptionFilter(){
            
            public boolean eval(MeasureReferenceInterface<?> measureRef)
            {
                boolean ok = true;
                
                for (final MeasureSubscriptionFilter subFilter : filters)
                {
                    // ok can only be true on entry here, so the &= and the break amount to
                    // returning false at the first rejection.
                    ok &= subFilter.eval(measureRef);
                    
                    if (!ok)
                    {
                        break;
                    }
                }
                
                return ok;
            }
        };
    }
}
