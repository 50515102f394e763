package com.dynatrace.diagnostics.client.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The writing end of a named pipe (on Windows a path such as \\.\pipe\name) that another process
 * serves. The pipe is opened on connect and stays open; a connect while open succeeds at once.
 */
public class WritePipe {

	private static final Logger log = Logger.getLogger(WritePipe.class.getName());

	/** Pause between two attempts to open the pipe, in ms */
	private static final long RETRY_INTERVAL = 100;

	private final String pipeName;
	private OutputStream out;

	public WritePipe(String pipeName) {
		this.pipeName = pipeName;
	}

	/**
	 * Tries to open the pipe until it succeeds or the timeout passes.
	 * 
	 * @param timeout in ms
	 * @return true if the pipe is open
	 */
	public synchronized boolean connect(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (out == null) {
			try {
				out = new FileOutputStream(pipeName);
			} catch (IOException e) {
				if (System.currentTimeMillis() >= end) {
					return false;
				}
				try {
					Thread.sleep(RETRY_INTERVAL);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Writes the text to the open pipe.
	 * 
	 * @return false if the pipe is not open or the write failed (the pipe is then closed)
	 */
	public synchronized boolean write(String text) {
		if (out == null) {
			return false;
		}
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.flush();
			return true;
		} catch (IOException e) {
			log.log(Level.WARNING, "Unable to write to pipe " + pipeName, e);
			close();
			return false;
		}
	}

	public synchronized void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				// closing anyway
			}
			out = null;
		}
	}
}
