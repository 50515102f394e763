/*
 * Identifies a script by the SHA-1 digest of its UTF-8 source, and compares and hashes keys by the
 * digest's content, not by array identity. serialize writes the raw digest, and deserialize reads
 * back exactly 20 bytes.
 */
package com.dynatrace.diagnostics.browser.server.metadata;

import com.dynatrace.diagnostics.browser.util.BinaryUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lombok.Getter;

public class MetaScriptKey {
	
	@Getter
	protected final byte[] hash;

	public MetaScriptKey(byte[] hash) {
		this.hash = hash;
	}
	
	public MetaScriptKey(String code) {
		try {
			byte[] bytes = code.getBytes("UTF-8");
			this.hash = BinaryUtil.getSHA1(bytes);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this wraps an exception that cannot
			// occur in practice.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode uses the bytes, so two keys built from the same code land in the same
		// hash bucket.
		result = prime * result + Arrays.hashCode(hash);
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof MetaScriptKey))
			return false;
		MetaScriptKey other = (MetaScriptKey) obj;
		if (!Arrays.equals(hash, other.hash))
			return false;
		return true;
	}
	
	public void serialize(DataOutputStream output) throws IOException {
		// No length prefix is written; the reader takes exactly 20 bytes, so any key written here
		// must hold 20 bytes to keep the stream aligned.
		output.write(hash);
	}
	
	public static MetaScriptKey deserialize(DataInputStream input) throws IOException {
		// SHA-1 digest length
		byte[] hash = new byte[20];
		input.readFully(hash);
		return new MetaScriptKey(hash);
	}
}
