/*
 * Pairs a system ID with an application name and offers static helpers to look up a name by ID or
 * to collect the IDs of a collection. Identity rests on the system ID alone, so equals and
 * hashCode ignore the name and the size estimate.
 */
package com.dynatrace.diagnostics.core.common;

import com.dynatrace.diagnostics.core.common.SystemIdAware;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ApplicationInfo implements ApplicationNameAware, SystemIdAware, Serializable {

	private static final long serialVersionUID = 1L;

	private String systemId;
	
	private String applicationName;

	/** the estimated size of the profile's data in the repository; negative if not calculated */
	private double estimatedSize = -1;

	public ApplicationInfo(String systemId, String applicationName) {
		super();
		this.systemId = systemId;
		this.applicationName = applicationName;
	}
	
	public double getEstimatedSize() {
		return estimatedSize;
	}

	@Override
	public String getSystemId() {
		return systemId;
	}
	
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	@Override
	public String getApplicationName() {
		return this.applicationName;
	}
	
	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	/**
	 * Two instances are equal when their system IDs match, whatever their names, so a HashSet
	 * keeps only the first of them; the exact-class check means a subclass instance never equals
	 * an ApplicationInfo.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) 
			return true;
		
		if (other == null || getClass() != other.getClass())
			return false;
		
		ApplicationInfo appInfo = (ApplicationInfo) other;
		return this.systemId.equals(appInfo.systemId); 
	}
	
	@Override
	public int hashCode() {
		return systemId.hashCode();
	}
	
	/**
	 * The first match wins. A null ID gives "", and a null collection or an ID with no match gives
	 * the ID itself, e.g. an absent "sys1" returns "sys1".
	 */
	public static String findApplicationName(Collection<ApplicationInfo> applicationInfos, String systemId) {
		if (systemId == null)
			return "";
		
		if (applicationInfos != null) {
			for (ApplicationInfo applicationInfo : applicationInfos) {
				if (applicationInfo.getSystemId().equals(systemId))
					return applicationInfo.getApplicationName();
			}
		}
		return systemId;
	}
	
	/**
	 * Keeps the collection's iteration order and its duplicates; a null collection gives an empty
	 * list.
	 */
	public static List<String> getSystemIdsAsList(Collection<ApplicationInfo> appInfos) {
		List<String> ret = new ArrayList<String>();
		if (appInfos != null) {
			for (ApplicationInfo appInfo : appInfos) {
				ret.add(appInfo.getSystemId());
			}
		}
		return ret;
	}
}
