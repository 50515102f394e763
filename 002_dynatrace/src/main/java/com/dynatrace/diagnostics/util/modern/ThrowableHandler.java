package com.dynatrace.diagnostics.util.modern;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exception handler for Dynatrace applications
 */
public class ThrowableHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Only the first VirtualMachineError halts the JVM. After that, every later call returns at
	 * once unlogged, including ordinary exceptions.
	 */
	private static final Logger log = Logger.getLogger(ThrowableHandler.class.getName());

	/**
	 * Volatile so that the check made outside the lock sees the flag once another thread has set
	 * it.
	 */
	private static volatile boolean terminated = false;
	private static final Runtime runtime = Runtime.getRuntime();

	public static void shutdownRuntime(Runtime runtime) {
		// halt() ends the JVM without running shutdown hooks. The exit status is 0x666.
		runtime.halt(0x666);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (terminated)
			return;
		if (e instanceof VirtualMachineError) {
			// Checked again under the lock so that only one thread goes on to log and halt.
			synchronized (this) {
				if (terminated)
					return;
				terminated=true;
			}

			// run this thread in any case with maximum priority
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            // This static buffer is allocated when the class loads, and only the thread that set
            // terminated reaches this point. Appends beyond 512 chars still grow it.
            sb.setLength(0);
            // VirtualMachineError in thread "Test Thread@Test Group": Test ... Terminating Runtime
            sb.append("VirtualMachineError in thread \"").append(t.getName()).append("@").append(t.getThreadGroup().getName()).append("\": ").append(e.getMessage()).append(" ... Terminating Runtime");
            log.log(Level.SEVERE, sb.toString(), e);

			shutdownRuntime(runtime);
		}
		else {
			// Uncaught exception in thread "Test Thread@Test Group": Test
			log.log(Level.SEVERE, "Uncaught exception in thread \"" + t.getName() + "@" + t.getThreadGroup().getName() + "\": " + e.getMessage(), e);
		}
	}

    private static final StringBuilder sb = new StringBuilder(512);
}
