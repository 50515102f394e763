package com.dynatrace.diagnostics.portlets.chart.measuretable;

import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualRendererInterface;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This is a utility class for table items. A click on a cell is mapped to its
 * column and the selected items. A click on empty space reports the row index
 * where the scan stopped and no items.
 * 
 *
 * @param <T>
 */
public abstract class TableCellClickListener < T > extends MouseAdapter {

	private VirtualRendererInterface<T> renderer;
	
	public TableCellClickListener(VirtualRendererInterface<T> renderer) {
		if(renderer==null){
			throw new IllegalArgumentException("'renderer' is null.");
		}
		this.renderer = renderer;
		
	}
	protected VirtualRendererInterface<T> getRenderer(){
		return this.renderer;
	}
	
	@Override
	public void mouseUp(MouseEvent event) {
		 Table table = this.getRenderer().getTable();
		 Rectangle clientArea = table.getClientArea();
		 Point pt = new Point(event.x, event.y);
		 // The scan starts at the first visible row, so rows scrolled above the view are never
		 // hit.
		 int index = table.getTopIndex();
		 int columnCount = table.getColumnCount();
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
	
	/**
	 * columnIndex is a column for cell hits but a row index for empty-space clicks, so
	 * implementations must check whether items is empty.
	 */
	public abstract void mouseClicked(MouseEvent event, int columnIndex, Collection<T> items);

}
