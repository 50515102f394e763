/*
 * Checks that TaggedRunnable still calls endServerPath when the wrapped task throws, and that the
 * exception reaches the caller.
 */
package com.dynatrace.diagnostics.agent.sdk.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dynatrace.diagnostics.agent.sdk.TaggingSDK;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class TaggedRunnableTest {

	@Test
	void aFailingTaskStillEndsItsServerPath() {
		final List<String> calls = new ArrayList<String>();
		// The proxy records each SDK method name in call order and returns null, which is enough
		// for these void calls.
		TaggingSDK sdk = (TaggingSDK) Proxy.newProxyInstance(TaggingSDK.class.getClassLoader(), new Class<?>[] { TaggingSDK.class },
				(proxy, method, args) -> {
					calls.add(method.getName());
					return null;
				});
		Runnable failing = new Runnable() {
			public void run() {
				throw new IllegalStateException("task failed");
			}
		};

		assertThrows(IllegalStateException.class, new TaggedRunnable(sdk, failing, new byte[24])::run);

		// setTag and startServerPath run before the task, and endServerPath runs after the task
		// fails.
		assertEquals(Arrays.asList("setTag", "startServerPath", "endServerPath"), calls);
	}
}
