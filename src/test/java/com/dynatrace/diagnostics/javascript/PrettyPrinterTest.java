package com.dynatrace.diagnostics.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.javascript.rhino.Parser;
import com.dynatrace.diagnostics.javascript.rhino.ScriptOrFnNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PrettyPrinterTest {

    private static final String SCRIPT = "function add(a, b) { return a + b; }\n"
            + "var o = { name: 'say \"hi\"', f: function(c) { return add(c, 1.5); } };\n"
            + "add(o.f(2), [1, null, true]);";

    @Test
    void prettifyPrintsAScriptIndented() {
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
        new PrettyPrinterVerifier().verifyPrinter(SCRIPT);
    }

    @Test
    void verifierReportsTreesThatDiffer() {
        ScriptOrFnNode a = Parser.parse("f(1);");
        ScriptOrFnNode b = Parser.parse("f(1, 2);");
        RuntimeException e = assertThrows(RuntimeException.class, () -> new PrettyPrinterVerifier().assertEquals(a, a, b, b));
        assertEquals("additional node", e.getMessage());
    }

    @Test
    void functionPositionsAreMappedToTheOutput() {
        Map<Integer, Integer> positions = new HashMap<>();
        PrettyPrinter printer = new PrettyPrinter(false, positions);
        ScriptOrFnNode tree = Parser.parse("var x; function f() { return 1; }");
        printer.visit(tree, tree);
        assertEquals(1, positions.size());
        int offset = positions.values().iterator().next();
        assertTrue(printer.toString().substring(0, offset).endsWith("function"));
    }

    @Test
    void aNodeTypeThePrinterDoesNotKnowAbortsPrinting() {
        // the parser lowers an if statement into jumps, which the printer has no case for
        RuntimeException e = assertThrows(RuntimeException.class, () -> PrettyPrinter.prettify("if (x) { y(); }"));
        assertTrue(e.getMessage().startsWith("IFNE@"), e.getMessage());
    }
}
