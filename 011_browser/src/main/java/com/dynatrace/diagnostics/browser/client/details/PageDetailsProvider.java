/*
 * Shows the main details of a Page as a tooltip through the inherited createPageMainDetails,
 * adding a no-details notice when only the headline was built.
 */
package com.dynatrace.diagnostics.browser.client.details;

import com.dynatrace.diagnostics.browser.server.model.Page;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import org.eclipse.swt.widgets.Composite;

public class PageDetailsProvider extends BrowserDiagnosticsDetailsProvider<Page> {
	@Override
	public boolean createTooltipContent(
			final Composite parent,
			Page page,
			final TableConfiguration<Page> configuration,
			TableColumnGroup columnGroup, boolean useLargeFonts) {
		// Null and the WINDOW and FRAME pages return false, so no tooltip is shown for them;
		// equals is only reached once page is known to be non-null.
		if ((page == null) || page.equals(Page.WINDOW) || page.equals(Page.FRAME)) {
			return false;
		}
		setUseLargeFonts(useLargeFonts);

		Composite table = null;
		if (page != null) { // we have detail information
			// Both branches build the same table, so the column group has no effect here.
			if (columnGroup == null) { // main page
				table = createPageMainDetails(parent, page);
			} else {
				table = createPageMainDetails(parent, page);
			}
		}
		if ((table != null) && (table.getChildren().length <= 1)) {
			// we only have the headline, show some notice
			createNoDetailsAvailable(parent);
		}
		return true;
	}
}
