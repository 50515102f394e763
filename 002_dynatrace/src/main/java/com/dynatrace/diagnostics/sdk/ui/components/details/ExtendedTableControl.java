package com.dynatrace.diagnostics.sdk.ui.components.details;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;

/**
 * Rows of text cells in a {@link DetailsTable}, a page of rows at a time: after the page a cell
 * tells how many rows are left, and a click on it shows the next page. Each row has one text per
 * column; the aligns and spans are per column.
 */
public class ExtendedTableControl<T> {

	static final String MORE_ROWS = "[... {0} more rows, click to show more]"; //$NON-NLS-1$

	private final DetailsTable table;
	private final SummaryDetailsProvider<T> provider;
	private final int pageSize;
	private final int totalSpan;
	private final List<List<String>> rows;
	private final List<ColumnAlign> aligns;
	private final List<Integer> spans;
	private int shownRows;
	private StyledText moreCell;

	public ExtendedTableControl(DetailsTable table, SummaryDetailsProvider<T> provider, int pageSize, int totalSpan, List<List<String>> rows,
			List<ColumnAlign> aligns, List<Integer> spans) {
		this.table = table;
		this.provider = provider;
		this.pageSize = Math.max(1, pageSize);
		this.totalSpan = Math.max(1, totalSpan);
		this.rows = rows;
		this.aligns = aligns;
		this.spans = spans;
		showNextPage();
	}

	/** Adds the next page of rows (and, if rows are left, the cell that shows more). */
	public void showNextPage() {
		if (moreCell != null && !moreCell.isDisposed()) {
			moreCell.dispose();
			moreCell = null;
		}
		int end = Math.min(rows.size(), shownRows + pageSize);
		for (int r = shownRows; r < end; r++) {
			List<String> row = rows.get(r);
			for (int c = 0; c < row.size(); c++) {
				ColumnAlign align = aligns != null && c < aligns.size() ? aligns.get(c) : ColumnAlign.Left;
				int span = spans != null && c < spans.size() ? spans.get(c).intValue() : 1;
				String text = row.get(c);
				provider.createTableDataCellWithAlign(table, text == null ? "" : text, span, align); //$NON-NLS-1$
			}
		}
		shownRows = end;
		if (shownRows < rows.size()) {
			moreCell = provider.createTableDataCellWithAlign(table,
					java.text.MessageFormat.format(MORE_ROWS, Integer.valueOf(rows.size() - shownRows)), totalSpan, ColumnAlign.Center);
			moreCell.setCursor(table.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
			moreCell.addListener(SWT.MouseUp, e -> showNextPage());
		}
		relayout();
	}

	public int getShownRowCount() {
		return shownRows;
	}

	public boolean hasMoreRows() {
		return shownRows < rows.size();
	}

	private void relayout() {
		if (table.isDisposed()) {
			return;
		}
		table.layout(true, true);
		Control top = table;
		while (top.getParent() != null && !(top.getParent() instanceof org.eclipse.swt.widgets.Shell)) {
			top = top.getParent();
		}
		top.getParent().layout(true, true);
	}
}
