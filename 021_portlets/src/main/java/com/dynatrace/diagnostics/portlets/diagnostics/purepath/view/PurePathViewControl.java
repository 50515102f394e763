/*
 * A canvas that draws a PurePathView and turns mouse input into highlighting, a vertical ruler,
 * tooltips and JFace selection events. Painting, hit testing and highlight state are delegated to
 * the content object; this control forwards events to it and redraws. create() attaches a
 * configuration and listens to it. initialize() supplies the node and path lists that highlight
 * indexes point into. A highlighted index yields one node, or under cell mapping the run of nodes
 * in that cell; getSelection returns that and the context menu's details action uses it.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.purepath.view;

import com.dynatrace.diagnostics.core.analytics.comparison.purepath.analyzer.PathStructureInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.AggregatedNodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.PortletsActivator;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.PureTreeTableConfig;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.PurePathViewConfiguration.PurePathViewConfigurationChangedListener;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.view.mappings.CellMapping.Cell;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.details.SummaryDetailsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class PurePathViewControl extends Canvas implements 
							PaintListener, PurePathViewConfigurationChangedListener, ISelectionProvider {

	/**
	 * Null until create() runs, replaced by each later create(), and set back to null on dispose.
	 */
	protected PurePathViewConfiguration config;

	/**
	 * Owned by this control: it is disposed along with the canvas, so a PurePathView passed to the
	 * constructor must not be used after this control is gone.
	 */
	protected final PurePathView content;

	/**
	 * These start empty rather than null, so the mouse handlers' size() checks work before
	 * initialize() is called.
	 */
	protected List<NodeInfo> nodeData = Collections.emptyList();
	protected List<PathStructureInfo> pathData = Collections.emptyList();

	/**
	 * Replaced every time the menu opens; the previous instance's id locates the menu item to
	 * swap.
	 */
	private AbstractAction detailsAction;

	public PurePathViewControl(Composite parent, int style) {
		this(parent, style, new PurePathView());
	}
	
	public PurePathViewControl(Composite parent, int style,
			PurePathView content) {
		super(parent, style);

		addPaintListener(this);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// The cleanup, also when the widget is disposed through its parent (the widget is
				// being released then: disposing it again from here would release it twice).
				if (config != null)
					config.removeChangeListener(PurePathViewControl.this);
				config = null;

				PurePathViewControl.this.content.dispose();
			}
		});

		this.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				handleResize();
			}
		});
		this.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				handleSelection(event);
			}
		});
		this.addListener(SWT.MouseMove, new Listener() {
			public void handleEvent(Event event) {
				handleMouseMove(event);
			}
		});

		setBackground(parent.getBackground());

		this.content = content;
	}

	/**
	 * Calling this again first removes the control from the old config, so it listens to one
	 * config at a time. Passing -1, with all bits set, reports every field as changed and triggers
	 * the first redraw.
	 */
	public void create(PurePathViewConfiguration config) {
		if (this.config != null)
			this.config.removeChangeListener(this);
		this.config = config;
		config.addChangeListener(this);

		content.create(config);
		configurationChanged(config, -1);
	}

	@Override
	public void configurationChanged(PurePathViewConfiguration config,
			int changedFieldsBitSet) {
		// Which fields changed is ignored; any change repaints the whole control.
		redraw();
	}

	public void clear() {
		content.clear();
		redraw();
	}

	public void initialize(List<NodeInfo> nodeData,
			List<PathStructureInfo> pathData) {
		// Null lists make SWT.error throw before any state changes.
		if (nodeData == null || pathData == null)
			SWT.error(0);

		// The lists are stored by reference. Highlight indexes and cell element IDs point into
		// nodeData, so it must match what the content was initialized with.
		this.nodeData = nodeData;
		this.pathData = pathData;

		content.initialize(nodeData, pathData);

		redraw();
	}

	// ################### CONTEXT MENU ################### 
	public void createContextMenu(MenuManager manager) {
		final PureTreeTableConfig pureTreeTableConfig = new PureTreeTableConfig();
		// Built once so the menu has an initial item. Each time the menu opens, it is replaced
		// with an action for the current selection.
		detailsAction = PortletsActivator.getActionService().createDetailsAction(new SummaryDetailsProvider(), null, pureTreeTableConfig);
		
		manager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager menu) {
				Object value = new SummaryDetailsProvider<NodeInfo>();
				// The cast holds because getSelection only ever returns a StructuredSelection.
				StructuredSelection selection = (StructuredSelection) getSelection();
				Object o = null;
				// With no selection, o stays null. A single node is passed as is. Several nodes,
				// as a cell produces, are wrapped in one AggregatedNodeInfo.
				if (!selection.isEmpty()) {
					if (selection.size() == 1) {
						o = (NodeInfo) selection.getFirstElement();
					} else {
						o = new AggregatedNodeInfo(selection.toList());
					}
				}

				AbstractAction oldDetailsAction = detailsAction;
				detailsAction = PortletsActivator.getActionService().createDetailsAction((SummaryDetailsProvider)value, o, pureTreeTableConfig);

				// The item is swapped by the old action's id, so the new action appears in the
				// same menu position.
				manager.replaceItem(oldDetailsAction.getId(), new ActionContributionItem(detailsAction));
				detailsAction.checkEnabledState(o);
			}

		});
		
		manager.add(detailsAction);
		manager.add(new Separator());
		
		setMenu(manager.createContextMenu(this));
	}

	// ################### PAINTING ################### 
	public void paintControl(PaintEvent e) {
		content.render(e.gc);
	}

	// ################### HIGHLIGHTING ################### 
	public int getHighlighted() {
		return content.getHighlighted();
	}

	public void setHighlighted(int highlighted) {
		content.setHighlighted(highlighted);
		redraw();
	}
	
	public void highlight(NodeInfo node) {
		// indexOf gives -1 for a node not in the list; getSelection then treats the highlight as
		// empty.
		int index = nodeData.indexOf(node);
		setHighlighted(index);
	}

	// ################### RULER ##########################
	public int getVerticalRulerPosition() {
		return content.verticalRulerPosition;
	}

	public void setVerticalRulerPosition(int position) {
		content.setVerticalRulerPosition(position);
		redraw();
	}

	// ################### HANDLERS ################### 
	protected void handleResize() {
		// getBounds is relative to the parent, so x and y are reset to place the content at the
		// control's own origin. Width and height lose the border on both sides, so 300x200 with a
		// 2 px border gives 296x196.
		Rectangle bounds = getBounds();

		int borderWidth = getBorderWidth();
		bounds.y = 0;
		bounds.x = 0;

		bounds.width -= 2 * borderWidth;
		bounds.height -= 2 * borderWidth;

		content.setBounds(bounds);
	}

	protected void handleSelection(Event event) {
		// Nothing can be selected before initialize() supplies nodes.
		if (nodeData.size() <= 0)
			return;

		Rectangle bounds = content.getPathDrawBounds();
		if (bounds.contains(event.x, event.y)) {

			// The click's offset inside the path area is scaled to a fraction of its height. For
			// example, bounds.y 10, height 200 and a click at y 110 give 0.5, which the mapping
			// turns into an element index.
			int y = event.y - bounds.y;
			int selected = content.mapping.getElementAt((double) y / bounds.height);

			// The ruler and highlight are updated before listeners are notified, so getSelection
			// inside their callbacks sees the new highlight.
			setVerticalRulerPosition(event.x);
			setHighlighted(selected);
			
			fireSelectionChangedEvent();
		}
	}

	protected void handleMouseMove(Event event) {
		if (nodeData.size() <= 0)
			return;

		Rectangle bounds = content.getPathDrawBounds();
		if (bounds.contains(event.x, event.y)) {

			// Outside the path area the tooltip is cleared.
			String description = content.getDescription(event.x, event.y);
			setToolTipText(description);

		} else {
			setToolTipText(null);
		}
	}

	public void dispose() {
		// A second call returns here; the dispose listener cleans up.
		if (isDisposed())
			return;

		super.dispose();
	}
	
	/**
	 * Listeners are notified in the order they were added. A listener added twice is notified
	 * twice.
	 */
	private ArrayList<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}
	
	protected void fireSelectionChangedEvent() {
		SelectionChangedEvent evt = new SelectionChangedEvent(this, getSelection());
		
		for (ISelectionChangedListener listener : selectionListeners) {
			listener.selectionChanged(evt);
		}
	}

	@Override
	public ISelection getSelection() {
		// A negative index means nothing is highlighted and gives an empty selection.
		int highlighted = content.getHighlighted();
		if (highlighted >= 0) {
			if (content.mapping instanceof CellMapping) {
				Cell selectedCell = ((CellMapping)content.mapping)
							.getCellForElement(highlighted);
				if (selectedCell == null) {
					Logger logger = Logger.getLogger(PurePathViewControl.class.getName());
					logger.warning("No cell found for highlighted node " + highlighted);
					return StructuredSelection.EMPTY;
				}
				// elementEndID is the exclusive end, so a cell with IDs 4 and 7 selects nodes 4, 5
				// and 6 as a view backed by nodeData.
				List<NodeInfo> selected = nodeData.subList(selectedCell.elementStartID, selectedCell.elementEndID);
				return new StructuredSelection(selected);
			} else  {
				// Without cell mapping, the highlight is the index of a single node.
				return new StructuredSelection(nodeData.get(highlighted));
			}
		}
		return StructuredSelection.EMPTY;
	}

	@Override
	public void setSelection(ISelection selection) {
		if (selection instanceof StructuredSelection) {
			StructuredSelection sel = (StructuredSelection)selection;
			// Only the first element counts. A node not in nodeData, or an empty selection, sets
			// the highlight to -1.
			int index = nodeData.indexOf(sel.getFirstElement());
			setHighlighted(index);
		} else {
			Logger logger = Logger.getLogger(PurePathViewControl.class.getName());
			logger.warning("Incorrect selection type: " + selection.getClass());
		}
	}
}
