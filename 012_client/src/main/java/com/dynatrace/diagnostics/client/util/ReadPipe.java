package com.dynatrace.diagnostics.client.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The reading end of a named pipe (on Windows a path such as \\.\pipe\name) that another process
 * serves. The pipe is opened on connect and stays open; a connect while open succeeds at once.
 */
public class ReadPipe {

	private static final Logger log = Logger.getLogger(ReadPipe.class.getName());

	/** Pause between two attempts to open the pipe, in ms */
	private static final long RETRY_INTERVAL = 100;

	private final String pipeName;
	private BufferedReader reader;

	public ReadPipe(String pipeName) {
		this.pipeName = pipeName;
	}

	/**
	 * Tries once to open the pipe.
	 * 
	 * @return true if the pipe is open
	 */
	public synchronized boolean connectSingle() {
		if (reader != null) {
			return true;
		}
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(pipeName), StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Tries to open the pipe until it succeeds or the timeout passes.
	 * 
	 * @param timeout in ms
	 * @return true if the pipe is open
	 */
	public synchronized boolean connect(long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (!connectSingle()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(RETRY_INTERVAL);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}

	/**
	 * @return the next line, or null if the pipe is not open, was closed by the other side or
	 *         could not be read (the pipe is then closed)
	 */
	public synchronized String readLine() {
		if (reader == null) {
			return null;
		}
		try {
			String line = reader.readLine();
			if (line == null) {
				close();
			}
			return line;
		} catch (IOException e) {
			log.log(Level.WARNING, "Unable to read from pipe " + pipeName, e);
			close();
			return null;
		}
	}

	public synchronized void close() {
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				// closing anyway
			}
			reader = null;
		}
	}
}
