package com.dynatrace.diagnostics.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gathers the messages of several sources (e.g. the input components of a dialog) and shows the
 * most severe one through the owner: an error before a warning before an information; among
 * messages of the same severity the one of the source registered first. A source without a message
 * counts as fine; when no source has a message, the owner's message is cleared.
 */
public class MessageHandlerManager {

	private enum Severity {
		error, warning, info
	}

	private static final class Message {
		private final Severity severity;
		private final String text;

		Message(Severity severity, String text) {
			this.severity = severity;
			this.text = text;
		}
	}

	private final MessageHandlerInterface owner;
	/** the current message of each source (null for none), in the order the sources registered */
	private final Map<Object, Message> messages = new LinkedHashMap<Object, Message>();

	public MessageHandlerManager(MessageHandlerInterface owner) {
		this.owner = owner;
	}

	/** Registers the source, so that its messages rank by the order of registration. */
	public synchronized void registerSource(Object source) {
		if (!messages.containsKey(source)) {
			messages.put(source, null);
		}
	}

	/** @return a handler that passes the source's messages to this manager; the source is registered */
	public MessageHandlerInterface createMessageHandlerForSource(final Object source) {
		registerSource(source);
		return new MessageHandlerInterface() {

			@Override
			public void handleErrorMessage(String message) {
				setErrorMessage(source, message);
			}

			@Override
			public void handleWarningMessage(String message) {
				setWarningMessage(source, message);
			}

			@Override
			public void handleInfoMessage(String message) {
				setInfoMessage(source, message);
			}
		};
	}

	/** Sets the error of the source; null clears the source's message. */
	public void setErrorMessage(Object source, String message) {
		setMessage(source, Severity.error, message);
	}

	/** Sets the warning of the source; null clears the source's message. */
	public void setWarningMessage(Object source, String message) {
		setMessage(source, Severity.warning, message);
	}

	/** Sets the information of the source; null clears the source's message. */
	public void setInfoMessage(Object source, String message) {
		setMessage(source, Severity.info, message);
	}

	private synchronized void setMessage(Object source, Severity severity, String text) {
		messages.put(source, text == null ? null : new Message(severity, text));
		Message shown = null;
		for (Message message : messages.values()) {
			if (message != null && (shown == null || message.severity.ordinal() < shown.severity.ordinal())) {
				shown = message;
			}
		}
		if (shown != null && shown.severity == Severity.error) {
			owner.handleErrorMessage(shown.text);
			return;
		}
		owner.handleErrorMessage(null);
		if (shown == null) {
			owner.handleWarningMessage(null);
		} else if (shown.severity == Severity.warning) {
			owner.handleWarningMessage(shown.text);
		} else {
			owner.handleWarningMessage(null);
			owner.handleInfoMessage(shown.text);
		}
	}
}
