package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * One entry of a {@link TimeTable}: fires first at the first fire time, then every repeat
 * interval in units of the recurrence mode, repeat count times more (-1: without end).
 */
public class TimeTableEntry extends AbstractStatefulObject {

	private static final String FIRST_FIRE_TIME_KEY = "firstfiretime";
	private static final String RECURRENCE_MODE_KEY = "recurrencemode";
	private static final String REPEAT_INTERVAL_KEY = "repeatinterval";
	private static final String REPEAT_COUNT_KEY = "repeatcount";

	private long firstFireTime;
	private RecurrenceBasedTimeTableEntry.RecurrenceMode recurrenceMode = RecurrenceBasedTimeTableEntry.RecurrenceMode.days;
	private long repeatInterval = 1L;
	private int repeatCount;

	public long getFirstFireTime() {
		return firstFireTime;
	}

	public void setFirstFireTime(long firstFireTime) {
		this.firstFireTime = firstFireTime;
	}

	public RecurrenceBasedTimeTableEntry.RecurrenceMode getRecurrenceMode() {
		return recurrenceMode;
	}

	public void setRecurrenceMode(RecurrenceBasedTimeTableEntry.RecurrenceMode recurrenceMode) {
		this.recurrenceMode = recurrenceMode;
	}

	public long getRepeatInterval() {
		return repeatInterval;
	}

	public void setRepeatInterval(long repeatInterval) {
		this.repeatInterval = repeatInterval;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	@Override
	public String getMementoTypeId() {
		return "timetableentry";
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putLong(FIRST_FIRE_TIME_KEY, firstFireTime);
		memento.putString(RECURRENCE_MODE_KEY, recurrenceMode == null ? null : recurrenceMode.name());
		memento.putLong(REPEAT_INTERVAL_KEY, repeatInterval);
		memento.putInteger(REPEAT_COUNT_KEY, repeatCount);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		firstFireTime = memento.getLong(FIRST_FIRE_TIME_KEY, 0L);
		String mode = memento.getString(RECURRENCE_MODE_KEY, null);
		recurrenceMode = mode == null ? null : RecurrenceBasedTimeTableEntry.RecurrenceMode.valueOf(mode);
		repeatInterval = memento.getLong(REPEAT_INTERVAL_KEY, 1L);
		repeatCount = memento.getInteger(REPEAT_COUNT_KEY, 0);
	}

	@Override
	public TimeTableEntry clone() {
		return (TimeTableEntry) super.clone();
	}
}
