package com.dynatrace.diagnostics.util.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolsTest {

	@TempDir
	File tmp;

	@Test
	void zippedSessionFolderUnzipsRelativeToItsParent() throws Exception {
		File sessions = new File(tmp, "sessions");
		File session = new File(sessions, "s1");
		Files.createDirectories(new File(session, "raw").toPath());
		Files.write(new File(session, "description").toPath(), "d".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(session, "raw/1_c").toPath(), "c".getBytes(StandardCharsets.UTF_8));
		File zip = new File(tmp, "export.zip");

		FileTools.zipDirectoryRec(sessions.getAbsoluteFile(), session, "", zip);

		File target = new File(tmp, "imported");
		FileTools.unzip(target, zip);
		assertEquals("d", new String(Files.readAllBytes(new File(target, "s1/description").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(target, "s1/raw/1_c").isFile());
	}
}
