package com.dynatrace.diagnostics.util.modern;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Replaces the garbage collector selection among the VM arguments (after "-vmargs") of an ini file.
 */
final class GCSettingsHelper {

	/** the JVM arguments that select a garbage collector; a line starting with one of them is replaced */
	static final String[] GcArguments = { "-XX:+UseSerialGC", "-XX:+UseParallelGC", "-XX:+UseParallelOldGC", "-XX:+UseParNewGC",
			"-XX:+UseConcMarkSweepGC", "-XX:+UseG1GC" };

	private GCSettingsHelper() {
	}

	/**
	 * @return the JVM arguments of the configuration, null for none
	 */
	static String[] getGCSettings(GarbageCollectorConfiguration gc) {
		return gc == null ? null : gc.getJvmArguments();
	}

	/**
	 * @return false if exactly the given settings already select the collector in the contents
	 */
	static boolean shouldGCSettingsBeReplaced(String[] gcSettings, String contents) {
		List<String> present = new ArrayList<String>();
		for (String line : contents.split("\\r?\\n")) {
			String trimmed = line.trim();
			if (startsWithAny(trimmed, GcArguments)) {
				present.add(trimmed);
			}
		}
		return !(present.size() == gcSettings.length && present.containsAll(Arrays.asList(gcSettings)));
	}

	/**
	 * Drops the lines starting with one of the arguments to replace and puts the settings right
	 * after the "-vmargs" line (which is added at the end if missing).
	 * 
	 * @return the new contents
	 */
	static String replaceGCValues(StringBuilder contents, String[] argumentsToReplace, String[] gcSettings) {
		List<String> lines = new ArrayList<String>();
		int vmArgsIndex = -1;
		for (String line : contents.toString().split("\\r?\\n", -1)) {
			String trimmed = line.trim();
			if (startsWithAny(trimmed, argumentsToReplace)) {
				continue;
			}
			if (vmArgsIndex == -1 && trimmed.equals(IniFileParser.VM_ARGUMENTS_PARAMETERS)) {
				vmArgsIndex = lines.size();
			}
			lines.add(line);
		}
		// a trailing line separator leaves an empty last element
		boolean endsWithNewLine = !lines.isEmpty() && lines.get(lines.size() - 1).isEmpty();
		if (endsWithNewLine) {
			lines.remove(lines.size() - 1);
		}
		if (vmArgsIndex == -1) {
			lines.add(IniFileParser.VM_ARGUMENTS_PARAMETERS);
			vmArgsIndex = lines.size() - 1;
		}
		lines.addAll(vmArgsIndex + 1, Arrays.asList(gcSettings));

		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append(IniFileParser.LINE_SEPARATOR);
		}
		return sb.toString();
	}

	private static boolean startsWithAny(String line, String[] prefixes) {
		for (String prefix : prefixes) {
			if (line.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}
}
