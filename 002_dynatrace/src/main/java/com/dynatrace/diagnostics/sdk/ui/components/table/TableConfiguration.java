package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectChangeListener;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * What a table or tree shows of its records of type T: the columns (set up by
 * {@link #initializeColumns()} with the setColumn methods, in column index order), the value of
 * each cell ({@link #getValueForColumn(Object, int)}) and how rows compare per column
 * ({@link #compare(Object, Object, int)}). The user's column layout (widths, hidden columns, sort
 * column and direction) is saved to and restored from a memento.
 */
public abstract class TableConfiguration<T> extends AbstractEditableConfig {

	private static final String MEMENTO_COLUMN = "column";
	private static final String KEY_INDEX = "index";
	private static final String KEY_SORT_INDEX = "sortColumn";
	private static final String KEY_VIEW_MODE = "viewMode";
	private static final String KEY_SORT_DIRECTION = "sortDirection";

	protected final List<TableColumnComponent> columns = new ArrayList<TableColumnComponent>();

	private String tableName;

	/** How a tree shows the rows: the label of the tree structure in use; null for a flat table. */
	protected String viewMode;

	private String description;
	private int columnIndexToSort;
	private SortDirection columnSortDirection = SortDirection.None;
	private int[] columnOrder;

	private final ArrayList<TableColumnGroup> columnGroups = new ArrayList<TableColumnGroup>();

	private final List<StatefulObjectChangeListener> changeListeners = new CopyOnWriteArrayList<StatefulObjectChangeListener>();

	public TableConfiguration() {
		initializeTable();
		initializeColumns();
		createColumnGroups(columnGroups);
		styleTableColumnComponents();
		// the column initializeTable named is the initial sort column if it has a sort direction,
		// else the first column with one
		if (columnSortDirection == SortDirection.None && columnIndexToSort >= 0 && columnIndexToSort < columns.size()
				&& columns.get(columnIndexToSort).getSortDirection() != null) {
			columnSortDirection = columns.get(columnIndexToSort).getSortDirection();
		}
		if (columnSortDirection == SortDirection.None) {
			for (int i = 0; i < columns.size(); i++) {
				if (columns.get(i).getSortDirection() != null && columns.get(i).getSortDirection() != SortDirection.None) {
					columnIndexToSort = i;
					columnSortDirection = columns.get(i).getSortDirection();
					break;
				}
			}
		}
	}

	/**
	 * Sets the table name and the like, by {@link #setTableParameters(String, int)}; tables
	 * without a name set nothing.
	 */
	protected void initializeTable() {
	}

	/** Adds the columns, in index order; tables whose columns are added from outside add none here. */
	protected void initializeColumns() {
	}

	/** The value shown in the given cell: text, number, date, {@link TableImage}, ... */
	public abstract Object getValueForColumn(T element, int columnIndex);

	/**
	 * Compares two rows by the given column: by the cells' values where they are comparable with
	 * each other, else by their texts; an empty cell comes first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int compare(T e1, T e2, int columnIndex) {
		Object v1 = getValueForColumn(e1, columnIndex);
		Object v2 = getValueForColumn(e2, columnIndex);
		if (v1 == null || v2 == null) {
			return v1 == null ? (v2 == null ? 0 : -1) : 1;
		}
		if (v1 instanceof Comparable && v1.getClass().isInstance(v2)) {
			return ((Comparable) v1).compareTo(v2);
		}
		return String.valueOf(v1).compareTo(String.valueOf(v2));
	}

	/** Adds the column groups of the table to the given list. */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
	}

	public List<TableColumnGroup> getColumnGroups() {
		return columnGroups;
	}

	protected void styleTableColumnComponents() {
	}

	@SuppressWarnings("unchecked")
	public Object getValueForColumnUntyped(Object element, int columnIndex) {
		return getValueForColumn((T) element, columnIndex);
	}

	@SuppressWarnings("unchecked")
	public int compareUntyped(Object e1, Object e2, int columnIndex) {
		return compare((T) e1, (T) e2, columnIndex);
	}

	/**
	 * The image the configuration itself draws in the given cell; <code>null</code> to show the
	 * image of the cell's value.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/** The image of the given cell, <code>null</code> for none. */
	public ImageReference getImageReferenceForColumn(T element, int columnIndex) {
		Object value = getValueForColumn(element, columnIndex);
		return value instanceof TableImage ? ((TableImage) value).getImageReference() : null;
	}

	@SuppressWarnings("unchecked")
	public ImageReference getImageReferenceForColumnUntyped(Object element, int columnIndex) {
		return getImageReferenceForColumn((T) element, columnIndex);
	}

	/** The background of the given row, <code>null</code> for the default. */
	public RgbColor getBackgroundColor(T element) {
		return null;
	}

	/** The background of the given cell; the row's background by default. */
	public RgbColor getBackgroundColor(T element, int columnIndex) {
		return getBackgroundColor(element);
	}

	/** The text colour of the given cell, <code>null</code> for the default. */
	public RgbColor getForegroundColor(T element, int columnIndex) {
		return null;
	}

	/** The tooltip of a cell that shows an image, <code>null</code> for none. */
	public String getTooltipTextForImage(T element, int columnIndex) {
		return null;
	}

	/** The link of the cell, as a report shows it; <code>null</code> for none. */
	public LinkInterface getLink(T element, int columnIndex) {
		return null;
	}

	/** Whether rows of the table show a summary tooltip. */
	public boolean isSummaryTooltipAllowed() {
		return true;
	}

	/** The value a search matches in the given cell: the cell's value. */
	public Object getSearchableValueForColumnUntyped(Object element, int columnIndex) {
		return getValueForColumnUntyped(element, columnIndex);
	}

	/** The first column group that holds the column, <code>null</code> if none does. */
	public TableColumnGroup findColumnGroup(TableColumnComponent column) {
		for (TableColumnGroup group : columnGroups) {
			if (group.getColumns().contains(column)) {
				return group;
			}
		}
		return null;
	}

	/** The index of the group among the column groups, -1 if it is not one of them. */
	public int getColumnGroupIndex(TableColumnGroup group) {
		return columnGroups.indexOf(group);
	}

	/** Hides or shows the column with the given index. */
	public void setTableColumnHiddenState(int columnIndex, boolean hidden) {
		getColumnAt(columnIndex).setHidden(hidden);
	}

	/**
	 * The order the columns are shown in: at each display position the index of the column shown
	 * there; the column index order unless set.
	 */
	public int[] getColumnOrder() {
		if (columnOrder != null && columnOrder.length == columns.size()) {
			return columnOrder.clone();
		}
		int[] order = new int[columns.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		return order;
	}

	/** Sets the order the columns are shown in (see {@link #getColumnOrder()}). */
	public void setTableColumnOder(int[] order) {
		this.columnOrder = order == null ? null : order.clone();
	}

	/** The value of the column's cell of the row. */
	public Object getValueForColumn(T element, TableColumnComponent column) {
		return getValueForColumn(element, column.getIndex());
	}

	/** The text of a cell as shown: the value formatted by the column. */
	public String getTextForColumn(T element, int columnIndex) {
		return formatValueForColumn(getValueForColumn(element, columnIndex), columnIndex);
	}

	/** The value of a cell of the column as text, formatted by the column's format. */
	public String formatValueForColumn(Object value, int columnIndex) {
		return getColumnAt(columnIndex).format(value);
	}

	@SuppressWarnings("unchecked")
	public String getTextForColumnUntyped(Object element, int columnIndex) {
		return getTextForColumn((T) element, columnIndex);
	}

	/**
	 * @param tableName name of the table (also its key where layouts are stored)
	 * @param columnIndexToSort index of the column the table is first sorted by
	 */
	/** The text of the cell, formatted by the column's format. */
	public String getFormattedValueForColumn(T element, int columnIndex) {
		return getTextForColumn(element, columnIndex);
	}

	/** The text of the cell as the details of a row show it; the formatted text by default. */
	public String getFormattedDetailValueForColumn(T element, int columnIndex) {
		return getFormattedValueForColumn(element, columnIndex);
	}

	/**
	 * The words the details show in bold in the value of the column for the row; by default those
	 * of {@link #getDetailsFormatTokens(String)} for the header text of the column.
	 */
	public java.util.Collection<String> getDetailsFormatTokens(TableColumnComponent column, T element) {
		return column == null ? null : getDetailsFormatTokens(column.getHeaderText());
	}

	/** The words the details show in bold in the values of the column with the header text; none by default. */
	public java.util.Collection<String> getDetailsFormatTokens(String columnName) {
		return java.util.Collections.emptyList();
	}

	/**
	 * The text of the cell, formatted by the column's format. Subclasses may define
	 * {@link #getFormattedValueForColumn(Object, int)} through this method, so it does not call that one.
	 */
	public String getFormattedValueForColumnUntyped(Object element, int columnIndex) {
		return getTextForColumnUntyped(element, columnIndex);
	}

	/** Sorts by the column in the direction. */
	public void setTableSorting(int columnIndex, SortDirection sortDirection) {
		setColumnIndexToSort(columnIndex);
		setColumnSortDirection(sortDirection);
	}

	/** The column the rows are sorted by; null if there is none. */
	public TableColumnComponent getColumnToSort() {
		int index = getColumnIndexToSort();
		return index >= 0 && index < columns.size() ? columns.get(index) : null;
	}

	/** The cell texts of the element in the columns that are not hidden, in column order. */
	public List<String> getLabelsOfVisibleColumns(T element) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			if (!columns.get(i).isHidden()) {
				labels.add(getTextForColumn(element, i));
			}
		}
		return labels;
	}

	@SuppressWarnings("unchecked")
	public List<String> getLabelsOfVisibleColumnsUntyped(Object element) {
		return getLabelsOfVisibleColumns((T) element);
	}

	protected void setTableParameters(String tableName, int columnIndexToSort) {
		this.tableName = tableName;
		this.columnIndexToSort = columnIndexToSort;
	}

	/** Says in words what the table shows. */
	protected void setDescription(String description) {
		this.description = description;
	}

	public TableColumnComponent setColumn(String header, int width, ColumnFormat format) {
		return setColumn(header, width, ColumnAlign.Left, format, SortDirection.None);
	}

	public TableColumnComponent setColumn(String header, int width, boolean hidden, ColumnFormat format) {
		return setColumn(header, width, ColumnAlign.Left, format, SortDirection.None).setHidden(hidden);
	}

	public TableColumnComponent setColumn(String header, int width, ColumnFormat format, String id) {
		TableColumnComponent column = setColumn(header, width, ColumnAlign.Left, format, SortDirection.None);
		column.setId(id);
		return column;
	}

	public TableColumnComponent setColumn(String header, int width, ColumnFormat format, SortDirection sortDirection) {
		return setColumn(header, width, ColumnAlign.Left, format, sortDirection);
	}

	public TableColumnComponent setColumn(String header, int width, ColumnAlign align, ColumnFormat format) {
		return setColumn(header, width, align, format, SortDirection.None);
	}

	public TableColumnComponent setColumn(String header, int width, ColumnAlign align, ColumnFormat format, String id) {
		TableColumnComponent column = setColumn(header, width, align, format, SortDirection.None);
		column.setId(id);
		return column;
	}

	public TableColumnComponent setColumn(String header, int width, ColumnAlign align, ColumnFormat format, SortDirection sortDirection, boolean hidden) {
		return setColumn(header, width, align, format, sortDirection).setHidden(hidden);
	}

	public TableColumnComponent setColumn(String header, int width, ColumnAlign align, ColumnFormat format, SortDirection sortDirection, boolean hidden, String id) {
		TableColumnComponent column = setColumn(header, width, align, format, sortDirection, hidden);
		column.setId(id);
		return column;
	}

	public TableColumnComponent setColumn(String header, int width, ColumnAlign align, ColumnFormat format, SortDirection sortDirection) {
		TableColumnComponent column = createTableColumnComponentInstance();
		column.init(header, width, align, format, sortDirection);
		column.setIndex(columns.size());
		columns.add(column);
		return column;
	}

	/** Makes the columns {@code setColumn} adds; subclasses make columns of their own type. */
	protected TableColumnComponent createTableColumnComponentInstance() {
		return new TableColumnComponent();
	}

	public TableColumnComponent getColumnAt(int index) {
		return columns.get(index);
	}

	public int getColumnCount() {
		return columns.size();
	}

	public List<TableColumnComponent> getColumns() {
		return columns;
	}

	public String getColumnName(int index) {
		return columns.get(index).getHeaderText();
	}

	/** Name of the element that holds the rows when the table is written to an XML report. */
	public String getTableXmlTagName() {
		return "table"; //$NON-NLS-1$
	}

	/** Name of the element of one row when the table is written to an XML report. */
	public String getRecordXmlTagName() {
		return "row"; //$NON-NLS-1$
	}

	public String getViewMode() {
		return viewMode;
	}

	public void setViewMode(String viewMode) {
		this.viewMode = viewMode;
	}

	public String getTableName() {
		return tableName;
	}

	public int getColumnIndexToSort() {
		return columnIndexToSort;
	}

	public void setColumnIndexToSort(int columnIndexToSort) {
		this.columnIndexToSort = columnIndexToSort;
	}

	public SortDirection getColumnSortDirection() {
		return columnSortDirection;
	}

	public void setColumnSortDirection(SortDirection columnSortDirection) {
		this.columnSortDirection = columnSortDirection;
	}

	/**
	 * Whether rows can be sorted by the given column; columns of images without order sort too.
	 */
	public boolean isSortable(int columnIndex) {
		return columnIndex >= 0 && columnIndex < columns.size();
	}

	/** Called when a setting of what the table shows has changed; columns may follow it. */
	public void handleConfigurationChangeEvent(java.beans.PropertyChangeEvent event) {
	}

	/** Told when the column settings have changed at once. */
	public interface TableConfigurationListener {
		void handleBulkChange();
	}

	private final List<TableConfigurationListener> tableConfigurationListeners = new CopyOnWriteArrayList<TableConfigurationListener>();

	public void addTableConfigurationListener(TableConfigurationListener listener) {
		tableConfigurationListeners.add(listener);
	}

	public void removeTableConfigurationListener(TableConfigurationListener listener) {
		tableConfigurationListeners.remove(listener);
	}

	/** Tells the listeners that the column settings have changed at once, as after a restore. */
	protected void fireBulkChangeFinished() {
		for (StatefulObjectChangeListener listener : changeListeners) {
			listener.restoreStateFinished(this);
		}
		for (TableConfigurationListener listener : tableConfigurationListeners) {
			listener.handleBulkChange();
		}
	}

	public void addStatefulObjectChangeListener(StatefulObjectChangeListener listener) {
		changeListeners.add(listener);
	}

	public void removeStatefulObjectChangeListener(StatefulObjectChangeListener listener) {
		changeListeners.remove(listener);
	}

	/** The name of a table's memento, under which the data model configurations restore it. */
	@Override
	public String getMementoTypeId() {
		return "table"; //$NON-NLS-1$
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		memento.putInteger(KEY_SORT_INDEX, columnIndexToSort);
		if (viewMode != null) {
			memento.putString(KEY_VIEW_MODE, viewMode);
		}
		memento.putEnum(KEY_SORT_DIRECTION, columnSortDirection);
		for (int i = 0; i < columns.size(); i++) {
			TableColumnComponent column = columns.get(i);
			MementoInterface child = memento.createChild(MEMENTO_COLUMN);
			child.putInteger(KEY_INDEX, i);
			column.saveState(child, cache);
		}
		for (StatefulObjectChangeListener listener : changeListeners) {
			listener.saveStateFinished(this, memento);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		columnIndexToSort = memento.getInteger(KEY_SORT_INDEX, columnIndexToSort);
		viewMode = memento.getString(KEY_VIEW_MODE, viewMode);
		columnSortDirection = memento.getEnum(KEY_SORT_DIRECTION, SortDirection.class, columnSortDirection);
		for (MementoInterface child : memento.getChildren(MEMENTO_COLUMN)) {
			int index = child.getInteger(KEY_INDEX, -1);
			// a layout saved for other columns leaves the columns as they are
			if (index >= 0 && index < columns.size()) {
				TableColumnComponent column = columns.get(index);
				column.restoreState(child, cache);
			}
		}
		for (StatefulObjectChangeListener listener : changeListeners) {
			listener.restoreStateFinished(this);
		}
	}
}
