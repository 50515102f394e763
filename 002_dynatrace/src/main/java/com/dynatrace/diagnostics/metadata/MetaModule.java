package com.dynatrace.diagnostics.metadata;

/**
 * A module (assembly) that holds classes: its file name and its bytes.
 */
public class MetaModule {

	private final String name;
	private final byte[] bytes;

	public MetaModule(String name, byte[] bytes) {
		this.name = name;
		this.bytes = bytes;
	}

	public String getName() {
		return name;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
