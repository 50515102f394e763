/*
 * Checks that shutting down a bulked time-series center stops the background thread of its
 * aggregator. Both collaborators are dynamic proxies that answer every call with 0L when the
 * return type is long and with null otherwise. Reflection reads the center's aggregator field and
 * then that aggregator's thread field, so the test can watch the thread directly.
 */
package com.dynatrace.diagnostics.core.timeseries.bulking;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.timeseries.TimeSeriesCenterInterface;
import com.dynatrace.diagnostics.util.modern.timeline.TimestampProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class TimeSeriesCenterBulkedTest {

	@Test
	void shutdownEndsTheBulkAggregatorThread() throws Exception {
		TimeSeriesCenterInterface delegate = proxy(TimeSeriesCenterInterface.class);
		TimeSeriesCenterBulked center = new TimeSeriesCenterBulked(delegate, proxy(TimestampProvider.class));
		// The thread must already be alive here, so constructing the center is what starts it.
		Thread thread = field(BulkAggregator.class, "thread", field(TimeSeriesCenterBulked.class, "aggregator", center));
		assertTrue(thread.isAlive());

		center.shutdown();
		// Waits at most five seconds, so a thread that does not stop makes the test fail instead
		// of hang.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Class<?> type, String name, Object owner) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type) {
		// Returns 0L for long methods because null cannot be unboxed to a primitive; every other
		// call, void ones included, gets null.
		return (T) Proxy.newProxyInstance(TimeSeriesCenterBulkedTest.class.getClassLoader(), new Class<?>[] { type },
				(p, method, args) -> method.getReturnType() == long.class ? 0L : null);
	}
}
