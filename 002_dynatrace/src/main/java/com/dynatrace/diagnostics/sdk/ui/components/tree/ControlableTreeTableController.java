package com.dynatrace.diagnostics.sdk.ui.components.tree;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Labels the nodes of a {@link ControlableTreeTableComponent} by the columns of its table
 * configuration (a subclass that is also a color provider colours them), and is told of each
 * editor control the component makes.
 */
public class ControlableTreeTableController<T> extends LabelProvider implements ITableLabelProvider {

	private final ControlableTreeTableComponent<T> treeTable;
	private ImageManager imageManager;

	public ControlableTreeTableController(ControlableTreeTableComponent<T> treeTable) {
		this.treeTable = treeTable;
	}

	public ControlableTreeTableComponent<T> getTreeTable() {
		return treeTable;
	}

	/** An editor control was made in the cell of the record; subclasses listen to it. */
	public void notifyEditorControllerCreated(Control control, T data, int columnIndex) {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		TableConfiguration<T> config = treeTable.getConfiguration();
		Object data = ((TreeNodeInterface) element).getData();
		if (config == null || data == null) {
			return null;
		}
		ImageReference ref = config.getImageReferenceForColumnUntyped(data, columnIndex);
		if (ref == null) {
			return null;
		}
		if (imageManager == null) {
			imageManager = ImageManager.instance().createLocalManager(treeTable.getTree());
		}
		return imageManager.createImage(ref);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		TreeNodeInterface node = (TreeNodeInterface) element;
		TableConfiguration<T> config = treeTable.getConfiguration();
		if (node.getData() == null || config == null) {
			return columnIndex == 0 && node.getName() != null ? node.getName() : "";
		}
		return config.getTextForColumnUntyped(node.getData(), columnIndex);
	}
}
