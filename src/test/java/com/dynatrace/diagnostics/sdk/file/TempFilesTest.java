/*
 * Tests the temporary file helpers with a manager rooted in JUnit's per-test folder. A temp
 * directory lies under that root and holds new files until it is closed. A temp file disappears on
 * close. Creating a file fails once its directory has been deleted.
 */
package com.dynatrace.diagnostics.sdk.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.util.modern.TemporaryFileManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TempFilesTest {

	@TempDir
	File root;

	@Test
	void tempDirHoldsNewFilesUntilClosed() throws IOException {
		TemporaryFileManager manager = new TemporaryFileManager(root);
		File dir;
		File file;
		// The fully qualified name avoids a clash with JUnit's TempDir annotation imported above.
		try (com.dynatrace.diagnostics.sdk.file.TempDir tempDir = TempFiles.newTempDir(manager)) {
			dir = tempDir.getTempFile();
			assertTrue(dir.isDirectory());
			assertTrue(dir.getAbsolutePath().startsWith(root.getAbsolutePath()), dir.getAbsolutePath());

			file = tempDir.newFile("abc");
			Files.write(file.toPath(), new byte[] { 1, 2, 3 });
			assertEquals(dir, file.getParentFile());
			// The given name "abc" is not the whole file name: the created file ends in .tmp.
			assertTrue(file.getName().endsWith(".tmp"));
		}
		// Closing the directory removed both the folder and the file created in it.
		assertFalse(dir.exists());
		assertFalse(file.exists());
	}

	@Test
	void tempFileIsReleasedOnClose() throws IOException {
		TemporaryFileManager manager = new TemporaryFileManager(root);
		TempFile tempFile = TempFiles.newTempFile(manager);
		File file = tempFile.getTempFile();
		Files.write(file.toPath(), new byte[] { 4 });
		assertTrue(file.exists());

		tempFile.close();
		assertFalse(file.exists());
	}

	@Test
	void newFileFailsOnceTheFolderIsGone() throws IOException {
		com.dynatrace.diagnostics.sdk.file.TempDir tempDir = TempFiles.newTempDir(new TemporaryFileManager(root));
		// delete removes the folder without closing the object, so newFile can still be called and
		// is expected to throw IOException.
		tempDir.delete();
		assertThrows(IOException.class, () -> tempDir.newFile("abc"));
	}
}
