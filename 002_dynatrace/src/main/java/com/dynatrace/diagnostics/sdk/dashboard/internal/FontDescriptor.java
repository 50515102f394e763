/*
 * Holds a font's name, point size and style, and saves them as memento attributes so they can be
 * restored later. The no-argument constructor leaves an empty descriptor for restoreValidatedState
 * to fill. Equality and hashing use all three values, so equal descriptors can serve as map keys.
 */
package com.dynatrace.diagnostics.sdk.dashboard.internal;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A font by name, size (in points) and style, as saved in dashboard settings.
 */
public class FontDescriptor extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE = "font"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_SIZE = "size"; //$NON-NLS-1$
	private static final String ATTRIBUTE_STYLE = "style"; //$NON-NLS-1$

	private String name;
	private int size;
	/**
	 * Neither constructor leaves style null: the default is NORMAL and a null argument is
	 * replaced. hashCode calls style.hashCode() directly.
	 */
	private FontStyle style = FontStyle.NORMAL;

	/** An empty descriptor to restore into. */
	public FontDescriptor() {
	}

	public FontDescriptor(String name, int size, FontStyle style) {
		this.name = name;
		this.size = size;
		this.style = style == null ? FontStyle.NORMAL : style;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public FontStyle getStyle() {
		return style;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		if (name != null) {
			// A null name is left out, so on restore the name keeps its current value.
			memento.putString(ATTRIBUTE_NAME, name);
		}
		memento.putInteger(ATTRIBUTE_SIZE, size);
		memento.putEnum(ATTRIBUTE_STYLE, style);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Each getter receives the current value as its default, so a missing attribute leaves
		// that field unchanged.
		name = memento.getString(ATTRIBUTE_NAME, name);
		size = memento.getInteger(ATTRIBUTE_SIZE, size);
		style = memento.getEnum(ATTRIBUTE_STYLE, style);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FontDescriptor)) {
			return false;
		}
		FontDescriptor other = (FontDescriptor) obj;
		// Names are compared null-safely; two descriptors with null names and the same size and
		// style are equal.
		return size == other.size && style == other.style && (name == null ? other.name == null : name.equals(other.name));
	}

	@Override
	public int hashCode() {
		// For example, a null name with size 10 gives (0*31+10)*31 plus the style's hash.
		return ((name == null ? 0 : name.hashCode()) * 31 + size) * 31 + style.hashCode();
	}

	@Override
	public String toString() {
		// For example, "Arial 10 BOLD"; a null name prints as "null".
		return name + " " + size + " " + style; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
