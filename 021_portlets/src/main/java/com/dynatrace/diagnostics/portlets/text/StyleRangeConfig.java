package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * This class extends {@link AbstractStatefulObject} to manage the style range config objects.
 */
public class StyleRangeConfig extends AbstractStatefulObject {

	/** The property for an offset as integer. */
	private static final String PROPERTY_OFFSET = "offset";
	/** The property for the length of the style range as integer. */
	private static final String PROPERTY_LENGTH = "length";
	/** The property for the foreground of a text or style range as RGB color. */
	private static final String PROPERTY_FOREGROUND = "foreground";
	/**
	 * The property for an character style range to change the character to
	 * strikeout. 
	 */
	private static final String PROPERTY_STRIKEOUT = "strikeout";
	/**
	 * The property for a character style range to change the
	 * character to underline. 
	 */
	private static final String PROPERTY_UNDERLINE = "underline";

	/** The style range memento type id. */
	public static final String MEMENTO_TYPE_ID = "stylerangeconfig";

	/**
	 * Offset and length are character positions and are copied directly into StyleRange start and
	 * length.
	 */
	private int offset;
	private int length;
	private FontDescriptor font;
	private RgbColor foreground;
	private boolean underline;
	private boolean strikeout;

	/**
	 * The default constructor.
	 */
	public StyleRangeConfig() {
		// Empty
	}

	/**
	 * @param offset
	 * @param length
	 * @param font
	 * @param foreground
	 */
	public StyleRangeConfig(int offset, int length, FontDescriptor font,
			RgbColor foreground, boolean underline, boolean strikeout) {
		this.offset = offset;
		this.length = length;
		this.font = font;
		this.foreground = foreground;
		this.underline = underline;
		this.strikeout = strikeout;
	}
	
	/**
	 * @return <code>int</code>.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * @return <code>int</code>.
	 */
	public int getLength() {
		return length;
	}

	/**
	 * @return the font
	 */
	public FontDescriptor getFont() {
		return font;
	}

	/**
	 * @return the foreground
	 */
	public RgbColor getForeground() {
		return foreground;
	}

	/**
	 * @return the strikeout
	 */
	public boolean isStrikeout() {
		return strikeout;
	}

	/**
	 * @return the underline
	 */
	public boolean isUnderline() {
		return underline;
	}

	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Missing properties keep the current values, which are 0, false or null after the no-arg
		// constructor.
		offset = memento.getInteger(PROPERTY_OFFSET, offset);
		length = memento.getInteger(PROPERTY_LENGTH, length);

		// Stored as RgbColor.asString() text and parsed back with valueOf. If absent, the previous
		// color is kept.
		String foregroundString = memento.getString(PROPERTY_FOREGROUND, null);

		if (foregroundString != null) {
			foreground = RgbColor.valueOf(foregroundString);
		}

		underline = memento.getBoolean(PROPERTY_UNDERLINE, underline);
		strikeout = memento.getBoolean(PROPERTY_STRIKEOUT, strikeout);

		MementoInterface fontMemento = memento.getChild("font");
		if (fontMemento != null) {
			FontDescriptor font = new FontDescriptor();
			font = statefulObjectCache.restoreObjectState(fontMemento, font);

			// A restored font without a name is ignored, and the previous font stays.
			if (font.getName() != null) {
				this.font = font;
			}
		}
	}

	/**
	 * A null foreground or font is not written, so a restore leaves those fields as they were.
	 */
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putInteger(PROPERTY_OFFSET, offset);
		memento.putInteger(PROPERTY_LENGTH, length);
		memento.putBoolean(PROPERTY_UNDERLINE, underline);
		memento.putBoolean(PROPERTY_STRIKEOUT, strikeout);

		if (foreground != null) {
			memento.putString(PROPERTY_FOREGROUND, foreground.asString());
		}

		if (font != null) {
			mementoCache.addMementoChild(memento, font);
		}
	}
}
