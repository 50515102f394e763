package com.dynatrace.diagnostics.sdk.ui.components.table;

import com.dynatrace.diagnostics.sdk.ui.components.virtual.VirtualTableController;

/**
 * Holds the rows of a {@link ControlableTableComponent}. It is told which hint the editor control
 * that got the focus has, and may keep the rows in the order of {@link #getModelData()} by
 * returning false from {@link #isSortable()}.
 */
public abstract class ControlableTableController<T> extends VirtualTableController<T> {

	private static final long serialVersionUID = 1L;

	private final boolean singleControlable;

	/**
	 * @param singleControlable whether only the selected row shows its editor controls
	 */
	public ControlableTableController(TableConfiguration<T> tableConfig, boolean singleControlable) {
		super(tableConfig);
		this.singleControlable = singleControlable;
	}

	public boolean isSingleControlable() {
		return singleControlable;
	}

	@SuppressWarnings("unchecked")
	public ControlableTableConfiguration<T> getControlableTableConfiguration() {
		TableConfiguration<T> config = getTableConfig();
		return config instanceof ControlableTableConfiguration ? (ControlableTableConfiguration<T>) config : null;
	}

	/** Whether the rows are sorted by the sort column of the configuration. */
	public boolean isSortable() {
		return true;
	}

	@Override
	public void sort() {
		if (isSortable()) {
			super.sort();
		}
	}

	/** An editor control got the focus; the text is its hint (null if it has none). */
	public void notifyFocusControlChanged(String hintText) {
	}
}
