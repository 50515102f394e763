/*
 * Table configuration for `MetaFunction` rows with a single column showing the function name. Rows
 * carry no images, and `compare` returns 0 for every pair, so sorting cannot order them. A row's
 * background turns light red when the instrumentation rule matching its function is disabled.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRule;
import com.dynatrace.diagnostics.browser.server.instrumentation.rules.InstrumentationRulesetManager;
import com.dynatrace.diagnostics.browser.server.metadata.MetaFunction;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.util.ui.RgbColor;

final class FunctionTableConfig extends TableConfigurationEx<MetaFunction> {

	private static final int COLUMN_SIZE = 0;

	@Override
	protected void initializeColumns() {
		setColumn(MessageConstants.COLUMN_HEADER_FUNCTION_NAME, 200, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_FUNCTION_NAME);
	}

	@Override
	public Object getValueForColumn(final MetaFunction record, final int columnIndex) {

		// Only column 0 exists; any other index yields the text "unknown column" instead of an
		// exception.
		switch (columnIndex) {
		case 0:
			return record.getName();
		}
		return "unknown column";
	}

	@Override
	public int compare(final MetaFunction e1, final MetaFunction e2, final int columnIndex) {

		return 0;
	}

	@Override
	public ImageReference getImageReferenceForColumn(final MetaFunction obj, final int columnIndex) {

		return null;
	}

	@Override
	public RgbColor getBackgroundColor(MetaFunction obj, int columnIndex) {

		// highlight functions matched by a disabled instrumentation rule
		InstrumentationRule rule = InstrumentationRulesetManager.match(obj);
		// A null match or an enabled rule leaves the default background; only a disabled match
		// gets (255, 192, 192).
		if (rule != null && rule.isEnabled() == false) {
			return new RgbColor(255, 192, 192);
		}

		return null;
	}
}
