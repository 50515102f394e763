package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.FilterableTableContentProvider;

/**
 * The controller of a table whose rows pass a text filter: the rows come from its
 * {@link FilterableTableContentProvider}, filtered and then sorted.
 */
public class FilterableTableController<T> extends VirtualTableController<T> {

	private static final long serialVersionUID = 1L;

	private final transient FilterableTableContentProvider<T> contentProvider;

	public FilterableTableController(FilterableTableContentProvider<T> contentProvider) {
		super(contentProvider.getTableConfiguration());
		this.contentProvider = contentProvider;
	}

	/** The rows that pass the filter. */
	@Override
	public List<T> getModelData() {
		contentProvider.filter();
		return contentProvider.getFilteredData();
	}

	public void applyFilter(String filter) {
		contentProvider.applyFilter(filter);
		refresh();
	}

	public void clearFilter() {
		contentProvider.clearFilter();
		refresh();
	}

	/** Filters, sorts and shows the rows in the table. */
	public void doAll(VirtualTableComponent<T> table) {
		table.refresh();
	}

	/** The image of the cell as the table configuration gives it; null for none. */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		ImageReference reference = getTableConfig().getImageReferenceForColumnUntyped(element, columnIndex);
		return reference == null ? null : ImageManager.instance().createImage(reference);
	}
}
