/*
 * Plugs the tagged web request analyzer into the analytics framework by returning a new
 * TaggedWebRequestAnalyzerParameters instance whenever default analyzer parameters are requested.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.taggedwebrequests;

import com.dynatrace.diagnostics.core.analytics.TaggedWebRequestAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class TaggedWebRequestAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

    public AnalyzerParameters createDefaultAnalyzerParameters() {
        return new TaggedWebRequestAnalyzerParameters();
    }

}
