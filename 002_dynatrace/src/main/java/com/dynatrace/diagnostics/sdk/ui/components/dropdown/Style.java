/*
 * Lists the dropdown styles; DEFAULT is the only constant.
 */
package com.dynatrace.diagnostics.sdk.ui.components.dropdown;

public enum Style {

	DEFAULT;
}
