/*
 * Compiles a text pattern such as PATTERN_EXAMPLE into a matcher that tests host strings, and can
 * split a pattern into tokens. Compiling binds one mutable StringValue into the expression tree,
 * and every match writes its input into that value before it evaluates.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.AbstractValue;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringPatternMatcher;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.StringValue;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.TokenList;

public final class HostPatternMatcher {
    public static final String PATTERN_EXAMPLE = "contains 'lnz' and endswith 'corp'";

    public static CompiledPattern compile(String pattern) throws PatternParseException {
        // The empty starting value is replaced on every match call. Because all calls on one
        // compiled pattern share it, those calls must not overlap.
        final StringValue value = new StringValue("");
        final AbstractValue expression = new StringPatternMatcher().compile(pattern, value);
        return new CompiledPattern(){

            @Override
            public boolean matches(String text) {
                value.setValue(text);
                return expression.calculate();
            }

            @Override
            public String toString() {
                // Returning the source pattern makes log output and debugging show what was
                // compiled.
                return pattern;
            }
        };
    }

    public static TokenList tokenize(String pattern) {
        return new StringPatternMatcher().tokenize(pattern);
    }

    public static interface CompiledPattern {
        public boolean matches(String text);
    }

}
