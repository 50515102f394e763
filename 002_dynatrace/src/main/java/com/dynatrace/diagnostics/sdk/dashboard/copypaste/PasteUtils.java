package com.dynatrace.diagnostics.sdk.dashboard.copypaste;

import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Helpers for pasting configurations next to existing ones.
 */
public final class PasteUtils {

	private PasteUtils() {
	}

	/**
	 * Names a pasted copy as the pasted configurations are named elsewhere: "Copy of NAME", then
	 * "Copy of NAME (1)", "Copy of NAME (2)" ... until no reference has the name as its key.
	 */
	public static String findUniqueCopyNameForReferenceObject(String name, Collection<? extends ReferenceObjectInterface<?>> existing) {
		Set<String> taken = new HashSet<String>();
		for (ReferenceObjectInterface<?> reference : existing) {
			if (reference != null) {
				taken.add(reference.getKeyId());
			}
		}
		String copyName = "Copy of " + name;
		for (int i = 1; taken.contains(copyName); i++) {
			copyName = "Copy of " + name + " (" + i + ")";
		}
		return copyName;
	}
}
