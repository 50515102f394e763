package com.dynatrace.diagnostics.util.modern.watchdog;

/**
 * The reactions of the {@link WatchDog} that the code registers threads with.
 */
public enum WatchDogNotificationType implements WatchDogNotificationTypeInterface {

	/** Dump the threads and terminate the JVM with exit code 23. */
	EXIT23(WatchDogNotificationInterface.EXIT23);

	private final WatchDogNotificationInterface notification;

	private WatchDogNotificationType(WatchDogNotificationInterface notification) {
		this.notification = notification;
	}

	@Override
	public WatchDogNotificationInterface getNotification() {
		return notification;
	}
}
