/*
 * A function found in a script, identified by its owning script and position and carrying its
 * name. serialize writes only the name, through the shared StringCache, and the position; the
 * caller has to supply the owning script again when reading it back.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.Getter;

public class MetaFunction extends MetaFunctionKey {
	
	@Getter
	private final String name;
	
	public MetaFunction(MetaScript script, String name, int position) {
		super(script, position);
		this.name = name;
	}
	
	/**
	 * The script is not written, so the reader must already know which script these bytes belong
	 * to and must use a cache in the same state.
	 */
	public void serialize(DataOutputStream out, StringCache stringCache) throws IOException {
		stringCache.writeString(out, name);
		out.writeInt(position);
	}
	
	public static MetaFunction deserialize(DataInputStream input, StringCache stringCache, MetaScript script) throws IOException {
		String name = stringCache.read(input);
		int position = input.readInt();
		return new MetaFunction(script, name, position);
	}
	
	public MetaScript getScript() {
		return (MetaScript) script;
	}
	
	public String getCode() {
		return getScript().getCode();
	}
	
	/**
	 * Builds a lightweight key from the script's hash key and the position, dropping the name and
	 * the code.
	 */
	public MetaFunctionKey createKey() {
		return new MetaFunctionKey(getScript().createKey(), position);
	}

}
