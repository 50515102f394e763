package com.dynatrace.diagnostics.sdk.ui.utils;

/**
 * Gives the text an object is shown with in an enumeration ({@link TextUtils#enumerate(TextEnumerationHelper, Object...)}).
 */
public interface TextEnumerationHelper<T> {

	String getString(T object);
}
