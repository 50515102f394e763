package com.dynatrace.diagnostics.sdk.security;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * A password as it is kept: hashed by default, or encrypted with a master key. The plain
 * password is never saved.
 */
public class PasswordMemento extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "password";

	public static final byte[] EMPTY_PASSWORD = new byte[0];

	private static final String PROTECTOR_KEY = "protector";
	private static final String VALUE_KEY = "value";

	private final MasterKey masterKey;
	private PasswordProtectors.Protector protector;
	private byte[] kept;

	/** A hashed password, to be restored or set. */
	public PasswordMemento() {
		this.masterKey = null;
		this.protector = PasswordProtectors.newPbkdf2Protector();
	}

	/** A password encrypted with the key, to be restored or set. */
	public PasswordMemento(MasterKey masterKey) {
		this.masterKey = masterKey;
		this.protector = PasswordProtectors.newAesProtector(masterKey);
	}

	/** The password, kept by the protector. */
	public PasswordMemento(byte[] password, PasswordProtectors.Protector protector) {
		this.masterKey = null;
		this.protector = protector;
		this.kept = protector.protect(password);
	}

	/** The hashed empty password. */
	public static PasswordMemento createEmptyPasswordMemento() {
		return new PasswordMemento(EMPTY_PASSWORD, PasswordProtectors.newPbkdf2Protector());
	}

	public void setPassword(byte[] password) {
		kept = protector.protect(password);
	}

	/** Whether the candidate is the password; never for a memento without password. */
	public boolean matches(byte[] candidate) {
		return kept != null && candidate != null && protector.matches(candidate, kept);
	}

	/**
	 * @return the plain password, null if none is set
	 * @throws UnsupportedOperationException if the password is hashed
	 */
	public byte[] getPlain() {
		return kept == null ? null : protector.reveal(kept);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putString(PROTECTOR_KEY, protector.getId());
		if (kept != null) {
			memento.putBytes(VALUE_KEY, kept);
		}
	}

	/**
	 * @throws IllegalArgumentException if the password is encrypted and this memento has no key
	 */
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		String protectorId = memento.getString(PROTECTOR_KEY, PasswordProtectors.PBKDF2_ID);
		if (PasswordProtectors.AES_ID.equals(protectorId)) {
			if (masterKey == null) {
				throw new IllegalArgumentException("an encrypted password needs the master key");
			}
			protector = PasswordProtectors.newAesProtector(masterKey);
		} else {
			protector = PasswordProtectors.newPbkdf2Protector();
		}
		kept = memento.getBytes(VALUE_KEY, null);
	}
}
