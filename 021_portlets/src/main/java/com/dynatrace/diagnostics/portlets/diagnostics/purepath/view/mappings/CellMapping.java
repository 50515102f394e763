package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.Mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Maps a backing Mapping to pixel-based cells, each of fixed minimum height.
 * This differs from simply using a pixelized version of a mapping.
 * {@link CellMapping} optimizes the cell boundaries, to avoid large unused intervals,
 * but still keeping a good precision level.
 * This optimization is necessary for some {@link Renderer} implementations.
 *
 */
public class CellMapping implements Mapping {

	/**
	 * Holds data associated to a "Cell ID". Each cell will render at least a single
	 * request.
	 *
	 */
	public static class Cell {
		/**
		 *  The top of this cell measured from the origin of the parent mapping.
		 */
		public int position = 0;
		/**
		 * The size of this cell.
		 */
		public int height = 0;
		/**
		 * The id of this cell's first request (inclusive)
		 */
		public int elementStartID = 0;
		/**
		 * The id of the last request (cell end index)
		 */
		public int elementEndID = 0;
		
		/**
		 * Sets the starting information for this cell, can be called only 
		 * if the cell is not initialized.
		 * @param startIndex Its starting request.
		 * @param position The top of this cell measured from the origin of the parent mapping.
		 * @return Returns itself, calls can be chained
		 * @see The public fields in this class for details.
		 */
		public Cell init(int startIndex, int position) {
			this.elementStartID = startIndex;
			this.position = position;
			return this; }
		
		/**
		 * Sets the ending information for this cell, can be called only 
		 * if the cell is currently initialized. 
		 * @param endIndex The position (not index!) of the <b>next</b> cell's first request. 
		 * @param height The size of this cell.
		 * @return Itself, calls can be chained
		 */
		public Cell end(int endIndex, int height) { 
			this.elementEndID = endIndex;
			this.height = height;
			return this; }
	}
	
	/** @param subMapping Defines the subMap which will be used as underlying mapping */
	public CellMapping(Mapping subMapping) {
		// Defaults to cells at least 5 px tall.
		this(subMapping, 5);
	}
	
	/**
	 * @param subMapping Defines the subMap which will be used as underlying mapping
	 * @param minCellHeight The minimum height of a cell.
	 */
	public CellMapping(Mapping subMapping, int minCellHeight) {
		this.subMapping = subMapping;
		this.MIN_CELL_HEIGHT = minCellHeight;
	};

	private List<NodeInfo> nodeData;
	private ArrayList<Cell> nodeCells = new ArrayList<Cell>();
	private int nodeCellCount = 0;
	private int space;
	/** The minimum height of a single cell. By default set to 5px.*/
	public final int MIN_CELL_HEIGHT;
	private Mapping subMapping;
	
	@Override
	public void init(List<NodeInfo> nodeData, List<PathStructureInfo> pathData) {
		subMapping.init(nodeData, pathData);
		this.nodeData = nodeData;
	}
	
	@Override
	public void relayout(int space) {
		this.space = space;
		subMapping.relayout(space);
		
		// Cells all get the same height and fill the space. Space 100 with a minimum of 5 gives 20
		// cells of 5 px, at positions 0, 5, ..., 95.
		int maxCellCount = (int) Math.floor((double) space / MIN_CELL_HEIGHT);
		// With no elements, or with space for less than one minimum cell, there are zero cells and
		// getCellCount returns 0.
		if (nodeData == null || nodeData.size() == 0 || maxCellCount <= 0) {
			nodeCells.clear();
			nodeCellCount = 0;
			return;
		}

		double MIN_CELL_PCT = 1.0 / maxCellCount;
		// Cell objects are reused across relayouts. The list may hold more cells than are in use,
		// and only the first nodeCellCount count.
		ensureCellCapacity(maxCellCount);
		// place cells
		nodeCellCount = 0;
		int nodeID; nodeID = 0;
		for (int cID = 0; cID < maxCellCount; ++cID) {
			Cell c = nodeCells.get(cID);
			c.init(nodeID, (int) Math.round(cID * MIN_CELL_PCT * space));
			// Advance to the last element that starts at or before this cell's bottom fraction.
			// The next cell starts at that same element, so a cell covers [elementStartID,
			// elementEndID). A cell with no element starting inside it ends with start == end.
			while(nodeID+1 < nodeData.size() && getElementPosition(nodeID+1) <= (cID+1) * MIN_CELL_PCT){
				++nodeID;
			}
			c.end(nodeID, (int) Math.round(MIN_CELL_PCT * space));
		}
		// keep the last element in last cell
		nodeCells.get(maxCellCount-1).elementEndID++;
		
		nodeCellCount = maxCellCount;

		// remove cells without a request
		for (int cID = nodeCellCount - 2; cID >= 0; --cID) {
		    // Walking backwards means the following cell (named prev) has already been given at
		    // least one element. After each step, every cell from cID on holds one or more
		    // elements.
		    Cell cur = nodeCells.get(cID), prev;
			if (cur.elementEndID == cur.elementStartID) {
			    prev = nodeCells.get(cID + 1);
			    // remove cell
				cur.elementEndID = prev.elementEndID;
				cur.height += prev.height;
				// If the following cell holds several elements, this empty cell takes its first
				// one, and the following cell then starts one element later.
				if (prev.elementEndID - prev.elementStartID > 1) {
				    cur.elementEndID = cur.elementStartID+1;
				    prev.elementStartID = cur.elementStartID+1;
				    cur.height -= prev.height;
				} else {
				    // prev is not needed any more. Move it to the list-end
				    Cell c = nodeCells.remove(cID+1);
				    nodeCellCount--;
				    nodeCells.add(c);
				}
			}
		}
	}
	
