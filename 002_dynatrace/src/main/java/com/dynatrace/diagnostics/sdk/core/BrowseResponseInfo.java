package com.dynatrace.diagnostics.sdk.core;

import java.util.HashSet;
import java.util.Set;

import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;

/**
 * The answer to a class browse request: the classes found, and how many collectors were asked
 * and how many of them could not answer for their version.
 */
public class BrowseResponseInfo {

	private int collectorCount;
	private int unsupportedVersionCollectorCount;
	private Set<MetaClassBrowserInfo> classes = new HashSet<MetaClassBrowserInfo>();

	public int getCollectorCount() {
		return collectorCount;
	}

	public void setCollectorCount(int collectorCount) {
		this.collectorCount = collectorCount;
	}

	public int getUnsupportedVersionCollectorCount() {
		return unsupportedVersionCollectorCount;
	}

	public void setUnsupportedVersionCollectorCount(int unsupportedVersionCollectorCount) {
		this.unsupportedVersionCollectorCount = unsupportedVersionCollectorCount;
	}

	public Set<MetaClassBrowserInfo> getClasses() {
		return classes;
	}

	public void setClasses(Set<MetaClassBrowserInfo> classes) {
		this.classes = classes;
	}
}
