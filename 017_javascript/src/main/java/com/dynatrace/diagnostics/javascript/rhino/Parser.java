package com.dynatrace.diagnostics.javascript.rhino;

import org.mozilla.javascript.CompilerEnvirons;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.ScriptRuntime;

/**
 * Parses JavaScript source into a tree with the served Rhino parser.
 */
public class Parser {

    /**
     * @throws EvaluatorException on a syntax error
     */
    public static ScriptOrFnNode parse(String source) {
        CompilerEnvirons env = new CompilerEnvirons();
        org.mozilla.javascript.Parser parser = new org.mozilla.javascript.Parser(env, THROWING_REPORTER);
        return (ScriptOrFnNode) Node.wrap(parser.parse(source, "", 1));
    }

    public static String escapeString(String s, char escapeQuote) {
        return ScriptRuntime.escapeString(s, escapeQuote);
    }

    private static final org.mozilla.javascript.ErrorReporter THROWING_REPORTER = new org.mozilla.javascript.ErrorReporter() {
        @Override
        public void warning(String message, String sourceName, int line, String lineSource, int lineOffset) {
            // warnings do not stop parsing
        }

        @Override
        public void error(String message, String sourceName, int line, String lineSource, int lineOffset) {
            throw runtimeError(message, sourceName, line, lineSource, lineOffset);
        }

        @Override
        public EvaluatorException runtimeError(String message, String sourceName, int line, String lineSource, int lineOffset) {
            return new EvaluatorException(message, sourceName, line, lineSource, lineOffset);
        }
    };
}
