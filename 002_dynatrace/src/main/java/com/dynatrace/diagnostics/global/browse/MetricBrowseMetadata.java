package com.dynatrace.diagnostics.global.browse;

/**
 * One metric an agent offers for browsing.
 */
public class MetricBrowseMetadata {
}
