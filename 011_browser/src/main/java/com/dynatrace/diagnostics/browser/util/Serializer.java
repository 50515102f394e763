/*
 * Converts objects to and from Java serialization bytes. serialize wraps IOException in
 * RuntimeException, while both deserialize methods read one object and pass on any exception.
 */
package com.dynatrace.diagnostics.browser.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Serializer {

	public static byte[] serialize(Object obj) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ObjectOutputStream objects = new ObjectOutputStream(out);
			objects.writeObject(obj);
			// Flushing pushes buffered block data into out before toByteArray copies it.
			objects.flush();
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static Object deserialize(byte[] data) throws Exception {
		ByteArrayInputStream bytes = new ByteArrayInputStream(data);
		ObjectInputStream objects = new ObjectInputStream(bytes);
		return objects.readObject();
	}
	
	public static Object deserialize(InputStream in) throws Exception {
		// The stream is left open, so closing in is up to the caller.
		ObjectInputStream objects = new ObjectInputStream(in);
		return objects.readObject();
	}
	
}
