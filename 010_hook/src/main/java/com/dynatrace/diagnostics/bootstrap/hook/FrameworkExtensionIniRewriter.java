/*
 * Edits the lines of a launcher ini file in memory. The file is read once as UTF-8, then
 * addExtension and setSplashBranding each rewrite one -D argument that follows "-vmargs", and save
 * writes the current lines back. isModified compares against the lines as read, so a caller can
 * skip the write.
 */
package com.dynatrace.diagnostics.bootstrap.hook;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

class FrameworkExtensionIniRewriter {

	private static final String vmArgsMarker = "-vmargs";
	/**
	 * New arguments are inserted just before this line.
	 */
	private static final String eofMarker = "-Deof=eof";
	private static final String extensionsPrefix = "-Dosgi.framework.extensions=";
	private static final String splashPathPrefix = "-Dosgi.splashPath=";

	private final Path iniPath;
	/**
	 * Unmodifiable. currentLines starts as this same list and is replaced by a fresh copy on each
	 * edit, never changed in place.
	 */
	private final List<String> originalLines;
	private List<String> currentLines;

	FrameworkExtensionIniRewriter(Path iniPath) {
		try {
			this.iniPath = iniPath;
			this.originalLines = Collections.unmodifiableList(Files.readAllLines(iniPath, StandardCharsets.UTF_8));
			this.currentLines = originalLines;
		} catch (IOException e) {
			throw new IllegalArgumentException(String.format("The ini file '%s' could not be read", iniPath.toAbsolutePath()), e);
		}
	}

	/**
	 * Backslashes become forward slashes before use. A missing "-vmargs" section surfaces as an
	 * IllegalStateException without the ParseException as its cause.
	 */
	void addExtension(String bootstrapHookDir) {
		try {
			currentLines = addFrameworkExtension(currentLines, normalizePath(bootstrapHookDir));
		} catch (ParseException e) {
			throw new IllegalStateException(String.format("Could not adatp ini file '%s'", iniPath.toAbsolutePath()));
		}
	}

	/**
	 * The branding bundle name is the entry that rewriteEntry looks for inside an existing splash
	 * path value.
	 */
	void setSplashBranding(String originalSplashPathDir) {
		try {
			currentLines = insertOrReplaceArgument(splashPathPrefix,
					"com.dynatrace.diagnostics.client.branding", currentLines,
					normalizePath(originalSplashPathDir));
		} catch (ParseException e) {
			throw new IllegalStateException(String.format("Could not adatp ini file '%s'", iniPath.toAbsolutePath()));
		}
	}

	private static String normalizePath(String path) {
		return path.replace('\\', '/');
	}

	static List<String> addFrameworkExtension(List<String> initArgs, String bundleDir) throws ParseException {
		return insertOrReplaceArgument(extensionsPrefix,
				"com.dynatrace.diagnostics.bootstrap.hook", initArgs,
				bundleDir);
	}

	/**
	 * Works on a copy of the lines and ignores every line before "-vmargs". The first line
	 * starting with the key is rewritten; otherwise the argument goes before "-Deof=eof" or before
	 * the last line. For example, ["-vmargs", "-Xmx512m", "-Deof=eof"] with "/hook" becomes
	 * ["-vmargs", "-Xmx512m", "-Dosgi.framework.extensions=/hook", "-Deof=eof"].
	 */
	private static List<String> insertOrReplaceArgument(String argumentKey,
			String argumentValuePart, List<String> initArgs, String bundleDir) throws ParseException {
		List<String> args = new ArrayList<>(initArgs);
		boolean isVmArg = false;

		for (int i = 0; i < args.size(); i++) {
			String argument = args.get(i);
			if (argument.equals(vmArgsMarker)) {
				isVmArg = true;
				continue;
			}

			if (!isVmArg) {
				continue;
			}

			// If setting exists already, change it
			if (argument.startsWith(argumentKey)) {
				String newValue = rewriteEntry(argumentKey, argumentValuePart, argument, bundleDir);
				args.set(i, newValue);
				break;
			}

			// End marker or last line reached, add the argument before it
			if (argument.equals(eofMarker) || isAtEnd(i, args.size())) {
				args.add(i, argumentKey + bundleDir);
				break;
			}

		}
		// The ParseException carries the number of input lines as its error offset.
		if (!isVmArg) {
			throw new ParseException(String.format("Could not find VM argument section (started by '%s')", vmArgsMarker), initArgs.size());
		}

		return args;
	}

	private static boolean isAtEnd(int pos, int size) {
		return pos + 1 == size;
	}

	/**
	 * Strips the prefix, treats the remainder as a bundle start list, and lets
	 * ExtensionBundleStartCustomizer replace the bundle's "reference:" entry or prepend the
	 * directory. The prefix is then put back in front.
	 */
	private static String rewriteEntry(String prefixToReplace, String expectedNameInsideEntry, String currentEntry, String bundleDir) {
		String sanitizedEntry = currentEntry.replaceFirst(prefixToReplace, "");
		ExtensionBundleStartCustomizer customizer = new ExtensionBundleStartCustomizer(sanitizedEntry);
		customizer.addReference(expectedNameInsideEntry, bundleDir);
		String value = customizer.build();
		return prefixToReplace + value;
	}

	/**
	 * Compares the lists by content, so an edit that produces identical lines counts as
	 * unmodified.
	 */
	boolean isModified() {
		Objects.requireNonNull(currentLines, "The method 'adaptBootstrapHookEntry' must be called before this method can be invoked");

		return !originalLines.equals(currentLines);
	}

	/**
	 * Writes even when nothing changed; a caller can check isModified first.
	 */
	void save() throws IOException {
		Objects.requireNonNull(currentLines, "The method 'adaptBootstrapHookEntry' must be called before this method can be invoked");

		Files.write(iniPath, currentLines, StandardCharsets.UTF_8);
	}

	/**
	 * Returns the live list, which is the unmodifiable original until the first edit.
	 */
	Collection<String> getLines() {
		return currentLines;
	}

}
