package com.dynatrace.diagnostics.communication.tcp.progress;

/**
 * A progress info that is told which timeframe an analysis has covered so far.
 */
public interface AnalyzedTimeframeAware {
}
