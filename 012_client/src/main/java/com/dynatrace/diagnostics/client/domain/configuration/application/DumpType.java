/*
 * Task kinds the dump settings page configures, three of them memory dumps.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

public enum DumpType {
    memorydump_total,
    memorydump_selective,
    memorydump_both,
    threaddump,
    sampling
}
