/*
 * Builds a BIRT table whose rows come from an ODA data set rather than being written into the
 * design. createHandle creates one header row of column-name labels and one detail row of data
 * items bound to columns c1 to cN. It then links the table to a data set whose query text is the
 * table's UUID. The nested DataTable adapter exposes the same source as an IDataTable through
 * getData, while toCSV reads the source directly without using the BIRT elements.
 */
package com.dynatrace.diagnostics.report.components;

import com.dynatrace.diagnostics.oda.IDataTable;

import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.DataItemHandle;
import org.eclipse.birt.report.model.api.DataSourceHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.OdaDataSetHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.RowHandle;
import org.eclipse.birt.report.model.api.StructureFactory;
import org.eclipse.birt.report.model.api.TableHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;
import org.eclipse.birt.report.model.api.elements.structures.ComputedColumn;

/**
 * Class that implements a table component of the report. Table is defined by
 * content from DataTableInterface.
 *
 */
public class Table extends AbstractReportComponent {

    private DataTableInterface data;
    /**
     * Protected, so subclasses can reach the BIRT table element.
     */
    protected TableHandle table;

    /**
     * Stays null unless both the data set and the "datasource" data source were found, so getData
     * can return null.
     */
    private DataTable dataTable;

    /**
     * Forwards every call to the wrapped DataTableInterface.
     */
    private static class DataTable implements IDataTable {

        private DataTableInterface data;

        public DataTable(DataTableInterface dataTableInterface) {
            this.data = dataTableInterface;
        }

        @Override
        public int getColCount() {
            return data.getColCount();
        }

        @Override
        public List<String> getColumns() {
            return data.getColumns();
        }

        @Override
        public String getData(int col, int row) {
            return data.getData(col, row);
        }

        @Override
        public UUID getId() {
            return data.getId();
        }

        @Override
        public String getName() {
            return data.getName();
        }

        @Override
        public int getRowCount() {
            return data.getRowCount();
        }

        @Override
        public int getSortColumnIdx() {
            return data.getSortColumnIdx();
        }

        @Override
        public IDataTable.SortDir getSortDirection() {
            // Maps the sort direction by constant name, so both enums need a constant with the
            // same name or valueOf throws IllegalArgumentException.
            return IDataTable.SortDir.valueOf(data.getSortDirection().toString());
        }
    }

    public Table(ReportDesignHandle designHandle, DataTableInterface data) {
        super(designHandle, data);
    }

    @Override
    protected ReportElementHandle createHandle(Object... dataObj) throws SemanticException {

        this.data = (DataTableInterface) dataObj[0];
        // Column count comes from the source, with one header row, one detail row and no footer
        // rows; the table is named after the data's UUID.
        this.table = getElementFactory().newTableItem("table_" + this.data.getId().toString(),
                this.data.getColCount(), 1, 1, 0);

        // The extension id selects the data set type; the data set name also carries the table's
        // UUID.
        OdaDataSetHandle dataSet = getElementFactory().newOdaDataSet("dataset_" + this.data.getId(), "com.dynatrace.diagnostics.oda.dataSet");

        ReportDesignHandle designHandle = getDesignHandle();

        if (dataSet != null) {
            // A data source named "datasource" must already exist in the design; if it does not,
            // the table is returned with empty cells and no data set.
            DataSourceHandle dataSource = designHandle.findDataSource("datasource");

            if (dataSource != null) {
                this.dataTable = new DataTable(this.data);
                dataSet.setDataSource(dataSource.getName());

                designHandle.getDataSets().add(dataSet);

                // the table id is passed as query text
                dataSet.setQueryText(this.data.getId().toString());

                this.table.setDataSet(dataSet);
                // An interval of 0 turns off page breaks after a fixed number of detail rows.
                this.table.setPageBreakInterval(0);

                //set column binds
                RowHandle headerRow = (RowHandle) this.table.getHeader().get(0);
                RowHandle detailRow = (RowHandle) this.table.getDetail().get(0);

                ComputedColumn computedColumn = null;

                // Columns count from 1, while header cells, detail cells and getColumns use index
                // i - 1. For i = 2, the second header cell gets the second column name, and the
                // second detail cell gets a data item bound to "c2", read from dataSetRow["c2"].
                for (int i = 1; i <= this.data.getColCount(); i++) {
                    CellHandle cellHandle = (CellHandle) headerRow.getCells().get(i - 1);

                    LabelHandle headerLabel = getElementFactory().newLabel("c" + i);
                    String headerText = this.data.getColumns().get(i - 1);
                    headerLabel.setText(headerText);
                    cellHandle.getContent().add(headerLabel);

                    computedColumn = StructureFactory.createComputedColumn();
                    computedColumn.setName("c" + i);
                    computedColumn.setExpression("dataSetRow[\"c" + i + "\"]");

                    this.table.addColumnBinding(computedColumn, true);

                    DataItemHandle dataItem = getElementFactory().newDataItem("c" + i);
                    dataItem.setResultSetColumn("c" + i);

                    cellHandle = (CellHandle) detailRow.getCells().get(i - 1);
                    cellHandle.getContent().add(dataItem);
                }

                // find column that contains color and set onCreate script for it
                List<String> columns = this.data.getColumns();
                // Zero-based position of the current column, so it matches the detail cell at the
                // same index.
                int colorCol = 0;
                for (String s : columns) {
                    // Matches a column named "color" in any letter case; if several columns match,
                    // each gets the script.
                    if ("color".equalsIgnoreCase(s)) {
                        CellHandle cell = (CellHandle) ((RowHandle) this.table.getDetail().get(0)).getCells().get(colorCol);
                        DataItemHandle dataItemHandle = (DataItemHandle) cell.getContent().get(0);
                        // onCreate script: when the value begins with "#", as in "#FF0000", it
                        // becomes both the background and the text color, so the cell shows a
                        // block of that color.
                        String color = "if (this.getValue().toString().startsWith(\"#\")) {"
                                + " this.getStyle().backgroundColor=this.getValue().toString();"
                                + " this.getStyle().color=this.getValue().toString() }";

                        // A rejected script is logged and the table is still returned.
                        try {
                            dataItemHandle.setOnCreate(color);
                        } catch (SemanticException e) {
                            if (log.isLoggable(Level.WARNING)) {
                                log.log(Level.WARNING, "Error while adding script for color column.", e);
                            }
                        }
                    }
                    colorCol++;
                }
            }
        }
        return this.table;
    }

    @Override
    public ReportItemHandle getHandle() {
        return this.table;
    }

    public IDataTable getData() {
        return this.dataTable;
    }

    @Override
    public String toCSV(char delim) {
        // Writes a header line of column names, then one line per row, reading getData with both
        // column and row counted from 1. Each value passes through the inherited csvConvertor.
        // With ',' as delimiter, two columns and one row give a header line and one data line,
        // each ended by "\n" and with no delimiter after the last field.
        List<String> columns = this.data.getColumns();
        int colCount = this.data.getColCount();
        int rowCount = this.data.getRowCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            String string = csvConvertor(columns.get(i), delim);
            sb.append(string);
            if (i < columns.size() - 1) {
                sb.append(delim);
            }
        }
        sb.append(ReportComponentConstants.NEW_LINE);
        for (int j = 1; j <= rowCount; j++) {
            for (int i = 1; i <= colCount; i++) {
                String str = this.data.getData(i, j);
                String string = csvConvertor(str, delim);
                sb.append(string);
                if (i < colCount) {
                    sb.append(delim);
                }
            }
            sb.append(ReportComponentConstants.NEW_LINE);
        }

        return sb.toString();
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.TABLE;
    }
}
