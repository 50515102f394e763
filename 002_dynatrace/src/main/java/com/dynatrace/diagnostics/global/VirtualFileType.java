package com.dynatrace.diagnostics.global;

/**
 * Groups of files a server component offers for download (e.g. in support archives). The
 * ordinal travels in requests ({@link #fromOrd(int)}): new constants go at the end.
 */
public enum VirtualFileType {
	logfiles,
	configfiles,
	debugfiles,
	sessions,
	serversession,
	componentproperties;

	private static final VirtualFileType[] VALUES = values();

	/**
	 * The type of the given ordinal, {@link #logfiles} for an ordinal out of range.
	 */
	/** The directory of files of this kind in a support archive. */
	public String getArchiveSubDirectory() {
		return name();
	}

	public static VirtualFileType fromOrd(int ordinal) {
		if (ordinal < 0 || ordinal >= VALUES.length) {
			return logfiles;
		}
		return VALUES[ordinal];
	}
}
