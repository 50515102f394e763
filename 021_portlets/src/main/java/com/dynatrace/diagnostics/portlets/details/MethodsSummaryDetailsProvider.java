/*
 * Tailors the shared summary details for method call records by comparing exact runtime classes
 * with ==. An instance of MethodCallRecord itself gets full source details. Any subclass, such as
 * class- or package-level records, gets only the file name, hides the Platform and Method columns,
 * and receives retitled headings.
 */
package com.dynatrace.diagnostics.portlets.details;

import com.dynatrace.diagnostics.core.analytics.MethodCallRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.method.ClassMethodCallRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.method.PackageMethodCallRecord;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.swt.widgets.Composite;

public class MethodsSummaryDetailsProvider extends SummaryDetailsProvider<MethodCallRecord> {

	@Override
	protected void createAdditionalDetails(MethodCallRecord object, Composite c) {
		createHorizontalSpacer(c);
		// Because the comparison is exact, any subclass takes the file-only branch, and only plain
		// records pass a line number to createSourceDetails.
		if (object.getClass() != MethodCallRecord.class) {
			createSourceFileDetails(c, object.getSourceFileName());
		} else {
			createSourceDetails(c, object.getSourceFileName(), object.getSourceLineNumber());
		}
	}
	
	private void createSourceFileDetails(Composite c, String sourceName) {
		// The composite is replaced by an eight-column table: a one-column header plus a
		// seven-column data cell.
		c = createTable(c, 8);

		createHeadline(c , "Source Information", 8);

		createTableRowHeaderCell(c, "File Name", 1);
		// A null file name is shown as "-"; non-null names still pass through replaceEmpty for the
		// empty case.
		if (sourceName != null) {
			createTableDataCellWithAlign(c, UiUtils.replaceEmpty(sourceName), 7, TableColumnComponent.ColumnAlign.Right);
		} else {
			createTableDataCellWithAlign(c, "-", 7, TableColumnComponent.ColumnAlign.Right);
		}
	}

	@Override
	protected boolean hideColumnInDetails(String columnHeaderText, MethodCallRecord object) {
		if (columnHeaderText != null && columnHeaderText.equals("Platform")) {
			return object.getClass() != MethodCallRecord.class;
		}
		if (columnHeaderText != null && columnHeaderText.equals("Method")) {
			return object.getClass() != MethodCallRecord.class;
		}
		return super.hideColumnInDetails(columnHeaderText, object);
	}

	@Override
	protected String getGroupTitle(TableColumnGroup columnGroup, MethodCallRecord object) {
		if (object.getClass() == ClassMethodCallRecord.class && "main".equals(columnGroup.getName())) {
			return "Class Details";
		}
		if (object.getClass() == PackageMethodCallRecord.class && "main".equals(columnGroup.getName())) {
			return "Package Details";
		}
		return super.getGroupTitle(columnGroup, object);
	}

	@Override
	protected String getColumnTitle(TableColumnComponent column, MethodCallRecord object) {
		if (column.getHeaderText() != null && column.getHeaderText().equals("Class")) {
			if (object.getClass() == PackageMethodCallRecord.class) {
				return "Package";
			}
		}
		return super.getColumnTitle(column, object);
	}
}
