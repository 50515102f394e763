package com.dynatrace.diagnostics.scheduling.api;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import com.dynatrace.diagnostics.scheduling.api.calendars.BaseCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.WeeklyCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.YearlyCalendar;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a {@link TimeTable}: fires first at the first fire time, then every repeat
 * interval in units of the recurrence mode, repeat count times more (-1: without end), and not
 * after the last fire time (0: without end). Its calendars leave out some of these times (e.g.
 * days of the week); the end-by mode tells how the end was given: by a date, by a number of
 * occurrences or by a span in a calendar unit.
 */
public class TimeTableEntry extends AbstractStatefulObject {

	/**
	 * The calendar unit of the repeat interval.
	 */
	public enum RecurrenceMode {
		seconds, minutes, hours, days, weeks, months, years
	}

	/**
	 * How the end of the entry is given: by the last fire time, or after the repeat count in
	 * occurrences or in the given unit.
	 */
	public enum EndByMode {
		date, occurrences, minutes, hours, days, weeks, months, years
	}

	private static final String FIRST_FIRE_TIME_KEY = "firstfiretime";
	private static final String LAST_FIRE_TIME_KEY = "lastfiretime";
	private static final String RECURRENCE_MODE_KEY = "recurrencemode";
	private static final String REPEAT_INTERVAL_KEY = "repeatinterval";
	private static final String REPEAT_COUNT_KEY = "repeatcount";
	private static final String END_BY_MODE_KEY = "endbymode";
	private static final String CALENDARS_KEY = "calendars";

	private long firstFireTime;
	private long lastFireTime;
	private RecurrenceMode recurrenceMode = RecurrenceMode.days;
	private long repeatInterval = 1L;
	private int repeatCount;
	private EndByMode endByMode = EndByMode.date;
	private ArrayList<BaseCalendar> calendars = new ArrayList<BaseCalendar>();

	public long getFirstFireTime() {
		return firstFireTime;
	}

	public void setFirstFireTime(long firstFireTime) {
		this.firstFireTime = firstFireTime;
	}

	public long getLastFireTime() {
		return lastFireTime;
	}

	public void setLastFireTime(long lastFireTime) {
		this.lastFireTime = lastFireTime;
	}

	public RecurrenceMode getRecurrenceMode() {
		return recurrenceMode;
	}

	public void setRecurrenceMode(RecurrenceMode recurrenceMode) {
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

	public EndByMode getEndByMode() {
		return endByMode;
	}

	public void setEndByMode(EndByMode endByMode) {
		this.endByMode = endByMode;
	}

	/**
	 * One line telling when the entry fires, as a run of a schedule: once, or every repeat
	 * interval in its unit from the first fire time, until the last fire time if there is one.
	 */
	public String getInclusionSummary(TimeZone timeZone) {
		DateFormat format = createFormat(timeZone);
		String summary = repeatCount == 0 ? "Once at " + format.format(new Date(firstFireTime))
				: "Every " + repeatInterval + " " + recurrenceMode + " from " + format.format(new Date(firstFireTime));
		return lastFireTime > 0 ? summary + " until " + format.format(new Date(lastFireTime)) : summary;
	}

	/**
	 * One line telling which time the entry leaves out of a schedule: from the first fire time (to
	 * the last one, if there is one), again every repeat interval in its unit if it repeats.
	 */
	public String getExclusionSummary(TimeZone timeZone) {
		DateFormat format = createFormat(timeZone);
		String summary = "From " + format.format(new Date(firstFireTime));
		if (lastFireTime > 0) {
			summary += " to " + format.format(new Date(lastFireTime));
		}
		return repeatCount == 0 ? summary : summary + ", every " + repeatInterval + " " + recurrenceMode;
	}

	private static DateFormat createFormat(TimeZone timeZone) {
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		format.setTimeZone(timeZone);
		return format;
	}

	public List<BaseCalendar> getCalendars() {
		return calendars;
	}

	public void addCalendar(BaseCalendar calendar) {
		calendars.add(calendar);
	}

	@Override
	public String getMementoTypeId() {
		return "timetableentry";
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putLong(FIRST_FIRE_TIME_KEY, firstFireTime);
		memento.putLong(LAST_FIRE_TIME_KEY, lastFireTime);
		memento.putString(RECURRENCE_MODE_KEY, recurrenceMode == null ? null : recurrenceMode.name());
		memento.putLong(REPEAT_INTERVAL_KEY, repeatInterval);
		memento.putInteger(REPEAT_COUNT_KEY, repeatCount);
		memento.putString(END_BY_MODE_KEY, endByMode == null ? null : endByMode.name());
		MementoInterface cal = memento.createChild(CALENDARS_KEY);
		for (BaseCalendar calendar : calendars) {
			cache.addMementoChild(cal, calendar);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		firstFireTime = memento.getLong(FIRST_FIRE_TIME_KEY, 0L);
		lastFireTime = memento.getLong(LAST_FIRE_TIME_KEY, 0L);
		String mode = memento.getString(RECURRENCE_MODE_KEY, null);
		recurrenceMode = mode == null ? null : RecurrenceMode.valueOf(mode);
		repeatInterval = memento.getLong(REPEAT_INTERVAL_KEY, 1L);
		repeatCount = memento.getInteger(REPEAT_COUNT_KEY, 0);
		String end = memento.getString(END_BY_MODE_KEY, null);
		endByMode = end == null ? EndByMode.date : EndByMode.valueOf(end);
		calendars = new ArrayList<BaseCalendar>();
		MementoInterface cal = memento.getChild(CALENDARS_KEY);
		if (cal != null) {
			for (MementoInterface child : cal.getChildren()) {
				BaseCalendar calendar = "weeklycalendar".equals(child.getType()) ? new WeeklyCalendar() : new YearlyCalendar();
				calendars.add(cache.restoreObjectState(child, calendar));
			}
		}
	}

	@Override
	public TimeTableEntry clone() {
		TimeTableEntry c = (TimeTableEntry) super.clone();
		c.calendars = new ArrayList<BaseCalendar>();
		for (BaseCalendar calendar : calendars) {
			c.calendars.add(calendar.clone());
		}
		return c;
	}
}
