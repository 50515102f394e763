package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
 * The client starts in its Eclipse host through the launch of 012_client, its main window opens on the display,
 * and File > Exit ends it with exit code 0; skips without a display.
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
			String window = find(client, " - ", 180);
			assertFalse(window.isEmpty(), "the main window did not open; see target/client-window-test.log");
			// answer the client's notice that the Welcome dashboard it restores is not there, as a user would: OK of the
			// "Restore Dashboards" window that stays (its progress window of the same title goes by itself)
			String seen = "";
			for (int polls = 0, steady = 0; polls < 90 && steady < 3; polls++) {
				Thread.sleep(1000);
				String notice = find(client, "Restore Dashboards", 1);
				steady = !notice.isEmpty() && notice.equals(seen) ? steady + 1 : 0;
				seen = notice;
				if (steady == 3) {
					String[] geometry = xdotool("getwindowgeometry", "--shell", notice).split("\\s+");
					int x = Integer.parseInt(geometry[1].substring(2)), y = Integer.parseInt(geometry[2].substring(2));
					int width = Integer.parseInt(geometry[3].substring(6)), height = Integer.parseInt(geometry[4].substring(7));
					xdotool("mousemove", String.valueOf(x + width - 67), String.valueOf(y + height - 33), "click", "1");
					Thread.sleep(2000);
				}
			}
			// File > Exit of the main window (at the top left corner of the screen)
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

	/** The first visible window of the client whose title holds the text, or "" when none shows within the time. */
	static String find(Process client, String title, int seconds) throws Exception {
		long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
		String window = "";
		while (window.isEmpty() && client.isAlive() && System.currentTimeMillis() < deadline) {
			Thread.sleep(1000);
			window = xdotool("search", "--all", "--onlyvisible", "--pid", String.valueOf(client.pid()), "--name", title).split("\\s+")[0];
		}
		return window;
	}

	static String xdotool(String... arguments) throws Exception {
		String[] command = new String[arguments.length + 1];
		command[0] = "xdotool";
		System.arraycopy(arguments, 0, command, 1, arguments.length);
		Process process = new ProcessBuilder(command).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		process.waitFor();
		return output;
	}
}
