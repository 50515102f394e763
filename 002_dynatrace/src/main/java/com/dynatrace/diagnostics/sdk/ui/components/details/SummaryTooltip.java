package com.dynatrace.diagnostics.sdk.ui.components.details;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.components.ControlWrapperInterface;
import com.dynatrace.diagnostics.sdk.ui.components.ExtendedControlWrapperInterface;
import com.dynatrace.diagnostics.sdk.ui.components.TableComponentInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.SingleColumnTableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.lang.ref.WeakReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides a hover tool tip for tables. {@link #setTooltip} attaches the
 * listeners to a table.<br>
 * Each column can provide an own tooltip. On a mouse-hover the column under
 * the current mouse position is determined and the tool tip of this column is
 * displayed (if provided any).
 * 
 */
public class SummaryTooltip {

	/** Shell data key marking a tooltip shown over the client shell */
	public static final String IS_CLIENT_SHELL_TOOLTIP = "IsClientShellToolTip";

	// This shell will contain the tool tip.
	static Shell tooltipShell = new Shell();

	/**
	 * Reference to the currently shown tool tip
	 */
	private static SummaryTooltip activeTooltip = null;
	/**
	 * Holds the data object for which this tool tip is being created
	 */
	private WeakReference<Object> tooltipData;
	/**
	 * Holds the column for which this tool tip is being created
	 */
	private WeakReference<TableColumnComponent> tooltipColumn;
	/**
	 * Indicates whether this tool tip has been activated by getting the focus
	 */
	private boolean active;
	/**
	 * Indicates whether the content to be shown is set as a content of a
	 * scrolled composite
	 */
	private boolean scrolledContentSet;
	/**
	 * Indicates whether the tool tip has the focus
	 */
	private boolean focused;
	private ScrolledComposite scrolledComposite;
	private Composite rootComposite;
	private Composite buttonComposite;
	private StyledText f2Text;
	/** ESC listener registered on the tool tip's parent shell */
	private final DisposeTooltipShellKeyListener parentKeyListener = new DisposeTooltipShellKeyListener();

	/**
	 * Indicates whether this tool tip is allowed to get the focus via F2
	 * keystroke
	 */
	private boolean allowsF2Focus = true;
	/**
	 * Indicates whether we are in the process of closing the tooltip. Guards
	 * {@link #closeTooltip()} against being executed again while it runs.
	 */
	private boolean closing = false;
	/**
	 * flag indicating whether a tool tip currently has the focus
	 */
	private static boolean globalFocus;

	/** logger */
	private final static Logger logger = Logger
			.getLogger(SummaryTooltip.class.getName());

	/** Cursor which will be used with the tooltip. */
	private final Cursor systemCursor;
	
	private static SummaryTooltip instance = null;

	public static SummaryTooltip getInstance() {
		// Lazily created on first call. The constructor builds SWT shells, so this must run on the
		// display thread.
		if (instance == null) {
			instance = new SummaryTooltip();
		}
		return instance;
	}

	private SummaryTooltip() {
		// System cursors belong to the display and are not disposed here.
		if (ClientUtils.isMacOSX()) {
			systemCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
		} else {
			systemCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEALL);
		}
		reset();
	}

	/**
	 * This method will provide the tool tip for the passed table. Listeners
	 * are added to the table's underlying
	 * {@link ExtendedControlWrapperInterface} which show the tool tip on mouse
	 * hover and hide it when the mouse moves, leaves the table or is clicked,
	 * and release the tool tip shell when the table is disposed.<br>
	 * If summary tool tips are switched off, the plain tool tip text of the
	 * hovered cell is shown instead.
	 * 
	 * @param <T>
	 *          type of the data
	 * 
	 * @param tableComponent
	 *          the table component. If <tt>null</tt>, nothing is done.
	 * @param tableConfiguration
	 *          the table configuration. If <tt>null</tt>, nothing is done.
	 * @param detailsProvider
	 *          the details provider creating the tool tip content. If
	 *          <tt>null</tt>, nothing is done.
	 */
	public static final <T> void setTooltip(
			final TableComponentInterface<T> tableComponent,
			final TableConfiguration<T> tableConfiguration,
			final SummaryDetailsProviderInterface<T> detailsProvider) {
		setTooltip(tableComponent, tableConfiguration, detailsProvider, new int[0]);
	}

	/**
	 * As {@link #setTooltip(TableComponentInterface, TableConfiguration, SummaryDetailsProviderInterface)};
	 * the columns with the given configuration indices show no tooltip.
	 */
	@SuppressWarnings("unchecked")
	public static final <T> void setTooltip(
			final TableComponentInterface<T> tableComponent,
			final TableConfiguration<T> tableConfiguration,
			final SummaryDetailsProviderInterface<T> detailsProvider,
			final int[] ignoreColumns) {
		// if no tool tip is being provided, return
		if ((tableComponent == null) || (tableConfiguration == null)
				|| (detailsProvider == null)) {
			return;
		}
		// if tool tips are not allowed, return
		if (!tableConfiguration.isSummaryTooltipAllowed()) {
			return;
		}

		// Requires the table's control wrapper to implement ExtendedControlWrapperInterface;
		// otherwise the cast throws.
		final ExtendedControlWrapperInterface controlWrapper = 
			(ExtendedControlWrapperInterface) tableComponent.getControlWrapper();
		final Display display = controlWrapper.getDisplay();

		// make sure the correct tool tip instance is being used

		final SummaryTooltip tooltip = SummaryTooltip.getInstance();
		final SummaryTooltipDelayed delayed = new SummaryTooltipDelayed(tooltip);

		final Point point = new Point(0, 0);
		final Listener listener = new Listener() {
			public void handleEvent(Event event) {
				// if another tip is focused, don't change anything
				if (isGlobalFocus()) {
					return;
				}
				// if tooltip is not active, hide it; cancel a pending delayed
				// showing
				if (!tooltip.isActive()) {
					tooltip.setVisible(false);
				}
				// Every move or exit cancels a pending delayed showing, so the summary only
				// appears when the mouse rests; timerExec with -1 cancels the runnable without
				// running it.
				display.timerExec(-1, delayed);
				if (event.type == SWT.MouseExit) {
					return;
				}
				// with summary tooltips switched off, show the plain tooltip
				// text of the hovered cell

				Object placeholder = null;
				// With summary tool tips off, only the native tool tip text is set for the hovered
				// cell.
				if (!ClientUtils.isShowSummaryTooltips()) {
					tooltip.setVisible(false);
					// setup state for mouse related tooltips
					point.x = event.x;
					point.y = event.y;
					final Item item = controlWrapper.getItem(point);
					if (item == null) {
						controlWrapper.setToolTipText(null);
						return; // nothing for us here
					}
					// Stays -1 when the point lies inside no column's bounds; the configuration
					// then gets -1 as the column.
					int column = -1;
					for (int index = 0; index < controlWrapper
							.getColumnControlCount(); index++) {
						if (controlWrapper.getBounds(item, index).contains(point)) {
							column = controlWrapper.lookupIndexForColumn(index);
							break;
						}
					}
					if (isIgnored(ignoreColumns, column)) {
						controlWrapper.setToolTipText(null);
						return;
					}
					T dataObject = tableComponent.getTypedDataObject(item
							.getData());
					String tip = tableConfiguration.getTooltipTextForImage(dataObject,
							column);
					controlWrapper.setToolTipText(tip);
					return;
				}
			}
		};
		controlWrapper.addListener(SWT.MouseMove, listener);
		controlWrapper.addListener(SWT.MouseExit, listener);

		// free resources
		controlWrapper.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// tooltipShell is static and shared by every table, so disposing one table
				// disposes the shell for all of them; setVisible and reset() build a new one the
				// next time it is needed.
				display.timerExec(-1, delayed);
				if (tooltipShell != null) {
					tooltipShell.dispose();
				}
			}
		});

		controlWrapper.addMouseTrackListener(new MouseTrackListener() {
			@Override
			public void mouseEnter(MouseEvent event) {
				// nothing to do while the tip is active or another tip has the
				// focus
				if (tooltip.isActive() || isGlobalFocus()) {
					return;
				}
				// clear the native tool tip text on enter
				if (ClientUtils.isShowSummaryTooltips()) {
					controlWrapper.setToolTipText("");
				} else {
					controlWrapper.setToolTipText(null);
				}
				tooltip.setVisible(false);
				return;
			}

			public void mouseExit(MouseEvent event) {
				if (tooltip.isActive() || isGlobalFocus()) {
					return;
				}
				tooltip.setVisible(false);
				display.timerExec(-1, delayed);
			}

			public void mouseHover(MouseEvent event) {
				if (tooltip.isActive() || isGlobalFocus()) {
					return;
				}
				String tip = null;
				if (!ClientUtils.isShowSummaryTooltips())
				/*
				 * if summary tool tips are switched off, just hide the tool tip
				 */{
					tooltip.setVisible(false);
					return;
				}
				point.x = event.x;
				point.y = event.y;
				final Item item = controlWrapper.getItem(point);
				if (item == null) {
					tooltip.setVisible(false);
					tooltip.resetParameters();
					return;
				}
				/*
				 * if column control count is 0 and it's a single column table
				 * configuration, then still show the tooltip for the first
				 * entry
				 */
				if (controlWrapper.getColumnControlCount() == 0) {
					if (tableConfiguration instanceof SingleColumnTableConfiguration) {
						SummaryTooltip.<T> showTooltip(tableComponent
								.getTypedDataObject(item.getData()), controlWrapper, point,
								tableConfiguration, 0, detailsProvider, tooltip, delayed,
								tip);
					}
				} else {
					for (int i = 0; i < controlWrapper.getColumnControlCount(); i++) {
						// Visible column positions are mapped to configuration indices before the
						// lookup.
						if (controlWrapper.getBounds(item, i).contains(point)
								&& !isIgnored(ignoreColumns, controlWrapper.lookupIndexForColumn(i))) {
							SummaryTooltip.<T> showTooltip(tableComponent
									.getTypedDataObject(item.getData()), controlWrapper, point,
									tableConfiguration, controlWrapper.lookupIndexForColumn(i),
									detailsProvider, tooltip, delayed, tip);
						}
					}
				}
			}
		});
		controlWrapper.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent event) {
				tooltip.setVisible(false);
			}

			public void mouseDown(MouseEvent event) {
				tooltip.setVisible(false);
				display.timerExec(-1, delayed);
			}

			public void mouseUp(MouseEvent event) {
				tooltip.setVisible(false);
			}
		});

	}

	private static boolean isIgnored(int[] ignoreColumns, int columnIndex) {
		if (ignoreColumns != null) {
			for (int ignored : ignoreColumns) {
				if (ignored == columnIndex) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Show tool tip.
	 * 
	 * @param <T>
	 *          type of the data
	 * 
	 * @param tip
	 *          The fallback tip text
	 * @param columnIndex
	 *          The column index in the table for the columnItem which is to be
	 *          shown.
	 * @param tooltip
	 *          The tool tip to show
	 * @param data
	 *          The object for which's columnItem a tip is required
	 * @param controlWrapper
	 *          The actual control wrapper of the UI table definition.
	 * @param point
	 *          the point where the mouse is at.
	 * @param tableConfigration
	 *          the table configuration.
	 * @param providesDetails
	 *          the summary details provider.
	 * @param delayedTrigger
	 *          the task showing the tool tip after a delay.
	 */
	private static <T> void showTooltip(final T data,
			final ControlWrapperInterface<Composite, Item> controlWrapper,
			final Point point, final TableConfiguration<T> tableConfigration,
			final int columnIndex,
			final SummaryDetailsProviderInterface<T> providesDetails,
			final SummaryTooltip tooltip, final SummaryTooltipDelayed delayedTrigger,
			final String tip) {

		// find columnItem according to columnIndex
		TableColumnComponent columnItem = tableConfigration
				.getColumnAt(columnIndex);
		if (columnItem == null) {
			// no column at this index, so no tooltip can be shown
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "Column is null with index: '" + columnIndex
						+ "' in table '" + tableConfigration.getClass().getName()
						+ '\'');

			}
			return;
		}

		// get point relative to display (NOT relative to current controlWrapper,
		// we need absolute positioning)
		final Point toDisplay = controlWrapper.toDisplay(point);

		// Hovering again over the same row and column keeps the visible tip as it is, so its
		// content is not rebuilt on every hover event.
		if (tooltip.isVisible()) { // if a tip is visible, decide what to do
			// if a tip for the same data and column is visible, do nothing;
			// otherwise hide it and show the new one
			if (tooltip.isTooltipFor(data, columnItem)) {
				return;
			}
			tooltip.setVisible(false);
		}

		// get the columnGroup for the passed columnItem - if none can be found,
		// then put out an appropriate message to the instance logger
		TableColumnGroup columnGroup = tableConfigration
				.findColumnGroup(columnItem);
		if (columnGroup == null && logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST,
					"No TableColumnGroup found for column with index: '"
							+ columnItem.getIndex() + "' in table '"
							+ tableConfigration.getClass().getName() + '\'');
		}

		// reset() disposes the previous shell and content, so the root composite must be fetched
		// after it, not before.
		tooltip.reset();
		Composite root = tooltip.getRootComposite();

		@SuppressWarnings("cast")
		boolean tipContentCreated = providesDetails.createTooltipContent(root,
				(T) data, tableConfigration, columnGroup);

		// if the columnGroup doesn't have any details, fall back to the plain
		// tool tip text
		if (!tipContentCreated) {
			if (logger.isLoggable(Level.FINEST)) {
				final int columnGroupIndex = tableConfigration
						.getColumnGroupIndex(columnGroup);
				logger.log(Level.FINEST,
						"No TableColumnGroup details available for column group with index: '"
								+ columnGroupIndex + "' in table '"
								+ tableConfigration.getClass().getName() + '\'');
			}
			String tooltipText = tableConfigration.getTooltipTextForImage(data,
					columnIndex);
			// Without summary content the native tool tip is used instead; tip is null from
			// mouseHover, so a null image tooltip text leaves the native tip empty.
			controlWrapper.setToolTipText(tooltipText != null ? tooltipText : tip);
			return;
		} else {
			// Clears the native tool tip so it does not show on top of the summary shell.
			controlWrapper.setToolTipText("");
		}

		tooltip.setParameters(data, columnItem);
		tooltip.addF2Note();

		tooltip.pack();
		tooltip.setLocation(toDisplay);
		// Shows the prepared shell 1200 ms later through delayedTrigger. A mouse move, exit or
		// press cancels it before then.
		controlWrapper.getDisplay().timerExec(1200, delayedTrigger);
	}

	/**
	 * Set location of the {@link #tooltipShell} according to the underlying
	 * point.
	 * 
	 * @param point
	 *          the mouse position relative to the current display (use
	 *          {@link ControlWrapperInterface#toDisplay()} to get the correct
	 *          location).
	 */
	public void setLocation(Point point) {
		final int PIXEL = 10;
		// get the passed display's screen size and the shell's size
		Rectangle screenRect = tooltipShell.getMonitor().getBounds();
		Rectangle shellRect = tooltipShell.getBounds();

		// set the bounding rectangle so it is inbounds of the screen
		shellRect.x = Math.max(Math.min(point.x, screenRect.width
				- shellRect.width), 1);
		shellRect.y = Math.max(Math.min(point.y + PIXEL, screenRect.height
				- shellRect.height), 1);

		// available space from the point towards the top right, bottom right,
		// bottom left and top left screen corner
		Point topRight = new Point(screenRect.width - point.x, point.y);
		Point bottomRight = new Point(screenRect.width - point.x, screenRect.height
				- point.y);
		Point bottomLeft = new Point(point.x, screenRect.height - point.y);
		Point topLeft = new Point(point.x, point.y);

		// check which of the four corners has sufficient space to show the full
		// tool tip
		if ((bottomRight.x - (shellRect.width + PIXEL)) > 0
				&& (bottomRight.y - (shellRect.height + PIXEL)) > 0) {
			// enough space below right of the point
			shellRect.x = point.x + PIXEL;
			shellRect.y = point.y + PIXEL;
		} else if ((bottomLeft.x - (shellRect.width + PIXEL)) > 0
				&& (bottomLeft.y - (shellRect.height + PIXEL)) > 0) {
			// enough space below left of the point
			shellRect.x = point.x - shellRect.width - PIXEL;
			shellRect.y = point.y + PIXEL;
		} else if ((topRight.x - (shellRect.width + PIXEL)) > 0
				&& (topRight.y - (shellRect.height + PIXEL)) > 0) {
			// enough space above right of the point
			shellRect.x = point.x + PIXEL;
			shellRect.y = point.y - shellRect.height - PIXEL;
		} else if ((topLeft.x - (shellRect.width + PIXEL)) > 0
				&& (topLeft.y - (shellRect.height + PIXEL)) > 0) {
			// enough space above left of the point
			shellRect.x = point.x - shellRect.width - PIXEL;
			shellRect.y = point.y - shellRect.height - PIXEL;
		} else {
			// this will calculate the available area towards each corner
			int topRightSize = topRight.x * topRight.y;
			int bottomRightSize = bottomRight.x * bottomRight.y;
			int bottomLeftSize = bottomLeft.x * bottomLeft.y;
			int topLeftSize = topLeft.x * topLeft.y;

			// get the largest available area
			int maxIndex = Math.max(Math.max(topRightSize, bottomRightSize), Math
					.max(bottomLeftSize, topLeftSize));
			// scale the shell down to fit into the largest area and add
			// scrollbars below
			if (bottomRightSize == maxIndex) {
				// bottom right area is largest
				shellRect.width = Math.min(bottomRight.x - PIXEL, shellRect.width);
				shellRect.height = Math.min(bottomRight.y - PIXEL, shellRect.height);
				shellRect.x = point.x + PIXEL;
				shellRect.y = point.y + PIXEL;
			} else if (bottomLeftSize == maxIndex) {
				// bottom left area is largest
				shellRect.width = Math.min(bottomLeft.x - PIXEL, shellRect.width);
				shellRect.height = Math.min(bottomLeft.y - PIXEL, shellRect.height);
				shellRect.x = point.x - shellRect.width - PIXEL;
				shellRect.y = point.y + PIXEL;
			} else if (topRightSize == maxIndex) {
				// top right area is largest
				shellRect.width = Math.min(topRight.x - PIXEL, shellRect.width);
				shellRect.height = Math.min(topRight.y - PIXEL, shellRect.height);
				shellRect.x = point.x + PIXEL;
				shellRect.y = point.y - shellRect.height - PIXEL;
			} else {
				// everything else failed, so top left area must be largest
				shellRect.width = Math.min(topLeft.x - PIXEL, shellRect.width);
				shellRect.height = Math.min(topLeft.y - PIXEL, shellRect.height);
				shellRect.x = point.x - shellRect.width - PIXEL;
				shellRect.y = point.y - shellRect.height - PIXEL;
			}

			scrolledComposite = new ScrolledComposite(tooltipShell,
					SWT.HORIZONTAL | SWT.VERTICAL);
			scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			scrolledComposite.setLayout(new GridLayout());
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);
			rootComposite.setParent(scrolledComposite);
			scrolledComposite.setContent(rootComposite);
			scrolledComposite.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
			Point size = scrolledComposite.getContent().computeSize(SWT.DEFAULT,
					SWT.DEFAULT);
			scrolledComposite.setMinSize(size);
			scrolledContentSet = true;
			addF2Note();
		}

		// set minimum shell size to avoid bad positioning
		tooltipShell.setMinimumSize(225, 50);
		tooltipShell.setBounds(shellRect);
	}

	/**
	 * Get the composite which represents the tooltips' root composite.
	 * 
	 * @return the tooltip root composite.
	 */
	public Composite getRootComposite() {
		return rootComposite;
	}

	/**
	 * Close the active tool tip if the key is ESC.
	 * 
	 * @param e
	 *          the keyboard event.
	 */
	public static void disposeTooltipShell(KeyEvent e) {
		// If we press ESC hide the tool tip shell.
		if ((e.character == SWT.ESC) && (activeTooltip != null)) {
			activeTooltip.closeTooltip();
		}
	}

	/**
	 * Set the tooltip shell to be packed. It must be executed before showing the
	 * shell.
	 */
	public void pack() {
		tooltipShell.pack();
	}

	/**
	 * Set the controlled state of the tool tip.
	 * 
	 * @param flag
	 *          if true, shell to be visible.
	 */
	public void setVisible(boolean flag) {
		Display currDisplay = Display.getDefault();
		if ((tooltipShell == null) || tooltipShell.isDisposed()
				|| !(currDisplay.getActiveShell() == tooltipShell.getParent())) {
			// Hides and rebuilds the shell when it is gone, or when the display's active shell is
			// not the tooltip's parent. The parent check normally passes for the call inside
			// reset(): the new shell's parent is the active shell, or null when there is none.
			reset();
			flag = false;
		}
		// mark the tool tip shell when it is shown over the client shell
		if (flag) {
			// the active shell may be null while the client is shutting down
			if (currDisplay == null || currDisplay.isDisposed() || currDisplay.getActiveShell() == null)
				return;
			// Marks the shell with IS_CLIENT_SHELL_TOOLTIP only while the client shell is active;
			// otherwise the mark is removed.
			if (ClientUtils.getDisplay().getActiveShell().equals(ClientUtils.getClientShell())) {
				tooltipShell.setData(IS_CLIENT_SHELL_TOOLTIP, new Boolean(true));
			} else {
				tooltipShell.setData(IS_CLIENT_SHELL_TOOLTIP, null);
			}
			setActiveTooltip(this);
		} else {
			// Hiding drops the active state, the global focus flag and the activeTooltip
			// reference.
			setActive(false);
			setGlobalFocus(false);
			setActiveTooltip(null);
		}
		if (!flag) {
			focused = false;
		}
		if (!tooltipShell.isDisposed()) {
			tooltipShell.setVisible(flag);
		}
	}

	/**
	 * If the active tool tip exists, set the focus to it.
	 * 
	 * @return focused, indicates the success of focus setting operation
	 */
	public static boolean f2FocusTooltip() {
		// Returns true only if a tip is shown, its shell exists and F2 focus is allowed.
		if (activeTooltip != null && !tooltipShell.isDisposed()
				&& activeTooltip.getAllowsF2Focus()) {
			activeTooltip.setFocus();
			return true;
		}
		return false;
	}

	/**
	 * Get the controlled state of the tool tip.
	 * 
	 * @return the controlled state of the tool tip.
	 */
	public boolean isVisible() {
		if ((tooltipShell == null) || (tooltipShell.isDisposed())) {
			return false;
		}
		return tooltipShell.isVisible();
	}

	/**
	 * Set {@link #activeTooltip} to passed tooltip.
	 * 
	 * @param tip
	 *          The passed tooltip, or {@code null} if no tooltip is shown.
	 */
	private static void setActiveTooltip(SummaryTooltip tip) {
		activeTooltip = tip;
	}

	/**
	 * Set this tooltip's focus.
	 * 
	 */
	public void setFocus() {
		// Only the first call after reset() or hiding builds the focused layout; later calls
		// return at once.
		if (focused) {
			return;
		}
		focused = true;
		setGlobalFocus(true);
		// Any click on the focused shell closes it. These listeners live on the current shell and
		// go away with it when reset() disposes it.
		tooltipShell.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
				closeTooltip();
			}

			public void mouseDown(MouseEvent e) {
				closeTooltip();
			}

			public void mouseUp(MouseEvent e) {
				closeTooltip();
			}
		});

		tooltipShell.addMouseTrackListener(new MouseTrackListener() {

			public void mouseEnter(MouseEvent e) {
				tooltipShell.setCursor(systemCursor);
			}

			public void mouseExit(MouseEvent e) {
				tooltipShell.setCursor(null);
			}

			public void mouseHover(MouseEvent e) {
			}
		});

		tooltipShell.addControlListener(new ControlListener() {

			public void controlMoved(ControlEvent e) {
			}

			public void controlResized(ControlEvent e) {
				tooltipShell.layout();
			}
		});

		if (!scrolledContentSet) {
			// the scrolled composite was not set up by setLocation, so
			// recreate it
			if (scrolledComposite != null && !(scrolledComposite.isDisposed())) {
				// Moves the root composite out before disposing the old scrolled composite;
				// disposing it otherwise would dispose the content as well.
				if (rootComposite != null && !rootComposite.isDisposed()) {
					rootComposite.setParent(scrolledComposite.getShell());
					scrolledComposite.setContent(null);
				}
				scrolledComposite.dispose();
			}
			scrolledComposite = new ScrolledComposite(tooltipShell,
					SWT.HORIZONTAL | SWT.VERTICAL);
		}
		scrolledComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrolledComposite.setLayout(new GridLayout());
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		rootComposite.setParent(scrolledComposite);
		scrolledComposite.setContent(rootComposite);
		scrolledComposite.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
		// Read before resetDetails clears it; Copy All copies this captured text, not later
		// details.
		final String detailsText = SummaryDetailsProvider.details();
		SummaryDetailsProvider.resetDetails();
		rootComposite.forceFocus();
		rootComposite.getShell().forceActive();
		setActive(true);
		// False shows the ESC hint, because the tip now has the focus.
		createF2Focus(tooltipShell, false);

		if (buttonComposite != null && !buttonComposite.isDisposed()) {
			buttonComposite.dispose();
		}
		buttonComposite = UiUtils.createComposite(tooltipShell, SWT.NONE, 3, 0, 0,
				0, 7, GridData.HORIZONTAL_ALIGN_END);
		buttonComposite.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
		Button copySelected = new Button(buttonComposite, SWT.PUSH);
		copySelected.setText(Messages.SummaryTooltip_BUTTON_COPY_SELECTED);
		copySelected.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
		copySelected.addKeyListener(new DisposeTooltipShellKeyListener());
		copySelected.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				String selection = collectText(tooltipShell);
				if (selection.length() > 0) {
					if (selection.lastIndexOf(ClientConstants.CRLF_OS_INDEPENDENT) == (selection
							.length() - 1)) {
						// Drops the separator collectText appends, but only when its last
						// occurrence is the last character.
						selection = selection.substring(0, selection.length() - 1);
					}
					Clipboard clipBoard = new Clipboard(tooltipShell.getDisplay());
					TextTransfer textTransfer = TextTransfer.getInstance();
					clipBoard.setContents(new Object[] { selection },
							new Transfer[] { textTransfer });
					clipBoard.dispose();
				}
			}
		});
		Button copyAll = new Button(buttonComposite, SWT.PUSH);
		copyAll.setText(Messages.SummaryTooltip_BUTTON_COPY_ALL);
		copyAll.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
		copyAll.addKeyListener(new DisposeTooltipShellKeyListener());
		copyAll.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				Clipboard clipBoard = new Clipboard(tooltipShell.getDisplay());
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipBoard.setContents(new Object[] { detailsText },
						new Transfer[] { textTransfer });
				clipBoard.dispose();
			}
		});
		Button close = new Button(buttonComposite, SWT.PUSH);
		close.setText(Messages.SummaryTooltip_BUTTON_CLOSE);
		close.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
		close.addKeyListener(new DisposeTooltipShellKeyListener());
		close.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				closeTooltip();
			}
		});
		close.forceFocus();
		tooltipShell.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());

		GridLayout shellLayout = new GridLayout(1, false);
		shellLayout.marginWidth = 4;
		shellLayout.marginHeight = 4;
		shellLayout.verticalSpacing = 0;
		shellLayout.horizontalSpacing = 0;
		tooltipShell.setLayout(shellLayout);

		// the shell was already sized by setLocation if the scrolled content
		// was set there
		if (!scrolledContentSet) {
			// pack, to make sure, the scrolled composite is working correctly
			tooltipShell.pack(true);
			Point size = scrolledComposite.getContent().computeSize(SWT.DEFAULT,
					SWT.DEFAULT);
			scrolledComposite.setMinSize(size);

			Point shellSize = tooltipShell.getSize();
			// Caps the packed shell at 840x680; the scrolled composite scrolls the rest.
			if (shellSize.x > 840 || shellSize.y > 680) {
				tooltipShell.setSize(Math.min(shellSize.x, 840), Math.min(
						shellSize.y, 680));
			} else if (!"linux".equals(Platform.getOS())
					&& !scrolledComposite.getHorizontalBar().isVisible()
					&& !scrolledComposite.getVerticalBar().isVisible()) {
				// exclude the size of the hidden scrollbars from the shell size
				// (not on Linux)
				shellSize.x = shellSize.x
						- scrolledComposite.getVerticalBar().getSize().x;
				shellSize.y = shellSize.y
						- scrolledComposite.getHorizontalBar().getSize().y;
				tooltipShell.setSize(shellSize);
			}
		} else {
			// resize without calculation of the size, just by layout
			tooltipShell.layout();
		}
		tooltipShell.setActive();
		// make minimum shell size to avoid squeezing of the buttons by the
		// scrolled composite
		tooltipShell.setMinimumSize(buttonComposite.getSize().x + 15,
				buttonComposite.getSize().y + 15);
		scrolledComposite.setFocus();
		tooltipShell.setDefaultButton(copyAll);
	}

	/**
	 * Add a focus hint text below the tooltip content.
	 * 
	 * @param composite
	 *          the composite whose shell gets the hint.
	 * @param restoreText
	 *          if {@code true}, shows the F2 focus hint, otherwise the ESC hint.
	 */
	public void createF2Focus(Composite composite, boolean restoreText) {
		if (f2Text != null && !f2Text.isDisposed()) {
			f2Text.dispose();
		}
		StyledText styledText = null;
		if (allowsF2Focus) {
			// The hint is created on the shell, whatever composite is passed. With allowsF2Focus
			// false no hint is made and f2Text becomes null.
			styledText = new StyledText(composite.getShell(), 131080);
			styledText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			styledText.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
			styledText.setForeground(SummaryDetailsProvider.getFocusHintFontColor());
			styledText.setFont(ClientConstants.FONT_SYSTEM_MINUS_1_NORMAL);

			/*
			 * Indent the hint text, except on Linux
			 */
			if (Platform.isRunning() && !"linux".equals(Platform.getOS())) {
				styledText.setIndent(SummaryDetailsProvider.getIndentForText());
			}

			int margin = 2;
			styledText.setMargins(margin, margin, margin, margin);
			// True shows the F2 hint used before focusing; false shows the ESC hint.
			if (restoreText) {
				styledText.setText(Messages.SummaryTooltip_TEXT_PRESS_F2_FOR_FOCUS);
			} else {
				styledText.setText(Messages.SummaryTooltip_TEXT_PRESS_ESC_TO_HIDE);
			}
			styledText.addKeyListener(new DisposeTooltipShellKeyListener());
		}
		f2Text = styledText;
	}

	/**
	 * Reset the tool tips content.
	 */
	public void reset() {
		if (buttonComposite != null && !buttonComposite.isDisposed()) {
			buttonComposite.dispose();
		}
		if (rootComposite != null && !rootComposite.isDisposed()) {
			rootComposite.dispose();
		}
		if (scrolledComposite != null && !scrolledComposite.isDisposed()) {
			scrolledComposite.dispose();
		}
		if (f2Text != null && !f2Text.isDisposed()) {
			f2Text.dispose();
		}
		focused = false;
		setGlobalFocus(false);
		scrolledContentSet = false;

		SummaryDetailsProvider.resetDetails();

		Display display = null;
		// get the display before disposing the old tool tip shell
		if ((tooltipShell != null) && (tooltipShell.isDisposed() == false)) {
			display = tooltipShell.getDisplay();
			if (!tooltipShell.isDisposed()) {
				tooltipShell.dispose();
			}
		}

		// if tooltipShell has been disposed lets get the Display from the client...
		if (display == null) {
			display = ClientUtils.getDisplay();
		}
		Shell activeShell = display.getActiveShell();
		if (activeShell == null || activeShell.isDisposed()) {
			// With no active shell the tip becomes a top-level shell of the display. Otherwise it
			// is owned by the active shell, which also gets an ESC listener.
			tooltipShell = new Shell(display, SWT.ON_TOP | SWT.RESIZE | SWT.TOOL);
		} else {
			tooltipShell = new Shell(activeShell, SWT.ON_TOP | SWT.RESIZE | SWT.TOOL);
			// to close the tooltip on ESC in the parent shell
			activeShell.removeKeyListener(parentKeyListener);
			activeShell.addKeyListener(parentKeyListener);
		}

		tooltipShell.setText(Messages.SummaryTooltip_WINDOW_TITLE_TOOLTIP);
		tooltipShell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		// to dispose tooltip on ESC
		tooltipShell.addKeyListener(new DisposeTooltipShellKeyListener());

		GridLayout shellLayout = new GridLayout(1, false);
		shellLayout.marginWidth = 0;
		shellLayout.marginHeight = 0;
		shellLayout.verticalSpacing = 0;
		shellLayout.horizontalSpacing = 0;
		tooltipShell.setLayout(shellLayout);

		if (rootComposite != null && !rootComposite.isDisposed()) {
			rootComposite.dispose();
		}
		rootComposite = UiUtils.createComposite(tooltipShell, SWT.NONE, 1, 0, 0, 0,
				0, GridData.FILL_BOTH);
		rootComposite.setBackground(SummaryDetailsProvider.getBodyBackgroundColor());
		// closes Tooltip on ESC
		rootComposite.addKeyListener(new DisposeTooltipShellKeyListener());

		setVisible(false);

		// Losing activation closes and rebuilds the tip.
		tooltipShell.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				closeTooltip();
			}
		});

	}

	/**
	 * Close tooltip and dispose shell.
	 */
	private void closeTooltip() {
		// Closing disposes the shell inside reset(), and deactivating or disposing it can fire the
		// shellDeactivated listener, which calls back into closeTooltip; the closing flag stops
		// that nested call from running a second reset.
		if (closing) {
			return;
		}
		closing = true;
		if ((tooltipShell != null) && !tooltipShell.isDisposed()) {
			tooltipShell.setVisible(false);
		}
		reset();
		closing = false;
	}

	/**
	 * Collects all selected texts from the enclosed {@code StyledText} components
	 * of the given {@code Control} hierarchy.
	 * 
	 * @param widget
	 *          the given {@code Control} hierarchy
	 * 
	 * @return the selected texts
	 */
	private String collectText(Control widget) {
		StringBuffer sb = new StringBuffer();
		// Each non-empty selection is followed by the separator. Labels and Buttons yield nothing,
		// and any other control type throws IllegalArgumentException.
		if (widget instanceof StyledText) {
			String selection = ((StyledText) widget).getSelectionText();
			if (selection.length() > 0) {
				sb.append(selection);
				sb.append(ClientConstants.CRLF_OS_INDEPENDENT);
			}

		} else if (widget instanceof Composite) {
			Control[] children = ((Composite) widget).getChildren();
			for (int i = 0; i < children.length; i++) {
				sb.append(collectText(children[i]));
			}
		} else if (widget instanceof Label) {
			return "";
		} else if (widget instanceof Button) {
			return "";
		} else {
			throw new IllegalArgumentException(
					"The passed control is neither an instance of StyledText nor an instance of Composite");
		}
		return sb.toString();
	}

	/**
	 * Set the parameters of the current tooltip.
	 * 
	 * @param data
	 *          the object to show the tooltip for
	 * @param column
	 *          the column to show the tooltip for
	 */
	public void setParameters(Object data, TableColumnComponent column) {
		// Weak references keep the tip from holding the row object and column alive; after
		// collection get() returns null.
		this.tooltipData = new WeakReference<Object>(data);
		this.tooltipColumn = new WeakReference<TableColumnComponent>(column);
	}

	/**
	 * Add note about F2 in order to allow tool tips window to be focused.
	 * 
	 */
	public void addF2Note() {
		// The root's parent is the shell or the scrolled composite; createF2Focus takes its shell
		// either way.
		createF2Focus(this.rootComposite.getParent(), true);
	}

	/**
	 * Reset the tip's {@link #tooltipData} and {@link #tooltipColumn} data
	 * objects.
	 */
	public void resetParameters() {
		this.tooltipData = null;
		this.tooltipColumn = null;
	}

	/**
	 * Will tell whether this tool tip was really created for the passed
	 * {@link Object} and {@link TableColumnComponent}.
	 * 
	 * @param data
	 *          the data which was passed at {@link #setParameters}.
	 * @param column
	 *          the column which was passed at {@link #setParameters}.
	 * @return {@code true} if both objects are the ones this tool tip was
	 *         created for.
	 */
	public boolean isTooltipFor(Object data, TableColumnComponent column) {
		// Compares by identity and needs setParameters since the last resetParameters; otherwise
		// the references are null.
		return (tooltipData.get() == data) && (tooltipColumn.get() == column);
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isFocused() {
		return focused;
	}

	/**
	 * True while a tip has keyboard focus; table mouse handlers then leave the tip alone.
	 */
	public static boolean isGlobalFocus() {
		return globalFocus;
	}

	private static void setGlobalFocus(boolean globalFocus) {
		SummaryTooltip.globalFocus = globalFocus;
	}

	public boolean getAllowsF2Focus() {
		return this.allowsF2Focus;
	}

	public void setAllowsF2Focus(boolean allowsF2Focus) {
		this.allowsF2Focus = allowsF2Focus;
	}
}
