package com.dynatrace.diagnostics.core.status;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

/**
 * An instance of this class describes why a specific status was set
 */
public abstract class Reason extends AbstractStatefulObject {
	protected static final String PROPERTY_TYPE = "type";

	private final ReasonType reasonType;

	public Reason(ReasonType reasonType) {
		this.reasonType = reasonType;
	}

	/**
	 * @return specific reason type of reason
	 */
	public ReasonType getReasonType() {
		return reasonType;
	}

	/**
	 * Every reason subtype shares the memento type id "reason", so the id alone does not tell the
	 * subtypes apart.
	 */
	@Override
	public String getMementoTypeId() {
		return "reason";
	}
}
