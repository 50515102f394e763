/*
 * Carries the untranslated 3.0.x completion-state byte out of a main-record read, so a caller can
 * still see it after translation.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.io.serializer;

public class DumpMainRecordContext30x{
	
	private byte originalCompletionState;

	public byte getOriginalCompletionState30x() {
		return originalCompletionState;
	}

	public void setOriginalCompletionState30x(byte originalCompletionState) {
		this.originalCompletionState = originalCompletionState;
	}
	
}
