/*
 * Writes dtclient.ini into the folder returned by HeadlessClientPlatform.start(), then reads and
 * sets the client mode through ClientIniFileManager. The first test reads simple, writes
 * monitoring, and checks that the mode line changes while other lines stay. The second shows that
 * an unknown value or a missing mode line reads as full, and that a newly written mode line goes
 * right after -vmargs.
 */
package com.dynatrace.diagnostics.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The client's ini file (dtclient.ini, one folder above the install location): the client mode is
 * read from its -D line and written back into it.
 */
class ClientIniFileManagerTest {

	/**
	 * Lines are joined and ended with the platform separator, and the assertions expect the
	 * rewritten file to use it too.
	 */
	private static final String NL = System.getProperty("line.separator");

	private static File writeIni(String... lines) throws Exception {
		File ini = new File(HeadlessClientPlatform.start(), "dtclient.ini");
		// Replaces the whole file each time, which is how the second test switches from one ini to
		// another.
		Files.write(ini.toPath(), (String.join(NL, lines) + NL).getBytes(StandardCharsets.UTF_8));
		return ini;
	}

	@Test
	void clientModeIsReadAndWrittenBack() throws Exception {
		File ini = writeIni("-startup", "plugins/launcher.jar", "-vmargs", "-Xmx512m",
				"-Dcom.dynatrace.diagnostics.client.mode=simple");

		ClientIniFileManager manager = new ClientIniFileManager();
		assertEquals(ClientMode.simple, manager.getClientMode());

		// The mode is written to disk right away; the file is read back next to check it.
		manager.setClientMode(ClientMode.monitoring);

		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("-Dcom.dynatrace.diagnostics.client.mode=monitoring" + NL), text);
		assertTrue(text.contains("-Xmx512m" + NL), text);
		// A new manager reads the file again, so this checks what was written, not a cached value.
		assertEquals(ClientMode.monitoring, new ClientIniFileManager().getClientMode());
	}

	@Test
	void missingOrUnknownModeIsFullAndAWrittenModeGoesBelowVmargs() throws Exception {
		// A mode value that names no ClientMode falls back to full.
		writeIni("-vmargs", "-Dcom.dynatrace.diagnostics.client.mode=nosuchmode");
		assertEquals(ClientMode.full, new ClientIniFileManager().getClientMode());

		// This ini has a -vmargs line but no mode line, so the mode must be added rather than
		// replaced.
		File ini = writeIni("-startup", "plugins/launcher.jar", "-vmargs", "-Xmx512m");
		ClientIniFileManager manager = new ClientIniFileManager();
		assertEquals(ClientMode.full, manager.getClientMode());

		manager.setClientMode(ClientMode.simple);

		String text = new String(Files.readAllBytes(ini.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("-vmargs" + NL + "-Dcom.dynatrace.diagnostics.client.mode=simple" + NL), text);
		assertEquals(ClientMode.simple, new ClientIniFileManager().getClientMode());
	}
}
