package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import org.json.JSONException;

/**
 * The JSON writer of the analysis export: a {@link org.json.JSONStringer} that writes a key and
 * its value, or a key and the start of an object, in one call.
 */
class JSONStringer extends org.json.JSONStringer {

	/** Writes the key and the start of the object that is its value; end it with endObject(). */
	void namedObject(String name) throws JSONException {
		key(name).object();
	}

	void addKeyValue(String name, String value) throws JSONException {
		key(name).value(value);
	}

	void addKeyValue(String name, long value) throws JSONException {
		key(name).value(value);
	}

	void addKeyValue(String name, double value) throws JSONException {
		key(name).value(value);
	}
}
