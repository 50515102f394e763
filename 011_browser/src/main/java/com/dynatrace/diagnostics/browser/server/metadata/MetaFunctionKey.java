/*
 * Keys a function by its script plus an integer position, with value equality over both. Only the
 * position is written, so a reader that already knows the script can rebuild the key.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Identifies a function by its script and its position in the script.
 */
public class MetaFunctionKey {

	protected final MetaScriptKey script;

	protected final int position;

	public MetaFunctionKey(MetaScriptKey script, int position) {
		this.script = script;
		this.position = position;
	}

	public MetaScriptKey getScript() {
		return script;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public int hashCode() {
		// Example: a script hash of 7 and a position of 3 give 31 * 7 + 3 = 220.
		return 31 * script.hashCode() + position;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MetaFunctionKey))
			return false;
		MetaFunctionKey other = (MetaFunctionKey) obj;
		return position == other.position && script.equals(other.script);
	}

	/**
	 * Only the position is written; the reader knows the script.
	 */
	public void serialize(DataOutputStream output) throws IOException {
		// DataOutputStream writes the int as four big-endian bytes.
		output.writeInt(position);
	}

	public static MetaFunctionKey deserialize(DataInputStream input, MetaScriptKey script) throws IOException {
		// The script passed in must be the one the key was written under, or the rebuilt key will
		// not equal the original.
		return new MetaFunctionKey(script, input.readInt());
	}
}
