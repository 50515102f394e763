package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The client's menu bar holds File and then Help: Help > About... opens the About dialog, and the client's log of
 * the start holds no missing message text; skips without a display.
 */
class ClientHelpMenuTest {

	@Test
	void helpAboutOpensTheAboutDialog() throws Exception {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		assumeTrue(new File("/usr/bin/xdotool").canExecute(), "needs xdotool");
		String classPath = Arrays.stream(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")).split(File.pathSeparator))
				.filter(entry -> entry.endsWith(".jar")).collect(Collectors.joining(File.pathSeparator));
		File log = new File("client-help-menu-test.log");
		ProcessBuilder launch = new ProcessBuilder("sh", "../012_client/client.sh").redirectErrorStream(true).redirectOutput(log);
		launch.environment().put("CLIENT_CP", classPath);
		launch.environment().put("CLIENT_HOME", new File("client-help-menu-test").getAbsolutePath());
		Process client = launch.start();
		try {
			assertFalse(find(client, " - ", 180).isEmpty(), "the main window did not open; see target/client-help-menu-test.log");
			// OK of the notice that the Welcome dashboard is not there
			String seen = "";
			for (int polls = 0, steady = 0; polls < 90 && steady < 3; polls++) {
				Thread.sleep(1000);
				String notice = find(client, "Restore Dashboards", 1);
				steady = !notice.isEmpty() && notice.equals(seen) ? steady + 1 : 0;
				seen = notice;
				if (steady == 3) {
					clickBottomRight(notice);
				}
			}
			// Help (right of File) > About... (its last entry of the client's own)
			xdotool("mousemove", "62", "10", "click", "1");
			Thread.sleep(1000);
			xdotool("mousemove", "110", "189", "click", "1");
			String about = find(client, "About ", 30);
			assertFalse(about.isEmpty(), "Help > About... opened no About dialog");
			clickBottomRight(about);
			Thread.sleep(1000);
			assertTrue(find(client, "About ", 1).isEmpty(), "the About dialog did not close with OK");
			// File > Exit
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

	/** Clicks the OK button at the bottom right of the window. */
	private static void clickBottomRight(String window) throws Exception {
		String[] geometry = xdotool("getwindowgeometry", "--shell", window).split("\\s+");
		int x = Integer.parseInt(geometry[1].substring(2)), y = Integer.parseInt(geometry[2].substring(2));
		int width = Integer.parseInt(geometry[3].substring(6)), height = Integer.parseInt(geometry[4].substring(7));
		xdotool("mousemove", String.valueOf(x + width - 67), String.valueOf(y + height - 33), "click", "1");
		Thread.sleep(2000);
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
