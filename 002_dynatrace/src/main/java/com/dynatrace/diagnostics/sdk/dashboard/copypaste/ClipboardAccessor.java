package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import java.util.Collection;

import org.eclipse.swt.dnd.Transfer;

/**
 * Reads data from the system clipboard.
 */
public interface ClipboardAccessor {

	/** Whether the clipboard holds data in one of the formats. */
	boolean isClipboardHoldingData(Transfer[] transfers);

	/** The objects on the clipboard in the format; empty if there are none. */
	Collection<?> receiveUntyped(Transfer transfer);

	/** The objects of the class on the clipboard in the format; empty if there are none. */
	<T> Collection<T> receive(Class<T> clazz, Transfer transfer);
}
