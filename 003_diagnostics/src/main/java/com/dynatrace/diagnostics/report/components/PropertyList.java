/*
 * Renders a map of key/value strings as a two-column BIRT grid, one row per entry, with keys in
 * the left column and values in the right. Both columns take half the width. Rows follow the map's
 * iteration order, so a LinkedHashMap keeps insertion order while a HashMap gives no fixed order.
 */
package com.dynatrace.diagnostics.report.components;

import java.util.Map;
import java.util.UUID;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.ColumnHandle;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.LabelHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * Class that implements a PropertyList component of the report. PropertyList
 * is a Grid containing a list of settings that can be gathered by using keys.
 *
 */
public class PropertyList extends AbstractReportComponent {

    private GridHandle gridHandle;

    public PropertyList(ReportDesignHandle designHandle, Map<String, String> props) {
        super(designHandle, props);
    }

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        Map<String, String> properties = (Map<String, String>) data[0];

        // The grid has two columns and exactly properties.size() rows, so the loop below fills
        // each row once.
        gridHandle = getElementFactory().newGridItem("prop_" + UUID.randomUUID().toString(), 2, properties.size());
        ((ColumnHandle) gridHandle.getColumns().get(0)).getWidth().setStringValue("50%");
        ((ColumnHandle) gridHandle.getColumns().get(1)).getWidth().setStringValue("50%");

        // The loop addresses cells from 1, so the first entry goes into row 1, column 1 and row 1,
        // column 2.
        int cnt = 1;
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            CellHandle cell1 = gridHandle.getCell(cnt, 1);
            CellHandle cell2 = gridHandle.getCell(cnt, 2);

            LabelHandle label1 = getElementFactory().newLabel("lbl_" + UUID.randomUUID().toString());
            LabelHandle label2 = getElementFactory().newLabel("lbl_" + UUID.randomUUID().toString());

            // Each text goes into its own label element, which is then added to the cell's
            // content.
            label1.setText(entry.getKey());
            label2.setText(entry.getValue());

            cell1.getContent().add(label1);
            cell2.getContent().add(label2);

            cnt++;
        }

        return gridHandle;
    }

    @Override
    public ReportItemHandle getHandle() {
        return gridHandle;
    }

    @Override
    public ReportComponentType getType() {
        return ReportComponentType.PROPERTY_LIST;
    }
}
