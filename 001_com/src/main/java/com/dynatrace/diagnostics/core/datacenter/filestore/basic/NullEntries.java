package com.dynatrace.diagnostics.core.datacenter.filestore.basic;

/**
 * Logical offsets of pool file entries keep 0 for the null entry: the entry at physical offset 0
 * has the logical offset 1, so a logical offset is its physical offset plus one.
 */
public final class NullEntries {

	private NullEntries() {
	}

	public static long correctLogicalToPhysical(long logicalOffset) {
		return logicalOffset - 1;
	}

	public static int correctLogicalToPhysical(int logicalOffset) {
		return logicalOffset - 1;
	}

	public static Long correctPhysicalToLogical(long physicalOffset) {
		return Long.valueOf(physicalOffset + 1);
	}

	public static Integer correctPhysicalToLogical(int physicalOffset) {
		return Integer.valueOf(physicalOffset + 1);
	}

	/** The logical offset of the first entry of a file, in the type of the file's offsets. */
	public static Number getFirstLogicalFilePosition(Class<?> offsetClass) {
		if (offsetClass == Integer.class) {
			return Integer.valueOf(1);
		}
		if (offsetClass == Short.class) {
			return Short.valueOf((short) 1);
		}
		return Long.valueOf(1);
	}
}
