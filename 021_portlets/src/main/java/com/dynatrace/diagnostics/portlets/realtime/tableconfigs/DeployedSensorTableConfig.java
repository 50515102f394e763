/*
 * Lays out a table of instrumented methods with one row per TransformationInfo. It shows method
 * name, class, argument and return types, API, sensor, access flags and source location, plus a
 * class loader index and an id in debug mode. The column index constants must match the order of
 * the setColumn calls in initializeColumns. getValueForColumn produces the displayed value and
 * compare sorts on the underlying value: numbers numerically, text through CompareUtils.
 * resolveArgumentsString serves both display and sorting, so the Arguments column sorts on exactly
 * the text it shows.
 */
package com.dynatrace.diagnostics.portlets.realtime.tableconfigs;

import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

public class DeployedSensorTableConfig extends TableConfiguration<TransformationInfo> {

	/**
	 * Indexes 0 to 8 follow the declaration order in initializeColumns; 9 and 10 have columns only
	 * when debug mode is on while the columns are built.
	 */
	private static final int COLUMN_METHOD_METHOD = 0;
	private static final int COLUMN_METHOD_CLASS = 1;
	private static final int COLUMN_METHOD_ARGUMENTS = 2;
	private static final int COLUMN_METHOD_RETURN = 3;
	private static final int COLUMN_METHOD_API = 4;
	private static final int COLUMN_METHOD_SENSOR = 5;
	private static final int COLUMN_METHOD_FLAGS = 6;
	private static final int COLUMN_METHOD_SOURCEFILE = 7;
	private static final int COLUMN_METHOD_LINENUMBER = 8;
	private static final int COLUMN_METHOD_CLI = 9;
	private static final int COLUMN_METHOD_TRANSFORMATIONID = 10;

	// --------------------------------------------------------------------------------------------------------------------

	protected void initializeTable() {
		setTableParameters("Deployed Sensors", 0);
		// Sets the inherited viewMode field to "Flat" after the table parameters are applied.
		viewMode = "Flat";
	}

	// --------------------------------------------------------------------------------------------------------------------

	protected void initializeColumns() {
		setColumn("Method", 140, ColumnFormat.None).setTooltipText("Name of the instrumented method.");
		setColumn("Class", 270, ColumnFormat.None).setTooltipText("Name of the class containing the instrumented method.");
		setColumn("Arguments", 120, ColumnFormat.None).setTooltipText("Argument types of the instrumented method.");
		// Returns and Line Number are right-aligned explicitly; the calls that pass no alignment
		// leave it to the setColumn overload.
		setColumn("Returns", 120, ColumnAlign.Right, ColumnFormat.None).setTooltipText("Return type of the instrumented method.");
		setColumn("API", 80, ColumnFormat.None).setTooltipText("API(s) assigned to the instrumented method.");
		setColumn("Sensor", 80, ColumnFormat.None).setTooltipText("Sensor(s) applied to the instrumented method.");
		setColumn("Flags", 80, ColumnFormat.None).setTooltipText("Access modifiers for the instrumented method.");
		setColumn("Source File", 140, ColumnFormat.None).setTooltipText("Name of the source file which contains the instrumented method.");
		setColumn("Line Number", 80, ColumnAlign.Right, ColumnFormat.Integer).setTooltipText("Line number of the instrumented method within the source file.");
		// Outside debug mode the table has nine columns, indexes 0 to 8; CLI and ID exist only
		// when this check is true.
		if (ClientUtils.isDebugMode()) {
			setColumn("CLI", 60, ColumnAlign.Right, ColumnFormat.Integer).setTooltipText("Class Loader Index of the class loader that loaded the corresponding class.");
			setColumn("ID", 80, ColumnAlign.Right, ColumnFormat.Integer).setTooltipText("Method identifier.");			
		}
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public Object getValueForColumn(TransformationInfo methodInfo, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_METHOD_METHOD: 			return methodInfo.getMethodName();
			case COLUMN_METHOD_CLASS: 			return methodInfo.getClassName();
			case COLUMN_METHOD_ARGUMENTS:		return resolveArgumentsString(methodInfo);
			// The return type, flags, source file and line number all come from the method's meta
			// method rather than from TransformationInfo itself.
			case COLUMN_METHOD_RETURN: 			return methodInfo.getMetaMethod().getReturnTypeForInfo();
			case COLUMN_METHOD_API: 			return methodInfo.getApi();
			case COLUMN_METHOD_SENSOR: 			return methodInfo.getSensor();
			case COLUMN_METHOD_FLAGS: 			return methodInfo.getMetaMethod().getAccessFlagsForInfo();
			case COLUMN_METHOD_SOURCEFILE: 		return methodInfo.getMetaMethod().getSourceFileName();
			// Routed through checkLine so that unknown (negative) line numbers appear as text
			// instead of a number.
			case COLUMN_METHOD_LINENUMBER: 		return checkLine(methodInfo.getMetaMethod().getSourceLineNumber());
			case COLUMN_METHOD_CLI: 			return methodInfo.getClassLoaderId();
			case COLUMN_METHOD_TRANSFORMATIONID:return methodInfo.getTransformationId();
		}
		return "unknown column";
	}

