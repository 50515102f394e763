package com.dynatrace.diagnostics.sdk.ui.components.tree;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * A plain tree of {@link TreeNodeInterface} nodes, without columns: the tree stands as soon as the
 * component is made, and the label provider gives each node's text and image.
 */
public class TreeComponent<T> extends TreeTableComponent<T> {

	public TreeComponent(Composite parent, int style) {
		this(parent, style, null);
	}

	public TreeComponent(Composite parent, int style, IBaseLabelProvider labelProvider) {
		super(parent, style, labelProvider);
		Tree tree = createTreeTable(new TableConfiguration<T>() {
			@Override
			protected void initializeColumns() {
			}

			@Override
			public Object getValueForColumn(T element, int columnIndex) {
				return null;
			}
		});
		tree.setHeaderVisible(false);
		tree.setLinesVisible(false);
	}

	/** Redraws the tree and paints it at once. */
	public void redrawUpdate() {
		getTree().redraw();
		getTree().update();
	}
}
