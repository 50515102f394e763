/*
 * Removes repeated strings from a data stream: a string's first occurrence is written as a new
 * index, its UTF-8 byte length and the bytes, and later occurrences as the index alone. The reader
 * learns each index the first time it sees it, so the writer and the reader must start from fresh
 * instances and handle the same strings in the same order.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StringCache {
	private int nextIndex = 0;
	private final Map<String, Integer> writeCache = new HashMap<String, Integer>();
	private final Map<Integer, String> readCache = new HashMap<Integer, String>();
	
	public void writeString(DataOutputStream out, String str) throws IOException {
		Integer index = writeCache.get(str);
		// Writing "a", "b", "a" produces 0, 1, 'a', then 1, 1, 'b', then 0.
		if (index == null) {
			out.writeInt(nextIndex);
			byte[] code = str.getBytes("UTF-8");
			out.writeInt(code.length);
			out.write(code);
			writeCache.put(str, nextIndex);
			nextIndex++;
		} else {
			out.writeInt(index);
		}
	}
	
	public String read(DataInputStream input) throws IOException {
		int index = input.readInt();
		String value = readCache.get(index);
		// An unseen index means the full length and bytes follow in the stream.
		if (value == null) {
			int strLen = input.readInt();
			byte[] code = new byte[strLen];
			input.readFully(code);
			value = new String(code, "UTF-8");
			readCache.put(index, value);
		}
		return value;
	}

}
