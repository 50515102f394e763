package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.Set;

/**
 * Queue interface that can be used to write or append to, and read all changes in one go
 *
 * @param <T> the value that should be inserted into the queue
 */
public interface RecordQueueInterface<T> {

	/**
	 * Adds a value to the queue. In case the queue is full it may discard some part of the queue.
	 * This may also overwrite any previously added entry in the queue, effectively updating the value
	 * that is in the queue for that part.
	 *
	 * If adding an entry fails, the returned {@link com.dynatrace.diagnostics.core.common.QueueState}
	 * can be used to identify the problem. In case the queue returns {@link com.dynatrace.diagnostics.core.common.QueueState#DESTROYABLE}
	 * as state the queue must be considered invalid and should be destroyed.
	 *
	 * @param value the value to insert into the queue
	 * @return the current state of the queue
	 */
	public QueueState add(T value);

	/**
	 * Returns all entries available in the queue and removes them
	 *
	 * @param blocking whether method should block until queue is unblocked
	 * @return the values that are in this queue
	 */
	public Set<T> getAll(boolean blocking);

	/**
	 * Returns the entries available in the queue that match the filter and removes them
	 *
	 * @param blocking whether method should block until queue is unblocked
	 * @param predicate filter which determines which entries will be returned
	 * @return the values that are in this queue
	 */
	public Set<T> getFiltered(boolean blocking, Predicate<T> predicate);

	/**
	 *
	 * Unblocks a queue that was created as <b>blocking</b>.
	 * If a queue was not blocking, the results are undefined.
	 *
	 */
	public void unblock();
}
