package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.core.DataObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * When a schedule fires: at the times of its include entries, except those of its exclude
 * entries.
 */
public class TimeTable extends AbstractStatefulObject implements DataObjectInterface {

	private static final String INCLUDES_KEY = "includes";
	private static final String EXCLUDES_KEY = "excludes";

	private List<TimeTableEntry> includes = new ArrayList<TimeTableEntry>();
	private List<TimeTableEntry> excludes = new ArrayList<TimeTableEntry>();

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

	@Override
	public String getMementoTypeId() {
		return "timetable";
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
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
