package com.dynatrace.diagnostics.sdk.memento;

import java.util.Collection;
import java.util.Set;

/**
 * Helpers to keep collections in mementos.
 */
public final class MementoUtils {

	private static final String ENTRY = "entry";
	private static final String VALUE = "value";

	private MementoUtils() {
	}

	/**
	 * Stores the strings as children of a child typed key.
	 */
	public static void putStringSet(final MementoInterface memento, final Collection<String> values, final String key) {
		MementoInterface setMemento = memento.createChild(key);
		if (values != null) {
			for (String value : values) {
				setMemento.createChild(ENTRY).putString(VALUE, value);
			}
		}
	}

	/**
	 * Adds the strings stored by {@link #putStringSet} to target and returns it; target stays as
	 * it is when the memento holds no such set.
	 */
	public static <S extends Set<String>> S getStringSet(final MementoInterface memento, final String key, final S target) {
		MementoInterface setMemento = memento.getChild(key);
		if (setMemento != null) {
			for (MementoInterface entry : setMemento.getChildren(ENTRY)) {
				String value = entry.getString(VALUE, null);
				if (value != null) {
					target.add(value);
				}
			}
		}
		return target;
	}
}
