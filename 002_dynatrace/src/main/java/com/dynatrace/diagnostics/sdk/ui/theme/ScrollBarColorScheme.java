package com.dynatrace.diagnostics.sdk.ui.theme;

/**
 * The colors of scroll bars in a theme. A theme holds a place for them (see
 * {@link AbstractTheme}); no theme of this project sets any, so it has no colors yet.
 */
public class ScrollBarColorScheme {
}
