package com.dynatrace.diagnostics.browser.server.instrumentation;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo.AgentType;
import com.dynatrace.diagnostics.browser.util.BinaryUtil;

import org.junit.jupiter.api.Test;

class SelectiveInstrumentorTest {

    /** Marks the code it is given, so a test sees whether a script went through it. */
    private static final InstrumentorInterface MARKING = new InstrumentorInterface() {
        @Override
        public String instrument(String url, String code, boolean containsConditionalCompilation, SessionInfo.AgentType agentType) {
            return "instrumented " + code;
        }

        @Override
        public SessionMetadata getMetadata() {
            return null;
        }
    };

    @Test
    void onlyTheScriptsNamedByTheirHashAreInstrumented() {
        String chosen = "function f() {}";
        String other = "function g() {}";
        // a rule is the hex MD5 of a script, as the delta debugging instrumentor prints it
        String hash = BinaryUtil.byteArrayToHexString(BinaryUtil.getMD5(chosen.getBytes()));
        SelectiveInstrumentor instrumentor = new SelectiveInstrumentor(MARKING, hash);

        assertEquals("instrumented " + chosen, instrumentor.instrument("http://localhost/a.js", chosen, false, AgentType.Firefox));
        assertEquals(other, instrumentor.instrument("http://localhost/b.js", other, false, AgentType.Firefox));
    }
}
