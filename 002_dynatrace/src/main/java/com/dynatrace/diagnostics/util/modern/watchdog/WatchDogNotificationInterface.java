/*
 * Declares the callbacks WatchDog runs on its own short-lived notification threads when a
 * registered thread stops pinging or dies, and supplies EXIT23, which logs the event and
 * terminates the runtime with exit code 23.
 */
package com.dynatrace.diagnostics.util.modern.watchdog;

import com.dynatrace.diagnostics.util.modern.RuntimeTerminator;
import com.dynatrace.diagnostics.util.modern.ThreadDump;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interface for notification of {@link WatchDog}.
 */
public interface WatchDogNotificationInterface {

    /**
     * The minimal watchdog notification implementation to terminate the JVM.
     */
    public static final WatchDogNotificationInterface EXIT23 = new WatchDogNotificationInterface() {
        private final static String THREADDUMP_START = "----- BEGIN THREAD DUMP -----";
        private final static String THREADDUMP_END = "------ END THREAD DUMP ------";

        private Logger log = Logger.getLogger(WatchDogNotificationInterface.class.getName());
        // Volatile so WatchDog can read isTerminated without this object's lock; once true,
        // WatchDog skips overDue and switches its native-watchdog ping to the restart message.
        private volatile boolean terminated = false;

        public synchronized void died(Object registrant, Thread thread) {
            log.severe(thread + " died - terminating Runtime");
            if (!terminated)
                RuntimeTerminator.terminate(23, 300000, true);  // 5 minutes
        }


        public boolean isTerminated() {
            return terminated;
        }


        public synchronized void overDue(Object registrant, Thread thread, long millisSinceLastPing, int violations) {
            log.severe(thread + " did not respond in " + millisSinceLastPing/1000 + "s - terminating Runtime");

            // Set before the dump so any later overdue report skips a second dump and terminate
            // call.
            if(!terminated) {
                terminated = true;
                try {
                    // A failing dump is only logged; termination still follows.
                    log.severe("\n" + THREADDUMP_START + "\n\n" + new ThreadDump(true, true).toString() + THREADDUMP_END);
                }
                catch(Exception e) {
                    log.log(Level.SEVERE, "Exception creating Thread Dump", e);
                }
                RuntimeTerminator.terminate(23, 300000, true);
            }
        }
    };


    /**
     * registrant is the Timer the thread was registered through, otherwise the thread itself;
     * violations counts consecutive overdue checks and is at least 2.
     */
    public void overDue(Object registrant, Thread thread, long millisSinceLastPing, int violations);


    public void died(Object registrant, Thread thread);


    public boolean isTerminated();
}
