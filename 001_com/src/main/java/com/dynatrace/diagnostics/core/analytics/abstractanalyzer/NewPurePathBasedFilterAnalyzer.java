/*
 * A filtering PurePath analyzer that must supply a non-null NewPathAnalyzerDataRequirement.
 */
package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import com.dynatrace.diagnostics.core.analytics.NewPathAnalyzerDataRequirement;

import javax.annotation.Nonnull;

public interface NewPurePathBasedFilterAnalyzer extends FilteringAnalyzer, PurePathBasedAnalyzer {

	@Nonnull
	NewPathAnalyzerDataRequirement getPathDataRequirement();

}
