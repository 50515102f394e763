/*
 * Stacks a table's name, a 5pt spacer and the table itself in a one-column, three-row grid, all
 * left-aligned. createHandle builds these three child components from the same DataTableInterface
 * and keeps references, so callers can restyle them through the getters. toCSV exports the name on
 * its own line followed by the table's CSV.
 */
package com.dynatrace.diagnostics.report.components;

import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Class that implements a section containing the table name above a created
 * table in a grid report component hierarchy.
 *
 */
public class TableSection extends AbstractReportComponent {

    /**
     * The four children exist only after createHandle has run.
     */
    private Label tableName;
    private Table table;
    private Grid grid;
    private Spacer spacer;

    public TableSection(ReportDesignHandle designHandle, DataTableInterface dataTable) {
        super(designHandle, dataTable);
    }

    @Override
    protected ReportElementHandle createHandle(Object... dataObj) throws SemanticException {
        // create Grid of one column
        ReportDesignHandle designHandle = getDesignHandle();
        DataTableInterface data = (DataTableInterface) dataObj[0];

        // One column and three rows; the children go into rows 1 to 3 of column 1, from top to
        // bottom.
        this.grid = new Grid(designHandle, 1, 3);
        this.tableName = new Label(designHandle, data.getName());
        this.table = new Table(designHandle, data);
        this.spacer = new Spacer(designHandle, 5, ReportComponentConstants.Unit.pt);

        this.grid.addReportComponent(this.tableName, ReportComponentConstants.Align.left, 1, 1);
        this.grid.addReportComponent(this.spacer, ReportComponentConstants.Align.left, 1, 2);
        this.grid.addReportComponent(this.table, ReportComponentConstants.Align.left, 1, 3);

        return this.grid.getHandle();
    }

    @Override
    public String toCSV(char delim) {
        StringBuilder sb = new StringBuilder();
        // The name comes from the table's adapter, which reads the same source as the label, so a
        // table named "Hosts" exports as "Hosts\n" followed by its header and data lines.
        sb.append(this.table.getData().getName());
        sb.append(ReportComponentConstants.NEW_LINE);
        sb.append(this.table.toCSV(delim));
        return sb.toString();
    }

    /**
     * Returns the Table element.
     *
     * @return
     */
    public Table getTable() {
        return this.table;
    }

    /**
     * Returns the Spacer element.
     *
     * @return
     */
    public Spacer getSpacer() {
        return this.spacer;
    }

    /**
     * Returns the Label element.
     *
     * @return
     */
    public Label getTableName() {
        return this.tableName;
    }

    @Override
    public ReportItemHandle getHandle() {
        // Returns the grid rather than the table, so the whole section is placed as a single item.
        return this.grid.getHandle();
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.TABLE_SECTION;
    }
}
