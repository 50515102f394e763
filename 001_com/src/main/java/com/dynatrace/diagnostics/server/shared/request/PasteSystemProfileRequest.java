/*
 * Carries system profiles to paste, plus a set of profile names marked invalid and an old profile
 * name. The profile collection starts as null and is created on the first add. The invalid-name
 * set is always allocated here and only refilled in place, never replaced.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractivePortletRequest;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PasteSystemProfileRequest extends InteractivePortletRequest {

	private Collection<ApplicationConfig> systemProfiles = null;
	private Set<String> invalidSystemProfileNames = new HashSet<String>();
	private String oldProfileName = null;

	/**
	 * Constructor
	 * 
	 * @param uid
	 *            the unique {@link UUID} uniquely identifying that request
	 * @param response
	 *            the corresponding response type
	 */
	public PasteSystemProfileRequest(UUID uid, InteractiveRequestResponseIdentifier response) {
		super(uid, response);
	}

	/**
	 * @return the list of systemProfiles
	 */
	public Collection<ApplicationConfig> getSystemProfiles() {
		return systemProfiles;
	}

	/**
	 * @param systemProfiles
	 *            the systemProfiles to set
	 */
	public void setSystemProfiles(Collection<ApplicationConfig> systemProfiles) {
		this.systemProfiles = systemProfiles;
	}

	/**
	 * @param systemProfile
	 */
	public void addSystemProfile(ApplicationConfig systemProfile) {
		// Creates a list of capacity 1 on first use. If setSystemProfiles stored a caller's
		// collection, add writes into that collection instead.
		if (systemProfiles == null) {
			systemProfiles = new ArrayList<ApplicationConfig>(1);
		}
		systemProfiles.add(systemProfile);
	}

	/**
	 * Returns the live set, so changes made by the caller show up in this request.
	 */
	public Set<String> getInvalidSystemProfileNames() {
		return invalidSystemProfileNames;
	}
	
	/**
	 * @param name
	 */
	public void setOldProfileName(String name) {
		oldProfileName = name;
	}
	
	/**
	 * @return oldProfileName
	 */
	public String getOldProfileName() {
		return oldProfileName;
	}

	/**
	 * @param systemProfileNames
	 */
	public void setInvalidSystemProfileNames(Collection<String> systemProfileNames) {
		// Clears, then copies into the owned set, so duplicate names collapse to one entry; a null
		// argument makes addAll throw NullPointerException after the set has already been emptied.
		this.invalidSystemProfileNames.clear();
		this.invalidSystemProfileNames.addAll(systemProfileNames);
	}
	
	public void addInvalidSystemProfileName(String name) {
		invalidSystemProfileNames.add(name);
	}

}
