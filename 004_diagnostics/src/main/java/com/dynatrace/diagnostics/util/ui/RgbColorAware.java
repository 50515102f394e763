package com.dynatrace.diagnostics.util.ui;

/**
 * An object shown in a color of its own.
 */
public interface RgbColorAware {

	RgbColor getRgbColor();
}
