package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.modifiedbrics;

/**
 * A regular expression in the syntax of the dk.brics automaton library, turned into an
 * {@link Automaton} whose states can carry origin ids.
 */
public class RegExp {

	private final dk.brics.automaton.RegExp exp;

	/**
	 * @throws IllegalArgumentException if the expression has a syntax error
	 */
	public RegExp(String s) {
		this.exp = new dk.brics.automaton.RegExp(s);
	}

	/** The minimal deterministic automaton of the expression. */
	public Automaton toAutomaton() {
		return Automaton.of(exp.toAutomaton());
	}
}
