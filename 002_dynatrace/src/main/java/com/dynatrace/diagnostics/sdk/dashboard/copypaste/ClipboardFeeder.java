package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import java.util.Collection;

import org.eclipse.swt.dnd.Transfer;

/**
 * Puts data on the system clipboard, each object or collection in the transfer (format) at the
 * same index.
 */
public interface ClipboardFeeder {

	void sendToClipboard(Object object, Transfer transfer);

	<T> void sendToClipboard(Collection<T> objects, Transfer transfer);

	void sendToClipboard(Object[] objects, Transfer[] transfers);

	void sendToClipboard(Collection<?>[] objectCollections, Transfer[] transfers);
}
