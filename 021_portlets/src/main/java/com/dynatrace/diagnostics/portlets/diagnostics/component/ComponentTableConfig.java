/*
 * Turns component call records (EJB and .NET components) into a 17-column table: four identifying
 * columns, a call count, and three blocks of avg/min/max/sum timings for total, execution and CPU
 * time. The integer constants are column indexes, and they tie together several places: the order
 * of the setColumn calls, the value lookup, the sort comparison, the styling and the column
 * grouping. Sorting has two modes. A differential record is ordered by its percentage-change
 * values. A plain record is ordered by its raw counter values. For diffing, records are matched
 * through getObjectKeyForDiffing and merged through DifferentiableEJBRecord.createDifferential.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.component;

import com.dynatrace.diagnostics.core.analytics.DifferentiableEJBRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentiableRecord;
import com.dynatrace.diagnostics.core.analytics.DifferentialStatCounter;
import com.dynatrace.diagnostics.core.analytics.EJBRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.differential.DifferentialTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.ValueGroup;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.ArrayList;

/**
 * Handles Component portlet table construction.
 */
public class ComponentTableConfig extends DifferentialTableConfig<EJBRecord> {
	/**
	 * Each constant must equal the position of its setColumn call in initializeColumns, because
	 * getColumnAt and columns.get look columns up by these numbers; reordering either side
	 * silently shifts values and styles to the wrong column.
	 */
	public static final int COLUMN_PLATFORM = 0;
	protected static final int COLUMN_METHOD = 1;
	protected static final int COLUMN_CLASS = 2;
	protected static final int COLUMN_TYPE = 3;
	protected static final int COLUMN_COUNT = 4;
	protected static final int COLUMN_AVG = 5;
	protected static final int COLUMN_MIN = 6;
	protected static final int COLUMN_MAX = 7;
	protected static final int COLUMN_SUM = 8;

	/**
	 * The execution block (9 to 12) and the CPU block (13 to 16) repeat the avg/min/max/sum layout
	 * of the total block (5 to 8); none of them has its own count, so the single count column
	 * comes from the total counter.
	 */
	protected static final int COLUMN_EXEC_AVG = 9;
	protected static final int COLUMN_EXEC_MIN = 10;
	protected static final int COLUMN_EXEC_MAX = 11;
	protected static final int COLUMN_EXEC_SUM = 12;

	protected static final int COLUMN_CPU_AVG = 13;
	protected static final int COLUMN_CPU_MIN = 14;
	protected static final int COLUMN_CPU_MAX = 15;
	protected static final int COLUMN_CPU_SUM = 16;

	protected void initializeTable() {
		setTableParameters("ejb", 1);
	}

