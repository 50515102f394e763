package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * When a schedule fires: at the times of its include entries, except those of its exclude
 * entries, read in the table's time zone. A manually triggered table fires only when a user starts
 * it; a table with a triggering schedule fires after that schedule.
 */
public class TimeTable extends AbstractStatefulObject implements DataObjectInterface {

	private static final String INCLUDES_KEY = "includes";
	private static final String EXCLUDES_KEY = "excludes";
	private static final String TIME_ZONE_KEY = "timezone";
	private static final String MANUAL_TRIGGERED_KEY = "manualtriggered";
	private static final String TRIGGERING_SCHEDULE_KEY = "triggeringschedule";

	private List<TimeTableEntry> includes = new ArrayList<TimeTableEntry>();
	private List<TimeTableEntry> excludes = new ArrayList<TimeTableEntry>();
	private String timeZone = TimeZone.getDefault().getID();
	private boolean manualTriggered;
	private String triggeringScheduleId;

	public void addInclude(TimeTableEntry entry) {
		includes.add(entry);
	}

	public void addExclude(TimeTableEntry entry) {
		excludes.add(entry);
	}

	public List<TimeTableEntry> getIncludes() {
		return includes;
	}

	public List<TimeTableEntry> getExcludes() {
		return excludes;
	}

	/**
	 * The include entries, one new entry if the table has none yet, so that setting "all" entries
	 * of a new table gives it one.
	 */
	private List<TimeTableEntry> allIncludes() {
		if (includes.isEmpty()) {
			includes.add(new TimeTableEntry());
		}
		return includes;
	}

	public void setAllFirstFireTime(long firstFireTime) {
		for (TimeTableEntry entry : allIncludes()) {
			entry.setFirstFireTime(firstFireTime);
		}
	}

	public void setAllRecurrenceMode(RecurrenceBasedTimeTableEntry.RecurrenceMode recurrenceMode) {
		for (TimeTableEntry entry : allIncludes()) {
			entry.setRecurrenceMode(recurrenceMode);
		}
	}

	public void setAllRepeatInterval(long repeatInterval) {
		for (TimeTableEntry entry : allIncludes()) {
			entry.setRepeatInterval(repeatInterval);
		}
	}

	public void setAllRepeatCount(int repeatCount) {
		for (TimeTableEntry entry : allIncludes()) {
			entry.setRepeatCount(repeatCount);
		}
	}

	/** Makes the table fire once, now: one include entry at the current time, no excludes. */
	public void scheduleNowAndOnce() {
		includes.clear();
		excludes.clear();
		TimeTableEntry entry = new TimeTableEntry();
		entry.setFirstFireTime(System.currentTimeMillis());
		entry.setRepeatCount(0);
		includes.add(entry);
	}

	/** The id of the time zone the entries' days and hours are read in. */
	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public boolean isManualTriggered() {
		return manualTriggered;
	}

	public void setManualTriggered(boolean manualTriggered) {
		this.manualTriggered = manualTriggered;
	}

	/** The key id of the schedule after which this table fires; <code>null</code> if none. */
	public String getTriggeringScheduleId() {
		return triggeringScheduleId;
	}

	/**
	 * One line telling when the table fires: manually, or from the first include entry's first
	 * fire time, once or every repeat interval in its unit.
	 */
	public String getSummary() {
		if (manualTriggered) {
			return "Manually";
		}
		if (includes.isEmpty()) {
			return "Never";
		}
		TimeTableEntry entry = includes.get(0);
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
		format.setTimeZone(TimeZone.getTimeZone(timeZone));
		String start = format.format(new Date(entry.getFirstFireTime()));
		if (entry.getRepeatCount() == 0) {
			return "Once at " + start;
		}
		return "Every " + entry.getRepeatInterval() + " " + entry.getRecurrenceMode() + " from " + start;
	}

	@Override
	public String getMementoTypeId() {
		return "timetable";
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(TIME_ZONE_KEY, timeZone);
		memento.putBoolean(MANUAL_TRIGGERED_KEY, manualTriggered);
		memento.putString(TRIGGERING_SCHEDULE_KEY, triggeringScheduleId);
		MementoInterface in = memento.createChild(INCLUDES_KEY);
		for (TimeTableEntry entry : includes) {
			cache.addMementoChild(in, entry);
		}
		MementoInterface ex = memento.createChild(EXCLUDES_KEY);
		for (TimeTableEntry entry : excludes) {
			cache.addMementoChild(ex, entry);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		includes = restoreEntries(memento.getChild(INCLUDES_KEY), cache);
		excludes = restoreEntries(memento.getChild(EXCLUDES_KEY), cache);
		timeZone = memento.getString(TIME_ZONE_KEY, TimeZone.getDefault().getID());
		manualTriggered = memento.getBoolean(MANUAL_TRIGGERED_KEY, false);
		triggeringScheduleId = memento.getString(TRIGGERING_SCHEDULE_KEY, null);
	}

	private static List<TimeTableEntry> restoreEntries(MementoInterface parent, StatefulObjectCacheInterface cache) {
		List<TimeTableEntry> entries = new ArrayList<TimeTableEntry>();
		if (parent != null) {
			for (MementoInterface child : parent.getChildren()) {
				entries.add(cache.restoreObjectState(child, newEntry(child.getType())));
			}
		}
		return entries;
	}

	/**
	 * @return an empty entry of the kind that saves under the given memento type
	 */
	private static TimeTableEntry newEntry(String mementoType) {
		if (CronExpressionBasedTimeTableEntry.MEMENTO_TYPE_ID.equals(mementoType)) {
			return new CronExpressionBasedTimeTableEntry();
		}
		if (RecurrenceBasedTimeTableEntry.MEMENTO_TYPE_ID.equals(mementoType)) {
			return new RecurrenceBasedTimeTableEntry();
		}
		return new TimeTableEntry();
	}

	/**
	 * The copy has its own lists holding copies of the entries.
	 */
	@Override
	public TimeTable clone() {
		TimeTable c = (TimeTable) super.clone();
		c.includes = new ArrayList<TimeTableEntry>();
		for (TimeTableEntry entry : includes) {
			c.includes.add(entry.clone());
		}
		c.excludes = new ArrayList<TimeTableEntry>();
		for (TimeTableEntry entry : excludes) {
			c.excludes.add(entry.clone());
		}
		return c;
	}
}
