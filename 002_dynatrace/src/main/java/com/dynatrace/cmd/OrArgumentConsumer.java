package com.dynatrace.cmd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class OrArgumentConsumer extends AbstractArgumentConsumer {

	private final Collection<ArgumentConsumer> alternatives = new ArrayList<>();
	
	/**
	 * Keeps alternatives in the given order; a null entry throws, and an empty list never matches.
	 */
	public OrArgumentConsumer(ArgumentConsumer...alternatives) {
		for (ArgumentConsumer alternative : alternatives) {
			if (alternative == null) {
				throw new IllegalArgumentException("no alternative is allowed to be null");
			} else {
				this.alternatives.add(alternative);
			}
		}
	}

	/**
	 * This is an evaluator for alternatives. One alternative has to match the argument in order to let this function
	 * return true.
	 */
	@Override
	public boolean matches(String argument) {
		Objects.requireNonNull(argument);
		
		// Stops at the first match, so later alternatives are not asked.
		for (ArgumentConsumer alternative : this.alternatives) {
			if (alternative != null && alternative.matches(argument)) {
				return true;
			}
		}
		
		return false;
	}
		
}
