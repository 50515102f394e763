/*
 * Result of redeemUEMVolume. The byte constructor always sets the state to OK, and the state
 * constructor leaves the content null. Content is therefore non-null only when the result was
 * built from non-null bytes.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

public class VolumeRedemptionResult {

	public static enum State {
		OK, 
		NOT_LICENSED_TO_USER, 
		LICENSE_NOT_FOUND, 
		VOUCHER_OUT_OF_PERIOD,
		TIMEOUT,
		OTHER_ERROR
	}
	
	private final byte[] volumeContent;
	private final State state;

	public VolumeRedemptionResult(byte[] volumeContent) {
		this.volumeContent = volumeContent;
		this.state = State.OK;
	}

	public VolumeRedemptionResult(State state) {
		this.volumeContent = null;
		this.state = state;
	}
	/**
	 * The license content returned by the volume redemption.
	 */
	public byte[] getVolumeContent() {
		return this.volumeContent;
	}

	public State getState() {
		return this.state;
	}		
	
}
