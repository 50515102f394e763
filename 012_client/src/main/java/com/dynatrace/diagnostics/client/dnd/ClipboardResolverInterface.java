package com.dynatrace.diagnostics.client.dnd;

import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;

/**
 * ClipboardResolverInterface
 */
public interface ClipboardResolverInterface extends ClientServerResolverInterface {
	// empty
}
