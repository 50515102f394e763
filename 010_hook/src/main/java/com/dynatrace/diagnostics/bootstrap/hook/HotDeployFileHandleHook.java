/*
 * Acts as an Equinox bundle file factory hook. Regular files whose names start with the webui
 * prefix are opened from a temporary copy, so that the original jar can be overwritten while the
 * framework runs. Returning null leaves every other file to the framework's other bundle file
 * factories.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.osgi.baseadaptor.BaseData;
import org.eclipse.osgi.baseadaptor.bundlefile.BundleFile;
import org.eclipse.osgi.baseadaptor.bundlefile.ZipBundleFile;
import org.eclipse.osgi.baseadaptor.hooks.BundleFileFactoryHook;

/**
 * Copies bundle files whose name starts with {@value #webUiBundlePrefix} to a temporary file, so that the
 * bundle can be overwritten at runtime.
 */
public class HotDeployFileHandleHook implements BundleFileFactoryHook {

	/**
	 * Set by the system property com.dynatrace.diagnostics.debugHotDeploy; it only switches on the
	 * copy log message.
	 */
	public static final boolean debugHotDeploy = Boolean.getBoolean("com.dynatrace.diagnostics.debugHotDeploy");
	private static final String webUiBundlePrefix = "com.dynatrace.diagnostics.webui";
	private static final BootstrapLogger logger = BootstrapLogger.getLogger();

	@Override
	public BundleFile createBundleFile(Object basefile, BaseData data, boolean base) throws IOException {
		if (!(basefile instanceof File)) {
			return null;
		}
		File file = (File) basefile;
		// Directories are skipped. A bundle named "com.dynatrace.diagnostics.webui_1.0.jar" is
		// copied to a temporary file whose name starts with that name plus "_" and ends with
		// ".hotDeployTmp".
		if (file.isFile() && file.getName().startsWith(webUiBundlePrefix)) {
			Path tmpFile = Files.createTempFile(file.getName() + "_", ".hotDeployTmp");
			// Every call makes a new copy, and the copies are removed only when the JVM exits.
			tmpFile.toFile().deleteOnExit();
			Files.copy(file.toPath(), tmpFile, StandardCopyOption.REPLACE_EXISTING);
			if (debugHotDeploy) {
				logger.info(String.format("Copied bundle file '%s' to '%s' - to allow overwriting of the bundle at runtime", file.getAbsolutePath(), tmpFile.toAbsolutePath()));
			}
			return new ZipBundleFile(tmpFile.toFile(), data, null);
		} else
			return null;
	}
}
