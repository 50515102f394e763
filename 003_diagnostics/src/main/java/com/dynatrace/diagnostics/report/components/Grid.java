package com.dynatrace.diagnostics.report.components;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import org.eclipse.birt.report.model.api.CellHandle;
import org.eclipse.birt.report.model.api.GridHandle;
import org.eclipse.birt.report.model.api.ReportDesignHandle;
import org.eclipse.birt.report.model.api.ReportElementHandle;
import org.eclipse.birt.report.model.api.ReportItemHandle;
import org.eclipse.birt.report.model.api.SlotHandle;
import org.eclipse.birt.report.model.api.activity.SemanticException;

/**
 * A grid that may contain multiple report components.
 */
public class Grid extends AbstractReportComponent {
	private GridHandle gridHandle;
	/**
	 * Cursor used by the sequential add methods; the positional add leaves it untouched.
	 */
	private int curRow = 0;
	private int curCol = 0;
	/**
	 * Holds only components whose cell insert succeeded; toCSV iterates this list. The initializer
	 * runs after createHandle, which never touches it.
	 */
	private List<ReportComponentInterface> components = new ArrayList<ReportComponentInterface>(0);

	/** 
	 * Creates a new grid with the specified number of columns and rows.
	 * @param handle the report design handle
	 * @param cols number of columns
	 * @param rows number of rows
	 */
    public Grid(ReportDesignHandle handle, int cols, int rows) {
        super(handle, cols, rows);
    }
    
    /**
     * Add a report item to the next cell that is not yet filled.
     * @param component the report component to be appended
     */
    public void addReportComponent(ReportComponentInterface component){
    	addReportComponent(component, Align.left);
    }

    /**
     * Add a report item to the next cell that is not yet filled.
     * @param component the report component to be appended
     * @param align
     */
    public void addReportComponent(ReportComponentInterface component, Align align){
    	// If there is no cell at the cursor, the component is dropped and the cursor stays put.
    	CellHandle cellHandle = gridHandle.getCell(curRow, curCol);
		
		if (cellHandle != null) {
			addToCell(component, align, cellHandle);
			
			curCol++;
			// Wraps to the next row after the last column. With 3 columns, curCol going from 2 to
			// 3 moves to the next row at column 0.
			if (curCol % gridHandle.getColumnCount() == 0){
				curRow++;
				curCol = 0;
			}
		}
    }

    /**
     * Get a list of contained report components.
     * @return A list containing the report components
     */
	public List<ReportComponentInterface> getComponents(){
		return components;
	}

    @Override
    protected ReportElementHandle createHandle(Object... data) throws SemanticException {
        int cols = (Integer)data[0];
        int rows = (Integer)data[1];

        // A random UUID keeps element names distinct when many grids share one design.
        gridHandle = getElementFactory().newGridItem("grid_"+UUID.randomUUID().toString(), cols, rows);
        return gridHandle;
    }

    /**
     * Adds the given component to the given cell.
     * @param component
     * @param align
     * @param col
     * @param row
     */
    public void addReportComponent(ReportComponentInterface component, Align align, int col, int row) {
        // The lookup takes row first, the reverse of this method's parameter order.
        CellHandle cellHandle = gridHandle.getCell(row, col);

        if (cellHandle != null) {
            addToCell(component, align, cellHandle);
        }
    }
    
    private void addToCell(ReportComponentInterface component, Align align, CellHandle cellHandle){
    	try {
    		// Alignment is set on the cell's private style, not on the component.
    		cellHandle.getPrivateStyle().setTextAlign(align.toString());
    		SlotHandle content = cellHandle.getContent();
    		content.add(component.getHandle());
    		// Recorded only after the content add succeeds, so a failed insert leaves no entry.
    		components.add(component);
		} catch (SemanticException e) {
			if (log.isLoggable(Level.WARNING)) {
                log.log(Level.WARNING, "Error while add Report Component to grid.", e);
            }
		}
    }

    @Override
    public ReportItemHandle getHandle() {
        return gridHandle;
    }

	@Override
	public ReportComponentType getType() {
		return ReportComponentType.GRID;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.report.components.AbstractReportComponent#toCSV(char)
	 */
	@Override
	public String toCSV(char delim) {
		// Null or empty child CSV is skipped. Each kept part is followed by a newline, so two
		// tables give "A\nB\n".
		String csv = "";
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < getComponents().size(); i++){
			ReportComponentInterface comp = getComponents().get(i);
			String compCSV = comp.toCSV(delim);
			if(compCSV != null && compCSV.length() > 0){
				sb.append(compCSV);
				if(i < getComponents().size())
					sb.append("\n");
			}
		}
		csv = sb.toString();
		return csv;
	}
}
