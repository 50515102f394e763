/*
 * Callbacks for integration events: a profile enabled with its status, a whole integration status
 * enabled, and integration disabled.
 */
package com.dynatrace.diagnostics.core.dcrum;

import com.dynatrace.diagnostics.global.CasUemDataExportStatus;

public interface CasUemStatusListener {

	void notifyCasUemIntegrationEnabled(String systemProfile, CasUemDataExportStatus status);

	void notifyCasUemIntegrationEnabled(CasUemIntegrationStatus casUemIntegrationStatus);

	void notifyCasUemIntegrationDisabled();

}
