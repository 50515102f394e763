package com.dynatrace.diagnostics.ruleset;

/**
 * Whether a web sensor always sends its tagging header: set by the user, or enforced because a
 * Gomez APM or a DC-RUM integration needs it. The header is sent if any of the three asks for it.
 * The last Gomez APM state seen is kept to tell whether it changed.
 */
public class HTTPHeaderProperty extends SensorProperty {

	private boolean alwaysSendHeader;
	private boolean enforcedBecauseOfGomezAPM;
	private boolean enforcedBecauseOfDCRUM;
	private boolean enforceAlwaysSendHeaderBecauseOfGomezAPMOld;

	@Override
	public SensorPropertyType getType() {
		return SensorPropertyType.HTTPHeaderProperty;
	}

	/**
	 * @return whether the header is sent always: set by the user or enforced
	 */
	public boolean isAlwaysSendHeader() {
		return alwaysSendHeader || enforcedBecauseOfGomezAPM || enforcedBecauseOfDCRUM;
	}

	public void setAlwaysSendHeader(boolean alwaysSendHeader) {
		this.alwaysSendHeader = alwaysSendHeader;
	}

	public boolean isSendingHeaderEnforcedBecauseOfGomezAPM() {
		return enforcedBecauseOfGomezAPM;
	}

	public void enableEnforcingHeaderSendingBecauseOfGomezAPM() {
		enforcedBecauseOfGomezAPM = true;
	}

	public void disableEnforcingHeaderSendingBecauseOfGomezAPM() {
		enforcedBecauseOfGomezAPM = false;
	}

	public boolean isSendingHeaderEnforcedBecauseOfDCRUM() {
		return enforcedBecauseOfDCRUM;
	}

	public void enableEnforcingHeaderSendingBecauseOfDCRUM() {
		enforcedBecauseOfDCRUM = true;
	}

	public void disableEnforcingHeaderSendingBecauseOfDCRUM() {
		enforcedBecauseOfDCRUM = false;
	}

	public boolean isEnforceAlwaysSendHeaderBecauseOfGomezAPMOld() {
		return enforceAlwaysSendHeaderBecauseOfGomezAPMOld;
	}

	public void setEnforceAlwaysSendHeaderBecauseOfGomezAPMOld(boolean enforceAlwaysSendHeaderBecauseOfGomezAPMOld) {
		this.enforceAlwaysSendHeaderBecauseOfGomezAPMOld = enforceAlwaysSendHeaderBecauseOfGomezAPMOld;
	}
}
