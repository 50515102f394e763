/*
 * Filters chart measures and incidents by an ApplicationFilterCriterion. A measure passes when it
 * has no application or when the criterion's matcher accepts its application, incidents are
 * checked through IncidentUtils, and "all" mode skips filtering.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.infrastructure.InfrastructureComponentIdProvider;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.AbstractFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationFilterCriterion;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.criterias.application.ApplicationMatcherInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.util.IncidentUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

class ChartApplicationFilter extends GenericChartFilter
{
    boolean isAllApplicationsMode(ApplicationFilterCriterion filterCriterion)
    {
        return filterCriterion.getMode() == ApplicationFilterCriterion.ApplicationFilterMode.all;
    }


    /**
     * @param umi                      LightweightUniqueMeasureIdentifier of the measure being filtered
     * @param filterCriterion          filter criterion
     * @param componentIdProvider      infrastructure component id provider
     * @param measureReference         measure reference
     * @return true if the measure has no application or its application matches the filter criterion
     */
    boolean matchesApplicationMeasure(LightweightUniqueMeasureIdentifier umi, ApplicationFilterCriterion filterCriterion,
                                      InfrastructureComponentIdProvider componentIdProvider, MeasureReferenceInterface<?> measureReference)
    {
        String measureApplication = umi.getApplication();

        // "-" counts as no application, so a measure with application "-" or "" always passes.
        if (TextUtils.isNullOrEmpty(measureApplication) || "-".equals(measureApplication))
        {
            // measure has no application associated, and so it can't be filtered out
            return true;
        }

        // A new matcher is created on every call. If the criterion yields no matcher, every
        // measure passes.
        ApplicationMatcherInterface matcher = filterCriterion.createMatcher();
        if (matcher != null)
            return matcher.matches(measureApplication);
        return true;
    }

    boolean matchesIncident(IncidentRecord violation, ApplicationFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider)
    {
        return IncidentUtils.matchesApplicationFilter(violation, filterCriterion);
    }

    @Override
    boolean matchesIncident(IncidentRecord violation, AbstractFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider)
    {
        // The cast assumes only application criteria reach this filter. Any other type throws
        // ClassCastException.
        return matchesIncident(violation, (ApplicationFilterCriterion)filterCriterion, componentIdProvider);
    }

    @Override
    boolean matchesDynamicMeasure(LightweightUniqueMeasureIdentifier umi, AbstractFilterCriterion filterCriterion, InfrastructureComponentIdProvider componentIdProvider,
                           MeasureReferenceInterface measureReference)
    {
        return matchesApplicationMeasure(umi, (ApplicationFilterCriterion)filterCriterion, componentIdProvider, measureReference);
    }

    @Override
    boolean shouldSkipFiltering(AbstractFilterCriterion filterCriterion)
    {
        // In "all" mode the generic filter skips matching altogether.
        return isAllApplicationsMode((ApplicationFilterCriterion)filterCriterion);
    }
}
