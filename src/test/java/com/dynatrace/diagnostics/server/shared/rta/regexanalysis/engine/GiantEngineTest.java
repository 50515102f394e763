/*
 * Checks GiantEngine, which takes a list of expressions in initialize. For each input, matches
 * returns one boolean per expression in list order, true only when that expression matches the
 * whole input. The cases cover non-capturing alternation, digit, word and space classes, and a
 * starred group.
 */
package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The regular expression engine of the web request measures: all expressions in one automaton,
 * one result per expression for each input.
 */
class GiantEngineTest {

	@Test
	void fallbackExpressionsAreCheckedAfterTheAutomatonFindsNoTransition() {
		GiantEngine engine = new GiantEngine();
		engine.initialize(Arrays.asList("/shop/.*", "/api/(?:v1|v2)/.*"));

		// "/shop/.*" fails because the input does not begin with /shop; the alternation accepts
		// v1.
		assertArrayEquals(new boolean[] { false, true }, engine.matches("/api/v1/users"));
	}

	@Test
	void wordAndSpaceClassesMatchLettersAndBlanks() {
		GiantEngine engine = new GiantEngine();
		engine.initialize(Arrays.asList("/user/\\w+", "\\S+\\s\\S+"));

		// \w+ takes "anna", while \S+\s\S+ needs a blank that "/user/anna" lacks.
		assertArrayEquals(new boolean[] { true, false }, engine.matches("/user/anna"));
		assertArrayEquals(new boolean[] { false, true }, engine.matches("red shoes"));
	}

	@Test
	void eachExpressionReportsWhetherItMatchesTheWholeInput() {
		GiantEngine engine = new GiantEngine();
		engine.initialize(Arrays.asList("/shop/.*", "/shop/cart", "/api/v\\d+/.*", "(a|b)*c"));

		// Overlapping expressions report independently: both the wildcard and the literal match
		// "/shop/cart".
		assertArrayEquals(new boolean[] { true, true, false, false }, engine.matches("/shop/cart"));
		assertArrayEquals(new boolean[] { true, false, false, false }, engine.matches("/shop/item"));
		assertArrayEquals(new boolean[] { false, false, true, false }, engine.matches("/api/v2/users"));
		// (a|b)* consumes "abba" and c ends the match.
		assertArrayEquals(new boolean[] { false, false, false, true }, engine.matches("abbac"));
		// An input no expression matches yields all false, not an empty array.
		assertArrayEquals(new boolean[] { false, false, false, false }, engine.matches("/other"));
	}

	@Test
	void expressionsThatAllNeedTheJavaFallbackStillMatch() {
		GiantEngine engine = new GiantEngine();
		engine.initialize(Arrays.asList("/shop/(?:cart|item)"));

		assertArrayEquals(new boolean[] { true }, engine.matches("/shop/cart"));
	}
}
