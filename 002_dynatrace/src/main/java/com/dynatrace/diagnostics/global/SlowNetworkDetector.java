package com.dynatrace.diagnostics.global;

/**
 * Per agent state of the detection of a slow network between agent and collector. It holds no
 * findings until a detection runs.
 */
public class SlowNetworkDetector {
}
