/*
 * Holds three independent flags about UEM reservations, each read and written through its own
 * accessor; a new instance has all three false.
 */
package com.dynatrace.diagnostics.server.interfaces;

public class UEMReservationStatus {
    private boolean uemVolumeInsufficient;
    private boolean exhaustedApplications;
    private boolean unmappedReservations;

	public boolean hasExhaustedApplications() {
		return exhaustedApplications;
	}
	
	/**
	 * The setters keep the has prefix of the getters, so hasExhaustedApplications pairs with
	 * setHasExhaustedApplications and hasUnmappedReservations with setHasUnmappedReservations.
	 */
	public void setHasExhaustedApplications(boolean hasExhaustedApplications) {
		this.exhaustedApplications = hasExhaustedApplications;
	}
	
	public boolean hasUnmappedReservations() {
		return unmappedReservations;
	}
	
	public void setHasUnmappedReservations(boolean hasUnmappedReservations) {
		this.unmappedReservations = hasUnmappedReservations;
	}
	
	public boolean isUemVolumeInsufficient() {
		return uemVolumeInsufficient;
	}
	
	public void setUemVolumeInsufficient(boolean uemVolumeInsufficient) {
		this.uemVolumeInsufficient = uemVolumeInsufficient;
	}
}
