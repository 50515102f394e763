/*
 * Holds published records in a bounded deque until flush drains them, oldest first, to every
 * target and then flushes the targets. All methods synchronize on the handler, so publish, flush
 * and setTargets do not interleave.
 */
package com.dynatrace.diagnostics.util.modern.logging;

import java.util.ArrayDeque;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * Keeps the latest records (up to its capacity) until targets are set; {@link #flush()} passes the
 * kept records on to the targets.
 */
public class LogBufferHandler extends Handler {

	private final int capacity;
	private final ArrayDeque<LogRecord> buffer;
	private Handler[] targets = new Handler[0];

	public LogBufferHandler(int capacity) {
		this.capacity = capacity;
		this.buffer = new ArrayDeque<LogRecord>(capacity);
	}

	public synchronized void setTargets(Handler[] targets) {
		// Copies the array so later changes by the caller do not affect it; null means no targets.
		this.targets = targets == null ? new Handler[0] : targets.clone();
	}

	@Override
	public synchronized void publish(LogRecord record) {
		if (!isLoggable(record) || capacity <= 0) {
			return;
		}
		// Drops the oldest record when full; with capacity 3, records A, B, C, D leave B, C, D.
		if (buffer.size() >= capacity) {
			buffer.removeFirst();
		}
		buffer.addLast(record);
	}

	@Override
	public synchronized void flush() {
		// Without targets the records stay buffered for a later flush.
		if (targets.length == 0) {
			return;
		}
		LogRecord record;
		while ((record = buffer.pollFirst()) != null) {
			for (Handler target : targets) {
				target.publish(record);
			}
		}
		for (Handler target : targets) {
			target.flush();
		}
	}

	@Override
	public synchronized void close() {
		flush();
		// After a flush with targets the buffer is already empty; without targets this discards
		// the kept records.
		buffer.clear();
	}
}
