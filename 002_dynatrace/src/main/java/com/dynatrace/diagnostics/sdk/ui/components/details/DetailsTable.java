package com.dynatrace.diagnostics.sdk.ui.components.details;

import org.eclipse.swt.widgets.Composite;

/**
 * The composite the cells of a details view are laid out in (a grid: headline, then rows of
 * header and value cells); see {@link SummaryDetailsProvider#createTable(Composite, int)}.
 */
public class DetailsTable extends Composite {

	public DetailsTable(Composite parent, int style) {
		super(parent, style);
	}

	/** The number of cells (children) the table has. */
	public int getCellCount() {
		return getChildren().length;
	}
}
