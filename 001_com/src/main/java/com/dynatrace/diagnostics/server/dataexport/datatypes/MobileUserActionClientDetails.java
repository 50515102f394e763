package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileUserActionClientDetails extends MobileVisitClientDetails {
	private int isPortrait;
	private float batteryStatus;
	private int totalMemory;
	private float freeMemory;
	private int runningProcesses;
	private String networkTechnology;
	private int signalStrength;

	/**
	 * Fills the visit-level fields first through the parent, then the per-action device state from
	 * the attachment.
	 */
	public void fill(EuActionNodeAttachment attachment, VisitInterface vi) {
		// Checked only when assertions are enabled. Otherwise a null attachment fails at the first
		// getter below.
		assert attachment != null;
		// A null visit leaves the parent's fields unset, and a visit without mobile meta info
		// leaves only the mobile ones unset. The attachment values below are still copied.
		super.fill(vi);

		this.batteryStatus = attachment.getBatteryPercentage();
		this.freeMemory = attachment.getMemoryFreePercentage();
		this.networkTechnology = attachment.getNetworkTechnology();
		this.runningProcesses = attachment.getRunningProcessesCount();
		// Stored as 1 for portrait and 0 otherwise.
		this.setPortrait(attachment.isPortrait());
		this.signalStrength = attachment.getSignalStrength();
		this.totalMemory = attachment.getPhysicalMemory();
	}

	/** Return a portrait mode. */
	public final int getIsPortrait() {
		return isPortrait;
	}

	/** Set a portrait mode. */
	public final void setPortrait(boolean isPortrait) {
		this.isPortrait = isPortrait ? 1 : 0;
	}

	/** Return a battery status. */
	public final float getBatteryStatus() {
		return batteryStatus;
	}

	/** Set a battery status. */
	public final void setBatteryStatus(float batteryStatus) {
		this.batteryStatus = batteryStatus;
	}

	/** Return a total memory. */
	public final int getTotalMemory() {
		return totalMemory;
	}

	/** Set a total memory. */
	public final void setTotalMemory(int totalMemory) {
		this.totalMemory = totalMemory;
	}

	/** Return a free memory. */
	public final float getFreeMemory() {
		return freeMemory;
	}

	/** Set a free memory. */
	public final void setFreeMemory(float freeMemory) {
		this.freeMemory = freeMemory;
	}

	/** Return a running processes count. */
	public final int getRunningProcesses() {
		return runningProcesses;
	}

	/** Set a running processes count. */
	public final void setRunningProcesses(int runningProcesses) {
		this.runningProcesses = runningProcesses;
	}

	/** Return a network technology. */
	public final String getNetworkTechnology() {
		return networkTechnology;
	}

	/** Set a network technology. */
	public final void setNetworkTechnology(String networkTechnology) {
		this.networkTechnology = networkTechnology;
	}

	/** Return a signal strength. */
	public final int getSignalStrength() {
		return signalStrength;
	}

	/** Set a signal strength. */
	public final void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
}
