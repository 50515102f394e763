package com.dynatrace.diagnostics.util.modern.watchdog;

/**
 * Turns a notification type into the notification the {@link WatchDog} calls.
 */
final class WatchDogNotificationFactory {

	private WatchDogNotificationFactory() {
	}

	static WatchDogNotificationInterface create(WatchDogNotificationTypeInterface type) {
		return type.getNotification();
	}
}
