/*
 * Stores a profile name together with a long quota as an editable config that can be saved to and
 * restored from a memento. Both setters fire property change events carrying the old and new
 * values. saveState writes the values under the keys "quota" and "name", and restoreValidatedState
 * reads them back through the same setters, so a restore also fires events. The type id "profile"
 * tags the memento, and createInstanceForCopy gives the base class a blank instance to copy into.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Defines a quota for a profile.
 */
public class ProfileQuotaConfig extends AbstractEditableConfig
{
	private static final String NAME_KEY = "name";
	private static final String QUOTA_KEY = "quota";
	private String name;
	private long quota;
	/**
	 * Type id reported by getMementoTypeId for mementos of this class.
	 */
	public static final String MEMENTO_TYPE_ID = "profile";

	public ProfileQuotaConfig()
	{
		// The no-argument form starts with an empty name and a zero quota. createInstanceForCopy
		// uses this blank state.
		this("", 0);
	}

	public ProfileQuotaConfig(final String name, final long quota)
	{
		this.name = name;
		this.quota = quota;
	}

	/**
	 * Name of the profile.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		firePropertyChange(NAME_KEY, oldName, this.name);
	}

	/**
	 * Quota of the profile.
	 */
	public long getQuota() {
		return quota;
	}

	public void setQuota(long quota) {
		long oldQuota = this.quota;
		this.quota = quota;
		firePropertyChange(QUOTA_KEY, oldQuota, this.quota);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new ProfileQuotaConfig();
	}

	@Override
	public MementoInterface saveState() {
		return MementoBuilder.saveState(this);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putLong(QUOTA_KEY, getQuota());
		mi.putString(NAME_KEY, getName());
	}

	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		// If a key is absent, the current value is passed as the default, so that field stays
		// unchanged. Going through the setters means listeners see a change event for the quota
		// first, then for the name.
		setQuota(mi.getLong(QUOTA_KEY, getQuota()));
		setName(mi.getString(NAME_KEY, getName()));
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

}
