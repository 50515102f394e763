package com.dynatrace.diagnostics.report.components;

import com.dynatrace.diagnostics.report.components.ReportComponentConstants.Unit;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.ColumnHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Component to display data as a tree.<br>
 * This component extends the Table component by an additional level column displaying the level of a row.
 * 
 *
 */
public class TreeTable extends Table {
	
	public TreeTable(ReportDesignHandle handle, DataTableInterface data) {
		super(handle, data);
	}

	@Override
	protected ReportElementHandle createHandle(Object... dataObj) throws SemanticException {
		// The base table is built first; the level column and its cells are then inserted at index
		// 0 so that they come first.
		TableHandle table = (TableHandle)super.createHandle(dataObj);
		DataTableInterface data = (DataTableInterface)dataObj[0];
		
		LabelHandle indentLabel = getElementFactory().newLabel("indent");
		ColumnHandle columnHandle = getElementFactory().newTableColumn();
		table.getColumns().add(columnHandle, 0);
		// This value sets both the column width and the scale in the script below, so one change
		// keeps the two in step.
		int col1Width = 20;
		columnHandle.getWidth().setStringValue(col1Width + Unit.mm.toString());
		
		RowHandle headerRow = (RowHandle)table.getHeader().get(0);
		RowHandle detailRow = (RowHandle)table.getDetail().get(0);
		
		LabelHandle labelHandle = getElementFactory().newLabel("indentHeader");
		labelHandle.setText("Level");
		CellHandle indentCellHeader = getElementFactory().newCell();
		indentCellHeader.getContent().add(labelHandle);
		headerRow.getCells().add(indentCellHeader, 0);

		indentLabel.getPrivateStyle().getBackgroundColor().setStringValue("#9797FF");
		// Level of the table is Max(level, 1), so if the level is e.g. 2, the format of the javascript value is <value>/2, the multiplier is 20
		// => The width of the col is just a percentage from the maximum column length.
		int maxLevel = Math.max( getMaxTreeLevel(data), 1);
		// Raising maxLevel to at least 1 keeps the script from dividing by zero. With maxLevel 4,
		// a level 2 row gets 2 / 4 * 20 = 10mm, and a level of 0 or less gets 0.01 * 20 = 0.2mm.
		indentLabel.setOnCreate(
			"val = this.getParent().getRowData().getColumnValue(0);\r\n" + 
			"if (val > 0) {\r\n" +
			"  relativeValue = val / " + maxLevel + ";\r\n" +
			"}\r\n" +
			"else {\r\n" +
			"  relativeValue = 0.01;\r\n" +
			"}\r\n" +
			"this.width = (relativeValue * " + col1Width + ") + \"mm\";"
		);

		CellHandle indentCellDetail = getElementFactory().newCell();
		indentCellDetail.getContent().add(indentLabel);
		detailRow.getCells().add(indentCellDetail, 0);

		return table;
	}
	
	/**
	 * Index 0 is skipped because the loop starts at 1. A non-numeric value throws
	 * NumberFormatException. With one row or none it returns 0.
	 */
	private int getMaxTreeLevel(DataTableInterface data) {
		int level = 0;
		for (int i = 1; i < data.getRowCount(); i++){
			level = Math.max( Integer.parseInt(data.getData(1, i)), level);
		}
		return level;
	}
	
	@Override
	public ReportComponentType getType() {
		return ReportComponentType.TREE_TABLE;
	}

}
