/*
 * Builds an SWT timeline view. A wrapper composite holds an optional toolbar above a scrollable
 * chart, and a sash splits the chart into a label canvas on the left and a graph canvas on the
 * right. Both canvases share one origin point and one mouse-position object, and the vertical
 * scroll bar moves that origin and redraws both. Most public methods forward to the graph, so
 * createContent must run first. Toolbar extenders and the help file must be set before that call,
 * because the toolbar is built only once there, while subclasses supply all drawing through
 * paintLabels and paintGraph.
 */
package com.dynatrace.diagnostics.timeline.component;

import com.dynatrace.diagnostics.browser.util.NanoTimer;
import com.dynatrace.diagnostics.timeline.canvas.CanvasAnnotation;
import com.dynatrace.diagnostics.timeline.canvas.MouseTracker;
import com.dynatrace.diagnostics.timeline.canvas.ScrollableCanvas;
import com.dynatrace.diagnostics.timeline.canvas.Tooltip;
import com.dynatrace.diagnostics.timeline.canvas.ZoomableCanvas;
import com.dynatrace.diagnostics.timeline.util.Functional;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * All classes that interact with this component should use this class!
 * Subclass to implement your own Timeline.
 */
public abstract class TimelineComponent {
	/**
	 * When true, createToolbar also adds a Performance button; as a false constant that button is
	 * never built.
	 */
	private final static boolean DEBUG = false;
	
	/**
	 * Read only inside createContent, so changing it afterwards neither adds nor removes a
	 * toolbar.
	 */
	private boolean isShowToolbar;
	/**
	 * Extenders run in registration order, after the zoom buttons and before the help button.
	 */
	private final List<ToolBarExtender> toolbarExtenders = new ArrayList<ToolBarExtender>();
	/**
	 * When null, createHelpTools adds no help button.
	 */
	private File helpFile;
	/**
	 * These four widgets are created by createContent and stay null until then, so every
	 * forwarding method below depends on that call.
	 */
	private SashForm sash; 
	private TimelineLabels labels;
	private TimelineGraph graph;
	private Composite composite;
	
	public boolean isShowToolBar() {
		return isShowToolbar;
	}
	
	public void setShowToolBar(boolean showToolBar) {
		isShowToolbar = showToolBar;
	}
	
	/**
	 * The style argument is passed in by callers; the wrapper composite itself is always created
	 * with SWT.NONE.
	 */
	public void createContent(Composite parent, int style) {
		final Display display = parent.getDisplay();

		// Runs before any widget is built, because createChart and createToolbar read
		// TimelineColors values for their backgrounds.
		TimelineColors.init(display);
		TimelineFonts.init(display);
			
		composite = new Composite(parent, SWT.NONE);
		// Zero margins and spacing keep the toolbar flush against the chart.
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		composite.setLayout(gridLayout);

		// The toolbar is created before the chart so the one-column grid layout places it on top.
		if(isShowToolbar) {
			createToolbar(display, composite);
		}
		
		createChart(composite);
	}

