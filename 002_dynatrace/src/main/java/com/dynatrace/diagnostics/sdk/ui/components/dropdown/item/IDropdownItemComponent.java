/*
 * Gives each dropdown row a kind and the control it is drawn with, and holds the colors all rows
 * share.
 */
package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColorFactory;

/** A row of a dropdown: an entry with data or a message (no data, no match). */
public interface IDropdownItemComponent<T> {

	/** What a row shows. */
	enum Type {
		DATA, WARNING_NO_DATA, WARNING_NO_MATCH
	}

	/**
	 * Each color constant is made once, when the interface is first initialized, from the color
	 * manager by its RGB value.
	 */
	Color COLOR_BACKGROUND = ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(255, 255, 255));
	Color COLOR_FOREGROUND = ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(51, 51, 51));
	Color COLOR_FOREGROUND_HOVER = ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(255, 255, 255));
	Color COLOR_BACKGROUND_HOVER = ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(0, 120, 215));
	Color COLOR_BACKGROUND_HIGHLIGHT = ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(255, 230, 150));
	/**
	 * Grey that the message rows use for their label text.
	 */
	Color COLOR_FOREGROUND_WARNING = ColorManager.getInstance().getSwtColor(RgbColorFactory.createInstance(128, 128, 128));

	Type getType();

	/**
	 * The outer control of the row; for a message row it is the composite around the label.
	 */
	Control getControl();
}
