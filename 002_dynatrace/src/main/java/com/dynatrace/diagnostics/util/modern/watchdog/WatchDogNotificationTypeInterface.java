package com.dynatrace.diagnostics.util.modern.watchdog;

/**
 * A kind of reaction of the {@link WatchDog} to a thread that died or is overdue.
 */
public interface WatchDogNotificationTypeInterface {

	/**
	 * @return the notification that carries out this reaction
	 */
	WatchDogNotificationInterface getNotification();
}
