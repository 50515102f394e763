/*
 * Base for script and function rules: holds the enabled flag and an optional Api, and writes or
 * reads them as a boolean, a presence byte, and then the Api data when present.
 */
package com.dynatrace.diagnostics.browser.server.instrumentation.rules;

import com.dynatrace.diagnostics.browser.server.metadata.Api;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class InstrumentationRule {

	private boolean	isEnabled;
	private Api	api;

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public Api getApi() {
		return api;
	}

	public void setApi(Api api) {
		this.api = api;
	}

	public final void deserializeRule(DataInputStream input) throws IOException {
		setEnabled(input.readBoolean());

		// Any nonzero byte means an Api follows; serializeRule itself only ever writes 0 or 1.
		if (input.readByte() != 0) {
			api = new Api();
			api.deserialize(input);
		}
	}

	public final void serializeRule(DataOutputStream output) throws IOException {
		output.writeBoolean(isEnabled);
		if (api == null) {
			output.writeByte(0);
		} else {
			output.writeByte(1);
			api.serialize(output);
		}
	}

}
