package com.dynatrace.diagnostics.util.modern;

import java.util.logging.Logger;

/**
 * Ends the JVM from any thread without blocking it on the shutdown hooks.
 */
public final class RuntimeTerminator {

	private static final Logger log = Logger.getLogger(RuntimeTerminator.class.getName());

	private RuntimeTerminator() {
	}

	/**
	 * Calls System.exit(exitCode) in a new thread. If haltAfterTimeout is set and the JVM still
	 * runs after timeoutMillis (e.g. a shutdown hook hangs), the runtime is halted.
	 */
	public static void terminate(final int exitCode, final long timeoutMillis, boolean haltAfterTimeout) {
		log.severe("Terminating runtime with exit code " + exitCode);
		if (haltAfterTimeout) {
			Thread halter = new Thread("RuntimeTerminator-halt") {
				@Override
				public void run() {
					try {
						Thread.sleep(timeoutMillis);
					} catch (InterruptedException e) {
						// halt now
					}
					Runtime.getRuntime().halt(exitCode);
				}
			};
			halter.setDaemon(true);
			halter.start();
		}
		new Thread("RuntimeTerminator-exit") {
			@Override
			public void run() {
				System.exit(exitCode);
			}
		}.start();
	}
}
