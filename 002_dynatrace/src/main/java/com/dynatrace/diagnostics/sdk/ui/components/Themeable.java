/*
 * Contract for components that report their current theme and can switch to another.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

public interface Themeable {
	public AbstractTheme getCurrentTheme();
	public void applyTheme(AbstractTheme theme);
}
