/*
 * Carries a browser's family and version on top of the operating system details kept by the parent
 * class. fill copies the browser fields first, then lets the parent copy the operating system
 * fields.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

public class BrowserClientDetails extends ExportClientDetails {

	private String browserFamily;
	private String browserVersion;

	@Override
	public void fill(VisitInterface vi) {
		if (vi == null) {
			return;
		}
		// When a visit has no browser meta info, both browser fields keep their old values. The
		// operating system fields are still filled by super.fill below.
		if (vi.getBrowserVisitMetaInfo() != null) {
			browserFamily = vi.getBrowserVisitMetaInfo().getBrowserFamily();
			browserVersion = vi.getBrowserVisitMetaInfo().getBrowserVersion();
		}
		super.fill(vi);
	}

	public final String getBrowserFamily() {
		return browserFamily;
	}

	public final void setBrowserFamily(String browserFamily) {
		this.browserFamily = browserFamily;
	}

	public final String getBrowserVersion() {
		return browserVersion;
	}

	public final void setBrowserVersion(String browserVersion) {
		this.browserVersion = browserVersion;
	}

}
