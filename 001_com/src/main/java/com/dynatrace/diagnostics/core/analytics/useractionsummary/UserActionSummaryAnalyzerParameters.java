/*
 * Parameters for the user action summary analyzer type: flagged as a default analyzer and as
 * needing no drilldown data, with no settings of their own.
 */
package com.dynatrace.diagnostics.core.analytics.useractionsummary;

import com.dynatrace.diagnostics.core.analytics.DefaultAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;

public class UserActionSummaryAnalyzerParameters extends DefaultAnalyzerParameters {

    private static final long serialVersionUID = 1L;

    public UserActionSummaryAnalyzerParameters() {
        super(AnalyzerType.userActionSummary);
    }

    @Override
    public boolean isDefault() {
        return true;
    }

    @Override
    public boolean isRequireDrilldownData() {
        return false;
    }

}
