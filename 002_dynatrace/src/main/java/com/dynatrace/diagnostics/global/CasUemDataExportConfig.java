/*
 * Stores whether data export is enabled and its storage byte limit, and saves and restores both
 * through a memento. When a key is missing, restore falls back to disabled and to a default of 100
 * megabytes converted to bytes. equals and hashCode cover exactly these two fields.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class CasUemDataExportConfig extends AbstractEditableConfig {

	public static final String MEMENTO_TYPE_ID = "casuemdataexport";
	/**
	 * The cast truncates the converted value to a whole number of bytes.
	 */
	private static final long DEFAULT_STORAGE_BYTE_LIMIT = (long)UnitConverter.convert(Unit.megabytes, Unit.bytes, 100.0);
	private static final String ENABLED_KEY = "enabled";
	private static final String STORAGE_BYTE_LIMIT_KEY = "storagebytelimit";


	private long storageByteLimit = DEFAULT_STORAGE_BYTE_LIMIT;
	private boolean enabled = false;

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putBoolean(ENABLED_KEY, enabled);
		memento.putLong(STORAGE_BYTE_LIMIT_KEY, storageByteLimit);
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// Missing keys give the same values that a new instance starts with.
		enabled = memento.getBoolean(ENABLED_KEY, false);
		storageByteLimit = memento.getLong(STORAGE_BYTE_LIMIT_KEY, DEFAULT_STORAGE_BYTE_LIMIT);

	}

	public long getStorageByteLimit() {
		return storageByteLimit;
	}

	/**
	 * Any value is accepted, including zero or negative ones.
	 */
	public void setStorageByteLimit(long storageByteLimit) {
		this.storageByteLimit = storageByteLimit;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public CasUemDataExportConfig clone() {
		return (CasUemDataExportConfig) super.clone();
	}

	@Override
	public int hashCode() {
		// Example: enabled with a limit of 0 gives 31 * (31 + 1231) + 0 = 39122. The values 1231
		// and 1237 match Boolean.hashCode for true and false, and the two halves of the limit are
		// XORed together.
		final int prime = 31;
		int result = 1;
		result = prime * result + (enabled ? 1231 : 1237);
		result = prime * result + (int) (storageByteLimit ^ (storageByteLimit >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		CasUemDataExportConfig other = (CasUemDataExportConfig) obj;
		if (enabled != other.enabled) return false;
		if (storageByteLimit != other.storageByteLimit) return false;
		return true;
	}

}
