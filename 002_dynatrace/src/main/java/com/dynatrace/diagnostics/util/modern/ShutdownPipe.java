package com.dynatrace.diagnostics.util.modern;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Witness end of named pipe to allow for controlled shutdown when running as a windows service.
 *
 */
public class ShutdownPipe {

	private final static Logger log = Logger.getLogger(ShutdownPipe.class.getName());

	public interface ShutdownCallback {
		/** called when the shutdown command is received on the pipe */
		public void notifyWatchdogShutdown();
	}

	private static ShutdownCallback callback;

	/**
	 * start a thread that listens for shutdown command from the watchdog
	 */
	public static void initialize() {
		// Listens only on Windows with a Sun or Oracle JVM; otherwise returns without starting a
		// thread.
		if (System.getProperty("os.name").toLowerCase().contains("windows") == false) {
			return;
		}
		String vendor = System.getProperty("java.vendor").toLowerCase();
		if (vendor.contains("sun") == false && vendor.contains("oracle") == false) {
			return; 
		}
		try {
			// The runtime name is expected as "pid@host". Example: pid 1234 opens
			// \\.\pipe\dynatrace.1234.
			String[] tokens = ManagementFactory.getRuntimeMXBean().getName().split("@");
			long pid = Long.parseLong(tokens[0]);
			FileInputStream fis = new FileInputStream("\\\\.\\pipe\\dynatrace."+pid);
			log.info("found named pipe for shutdown - listening");
			Thread t = new Thread(new Runnable(){
				public void run() {
					try {
						int b;
						while((b = fis.read()) != 220 && b != -1);
						if (b == -1) {
							log.info("named pipe closed without shutdown command");
							fis.close();
							return;
						}
						log.info("got shutdown command on named pipe");
						fis.close();	
						// The callback runs before exit; its exceptions are logged, so the exit
						// still happens.
						notifyWatchdogShutdown();
						System.exit(0);
					} catch (IOException e) {
						log.log(Level.WARNING, "exception reading from named pipe", e);
						try {
							fis.close();
						} catch (IOException ignored) {
						}
					}
				}
			}, "shutdownPipeListener");
			// A daemon thread, so the listener never keeps the JVM alive.
			t.setDaemon(true);
			t.start();
		} catch (FileNotFoundException fnfe) {
			// file not found exception is ok (service not started with service wrapper)
			log.info("did not find named pipe for shutdown - this is normal if not started as windows service");
		} catch (Exception e) {
			log.info("did not find named pipe for shutdown");
		}
	}

	private static void notifyWatchdogShutdown() {
		if (callback != null) {
			try {
				callback.notifyWatchdogShutdown();
			} catch (Exception e) {
				log.log(Level.WARNING, "error notifying shutdown callback", e);
			}
		}
	}

	/**
	 * @param serverShutdownCallback callback notified before the process exits on a shutdown command
	 */
	public static void setCallback(ShutdownCallback serverShutdownCallback) {
		// Must be set before the shutdown command arrives to be notified.
		callback = serverShutdownCallback;
	}
}
