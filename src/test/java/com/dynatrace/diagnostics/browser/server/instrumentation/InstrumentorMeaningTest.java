/*
 * Checks that instrumentation keeps what scripts mean. Each script runs before and after
 * Instrumentor.instrument in HtmlUnit's bundled JavaScript engine, with the instrumentation's
 * calls stubbed out, and both runs must leave the same value in the global variable result. Before
 * each test the configuration folder is pointed at a temporary directory and a default
 * AgentConfiguration is created.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo.AgentType;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.Scriptable;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstrumentorMeaningTest {

    @TempDir
    File configDir;

    private AgentConfiguration config;

    @BeforeEach
    void configure() throws Exception {
        Field dir = ConfigUtil.class.getDeclaredField("configDir");
        dir.setAccessible(true);
        dir.set(null, configDir);
        config = new AgentConfiguration();
        config.initDefaults();
    }

    @Test
    void aCommaReturnAndConstKeepTheirValues() throws Exception {
        // Trace: f(1, 2) sets c = 2 and returns the comma's last operand b + c = 4. 1e400
        // overflows to Infinity, so big > 1 is true, and result is "4 true".
        String script = "const big = 1e400;\nfunction f(a, b) { const c = a * 2; return c, b + c; }\nvar result = f(1, 2) + ' ' + (big > 1);";

        String instrumented = new Instrumentor(config).instrument("http://localhost/a.js", script, false, AgentType.Firefox);

        // The const inside the function must keep its form in the instrumented text, not only the
        // script's result.
        assertTrue(instrumented.contains("const c = a * 2;"), instrumented);
        assertEquals("4 true", evaluate(script));
        assertEquals("4 true", evaluate(instrumented));
    }

    @Test
    void strictModeAndATopLevelConstStayForBothAgentTypes() throws Exception {
        // a strict function in a script that is not, a strict script with a top-level const, and a page's next script reading it
        String[] scripts = { "var result = 'none';\ntry { f(); } catch (e) { result = e.name; }\nfunction f() { 'use strict'; undeclared = g(); function g() { return 1; } }",
                "'use strict';\nconst TOP = 40;\ntry { undeclared = 2; } catch (e) { result += ' ' + e.name; }",
                "result += ' ' + typeof TOP;" };
        // Trace: f is hoisted and runs in strict mode, so g() returns 1 and then the assignment to
        // undeclared throws ReferenceError. The strict second script throws again, appending "
        // ReferenceError". TOP, declared at the top level of the second script, is visible to the
        // third, which appends " number".
        assertEquals("ReferenceError ReferenceError number", evaluate(scripts));

        for (AgentType type : new AgentType[] { AgentType.InternetExplorer, AgentType.Firefox }) {
            // A new instrumentor for each agent type, shared by the three scripts of one page.
            Instrumentor instrumentor = new Instrumentor(config);
            String[] instrumented = new String[scripts.length];
            for (int i = 0; i < scripts.length; i++) {
                // Each script gets its own URL, and none is flagged as having conditional
                // compilation.
                instrumented[i] = instrumentor.instrument("http://localhost/" + i + ".js", scripts[i], false, type);
            }
            assertEquals("ReferenceError ReferenceError number", evaluate(instrumented), String.join("\n", instrumented));
        }
    }

    /** Runs a page's scripts with the instrumentation's calls stubbed (a return's value passes through): its result. */
    private static Object evaluate(String... scripts) {
        // Context.enter binds a context to this thread; the finally block exits it even when a
        // script throws.
        Context cx = Context.enter();
        try {
            // All scripts share one scope, so top-level declarations from earlier scripts are
            // visible to later ones, as on one page.
            Scriptable scope = cx.initStandardObjects();
            cx.evaluateString(scope, "function _dt_methodEnter() {} function _dt_methodExit() {}"
                    + " function _dt_Return(v) { return v; }", "stubs", 1, null);
            for (String script : scripts) {
                cx.evaluateString(scope, script, "script", 1, null);
            }
            // Context.toString converts the value with JavaScript's string rules before it is
            // compared with a Java string.
            return Context.toString(scope.get("result", scope));
        } finally {
            Context.exit();
        }
    }
}
