/*
 * Adapts the abstract tree component to a JFace TreeViewer and its SWT Tree. initViewer builds the
 * viewer and installs a filter that hides nodes flagged hidden unless a highlighted node lies on
 * their path below the root. It also copies native expand and collapse events into each node's
 * expanded flag, and refreshes and sorts replay that flag onto the rebuilt items. Column
 * operations cast the generic Item to TreeColumn. In dark mode, when
 * ClientUtils.isWindowsVersionGreaterThanXP() holds, a paint listener and a mouse-move listener
 * draw custom expand icons and share hoveredNode.
 */
package com.dynatrace.diagnostics.sdk.ui.components.internal;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeStateListener;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

class TreeComponent<T>
		extends
		AbstractTreeComponent<T> {

	private TreeViewer treeViewer;
	private Tree tree;

	/**
	 * Set by hoverListener while the pointer is over a row's expander box, and cleared by
	 * expandIconPainter once it has drawn that row's hover icon.
	 */
	private TreeNodeInterface hoveredNode = null;

	/**
	 * Keeps the SWT wrapper made for each TreeNodeStateListener, so removeTreeNodeStateListener
	 * can detach exactly that wrapper from the tree.
	 */
	private final HashMap<TreeNodeStateListener, TreeListener> stateListenerMap = new HashMap<TreeNodeStateListener, TreeListener>();

	/**
	 * Runs on SWT.PaintItem and only while dark mode is active (see applyTheme). It returns
	 * without drawing when there is no theme, no item, no node data, or when the tree uses
	 * FULL_SELECTION.
	 */
	private Listener expandIconPainter = new Listener() {

		@Override
		public void handleEvent(Event event) {
			AbstractTheme currentTheme = getCurrentTheme();
			if (currentTheme == null) {
				return;
			}

			if (event == null || event.item == null) {
				return;
			}

			if ((tree.getStyle() & SWT.FULL_SELECTION) != 0) {
				return;
			}

			TreeNodeInterface node = (TreeNodeInterface) event.item.getData();
			if (node == null) {
				return;
			}

			GC gc = event.gc;
			gc.setBackground(currentTheme.getBackgroundColor());
			// Collapsible-state icons are drawn only for expandable nodes. Leaves keep the native
			// look.
			if (node.isExpandable()) {
				// clearing the background of expand icon
				gc.fillRectangle(event.x - 17, event.y, 13, 20);
				if (node.isExpanded()) {
					ImageReference iconRef;
					// The hover icon is used for one paint, after which hoveredNode is cleared. It
					// stays visible only while mouse moves keep setting it again.
					if (node.equals(hoveredNode)) {
						iconRef = ImageManager.instance()
								.getImageReference("vtree/col_h.png");
						hoveredNode = null;
					} else {
						iconRef = ImageManager.instance()
								.getImageReference("vtree/col.png");
					}
					gc.drawImage(createImage2(iconRef), event.x - 17, event.y);
				} else {
					ImageReference iconRef;
					if (node.equals(hoveredNode)) {
						iconRef = ImageManager.instance()
								.getImageReference("vtree/exp_h.png");
						hoveredNode = null;
					} else {
						iconRef = ImageManager.instance()
								.getImageReference("vtree/exp.png");
					}
					gc.drawImage(createImage2(iconRef), event.x - 17, event.y);
				}
			}
		}
	};

	/**
	 * Hit-tests the pointer against the expander box of the row under it and requests a repaint so
	 * expandIconPainter can switch between normal and hover icons.
	 */
	private MouseMoveListener hoverListener = new MouseMoveListener() {

		public void mouseMove(MouseEvent e) {
			// Probes 10px to the right of the pointer to find the row's item.
			TreeItem it = tree.getItem(new Point(e.x + 10, e.y));
			if (it == null) {
				return;
			}
			Rectangle rectangle = it.getBounds();
			// Moves the left edge back past the expander and item image. For bounds.x = 60 and a
			// 16px image, x becomes 27, so the hover box is 27 < e.x < 37 and rectangle.y < e.y <
			// rectangle.y + 10.
			rectangle.x -= 17 + it.getImage().getBounds().width;

			boolean wasHovered = hoveredNode != null;

			if (e.x > rectangle.x && e.x < rectangle.x + 10) {
				if (e.y > rectangle.y && e.y < rectangle.y + 10) {
					hoveredNode = (TreeNodeInterface) it.getData();
				} else {
					hoveredNode = null;
				}
			} else {
				hoveredNode = null;
			}

			// only redraw when the hover state changed
			if ((hoveredNode != null) != wasHovered) {
				tree.redraw();
			}

		}
	};

	/**
	 * On Mac OS X every selection change also forces keyboard focus onto this component.
	 */
	TreeComponent(Composite parent, int style) {
		super(parent, style, false);
		if (ClientUtils.isMacOSX()) {
			addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent e) {
					forceFocus();
				}
			});

		}
	}

	@Override
	protected void initViewer(Composite parent, int style) {
		// Overriding preservingSelection makes refreshes run the update directly, without JFace
		// saving and restoring the selection around it.
		treeViewer = new TreeViewer(parent, style) {
			protected void preservingSelection(Runnable updateCode) {
				// runs the update without preserving the selection
				updateCode.run();
			}
		};
		tree = treeViewer.getTree();
		// Stores the component on the Tree under this class's name, so code holding only the Tree
		// can find the component.
		tree.setData(this.getClass().getName(), this);
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setHeaderAndLinesVisible(true, true);

		// Nodes not flagged hidden always pass. A hidden node passes only if it or one of its
		// ancestors below the root is highlighted, for example a hidden leaf whose parent is
		// highlighted.
		treeViewer.addFilter(new ViewerFilter() {

			public boolean select(Viewer viewer, Object parentElement,
					Object element) {
				TreeNodeInterface node = (TreeNodeInterface) element;
				if (node.isHidden()) {
					TreeNodeInterface root = getRootNode();
					while (node != root) {
						if (node.isHighlighted()) {
							return true;
						}
						node = (TreeNodeInterface) node.getParent();
					}
					return false;
				}
				return true;
			}
		});

		// Keeps each node's expanded flag in step with the widget, because restoreExpandedState
		// replays that flag after refreshes and sorts. Nodes with user flags also get
		// updateNormalNodeState.
		tree.addTreeListener(new TreeListener() {

			public void treeCollapsed(TreeEvent e) {
				TreeNodeInterface node = (TreeNodeInterface) e.item.getData();
				node.setExpanded(false);
				if (node.isAnyUserFlagSet()) {
					updateNormalNodeState(node);
				}
			}

			public void treeExpanded(TreeEvent e) {
				TreeNodeInterface node = (TreeNodeInterface) e.item.getData();
				node.setExpanded(true);
				if (node.isAnyUserFlagSet()) {
					updateNormalNodeState(node);
				}
			}
		});

		// Registering an EraseItem listener, even an empty one, switches the SWT tree to
		// owner-draw handling. The handler leaves default erasing as it is.
		tree.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(Event event) {
			}
		});
		UiUtils.enableSelectAllHotkey(treeViewer);
	}

	@Override
	protected final ControlWrapper<? extends Composite, ? extends Item> createControlWrapper(
			Control control) {
		return new TreeControlWrapper((Tree) control);
	}

	@Override
	protected IStructuredContentProvider createContentProvider() {
		return new TreeComponentContentProvider();
	}

	@Override
	protected void internalSetRootNode(
			TreeNodeInterface root,
			List<TreeNodeInterface> selectedNodes) {
		getViewer().setInput(root);
		refresh(true);
	}

	/**
	 * Re-expands every node yielded by iterating root whose model flag says expanded. This is
	 * needed because a viewer refresh or sort rebuilds the items.
	 */
	private void restoreExpandedState(TreeNodeInterface root) {
		for (TreeNodeInterface node : root) {
			if (node.isExpanded()) {
				setExpandedState(node, true, false, true);
			}
		}
	}

	@Override
	public void addTreeNodeStateListener(final TreeNodeStateListener listener) {
		// Wraps the listener so it receives the node stored in the item's data, not the raw SWT
		// event.
		TreeListener swtListener = new TreeListener() {

			public void treeCollapsed(TreeEvent event) {
				TreeNodeInterface node = (TreeNodeInterface) event.item
						.getData();
				listener.treeNodeCollapsed(node);

			}

			public void treeExpanded(TreeEvent event) {
				TreeNodeInterface node = (TreeNodeInterface) event.item
						.getData();
				listener.treeNodeExpanded(node);
			}
		};
		stateListenerMap.put(listener, swtListener);
		tree.addTreeListener(swtListener);
	}

	@Override
	public void removeTreeNodeStateListener(TreeNodeStateListener listener) {
		// Removing a listener that was never added finds no mapping and does nothing.
		TreeListener removed = stateListenerMap.remove(listener);
		if (removed != null) {
			tree.removeTreeListener(removed);
		}
	}

	@Override
	protected Collection<TreeNodeStateListener> getTreeNodeStateListeners() {
		// Returns a copy, so callers can iterate while listeners are added or removed.
		return new ArrayList<TreeNodeStateListener>(stateListenerMap.keySet());
	}

	@Override
	protected void internalRefreshViewer() {
		// The viewer is refreshed first and expansion is replayed afterwards, all between the
		// beforeRefresh and afterRefresh hooks.
		beforeRefresh();
		treeViewer.refresh();
		restoreExpandedState(getRootNode());
		afterRefresh();
	}

	@Override
	protected StructuredViewer getViewer() {
		return treeViewer;
	}

	@Override
	public final void setHeaderAndLinesVisible(
			boolean headerVisible,
			boolean linesVisible) {
		tree.setHeaderVisible(headerVisible);
		tree.setLinesVisible(linesVisible);
	}

	/**
	 * Counts rows the user can see: every item at this level plus, recursively, the children of
	 * expanded items. With 3 top items, one expanded showing 2 children, the result is 5. Children
	 * of collapsed items are not counted.
	 */
	private int countVisibleItems(TreeItem[] items) {
		int nSize = 0;
		if (items.length > 0) {
			nSize += items.length;
			// handle sub items
			for (TreeItem item : items) {
				if (item.getExpanded()) {
					nSize += countVisibleItems(item.getItems());
				}
			}
		}
		return nSize;
	}

	private TreeColumn toTreeColumn(Item item) {
		return (TreeColumn) item;
	}

	@Override
	protected Item createColumnControl(int index, String tooltip) {
		TreeColumn column = new TreeColumn(tree, index);
		if (tooltip != null) {
			column.setToolTipText(tooltip);
		}
		return column;
	}

	@Override
	protected int getColumnCountOfControl() {
		return tree.getColumnCount();
	}

	@Override
	protected int getColumnWidth(Item item) {
		return toTreeColumn(item).getWidth();
	}

	/**
	 * Hides a column by giving it zero width and locking it. The column is disposed only when
	 * forceDelete is true.
	 */
	@Override
	protected void hideColumn(Item item, boolean forceDelete) {
		TreeColumn column = toTreeColumn(item);
		column.setWidth(0);
		column.setMoveable(false);
		column.setResizable(false);
		if (forceDelete) {
			column.dispose();
		}
	}

	@Override
	protected void addSelectionListener(Item item, SelectionListener listener) {
		toTreeColumn(item).addSelectionListener(listener);
	}

	@Override
	protected void removeSelectionListener(
			Item item,
			SelectionListener listener) {
		toTreeColumn(item).removeSelectionListener(listener);
	}

	@Override
	protected void setColumnOrderToControl(int[] newOrder) {
		tree.setColumnOrder(newOrder);
	}

	@Override
	protected void setColumnParams(
			Item item,
			boolean moveable,
			boolean resizeable) {
		TreeColumn column = toTreeColumn(item);
		column.setMoveable(moveable);
		column.setResizable(resizeable);
	}

	@Override
	protected void setColumnWidth(Item item, int width) {
		toTreeColumn(item).setWidth(width);
	}

	@Override
	protected void setSortParamsToControl(Item column, int direction) {
		tree.setSortColumn(toTreeColumn(column));
		tree.setSortDirection(direction);
	}

	@Override
	protected void showColumn(
			Item item,
			int columnWidth,
			boolean columnMoveable,
			boolean columnResizeable) {
		TreeColumn column = toTreeColumn(item);
		column.setWidth(columnWidth);
		column.setMoveable(columnMoveable);
		column.setResizable(columnResizeable);
	}

	@Override
	protected boolean isColumnMoveable(Item item) {
		return toTreeColumn(item).getMoveable();
	}

	@Override
	protected boolean isColumnResizeable(Item item) {
		return toTreeColumn(item).getResizable();
	}

	@Override
	protected Item getSortColumnOfControl() {
		return tree.getSortColumn();
	}

	@Override
	protected int getSortDirectionOfControl() {
		return tree.getSortDirection();
	}

	@Override
	protected void forceSelectionIndices() {
		// Re-applies the tree's current selection to itself.
		tree.setSelection(tree.getSelection());
	}

	@Override
	protected void selectAllItems() {
		tree.selectAll();
	}

	@Override
	protected T getTypedDataOfItem(Item item) {
		return (T) ((TreeItem) item).getData();
	}

	@Override
	protected void treeNodeExpandedStateChanged(
			TreeNodeInterface node,
			boolean expanded) {
		treeViewer.setExpandedState(node, expanded);
	}

	@Override
	protected int getDataModelSize() {
		// Reports visible rows as counted by countVisibleItems, not the number of nodes in the
		// model.
		return countVisibleItems(tree.getItems());
	}

	@Override
	public final void expandAll(boolean expandRoot) {
		// With expandRoot true the base class handles it. Otherwise the model flags and the widget
		// are both updated, so later refreshes keep the expansion.
		if (expandRoot) {
			super.expandAll(expandRoot);
		} else {
			// set expanded status to cached tree nodes
			for (TreeNodeInterface child : getRootNode()) {
				child.setExpanded(true);
			}
			// set expanded status to visible nodes in swt tree
			treeViewer.expandAll();
		}
	}

	@Override
	public final void collapseAll(boolean collapseRoot) {
		// Mirrors expandAll: clears the model flags before collapsing the widget, so
		// restoreExpandedState will not reopen the nodes.
		if (collapseRoot) {
			super.collapseAll(collapseRoot);
		} else {
			// set collapsed status to cached tree nodes
			for (TreeNodeInterface child : getRootNode()) {
				child.setExpanded(false);
			}
			// set collapsed status to visible nodes in swt tree
			treeViewer.collapseAll();
		}
	}

	@Override
	protected void onSortFinished() {
		super.onSortFinished();
		restoreExpandedState(getRootNode());
	}

	private Image createImage2(ImageReference ref) {
		return ImageManager.instance().createImage(ref);
	}

	@Override
	public void applyTheme(AbstractTheme currentTheme) {
		// The custom expander painting is switched only when the Windows check holds and
		// UiUtils.check(tree) passes. The base theme is applied in every case.
		if (ClientUtils.isWindowsVersionGreaterThanXP() && UiUtils.check(tree)) {
			if (currentTheme.isDarkMode()) {
				tree.addListener(SWT.PaintItem, expandIconPainter);
				tree.addMouseMoveListener(hoverListener);
			} else {
				tree.removeListener(SWT.PaintItem, expandIconPainter);
				tree.removeMouseMoveListener(hoverListener);
			}
		}
		super.applyTheme(currentTheme);
	}

}
