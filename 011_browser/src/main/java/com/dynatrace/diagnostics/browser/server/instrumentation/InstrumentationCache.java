package com.dynatrace.diagnostics.browser.server.instrumentation;

import com.dynatrace.diagnostics.browser.server.metadata.SessionMetadata;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.NanoTimer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decorator for an InstrumentorInterface class
 * that caches the results of the instrumentation.
 */
public class InstrumentationCache implements InstrumentorInterface {

    /**
     * The cache is keyed by source text only, since url, agent type and the conditional
     * compilation flag take no part. The first result for a given code is returned for all of
     * them.
     */
    private final Map<String, String> cache = new ConcurrentHashMap<String, String>();
    private final InstrumentorInterface instrumentor;

    private int originalSize;
    private int instrumentedSize;

    /**
     * Cache the result of the instrumentation.
     *
     * @param instrumentor
     */
    public InstrumentationCache(InstrumentorInterface instrumentor) {
        this.instrumentor = instrumentor;
    }

    /**
     * Get meta data for this instrumentor.
     */
    @Override
    public SessionMetadata getMetadata() {
        return instrumentor.getMetadata();
    }

    /**
     * Interface to the instrumentation engine.
     *
     * Returns the cached result for the code if there is one,
     * otherwise instruments the code and caches the result.
     *
     * @param url
     * @param code
     * @return
     */
    @Override
    public String instrument(String url, String code, boolean containsConditionalCompilation, SessionInfo.AgentType agentType) {
        NanoTimer timer = new NanoTimer().start();

        String res = cache.get(code);
        String status;

        if (res == null) {
            res = instrumentor.instrument(url, code, containsConditionalCompilation, agentType);
            cache.put(code, res);
            // Sizes count cache misses only and estimate 2 bytes per char. For example, 1536 chars
            // adds 3072, printed as 3 KB after integer division.
            synchronized (this) {
                originalSize += 2 * code.length();
                instrumentedSize += 2 * res.length();
            }
            status = "Cache miss";
        } else {
            status = "Cache hit";
        }

        System.err.println(status + " took " + timer.stop() + ", original: "
                + (originalSize / 1024) + " KB" + ", instrumented "
                + (instrumentedSize / 1024) + " KB");

        return res;
    }
}
