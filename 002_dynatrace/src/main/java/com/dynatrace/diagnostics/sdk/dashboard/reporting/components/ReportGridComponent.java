package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A grid of components of a report layout; cells are addressed by column and row counted from 1.
 */
public class ReportGridComponent extends AbstractReportLayoutComponent {

	/** A cell of the grid: its component and how it is aligned. */
	public static class CellItem {

		private final ReportLayoutComponentInterface component;
		private final ReportAlign align;

		public CellItem(ReportLayoutComponentInterface component, ReportAlign align) {
			this.component = component;
			this.align = align;
		}

		public ReportLayoutComponentInterface getComponent() {
			return component;
		}

		public ReportAlign getAlign() {
			return align;
		}
	}

	private final int colCount;
	private final int rowCount;
	private final CellItem[][] items;

	public ReportGridComponent(int colCount, int rowCount) {
		this.colCount = colCount;
		this.rowCount = rowCount;
		this.items = new CellItem[colCount][rowCount];
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.GRID;
	}

	public int getColCount() {
		return colCount;
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * Puts the component into the cell.
	 *
	 * @throws IndexOutOfBoundsException for a cell outside the grid
	 */
	public void setItem(ReportLayoutComponentInterface component, int col, int row, ReportAlign align) {
		checkCell(col, row);
		items[col - 1][row - 1] = new CellItem(component, align);
	}

	/** The cell; null for a cell never set. */
	public CellItem getItem(int col, int row) {
		checkCell(col, row);
		return items[col - 1][row - 1];
	}

	private void checkCell(int col, int row) {
		if (col < 1 || col > colCount || row < 1 || row > rowCount) {
			throw new IndexOutOfBoundsException("cell " + col + "/" + row + " outside a grid of " + colCount + "x" + rowCount); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
