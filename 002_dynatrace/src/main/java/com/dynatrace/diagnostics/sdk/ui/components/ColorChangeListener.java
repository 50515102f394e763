package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.graphics.RGB;

/**
 * Told when the user picks another color.
 */
public interface ColorChangeListener {

	void colorChanged(RGB color);
}
