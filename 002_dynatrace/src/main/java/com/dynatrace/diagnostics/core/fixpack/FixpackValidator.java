/*
 * Runs static checks on a fixpack before it is installed, and reports each failure by throwing
 * FixpackInstallerContentValidatorException with a bilingual message. validateFixPackFile checks
 * that the archive opens and has a manifest. validateInstallerParseResult checks the required
 * fields of the parsed installer content. validateResources checks each declared resource and
 * opens core bundle jars to read their version. validateFixPackVersion and validateFixPack compare
 * the fixpack against the running server version and against the fixpack currently in use. Most
 * failures go through throwValidationError, which logs the English text as a warning before
 * throwing.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.BaseFixpackCenter;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.core.plugins.infrastructure.BundleValidator;
import com.dynatrace.diagnostics.global.Resource;
import com.dynatrace.diagnostics.sdk.ui.utils.BilingualMessage;
import com.dynatrace.diagnostics.util.compatible.Version;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Objects;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

/**
 * Validation methods for fixpacks
 */
public final class FixpackValidator {
	
	/**
	 * When this debug flag is true, validateFixPackVersion returns at once and skips both of its
	 * version comparisons; the value is read on every call through getValue().
	 */
	private static final DebugFlagUtils.DebugFlag disableVersionCheck = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.fixpacks.disableInstallationVersionCheck", false);
	/**
	 * Read once when the class loads and used only as a message parameter in the two version
	 * errors.
	 */
	private static final String serverName = Version.getServerName();
	private static final Logger log = Logger.getLogger(FixpackValidator.class.getName());
	
	/**
	 * No instances of this class should be created
	 */
	private FixpackValidator() {}
	
	/**
	 * Checks content of installercontent.xml
	 *  
	 * @param installerContent content of installercontent.xml
	 */
	public static void validateInstallerParseResult(FixpackInstallerParserResult installerContent) throws FixpackInstallerContentValidatorException {
		// A null argument fails here with NullPointerException, not with the validator exception.
		Objects.requireNonNull(installerContent, "Parameter installerContent must not be null");

		// The fields are checked in order and the first missing one throws, so later fields are
		// not examined; an empty name counts the same as a null name.
		if (installerContent.getName() == null || installerContent.getName().isEmpty()) {
			log.warning("No name of Fixpack in installercontent.xml specified");
			throwCorruptedInstallation();
		}
		
		if (installerContent.getType() == null) {
			log.warning("No type specified for Fixpack in installercontent.xml");
			throwCorruptedInstallation();
		}
		
		if (installerContent.getFixPackVersion() == null) {
			log.warning("No Fixpack version specified in installercontent.xml");
			throwCorruptedInstallation();
		}
		
		if (installerContent.getBaseVersion() == null) {
			log.warning("No base version for Fixpack specified in installercontent.xml");
			throwCorruptedInstallation();
		}
	}
	
	/**
	 * Takes no message parameters and does not log, so each caller logs its specific cause before
	 * calling it.
	 */
	private static void throwCorruptedInstallation() throws FixpackInstallerContentValidatorException {
		throw new FixpackInstallerContentValidatorException(
				BilingualMessage.newBilingualMessage(InstallationChangeCommandMessages.FixpackValidator_CORRUPTED_FIXPACK_INSTALLATION_FILE_STATUS_MESSAGE));
	}
	
	/**
	 * Validates resources referenced from installercontent.xml
	 *
	 * @param installerDir directory containing the installer
	 */
	public static void validateResources(FixpackInstallerContent content, File installerDir) throws FixpackInstallerContentValidatorException {
		// Null content fails with NullPointerException; a null or empty resource list means there
		// is nothing to validate, and the method returns normally.
		Objects.requireNonNull(content);
		Collection<com.dynatrace.diagnostics.global.Resource> resources = content.getResources();
		if ((resources == null) || resources.isEmpty()) {
			return;
		}
		for (com.dynatrace.diagnostics.global.Resource resource : resources) {
			// check basic setup
			if (resource == null) {
				// Null entries are skipped without error.
				continue;
			}
			
			// check name
			if (resource.getName() == null || resource.getName().isEmpty()) {
				// throwValidationError always throws, so a resource with a missing name never
				// reaches the later checks.
				throwValidationError(InstallationChangeCommandMessages.FixpackValidator_INVALID_NAME_OF_FIXPACK_RESOURCE_STATUS_MESSAGE);
			}
			
			// check type
			if (resource.getType() == null) {
				// This check must come before the switch below, because switching on a null enum
				// would throw NullPointerException instead of a validation error.
				throwValidationError(InstallationChangeCommandMessages.FixpackValidator_MISSING_TYPE_FIXPACK_RESOURCE_ERROR_MESSAGE, resource.getName());
			}
			
			// check instance target
			if (resource.getInstances() == null || resource.getInstances().length == 0) {
				throwValidationError(InstallationChangeCommandMessages.FixpackValidator_MISSING_INSTANCE_TARGET_ERROR_MESSAGE, resource.getName());
			}
			
			// check tdir
			switch (resource.getType()) {
			// Core bundles are jar files in the installer directory, and their version is checked
			// against the fixpack version; agentRes resources get no further check; every other
			// type must declare a target directory.
			case coreBundle:
				validateResourceFile(resource, installerDir, content.getFixPackVersion());
				break;
			case agentRes:
				break;
			default:
				validateTargetDir(resource);
				break;
			}
		}
	}
	
