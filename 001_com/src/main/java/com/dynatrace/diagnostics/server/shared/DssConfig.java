package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;

/**
 * Editable configuration of the DSS symbol file storage.
 */
public class DssConfig extends AbstractEditableConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The memento type identifier for this configuration.
	 */
	public static final String MEMENTO_TYPE_ID = "dss";
	/**
	 * These keys name both the memento entries and the property change events. Renaming one stops
	 * previously saved values from being restored.
	 */
	private static final String DSS_ENABLED_KEY = "dssenabled";
	private static final String PROGUARD_CONFIGURED_KEY = "proguardconfigured";
	private static final String STORAGE_FOLDER_KEY = "storagefolder";
	private static final String STORAGE_LIMIT_KEY = "storagelimit";

	private static final String DEFAULT_STORAGE_FOLDER = "DssSymbolFiles";

	/**
	 * Starts at the default, but setStorageFolder can store null for a blank name, so the getter
	 * may return null.
	 */
	private String storageFolder = DEFAULT_STORAGE_FOLDER;

	private int storageLimit = 0;
	private boolean dssEnabled = false;
	private boolean proguardConfigured = false;

	public DssConfig() {
	}

	/**
	 * Enables or disables the DSS collection.
	 */
	public void setEnableDss(final boolean enableDss) {
		// Both old and new values are read through the getter, so listeners receive the stored
		// values.
		final boolean oldValue = isDssEnabled();
		dssEnabled = enableDss;
		firePropertyChange(DSS_ENABLED_KEY, oldValue, isDssEnabled());
	}

	/**
	 * Returns whether DSS collection is enabled.
	 * 
	 * @return <code>true</code> when DSS collection is enabled -
	 *         <code>false</code> otherwise
	 */
	public boolean isDssEnabled() {
		return dssEnabled;
	}

	/**
	 * Sets the configured proguard status.
	 */
	public void setProguardConfig(final boolean configured) {
		final boolean oldValue = isProguardConfigured();
		proguardConfigured = configured;
		firePropertyChange(PROGUARD_CONFIGURED_KEY, oldValue, isProguardConfigured());
	}

	/**
	 * Returns proguard configuration status.
	 */
	public boolean isProguardConfigured() {
		return proguardConfigured;
	}

	/**
	 * Sets the folder name that contains all the uploaded symbol files.
	 * 
	 * @param folder
	 *            the folder name; a blank name is stored as <code>null</code>
	 */
	public void setStorageFolder(final String folder) {
		String folderName = folder;
		if (folderName != null) {
			// Whitespace is trimmed: " x " becomes "x", and "  " becomes null.
			folderName = folderName.trim();
			if (folderName.isEmpty()) {
				folderName = null;
			}
		}

		final String oldValue = getStorageFolder();
		storageFolder = folderName;
		firePropertyChange(STORAGE_FOLDER_KEY, oldValue, getStorageFolder());
	}

	/**
	 * Returns the name of the folder that contains uploaded symbol files.
	 * 
	 * @return the folder name to use for storing symbol files
	 */
	public String getStorageFolder() {
		return storageFolder;
	}

	/**
	 * Sets the storage limit.
	 * 
	 * @param limit
	 *            the limit (&gt;= 0 - negative values are ignored)
	 */
	public void setStorageLimit(final int limit) {
		// Negative limits are dropped without firing an event, which keeps the stored limit at 0
		// or above.
		if (limit < 0) {
			return;
		}
		final int oldValue = getStorageLimit();
		storageLimit = limit;
		firePropertyChange(STORAGE_LIMIT_KEY, oldValue, getStorageLimit());
	}

	/**
	 * Returns the configured storage limit.
	 * 
	 * @return the storage limit (&gt;= 0)
	 */
	public int getStorageLimit() {
		return storageLimit;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	/**
	 * Goes through the setters, so each restored value fires a property change and is normalised.
	 * A blank folder becomes null and a negative limit is ignored. Missing keys fall back to the
	 * current values.
	 */
	protected void restoreValidatedState(final MementoInterface memento,
			final StatefulObjectCacheInterface cache) {
		if (memento == null) {
			return;
		}

		setStorageFolder(memento.getString(STORAGE_FOLDER_KEY, getStorageFolder()));
		setStorageLimit(memento.getInteger(STORAGE_LIMIT_KEY, getStorageLimit()));
		setEnableDss(memento.getBoolean(DSS_ENABLED_KEY, isDssEnabled()));
		setProguardConfig(memento.getBoolean(PROGUARD_CONFIGURED_KEY, isProguardConfigured()));
	}

	@Override
	public void saveState(final MementoInterface memento, final MementoCacheInterface cache) {
		if (memento == null) {
			return;
		}

		// State is written into a new child memento typed by MEMENTO_TYPE_ID, not into the given
		// memento itself.
		final MementoInterface child = new GenericMemento(getMementoTypeId());

		child.putString(STORAGE_FOLDER_KEY, getStorageFolder());
		child.putInteger(STORAGE_LIMIT_KEY, getStorageLimit());
		child.putBoolean(DSS_ENABLED_KEY, isDssEnabled());
		child.putBoolean(PROGUARD_CONFIGURED_KEY, isProguardConfigured());

		memento.addChild(child);
	}

	/**
	 * Returns the default storage folder name.
	 * 
	 * @return the default storage folder name
	 */
	public static String getDefaultStorageFolder() {
		return DEFAULT_STORAGE_FOLDER;
	}

	/**
	 * Uses the same four fields as equals; keep them in step. 1231 and 1237 are the values
	 * Boolean.hashCode returns for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (dssEnabled ? 1231 : 1237);
		result = prime * result + (proguardConfigured ? 1231 : 1237);
		result = prime * result + ((storageFolder == null) ? 0 : storageFolder.hashCode());
		result = prime * result + storageLimit;
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof lets a subclass instance compare equal to a DssConfig with the same fields.
		if (!(obj instanceof DssConfig)) {
			return false;
		}

		final DssConfig other = (DssConfig) obj;

		if (dssEnabled != other.dssEnabled) {
			return false;
		}
		if (proguardConfigured != other.proguardConfigured) {
			return false;
		}
		if (storageFolder == null) {
			if (other.storageFolder != null) {
				return false;
			}
		} else if (!storageFolder.equals(other.storageFolder)) {
			return false;
		}
		if (storageLimit != other.storageLimit) {
			return false;
		}

		return true;
	}

}
