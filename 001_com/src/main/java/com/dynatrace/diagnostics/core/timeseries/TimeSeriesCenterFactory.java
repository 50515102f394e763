/*
 * Creates time-series centers and holds the process-wide timing state that decides how long
 * repository writes are delayed. The implementation choice comes from system properties read once
 * when the class loads: an atomic or a non-atomic series factory, with an optional splitter
 * wrapper and an optional bulking wrapper. The delay methods share mutable static fields for the
 * global analysis time, the static write delay and the mobile send delay. Reading the analysis
 * time can overwrite it, so getter calls have side effects. setGlobalAnalysisTime switches it
 * between following the clock and holding a fixed value.
 */
package com.dynatrace.diagnostics.core.timeseries;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.core.incidents.ServerIncidentFactory;
import com.dynatrace.diagnostics.core.realtime.measures.BTSplitLimitHandler;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureCenter;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureSubscriberInterface;
import com.dynatrace.diagnostics.core.timeseries.bulking.TimeSeriesCenterBulked;
import com.dynatrace.diagnostics.core.timeseries.inmem.AtomicTimeSeriesFactory;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactory;
import com.dynatrace.diagnostics.core.timeseries.inmem.TimeSeriesFactoryImplExt;
import com.dynatrace.diagnostics.sdk.resources.BaseConstants;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.util.Date;
import java.util.logging.Logger;

/**
 * Simple factory to create TimeSeriesCenter.
 */
public class TimeSeriesCenterFactory {

    private static final Logger logger = Logger.getLogger(TimeSeriesCenterFactory.class.getName());

    private static final String extPropertyName = "com.dynatrace.diagnostics.timeseries.ext";
    private static final String autPropertyName = "com.dynatrace.diagnostics.timeseries.aut";
    private static final String hostPerfPropertyName  =  "com.dynatrace.diagnostics.timeseries.hostperf";
    private static final String bulkAggregatorPropertyName  =  "com.dynatrace.diagnostics.timeseries.bulkaggregator";

    private static final long minimumDelayMs = 10_000L;

    /**
     * These flags are read once at class initialization and default to enabled, so setting the
     * properties later has no effect.
     */
    private static final boolean autEnabled = Boolean.parseBoolean(System.getProperty(autPropertyName, "true"));
    private static final boolean extEnabled = Boolean.parseBoolean(System.getProperty(extPropertyName,"true"));
    private static final boolean hostPerfEnabled  = Boolean.parseBoolean(System.getProperty(hostPerfPropertyName,"true"));

    /**
     * Not final: setRepositoryWriteDelayMs replaces it at runtime, and
     * getStaticRepositoryWriteDelayMs caps the dynamic delays with it.
     */
    private static long repositoryWriteDelayMs = BaseConstants.RTA_TIMESTAMP_VALIDITY_MILLIS;

    private static final boolean debugGlobalAnalysisTime = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.debugGlobalAnalysisTime","false"));

    /**
     * Long.MAX_VALUE marks the analysis time as unset; getGlobalAnalysisTime and
     * setGlobalAnalysisTime both test for it.
     */
    private static volatile long globalAnalysisTime = Long.MAX_VALUE;

    private static final String additionalRepositoryWriteDelayPropertyName = "com.dynatrace.diagnostics.timeseries.additionalrepositorywritedelay";
    private static final IntegerDebugProperty additionalRepositoryWriteDelay = DebugFlagUtils.getIntegerProperty(additionalRepositoryWriteDelayPropertyName,0);
    /**
     * Starts at Long.MIN_VALUE and only ever grows, so before any mobile delay is set the UEM sum
     * stays far below zero (with the default additional delay of 0) and loses every max
     * comparison.
     */
    private static volatile long mobileActionSendDelayMs = Long.MIN_VALUE;
    /**
     * While true, each getGlobalAnalysisTime call stores the caller's timestamp, so the analysis
     * time follows the clock instead of a value pushed by setGlobalAnalysisTime.
     */
    private static boolean alwaysUpdateAnalysisTime = true;

    private static final boolean bulkAggregatorEnabled = Boolean.parseBoolean(System.getProperty(bulkAggregatorPropertyName,"false"));

    public static TimeSeriesCenterInterface createTimeSeriesCenter(final TimeSeriesCenterLimit limit,
    		final TimestampProvider provider,final MeasureSubscriberInterface msi,final ServerIncidentFactory factory) {
        // This overload always returns a plain TimeSeriesCenter and never applies the splitter or
        // bulking wrappers.
        if (autEnabled) {
            return new TimeSeriesCenter(limit, provider, new AtomicTimeSeriesFactory(), msi, factory);
        } else {
            return new TimeSeriesCenter(limit, provider, new TimeSeriesFactoryImplExt(), msi, factory);
        }
    }

