/*
 * Checks how argument consumers combine through or(): a chain matches when any alternative does,
 * and OrArgumentConsumer refuses null parts.
 */
package com.dynatrace.cmd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ArgumentConsumerTest {

	/**
	 * Builds a consumer that matches only the exact string given. Calling equals on the expected
	 * value means a null argument gives false rather than throwing.
	 */
	private static ArgumentConsumer literal(String expected) {
		return new AbstractArgumentConsumer() {
			@Override
			public boolean matches(String argument) {
				return expected.equals(argument);
			}
		};
	}

	@Test
	void orChainMatchesAnyAlternative() {
		ArgumentConsumer consumer = literal("-version").or(literal("-help")).or(new AnyArgument());
		assertTrue(consumer.matches("-help"));
		assertTrue(consumer.matches("whatever"));
		// Without AnyArgument at the end, an argument that matches neither literal is rejected.
		assertFalse(literal("-version").or(literal("-help")).matches("-migration"));
		assertFalse(new SimpleArgumentConsumer().matches("-version"));
	}

	@Test
	void orRefusesNullAlternativeAndNullArgument() {
		assertThrows(IllegalArgumentException.class, () -> new OrArgumentConsumer(literal("-a"), null));
		assertThrows(NullPointerException.class, () -> new OrArgumentConsumer(literal("-a")).matches(null));
		// An OrArgumentConsumer with no alternatives matches nothing.
		assertFalse(new OrArgumentConsumer().matches("-a"));
	}
}
