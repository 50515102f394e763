/*
 * Abstract base for client details, holding the operating system family and version. fill copies
 * both from a visit, and subclasses extend fill with their own fields.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.types.visit.VisitInterface;

public abstract class ExportClientDetails {

	private String osFamily;
	private String osVersion;
	
	public void fill(VisitInterface vi) {
		// A null visit leaves both fields unchanged, so a new object keeps them null.
		if (vi == null) {
			return;
		}
		osFamily = vi.getOsFamily();
		osVersion = vi.getOsVersion();
	}

	public final String getOsFamily() {
		return osFamily;
	}

	public final void setOsFamily(String osFamily) {
		this.osFamily = osFamily;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}
}
