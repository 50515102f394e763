package com.dynatrace.diagnostics.sdk.ui.internationalization;

/**
 * An enum whose constants carry a translated text for the UI.
 */
public interface LocalizedEnum {

	/**
	 * @return user readable text that is displayed by the UI
	 */
	String getDisplayName();
}
