package com.dynatrace.diagnostics.util.modern;

public class DirectoryUtils {
	public static final char UNIFIED_FILE_SEPARATOR = '/';
	public static final char WINDOWS_FILE_SEPARATOR = '\\';
	
	public static final String DIRECTORY_UP = "../"; //$NON-NLS-1$
	
	private static final char[] separatorsToUnify = new char[]{WINDOWS_FILE_SEPARATOR};

	/**
	 * Concatenates directories using the {@link DirectoryUtils#UNIFIED_FILE_SEPARATOR}.
	 * 
	 * @param directories directories to be concatenated.
	 */
	public static String concatDirectories(String... directories) {
		final StringBuilder sb = new StringBuilder();
		// Parts are joined as given, with no separator trimming. ("a", "b") gives "a/b" and ("a/",
		// "b") gives "a//b"; no arguments give "".
		for (int i = 0; i < directories.length; i++) {
			sb.append(directories[i]);
			if (i < directories.length - 1) {
				sb.append(UNIFIED_FILE_SEPARATOR);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Changes the directories separator character to {@link DirectoryUtils#UNIFIED_FILE_SEPARATOR}.
	 */
	public static String getPlatformIndependentPath(String path) {
		// Only backslashes are rewritten, so a\b becomes a/b.
		for (char separatorToUnify : separatorsToUnify) {
			path = path.replace( separatorToUnify, UNIFIED_FILE_SEPARATOR);
		}
		return path;
	}
}
