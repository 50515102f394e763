/*
 * Holds the editable settings of a text portlet (text, default font and color, alignment, per-line
 * styles, style ranges, inline images, background image, wallpaper color, color inversion and
 * height mode) and reports each change through the inherited property-change events. saveState
 * writes the settings into a memento, storing composite values as children through the memento
 * cache and scalar values as strings, booleans or enums. restoreValidatedState reads them back
 * through the public setters, so a restore also fires change events. An image with offset -1 is
 * the background image: setBackgroundImage stamps that offset, and restore sends any image child
 * carrying it to the background slot instead of the inline list.
 */
package com.dynatrace.diagnostics.portlets.text;

import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.DataModelConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontDescriptor;
import com.dynatrace.diagnostics.sdk.dashboard.internal.FontStyle;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TextPortletConfig extends PortletConfig<DataModelConfig> {
	
	/**
	 * Marks an image as the background image; restore keeps any image with another offset in the
	 * inline list.
	 */
	public static final int BACKGROUND_IMAGE_OFFSET = -1;
	
	public enum HeightMode {
		Manual,
		AdjustToFontSize,
		UseBackgroundImageHeight
	}

	/**
	 * These constants are property-change event names, and several are also memento keys, so
	 * changing a value stops earlier saved state from being found under that key.
	 */
	public static final String PROPERTY_DEFAULT_FONT = TextPortletConfig.class.getName() + ".defaultFont"; //$NON-NLS-1$
	public static final String PROPERTY_DEFAULT_FOREGROUND_COLOR = TextPortletConfig.class.getName() + ".defaultForegroundColor"; //$NON-NLS-1$
	public static final String PROPERTY_ALIGNMENT = TextPortletConfig.class.getName() + ".alignment"; //$NON-NLS-1$
	public static final String PROPERTY_LINE_STYLES = TextPortletConfig.class.getName() + ".lineStyles"; //$NON-NLS-1$
	public static final String PROPERTY_TEXT = TextPortletConfig.class.getName() + ".text"; //$NON-NLS-1$

	public static final String PROPERTY_IMAGE = TextPortletConfig.class.getName() + ".image"; //$NON-NLS-1$
	public static final String PROPERTY_STYLE_RANGE_CONFIG = TextPortletConfig.class.getName() + ".styleRange"; //$NON-NLS-1$
	public static final String PROPERTY_BACKGROUND_STYLE = TextPortletConfig.class.getName() + ".backgroundStyle"; //$NON-NLS-1$
	public static final String PROPERTY_WALLPAPER_BACKGROUND_COLOR = TextPortletConfig.class.getName() + ".wallpaperColor"; //$NON-NLS-1$
	public static final String PROPERTY_BACKGROUND_IMAGE = "BGImage"; //$NON-NLS-1$

	public static final String PROPERTY_AUTO_INVERT_COLORS = "invertcolors"; //$NON-NLS-1$
	public static final String PROPERTY_HEIGHT_MODE = "heightmode"; //$NON-NLS-1$
	/** Default height mode; it is not written to the memento. */
	public static final HeightMode DEFAULT_HEIGHT_MODE = HeightMode.Manual;

	private Alignment alignment = Alignment.LEFT;
	private FontDescriptor defaultFont = new FontDescriptor("Arial", 12, FontStyle.NORMAL); //$NON-NLS-1$
	private RgbColor defaultForegroundColor = new RgbColor(0,0,0);
	/**
	 * Keyed by each style's line number, so at most one style is kept per line and a later style
	 * for the same line replaces the earlier one.
	 */
	private Map<Integer, TextLineStyle> lineStyles = new HashMap<Integer, TextLineStyle>();
	/**
	 * Holds inline images only; the background image is kept separately in backgroundImage.
	 */
	private List<ImageDataConfig> imageList = new ArrayList<ImageDataConfig>(0);
	/**
	 * Only ever appended to; entries are removed only when restoreValidatedState clears the list.
	 */
	private List<StyleRangeConfig> styleRangeList = new ArrayList<StyleRangeConfig>(0);
	private String text = ""; //$NON-NLS-1$
	private RgbColor wallpaperColor = new RgbColor(255, 255, 255);
	private ImageDataConfig backgroundImage;
	/**
	 * A new config inverts colors, but restoring a memento that lacks the key yields false.
	 */
	private boolean invertColors = true;

	private BackgroundImageStyle backgroundImageStyle = BackgroundImageStyle.topLeft;
	private HeightMode heightMode = DEFAULT_HEIGHT_MODE;

	/**
	 * Excluded from serializers; -1 is its initial value, and it changes only through the
	 * package-private setPreferredHeight.
	 */
	@IgnoredBySerializers({ "ANY" })
	private int preferredHeight = -1;

	public RgbColor getWallpaperColor() {
		return wallpaperColor;
	}

	public void setWallpaperColor(RgbColor backgroundColor) {
		RgbColor oldValue = wallpaperColor;
		wallpaperColor = backgroundColor;
		firePropertyChange(PROPERTY_WALLPAPER_BACKGROUND_COLOR, oldValue, backgroundColor);
	}

	public BackgroundImageStyle getBackgroundImageStyle() {
		return backgroundImageStyle;
	}

	public void setBackgroundImageStyle(BackgroundImageStyle backgroundImageStyle) {
		BackgroundImageStyle oldValue = this.backgroundImageStyle;
		this.backgroundImageStyle = backgroundImageStyle;
		firePropertyChange(PROPERTY_BACKGROUND_STYLE, oldValue, backgroundImageStyle);
	}

	/** Set the horizontal alignment. */
	public void setAlignment(Alignment alignment) {
		Alignment oldValue = this.alignment;
		this.alignment = alignment;
		firePropertyChange(PROPERTY_ALIGNMENT, oldValue, alignment);
	}

	/** Get the horizontal alignment. */
	public Alignment getAlignment() {
		return alignment;
	}

	/**
	 * With public constructor
	 *
	 * @param type
	 *            the portlet type
	 */
	public TextPortletConfig(PortletTypeInterface type) {
		super(type);
	}

	/** Add an image. */
	public void addImage(ImageDataConfig image) {
		// The offset is read before adding and becomes the index of the change event; adding does
		// not check for an existing image with the same offset.
		int offset = image.getOffset();
		imageList.add(image);
		fireIndexedPropertyChange(PROPERTY_IMAGE, offset, null, image);
	}

	/** Remove image by offset. */
	public void removeImage(int offset) {
		ImageDataConfig imageConfig = null;
		ImageDataConfig removedImage = null;
		// The whole list is scanned, so every image with the offset is removed; the event reports
		// only the last match, or null as the old value when nothing matched.
		Iterator<ImageDataConfig> it = imageList.iterator();
		while (it.hasNext()) {
			imageConfig = it.next();
			if (imageConfig.getOffset() == offset) {
				it.remove();
				removedImage = imageConfig;
			}
		}
		fireIndexedPropertyChange(PROPERTY_IMAGE, offset, removedImage, null);
	}

	/** Set the default font */
	public void setDefaultFont(FontDescriptor newFont) {
		FontDescriptor oldFont = defaultFont;
		defaultFont = newFont;
		firePropertyChange(PROPERTY_DEFAULT_FONT, oldFont, newFont);
	}

	/** Get the default font */
	public FontDescriptor getDefaultFont() {
		return defaultFont;
	}

	/** Set the foreground color */
	public void setDefaultForegroundColor(RgbColor newColor) {
		RgbColor oldColor = defaultForegroundColor;
		defaultForegroundColor = newColor;
		firePropertyChange(PROPERTY_DEFAULT_FOREGROUND_COLOR, oldColor, newColor);
	}

	/** Get the foreground color */
	public RgbColor getDefaultForegroundColor() {
		return defaultForegroundColor;
	}

	/** Add a line style */
	public void setLineStyle(TextLineStyle newLineStyle) {
		int lineNr = newLineStyle.getLineNr();
		// Looked up before the put, so the event carries the replaced style, or null for a line
		// that had none.
		TextLineStyle oldLineStyle = getLineStyle(lineNr);
		lineStyles.put(lineNr, newLineStyle);
		fireIndexedPropertyChange(PROPERTY_LINE_STYLES, lineNr, oldLineStyle, newLineStyle);
	}

	/**
	 * Get the line style for a specified line number
	 *
	 * @param lineNr the line for which style is to be retrieved
	 */
	public TextLineStyle getLineStyle(int lineNr) {
		return lineStyles.get(lineNr);
	}

	/** Get all line styles */
	public List<TextLineStyle> getLineStyles() {
		// Returns a copy in HashMap iteration order, not sorted by line number.
		return new ArrayList<TextLineStyle>(lineStyles.values());
	}

	/** Get the text */
	public String getText() {
		return text;
	}

	/** Set the text */
	public void setText(String newText) {
		// Listeners are notified; setTextNoEvent changes the same field silently.
		String oldText = getText();
		text = newText;
		firePropertyChange(PROPERTY_TEXT, oldText, newText);
	}

	/** Get a list of style range configs */
	public List<StyleRangeConfig> getStyleRangeConfigs() {
		// Returns the live list, so changes made through it fire no event.
		return styleRangeList;
	}

	/** Set a style range config */
	public void setStyleRangeConfig(StyleRangeConfig styleRangeConfig) {
		// Despite the name this appends and never replaces, and the event always reports null as
		// the old value.
		styleRangeList.add(styleRangeConfig);
		firePropertyChange(PROPERTY_STYLE_RANGE_CONFIG, null, styleRangeConfig);
	}

	/** Get an unmodifiable view of the images */
	public List<ImageDataConfig> getImages() {
		// The view is read-only but still reflects later addImage and removeImage calls.
		return Collections.unmodifiableList(imageList);
	}

	/** Set the text without firing an event */
	public void setTextNoEvent(String newText) {
		text = newText;
	}

	/** {@inheritDoc} */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// Base portlet state is written first, then the text-specific entries.
		super.saveState(memento, mementoCache);

		mementoCache.addMementoChild(memento, defaultFont);
		// Unlike wallpaper color and alignment, the foreground color is not null-checked and must
		// be set before saving.
		memento.putString(PROPERTY_DEFAULT_FOREGROUND_COLOR, defaultForegroundColor.asString());
		memento.putString(PROPERTY_TEXT, text);

		for (TextLineStyle lineStyle : lineStyles.values()) {
			mementoCache.addMementoChild(memento, lineStyle);
		}
		for (StyleRangeConfig styleRangeConfig : styleRangeList) {
			mementoCache.addMementoChild(memento, styleRangeConfig);
		}

		for (ImageDataConfig imageConfig : imageList) {
			mementoCache.addMementoChild(memento, imageConfig);
		}

		if (getBackgroundImage() != null) {
			mementoCache.addMementoChild(memento, getBackgroundImage());
		}

		if (getBackgroundImageStyle() != null) {
			memento.putString(PROPERTY_BACKGROUND_STYLE, getBackgroundImageStyle().name());
		}
		if (getWallpaperColor() != null) {
			memento.putString(PROPERTY_WALLPAPER_BACKGROUND_COLOR,
					getWallpaperColor().asString());
		}
		if(getAlignment()!=null){
			memento.putString(PROPERTY_ALIGNMENT,getAlignment().name());
		}
		memento.putBoolean(PROPERTY_AUTO_INVERT_COLORS, invertColors);
		// Manual is not written; restore falls back to Manual when the key is absent, so the value
		// round-trips.
		if (heightMode != DEFAULT_HEIGHT_MODE) {
			memento.putEnum(PROPERTY_HEIGHT_MODE, heightMode);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void restoreValidatedState(MementoInterface memento,
			StatefulObjectCacheInterface statefulObjectCache) {
		super.restoreValidatedState(memento, statefulObjectCache);

		// PortletConfig already restored ...

		// Restore properties
		MementoInterface defaultFontMemento = memento.getChild("font"); //$NON-NLS-1$
		// The font is rebuilt into a fresh descriptor from the "font" child, then applied through
		// the setter so listeners hear of it.
		FontDescriptor fontDescriptor = new FontDescriptor();
		statefulObjectCache.restoreObjectState(defaultFontMemento, fontDescriptor);
		setDefaultFont(fontDescriptor);
		setDefaultForegroundColor(RgbColor.valueOf(memento.getString(PROPERTY_DEFAULT_FOREGROUND_COLOR, ""))); //$NON-NLS-1$
		// Falls back to LEFT when the key is absent; a stored name that matches no constant makes
		// Enum.valueOf throw IllegalArgumentException.
		Alignment alignment = Alignment.valueOf(memento.getString(PROPERTY_ALIGNMENT, Alignment.LEFT.name()));
		setAlignment(alignment);
		String text = memento.getString(PROPERTY_TEXT, ""); //$NON-NLS-1$
		setText(text);
		// Wallpaper color and background style are replaced only when present; otherwise the
		// current values stay.
		String wallpaper = memento.getString(PROPERTY_WALLPAPER_BACKGROUND_COLOR, null);
		if (wallpaper != null) {
			setWallpaperColor(RgbColor.valueOf(wallpaper));
		}

		String bgStyle = memento.getString(PROPERTY_BACKGROUND_STYLE, null);
		if (bgStyle != null) {
			BackgroundImageStyle style = BackgroundImageStyle.valueOf(bgStyle);
			setBackgroundImageStyle(style);
		}

		// Restore rest of state
		lineStyles.clear();
		// The map is cleared first so that an existing config is replaced, not merged; each style
		// then passes through setLineStyle, firing one event per line.
		MementoInterface[] lineStyleMementos = memento.getChildren("textlinestyle"); //$NON-NLS-1$
		for (MementoInterface lineStyleMemento : lineStyleMementos) {
			TextLineStyle lineStyle = new TextLineStyle();
			statefulObjectCache.restoreObjectState(lineStyleMemento, lineStyle);
			setLineStyle(lineStyle);
		}

		imageList.clear();
		boolean backgroundImageSet = false;
		// For example, a child restored with offset -1 becomes the background image, while one
		// with offset 5 goes through addImage into the inline list.
		MementoInterface[] imageConfigMementos = memento.getChildren("image"); //$NON-NLS-1$
		for (MementoInterface imageConfigMemento : imageConfigMementos) {
			ImageDataConfig imageConfig = new ImageDataConfig();
			statefulObjectCache.restoreObjectState(imageConfigMemento, imageConfig);
			if (imageConfig.getOffset() == BACKGROUND_IMAGE_OFFSET) {
				setBackgroundImage(imageConfig);
				backgroundImageSet = true;
			} else {
				addImage(imageConfig);
			}
		}

		// Without a background image child any earlier one is dropped; setBackgroundImage fires
		// only if one had been set.
		if (!backgroundImageSet) {
			setBackgroundImage(null);
		}

		// Cleared without an event before the stored ranges are appended again one by one.
		styleRangeList.clear();
		MementoInterface[] styleRangeMementos = memento.getChildren("stylerangeconfig"); //$NON-NLS-1$
		for (MementoInterface styleRangeMemento : styleRangeMementos) {
			StyleRangeConfig styleRangeConfig = new StyleRangeConfig();
			statefulObjectCache.restoreObjectState(styleRangeMemento, styleRangeConfig);
			setStyleRangeConfig(styleRangeConfig);
		}

		setInvertColors(memento.getBoolean(PROPERTY_AUTO_INVERT_COLORS, false));

		setHeightMode(memento.getEnum(PROPERTY_HEIGHT_MODE, DEFAULT_HEIGHT_MODE));
	}

	public void dummy() {

	}

	public ImageDataConfig getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(ImageDataConfig backgroundImage) {
		if (backgroundImage != null) {
			// Stamps the offset on the passed instance itself, so the caller's object changes too.
			backgroundImage.setOffset(BACKGROUND_IMAGE_OFFSET);
		}
		ImageDataConfig oldValue = this.backgroundImage;
		this.backgroundImage = backgroundImage;
		// Replacing null with null fires no event.
		if (oldValue != null || backgroundImage != null) {
			firePropertyChange(PROPERTY_BACKGROUND_IMAGE, oldValue, backgroundImage);
		}
	}

	public ContentType getContentType() {
		return ContentType.Other;
	}

	public boolean isInvertColors() {
		return invertColors;
	}

	public void setInvertColors(boolean invertColors) {
		boolean oldValue = this.invertColors;
		this.invertColors = invertColors;
		firePropertyChange(PROPERTY_AUTO_INVERT_COLORS, oldValue, invertColors);
	}

	public void setHeightMode(HeightMode newMode) {
		HeightMode oldMode = this.heightMode;
		this.heightMode = newMode;
		firePropertyChange(PROPERTY_HEIGHT_MODE, oldMode, newMode);
	}

	public HeightMode getHeightMode() {
		return heightMode;
	}

	public int getPreferredHeight() {
		return preferredHeight;
	}

	/**
	 * Fires a preferred-height event instead of a named property change.
	 */
	void setPreferredHeight(int height) {
		int oldHeight = preferredHeight;
		this.preferredHeight = height;
		firePreferredHeightChanged(oldHeight, height);
	}
}
