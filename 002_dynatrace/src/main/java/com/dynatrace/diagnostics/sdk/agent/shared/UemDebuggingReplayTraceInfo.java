package com.dynatrace.diagnostics.sdk.agent.shared;

import java.io.Serializable;

/**
 * Names a recorded user experience trace that a client asks the server to replay in a live session.
 */
public class UemDebuggingReplayTraceInfo implements Serializable {

	private static final long serialVersionUID = 1L;
}
