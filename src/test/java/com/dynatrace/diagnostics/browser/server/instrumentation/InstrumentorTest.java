/*
 * Gives Instrumentor three scripts it returns unchanged: a script that is only a string literal,
 * one at a test-runner URL, and one flagged as containing conditional compilation. It then checks
 * the metadata's function table. Ids 0 and 1 name "<script>" for the two excluded scripts, while
 * no id is recorded for the string-only script. The configuration folder is redirected to a
 * temporary directory before the default configuration is built.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo.AgentType;
import com.dynatrace.diagnostics.browser.util.ConfigUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstrumentorTest {

    @TempDir
    File configDir;

    private Instrumentor instrumentor;

    @BeforeEach
    void create() throws Exception {
        Field dir = ConfigUtil.class.getDeclaredField("configDir");
        dir.setAccessible(true);
        dir.set(null, configDir);
        AgentConfiguration config = new AgentConfiguration();
        config.initDefaults();
        instrumentor = new Instrumentor(config);
    }

    @Test
    void scriptsThatAreNotInstrumentedComeBackAsTheyAre() {
        // a script that is a single string
        assertEquals("'just text';", instrumentor.instrument("http://localhost/a.js", "'just text';", false, AgentType.Firefox));
        // a test-runner script and one with conditional compilation
        assertEquals("function f() {}", instrumentor.instrument("http://localhost/selenium-server/core.js", "function f() {}", false, AgentType.Firefox));
        // The true argument is the conditional-compilation flag, passed here with the other agent
        // type.
        assertEquals("function g() {}", instrumentor.instrument("http://localhost/b.js", "function g() {}", true, AgentType.InternetExplorer));

        // the excluded scripts still get their "<script>" function and id, the string does not
        assertEquals("<script>", instrumentor.getMetadata().getFunction(0).getName());
        assertEquals("<script>", instrumentor.getMetadata().getFunction(1).getName());
        // The two excluded scripts took ids 0 and 1 in call order, so an entry for the string
        // script would have been id 2.
        assertNull(instrumentor.getMetadata().getFunction(2));
    }
}
