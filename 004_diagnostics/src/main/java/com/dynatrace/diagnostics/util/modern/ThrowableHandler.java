package com.dynatrace.diagnostics.util.modern;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Handler for otherwise uncaught {@link Throwable Throwables}.
 * <p/>
 * Virtual machine errors are logged and then the runtime is halted; all other throwables are only logged.
 */
public class ThrowableHandler implements Thread.UncaughtExceptionHandler {

    private static final String VM_ERROR_MSG_TEMPLATE = "A virtual machine error happened in thread \"%s@%s\": %s ... terminating runtime";
    private static final String UNCAUGHT_EXCEPTION_MSG_TEMPLATE = "Uncaught exception in thread \"%s@%s\": %s";
    private static final String NO_THREAD_GROUP = "<NO THREAD GROUP> (thread is dead)";
    // a single shared log record for out-of-memory errors, so that no new record has to be allocated for them
    private static final LogRecord OUT_OF_MEMORY_LOG_RECORD = new LogRecord(Level.SEVERE, "An out-of-memory error happened ... terminating runtime");
    private static final Logger log = Logger.getLogger(ThrowableHandler.class.getName());
    /**
     * The shared instance halts the JVM's own runtime; the constructor takes the runtime as a
     * parameter so halting can be directed at any Runtime instance.
     */
    private static final ThrowableHandler INSTANCE = new ThrowableHandler(Runtime.getRuntime());
    private final Runtime runtime;
    // makes sure only a single VM error is handled if multiple threads suffer such an error at the same time
    private final AtomicBoolean terminated;

    public static ThrowableHandler instance() {
        return INSTANCE;
    }

    ThrowableHandler(Runtime runtime) {
        this.runtime = Objects.requireNonNull(runtime, "runtime");
        this.terminated = new AtomicBoolean(false);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // VirtualMachineError covers errors such as OutOfMemoryError and StackOverflowError. Once
        // the flag is set, later VM errors are dropped without logging, but ordinary exceptions
        // are still logged.
        if (e instanceof VirtualMachineError) {
            // only the first virtual machine error is logged and handled, even if several threads fail at around
            // the same time
            if (terminated.compareAndSet(false, true)) {
                handleVirtualMachineError(t, e);
            }
        } else {
            handleUncaughtException(t, e);
        }
    }

    private void handleVirtualMachineError(Thread t, Throwable e) {
        // the handling thread gets the maximum thread priority
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // log the error before shutting down the runtime
        LogRecord errorRecord = getErrorLogRecord(t, e);
        // Logging must happen before halting, because halt stops the JVM without running shutdown
        // hooks. Otherwise nothing would be recorded.
        log.log(errorRecord);

        shutdownRuntime();
    }

    private LogRecord getErrorLogRecord(Thread t, Throwable e) {
        // memory errors reuse a static log record to avoid allocation
        if (e instanceof OutOfMemoryError) {
            OUT_OF_MEMORY_LOG_RECORD.setThrown(e);
            // The shared record carries no thread name, and each call replaces its thrown value.
            return OUT_OF_MEMORY_LOG_RECORD;
        } else {
            // A null message is formatted as the text "null".
            String errorMessage = String.format(VM_ERROR_MSG_TEMPLATE, t.getName(), getThreadGroup(t),
                    e.getMessage());
            LogRecord record = new LogRecord(Level.SEVERE, errorMessage);
            record.setThrown(e);

            return record;
        }
    }

    private static String getThreadGroup(Thread t) {
        ThreadGroup threadGroup = t.getThreadGroup();
        // A thread that has terminated reports no thread group, so a placeholder is used.
        return threadGroup == null ? NO_THREAD_GROUP : threadGroup.getName();
    }

    /**
     * Halts the runtime immediately with an exit code which identifies that the runtime shut itself down.
     */
    public void shutdownRuntime() {
        // halt never returns normally and skips shutdown hooks. Exit code 1638 is what callers
        // see.
        runtime.halt(1638);
    }

    private void handleUncaughtException(Thread t, Throwable e) {
        // for ordinary errors the full error message is built and logged
        String errorMessage = String.format(UNCAUGHT_EXCEPTION_MSG_TEMPLATE, t.getName(), getThreadGroup(t),
                e.getMessage());
        // Passing the throwable keeps its stack trace in the log output.
        log.log(Level.SEVERE, errorMessage, e);
    }
}
