/*
 * Extends the queue provider contract with the registration of a queue writer.
 */
package com.dynatrace.diagnostics.core.common;

public interface QueueRegistrator extends QueueProvider {

	public void registerQueueWriter(QueueWriter queueWriter);
	
}
