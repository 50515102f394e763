/*
 * Keeps a list of per-profile quota configs and persists each one as a "profile" child memento,
 * restoring them in the same order through the object cache. Adding or removing a profile fires a
 * property change keyed by that profile's memento type id, with null as the old or new value.
 * getProfiles returns the live list, so edits made through it fire no events.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StorageQuotaConfig extends AbstractEditableConfig implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String MEMENTO_TYPE_ID = "storagequota";
	
	final List<ProfileQuotaConfig> profiles = new ArrayList<ProfileQuotaConfig>();
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		for (ProfileQuotaConfig profile : this.profiles) {
			profile.saveState(memento.createChild("profile"), mementoCache);
		}
	}
	
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		// Clearing first keeps a repeated restore from duplicating profiles.
		profiles.clear();
		
		MementoInterface[] childProfileMementos = memento.getChildren("profile");
		for (MementoInterface mp : childProfileMementos) {
			// Each child fills a fresh ProfileQuotaConfig, and the object the cache returns is
			// appended.
			ProfileQuotaConfig pqc = objectCache.restoreObjectState(mp, new ProfileQuotaConfig());
			profiles.add(pqc);
		}
	}
	
	/**
	 * Adds a profile. Duplicate profile names are not checked, make sure you only add a profile once.
	 * @param profile
	 */
	public void addProfile(ProfileQuotaConfig profile) {
		boolean result = profiles.add(profile);
		if (result) firePropertyChange(profile.getMementoTypeId(), null, profile);
	}
	
	public void removeProfile(ProfileQuotaConfig profile) {
		// The event fires only when an equal element was actually removed.
		boolean result = profiles.remove(profile);
		if (result) firePropertyChange(profile.getMementoTypeId(), profile, null);
	}
	
	public ProfileQuotaConfig getProfile(String name) {
		for(ProfileQuotaConfig profile : profiles) {
			// The first profile with that name wins; when none matches, null is returned.
			if(profile.getName().equals(name)) return profile;
		}
		return null;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public List<ProfileQuotaConfig> getProfiles() {
		return profiles;
	}
}
