package com.dynatrace.diagnostics.sdk.ui.utils;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite with a {@link GridLayout}, set up by chained calls:
 * {@code GridComposite.newInstance(parent, SWT.NONE, 2, false).setGridData(SWT.FILL, SWT.NONE, true, false).setMargin(0).setSpacing(8, 4)}.
 */
public class GridComposite extends Composite {

	private final GridLayout layout;

	protected GridComposite(Composite parent, int style, int numColumns, boolean makeColumnsEqualWidth) {
		super(parent, style);
		layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		setLayout(layout);
	}

	/** A composite with one column. */
	public static GridComposite newInstance(Composite parent, int style) {
		return new GridComposite(parent, style, 1, false);
	}

	public static GridComposite newInstance(Composite parent, int style, int numColumns, boolean makeColumnsEqualWidth) {
		return new GridComposite(parent, style, numColumns, makeColumnsEqualWidth);
	}

	public GridLayout getGridLayout() {
		return layout;
	}

	/** Lays the composite out in its parent's grid. */
	public GridComposite setGridData(int horizontalAlignment, int verticalAlignment, boolean grabExcessHorizontalSpace, boolean grabExcessVerticalSpace) {
		setLayoutData(new GridData(horizontalAlignment, verticalAlignment, grabExcessHorizontalSpace, grabExcessVerticalSpace));
		return this;
	}

	/** The same margin on all sides. */
	public GridComposite setMargin(int margin) {
		layout.marginWidth = margin;
		layout.marginHeight = margin;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		return this;
	}

	public GridComposite setMarginWidth(int marginWidth) {
		layout.marginWidth = marginWidth;
		return this;
	}

	public GridComposite setMarginHeight(int marginHeight) {
		layout.marginHeight = marginHeight;
		return this;
	}

	/** Extra margin below the cells. */
	public GridComposite setMarginBottom(int marginBottom) {
		layout.marginBottom = marginBottom;
		return this;
	}

	public GridComposite setMarginTop(int marginTop) {
		layout.marginTop = marginTop;
		return this;
	}

	/** The same spacing between columns and rows. */
	public GridComposite setSpacing(int spacing) {
		return setSpacing(spacing, spacing);
	}

	public GridComposite setSpacing(int horizontalSpacing, int verticalSpacing) {
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return this;
	}

	/** Changes the number of columns and lays the children out again. */
	public GridComposite setNumColumns(int numColumns) {
		layout.numColumns = numColumns;
		layout(true);
		return this;
	}

	@Override
	protected void checkSubclass() {
		// subclasses are allowed
	}
}
