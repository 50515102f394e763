package com.dynatrace.diagnostics.types.purepath;

import java.util.Objects;

/**
 * A business transaction configuration as it was when data was recorded, under the key id of its
 * transaction. Stored sessions keep these, so their data stays readable after the configuration
 * changed.
 */
public class TransactionConfigInstance {

	private final String keyId;
	private final TransactionConfigInterface transactionConfig;

	public TransactionConfigInstance(String keyId, TransactionConfigInterface transactionConfig) {
		this.keyId = keyId;
		this.transactionConfig = transactionConfig;
	}

	public String getKeyId() {
		return keyId;
	}

	public TransactionConfigInterface getTransactionConfig() {
		return transactionConfig;
	}

	@Override
	public int hashCode() {
		return Objects.hash(keyId, transactionConfig);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		TransactionConfigInstance other = (TransactionConfigInstance) obj;
		return Objects.equals(keyId, other.keyId) && Objects.equals(transactionConfig, other.transactionConfig);
	}

	/**
	 * @return true if the other instance names the same transaction (key id), whatever its
	 *         configuration
	 */
	public boolean equalsKey(TransactionConfigInstance other) {
		return other != null && Objects.equals(keyId, other.keyId);
	}

	/**
	 * @return the hash code of the key id, matching {@link #equalsKey(TransactionConfigInstance)}
	 */
	public int hashCodeKey() {
		return Objects.hashCode(keyId);
	}

	@Override
	public String toString() {
		return "TransactionConfigInstance [keyId=" + keyId + "]";
	}
}
