package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics;

import java.io.Serializable;
import java.util.List;

/**
 * A deterministic {@link Automaton} in tables for fast runs: states are their numbers.
 */
public class RunAutomaton implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The number of the initial state. */
	protected int initial;
	/** Whether the state of each number accepts. */
	protected boolean[] accept;
	private final char[][] mins;
	private final char[][] maxs;
	private final int[][] targets;

	public RunAutomaton(Automaton a) {
		List<State> states = a.getStateList();
		int n = states.size();
		accept = new boolean[n];
		mins = new char[n][];
		maxs = new char[n][];
		targets = new int[n][];
		for (State s : states) {
			int i = s.number;
			accept[i] = s.accept;
			int k = s.transitions.size();
			mins[i] = new char[k];
			maxs[i] = new char[k];
			targets[i] = new int[k];
			for (int j = 0; j < k; j++) {
				State.Transition t = s.transitions.get(j);
				mins[i][j] = t.min;
				maxs[i][j] = t.max;
				targets[i][j] = t.to.number;
			}
		}
		initial = a.getInitialState().number;
	}

	/**
	 * @return the number of the state reached from the given state by the character, -1 if none
	 */
	public int step(int state, char c) {
		char[] min = mins[state];
		char[] max = maxs[state];
		for (int j = 0; j < min.length; j++) {
			if (min[j] <= c && c <= max[j]) {
				return targets[state][j];
			}
		}
		return -1;
	}
}
