package com.dynatrace.diagnostics.client.communication;

import com.dynatrace.diagnostics.util.TimeProvider;

/**
 * Represents a connect request together with the way it was triggered and the
 * time it was created.
 */
public class ConnectEvent {

	/**
	 * The way a connect event was triggered.
	 */
	public enum ConnectEventTrigger {
		Normal, Background
	}

	/**
	 * Normal unless a trigger is passed in.
	 */
	private ConnectEventTrigger trigger = ConnectEventTrigger.Normal;

	private long timestamp = 0;

	public ConnectEvent() {
		this(ConnectEventTrigger.Normal);
	}

	/**
	 * Timestamp is taken at construction, in milliseconds from TimeProvider. The no-argument
	 * constructor delegates here, so it is stamped too.
	 */
	public ConnectEvent(ConnectEventTrigger trigger) {
		this.trigger = trigger;

		// use timeProvider to get the time of this event in ms
		timestamp = TimeProvider.currentTimeMillis();
	}

	public boolean isNormalTriggered() {
		return trigger == ConnectEventTrigger.Normal;
	}

	public boolean isBackgroundTriggered() {
		return trigger == ConnectEventTrigger.Background;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