	// --------------------------------------------------------------------------------------------------------------------

	private Object checkLine(int sourceLineNumber) {
		// Negative numbers become "n/a" and anything else stays numeric; e.g. -1 shows "n/a",
		// while 0 and 42 show 0 and 42.
		return sourceLineNumber < 0 ? "n/a" : sourceLineNumber;
	}

	// --------------------------------------------------------------------------------------------------------------------

	/**
	 * Resolves the argument types of the {@link TransformationInfo} instance into a single, comma separated string.
	 * @param methodInfo The {@link TransformationInfo} instance to read the argument types from.
	 * @return single, comma separated sequence of argument type names.
	 */
	public String resolveArgumentsString(TransformationInfo methodInfo) {
		// Joins the argument type names with ", "; e.g. {"int", "java.lang.String"} gives "int,
		// java.lang.String", and a method without arguments gives "".
		String[] args = methodInfo.getMetaMethod().getArgumentTypeStrings();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < args.length; i++) {
			// The separator is written only once something is in the buffer, which keeps a leading
			// ", " off the result.
			if (buffer.length() > 0) {
				buffer.append(", ");
			}
			buffer.append(args[i]);
		}
		return buffer.toString();
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public Object getValueForColumnUntyped(Object itemData, int columnIndex) {
		// Any item that is not a TransformationInfo fails this cast with a ClassCastException.
		return getValueForColumn((TransformationInfo) itemData, columnIndex);
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public int compare(TransformationInfo item1, TransformationInfo item2, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_METHOD_METHOD: return CompareUtils.compareString(item1.getMethodName(), item2.getMethodName());
			case COLUMN_METHOD_CLASS: return CompareUtils.compareString(item1.getClassName(), item2.getClassName());
			// The joined argument string is rebuilt for both items on every comparison, so it
			// matches the displayed text.
			case COLUMN_METHOD_ARGUMENTS: return CompareUtils.compareString(resolveArgumentsString(item1), resolveArgumentsString(item2));
			case COLUMN_METHOD_RETURN: return CompareUtils.compareString(item1.getMetaMethod().getReturnTypeForInfo(), item2.getMetaMethod().getReturnTypeForInfo());
			case COLUMN_METHOD_API: return CompareUtils.compareString(item1.getApi(), item2.getApi());
			case COLUMN_METHOD_SENSOR: return CompareUtils.compareString(item1.getSensor(), item2.getSensor());
			case COLUMN_METHOD_FLAGS: return CompareUtils.compareString(item1.getMetaMethod().getAccessFlagsForInfo(), item2.getMetaMethod().getAccessFlagsForInfo());
			case COLUMN_METHOD_SOURCEFILE: return CompareUtils.compareString(item1.getMetaMethod().getSourceFileName(), item2.getMetaMethod().getSourceFileName());
			// Compares the raw line numbers, not the displayed value, so "n/a" rows are ordered by
			// their underlying negative number.
			case COLUMN_METHOD_LINENUMBER: return CompareUtils.compareInt(item1.getMetaMethod().getSourceLineNumber(), item2.getMetaMethod().getSourceLineNumber());
			case COLUMN_METHOD_CLI: return CompareUtils.compareInt(item1.getClassLoaderId(), item2.getClassLoaderId());
			// The transformation id is compared with compareLong, whereas class loader index and
			// line number use compareInt.
			case COLUMN_METHOD_TRANSFORMATIONID: return CompareUtils.compareLong(item1.getTransformationId(), item2.getTransformationId());
		}
		// An unknown column index reports every pair of items as equal.
		return 0;
	}

	// --------------------------------------------------------------------------------------------------------------------

	@Override
	public String getTableName() {
		return "Deployed Sensors";
	}

}
