package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A state of an {@link Automaton}: its transitions over character ranges, whether it accepts, and
 * which of the combined regular expressions it stems from ({@link #getAcceptOriginIDs()} names the
 * expressions that match when a run ends here).
 */
public class State implements Serializable {

	private static final long serialVersionUID = 1L;

	boolean accept;
	final List<Transition> transitions = new ArrayList<Transition>();
	int number;
	private boolean[] originIDs;
	private boolean[] acceptOriginIDs;

	/** A transition over the characters min to max (both included). */
	static final class Transition implements Serializable {
		private static final long serialVersionUID = 1L;
		final char min;
		final char max;
		final State to;

		Transition(char min, char max, State to) {
			this.min = min;
			this.max = max;
			this.to = to;
		}
	}

	/**
	 * @return the state reached by the character, null if there is no transition for it
	 */
	public State step(char c) {
		for (Transition t : transitions) {
			if (t.min <= c && c <= t.max) {
				return t.to;
			}
		}
		return null;
	}

	public boolean isAccept() {
		return accept;
	}

	/** The number of the state, 0 to n-1, as given by {@link Automaton#getStates()}. */
	public int getNumber() {
		return number;
	}

	public void setOriginIDs(boolean[] originIDs) {
		this.originIDs = originIDs;
	}

	boolean[] getOriginIDs() {
		return originIDs;
	}

	public void setAcceptOriginIDs(boolean[] acceptOriginIDs) {
		this.acceptOriginIDs = acceptOriginIDs;
	}

	public boolean[] getAcceptOriginIDs() {
		return acceptOriginIDs;
	}
}
