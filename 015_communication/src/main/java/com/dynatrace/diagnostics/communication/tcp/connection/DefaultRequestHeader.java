/*
 * Holds a one-byte request type plus named byte-array header fields, whose map is created only on
 * the first addField call and is capped at 256 entries.
 */
package com.dynatrace.diagnostics.communication.tcp.connection;

import com.dynatrace.diagnostics.communication.tcp.exception.CommunicationException;

import java.util.HashMap;
import java.util.Map;

/**
* Implementation of {@link RequestHeader} for the default communication transmission
*/
public class DefaultRequestHeader implements RequestHeader {

	private byte type;
	private Map<String, byte[]> fields;

	public DefaultRequestHeader(final byte type) {
		this.type = type;
		this.fields = null;
	}

	@Override
	public byte getType() {
		return type;
	}

	@Override
	public Map<String, byte[]> getFields() {
		// Returns null, not an empty map, until a field has been added.
		return fields;
	}

	@Override
	public byte[] getField(final String name) {
		final byte[] value;
		if (null == fields) {
			value = null;
		} else {
			value = fields.get(name);
		}
		return value;
	}

	@Override
	public void addField(final String name, final byte[] value) throws CommunicationException {
		if (null == fields) {
			fields = new HashMap<String, byte[]>(1);
		}
		// Checked before the put, so once 256 fields are stored even replacing an existing name
		// throws, while the 256th distinct field is still accepted.
		if (fields.size() >= 256) {
			throw new CommunicationException("too many header fields: " + fields.size() + " (max=" + 256 + ")");
		}
		fields.put(name, value);
	}

	@Override
	public String toString() {
		return "type[" + type + "]-fields[" + fields + "]";
	}
}
