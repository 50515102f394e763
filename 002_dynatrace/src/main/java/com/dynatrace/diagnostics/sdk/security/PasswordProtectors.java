/*
 * Provides the two ways to keep a password behind the Protector interface. Each protect call draws
 * fresh random bytes and stores them in front of its output, so a kept array alone carries what
 * matches or reveal needs later. The PBKDF2 keeper writes a 16-byte salt before a 32-byte hash.
 * The AES keeper writes a 12-byte IV before the GCM cipher text. The id a keeper reports is what
 * PasswordMemento saves and later uses to pick the keeper to rebuild.
 */
package com.dynatrace.diagnostics.sdk.security;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;

/**
 * The ways a password is kept: hashed (PBKDF2 with a random salt; it can only be compared) or
 * encrypted with a {@link MasterKey} (AES-GCM with a random IV; it can be read back).
 */
public final class PasswordProtectors {

	/** Turns a password into the bytes kept for it, and back where possible. */
	public interface Protector {

		/** the id under which the kept bytes are saved */
		String getId();

		byte[] protect(byte[] plain);

		boolean matches(byte[] candidate, byte[] kept);

		/**
		 * @throws UnsupportedOperationException for a one-way protector
		 */
		byte[] reveal(byte[] kept);
	}

	public static final String PBKDF2_ID = "pbkdf2";
	public static final String AES_ID = "aes";

	/**
	 * One SecureRandom serves both keepers for salts and IVs; SecureRandom may be shared between
	 * threads.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private PasswordProtectors() {
	}

	public static Protector newPbkdf2Protector() {
		return new Pbkdf2Protector();
	}

	public static Protector newAesProtector(MasterKey masterKey) {
		return new AesProtector(masterKey);
	}

	private static final class Pbkdf2Protector implements Protector {

		private static final int SALT_BYTES = 16;
		private static final int ITERATIONS = 10000;
		private static final int HASH_BITS = 256;

		@Override
		public String getId() {
			return PBKDF2_ID;
		}

		/** salt followed by the hash */
		@Override
		public byte[] protect(byte[] plain) {
			byte[] salt = new byte[SALT_BYTES];
			RANDOM.nextBytes(salt);
			byte[] hash = hash(plain, salt);
			// Layout is 16 salt bytes, then 32 hash bytes (256 bits / 8), so the kept array is 48
			// bytes long whatever the password length.
			return ByteBuffer.allocate(salt.length + hash.length).put(salt).put(hash).array();
		}

		@Override
		public boolean matches(byte[] candidate, byte[] kept) {
			// An array of 16 bytes or fewer has no hash after the salt, so it can match nothing.
			if (kept == null || kept.length <= SALT_BYTES) {
				return false;
			}
			byte[] salt = Arrays.copyOf(kept, SALT_BYTES);
			// Rehashes the candidate with the stored salt; MessageDigest.isEqual compares every
			// byte instead of stopping at the first difference.
			return MessageDigest.isEqual(hash(candidate, salt), Arrays.copyOfRange(kept, SALT_BYTES, kept.length));
		}

		@Override
		public byte[] reveal(byte[] kept) {
			throw new UnsupportedOperationException("a hashed password cannot be read back");
		}

		private static byte[] hash(byte[] plain, byte[] salt) {
			char[] chars = new char[plain.length];
			for (int i = 0; i < plain.length; i++) {
				// Each byte becomes the char with the same unsigned value (0 to 255), since
				// PBEKeySpec takes chars. For example, byte -61 becomes char 195.
				chars[i] = (char) (plain[i] & 0xff);
			}
			try {
				return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(chars, salt, ITERATIONS, HASH_BITS)).getEncoded();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("cannot hash password", e);
			}
		}
	}

	private static final class AesProtector implements Protector {

		private static final int IV_BYTES = 12;
		private static final int TAG_BITS = 128;

		private final MasterKey masterKey;

		AesProtector(MasterKey masterKey) {
			this.masterKey = masterKey;
		}

		@Override
		public String getId() {
			return AES_ID;
		}

		/** IV followed by the cipher text */
		@Override
		public byte[] protect(byte[] plain) {
			byte[] iv = new byte[IV_BYTES];
			RANDOM.nextBytes(iv);
			byte[] encrypted = crypt(Cipher.ENCRYPT_MODE, iv, plain);
			// Output is 12 IV bytes plus the plain length plus the 16-byte GCM tag that doFinal
			// appends; an 8-byte password is kept as 36 bytes.
			return ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
		}

		@Override
		public boolean matches(byte[] candidate, byte[] kept) {
			// Decrypts and compares; kept bytes whose tag does not verify make reveal throw
			// IllegalStateException instead of returning false.
			return kept != null && MessageDigest.isEqual(candidate, reveal(kept));
		}

		@Override
		public byte[] reveal(byte[] kept) {
			// Undoes the layout of protect: the first 12 bytes are the IV, the rest is cipher text
			// with tag.
			return crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(kept, IV_BYTES), Arrays.copyOfRange(kept, IV_BYTES, kept.length));
		}

		private byte[] crypt(int mode, byte[] iv, byte[] input) {
			try {
				Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
				cipher.init(mode, masterKey.getKey(), new GCMParameterSpec(TAG_BITS, iv));
				return cipher.doFinal(input);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException("cannot " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " password", e);
			}
		}
	}
}
