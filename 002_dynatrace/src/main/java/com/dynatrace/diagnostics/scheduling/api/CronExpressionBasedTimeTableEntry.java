/*
 * Adds a single cron expression string to the base time table entry and keeps it in the memento
 * under its own key, after the base class has saved or restored its part. Cloning is left to the
 * superclass; the subclass only narrows the return type.
 */
package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A time table entry that fires at the times of a cron expression.
 */
public class CronExpressionBasedTimeTableEntry extends TimeTableEntry {

	static final String MEMENTO_TYPE_ID = "cronentry";

	private static final String CRON_EXPRESSION_KEY = "cronexpression";

	private String cronExpression;

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		super.saveState(memento, cache);
		// The base state is written first, then the cron text under its own key, which
		// restoreValidatedState reads back.
		memento.putString(CRON_EXPRESSION_KEY, cronExpression);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		super.restoreValidatedState(memento, cache);
		// Null is the fallback given for a missing key, so such a memento leaves the expression
		// unset rather than empty.
		cronExpression = memento.getString(CRON_EXPRESSION_KEY, null);
	}

	@Override
	public CronExpressionBasedTimeTableEntry clone() {
		return (CronExpressionBasedTimeTableEntry) super.clone();
	}
}
