/*
 * Wraps a system profile name as a value whose equality and hash code follow the name alone; null
 * names are equal to each other and hash to 0.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Identifies a system profile by its name.
 */
@SerializedBy("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class SystemProfileIdentifier {

	public String name;

	public SystemProfileIdentifier(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// The instanceof test also accepts subclasses, and their names are compared the same way.
		return obj instanceof SystemProfileIdentifier
				&& (name == null ? ((SystemProfileIdentifier) obj).name == null : name.equals(((SystemProfileIdentifier) obj).name));
	}

	@Override
	public String toString() {
		return name;
	}
}
