package com.dynatrace.diagnostics.client.dnd;

import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;

/**
 * ClipboardEmitterInterface
 */
public interface ClipboardEmitterInterface extends ClientServerEmitterInterface {
	// empty
}
