package com.dynatrace.diagnostics.sdk.ui.utils;

/**
 * A constant (usually of an enum) whose text is found at run time in the user's language,
 * possibly with parameters that are themselves such constants.
 */
public interface IRuntimeLocalizer {

	/** The constants the parameters of the text are translated by; null if they need none. */
	IRuntimeLocalizer[] getParameterLocalizerEnumArray();

	String getLocalizedString();

	/** The text with the parameters merged in. */
	String getLocalizedStringWithParams(Object... parms);
}