	private void ensureCellCapacity(int maxCellCount) {
		nodeCells.ensureCapacity(maxCellCount);
		while (nodeCells.size() < maxCellCount) {
			nodeCells.add(new Cell());
		}
	}
	
	/**
	 * @return How many cells are currently in the view.
	 */
	public int getCellCount() {
		return nodeCellCount;
	}
	
	/**
	 * @param cellID The index of the Cell asked.
	 * @return The Cell. There is no copy of the Cell, you shouldn't change this cell unless you WANT to change it
	 */
	public Cell getCell(int cellID) {
		// Only the upper bound is checked here. A negative id fails in the list access.
		if (cellID >= nodeCellCount) { throw new IndexOutOfBoundsException(); }
		return nodeCells.get(cellID);
	}
	/**
	 * @return A read-only view of all the cells.
	 */
	public List<Cell> getCells() {
		// The view is backed by nodeCells, and relayout changes that list structurally, so fetch a
		// new view after each relayout.
		return Collections.unmodifiableList(nodeCells.subList(0, nodeCellCount));
	}
	
	/**
	 * @param elementID The element you want the Cell from.
	 * @return The ID of the Cell which contains the given element.
	 * A negative value idicates no such cell <b>-(resultingCellID+1)</b>.
	 * @see The cell info can be raw accesed by simply calling getCell(getCellIDForElement(elemID)).
	 */
	public int getCellIDForElement(int elementID) {
		// binary search for the corresponding cell
		return binaryElementSearch(elementID);
	}
	
	/**
	 * @param elementID The element you want the Cell from.
	 * @return The Cell from which the given element is "part of"
	 * null if no such cell exists.
	 */
	public Cell getCellForElement(int elementID) {
		int cellID = getCellIDForElement(elementID);
		if (cellID < 0) { return null; }
		return nodeCells.get(cellID);
	}
	
	@Override
	public double getElementHeight(int elementID) {
		return subMapping.getElementHeight(elementID);
	}

	@Override
	public double getElementPosition(int elementID) {
		return subMapping.getElementPosition(elementID);
	}

	@Override
	public double getPathHeight(int pathID) {
		return subMapping.getPathHeight(pathID);
	}

	@Override
	public double getPathPosition(int pathID) {
		return subMapping.getPathPosition(pathID);
	}

	@Override
	public int getElementAt(double pct) {
		// The fraction becomes a pixel and is truncated: space 100 and pct 0.237 give pixel 23.
		int cellID = binaryPositionSearch((int) (space * pct));
		Cell c = nodeCells.get(cellID);
		// return the first element ID
		return c.elementStartID;
	}
	
	/**
	 * Search a element (REQUEST ID) in the nodeCells array. If the target element is not found,
	 * there still is another "virtual" cell, which would contain that request.
	 * @param element The request ID to look for.
	 */
	private int binaryElementSearch(int element) {
		// Relies on the cells being ordered by elementStartID, with half-open ranges that do not
		// overlap. When not found, the result is -(insertion point + 1), as in
		// Collections.binarySearch.
		Cell midVal;
		int mid;
		int low = 0, high = nodeCellCount - 1;
		while (low <= high) {
            mid = (low + high) / 2;
            midVal = nodeCells.get(mid);
            if (element < midVal.elementStartID) {
                high = mid - 1;
            } else if (element >= midVal.elementEndID) {
                low = mid + 1;
            } else { return mid; }
        }
        return -(low + 1);  // key not found.
	}
	
	/**
     * Search a pixel (POSITION) in the nodeCells array
     * @param position The pixel position to look for.
     */
	private int binaryPositionSearch(int position) {
        // A position exactly on a cell's bottom edge belongs to the next cell. A position not
        // inside any cell maps to the last cell.
        Cell midVal;
        int mid;
        int low = 0, high = nodeCellCount - 1;
        while (low <= high) {
            mid = (low + high) / 2;
            midVal = nodeCells.get(mid);
            if (position < midVal.position) {
                high = mid - 1;
            } else if (position > midVal.position+midVal.height) {
                low = mid + 1;
            } else if (position == midVal.position+midVal.height) {
                return Math.min(mid + 1, nodeCellCount - 1);
            } else { return mid; }
        }
        return nodeCellCount - 1;
    }


	@Override
	public String getDescription() {
		return subMapping.getDescription();
	}
}
