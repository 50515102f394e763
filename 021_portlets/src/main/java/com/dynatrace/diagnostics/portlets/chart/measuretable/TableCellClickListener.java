package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This is a utility class for table and tree table items. A click on a cell is mapped to its
 * column and the selected items. A click on empty space reports the row index
 * where the scan stopped and no items.
 * 
 *
 * @param <T>
 */
public abstract class TableCellClickListener < T > extends MouseAdapter {

	private VirtualRendererInterface<T> renderer;
	private TreeComponentInterface<T> treeRenderer;
	
	public TableCellClickListener(VirtualRendererInterface<T> renderer) {
		if(renderer==null){
			throw new IllegalArgumentException("'renderer' is null.");
		}
		this.renderer = renderer;
		
	}
	/** For a tree table: a click on empty space reports column index -1 and no items. */
	public TableCellClickListener(TreeComponentInterface<T> treeRenderer) {
		if (treeRenderer == null) {
			throw new IllegalArgumentException("'treeRenderer' is null.");
		}
		this.treeRenderer = treeRenderer;
	}

	protected VirtualRendererInterface<T> getRenderer(){
		return this.renderer;
	}
	
	@Override
	public void mouseUp(MouseEvent event) {
		if (treeRenderer != null) {
			Tree tree = (Tree) treeRenderer.getControl();
			int column = findColumn(tree.getItems(), new Point(event.x, event.y), tree.getColumnCount());
			this.mouseClicked(event, column, column < 0 ? Collections.<T>emptyList() : treeRenderer.getSelectedItems());
			return;
		}
		 Table table = this.getRenderer().getTable();
		 Rectangle clientArea = table.getClientArea();
		 Point pt = new Point(event.x, event.y);
		 // The scan starts at the first visible row, so rows scrolled above the view are never
		 // hit.
		 int index = table.getTopIndex();
		 int columnCount = Math.max(1, table.getColumnCount());
		 boolean noDataArea = true;
		 
		 // Rows do not overlap, so at most one cell can contain the point; the scan ends at the
		 // first row with no column inside the client area.
		 while (index < table.getItemCount()) {
	         boolean visible = false;
	         TableItem item = table.getItem(index);
	         for (int i = 0; i < columnCount; i++) {
	        	 Rectangle rect = item.getBounds(i);
	        	 // Reports the hit column together with the renderer's current selection, not the
	        	 // item of the clicked row.
	        	 if (rect.contains(pt)) {
	        		 this.mouseClicked(event, i, this.getRenderer().getSelectedItems());
	        		 noDataArea = false;
	        		 // Breaks only the column loop; the row scan goes on until it reaches a row
	        		 // outside the client area.
	        		 break;
	        	 }
	        	 
	        	 if (!visible && rect.intersects(clientArea)) {
	        		 visible = true;
	        	 }
	         }
	         // stop at the first row outside the visible area
	         if (!visible) break;
	         index++;
	      }
	      
	      // For empty space, columnIndex carries the row index where the scan stopped, and the
	      // item list is empty.
	      if (noDataArea) {
	    	  this.mouseClicked(event, index, Collections.<T>emptyList());
	      }
	}
	
	/** The column of the cell of a shown item (searched into expanded items) holding pt; -1 if none. */
	private static int findColumn(TreeItem[] items, Point pt, int columnCount) {
		for (TreeItem item : items) {
			for (int i = 0; i < Math.max(1, columnCount); i++) {
				if (item.getBounds(i).contains(pt)) {
					return i;
				}
			}
			if (item.getExpanded()) {
				int column = findColumn(item.getItems(), pt, columnCount);
				if (column >= 0) {
					return column;
				}
			}
		}
		return -1;
	}

	/**
	 * columnIndex is a column for cell hits but a row index for empty-space clicks, so
	 * implementations must check whether items is empty.
	 */
	public abstract void mouseClicked(MouseEvent event, int columnIndex, Collection<T> items);

}
