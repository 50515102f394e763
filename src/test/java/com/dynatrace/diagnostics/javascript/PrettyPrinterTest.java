/*
 * Checks the pretty printer over parsed JavaScript trees. prettify gives indented output with
 * braces on their own lines and strings re-quoted in double quotes. The verifier compares the tree
 * of a script with the tree of another and throws on a difference. Rhino also runs a script and
 * its printed form to show both give the same value, and a construct the tree has no node for
 * aborts with UnsupportedOperationException.
 */
package com.dynatrace.diagnostics.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.javascript.rhino.Parser;
import com.dynatrace.diagnostics.javascript.rhino.ScriptOrFnNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;

class PrettyPrinterTest {

    /**
     * Covers a function, an object literal holding a nested function, a string with double quotes,
     * a decimal number and an array with null and true.
     */
    private static final String SCRIPT = "function add(a, b) { return a + b; }\n"
            + "var o = { name: 'say \"hi\"', f: function(c) { return add(c, 1.5); } };\n"
            + "add(o.f(2), [1, null, true]);";

    @Test
    void prettifyPrintsAScriptIndented() {
        // Single quotes turn into double quotes, so the inner quotes get escaped; parameter lists
        // lose the space after commas while call arguments keep it.
        assertEquals("function add(a,b)\n"
                + "{\n"
                + "  return a + b;\n"
                + "}\n"
                + "var o = {\n"
                + "  name: \"say \\\"hi\\\"\",\n"
                + "  f: function(c)\n"
                + "  {\n"
                + "    return add(c, 1.5);\n"
                + "  }\n"
                + "};\n"
                + "add(o.f(2), [1, null, true]);", PrettyPrinter.prettify(SCRIPT));
    }

    @Test
    void verifierAcceptsThePrintedScript() {
        // The script is expected to pass the verifier's round trip through printing without an
        // exception.
        new PrettyPrinterVerifier().verifyPrinter(SCRIPT);
    }

    @Test
    void verifierReportsTreesThatDiffer() {
        ScriptOrFnNode a = Parser.parse("f(1);");
        ScriptOrFnNode b = Parser.parse("f(1, 2);");
        // Each tree is passed twice; the second tree's call has one more argument, reported as
        // 'additional node'.
        RuntimeException e = assertThrows(RuntimeException.class, () -> new PrettyPrinterVerifier().assertEquals(a, a, b, b));
        assertEquals("additional node", e.getMessage());
    }

    @Test
    void verifierReportsObjectKeysThatDiffer() {
        ScriptOrFnNode a = Parser.parse("var o = {a: 1};");
        ScriptOrFnNode b = Parser.parse("var o = {b: 1};");
        // Trees of the same shape that differ only in a property key must still be told apart.
        assertThrows(RuntimeException.class, () -> new PrettyPrinterVerifier().assertEquals(a, a, b, b));
    }

    @Test
    void functionPositionsAreMappedToTheOutput() {
        Map<Integer, Integer> positions = new HashMap<>();
        // The map collects output offsets for function nodes as the printer visits the tree.
        PrettyPrinter printer = new PrettyPrinter(false, positions);
        ScriptOrFnNode tree = Parser.parse("var x; function f() { return 1; }");
        printer.visit(tree, tree);
        assertEquals(1, positions.size());
        int offset = positions.values().iterator().next();
        // The one function gives one entry, and its offset falls just after the keyword 'function'
        // in the printed text.
        assertTrue(printer.toString().substring(0, offset).endsWith("function"));
    }

    @Test
    void controlFlowIsPrintedSoThatTheScriptKeepsItsValue() {
        // Exercises labels, a switch that breaks to a label, for-in over a quoted key, delete,
        // do-while, try-catch-finally, an immediately called function expression, array holes and
        // the in operator.
        String script = "var log = [], o = {\"a-b\": 1, b: 2, cache: 3}, k, n = 0;\n"
                + "function area(w, h) { return (w + 1) * h; }\n"
                + "if (area(1, 2) > 3) log.push('if'); else { log.push('else'); }\n"
                + "for (var i = 0; i < 3; i++) n += i;\n"
                + "delete o.cache;\n"
                + "for (k in o) log.push(k);\n"
                + "while (n < 10) n++;\n"
                + "do { n *= 2; } while (n < 50);\n"
                + "outer: for (;;) { switch (n % 3) { case 0: log.push('zero'); break outer; default: n--; } }\n"
                + "try { null.x; } catch (e) { n = -(-n); } finally { n += (1 + 2) * 3; }\n"
                + "log.push((function (x) { return x * 2; })(n), [1, , 3].length, 1 in [1, , 3]);\n"
                + "log.join(',');";
        String printed = PrettyPrinter.prettify(script);
        new PrettyPrinterVerifier().verifyPrinter(script);
        // Equal results show that printing kept precedence, such as the parentheses in (w + 1) * h
        // and the nested minus in -(-n); the printed text labels a failure.
        assertEquals(run(script), run(printed), printed);
    }

    @Test
    void aConstructTheTreeHasNoNodeForAbortsParsing() {
        // The for each form is read as a ForInLoop, as the message shows, and prettify throws
        // rather than print it.
        RuntimeException e = assertThrows(UnsupportedOperationException.class, () -> PrettyPrinter.prettify("for each (var x in o) f(x);"));
        assertTrue(e.getMessage().startsWith("ForInLoop@1"), e.getMessage());
    }

    private static Object run(String script) {
        // Context.enter binds a Rhino context to this thread; the exit in finally releases it even
        // when evaluation throws.
        Context cx = Context.enter();
        try {
            // Fresh standard objects each time, so the two runs share no globals; the result is
            // the value of the last statement, here the joined log.
            return cx.evaluateString(cx.initStandardObjects(), script, "script", 1, null);
        } finally {
            Context.exit();
        }
    }
}