	/**
	 * compositeChart owns the vertical scroll bar shared by labels and graph, while compositeGraph
	 * owns the horizontal bar used by the graph alone. Ctrl+wheel and the +/- keys on
	 * compositeChart are wired to zoom here.
	 */
	void createChart(Composite parent) {
		final Composite compositeChart = new Composite(parent, SWT.V_SCROLL);
		compositeChart.setBackground(TimelineColors.WHITE);
		compositeChart.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		FillLayout fillLayout = new FillLayout();
		compositeChart.setLayout(fillLayout);

		sash = new SashForm(compositeChart, SWT.NONE);
		sash.setBackground(TimelineColors.GRAY_SASH);
		
		// A single origin instance is handed to both canvases, so a scroll that changes origin.y
		// moves labels and graph together.
		final Point origin = new Point(0, 0);
		// Like origin, one mouse position object is shared by both canvases.
		MouseTracker.MousePosition mouse = new MouseTracker.MousePosition();

		// left side of the sash: the time labels
		Composite compositeLabels = new Composite(sash, SWT.NONE);
		compositeLabels.setBackground(TimelineColors.WHITE);
		compositeLabels.setLayout(new FillLayout());
		labels = new TimelineLabels(compositeLabels, SWT.NONE, this, origin, mouse);

		// right side of the sash: the graph
		final Composite compositeGraph = new Composite(sash, SWT.NONE | SWT.H_SCROLL);
		compositeGraph.setLayout(new FillLayout());
		graph = new TimelineGraph(compositeGraph, SWT.NONE, this, origin, mouse);
		// Labels get one sixth of the width and the graph five sixths.
		sash.setWeights(new int[] {1, 5});

		compositeChart.addListener(SWT.MouseWheel, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Without Ctrl the event is left alone and scrolls normally.
				if( (e.stateMask & SWT.CONTROL) == 0 ) return;
				// The event x is relative to compositeChart, so subtracting the graph's x offset
				// gives a centre in graph coordinates. For example, a wheel at x=300 with the
				// graph at x=110 zooms around 190.
				Point location = compositeGraph.getLocation();
				// A positive count means the wheel moved up, which zooms in.
				if( e.count > 0 ) {
					zoomIn(e.x - location.x);
				} else {
					zoomOut(e.x - location.x);
				}
				//prevent default behavior for this event, including scrolling
				e.doit = false;
			}
		});

		compositeChart.addListener(SWT.KeyDown, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// Keys zoom with centre -1, the same value the toolbar buttons pass.
				if( e.character == '+' ) {
					zoomIn(-1);
				} else if( e.character == '-') {
					zoomOut(-1);
				}
				// Cancels every key event reaching this listener, not just + and -.
				e.doit = false;
			}
		});
		// Takes focus at once so zoom keys work without a prior click.
		compositeChart.forceFocus();
		
		graph.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// Returns focus to compositeChart, whose KeyDown listener handles the zoom keys.
				compositeChart.forceFocus();
			}
		});

		// The graph gets both bars, while the labels get only the vertical one.
		graph.setVerticalBar(compositeChart.getVerticalBar());
		graph.setHorizontalBar(compositeGraph.getHorizontalBar());

		labels.setVerticalBar(compositeChart.getVerticalBar());
		final ScrollBar vBar = compositeChart.getVerticalBar();
		// Each arrow step moves the selection, and with it origin.y, by 25.
		vBar.setIncrement(25);
		vBar.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event e) {
				// The selection grows as the user scrolls down. Negating it shifts content up, so
				// a selection of 100 sets origin.y to -100.
				int vSelection = vBar.getSelection();

				// shift the shared origin, then redraw labels and graph and update the scrollbars
				origin.y = -vSelection;
				TimelineComponent.this.redraw();
				// Flushes pending paints now so the content keeps pace with the bar.
				compositeChart.update();
			}
		});
	}

	public void setTooltipProvider(Tooltip tooltip) {
		graph.setTooltipProvider(tooltip);
	}

	public void setDoubleClickListener(DoubleClickListener doubleClickListener) {
		graph.setDoubleClickListener(doubleClickListener);
	}
	
	public void setSelectionExtender(SelectionExtender selectionExtender) {
		graph.setSelectionExtender(selectionExtender);
	}

	/**
	 * Repaints the labels first, then the graph.
	 */
	public void redraw() {
		labels.redraw();
		graph.redraw();
	}

	/**
	 * center is an x in graph coordinates; the wheel handler passes a real position, while buttons
	 * and keys pass -1.
	 */
	public void zoomIn(int center) {
		graph.zoomIn(center);
	}

	public void zoomOut(int center) {
		graph.zoomOut(center);
	}

	public void zoomReset() {
		graph.zoomReset();
	}

	public void addZoomChangeListener(ZoomableCanvas.ZoomChangeListener listener) {
		graph.addZoomChangeListener(listener);
	}
	
	/**
	 * Items are added in this order: zoom buttons, extender tools, help, then the debug button.
	 */
	private void createToolbar(Display display, Composite parent) {
		// handles formatting etc for all toolbar elements
		final ToolBar toolbar = new ToolBar(parent, SWT.WRAP | SWT.RIGHT | SWT.NO_FOCUS | SWT.FLAT);
		// The toolbar fills the width but not the height, leaving the rest of the vertical space
		// to the chart.
		toolbar.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		toolbar.setBackground(TimelineColors.GRAY_235);
		
		// draw the default zoom tools
		createZoomTools(toolbar);
		
		// draw all the custom tools defined by the registered extenders
		for (ToolBarExtender extender : toolbarExtenders) {
			extender.extendToolbar(toolbar);
		}
		
		// draw the help tool on the right hand side of the toolbar
		createHelpTools(toolbar);

		if (DEBUG) {
			createDebugTools(toolbar);
		}
	}
	
	private void createZoomTools(final ToolBar toolbar) {
		ToolItem buttonZoomIn = new ToolItem(toolbar, SWT.NONE);
		// Images are looked up by name in ImageManager, where registerImage can add more.
		Image imageZoomIn = ImageManager.getImage("zoomin_nav.gif");
		buttonZoomIn.setImage(imageZoomIn);
		buttonZoomIn.setToolTipText("Zoom in");
		buttonZoomIn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				zoomIn(-1);
			}
		});

		ToolItem buttonZoomOut = new ToolItem(toolbar, SWT.NONE);
		Image imageZoomOut = ImageManager.getImage("zoomout_nav.gif");
		buttonZoomOut.setImage(imageZoomOut);
		buttonZoomOut.setToolTipText("Zoom out");
		buttonZoomOut.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				zoomOut(-1);
			}
		});

		ToolItem buttonZoomReset = new ToolItem(toolbar, SWT.NONE);
		Image imageLense = ImageManager.getImage("lense.gif");
		buttonZoomReset.setImage(imageLense);
		buttonZoomReset.setToolTipText("Scale to fit");
		buttonZoomReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				zoomReset();
			}
		});
	}
	
	private void createDebugTools(final ToolBar toolbar) {
		ToolItem buttonPerformance = new ToolItem(toolbar, SWT.NONE);
		buttonPerformance.setText("Performance");
		buttonPerformance.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The callback prints each NanoTimer it receives to standard error.
				graph.runPerformanceTest(300, new Functional.Procedure1<NanoTimer>() {
					@Override
					public void run(NanoTimer arg) {
						System.err.println(arg);
					}
				});
			}
		});
	}
	
	/**
	 * Takes effect only if called before createContent while the toolbar is shown.
	 */
	public void extendToolBar(ToolBarExtender e) {
		toolbarExtenders.add(e);
	}

	/**
	 * Must be set before createContent for the Help button to appear; showHelp reads it on every
	 * call.
	 */
	public void setHelpFile(File helpFile) {
		this.helpFile = helpFile;
	}

	private void createHelpTools(final ToolBar toolbar) {
		if(helpFile != null) {
			// The separator keeps the help button apart from the zoom and extender tools.
			new ToolItem(toolbar, SWT.SEPARATOR);
			ToolItem buttonHelp = new ToolItem(toolbar, SWT.NONE);
			Image imageHelp = ImageManager.getImage("help.gif");
			buttonHelp.setImage(imageHelp);
			buttonHelp.setText("Help");
			buttonHelp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					showHelp();
				}
			});
		}
	}

	public void showHelp() {
		// Opens a top-level window on the current display, separate from the component's own
		// shell.
		Shell dialog = new Shell(Display.getCurrent(), SWT.BORDER | SWT.MAX | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
		dialog.setText("Help - Timeline");
		dialog.setSize(640, 480);
		dialog.setLayout(new FillLayout());
		Image imageDT = ImageManager.getImage("dynatrace.gif");
		dialog.setImage(imageDT);
		Browser browser = new Browser(dialog, SWT.NONE);
		String path = "file:///" + helpFile.getAbsolutePath().replace('\\','/');
		browser.setUrl(path);
		dialog.open();
	}

	/**
	 * A canvas calls this so the other canvas redraws its overlay. The caller is matched by
	 * reference and skipped, and a null view redraws both.
	 */
	public void redrawOverlay(ScrollableCanvas view) {
		if (view != labels) {
			labels.redrawOverlay();
		}
		if (view != graph) {
			graph.redrawOverlay();
		}
	}

	public void setModelWidth(long modelWidth) {
		graph.setModelWidth(modelWidth);
	}

	public void setHeight(int height) {
		// handleResize follows so the graph applies the new height without waiting for a real
		// resize event.
		graph.setHeight(height);
		graph.handleResize();
	}

	/**
	 * Protected so subclasses and same-package helpers such as TimelineEventsBuilder can register
	 * annotation areas on the graph.
	 */
	protected void addAnnotation(CanvasAnnotation annotation) {
		graph.addAnnotation(annotation);
	}

	/**
	 * @return the objects that are currently hovered
	 */
	public List<Object> getCurrentHover() {
		return graph.getCurrentHover();
	}
	/**
	 * @return the object that has been selected
	 */
	public List<Object> getCurrentSelection() {
		return graph.getCurrentSelection();
	}
	public boolean hasSelectionOrHover() {
		return graph.hasSelection();
	}
	/**
	 * @return the section that the currently selected object is in
	 */
	public CanvasAnnotation getCurrentSection() {
		return graph.getCurrentSection();
	}
	public List<Object> getCurrentTimeframe() {
		return graph.getCurrentTimeframe();
	}
	public List<Object> getCurrentSectionTimeframe() {
		return graph.getCurrentSectionTimeframe();
	}
	
	/**
	 * Subclasses describe the sections and rows of each side through the given painter.
	 */
	protected abstract void paintLabels(TimelineLabelsPainter lp);
	protected abstract void paintGraph(TimelineGraphPainter gp);
	
	/**
	 * Stores the image in ImageManager under the name, where event and toolbar code look images
	 * up.
	 */
	public void registerImage(String name, Image image) {
		ImageManager.put(name, image);
	}
	
	public void overrideTheme()
	{
		// Reapplies the current TimelineColors.GRAY_SASH to the sash, for use after that colour
		// has changed.
		sash.setBackground(TimelineColors.GRAY_SASH);
	}
	
	public Control getLabelsControl() {
		return labels.getControl();
	}
	
	public Control getGraphControl() {
		return graph.getControl();
	}

	/**
	 * If set the given layout data is used for the underlying composite.
	 */
	public void setLayoutData(GridData layoutData) {
		// composite exists only after createContent.
		composite.setLayoutData(layoutData);
	}
}
