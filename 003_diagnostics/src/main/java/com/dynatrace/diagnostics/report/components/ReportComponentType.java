/*
 * Kinds of report component; each component's getType returns its own constant.
 */
package com.dynatrace.diagnostics.report.components;

/**
 * A type of report component.
 *
 */
public enum ReportComponentType {

    DETAILS_SECTION,
    GRID,
    IMAGE,
    IMAGE_SECTION,
    LABEL,
    LINE,
    PAGE_BREAK,
    PROPERTY_LIST,
    SPACER,
    TABLE,
    TABLE_SECTION,
    TEXT,
    TREE_TABLE;
}
