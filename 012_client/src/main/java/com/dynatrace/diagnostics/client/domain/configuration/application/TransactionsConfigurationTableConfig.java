package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.TransactionConfig;
import com.dynatrace.diagnostics.server.shared.TransactionConfigReference;
import com.dynatrace.diagnostics.server.shared.TransactionDataConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of transactions, one row per TransactionConfigReference, with thresholds and the measures
 * used for each function type.
 */
public class TransactionsConfigurationTableConfig extends TableConfiguration<TransactionConfigReference> {
	
	private static final int MAX_COLUMN_SIZE = 200;

	// It is strongly recommended to use a set of constants as column indexes, so you can use them in other areas of your table module to access specific columns
	public static final int COLUMN_NAME = 0;
	public static final int COLUMN_DESCRIPTION = 1;
	public static final int COLUMN_EVALUATION = 2;
	public static final int COLUMN_FILTER = 3;
	public static final int COLUMN_GROUPING = 4;
	/**
	 * The column constants must match the order of the setColumn calls in initializeColumns,
	 * because they are used as indexes.
	 */
	public static final int COLUMN_TRESHOLD_WARN = 5;
	public static final int COLUMN_TRESHOLD_SEVERE = 6;

	protected void initializeTable() {
		//@nls
		setTableParameters("TransactionsConfiguration", 0);
	}

	@Override
	protected void initializeColumns() {
		// With this column, you define a specific column
		// it is recommended to use constants as column names, and put them to public position, so others modules can use them
		//@nls
		setColumn("Name", 150, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up);
		setColumn("Description", MAX_COLUMN_SIZE, TableColumnComponent.ColumnFormat.None);
		setColumn("Evaluation Criterion", MAX_COLUMN_SIZE, TableColumnComponent.ColumnFormat.None);
		setColumn("Filter Criteria", MAX_COLUMN_SIZE, TableColumnComponent.ColumnFormat.None);
		setColumn("Grouping Criteria", MAX_COLUMN_SIZE, TableColumnComponent.ColumnFormat.None);
		setColumn("Warning Threshold (upper/lower)", MAX_COLUMN_SIZE, TableColumnComponent.ColumnFormat.None);
		setColumn("Severe Threshold (upper/lower)", MAX_COLUMN_SIZE, TableColumnComponent.ColumnFormat.None);
	}

	@Override
	public Object getValueForColumn(TransactionConfigReference transactionConfig, int columnIndex) {
		//Insert the values for each column, you get the TransactionConfigReference object for each row, so you can specify which value to take to specific column
		switch (columnIndex) {
		case COLUMN_NAME:
			return transactionConfig.getKeyId();
		case COLUMN_DESCRIPTION:
			// A reference with no data object shows an empty description.
			if (transactionConfig.getDataObjectReadOnly() != null)
				return transactionConfig.getDataObjectReadOnly().getDescription();
			else
				return "";
		case COLUMN_EVALUATION:
			return getTransactionDetails(transactionConfig.getDataObjectReadOnly(), TransactionDataConfig.FunctionType.evaluate);
		case COLUMN_FILTER:
			return getTransactionDetails(transactionConfig.getDataObjectReadOnly(), TransactionDataConfig.FunctionType.filter);
		case COLUMN_GROUPING:
			return getTransactionDetails(transactionConfig.getDataObjectReadOnly(), TransactionDataConfig.FunctionType.group);
			
		case COLUMN_TRESHOLD_WARN:
			if (transactionConfig.getDataObjectReadOnly() != null) {
				double lower = ((TransactionConfig) transactionConfig.getDataObjectReadOnly()).getLowerWarningThreshold();
				double upper = ((TransactionConfig) transactionConfig.getDataObjectReadOnly()).getUpperWarningThreshold();
				// Shows upper then lower, with an unset (NaN) bound as "-", e.g. upper 5.0 and
				// lower NaN give "5.0/-".
				return (Double.isNaN(upper) ? "-" :  upper) + "/" + (Double.isNaN(lower) ? "-" :  lower);
			}
		case COLUMN_TRESHOLD_SEVERE:
			if (transactionConfig.getDataObjectReadOnly() != null) {
				double lower = ((TransactionConfig) transactionConfig.getDataObjectReadOnly()).getLowerSevereThreshold();
				double upper = ((TransactionConfig) transactionConfig.getDataObjectReadOnly()).getUpperSevereThreshold();
				return (Double.isNaN(upper) ? "-" :  upper) + "/" + (Double.isNaN(lower) ? "-" :  lower);
			}
		default:
			//Unknown column, or threshold column without a data object
			return "unknown column"; //$NON-NLS-1$
		}
	}

	/**
	 * Joins the key IDs of the data configs with the given function, separated by ", ". Evaluate
	 * and filter entries add the aggregation in parentheses. A null config gives "".
	 */
	private String getTransactionDetails(TransactionConfigInterface dataObjectReadOnly, TransactionDataConfig.FunctionType type) {
		
		if (dataObjectReadOnly == null)
			return "";
		
		StringBuffer details = new StringBuffer();
		
		List<TransactionDataConfigInterface> transactionDataConfigs = dataObjectReadOnly.getTransactionDataConfigs();
		
		for (TransactionDataConfigInterface transactionDataConfig : transactionDataConfigs) {
			
			MeasureReferenceInterface<?> measureReference = transactionDataConfig.getMeasureReference();
			
			// Entries of other function types, or without a measure, add nothing, not even a
			// separator.
			if (!transactionDataConfig.getFunction().equals(type) || measureReference == null)
				continue;
							
			// The separator is added before the length check, so truncated text ends in ", ...".
			// The check runs before each key, so the result can pass 200 by one key plus its
			// aggregation.
			if (details.length() > 0)
				details.append(", ");
			
			//If length exceeds MAX_COLUMN_SIZE, stop here and return string with dots
			if (details.length() > MAX_COLUMN_SIZE) {
				details.append("...");
				break;
			}
			details.append(measureReference.getKeyId());
			
			
			//If evaluate or filter we need also the Aggregation
			if (type.equals(TransactionDataConfig.FunctionType.evaluate) || type.equals(TransactionDataConfig.FunctionType.filter))
			{
				// The space is added even without an aggregation, so such an entry ends in a
				// trailing space.
				details.append(" ");
				if(transactionDataConfig.getAggregation() != null)
					details.append("(").append(transactionDataConfig.getAggregation().toString()).append(")");
			}
						
		}
		return details.toString();
	}

	/**
	 * Untyped wrapper around {@link #getValueForColumn(TransactionConfigReference, int)}.
	 */
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		@SuppressWarnings("unchecked")
		TransactionConfigReference transactionConfig = (TransactionConfigReference) obj;
		return getValueForColumn(transactionConfig, columnIndex);
	}

	/**
	 * Only the Name and Description columns are grouped; the criteria and threshold columns are in
	 * no group.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> columnGroups) {
		//@nls
		TableColumnGroup groupMain = new TableColumnGroup("main", "Details");

		// You should specify the columns to represent in each group
		// You can use more groups, depended on the nodes, if there is a need to it. But for this example we'll be content with only one group
		//@nls
		groupMain.addToList(columns.get(COLUMN_NAME), "Name");
		//@nls
		groupMain.addToList(columns.get(COLUMN_DESCRIPTION), "Description");

		//Add the group to the groups list
		columnGroups.add(groupMain);

	}
	
}
