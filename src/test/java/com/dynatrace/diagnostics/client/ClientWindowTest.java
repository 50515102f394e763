package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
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
 * The client starts in its Eclipse host through the launch of 012_client on a new home folder: its main window opens
 * on the shipped Welcome dashboard, Help > About... opens the About dialog and a key (Return) closes it, a right-click
 * on the cockpit opens its context menu, File > Exit ends it with exit code 0 and its log holds no missing message
 * text; skips without a display.
 */
class ClientWindowTest {

	@Test
	void mainWindowOpensInItsHost() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "needs xdotool");
		// the build's jars; target/classes reaches the platform as the client bundle's class path
		String classPath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
				.filter(entry -> entry.endsWith(".jar")).collect(Collectors.joining(File.pathSeparator));
		// the tests run in target/; a new home each run (the client keeps there which dashboards and sections were open)
		File home = new File("client-window-test");
		if (home.exists()) {
			try (Stream<Path> files = Files.walk(home.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
			}
		}
		File log = new File("client-window-test.log");
		ProcessBuilder launch = new ProcessBuilder("sh", "../012_client/client.sh").redirectErrorStream(true).redirectOutput(log);
		launch.environment().put("CLIENT_CP", classPath);
		launch.environment().put("CLIENT_HOME", home.getAbsolutePath());
		Process client = launch.start();
		try {
			assertFalse(find(client, " - Welcome - ", 180).isEmpty(), "the main window did not open on the Welcome dashboard; see target/client-window-test.log");
			Thread.sleep(3000);
			assertTrue(find(client, "Restore Dashboards", 1).isEmpty(), "a dashboard could not be restored at the first start");
			// Help (right of File) > About... (the last entry of the client's own)
			xdotool("mousemove", "62", "10", "click", "1");
			Thread.sleep(1000);
			xdotool("mousemove", "110", "189", "click", "1");
			assertFalse(find(client, "About ", 30).isEmpty(), "Help > About... opened no About dialog");
			xdotool("key", "Return");
			Thread.sleep(2000);
			assertTrue(find(client, "About ", 1).isEmpty(), "Return did not close the About dialog");
			// open the cockpit's Offline section and right-click its Local Sessions entry: a menu window shows
			xdotool("mousemove", "20", "168", "click", "1");
			Thread.sleep(2000);
			Set<String> before = windows(client);
			xdotool("mousemove", "84", "197", "mousedown", "3");
			Thread.sleep(1500);
			Set<String> opened = windows(client);
			opened.removeAll(before);
			xdotool("mouseup", "3");
			xdotool("key", "Escape");
			assertFalse(opened.isEmpty(), "no context menu opened on the cockpit");
			// File > Exit of the main window (at the top left corner of the screen)
			Thread.sleep(1000);
			xdotool("mousemove", "20", "10", "click", "1");
			Thread.sleep(1000);
			xdotool("mousemove", "40", "90", "click", "1");
			assertTrue(client.waitFor(60, TimeUnit.SECONDS), "the client did not end after File > Exit");
			assertEquals(0, client.exitValue());
			assertFalse(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("NLS missing message"));
		} finally {
			client.destroy();
			if (!client.waitFor(30, TimeUnit.SECONDS)) {
				client.destroyForcibly();
			}
		}
	}

	/** The first visible window of the client whose title holds the text, or "" when none shows within the time. */
	private static String find(Process client, String title, int seconds) throws Exception {
		long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
		String window = "";
		while (window.isEmpty() && client.isAlive() && System.currentTimeMillis() < deadline) {
			Thread.sleep(1000);
			window = xdotool("search", "--all", "--onlyvisible", "--pid", String.valueOf(client.pid()), "--name", title).split("\\s+")[0];
		}
		return window;
	}

	/** The client's visible windows. */
	private static Set<String> windows(Process client) throws Exception {
		return new HashSet<>(Arrays.asList(xdotool("search", "--all", "--onlyvisible", "--pid", String.valueOf(client.pid()), "--name", "").split("\\s+")));
	}

	private static String xdotool(String... arguments) throws Exception {
		String[] command = new String[arguments.length + 1];
		command[0] = "xdotool";
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		Process process = new ProcessBuilder(command).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		process.waitFor();
		return output;
	}
}
