/*
 * Checks that UpdateFileBundle.getFile resolves a bundle-relative path to the file in the bundle's
 * folder, even when a parent folder's name (bundles) starts with the bundle name.
 */
package com.dynatrace.diagnostics.bootstrap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Version;

class UpdateFileBundleTest {

	@TempDir
	Path dir;

	@Test
	void aFileIsFoundByItsPathInTheBundleWhenAParentFolderStartsWithTheBundleName() throws Exception {
		// The tree is dir/bundles/bundle/META-INF/a.txt, and its getParent is the bundle folder
		// that setFile receives.
		Path bundle = Files.createDirectories(dir.resolve("bundles").resolve("bundle").resolve("META-INF"));
		Path file = Files.write(bundle.resolve("a.txt"), new byte[] { 1 });
		UpdateFileBundle updateBundle = new UpdateFileBundle("bundle", Version.emptyVersion);

		updateBundle.setFile(bundle.getParent().toFile());

		assertEquals(file.toFile(), updateBundle.getFile("/META-INF/a.txt"));
	}
}
