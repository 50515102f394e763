package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The client starts in its Eclipse host through the launch of 012_client and its main window opens on the
 * display; skips without a display.
 */
class ClientWindowTest {

	@Test
	void mainWindowOpensInItsHost() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "needs xdotool");
		// the build's jars; target/classes reaches the platform as the client bundle's class path
		String classPath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
				.filter(entry -> entry.endsWith(".jar")).collect(Collectors.joining(File.pathSeparator));
		// the tests run in target/
		ProcessBuilder launch = new ProcessBuilder("sh", "../012_client/client.sh").redirectErrorStream(true)
				.redirectOutput(new File("client-window-test.log"));
		launch.environment().put("CLIENT_CP", classPath);
		launch.environment().put("CLIENT_HOME", new File("client-window-test").getAbsolutePath());
		Process client = launch.start();
		try {
			String window = "";
			long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(180);
			while (window.isEmpty() && client.isAlive() && System.currentTimeMillis() < deadline) {
				Thread.sleep(1000);
				Process search = new ProcessBuilder("xdotool", "search", "--onlyvisible", "--pid", String.valueOf(client.pid()), "--name", "Dashboard").start();
				window = new String(search.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
				search.waitFor();
			}
			assertFalse(window.isEmpty(), "the main window did not open; see target/client-window-test.log");
			assertTrue(client.isAlive());
		} finally {
			client.destroy();
			if (!client.waitFor(30, TimeUnit.SECONDS)) {
				client.destroyForcibly();
			}
		}
	}
}
