package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.RemotingRecord;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import org.eclipse.swt.widgets.Composite;

/**
 * Remoting details provider. It is responsible for creating the table containing detail
 * information of selected remoting element.
 */
public class RemotingSummaryDetailsProvider extends SummaryDetailsProvider<RemotingRecord> {

	/**
	 * Creates the client server details.
	 */
	@Override
	protected void createAdditionalDetails(final RemotingRecord record, final Composite parent) {
		
		// A clientServer record passes both checks and gets the client section, then the server
		// section, each with its own spacer. Other sides add nothing.
		if (record.getSide() == RemotingRecord.Side.client || record.getSide() == RemotingRecord.Side.clientServer) {
			createHorizontalSpacer(parent); // separate by space
			createSourceDetails(parent, "Client Source Information", record.getClientSourceFileName(),
					record.getClientSourceLineNumber());
		}
		
		if (record.getSide() == RemotingRecord.Side.server || record.getSide() == RemotingRecord.Side.clientServer) {
			createHorizontalSpacer(parent); // separate by space
			createSourceDetails(parent, "Server Source Information", record.getServerSourceFileName(),
					record.getServerSourceLineNumber());
		}
	}
	
}