    public static TimeSeriesCenterInterface createTimeSeriesCenter(final TimestampProvider provider,
           final int bufferSize,final MeasureSubscriberInterface msi,final Supplier<ServerIncidentFactory> supplier,final TimeSeriesCenterLimit limit) {
        return createTimeSeriesCenterInternal(provider, bufferSize, msi, autEnabled,supplier,limit);
    }

    public static TimeSeriesCenterInterface createTimeSeriesCenterForTests(final TimestampProvider provider,
    		final MeasureSubscriberInterface msi, final boolean atomic,ServerIncidentFactory factory) {
        // Uses a fixed buffer of 360 and no limit; the atomic choice comes from the caller instead
        // of the property.
        return createTimeSeriesCenterInternal(provider, 360, msi, atomic,Suppliers.ofInstance(factory),TimeSeriesCenterLimit.NO_LIMIT);
    }

	private static TimeSeriesCenterInterface createTimeSeriesCenterInternal(TimestampProvider provider,
			int bufferSize, MeasureSubscriberInterface msi, boolean atomic,Supplier<ServerIncidentFactory> supplier,TimeSeriesCenterLimit limit) {
		TimeSeriesCenterInterface tsci;
		
        // The atomic variant is a different center class and receives no incident-factory
        // supplier.
        if (atomic) {
            tsci = new TimeSeriesCenter2(limit, provider,new AtomicTimeSeriesFactory(bufferSize), msi);
        } else {
            tsci = new TimeSeriesCenter(limit, provider, new TimeSeriesFactoryImplExt(bufferSize), msi,supplier);
        }
        
        // Wrapping order matters: the splitter wraps the base center, and the bulking center wraps
        // whatever results, so it is the outermost layer when both are on.
        if (hostPerfEnabled) {
        	tsci = new TimeSeriesCenterSplitter(limit, provider, minimumDelayMs, tsci);
        }
        if (bulkAggregatorEnabled) {
        	tsci = new TimeSeriesCenterBulked(tsci, provider);
        }
        return tsci;
	}


    public static TimeSeriesCenterInterface createUnlimitedTimeSeriesCenter() {
        // Passes an interval of -1 and a null incident factory through the stub-subscriber
        // overload.
        return createTimeSeriesCenter(TimeSeriesCenterLimit.NO_LIMIT, -1L,null);
    }

    public static TimeSeriesCenterInterface createUnlimitedTimeSeriesCenter(TimelineProvider provider, TimeSeriesFactory factory, MeasureCenter center) {
        return new TimeSeriesCenter(TimeSeriesCenterLimit.NO_LIMIT, 1L, provider, factory, center, null);
    }

    public static TimeSeriesCenterInterface createTimeSeriesCenter(final long intervalMs) {
        return createTimeSeriesCenter(intervalMs, null);
    }

    public static TimeSeriesCenterInterface createTimeSeriesCenter(final long intervalMs,final ServerIncidentFactory factory) {
         return createTimeSeriesCenter(TimeSeriesCenterLimit.NO_LIMIT, intervalMs, factory);
    }

    public static TimeSeriesCenterInterface createTimeSeriesCenter(final TimeSeriesCenterLimit limit,
          final long intervalMs, final ServerIncidentFactory factory) {
    	// The anonymous subscriber never requests auto-subscription, ignores subscribe calls,
    	// accepts every dynamic BT measure and returns each identifier unchanged.
    	return createTimeSeriesCenter(limit, intervalMs, new MeasureSubscriberInterface() {
            @Override
            public boolean requiresAutoSubscription(UniqueMeasureIdentifierInterface umii) {
                return false;
            }

            @Override
            public boolean isAutoSubscriptionEnabled() {
                return false;
            }

            @Override
            public void subscribeMeasure(UniqueMeasureIdentifierInterface umii) {}

            @Override
            public boolean subscribeDynamicBTResultMeasure(String s, UniqueMeasureIdentifierInterface umii, Integer integer, BTSplitLimitHandler btSplitLimitHandler){ return true;}

            @Override
            public UniqueMeasureIdentifierInterface getOrSubscribe(UniqueMeasureIdentifierInterface umii) {
                return umii;
            }
        }, factory);
    }

    public static TimeSeriesCenterInterface createTimeSeriesCenter(final TimeSeriesCenterLimit limit,
         final long intervalMs, final MeasureSubscriberInterface msi, final ServerIncidentFactory factory) {
        return new TimeSeriesCenter(limit, intervalMs, new TimeSeriesFactoryImplExt(), msi, factory);
    }

    /**
     * @return Returns true if the new TSCExt is used.
     */
    public static boolean isTimeSeriesCenterExt() {
        return extEnabled;
    }