	private static void validateTargetDir(com.dynatrace.diagnostics.global.Resource resource) throws FixpackInstallerContentValidatorException {
		// Only presence is checked; the directory itself is not looked up on disk.
		if (resource.getTargetDir() == null) {
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_MISSING_TARGET_DIRECTORY_FIXPACK_RESCOURCE_ERROR_MESSAGE, resource.getName());
		}
	}
	
	private static void validateResourceFile(com.dynatrace.diagnostics.global.Resource resource, File base, com.dynatrace.diagnostics.util.modern.Version version) throws FixpackInstallerContentValidatorException {
		BundleValidator validator = new BundleValidator();
		// The resource name is resolved as a path relative to the installer directory.
		File bundleFile = new File(base, resource.getName());
		if (!bundleFile.exists()) {
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_MISSING_FIXPACK_RESOURCE_FILE_ERROR_MESSAGE, bundleFile.getAbsolutePath());
		}
		
		// Starts as null so the finally block can still run if the JarFile constructor throws;
		// closeQuietly ignores null.
		JarFile jarFile = null;
		
		try {
			jarFile = new JarFile(bundleFile);
			// check bundle version
			com.dynatrace.diagnostics.util.modern.Version bundleVersion = validator.getBundleVersion(jarFile);
			// The validator exception thrown here is not an IOException, so the catch below does
			// not swallow it; it propagates after the finally block closes the jar.
			if (bundleVersion == null) {
				throwValidationError(InstallationChangeCommandMessages.FixpackValidator_UNVERSIONED_FIXPACK_RESOURCE_FILE_ERROR_MESSAGE, resource.getName());
			}
			
			// check if bundle version is right version
			if (isVersionMismatch(validator.getBundleNameForJar(jarFile), bundleVersion, version)) {
				// Only the util bundle must match; a core bundle with any other symbolic name
				// passes whatever its version.
				throwValidationError(InstallationChangeCommandMessages.FixpackValidator_VERSION_UTIL_BUNDLE_DOES_NOT_MATCH_ERROR_MESSAGE
						, "com.dynatrace.diagnostics.util", bundleVersion, version);
			}
			
		} catch (IOException e) {
			// Any read failure, whether opening the jar or reading its version or name, becomes
			// this error naming the resource; the IOException is not attached as the cause.
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_READING_FIXPACK_RESOURCE_FILE_ERROR_MESSAGE, resource.getName());
		} finally {
			// Runs on every path, including the validation throws inside the try, so the jar is
			// never left open.
			IOUtils.closeQuietly(jarFile);
		}
	}

	private static boolean isVersionMismatch(String bundleSymbolicName, com.dynatrace.diagnostics.util.modern.Version version, com.dynatrace.diagnostics.util.modern.Version  desiredVersion) {
		// The constant is on the left of equals, so a null symbolic name gives false rather than
		// an exception; versions are compared with equals, so any difference at all counts as a
		// mismatch.
		if("com.dynatrace.diagnostics.util".equals(bundleSymbolicName) && !version.equals(desiredVersion)) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	/**
	 * Checks version the Fixpack installation file specifies and additional properties
	 */
	public static void validateFixPackVersion(FixpackInstallerContent installerContent) throws FixpackInstallerContentValidatorException {
		// The flag is checked before the null check, so with the flag on even a null argument
		// passes.
		if (disableVersionCheck.getValue()) {
			return;
		}

		Objects.requireNonNull(installerContent, "Parameter installerContent must not be null");
		
		// The base version is optional. When it is present, the error fires if the server's
		// original version is lower than the base version the fixpack requires.
		if (installerContent.getBaseVersion() != null
			&& BaseFixpackCenter.getInstance().getOriginalVersion().isVersionLess(installerContent.getBaseVersion())) {
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_MINIMUM_REQUIRED_SERVER_VERSION_NOT_MATCHED_ERROR_MESSAGE,
					serverName, BaseFixpackCenter.getInstance().getOriginalVersion(), installerContent.getBaseVersion());
		}
		
		// The fixpack must be strictly newer than the running version. If the current version
		// equals the fixpack version, or is higher, installation is rejected.
		if (com.dynatrace.diagnostics.util.modern.Version.current.isVersionGreaterOrEqual(installerContent.getFixPackVersion())) {
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_FIXPACK_VERSION_MISMATCH_ERROR_MESSAGE, serverName, installerContent.getFixPackVersion(), com.dynatrace.diagnostics.util.modern.Version.current);
		}
	}
	
	/**
	 * Basic validation of the fixpack installation file
	 * 
	 * @param fixpackFile the fix pack file to check
	 */
	public static void validateFixPackFile(File fixpackFile) throws FixpackInstallerContentValidatorException {
		// A missing file throws directly, so unlike throwValidationError nothing is logged.
		if (!fixpackFile.exists()) {
			throw new FixpackInstallerContentValidatorException(
					BilingualMessage.newBilingualMessage(InstallationChangeCommandMessages.FixpackValidator_INSTALLATION_FILE_NOT_FOUND_ERROR_MESSAGE, fixpackFile.getAbsolutePath()));
		}
		
		JarFile jar = null;
		Manifest manifest = null;
		
		try {
			// Only the manifest is read; the archive's other entries are not inspected.
			jar = new JarFile(fixpackFile);
			manifest = jar.getManifest();
		} catch (IOException e) {
			// An unreadable archive is wrapped with the IOException kept as the cause.
			throw new FixpackInstallerContentValidatorException(
					BilingualMessage.newBilingualMessage(InstallationChangeCommandMessages.FixpackValidator_READING_FIXPACK_FILE_ERROR_MESSAGE, fixpackFile.getAbsolutePath())
					, e);
		} finally {
			// The jar is closed before the manifest check; the Manifest object stays usable after
			// close.
			IOUtils.closeQuietly(jar);
		}
		
		// getManifest returns null when the archive has no manifest entry.
		if (manifest == null) {
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_NO_FIXPACK_MANIFEST_ERROR_MESSAGE);
		}
	}
	
	/**
	 * Check Fixpack validity aside from information contained in the installation file
	 * 
	 * @param installerContent installer content
	 * @param fixpackCenter the FixpackCenter of the dt server
	 */
	public static void validateFixPack(FixpackInstallerContent installerContent, FixpackCenter fixpackCenter) throws FixpackInstallerContentValidatorException {
		final com.dynatrace.diagnostics.util.modern.Version fixPackVersion = installerContent.getFixPackVersion();
		// Checked first because the comparison below calls toString on this version.
		if (fixPackVersion == null) {
			throw new FixpackInstallerContentValidatorException(
					BilingualMessage.newBilingualMessage(InstallationChangeCommandMessages.FixpackValidator_UNKNOWN_FIXPACK_VERSION_STATUS_MESSAGE));
		}
		
		final FixpackInfo usedFixpack = fixpackCenter.getActiveUsedFixpack();
		// A null result means no fixpack is active and used, so the check passes. Otherwise the
		// used fixpack's id is compared as a string with the version's toString, and equality
		// means the fixpack being installed is the one in use.
		if (usedFixpack != null && usedFixpack.getId().equals(installerContent.getFixPackVersion().toString())) {
			throwValidationError(InstallationChangeCommandMessages.FixpackValidator_FIXPACK_CURRENTLY_IN_USE_STATUS_MESSAGE, fixPackVersion.toString());
		}
	}
	
	/**
	 * Declared as returning void but never returns normally; callers rely on this to stop at the
	 * first failure. The message is built once, and the same object supplies both the log text and
	 * the exception.
	 */
	private static void throwValidationError(String englishMessage, Object... params) throws FixpackInstallerContentValidatorException {
		BilingualMessage msg = BilingualMessage.newBilingualMessage(englishMessage, params);
		log.warning(msg.getEnglishMessage());
		throw new FixpackInstallerContentValidatorException(msg);
	}
}
