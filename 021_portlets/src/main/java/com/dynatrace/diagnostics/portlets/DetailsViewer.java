/*
 * Declares one callback that shows details, optionally above the table.
 */
package com.dynatrace.diagnostics.portlets;

public interface DetailsViewer {

    public void showDetails(boolean onTopOfTable);
}
