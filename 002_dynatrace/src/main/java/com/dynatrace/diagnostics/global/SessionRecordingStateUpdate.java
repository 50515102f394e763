package com.dynatrace.diagnostics.global;

/**
 * Tells agents that the recording state of a session changed.
 */
public class SessionRecordingStateUpdate {
}
