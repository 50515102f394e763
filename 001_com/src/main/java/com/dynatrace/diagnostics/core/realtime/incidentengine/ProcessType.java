/*
 * Declares three constants, metrics, statistics and all, naming process selections.
 */
package com.dynatrace.diagnostics.core.realtime.incidentengine;

public enum ProcessType { metrics, statistics, all; }
