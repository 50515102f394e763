/*
 * Mobile visit export record, adding the carrier name to the common visit fields.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

public class ExportMobileVisit extends ExportVisit {

	private String carrier;

	public final String getCarrier() {
		return carrier;
	}

	public final void setCarrier(String carrier) {
		this.carrier = carrier;
	}

}
