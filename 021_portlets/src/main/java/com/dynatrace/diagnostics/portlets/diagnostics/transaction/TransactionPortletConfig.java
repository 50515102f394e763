/*
 * Keeps the portlet configuration for transaction analytics, whose analyzer parameters name one
 * business transaction. The displayed name falls back to that transaction name while the portlet
 * has no name of its own. On a business transaction rename for the matching source and session,
 * the stored transaction name is updated. An explicit portlet name equal to the old name is
 * updated as well.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.transaction;

import com.dynatrace.diagnostics.core.analytics.TransactionAnalyzerParameters;
import com.dynatrace.diagnostics.core.analytics.TransactionRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyticsPortletConfig;

public class TransactionPortletConfig extends AnalyticsPortletConfig<TransactionRecord, TransactionDataModelConfig> {

	public TransactionPortletConfig(PortletTypeInterface portletType) {
		super(portletType);
	}

	public TransactionAnalyzerParameters getTransactionAnalyzerParameters() {
		// Throws ClassCastException if the superclass holds parameters of another type.
		return (TransactionAnalyzerParameters) super.getAnalyzerParameters();
	}

	@Override
	public String getName() {
		String name = super.getName();
		// Example: super name equals the type's name and the parameters hold "Checkout", so
		// "Checkout" is returned. An explicit custom name is kept as it is.
		if ("".equals(name) || getType().getName().equals(name)) {
			TransactionAnalyzerParameters transactionAnalyzerParameters = getTransactionAnalyzerParameters();
			if ((transactionAnalyzerParameters != null) && (transactionAnalyzerParameters.getName() != null))
				name = transactionAnalyzerParameters.getName();
		}
		return name;
	}

	@Override
	public boolean renameBusinessTransaction(AbstractSourceReference sourceReference, SessionReference sessionReference, String newBttName, String oldBttName) {
		// The superclass result is kept, so this method reports a change if either level changed
		// something.
		boolean changed = super.renameBusinessTransaction(sourceReference, sessionReference, newBttName, oldBttName);
		if (matchesDataSource(sourceReference, sessionReference)) {
			AnalyzerParameters analyzerParameters = getAnalyzerParameters();
			if (analyzerParameters instanceof TransactionAnalyzerParameters) {
				TransactionAnalyzerParameters transactionAnalyzerParameters = (TransactionAnalyzerParameters) analyzerParameters;
				String transactionName = transactionAnalyzerParameters.getName();
				// Only an exact, case-sensitive match to the old name is renamed.
				if ((transactionName != null) && (transactionName.equals(oldBttName))) {
					transactionAnalyzerParameters.setName(newBttName);
					// The parameters are already renamed here, so a name derived from them now
					// yields newBttName and skips setName. Only an explicitly stored name equal to
					// oldBttName is overwritten.
					if (oldBttName.equals(getName()))
						setName(newBttName);
					changed = true;
				}
			}
		}
		return changed;
	}
}
