/*
 * Keeps one health-check entry per application name, each holding a test URL, and stores them in a
 * memento under "uemapplicationhealthcheckconfigs". The map key is the entry's name, so adding an
 * entry whose name is already present replaces the old one.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UEMHealthCheckConfig extends AbstractStatefulObject {

	public static final String MEMENTO_TYPE_ID = "uemhealthcheckconfig";

	enum Status {
		PASSED, FAILED, NORUN
	}

	private HashMap<String, UEMApplicationHealthCheckConfig> applicationChecks = new HashMap<String, UEMApplicationHealthCheckConfig>();

	@Override
	public void saveState(MementoInterface parent, MementoCacheInterface cache) {
		MementoInterface asNode = parent.createChild("uemapplicationhealthcheckconfigs");

		// Values are written in HashMap iteration order, which is unspecified.
		for (UEMApplicationHealthCheckConfig app : applicationChecks.values()) {
			cache.addMementoChild(asNode, app);
		}

	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		MementoInterface mi = memento.getChild("uemapplicationhealthcheckconfigs");

		if (mi == null) {
			return;
		}
		MementoInterface[] cs = mi.getChildren("uemapplicationhealthcheckconfig");
		if (cs == null) {
			return;
		}
		// The map is cleared only once stored entries are found, so a memento without them keeps
		// the current checks.
		applicationChecks.clear();

		for (MementoInterface n : cs) {
			addApplicationCheck(cache.restoreObjectState(n, new UEMApplicationHealthCheckConfig()));
		}

	}

	public void addApplicationCheck(UEMApplicationHealthCheckConfig appCheck) {
		applicationChecks.put(appCheck.getName(), appCheck);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public String getTestUrl(String appName) {
		// Returns null for a null name or a name with no entry.
		if (appName != null && applicationChecks.containsKey(appName)) {
			return applicationChecks.get(appName).getTestUrl();
		}
		return null;
	}

	public UEMApplicationHealthCheckConfig getConfig(String appName) {
		return applicationChecks.get(appName);
	}

	public void setTestUrl(String appName, String url) {
		// A null name or URL is ignored; an existing entry has its URL updated, otherwise a new
		// entry is created under that name.
		if (appName != null && url != null) {
			UEMApplicationHealthCheckConfig uahc = applicationChecks.get(appName);
			if (uahc == null) {
				uahc = new UEMApplicationHealthCheckConfig(appName, url);
				applicationChecks.put(appName, uahc);
			} else {
				uahc.setTestUrl(url);
			}
		}

	}
	

	@Override
	public UEMHealthCheckConfig clone() {
		UEMHealthCheckConfig rv = (UEMHealthCheckConfig) super.clone();
		
		// Each entry is cloned so the copy shares no entries with this object.
		rv.applicationChecks = new HashMap<String, UEMApplicationHealthCheckConfig>();
		for (Map.Entry<String, UEMApplicationHealthCheckConfig> uehce:this. applicationChecks.entrySet()) {
			rv.applicationChecks.put(uehce.getKey(), uehce.getValue().clone());
		}
		return rv;
	}

	public Collection<UEMApplicationHealthCheckConfig> getConfigs() {
		return new ArrayList<UEMApplicationHealthCheckConfig>(applicationChecks.values());
	}
	public void setConfigs(Collection<UEMApplicationHealthCheckConfig> configs) {
		// Entries are re-keyed by getName; when two share a name, the later one wins.
		applicationChecks.clear();
		for (UEMApplicationHealthCheckConfig uehce : configs) {
			applicationChecks.put(uehce.getName(), uehce);
		}
	}
}
