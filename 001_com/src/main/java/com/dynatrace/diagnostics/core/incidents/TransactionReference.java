/*
 * Pairs a transaction name with its splitting values, with equality and hashing based on the
 * content of both rather than object identity. Serialization goes through the client-server
 * serialization factory named in the annotation.
 */
package com.dynatrace.diagnostics.core.incidents;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class TransactionReference {

	private final String name;

	private final String[] splittings;

	public TransactionReference(String name, String[] splittings) {
		this.name = name;
		this.splittings = splittings;
	}

	public String getName() {
		return name;
	}

	public String[] getSplittings() {
		return splittings;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// Arrays.hashCode hashes the elements, so arrays with equal content hash alike, matching
		// the Arrays.equals test in equals.
		result = prime * result + ((splittings == null) ? 0 : Arrays.hashCode(splittings));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Comparing exact classes means a subclass instance is never equal to a plain
		// TransactionReference.
		if (getClass() != obj.getClass()) {
			return false;
		}
		TransactionReference other = (TransactionReference) obj;
		if (splittings == null) {
			if (other.splittings != null) {
				return false;
			}
		} else if (!Arrays.equals(splittings, other.splittings)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		if (name != null) {
			sb.append(name);
		}
		if (splittings != null) {
			sb.append(' ');
			sb.append(Arrays.toString(splittings));
		}
		return sb.toString();
	}
}
