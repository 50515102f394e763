/*
 * Carries the details behind a process-health status: a minimum, a maximum, a measured value, a
 * process pattern, a display name and the processes that matched. saveState writes the three
 * integers and the two strings under fixed keys, and adds each matching process as a child
 * memento. restoreValidatedState reads them back, falls back to the pattern when no name is
 * stored, and appends the restored processes to the current collection. Equality and hashing cover
 * only the three integers and the two strings, so two reasons that differ only in their matching
 * processes compare equal.
 */
package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.core.datacenter.events.ProcessInfo;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class ProcessHealthReason extends Reason {
	private static final String MIN_KEY = "min";
	private static final String MAX_KEY = "max";
	private static final String VALUE_KEY = "value";
	private static final String PATTERN_KEY = "pattern";
	private static final String NAME_KEY = "name";

	private int minimum;
	private int maximum;
	private int value;
	/**
	 * These empty defaults are also the fallbacks restoreValidatedState uses when a key is absent
	 * from the memento, except that a missing name falls back to the process pattern.
	 */
	private String processPattern = "";
	private String name = "";
	/**
	 * Starts empty. restoreValidatedState appends to it rather than replacing it. The full
	 * constructor installs the caller's collection, and getMatchingProcesses hands back that same
	 * instance.
	 */
	private Collection<ProcessInfo> matchingProcesses = new ArrayList<ProcessInfo>();

	public ProcessHealthReason() {
		super(ReasonType.ProcessHealth);
	}

	public ProcessHealthReason(int minimum, int maximum, int value, String processPattern, String name,
			Collection<ProcessInfo> matchingProcesses) {
		super(ReasonType.ProcessHealth);
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = value;
		this.processPattern = processPattern;
		this.name = name;
		this.matchingProcesses = matchingProcesses;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putInteger(MIN_KEY, minimum);
		memento.putInteger(MAX_KEY, maximum);
		memento.putInteger(VALUE_KEY, value);
		memento.putString(PATTERN_KEY, processPattern);
		memento.putString(NAME_KEY, name);

		// Each matched process is stored as a child of this memento through the cache, not as a
		// keyed value.
		for (ProcessInfo matchedProcess : matchingProcesses) {
			mementoCache.addMementoChild(memento, matchedProcess);
		}
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface stateCache) {
		// A missing key leaves the field at its current value, except for the name.
		minimum = memento.getInteger(MIN_KEY, minimum);
		maximum = memento.getInteger(MAX_KEY, maximum);
		value = memento.getInteger(VALUE_KEY, value);
		processPattern = memento.getString(PATTERN_KEY, processPattern);
		// Reading with a null default tells an absent name from a stored empty one, and only
		// absence falls back to the pattern. For example, pattern "java.*" with no name key gives
		// the name "java.*", while a stored "" stays "".
		name = memento.getString(NAME_KEY, null);
		if (name == null) {
			// no name stored, so fall back to the process pattern
			name = processPattern;
		}
		// Null child entries are skipped, and each restored process is added to whatever the
		// collection already holds.
		for (MementoInterface mementos : memento.getChildren("processinfo")) {
			ProcessInfo pinfo = new ProcessInfo();
			if (mementos != null) {
				pinfo.restoreState(mementos);
				matchingProcesses.add(pinfo);
			}
		}

	}

	/**
	 * @return the minimum
	 */
	public int getMin() {
		return minimum;
	}

	/**
	 * @return the maximum
	 */
	public int getMax() {
		return maximum;
	}

	/**
	 * @return the value
	 */
	public int getValue() {
		return value;
	}

	/**
	 * @return the processPattern
	 */
	public String getProcessPattern() {
		return processPattern;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the matchingProcesses
	 */
	public Collection<ProcessInfo> getMatchingProcesses() {
		return matchingProcesses;
	}

	@Override
	public int hashCode() {
		// matchingProcesses is left out, which keeps this consistent with equals; Objects.hash
		// accepts null strings.
		return Objects.hash(maximum, minimum, name, processPattern, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ProcessHealthReason other = (ProcessHealthReason) obj;
		if (maximum != other.maximum) {
			return false;
		}
		if (minimum != other.minimum) {
			return false;
		}
		// The full constructor can set name and processPattern to null, so both are compared
		// null-safely.
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (processPattern == null) {
			if (other.processPattern != null) {
				return false;
			}
		} else if (!processPattern.equals(other.processPattern)) {
			return false;
		}
		if (value != other.value) {
			return false;
		}
		return true;
	}

}
