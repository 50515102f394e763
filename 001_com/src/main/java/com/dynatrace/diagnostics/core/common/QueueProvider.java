/*
 * Declares creating, destroying and unblocking queues, each identified by a QueueId.
 */
package com.dynatrace.diagnostics.core.common;

public interface QueueProvider {

	public QueueId createQueue();
	
	public boolean destroyQueue(QueueId queueId);
	
	public void unblockQueue(QueueId queueId);
	
}
