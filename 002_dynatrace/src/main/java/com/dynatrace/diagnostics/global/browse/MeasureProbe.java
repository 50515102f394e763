package com.dynatrace.diagnostics.global.browse;

/**
 * A measure configuration to be tried once on an agent.
 */
public class MeasureProbe {
}
