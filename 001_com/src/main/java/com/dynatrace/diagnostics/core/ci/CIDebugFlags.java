package com.dynatrace.diagnostics.core.ci;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.IntegerDebugProperty;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;

/**
 * CI tuning properties and feature flags with their defaults. The getters go back to the property
 * on every call instead of caching the value here.
 */
public final class CIDebugFlags {

    /**
     * The capacity of the blocking queue
     */
    private static final IntegerDebugProperty queueCapacity = DebugFlagUtils.getIntegerProperty("com.dynatracecom.dynatrace.diagnostics.ci.queueCapacity", 10000);

    /**
     * The timeout in milliseconds for the offering of items in the queue
     */
    private static final LongDebugProperty queueWriterDelay = DebugFlagUtils.getLongProperty("com.dynatracecom.dynatrace.diagnostics.ci.queueWriterDelay", 15000L);

    /**
     * Number of unique tests that the testruns will store.
     */
    private static final IntegerDebugProperty uniqueTestsPerTestRun = DebugFlagUtils.getIntegerProperty("com.dynatracecom.dynatrace.diagnostics.ci.uniqueTestsPerTestRun",
            5000);

    /**
     * Test run cache size, default 100. The property is looked up under exactly this key,
     * including its capitalization.
     */
    private static final IntegerDebugProperty testRunCacheSize = DebugFlagUtils.getIntegerProperty("com.dynatracecom.dynatrace.diagnostics.ci.TestRunCacheSize", 100);

    /**
     * Is the feature for external measures feature flaged by this flag. If the flag is true, then the external measures feature is activated.
     */
    private static final DebugFlag externalMeasuresFeatureFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.ci.external.measures.feature.flag", false);

    /**
     * Defaults to true, unlike the external measures flag, so visit based test runs are recorded
     * unless the flag is switched off.
     */
    private static final DebugFlag visitBasedTestRunsFeatureFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.ci.visitbased.testruns.feature.flag", true);

    /**
     * Only static accessors are used.
     */
    private CIDebugFlags() {
        // not instantiable
    }

    /**
     * Default 10000 entries.
     */
    public static int getQueueCapacity() {
        return queueCapacity.getValue();
    }

    /**
     * Default 15000 ms, which is 15 seconds.
     */
    public static long getQueueWriterDelay() {
        return queueWriterDelay.getValue();
    }

    /**
     * Default 5000 tests.
     */
    public static int getUniqueTestsPerTestRun() {
        return uniqueTestsPerTestRun.getValue();
    }

    public static int getTestrunCacheSize() {
        return testRunCacheSize.getValue();
    }

    /**
     * Default false, so the feature is off unless the flag is set.
     */
    public static boolean isExternalMeasuresFeatureEnabled() {
        return externalMeasuresFeatureFlag.getValue();
    }

    /**
     * Returns, whether the recording of visit based testruns is enabled
     * 
     * @return whether the recording of visit based testruns is enabled
     */
    public static boolean captureVisitBasedTestruns() {
        return visitBasedTestRunsFeatureFlag.getValue();
    }

}