    /**
     * @deprecated Has no effect.
     */
    @Deprecated
    public static void setUseTimeSeriesCenterExt(final boolean use) {
        // do nothing
    }
    
    /**
     * @return Returns 0 if the old tsc is used. Else return the static repository delay.
     */
    public static long getStaticRepositoryWriteDelayMs() {
    	// Returns 0 only when both the ext and the aut flags are off; otherwise it returns the
    	// configurable delay.
    	if (!extEnabled && !autEnabled) {
    		return 0L;
    	}
    	return repositoryWriteDelayMs;
    }

    public static long getDynamicGlobalAgentTimeDelayMs() {
        return getDynamicGlobalAgentTimeDelayMs(System.currentTimeMillis());
    }
    
    /**
     * The delay is the measure's age relative to the analysis time plus 10 s, clamped to at least
     * 10 s and at most the static delay. Example: analysis time fixed at 70_000 and timestamp
     * 100_000 give 30_000 + 10_000 = 40_000. The analysis time is read with the wall clock, not
     * with the timestamp passed in, and in follow-clock mode that read also updates it.
     */
    public static long getDynamicGlobalAgentTimeDelayMs(long timestamp) {
    	//delay by global AnalysisTime
    	long delay = timestamp - getGlobalAnalysisTime() + minimumDelayMs;
        if (delay < minimumDelayMs) {
            delay = minimumDelayMs;
            if(debugGlobalAnalysisTime){
                logger.info("adapting delay");
            }
        }
        // The static cap wins over the 10 s floor, so a static delay of 0 yields 0.
        return Math.min(getStaticRepositoryWriteDelayMs(), delay);
    }

    public static long getDynamicRepositoryWriteDelayMs(long timestamp){
        // Takes whichever is longer: the agent-time delay or the mobile send delay plus the
        // configured additional delay.
        return Math.max(getDynamicGlobalAgentTimeDelayMs(timestamp), TimeSeriesCenterFactory.mobileActionSendDelayMs + additionalRepositoryWriteDelay.getValue());
    }

    public static long getGlobalAnalysisTime() {
        return getGlobalAnalysisTime(System.currentTimeMillis());
    }
    
    public static long getGlobalAnalysisTime(long timestamp) {
        // A getter with a side effect: it stores the timestamp when the value is unset or while
        // follow-clock mode is on.
        if(globalAnalysisTime == Long.MAX_VALUE || alwaysUpdateAnalysisTime){ 
            globalAnalysisTime =  timestamp;
        }
        return globalAnalysisTime;
    }
    public static void setGlobalAnalysisTime(long analysisTime) {
        if(debugGlobalAnalysisTime){
            logger.info("setGlobalAnalysisTime: " + analysisTime);
        }
        // Long.MAX_VALUE switches back to follow-clock mode and leaves the stored value unchanged.
        if(analysisTime == Long.MAX_VALUE){
            alwaysUpdateAnalysisTime = true;
            return;
        }
        alwaysUpdateAnalysisTime = false;
        // The analysis time only moves forward, unless it is unset; earlier values are dropped and
        // are logged only with debugging on and a gap of at least 2 s.
        if(analysisTime >= globalAnalysisTime || globalAnalysisTime == Long.MAX_VALUE){
            globalAnalysisTime  = analysisTime;
        }else{
            if(globalAnalysisTime - analysisTime >= 2_000L && debugGlobalAnalysisTime){//allow small corrections 
                logger.info("Tried to set global analysis time to a values earlier than the current one! Was: "+ new Date(globalAnalysisTime) + " New: "+new Date(analysisTime));
            }
        }
    }

    /**
     * Restores the unset marker without changing the follow-clock flag; the next getter call
     * stores a fresh timestamp.
     */
    public static void resetGlobalAnalysisTime() {
        globalAnalysisTime = Long.MAX_VALUE;
    }

    public static void setRepositoryWriteDelayMs(long delayMs) {
        repositoryWriteDelayMs = delayMs;
    }

    public static long getAdditionalDynamicWriteDelay(){
        return minimumDelayMs;
    }

    public static long getAdditionalUemWriteDelay(){
        return TimeSeriesCenterFactory.mobileActionSendDelayMs + additionalRepositoryWriteDelay.getValue();
    }

    public static void setMobileActionSendDelayInSeconds(int mobileActionSendDelayInSeconds) {
            // Converts seconds to milliseconds and keeps the maximum seen, so setting 30 and then
            // 20 leaves 30_000.
            TimeSeriesCenterFactory.mobileActionSendDelayMs = Math.max(TimeSeriesCenterFactory.mobileActionSendDelayMs,mobileActionSendDelayInSeconds * 1_000L);
    }
}
