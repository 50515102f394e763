/*
 * Tests FileTools on a temporary folder. It covers zipping a session folder and unzipping it
 * elsewhere, a copy whose target is the file's own folder, and a filtered directory copy into a
 * folder that does not exist yet.
 */
package com.dynatrace.diagnostics.util.modern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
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

		// Zips s1 with entry names relative to sessions, so the archive holds s1/description and
		// s1/raw/1_c.
		FileTools.zipDirectoryRec(sessions.getAbsoluteFile(), session, "", zip);

		File target = new File(tmp, "imported");
		// Unzipping into a new folder recreates the archive's relative paths under it.
		FileTools.unzip(target, zip);
		assertEquals("d", new String(Files.readAllBytes(new File(target, "s1/description").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(target, "s1/raw/1_c").isFile());
	}

	@Test
	void copyIntoTheFilesOwnFolderKeepsTheFile() throws Exception {
		File file = new File(tmp, "a.txt");
		Files.write(file.toPath(), "data".getBytes(StandardCharsets.UTF_8));

		// Copying a.txt into tmp would copy it onto itself, so the call must throw IOException and
		// leave the content "data" intact.
		assertThrows(IOException.class, () -> FileTools.copyFileByNIO(file, tmp));
		assertEquals("data", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	void filteredCopyIntoNewFolderKeepsEveryFile() throws Exception {
		File src = new File(tmp, "src");
		Files.createDirectories(src.toPath());
		Files.write(new File(src, "a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(src, "b.txt").toPath(), "b".getBytes(StandardCharsets.UTF_8));
		File dest = new File(tmp, "dest");

		// dest does not exist before the copy, so the copy must create it, and the File::isFile
		// filter lets both text files through.
		FileTools.copyDirectory(src, dest, File::isFile, null);

		assertEquals("a", new String(Files.readAllBytes(new File(dest, "a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals("b", new String(Files.readAllBytes(new File(dest, "b.txt").toPath()), StandardCharsets.UTF_8));
	}
}
