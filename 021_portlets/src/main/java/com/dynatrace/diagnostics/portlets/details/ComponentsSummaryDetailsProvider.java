/*
 * Appends the component record's source file name and line number after a spacer, using the base
 * provider's source-details helper.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import org.eclipse.swt.widgets.Composite;

public class ComponentsSummaryDetailsProvider extends SummaryDetailsProvider<EJBRecord>{

	@Override
	protected void createAdditionalDetails(final EJBRecord entry, final Composite parentComposite) {
		createHorizontalSpacer(parentComposite);
		createSourceDetails(parentComposite, entry.getSourceFileName(), entry.getSourceLineNumber());
	}
}
