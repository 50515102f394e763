package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A finite automaton over characters, built from a dk.brics automaton, whose states carry the ids
 * of the regular expressions they stem from. {@link #union(Automaton)} and {@link #determinize()}
 * keep those ids: a state of the deterministic union accepts for every expression that one of the
 * states it stands for accepts for.
 */
public class Automaton implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	/** The initial states; more than one only between {@link #union(Automaton)} and {@link #determinize()}. */
	private List<State> initials = new ArrayList<State>();

	static Automaton of(dk.brics.automaton.Automaton source) {
		Map<dk.brics.automaton.State, State> map = new HashMap<dk.brics.automaton.State, State>();
		dk.brics.automaton.State start = source.getInitialState();
		Deque<dk.brics.automaton.State> todo = new ArrayDeque<dk.brics.automaton.State>();
		map.put(start, new State());
		todo.add(start);
		while (!todo.isEmpty()) {
			dk.brics.automaton.State s = todo.poll();
			State state = map.get(s);
			state.accept = s.isAccept();
			for (dk.brics.automaton.Transition t : s.getSortedTransitions(false)) {
				State to = map.get(t.getDest());
				if (to == null) {
					to = new State();
					map.put(t.getDest(), to);
					todo.add(t.getDest());
				}
				state.transitions.add(new State.Transition(t.getMin(), t.getMax(), to));
			}
		}
		Automaton a = new Automaton();
		a.initials.add(map.get(start));
		return a;
	}

	public State getInitialState() {
		return initials.get(0);
	}

	/**
	 * The states reachable from the initial state(s), numbered 0 to n-1 in this order.
	 */
	public Set<State> getStates() {
		return new LinkedHashSet<State>(getStateList());
	}

	List<State> getStateList() {
		List<State> states = new ArrayList<State>();
		Set<State> seen = java.util.Collections.newSetFromMap(new IdentityHashMap<State, Boolean>());
		Deque<State> todo = new ArrayDeque<State>();
		for (State s : initials) {
			if (seen.add(s)) {
				todo.add(s);
			}
		}
		while (!todo.isEmpty()) {
			State s = todo.poll();
			s.number = states.size();
			states.add(s);
			for (State.Transition t : s.transitions) {
				if (seen.add(t.to)) {
					todo.add(t.to);
				}
			}
		}
		return states;
	}

	public int getNumberOfStates() {
		return getStateList().size();
	}

	/** A deep copy: states, transitions and origin ids. */
	@Override
	public Automaton clone() {
		Map<State, State> map = new IdentityHashMap<State, State>();
		for (State s : getStateList()) {
			State copy = new State();
			copy.accept = s.accept;
			copy.setOriginIDs(copyOf(s.getOriginIDs()));
			copy.setAcceptOriginIDs(copyOf(s.getAcceptOriginIDs()));
			map.put(s, copy);
		}
		for (Map.Entry<State, State> e : map.entrySet()) {
			for (State.Transition t : e.getKey().transitions) {
				e.getValue().transitions.add(new State.Transition(t.min, t.max, map.get(t.to)));
			}
		}
		Automaton a = new Automaton();
		for (State s : initials) {
			a.initials.add(map.get(s));
		}
		return a;
	}

	/**
	 * Makes this automaton accept the words of both; the result is not deterministic until
	 * {@link #determinize()}. The other automaton's states become part of this one.
	 */
	public Automaton union(Automaton other) {
		initials.addAll(other.initials);
		return this;
	}

	/**
	 * Makes the automaton deterministic by the subset construction; the origin ids of a new state
	 * join those of the states it stands for.
	 *
	 * @return whether the automaton could be determinized
	 */
	public boolean determinize() {
		if (initials.size() == 1 && isDeterministic()) {
			return true;
		}
		Map<Set<State>, State> dfa = new HashMap<Set<State>, State>();
		Deque<Set<State>> todo = new ArrayDeque<Set<State>>();
		Set<State> start = identitySet(initials);
		State dstart = newSubsetState(start);
		dfa.put(start, dstart);
		todo.add(start);
		while (!todo.isEmpty()) {
			Set<State> set = todo.poll();
			State from = dfa.get(set);
			// split the characters at every transition bound of the member states
			TreeSet<Integer> points = new TreeSet<Integer>();
			for (State s : set) {
				for (State.Transition t : s.transitions) {
					points.add((int) t.min);
					points.add(t.max + 1);
				}
			}
			Integer[] bounds = points.toArray(new Integer[points.size()]);
			for (int i = 0; i + 1 < bounds.length; i++) {
				char min = (char) bounds[i].intValue();
				char max = (char) (bounds[i + 1] - 1);
				Set<State> target = new java.util.HashSet<State>();
				for (State s : set) {
					for (State.Transition t : s.transitions) {
						if (t.min <= min && max <= t.max) {
							target.add(t.to);
						}
					}
				}
				if (target.isEmpty()) {
					continue;
				}
				State to = dfa.get(target);
				if (to == null) {
					to = newSubsetState(target);
					dfa.put(target, to);
					todo.add(target);
				}
				from.transitions.add(new State.Transition(min, max, to));
			}
		}
		initials = new ArrayList<State>();
		initials.add(dstart);
		return true;
	}

	private boolean isDeterministic() {
		for (State s : getStateList()) {
			for (int i = 0; i < s.transitions.size(); i++) {
				for (int j = i + 1; j < s.transitions.size(); j++) {
					State.Transition a = s.transitions.get(i);
					State.Transition b = s.transitions.get(j);
					if (a.min <= b.max && b.min <= a.max) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private static State newSubsetState(Set<State> set) {
		State state = new State();
		for (State s : set) {
			state.accept |= s.accept;
			state.setOriginIDs(or(state.getOriginIDs(), s.getOriginIDs()));
			state.setAcceptOriginIDs(or(state.getAcceptOriginIDs(), s.getAcceptOriginIDs()));
		}
		return state;
	}

	private static Set<State> identitySet(List<State> states) {
		// states are compared by identity, so a set of them is a key of the subset construction
		Set<State> set = new java.util.HashSet<State>();
		set.addAll(states);
		return set;
	}

	private static boolean[] or(boolean[] a, boolean[] b) {
		if (a == null) {
			return copyOf(b);
		}
		if (b == null) {
			return a;
		}
		boolean[] r = java.util.Arrays.copyOf(a, Math.max(a.length, b.length));
		for (int i = 0; i < b.length; i++) {
			r[i] |= b[i];
		}
		return r;
	}

	private static boolean[] copyOf(boolean[] a) {
		return a == null ? null : a.clone();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (State s : getStateList()) {
			sb.append("state ").append(s.number).append(s.accept ? " [accept]" : " [reject]").append(":\n");
			for (State.Transition t : s.transitions) {
				sb.append("  ").append(t.min).append('-').append(t.max).append(" -> ").append(t.to.number).append('\n');
			}
		}
		return sb.toString();
	}
}
