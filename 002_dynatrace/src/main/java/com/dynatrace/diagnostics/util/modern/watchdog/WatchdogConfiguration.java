package com.dynatrace.diagnostics.util.modern.watchdog;

/**
 * How the {@link WatchDog} watches a thread: the timeout and the reaction once it is exceeded.
 */
public class WatchdogConfiguration {

	private final WatchDogNotificationTypeInterface notificationType;
	private final long timeout;

	/**
	 * @param timeout in milliseconds
	 */
	public WatchdogConfiguration(WatchDogNotificationTypeInterface notificationType, long timeout) {
		this.notificationType = notificationType;
		this.timeout = timeout;
	}

	public WatchDogNotificationTypeInterface getNotificationType() {
		return notificationType;
	}

	/**
	 * @return the timeout in milliseconds
	 */
	public long getTimeout() {
		return timeout;
	}
}
