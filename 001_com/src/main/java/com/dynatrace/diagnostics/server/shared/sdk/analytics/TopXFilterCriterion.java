/*
 * Filters analyzer result records down to the first N rows after sorting the portlet's table on
 * one column, descending for highest values and ascending for lowest. The configuration covers the
 * row count, column index and label, mode, active flag, and a custom default column. Setters
 * change it and fire property change events, which changesState and changesSummary classify.
 * saveConfiguration writes every field to a memento and restoreConfiguration reads them back
 * through the setters. applyFilter builds the portlet's table configuration, lets a
 * TableDataSorter sort a private copy of the records, and copies the leading rows into the result.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.datacenter.shared.AnalyzerResultRecordInterface;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletInitializationException;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sort.TableDataSorter;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TopXFilterCriterion extends AbstractAnalyzerResultFilterCriterion {

	private static final long serialVersionUID = 1L;

	/**
	 * These names serve both as event names and as memento keys in save and restore.
	 */
	public static final String PROPERTY_MAX_NR_OF_RECORDS = "maxnrofrecords";
	public static final String PROPERTY_COLUMN_INDEX = "columnindex";
	public static final String PROPERTY_IS_ACTIVE = "isactive";
	public static final String PROPERTY_SORT_DIRECTION = "sort";
	public static final String PROPERTY_COLUMN_LABEL = "columnlabel";
	public static final String PROPERTY_CUSTOM_DEFAULT_COLUMN_INDEX = "customdefaultcolumnindex";
	public static final String PROPERTY_CUSTOM_DEFAULT_COLUMN_LABEL = "customdefaultcolumnlabel";

	/**
	 * The TopX mode of the filter.
	 * 
	 */
	public static enum TopXFilterMode {
		/**
		 * In applyFilter, highestValues sorts Down and lowestValues sorts Up.
		 */
		highestValues, lowestValues;
	}

	private static final int DEFAULT_MAX_NR_OF_RECORDS = 10;
	private static final int DEFAULT_COLUMN_INDEX = 0;
	private static final String DEFAULT_COLUMN_LABEL = "";
	private static final TopXFilterMode DEFAULT_MODE = TopXFilterMode.highestValues;
	private static final String TYPE_ID = "topx";

	private int maxNrOfRecords = DEFAULT_MAX_NR_OF_RECORDS;
	private int columnIndex = DEFAULT_COLUMN_INDEX;
	/**
	 * isActive reports only this flag; the row count and column play no part in it.
	 */
	private boolean active = false;
	private TopXFilterMode mode = DEFAULT_MODE;
	private String columnLabel = DEFAULT_COLUMN_LABEL;
	/**
	 * Persisted separately from the current column. setCustomDefaultColumn uses it to move filters
	 * that are still on column 0 or an empty label onto a custom default.
	 */
	private int customDefaultColumnIndex = DEFAULT_COLUMN_INDEX;
	private String customDefaultColumnLabel = DEFAULT_COLUMN_LABEL;

	public TopXFilterCriterion() {
	}

	public void setMaxNrOfRecords(final int maxNrOfRecords) {
		int oldValue = this.maxNrOfRecords;
		this.maxNrOfRecords = maxNrOfRecords;
		// Fires unconditionally, with no range check on the count.
		firePropertyChange(PROPERTY_MAX_NR_OF_RECORDS, oldValue, maxNrOfRecords);
	}

	public int getMaxNrOfRecords() {
		return maxNrOfRecords;
	}

	/**
	 * Index and label are set together and each fires its own event; only the label event changes
	 * the summary.
	 */
	public void setColumn(final int columnIndex, final String columnLabel) {
		int oldValue = this.columnIndex;
		this.columnIndex = columnIndex;
		String oldColumnLabelValue = this.columnLabel;
		this.columnLabel = columnLabel;
		firePropertyChange(TopXFilterCriterion.PROPERTY_COLUMN_INDEX, oldValue, columnIndex);
		firePropertyChange(TopXFilterCriterion.PROPERTY_COLUMN_LABEL, oldColumnLabelValue, columnLabel);
	}

	/**
	 * Fires no events. For a filter on column 0 with label "", a call with (3, "Count") moves the
	 * filter to column 3 labelled "Count". A later call with (5, ...) updates the stored default
	 * but leaves the column at 3, because it is no longer 0.
	 */
	public void setCustomDefaultColumn(final int columnIndex, final String columnLabel) {
		if (customDefaultColumnIndex != columnIndex) {
			customDefaultColumnIndex = columnIndex;

			// just a convenience for filters configured to the DEFAULT_COLUMN_INDEX, wether the default value was or is currently set to something else than DEFAULT_COLUMN_INDEX.
			if (columnIndex != DEFAULT_COLUMN_INDEX && this.columnIndex == DEFAULT_COLUMN_INDEX) {
				this.columnIndex = columnIndex;
			}
		}
		if (customDefaultColumnLabel != columnLabel) {
			customDefaultColumnLabel = columnLabel;

			// The label is adopted only while the current label is still empty.
			if (!columnLabel.equals(DEFAULT_COLUMN_LABEL) && this.columnLabel.equals(DEFAULT_COLUMN_LABEL)) {
				this.columnLabel = columnLabel;
			}
		}
	}

	public int getColumnIndex() {
		return this.columnIndex;
	}

	public String getColumnLabel() {
		return this.columnLabel;
	}

	public TopXFilterMode getMode() {
		return mode;
	}

	public void setMode(final TopXFilterMode mode) {
		TopXFilterMode oldValue = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_SORT_DIRECTION, oldValue, mode);
	}

	@Override
	public boolean changesState(final PropertyChangeEvent propertyChangeEvent) {
		// Only toggling active counts as a state change.
		if (PROPERTY_IS_ACTIVE.equals(propertyChangeEvent.getPropertyName())) {
			return true;
		}
		return false;
	}

	@Override
	public boolean changesSummary(final PropertyChangeEvent propertyChangeEvent) {
		// The summary depends on active, count, mode and label; changing only the column index
		// does not alter it.
		if (changesState(propertyChangeEvent) || PROPERTY_MAX_NR_OF_RECORDS.equals(propertyChangeEvent.getPropertyName()) || PROPERTY_SORT_DIRECTION.equals(propertyChangeEvent.getPropertyName())
				|| PROPERTY_COLUMN_LABEL.equals(propertyChangeEvent.getPropertyName())) {
			return true;
		}
		return false;
	}

	@Override
	public String getSummary() {
		if (isActive()) {
			final TopXFilterMode topXFilterMode = getMode();
			final String columnLabel = getColumnLabel();
			switch (topXFilterMode) {
				case highestValues:
					// A null or empty label selects the message without a column name.
					if (columnLabel != null && columnLabel.length() > 0) {
						return TextUtils.merge(Messages.TopXFilterCriterion_SUMMARY_NUMBER_OF_HIGHEST_COLUMN_NAME_VALUES, new Object[] { getMaxNrOfRecords(), columnLabel });
					}
					return TextUtils.merge(Messages.TopXFilterCriterion_SUMMARY_NUMBER_OF_HIGHEST_VALUES, new Object[] { getMaxNrOfRecords() });
				case lowestValues:
					if (columnLabel != null && columnLabel.length() > 0) {
						return TextUtils.merge(Messages.TopXFilterCriterion_SUMMARY_NUMBER_OF_LOWEST_COLUMN_NAME_VALUES, new Object[] { getMaxNrOfRecords(), columnLabel });
					}
					return TextUtils.merge(Messages.TopXFilterCriterion_SUMMARY_NUMBER_OF_LOWEST_VALUE, new Object[] { getMaxNrOfRecords() });

				// Not reached for either mode; control falls out of the switch to the empty
				// string.
				default:
					// fall through!
			}
		}
		return "";
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isActive() {
		return active;
	}

	public void setActive(final boolean active) {
		boolean oldValue = this.active;
		this.active = active;
		firePropertyChange(PROPERTY_IS_ACTIVE, oldValue, active);
	}

	@Override
	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) {
		// The custom default is applied first, then setColumn replaces index and label with the
		// stored values, or with 0 and an empty label when absent. The adoption step therefore
		// does not decide the final column here.
		setCustomDefaultColumn(memento.getInteger(PROPERTY_CUSTOM_DEFAULT_COLUMN_INDEX, DEFAULT_COLUMN_INDEX), memento.getString(PROPERTY_CUSTOM_DEFAULT_COLUMN_LABEL, DEFAULT_COLUMN_LABEL));
		setMaxNrOfRecords(memento.getInteger(PROPERTY_MAX_NR_OF_RECORDS, DEFAULT_MAX_NR_OF_RECORDS));
		setColumn(memento.getInteger(PROPERTY_COLUMN_INDEX, DEFAULT_COLUMN_INDEX), memento.getString(PROPERTY_COLUMN_LABEL, DEFAULT_COLUMN_LABEL));
		setActive(memento.getBoolean(PROPERTY_IS_ACTIVE, false));
		setMode(memento.getEnum(PROPERTY_SORT_DIRECTION, DEFAULT_MODE));
	}

	@Override
	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface cache) {
		// Both the custom default and the current column are stored, so a restore can reproduce
		// each of them.
		memento.putInteger(PROPERTY_CUSTOM_DEFAULT_COLUMN_INDEX, customDefaultColumnIndex);
		memento.putString(PROPERTY_CUSTOM_DEFAULT_COLUMN_LABEL, customDefaultColumnLabel);
		memento.putInteger(PROPERTY_MAX_NR_OF_RECORDS, getMaxNrOfRecords());
		memento.putInteger(PROPERTY_COLUMN_INDEX, getColumnIndex());
		memento.putString(PROPERTY_COLUMN_LABEL, getColumnLabel());
		memento.putBoolean(PROPERTY_IS_ACTIVE, isActive());
		memento.putEnum(PROPERTY_SORT_DIRECTION, getMode());
	}

	public boolean isApplicableForDashboards() {
		return false;
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new TopXFilterCriterion();
	}

	/**
	 * No agent group, business transaction or incident rule name is held, so these rename hooks
	 * report no change.
	 */
	@Override
	public boolean renameAgentGroup(final AgentGroupReference oldReference, final String newHost, final String newGroupName) {
		return false;
	}

	@Override
	public boolean renameBusinessTransaction(final String oldBusinessTransactionName, final String newBusinessTransactionName) {
		return false;
	}

	@Override
	public boolean renameIncidentRule(final String oldRuleName, final String newRuleName) {
		return false;
	}

	@Override
	public Collection<? extends AnalyzerResultRecordInterface> applyFilter(final Collection<? extends AnalyzerResultRecordInterface> records, final PortletTypeInterface portletType) throws AnalyzerResultFilterApplicationException {
		// The sorter works on this copy through getData, and the leading rows are read from it
		// afterwards, so the caller's collection is not reordered.
		final List<AnalyzerResultRecordInterface> recordList = new ArrayList<AnalyzerResultRecordInterface>(records);
		// Initial capacity is the row limit; a negative limit makes the ArrayList constructor
		// throw IllegalArgumentException.
		ArrayList<AnalyzerResultRecordInterface> result = new ArrayList<AnalyzerResultRecordInterface>(this.maxNrOfRecords);

		final TableColumnComponent.SortDirection sortDirection;
		// None would remain only if the mode matched neither case.
		TableColumnComponent.SortDirection tempSortDirection = TableColumnComponent.SortDirection.None;

		final TopXFilterMode topXFilterMode = getMode();
		switch (topXFilterMode) {
			case highestValues:
				tempSortDirection = TableColumnComponent.SortDirection.Down;
				break;
			case lowestValues:
				tempSortDirection = TableColumnComponent.SortDirection.Up;
				break;
			default:
				// fall through.
		}
		sortDirection = tempSortDirection;

		try {
			final TableConfiguration tconf = portletType.createTableConfig();

			// check if the portlet row contains the column, and only apply the filter, if that column exists.
			if (portletType.getId() != null && portletType.getId().equals("com.dynatrace.diagnostics.portlets.transaction.Transaction")) {
				int numberOfPortletColumns = tconf.getColumns().size();
				if (columnIndex >= numberOfPortletColumns) {
					return recordList;
				}
			}

			tconf.setColumnIndexToSort(columnIndex);
			tconf.setColumnSortDirection(sortDirection);

			// The anonymous sorter returns this criterion as its lock object, so it shares a lock
			// with the filter instance.
			@SuppressWarnings("serial")

			TableDataSorter tableDataSorter = new TableDataSorter(tconf) {
				@Override
				protected List<?> getData() {
					return recordList;
				}

				@Override
				protected Object getSynchLock() {
					return TopXFilterCriterion.this;
				}
			};
			tableDataSorter.sort();

			// Takes min(maxNrOfRecords, size) rows: 25 records with a limit of 10 give the first
			// 10, 3 records give all 3, and a limit of 0 gives none.
			for (int i = 0; i < maxNrOfRecords && i < recordList.size(); i++) {
				result.add(recordList.get(i));
			}
		} catch (PortletInitializationException e) {
			throw new AnalyzerResultFilterApplicationException(this, e);
		}
		return result;
	}
}
