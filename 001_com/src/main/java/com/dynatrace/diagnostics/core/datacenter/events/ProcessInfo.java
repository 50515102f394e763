package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Holds information about a Process containing - the pid of the process - the
 * pattern specified matching this process - the commandline of the process -
 * the process state
 */
public class ProcessInfo extends AbstractStatefulObject {

    /** State type enum */
    public static enum State {
	/**
	 * The constructor maps a state ordinal by position, so reordering or inserting constants
	 * changes what each ordinal means.
	 */
	Unknown,
	Idle,
	Running,
	Sleeping,
	Wait,
	Stopped,
	Zombied,
	Terminated
    }

    private final static String PID_KEY = "pid";
    private final static String COMMANDLINE_KEY = "commandline";
    private final static String STATE_KEY = "state";
    private final static String PATTERN_KEY = "pattern";

    /**
     * Null after the no-argument constructor. equals and hashCode accept null here, but saveState
     * iterates the set and needs it non-null.
     */
    private Set<String> patterns;
    private int pid;
    private String commandLine;
    private ProcessInfo.State state;

    /** Constructs an empty ProcessInfo object */
    public ProcessInfo() {
    }

    /**
     * Constructor
     * @param pid
     *            the pid to set
     * @param patterns
     *            the patterns to set
     * @param commandLine
     *            the commandLine to set
     * @param stateOrdinal
     *            the stateOrdinal to guess a valid State
     */
    public ProcessInfo(Integer pid, Set<String> patterns, String commandLine, int stateOrdinal) {
	// pid is unboxed here, so a null Integer throws NullPointerException.
	this.pid = pid;
	this.patterns = patterns;
	this.commandLine = commandLine;

	// An out-of-range ordinal falls back to the first constant, Unknown. For example, -1 or 8 both
	// give Unknown.
	try {
	    this.state = State.values()[stateOrdinal];
	} catch (Exception ex) {
	    this.state = State.values()[0];
	}
    }

    /**
     * @return the pid
     */
    public int getPid() {
	return pid;
    }

    /**
     * @param pid to set
     */
    public void setPid(int pid) {
	this.pid = pid;
    }

    /**
     * @return the patterns
     */
    public Set<String> getPatterns() {
	return patterns;
    }

    /**
     * @param patterns the patterns to set
     */
    public void setPatterns(Set<String> patterns) {
	this.patterns = patterns;
    }

    /**
     * @return the commandLine
     */
    public String getCommandLine() {
	return commandLine;
    }

    /**
     * @param commandLine the commandLine to set
     */
    public void setCommandLine(String commandLine) {
	this.commandLine = commandLine;
    }

    /**
     * @return state
     */
    public State getState() {
	return state;
    }

    /**
     * @param state to set
     */
    public void setState(State state) {
	this.state = state;
    }

    @Override
    public int hashCode() {
	// Uses the same four fields as equals. Keep the two in step when adding fields.
	return Objects.hash(commandLine, patterns, pid, state);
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
	ProcessInfo other = (ProcessInfo) obj;
	if (commandLine == null) {
	    if (other.commandLine != null) {
		return false;
	    }
	} else if (!commandLine.equals(other.commandLine)) {
	    return false;
	}
	if (patterns == null) {
	    if (other.patterns != null) {
		return false;
	    }
	} else if (!patterns.equals(other.patterns)) {
	    return false;
	}
	if (pid != other.pid) {
	    return false;
	}
	if (state != other.state) {
	    return false;
	}
	return true;
    }

    @Override
    public String toString() {
	StringBuilder sb = new StringBuilder();
	sb.append("ProcessInfo [patterns=");
	sb.append(patterns);
	sb.append(", pid=");
	sb.append(pid);
	sb.append(", commandLine=");
	sb.append(commandLine);
	sb.append(", state=");
	sb.append(state);
	sb.append("]");
	return sb.toString();
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
	memento.putInteger(PID_KEY, this.pid);
	memento.putString(COMMANDLINE_KEY, this.commandLine);
	memento.putEnum(STATE_KEY, this.state);
	// Each pattern goes into its own child memento under PATTERN_KEY. restoreValidatedState reads
	// them back from there.
	for (String pattern : this.patterns) {
	    MementoInterface childMemento = memento.createChild(PATTERN_KEY);
	    childMemento.putString(PATTERN_KEY, pattern);
	}
    }

    /**
     * Missing values fall back to 0, "" and Unknown. Patterns are always rebuilt as a new HashSet,
     * which is empty when no child mementos exist.
     */
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
	this.pid = memento.getInteger(PID_KEY, 0);
	this.commandLine = memento.getString(COMMANDLINE_KEY, "");
	this.state = memento.getEnum(STATE_KEY, ProcessInfo.State.Unknown);
	Set<String> patterns = new HashSet<String>();
	MementoInterface[] patternMementos = memento.getChildren(PATTERN_KEY);
	for (MementoInterface patternMemento : patternMementos) {
	    patterns.add(patternMemento.getString(PATTERN_KEY, ""));
	}
	this.patterns = patterns;
    }

    @Override
    public String getMementoTypeId() {
	return "processinfo";
    }
}
