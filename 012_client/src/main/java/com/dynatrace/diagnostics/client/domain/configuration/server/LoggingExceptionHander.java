/*
 * Handles a throwable by logging the fixed constructor message twice. The WARNING entry passes the
 * throwable's message as a parameter, and the FINE entry passes the full stack trace as text. Each
 * entry is written only when its level is enabled.
 */
package com.dynatrace.diagnostics.client.domain.configuration.server;

import com.dynatrace.diagnostics.client.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.util.ExceptionHelper;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingExceptionHander implements ExceptionHandlerInterface {

	private static Logger log = LoggerFactory.make();
	private String message;

	public LoggingExceptionHander(String message) {
		this.message = message;
	}

	public void handleException(Throwable e) {
		if (log.isLoggable(Level.WARNING)) {
			log.log(Level.WARNING, message, e.getMessage());
		}
		if (log.isLoggable(Level.FINE)) {
			log.log(Level.FINE, message, ExceptionHelper.stackTraceToString(e));
		}
	}
}
