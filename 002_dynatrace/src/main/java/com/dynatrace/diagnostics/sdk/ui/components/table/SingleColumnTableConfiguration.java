package com.dynatrace.diagnostics.sdk.ui.components.table;

/**
 * The configuration of a table of one column, shown by a control without column controls; its
 * rows get their summary tooltip for that column.
 */
public abstract class SingleColumnTableConfiguration<T> extends TableConfiguration<T> {
}
