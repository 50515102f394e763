package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * The kinds of components of a report layout; the report renderer makes one report element per
 * kind (custom components and sections are rendered as the grids they are).
 */
public enum ReportLayoutComponentType {
	GRID, CUSTOM, IMAGE_SECTION, DETAILS_SECTION, IMAGE, LINE, TABLE, TREE_TABLE, TEXT, SPACER, LABEL, DASHLET, HTMLCONTENT
}
