/*
 * Prepares a DefaultExecPathSelector for a PurePath analysis and works out the analysis rate for a
 * pre-analysis result. applyFilters runs its steps in a fixed order: the analyzer's external
 * filters, then defaults plus analyzer and config filters merged into the selector's criteria,
 * then DC-RUM dimension criteria, then the incomplete-path flag read from the merged criteria, and
 * last verify. computePathAnalysisRate turns path counts and throughput into a rate of at least 1,
 * using three tunable debug properties. All members are static, and the private constructor keeps
 * the class from being instantiated.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.LongDebugProperty;
import com.dynatrace.diagnostics.core.analytics.PreAnalysisResult;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PurePathBasedAnalyzer;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.FilterConfigInterface;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.DefaultFilterCriteriaFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.PathStateFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.filter.base.AbstractDCRumMetaInfoFilterCriterion;
import com.dynatrace.diagnostics.core.dcrum.DCRumDimensionData;

import java.util.Collection;
import java.util.logging.Logger;

abstract class PurePathBasedAnalyzerExecutorUtil {

    /**
     * Package-visible switch, off by default; when on, applyFilters logs the filter criteria after
     * merging.
     */
    static final DebugFlag debugPurePathAnalysisFlag = DebugFlagUtils
            .getBooleanFlag("com.dynatrace.diagnostics.debugPurePathAnalysis",
                    false);

    /**
     * Filtering time budget used as the divisor for the filtered estimate in
     * computePathAnalysisRate; default 20, range 0 to Long.MAX_VALUE, and 0 makes that estimate
     * fall back to 1.
     */
    private static final LongDebugProperty worstCaseFilterDurationProperty =
            DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.analyzer.worstCaseFilterDuration", 20, 0, Long.MAX_VALUE);

    /**
     * Assumed analyzer throughput in paths per second for the matching paths, default 2500; 0 also
     * gives the neutral estimate of 1.
     */
    private static final LongDebugProperty expectedAnalyzedPathsPerSecondProperty =
            DebugFlagUtils.getLongProperty("com.dynatrace.diagnostics.analyzer.expectedAnalyzedPathsPerSecond", 2500, 0, Long.MAX_VALUE);

    /**
     * Time budget for analysing the matching paths, default 20; 0 gives the neutral estimate of 1.
     */
    private static final LongDebugProperty worstCaseAnalysisPreviewDurationProperty = DebugFlagUtils.getLongProperty(
            "com.dynatrace.diagnostics.analyzer.worstCaseAnalysisPreviewDuration", 20, 0, Long.MAX_VALUE);

    private PurePathBasedAnalyzerExecutorUtil() {
        // Util class
    }

    /**
     * Applies all filters types to an analysis
     * @param analyzer
     *            The analyzer (dashlet) for which to apply filters
     * @param execPathSelector
     *            The analyzer's {@link DefaultExecPathSelector}
     * @param filterConfig
     *            The analyzer's {@link FilterConfigInterface}
     */
    static void applyFilters(PurePathBasedAnalyzer analyzer,
            DefaultExecPathSelector execPathSelector,
            FilterConfigInterface filterConfig, Logger logger,
            boolean adaptFilters) {

        // Runs before the analyzer's filters are read on the next line.
        analyzer.applyExternalFilters(filterConfig);

        // Merges defaults, analyzer filters and the filter config into the selector's own criteria
        // object in place.
        exposeFilters(execPathSelector, filterConfig, analyzer.getAnalyzerFilters(), adaptFilters);

        if (debugPurePathAnalysisFlag.getValue()) {
            logger.info(" Number of active filters after adapting client filters: " + execPathSelector.getFilterCriteria().toString());
        }

        // Dimension criteria are set on the selector separately from the merged filter criteria.
        applyDimensionFilters(execPathSelector, filterConfig);

        // Read after merging, so a path-state criterion from any merged source counts.
        PathStateFilterCriterion pathStateFilter = execPathSelector.getFilterCriteria()//
                .getPathMetaCriterionOfType(PathStateFilterCriterion.class);

        // Incomplete paths are handled only when a path-state criterion exists and asks for
        // unfinished paths; no criterion means false.
        execPathSelector.setHandleIncomplete(pathStateFilter != null && pathStateFilter.isHandlesUnfinishedPaths());

        // Verification comes last, once all criteria and flags are in place.
        execPathSelector.verify();

    }

    @SuppressWarnings("unchecked")
    private static <T extends DCRumDimensionData> Collection<AbstractDCRumMetaInfoFilterCriterion<T>> //
    toDcRumCriteria(Collection<? extends AbstractDCRumMetaInfoFilterCriterion> fc) {

        // The double cast through the raw Collection is needed because Java rejects a direct cast
        // between these generic types; no element is checked, so the criteria must really hold
        // data of type T.
        return (Collection<AbstractDCRumMetaInfoFilterCriterion<T>>) (Collection) fc;
    }

    private static void applyDimensionFilters(DefaultExecPathSelector selector, FilterConfigInterface filterConfig) {

        Collection<AbstractDCRumMetaInfoFilterCriterion> dcflt = filterConfig.getCriteria(AbstractDCRumMetaInfoFilterCriterion.class);
        // With no DC-RUM criteria, the selector's dimension filters are left untouched.
        if (dcflt.isEmpty()) {
            return;
        }
        // Only the first criterion's dimension type is read, and the whole collection then goes to
        // one setter, so criteria of mixed types all end up under the type of the first.
        DCRumDimensionData.DimensionType dimensionType = dcflt.iterator().next().getDimensionType();
        switch (dimensionType) {
            case DCRUM_DIMENION:
                selector.setDcRumFilterCriteria(toDcRumCriteria(filterConfig.getCriteria(AbstractDCRumMetaInfoFilterCriterion.class)));
                break;
            case CAS_UEM_DIMENION:
                selector.setCasDataFilterCriteria(toDcRumCriteria(filterConfig.getCriteria(AbstractDCRumMetaInfoFilterCriterion.class)));
                break;
            default:
                // Any other dimension type makes the whole applyFilters call fail.
                throw new IllegalArgumentException(String.format("The DC-RUM dimension '%s' is not supported", dimensionType));
        }

    }

    private static void exposeFilters(DefaultExecPathSelector execPathSelector, FilterConfigInterface filterConfig, Collection analyzerFilters, boolean adaptBusinessTransactionFilters) {
        execPathSelector.getFilterCriteria()
                .applyDefaultsAndFilterConfig(DefaultFilterCriteriaFactory.instance(), //
                        analyzerFilters,//
                        filterConfig,//
                        adaptBusinessTransactionFilters);
    }

    /**
     * Example with default properties: 100000 total paths at 1000 filtered paths per second gives
     * 100 / 20 = 5. Then 10000 matching paths at 2500 per second gives 4 / 20 = 0.2, raised to 1.
     * The applied rate is max(5, 1) = 5.
     */
    static PreAnalysisResult computePathAnalysisRate(PreAnalysisResult preResult) {
        // These locals hold the total path count and the filtered paths per second.
        long totalExpectedTime = preResult.getTotalPathCount();
        long filteredExpectedTime = preResult.getFilteredPathsPerSecond();
        // max(1, …) with ceil keeps each rate a whole number of at least 1; for example, a ratio
        // of 2.3 becomes 3.
        int filteredPathAnalysisRate = (int) Math.ceil(Math.max(1,
                estimateDuration(totalExpectedTime, filteredExpectedTime, worstCaseFilterDurationProperty.getValue())));
        int analyzerExpectedRate = (int) Math.ceil(Math.max(1, estimateDuration(preResult.getMatchingPathCount(),
                expectedAnalyzedPathsPerSecondProperty.getValue(), worstCaseAnalysisPreviewDurationProperty.getValue())));
        // The stricter of the two estimates, the larger rate, wins.
        preResult.setPathAnalysisRate(Math.max(filteredPathAnalysisRate, analyzerExpectedRate));
        return preResult;
    }

    private static double estimateDuration(long paths, long pathsPerSecond, long maxSeconds) {
        // A zero in any input avoids division by zero and returns the neutral 1.0, which leads to
        // rate 1.
        if (paths == 0 || pathsPerSecond == 0 || maxSeconds == 0) {
            return 1.0;

        }
        // Double.valueOf forces floating-point division, so 3 paths at 2 per second give 1.5
        // rather than 1.
        double seconds = Double.valueOf(paths) / pathsPerSecond;
        return seconds/maxSeconds;
    }
}
