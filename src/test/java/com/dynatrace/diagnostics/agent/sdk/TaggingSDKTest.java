/*
 * Checks the tagging SDK two ways. With a running agent, a path started on one thread goes on to a
 * worker thread through a server path runnable, and the events for the caller and worker paths are
 * checked field by field. When only the SDK's classes can be loaded, the factory falls back to the
 * dummy implementation, whose results are all neutral.
 */
package com.dynatrace.diagnostics.agent.sdk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.agent.Controller;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.introspection.Introspection;
import com.dynatrace.diagnostics.agent.shared.Constants;
import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;
import com.dynatrace.diagnostics.agent.standin.StandInEvents;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class TaggingSDKTest {

	/**
	 * The same rule id is sent in the setup command and passed to MethodEnter, so that the entry
	 * counts under that rule.
	 */
	private static final int ENTRY_RULE = 7;

	/**
	 * join waits for the thread to finish, which also makes the values that it set in the atomic
	 * references visible here.
	 */
	private static void runInThread(Runnable r) throws InterruptedException {
		Thread t = new Thread(r);
		t.start();
		t.join();
	}

	@Test
	void taggedRunnableContinuesPathOnAnotherThread() throws Exception {
		NativeAgentStandIn.start(42);
		ByteBuffer none = ByteBuffer.allocate(0);
		Controller.handleCommand(60, 1, none);
		Controller.handleCommand(39, 0, ByteBuffer.allocate(4));
		// The payload is an int 1 followed by the short rule id; flip limits the buffer to those
		// six written bytes before the command reads it.
		Controller.handleCommand(38, 0, (ByteBuffer) ByteBuffer.allocate(6).putInt(1).putShort((short) ENTRY_RULE).flip());
		Controller.handleCommand(1, 1, none);
		// initialize must run before createTaggingSDK, and the events sent during setup are then
		// dropped.
		AgentSDKFactory.initialize();
		final TaggingSDK sdk = AgentSDKFactory.createTaggingSDK();
		StandInEvents.take();

		final AtomicReference<byte[]> callerTag = new AtomicReference<byte[]>();
		final AtomicReference<byte[]> workerTag = new AtomicReference<byte[]>();
		final AtomicReference<Runnable> tagged = new AtomicReference<Runnable>();
		runInThread(new Runnable() {
			public void run() {
				// a method of the entry point rule starts the caller's path
				Introspection.MethodEnter(Introspection.checkTag(), Constants.SENSOR_JAVA_DEFAULT, 0x2L, 1001, (short) ENTRY_RULE,
						EventSender.nextSerialNo(), (short) -1);
				// The tag is taken after MethodEnter, so it holds the path that MethodEnter
				// started.
				callerTag.set(sdk.getTag());
				tagged.set(sdk.createServerPathRunnable(new Runnable() {
					public void run() {
						workerTag.set(sdk.getTag());
					}
				}));
				// Runs after the runnable is created, so the link follows the tagged runnable in
				// the event order.
				sdk.linkClientPath(true);
			}
		});
		// The tagged runnable runs on a second thread, where it starts a server path of its own
		// that is linked to the caller's.
		runInThread(tagged.get());

		ByteBuffer caller = ByteBuffer.wrap(callerTag.get());
		ByteBuffer worker = ByteBuffer.wrap(workerTag.get());
		// In both tags the int at offset 0 is the 42 given to start, the int at offset 4 is the
		// tag id and the int at offset 16 holds the entry.
		int callerTagId = caller.getInt(4);
		int workerTagId = worker.getInt(4);
		assertEquals(42, caller.getInt(0));
		assertEquals(42, worker.getInt(0));
		assertNotEquals(callerTagId, workerTagId);
		// both carry the entry of the caller's path
		assertEquals(caller.getInt(16), worker.getInt(16));

		List<StandInEvents.Event> events = StandInEvents.take();
		int[] types = events.stream().mapToInt(e -> e.type).toArray();
		// start root path, method entry, asynchronous link, start path, end path
		assertArrayEquals(new int[] { 38, 1, 37, 39, StandInEvents.END_PATH }, types);
		// The link event carries the caller's tag id. The start path event carries the worker id,
		// 42 and the caller id, and the end path event carries the worker id again.
		assertEquals(callerTagId, events.get(2).buffer().getInt());
		ByteBuffer startPath = events.get(3).buffer();
		assertEquals(workerTagId, startPath.getInt());
		assertEquals(42, startPath.getInt());
		assertEquals(callerTagId, startPath.getInt());
		assertEquals(workerTagId, events.get(4).buffer().getInt());
	}

	@Test
	void fallsBackToDummyWithoutAgent() throws Exception {
		URL classes = TaggingSDK.class.getProtectionDomain().getCodeSource().getLocation();
		// sees the SDK's classes but none of the agent's
		ClassLoader sdkOnly = new URLClassLoader(new URL[] { classes }, ClassLoader.getPlatformClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("com.dynatrace.diagnostics.agent.") && !name.startsWith("com.dynatrace.diagnostics.agent.sdk.")) {
					throw new ClassNotFoundException(name);
				}
				return super.loadClass(name, resolve);
			}
		};
		Class<?> factory = sdkOnly.loadClass(AgentSDKFactory.class.getName());
		// Reflection is needed because classes from this loader are not the TaggingSDK type that
		// the test itself sees.
		factory.getMethod("initialize").invoke(null);
		Object sdk = factory.getMethod("createTaggingSDK").invoke(null);

		assertEquals("com.dynatrace.diagnostics.agent.sdk.impl.DummyTaggingSDKImpl", sdk.getClass().getName());
		byte[] tag = (byte[]) sdk.getClass().getMethod("getTag").invoke(sdk);
		byte[] none = new byte[24];
		Arrays.fill(none, (byte) -1);
		// The dummy's tag is 24 bytes that are all -1.
		assertArrayEquals(none, tag);
		Runnable r = new Runnable() {
			public void run() {
			}
		};
		// The dummy hands back the same runnable unwrapped, and its tag string is empty.
		assertSame(r, sdk.getClass().getMethod("createServerPathRunnable", Runnable.class).invoke(sdk, r));
		assertTrue(((String) sdk.getClass().getMethod("getTagAsString").invoke(sdk)).isEmpty());
	}
}
