/*
 * Wraps another instrumentor and instruments a script only if the hex MD5 of its source, as
 * received, is one of the given rules. Every other script passes through unchanged. A main method
 * starts a server with this wrapper around a fresh Instrumentor for a single rule and runs until a
 * byte arrives on standard input.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation;

import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.Server;
import com.dynatrace.diagnostics.browser.server.ServerConfiguration;
import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.BinaryUtil;
import com.dynatrace.diagnostics.browser.util.FileUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Instrumentation engine that is only applied to scripts that
 * match a certain pattern.
 */
public class SelectiveInstrumentor implements InstrumentorInterface {

    private final InstrumentorInterface instrumentor;

    private Set<String> rules;

    public SelectiveInstrumentor(InstrumentorInterface instrumentor, String ... rules) {
        this.instrumentor = instrumentor;

        // Duplicate rules collapse into one entry, and lookups in instrument() go by exact string
        // equality.
        this.rules = new HashSet<String>(Arrays.asList(rules));
    }

    /**
     * Test driver.
     *
     * @param args
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        // Disable logging of server
        Logger.getLogger("com.dynatrace").setLevel(Level.SEVERE);

        ServerConfiguration config = new ServerConfiguration();
        config.setChoosePortAutomatically(false);
        config.setAgentPort(9988);

        AgentConfiguration agent = config.getAgentConfig();
        agent.setCaptureJavaScriptActivity(true);
        agent.setCaptureJavaScriptCalls(true);

        Server server = new Server(config);

        SelectiveInstrumentor delta =
                new SelectiveInstrumentor(new Instrumentor(config.getAgentConfig()), "a6362983c26d4c1de75fd85c32932d98");
        server.setInstrumentor(delta);

        server.start();

        // Blocks until input arrives, keeping the server running until then.
        System.in.read();
    }

    @Override
    public SessionMetadata getMetadata() {
        return instrumentor.getMetadata();
    }

    @Override
    public String instrument(String url, String code, boolean containsConditionalCompilation, SessionInfo.AgentType agentType) {
        // Rules are the hex MD5 hashes of the scripts as received, as DeltaDebuggingInstrumentor
        // prints them
        String hash = BinaryUtil.byteArrayToHexString(BinaryUtil.getMD5(code.getBytes()));
        // Replace a matching script with the local test file
        if (code.contains("loadingimg: 'http://www.hotajax.org/plugins/conte")) {
            // The hash was already taken from the received code, so this replacement does not
            // change whether the script matches. Only the text passed on or returned changes.
            code = FileUtil.text("testdata/test/ajax.js");
        }
        if (rules.contains(hash)) {
            return instrumentor.instrument(url, code, containsConditionalCompilation, agentType);
        }
        // A script that matches no rule is returned without instrumentation, in its replaced form
        // if the check above applied.
        return code;
    }

}
