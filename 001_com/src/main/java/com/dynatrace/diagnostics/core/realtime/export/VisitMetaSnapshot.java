/*
 * Captures the per-visit details that an export reports: action and error counts, client IP,
 * bounce and conversion data, a client family, the operating system, the connection type and the
 * location. Counts and flags are stored as passed. The rest is read from the meta info and the
 * client location, either of which may be null, and a null source leaves its fields null.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.BrowserVisitMetaInfo;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.MobileVisitMetaInfo;
import com.dynatrace.diagnostics.types.purepath.ClientLocationInterface;
import com.dynatrace.diagnostics.types.visit.VisitMetaInfoInterface;

class VisitMetaSnapshot {
	
	final int nrOfActions;
	final String clientIP;
	final int failedActions;
	final int clientErrors;
	final boolean exitActionFailed;
	final boolean bounce;
	/**
	 * Stored as given, not copied.
	 */
	final String[] convertedBy;
	final String clientFamily;
	
	final String continent;
	final String country;
	final String city;

	final String osFamily;
	final String osName;
	
	final String connectionType;
	
	public VisitMetaSnapshot(int nrOfActions, String clientIP, int failedActions, int clientErrors, boolean exitActionFailed,
		boolean bounce, String[] convertedBy, VisitMetaInfoInterface visitMetaInfo, ClientLocationInterface clientLocation) {
		this.nrOfActions = nrOfActions;
		this.clientIP = clientIP;
		this.failedActions = failedActions;
		this.clientErrors = clientErrors;
		this.exitActionFailed = exitActionFailed;
		this.bounce = bounce;
		this.convertedBy = convertedBy;
		
		// Browser meta info gives the browser family, and mobile meta info gives the manufacturer
		// and device name. Any other meta info type leaves clientFamily null.
		if(visitMetaInfo != null) {
			if (visitMetaInfo instanceof BrowserVisitMetaInfo) {
				clientFamily = ((BrowserVisitMetaInfo)visitMetaInfo).getBrowserFamily();
			} else if (visitMetaInfo instanceof MobileVisitMetaInfo) {
				String manufacturer = ((MobileVisitMetaInfo)visitMetaInfo).getManufacturer();
				String deviceName = ((MobileVisitMetaInfo)visitMetaInfo).getDeviceName();
				// Capacity fits the joined text exactly; "Maker" and "X2" give 5 + 2 + 1 = 8 for
				// "Maker X2". Both values must be non-null, since length() is called on them.
				int lengthHint = manufacturer.length() + deviceName.length() + 1;
				clientFamily = new StringBuilder(lengthHint).append(manufacturer).append(" ").append(deviceName).toString();
			} else {
				clientFamily = null;
			}
			
			osFamily = visitMetaInfo.getOsFamily();
			osName = visitMetaInfo.getOsName();
			
			// Only a non-null bandwidth is read, and the short name of its connection type becomes
			// connectionType.
			if(visitMetaInfo.getBandwidth() != null) {
				connectionType = visitMetaInfo.getBandwidth().getConnectionType().getShortName();
			} else {
				connectionType = null;
			}
		} else {
			clientFamily = null;
			osFamily = null;
			osName = null;
			connectionType = null;
		}
		
		// Location is read independently of the meta info, so a snapshot can have a city but no
		// OS, or the reverse.
		if (clientLocation != null) {
			continent = clientLocation.getContinent();
			country = clientLocation.getCountry();
			city = clientLocation.getCity();
		} else {
			continent = null;
			country = null;
			city = null;
		}
		
	}
}
