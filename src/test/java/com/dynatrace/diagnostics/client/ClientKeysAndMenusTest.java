package com.dynatrace.diagnostics.client;

import static com.dynatrace.diagnostics.client.ClientWindowTest.find;
import static com.dynatrace.diagnostics.client.ClientWindowTest.xdotool;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * In the client's host, a key reaches a dialog (Return answers the notice that the Welcome dashboard cannot be
 * restored) and a right-click on the cockpit opens its context menu; skips without a display.
 */
class ClientKeysAndMenusTest {

	@Test
	void keysReachDialogsAndTheCockpitOpensItsContextMenu() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "needs xdotool");
		String classPath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
				.filter(entry -> entry.endsWith(".jar")).collect(Collectors.joining(File.pathSeparator));
		// a new home each run: the client keeps there which cockpit sections were open
		File home = new File("client-keys-test");
		if (home.exists()) {
			try (Stream<Path> files = Files.walk(home.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		ProcessBuilder launch = new ProcessBuilder("sh", "../012_client/client.sh").redirectErrorStream(true)
				.redirectOutput(new File("client-keys-test.log"));
		launch.environment().put("CLIENT_CP", classPath);
		launch.environment().put("CLIENT_HOME", home.getAbsolutePath());
		Process client = launch.start();
		try {
			assertFalse(find(client, " - ", 180).isEmpty(), "the main window did not open; see target/client-keys-test.log");
			// the notice that stays (its progress window of the same title goes by itself) is answered with Return
			String seen = "";
			for (int polls = 0, steady = 0; polls < 90 && steady < 3; polls++) {
				Thread.sleep(1000);
				String notice = find(client, "Restore Dashboards", 1);
				steady = !notice.isEmpty() && notice.equals(seen) ? steady + 1 : 0;
				seen = notice;
			}
			assertFalse(seen.isEmpty(), "no Restore Dashboards notice");
			xdotool("key", "Return");
			Thread.sleep(2000);
			assertTrue(find(client, "Restore Dashboards", 1).isEmpty(), "Return did not answer the notice");
			// open the cockpit's Offline section and right-click its Local Sessions entry: a menu window shows
			xdotool("mousemove", "20", "157", "click", "1");
			Thread.sleep(2000);
			Set<String> before = windows(client);
			xdotool("mousemove", "100", "185", "mousedown", "3");
			Thread.sleep(1500);
			Set<String> opened = windows(client);
			opened.removeAll(before);
			xdotool("mouseup", "3");
			xdotool("key", "Escape");
			assertFalse(opened.isEmpty(), "no context menu opened on the cockpit");
			// File > Exit
			Thread.sleep(1000);
			xdotool("mousemove", "20", "10", "click", "1");
			Thread.sleep(1000);
			xdotool("mousemove", "40", "90", "click", "1");
			assertTrue(client.waitFor(60, TimeUnit.SECONDS), "the client did not end after File > Exit");
			assertEquals(0, client.exitValue());
		} finally {
			client.destroy();
			if (!client.waitFor(30, TimeUnit.SECONDS)) {
				client.destroyForcibly();
			}
		}
	}

	/** The client's visible windows. */
	private static Set<String> windows(Process client) throws Exception {
		return new HashSet<>(Arrays.asList(xdotool("search", "--all", "--onlyvisible", "--pid", String.valueOf(client.pid()), "--name", "").split("\\s+")));
	}
}
