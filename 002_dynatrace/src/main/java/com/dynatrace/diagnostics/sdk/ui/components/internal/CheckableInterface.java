package com.dynatrace.diagnostics.sdk.ui.components.internal;

/**
 * A record of a table with a check box per row: it carries its row's checked state.
 */
public interface CheckableInterface {

	boolean isChecked();

	void setChecked(boolean checked);
}
