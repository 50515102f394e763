package com.dynatrace.diagnostics.server.interfaces.memory.io;

/**
 * Implemented by work that can be asked to stop through abort().
 */
public interface Abortable {
	/*
	 * Requests the implementing class to abort.
	 */
	public void abort();
}
