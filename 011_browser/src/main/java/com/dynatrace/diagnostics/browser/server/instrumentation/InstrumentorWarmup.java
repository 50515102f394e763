/*
 * Exercises the instrumentation engine once, on a background thread, by instrumenting a fixed set
 * of bundled library scripts three times over. The work starts when the class is loaded, which
 * start() triggers. finish() blocks until that single run has ended.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation;

import com.dynatrace.diagnostics.browser.server.AgentConfiguration;
import com.dynatrace.diagnostics.browser.server.model.SessionInfo;
import com.dynatrace.diagnostics.browser.util.NanoTimer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class that warms up the instrumentation engine.
 */
public class InstrumentorWarmup {

    private static final Logger log = Logger.getLogger(Instrumentor.class.getName());

    /**
     * Held in a static field so that finish() waits on exactly the run the static initializer
     * submitted.
     */
    private static FutureTask<Object> warmupTask = new FutureTask<Object>(new Callable<Object>() {
        @Override
        public Object call() throws Exception {
            try {
                log.info("Warming up instrumentation engine");
                List<String> files = Arrays.asList(
                        Instrumentor.readFile("dojo.js"),
                        Instrumentor.readFile("ext-core.js"),
                        Instrumentor.readFile("jquery-1.3.2.js"),
                        Instrumentor.readFile("prototype.js"),
                        Instrumentor.readFile("scriptaculous.js"),
                        Instrumentor.readFile("yui.js")
                );
                Instrumentor instrumentor = new Instrumentor(new AgentConfiguration());
                NanoTimer timer = new NanoTimer().start();
                // All three passes use one Instrumentor, so its metadata and transformation ids
                // keep growing across the six scripts.
                for(int i = 0; i < 3; i++) {
                    for(String file : files) {
                        // A null url and false for conditional compilation mean no exclusion rule
                        // applies, so every script is parsed, instrumented and printed.
                        instrumentor.instrument(null, file, false, SessionInfo.AgentType.InternetExplorer);
                    }
                }
                log.info("Warming up instrumentation engine took " + timer.stop());
            } catch(Exception e) {
                // Exceptions are caught and logged here, so the task ends normally and finish()
                // does not see them.
                log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
            }
            return null;
        }
    });

    static {
        // Submitting and then shutting down lets the one worker thread run the queued task and
        // then exit, with no further tasks accepted.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(warmupTask);
        executor.shutdown();
    }

    /**
     * Calling this method loads the class, whose static initializer starts the warmup.
     */
    public static void start() {
    }

    /**
     * Waits for the warmup; an interruption or an error escaping the task is printed rather than
     * rethrown.
     */
    public static void finish() {
        try {
            // Wait for warmup to complete
            warmupTask.get();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
