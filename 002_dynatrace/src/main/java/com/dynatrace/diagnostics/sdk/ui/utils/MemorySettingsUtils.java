package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.MemoryCategory;

/**
 * Memory settings of the running process.
 */
public class MemorySettingsUtils {

	/**
	 * @return the memory category the process was started with (system property
	 *         {@link MemoryCategory#MEMORY_MODEL_VM_ARGUMENTS}), or the default category when it
	 *         names none
	 */
	public static MemoryCategory getRequiredMemoryCategory() {
		MemoryCategory category = MemoryCategory.fromSerializationString(System.getProperty(MemoryCategory.MEMORY_MODEL_VM_ARGUMENTS));
		return category != null ? category : MemoryCategory.getDefault();
	}
}
