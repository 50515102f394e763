/*
 * Groups the table configurations of a thread dump view. These are the inherited dump list table
 * plus separate tables for thread rows, stack frames and monitors, each registered as a sub config
 * of this object. The private setters keep that registration in step with the fields. saveState
 * and restoreValidatedState persist the three tables as memento children in a fixed order, and
 * restore matches them by position.
 */
package com.dynatrace.diagnostics.portlets.thread;

import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpDataModelConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class ThreadDumpDataModelConfig extends ResourceDumpDataModelConfig {

	private ThreadDumpContentTableConfig threadDumpContentTableConfig;
	private ThreadDumpStackTableConfig threadDumpStackTableConfig;
	private ThreadDumpMonitorTableConfig threadDumpMonitorTableConfig;


	/**
	 * The three tables exist from construction on, so their getters return non-null until a
	 * restore replaces them.
	 */
	public ThreadDumpDataModelConfig(ThreadDumpTableConfig threadDumpTableConfig) {
		super(threadDumpTableConfig);

		setThreadDumpContentTableConfig(new ThreadDumpContentTableConfig());
		setThreadDumpStackTableConfig(new ThreadDumpStackTableConfig());
		setThreadDumpMonitorTableConfig(new ThreadDumpMonitorTableConfig());
	}


	/**
	 * The old table is unregistered before the new one is stored and registered, so a replaced
	 * config never stays registered beside its successor. Passing null just unregisters the
	 * current one.
	 */
	private void setThreadDumpContentTableConfig(ThreadDumpContentTableConfig tableConfig) {
		ThreadDumpContentTableConfig oldTableConfig = this.threadDumpContentTableConfig;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}

		this.threadDumpContentTableConfig = tableConfig;

		if (tableConfig != null) {
			addSubConfig(tableConfig);
		}
	}


	/**
	 * Same replace-then-register order as the content table setter, applied to the stack frame
	 * table.
	 */
	private void setThreadDumpStackTableConfig(ThreadDumpStackTableConfig tableConfig) {
		ThreadDumpStackTableConfig oldTableConfig = this.threadDumpStackTableConfig;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}

		this.threadDumpStackTableConfig = tableConfig;

		if (tableConfig != null) {
			addSubConfig(tableConfig);
		}
	}


	/**
	 * Same replace-then-register order, applied to the monitor table.
	 */
	private void setThreadDumpMonitorTableConfig(ThreadDumpMonitorTableConfig tableConfig) {
		ThreadDumpMonitorTableConfig oldTableConfig = this.threadDumpMonitorTableConfig;
		if (oldTableConfig != null) {
			removeSubConfig(oldTableConfig);
		}

		this.threadDumpMonitorTableConfig = tableConfig;

		if (tableConfig != null) {
			addSubConfig(tableConfig);
		}
	}


	public ThreadDumpContentTableConfig getThreadDumpContentTableConfig() {
		return threadDumpContentTableConfig;
	}


	public ThreadDumpStackTableConfig getThreadDumpStackTableConfig() {
		return threadDumpStackTableConfig;
	}


	public ThreadDumpMonitorTableConfig getThreadDumpMonitorTableConfig() {
		return threadDumpMonitorTableConfig;
	}


	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		// The three tables are appended in the order content, stack, monitor.
		// restoreValidatedState reads children by index and relies on this order.
		memento.addChild(mementoCache.saveObjectState(getThreadDumpContentTableConfig()));
		memento.addChild(mementoCache.saveObjectState(getThreadDumpStackTableConfig()));
		memento.addChild(mementoCache.saveObjectState(getThreadDumpMonitorTableConfig()));
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);
		MementoInterface[] children = memento.getChildren("table");
		// Exactly three table children are needed for the index mapping. Any other count,
		// including zero, falls back to fresh default tables rather than pairing children with the
		// wrong table.
		if (children.length == 3) {
			// Each saved child is restored against the table currently held, and the result goes
			// through the setter so its sub config registration is updated.
			setThreadDumpContentTableConfig(statefulObjectCache.restoreObjectState(children[0], getThreadDumpContentTableConfig()));
			setThreadDumpStackTableConfig(statefulObjectCache.restoreObjectState(children[1], getThreadDumpStackTableConfig()));
			setThreadDumpMonitorTableConfig(statefulObjectCache.restoreObjectState(children[2], getThreadDumpMonitorTableConfig()));
		} else {
			setThreadDumpContentTableConfig(new ThreadDumpContentTableConfig());
			setThreadDumpStackTableConfig(new ThreadDumpStackTableConfig());
			setThreadDumpMonitorTableConfig(new ThreadDumpMonitorTableConfig());
		}
	}

}
