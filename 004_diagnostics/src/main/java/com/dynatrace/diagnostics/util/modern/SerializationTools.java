package com.dynatrace.diagnostics.util.modern;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Helpers built on Java serialization.
 */
public final class SerializationTools {

	private SerializationTools() {
	}

	/**
	 * @return a deep copy of the object, made by writing it with Java serialization and reading it back
	 * @throws IllegalStateException if the object graph cannot be serialized
	 */
	public static Object deepCopy(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(object);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Cannot copy " + object, e);
		}
	}

	/**
	 * @return whether both arrays hold the same bytes (two nulls are equal)
	 */
	public static boolean isEqual(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
