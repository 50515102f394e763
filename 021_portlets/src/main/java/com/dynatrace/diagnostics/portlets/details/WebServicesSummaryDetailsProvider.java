package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.WebServiceRecord;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import org.eclipse.swt.widgets.Composite;

/**
 * Web service details provider. It is responsible for creating the table containing detail
 * information of selected web services element.
 */
public class WebServicesSummaryDetailsProvider extends SummaryDetailsProvider<WebServiceRecord> {

	/**
	 * Creates the client server details.
	 */
	@Override
	protected void createAdditionalDetails(final WebServiceRecord record, final Composite parent) {
		
		// side 0 = client, 1 = server, 2 = client and server
		if (record.getSide() == 0 || record.getSide() == 2) {
			// Side 2 passes both checks, so the client and server sections each get their own
			// spacer, client first. Any side outside 0 to 2 adds nothing.
			createHorizontalSpacer(parent); // separate by space
			createSourceDetails(parent, "Client Source Information", record.getClientSourceFileName(),
					record.getClientSourceLineNumber());
		}
		
		if (record.getSide() == 1 || record.getSide() == 2) {
			createHorizontalSpacer(parent); // separate by space
			createSourceDetails(parent, "Server Source Information", record.getServerSourceFileName(),
					record.getServerSourceLineNumber());
		}
	}
	
}