	/**
	 * Call order fixes the column indexes. The platform column gets an empty header here because
	 * it shows an icon; styleTableColumnComponents later sets "Platform" as its alternative header
	 * text.
	 */
	protected void initializeColumns() {
		setColumn("", 20, ColumnFormat.None, "platform");
		setColumn("Method", 160, ColumnFormat.None, "method");
		setColumn("Class", 55, ColumnFormat.None, "class");
		setColumn("Type", 140, ColumnFormat.None, "type");

		setColumn("Count", 65, ColumnAlign.Right, ColumnFormat.Integer, "count");

		setColumn("Total Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "avg");
		setColumn("Total Min [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "min");
		setColumn("Total Max [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "max");
		setColumn("Total Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "sum");

		setColumn("Exec Avg [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_avg");
		setColumn("Exec Min [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_min");
		setColumn("Exec Max [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_max");
		setColumn("Exec Sum [ms]", 80, ColumnAlign.Right, ColumnFormat.Decimal, "exec_sum");

		setColumn("CPU Avg [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_avg");
		setColumn("CPU Min [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_min");
		setColumn("CPU Max [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_max");
		setColumn("CPU Sum [ms]", 100, ColumnAlign.Right, ColumnFormat.Decimal, "cpu_sum");
	}

	public String getTableXmlTagName() {
		return "components";
	}

	public String getRecordXmlTagName() {
		return "component";
	}

	/**
	 * Hides the min and max columns of all three time blocks, so by default each block shows only
	 * avg and sum. The platform column is not resizeable, which keeps its 20-pixel icon width.
	 * These calls rely on the columns already existing at the constant indexes.
	 */
	@Override
	protected void styleTableColumnComponents() {
		// style for the first column in the table
		getColumnAt(COLUMN_PLATFORM).setAlternativeHeaderText("Platform");
		getColumnAt(COLUMN_PLATFORM).setResizeable(false);

		// hide unnecessary columns from the table
		getColumnAt(COLUMN_MIN).setHidden(true);
		getColumnAt(COLUMN_MAX).setHidden(true);

		getColumnAt(COLUMN_EXEC_MIN).setHidden(true);
		getColumnAt(COLUMN_EXEC_MAX).setHidden(true);

		getColumnAt(COLUMN_CPU_MIN).setHidden(true);
		getColumnAt(COLUMN_CPU_MAX).setHidden(true);
	}

	/**
	 * For the platform column this returns the object from resolvePlatform itself, not a string;
	 * getImageReferenceForColumn reads the icon from that same object. Each timing column passes
	 * both the matching counter and the column index to the inherited getXxxValue helpers. An
	 * index outside 0 to 16 yields the text "unknown column" and does not throw.
	 */
	public Object getValueForColumn(EJBRecord ejbRecord, int columnIndex) {
		switch (columnIndex) {
		case COLUMN_PLATFORM:
			return resolvePlatform(ejbRecord);
		case COLUMN_METHOD:
			return ejbRecord.getMethodName();
		case COLUMN_CLASS:
			return ejbRecord.getClassName();
		case COLUMN_TYPE:
			return ejbRecord.getTypeName();
		case COLUMN_COUNT:
			return getCountValue(ejbRecord.getCounterTotal(), columnIndex);
		case COLUMN_AVG:
			return getAvgValue(ejbRecord.getCounterTotal(), columnIndex);
		case COLUMN_MIN:
			return getMinValue(ejbRecord.getCounterTotal(), columnIndex);
		case COLUMN_MAX:
			return getMaxValue(ejbRecord.getCounterTotal(), columnIndex);
		case COLUMN_SUM:
			return getSumValue(ejbRecord.getCounterTotal(), columnIndex);
		case COLUMN_EXEC_AVG:
			return getAvgValue(ejbRecord.getCounterExec(), columnIndex);
		case COLUMN_EXEC_MIN:
			return getMinValue(ejbRecord.getCounterExec(), columnIndex);
		case COLUMN_EXEC_MAX:
			return getMaxValue(ejbRecord.getCounterExec(), columnIndex);
		case COLUMN_EXEC_SUM:
			return getSumValue(ejbRecord.getCounterExec(), columnIndex);
		case COLUMN_CPU_AVG:
			return getAvgValue(ejbRecord.getCounterCpuTotal(), columnIndex);
		case COLUMN_CPU_MIN:
			return getMinValue(ejbRecord.getCounterCpuTotal(), columnIndex);
		case COLUMN_CPU_MAX:
			return getMaxValue(ejbRecord.getCounterCpuTotal(), columnIndex);
		case COLUMN_CPU_SUM:
			return getSumValue(ejbRecord.getCounterCpuTotal(), columnIndex);

		default:
			return "unknown column";
		}
	}

	@Override
	public Object getValueForColumnUntyped(Object obj, int columnIndex) {
		return getValueForColumn((EJBRecord) obj, columnIndex);
	}

	/**
	 * Chooses the mode by checking only the type of a, so both records are expected to be of the
	 * same kind. The platform column sorts by the numeric tech type, and the text columns compare
	 * the same way in both branches. Only the numeric columns differ between the two modes.
	 */
	public int compare(EJBRecord a, EJBRecord b, int columnIndex) {
		if (a instanceof DifferentiableEJBRecord) {
			switch (columnIndex) {
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(a.getTechType(), b.getTechType());
			case COLUMN_METHOD:
				return CompareUtils.compareString(a.getMethodName(), b.getMethodName());
			case COLUMN_CLASS:
				return CompareUtils.compareString(a.getClassName(), b.getClassName());
			case COLUMN_TYPE:
				return CompareUtils.compareString(a.getTypeName(), b.getTypeName());

			// In differential mode, each counter is cast to DifferentialStatCounter and the
			// percentage values are compared as doubles, including the count. A counter of any
			// other type throws a ClassCastException here.
			case COLUMN_COUNT:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterTotal()).getCountPct(),
						((DifferentialStatCounter) b.getCounterTotal()).getCountPct());
			case COLUMN_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterTotal()).getAvgPct(),
						((DifferentialStatCounter) b.getCounterTotal()).getAvgPct());
			case COLUMN_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterTotal()).getMinPct(),
						((DifferentialStatCounter) b.getCounterTotal()).getMinPct());
			case COLUMN_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterTotal()).getMaxPct(),
						((DifferentialStatCounter) b.getCounterTotal()).getMaxPct());
			case COLUMN_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterTotal()).getSumPct(),
						((DifferentialStatCounter) b.getCounterTotal()).getSumPct());

			case COLUMN_EXEC_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterExec()).getAvgPct(),
						((DifferentialStatCounter) b.getCounterExec()).getAvgPct());
			case COLUMN_EXEC_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterExec()).getMinPct(),
						((DifferentialStatCounter) b.getCounterExec()).getMinPct());
			case COLUMN_EXEC_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterExec()).getMaxPct(),
						((DifferentialStatCounter) b.getCounterExec()).getMaxPct());
			case COLUMN_EXEC_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterExec()).getSumPct(),
						((DifferentialStatCounter) b.getCounterExec()).getSumPct());

			case COLUMN_CPU_AVG:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterCpuTotal()).getAvgPct(),
						((DifferentialStatCounter) b.getCounterCpuTotal()).getAvgPct());
			case COLUMN_CPU_MIN:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterCpuTotal()).getMinPct(),
						((DifferentialStatCounter) b.getCounterCpuTotal()).getMinPct());
			case COLUMN_CPU_MAX:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterCpuTotal()).getMaxPct(),
						((DifferentialStatCounter) b.getCounterCpuTotal()).getMaxPct());
			case COLUMN_CPU_SUM:
				return CompareUtils.compareDouble(((DifferentialStatCounter) a.getCounterCpuTotal()).getSumPct(),
						((DifferentialStatCounter) b.getCounterCpuTotal()).getSumPct());
			}
		} else {
			// Raw mode compares the counters' own values. For example, total counts of 5 and 8 go
			// through compareInt(5, 8), while averages are compared as doubles.
			switch (columnIndex) {
			case COLUMN_PLATFORM:
				return CompareUtils.compareInt(a.getTechType(), b.getTechType());
			case COLUMN_METHOD:
				return CompareUtils.compareString(a.getMethodName(), b.getMethodName());
			case COLUMN_CLASS:
				return CompareUtils.compareString(a.getClassName(), b.getClassName());
			case COLUMN_TYPE:
				return CompareUtils.compareString(a.getTypeName(), b.getTypeName());

			case COLUMN_COUNT:
				return CompareUtils.compareInt(a.getCounterTotal().getCount(), b.getCounterTotal().getCount());
			case COLUMN_AVG:
				return CompareUtils.compareDouble(a.getCounterTotal().getAvg(), b.getCounterTotal().getAvg());
			case COLUMN_MIN:
				return CompareUtils.compareDouble(a.getCounterTotal().getMin(), b.getCounterTotal().getMin());
			case COLUMN_MAX:
				return CompareUtils.compareDouble(a.getCounterTotal().getMax(), b.getCounterTotal().getMax());
			case COLUMN_SUM:
				return CompareUtils.compareDouble(a.getCounterTotal().getSum(), b.getCounterTotal().getSum());

			case COLUMN_EXEC_AVG:
				return CompareUtils.compareDouble(a.getCounterExec().getAvg(), b.getCounterExec().getAvg());
			case COLUMN_EXEC_MIN:
				return CompareUtils.compareDouble(a.getCounterExec().getMin(), b.getCounterExec().getMin());
			case COLUMN_EXEC_MAX:
				return CompareUtils.compareDouble(a.getCounterExec().getMax(), b.getCounterExec().getMax());
			case COLUMN_EXEC_SUM:
				return CompareUtils.compareDouble(a.getCounterExec().getSum(), b.getCounterExec().getSum());

			case COLUMN_CPU_AVG:
				return CompareUtils.compareDouble(a.getCounterCpuTotal().getAvg(), b.getCounterCpuTotal().getAvg());
			case COLUMN_CPU_MIN:
				return CompareUtils.compareDouble(a.getCounterCpuTotal().getMin(), b.getCounterCpuTotal().getMin());
			case COLUMN_CPU_MAX:
				return CompareUtils.compareDouble(a.getCounterCpuTotal().getMax(), b.getCounterCpuTotal().getMax());
			case COLUMN_CPU_SUM:
				return CompareUtils.compareDouble(a.getCounterCpuTotal().getSum(), b.getCounterCpuTotal().getSum());
			}
		}

		// Reached from either branch for any index outside 0 to 16, so unknown columns sort as
		// equal.
		return 0;
	}

	public String getTableName() {
		return "Components";
	}

	/**
	 * Builds four groups in column order: the main details, then total time, execution time and
	 * CPU time. Only the main group's columns get their own descriptions here. Each time group
	 * instead gets one description through timeValueGroup.addValueColumns, together with the "ms"
	 * unit.
	 */
	protected void createColumnGroups(ArrayList<TableColumnGroup> groups) {
		// standard columns
		TableColumnGroup groupMain = new TableColumnGroup("main", "Components Details");
		groupMain.addToList(this.columns.get(COLUMN_PLATFORM), "Platform this record was collected from.");
		groupMain.addToList(this.columns.get(COLUMN_METHOD), "Name of the called method.");
		groupMain.addToList(this.columns.get(COLUMN_CLASS), "Name of the class that implements the Component interface.");
		groupMain.addToList(this.columns.get(COLUMN_TYPE), "Specifies the Component type of the Component on which the method was called.");
		groupMain.addToList(this.columns.get(COLUMN_COUNT), "Number of times the Component method has been called or executed.");

		// value columns
		String[] values = { "Avg", "Min", "Max", "Sum" };
		ValueGroup timeValueGroup = new ValueGroup("Time Details", values);

		// total time columns
		TableColumnGroup groupTime = new TableColumnGroup("Total Time", "Total Time Details");
		groupTime.addToList(this.columns.get(COLUMN_AVG));
		groupTime.addToList(this.columns.get(COLUMN_MIN));
		groupTime.addToList(this.columns.get(COLUMN_MAX));
		groupTime.addToList(this.columns.get(COLUMN_SUM));
		timeValueGroup.addValueColumns("Total Time", "ms", "Time spent for all executions of this particular Component method.", groupTime);

		// execution time columns
		TableColumnGroup groupExecTime = new TableColumnGroup("Execution Time", "Execution Time Details");
		groupExecTime.addToList(this.columns.get(COLUMN_EXEC_AVG));
		groupExecTime.addToList(this.columns.get(COLUMN_EXEC_MIN));
		groupExecTime.addToList(this.columns.get(COLUMN_EXEC_MAX));
		groupExecTime.addToList(this.columns.get(COLUMN_EXEC_SUM));
		timeValueGroup.addValueColumns("Execution Time", "ms",
				"Time spent for all executions of this particular Component method, excluding time spent in nested method calls.", groupExecTime);

		// CPU time columns
		TableColumnGroup groupCpuTime = new TableColumnGroup("CPU Time", "CPU Time Details");
		groupCpuTime.addToList(this.columns.get(COLUMN_CPU_AVG));
		groupCpuTime.addToList(this.columns.get(COLUMN_CPU_MIN));
		groupCpuTime.addToList(this.columns.get(COLUMN_CPU_MAX));
		groupCpuTime.addToList(this.columns.get(COLUMN_CPU_SUM));
		timeValueGroup.addValueColumns("CPU Time", "ms", "CPU time spent for all executions of this particular Component method.", groupCpuTime);

		groups.add(groupMain);
		groups.add(groupTime);
		groups.add(groupExecTime);
		groups.add(groupCpuTime);
	}

	/**
	 * Only the platform column shows an image, taken from the resolved platform. Every other
	 * column returns null.
	 */
	@Override
	public ImageReference getImageReferenceForColumn(EJBRecord obj, int columnIndex) {
		if (columnIndex == COLUMN_PLATFORM) {
			return resolvePlatform(obj).getImageReference();
		}
		return null;
	}

	/**
	 * Forwards to the single-argument overload for the platform icon's tooltip. Other columns have
	 * no image tooltip and return null.
	 */
	@Override
	public String getTooltipTextForImage(EJBRecord record, int index) {
		if (index == COLUMN_PLATFORM) {
			return getTooltipTextForImage(record);
		}
		return null;
	}

	/**
	 * Merges a record from the base data set with its counterpart from the compared data set into
	 * one differential record. Its counters are then read as DifferentialStatCounter by compare.
	 */
	@Override
	public DifferentiableRecord<EJBRecord> calculateRecordDifferential(EJBRecord baseRecord, EJBRecord compareRecord) {
		return DifferentiableEJBRecord.createDifferential(baseRecord, compareRecord);
	}

	@Override
	public Object getObjectKeyForDiffing(EJBRecord record) {
		return DifferentiableEJBRecord.getObjectKey(record);
	}
}
