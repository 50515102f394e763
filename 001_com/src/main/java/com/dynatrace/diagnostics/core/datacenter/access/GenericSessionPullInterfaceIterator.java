package com.dynatrace.diagnostics.core.datacenter.access;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * class which iterates over the events.
 * this class only takes into account the nextEvent method of the SessionPullInterface
 * 
 */
public class GenericSessionPullInterfaceIterator implements Iterator<SessionPullInterface.SessionEvent> {
	private static final Logger logger = Logger.getLogger(GenericSessionPullInterfaceIterator.class.getName());
	private final SessionPullInterface pullInterface;
	
	// flag used to mark the end of the session iteration
	private boolean hasMoreEvents = true;
	
	public GenericSessionPullInterfaceIterator(final SessionPullInterface pullInterface) {
		this.pullInterface = pullInterface;
	}
	
	/**
	 * returns whether there are more events in the session.
	 * if nextEvent() returns SessionEvent.END_SESSION this is the
	 * last event of the session. this condition is checked in the next() method
	 */
	@Override
	public boolean hasNext() {
		// Stays true after an IOException in next(), so the caller can try again.
		return hasMoreEvents;
	}

	/**
	 * returns the next event of the session or SessionEvent.END_SESSION.
	 */
	@Override
	public SessionPullInterface.SessionEvent next() throws NoSuchElementException {
		SessionPullInterface.SessionEvent event = null;
		try {
			event = pullInterface.nextEvent();
			if (event == null || event.equals(SessionPullInterface.SessionEvent.END_SESSION)) {
				hasMoreEvents = false;
			}
		} catch (IOException e) {
			String errorMessage = "error while fetching next event: " + e.getMessage();
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, errorMessage, e);
			}
			// Iterator.next cannot throw checked exceptions, so the IOException is carried as the
			// cause of a NoSuchElementException.
			NoSuchElementException exception =  new NoSuchElementException(errorMessage);
			exception.initCause(e);
			throw exception;
		}
		
		return event;
	}

	/**
	 * not supported.
	 */
	@Override
	public void remove() {
		// not supported
		throw new UnsupportedOperationException();
	}
	
}
