package com.dynatrace.diagnostics.sdk.agent.shared;

import java.io.Serializable;

/**
 * The user experience debugging state a client sets for a live session on the server.
 */
public class UemDebuggingState implements Serializable {

	private static final long serialVersionUID = 1L;
}
