package com.dynatrace.diagnostics.sdk.ui.components.zigzag;

import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * Mouse hover handling for arbitrary SWT Controls.<br>
 * <br>
 * As hovering the cursor over a {@link Control} for a certain amount of time typically displays a pop-up at the same
 * location (e.g. like showing a tooltip), this can be expensive if the pop-up contains many complex elements that need a
 * lot of time to be created.<br>
 * In this case it can make sense to let the pop-up load its contents lazily, i.e. as soon as it is about to be shown.
 * 
 * @see ZigzagHooverPopup
 */
public abstract class LazyZigzagHoverPopup<Source extends ZigzagSource> {

	/**
	 * Only one pop-up is open at a time across all instances; opening one closes whichever is
	 * stored here first.
	 */
	private static final Logger LOGGER = Logger.getLogger(LazyZigzagHoverPopup.class.getName());
	private static final AtomicReference<LazyZigzagHoverPopup<?>> currentPopup = new AtomicReference<LazyZigzagHoverPopup<?>>();

	/**
	 * Delay in milliseconds before an exit is acted on, and the polling interval while the cursor
	 * stays near the pop-up.
	 */
	private static final int EXIT_DELAY = 100;

	/**
	 * Pixels added on each side of the pop-up shell when testing whether the cursor is still near
	 * it. A shell at (50,50) sized 200x100 is tested as (35,35) sized 230x130.
	 */
	private static final int BOUNDS_MARGIN = 15;

	/**
	 * Every mouse enter, mouse exit and cancelOpen() increments this counter. A scheduled timer
	 * runs only if the counter still holds the value it took when scheduled, so any later event
	 * makes earlier timers stale.
	 */
	private final AtomicLong openCounter = new AtomicLong();


	private final Source source;

	private Composite topComposite;
	private CanvasButton topButton;
	private Composite bottomComposite;
	private CanvasButton bottomButton;
	private Control extendedContents;

	private ZigzagHooverPopup popup;


	/**
	 * Creates a new a {@link ZigzagHooverPopup} for the specified source.
	 * 
	 * @param source the source, must not be <code>null</code>
	 * @throws IllegalArgumentException if the given source is <code>null</code>
	 */
	public LazyZigzagHoverPopup(Source source) throws IllegalArgumentException {
		this.source = source;
		if (source == null)
			throw new IllegalArgumentException();
	}

	/**
	 * Cancels any currently running (asynchronous) open operation.
	 */
	protected final void cancelOpen() {
		// Any pending open or exit timer sees a different counter value and does nothing.
		openCounter.incrementAndGet();
	}


	/**
	 * Initializes mouse hover handling.
	 */
	public void init() {
		MouseTrackListener listener = createSourceMouseTrackListener();
		source.addMouseTrackListener(listener);
	}

	/**
	 * Throws IllegalArgumentException if the source control fails UiUtils.check. Any resize, move
	 * or mouse click on the source closes the pop-up.
	 */
	private void attachListeners(final ZigzagSource source, final AbstractZigzagShell shell) {
		final Control control = source.getControl();
		if (!UiUtils.check(control))
			throw new IllegalArgumentException();

		final ControlListener controlListener = new ControlListener() {
			@Override
			public void controlResized(ControlEvent e) {
				close();
			}

			@Override
			public void controlMoved(ControlEvent e) {
				close();
			}
		};

		final DisposeListener disposeListener = new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposePopup();
			}
		};

		final MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		};

		final KeyAdapter keyListener = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Matches only when Ctrl is the sole modifier at key release.
				if (e.stateMask == SWT.CTRL) {
					close();
				}
			}
		};

		control.addKeyListener(keyListener);
		control.addControlListener(controlListener);
		control.addDisposeListener(disposeListener);
		control.addMouseListener(mouseListener);
		// The source control outlives the pop-up shell. Removing these listeners on shell dispose
		// stops them from calling into a closed pop-up.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				control.removeControlListener(controlListener);
				control.removeDisposeListener(disposeListener);
				control.removeMouseListener(mouseListener);
				control.removeKeyListener(keyListener);
			}
		});
	}


	/**
	 * Returns the time in milliseconds that this pop-up will wait before it opens once the cursor
	 * has entered the source bounds.
	 * 
	 * @return the delay in milliseconds
	 */
	protected abstract int getOpenDelay();

	/**
	 * Creates the source {@link MouseTrackListener}. A call to this method will yield a new listener instance, which
	 * will not be attached to the source until {@link LazyZigzagHoverPopup#init()} is called.
	 * <p>
	 * This method is called once from the {@link #init()} method and is only intended to create a custom
	 * {@link MouseTrackListener} that replaces the default implementation.
	 * <p>
	 * Default implementation uses the default implementation of the {@link MouseTrackAdapter} class to handle opening and
	 * closing of the pop-up.
	 * 
	 * @return a new {@link MouseTrackListener} instance for the source
	 */
	protected MouseTrackListener createSourceMouseTrackListener() {
		return new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				e.display.timerExec(getOpenDelay(), new Runnable() {
					// The token is taken when the event arrives, not when the timer fires.
					final long token = openCounter.incrementAndGet();
					@Override
					public void run() {
						if (token != openCounter.get())
							return;

						// If the source control was disposed during the delay, the pop-up is
						// disposed instead of opened.
						if (UiUtils.check(source.getControl())) {
							openAdaptively();
						} else {
							disposePopup();
						}
					}
				});
			}

			@Override
			public void mouseExit(MouseEvent e) {
				e.display.timerExec(EXIT_DELAY, new Runnable() {
					// The token is taken when the event arrives, not when the timer fires.
					final long token = openCounter.incrementAndGet();
					@Override
					public void run() {
						if (token != openCounter.get())
							return;
						// With no pop-up open, an exit has nothing to close.
						if (popup != null) {
							if (UiUtils.check(source.getControl()) && UiUtils.check(popup.shell)) {
								Display display = popup.display;
								Point pos = display.getCursorLocation();
								Rectangle sourceBounds = source.getAbsoluteBounds();
								Rectangle shellBounds = popup.shell.getBounds();
								shellBounds.x -= BOUNDS_MARGIN;
								shellBounds.y -= BOUNDS_MARGIN;
								shellBounds.width += 2 * BOUNDS_MARGIN;
								shellBounds.height += 2 * BOUNDS_MARGIN;
								// While the cursor is over the source or the widened shell bounds
								// and the shell is visible, the check re-arms itself every
								// EXIT_DELAY. Passing this keeps the same token, so a new enter or
								// exit ends the loop.
								if (shellBounds.contains(pos) || sourceBounds.contains(pos)) {
									if (popup.shell.isVisible()) {
										display.timerExec(EXIT_DELAY, this);
									} else {
										close();
									}
								} else {
									close();
								}
							} else {
								disposePopup();
							}
						}
					}
				});
			}
		};
	}


	/**
	 * Returns whether this hover-pop-up has contents that can be extended.
	 * <p>
	 * If <code>true</code> is returned, the user can extend/condense the pop-up by clicking at the contents extend button,
	 * which is shown at the start or end of the contents, depending on the position of the pop-up (see
	 * {@link #createContentsExtended(Composite)} for more information on extendable pop-up contents).
	 * 
	 * @return <code>true</code> if this pop-up has contents that can be extended, <code>false</code> otherwise
	 */
	protected abstract boolean hasContentsExtended();

	/**
	 * Creates the extended contents of this pop-up. Will only be called if {@link #hasContentsExtended()} returned <code>true</code>.
	 * <p>
	 * The implementation needs to create a control that is the sub-content and add it to the parent
	 * container. No layout data may be set on the sub-content, and the layout of the parent must not be changed.
	 * <p>
	 * Note that the pop-up might consist of a button, an extended
	 * content (can be displayed and hidden), and another
	 * button, oriented by the pop-up alignment.
	 * 
	 * @param composite
	 *            the parent composite of this pop-ups main contents
	 * @return the extended content control
	 */
	protected abstract Control createContentsExtended(Composite composite);

	/**
	 * Creates the contents of this pop-up.
	 * In this method, only the main content of this pop-up needs to be created.
	 * <p>
	 * The implementation needs to create a control that is the main content
	 * of this pop-up and add it to the parent container.
	 * 
	 * @param composite
	 *            the parent composite of this main contents
	 * @return the main content control
	 */
	protected abstract Control createContents(Composite composite);

	void initExtendedContents() {
		if (popup == null)
			return;
		// Extended contents are built at most once per pop-up. clearContents() resets the field to
		// null.
		if (extendedContents == null && hasContentsExtended()) {
			// The layout is captured so a later check can detect whether createContentsExtended()
			// replaced it.
			Layout layout = popup.main.getLayout();
			// ===================
			// create top child
			// ===================
			topComposite = new Composite(popup.main, SWT.NONE);
			topComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			topComposite.setLayout(GridLayoutFactory.swtDefaults().margins(5, 5).create());
			topButton = new CanvasButton(this, topComposite, SWT.TRANSPARENT | SWT.NO_BACKGROUND);
			topButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).hint(80, 16).create());
			// ==============================
			// create extended/sub contents
			// ==============================
			extendedContents = createContentsExtended(popup.main);

			if (extendedContents == null)
				throw new SWTException("Invalid sub content: The sub content cannot be null.");

			if (extendedContents == popup.main)
				throw new SWTException("Invalid sub content: The sub content cannot be the same control as its parent control.");

			if (extendedContents.getLayoutData() != null)
				throw new SWTException("Invalid sub content: Don't set any layout data on the sub content.");

			if (extendedContents.getParent() != popup.main)
				throw new SWTException("Invalid sub content: Use the specified composite in the createContents(...) method as parent control.");

			// The count includes topComposite created above. A second control added by
			// createContentsExtended() pushes it past three.
			if (popup.main.getChildren().length != 3)
				throw new SWTException("Invalid sub content: The sub content's parent control may only contain one extended child control.");

			if (popup.main.getLayout() != layout)
				throw new SWTException("Invalid sub content: You cannot change the layout of the sub content's parent control.");

			// layout
			extendedContents.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			// ======================
			// create bottom child
			// ======================
			bottomComposite = new Composite(popup.main, SWT.NONE);
			bottomComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			bottomComposite.setLayout(GridLayoutFactory.swtDefaults().margins(5, 5).create());
			bottomButton = new CanvasButton(this, bottomComposite, SWT.TRANSPARENT | SWT.NO_BACKGROUND);
			bottomButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, false).hint(80, 16).create());

			// hide by default
			updateVisibility(false);
		}
	}

	/**
	 * Sets exclude together with visibility so hidden parts take no space in the grid. Only the
	 * button on the anchored side is shown. The casts require the GridData set in
	 * initExtendedContents().
	 */
	private void updateVisibility(boolean subContentsShow) {
		if (popup == null)
			return;
		if (UiUtils.check(topComposite)) {
			boolean visible = popup.isAnchorTop();
			topComposite.setVisible(visible);
			((GridData) topComposite.getLayoutData()).exclude = !visible;
		}
		if (UiUtils.check(bottomComposite)) {
			boolean visible = popup.isAnchorBottom();
			bottomComposite.setVisible(visible);
			((GridData) bottomComposite.getLayoutData()).exclude = !visible;
		}
		if (UiUtils.check(extendedContents)) {
			extendedContents.setVisible(subContentsShow);
			((GridData) extendedContents.getLayoutData()).exclude = !subContentsShow;
		}
	}

	/**
	 * Button painted on a canvas that shows or hides the extended contents of the pop-up.
	 */
	private static class CanvasButton extends Canvas {

		private boolean pressed;
		private boolean hovered;

		public CanvasButton(final LazyZigzagHoverPopup<?> popup, Composite parent, int style) {
			super(parent, style);
			setToolTipText(Messages.ZigzagHoverPopup_TOOLTIP_SHOW_HIDE_DETAILS);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseUp(MouseEvent e) {
					// The toggle fires only if the mouse is released over a button. Pressing and
					// then dragging off does not toggle.
					if (e.display.getCursorControl() == popup.topButton || e.display.getCursorControl() == popup.bottomButton) {
						popup.updateVisibility(!popup.extendedContents.isVisible());
						// Resizes the shell to fit the contents just shown or hidden.
						popup.popup.shell.pack();
					}
				}
			});
			addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					e.gc.setAntialias(SWT.ON);
					e.gc.setBackground(hovered
							? ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BACKGROUND_HOVER
							: ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BACKGROUND);
					e.gc.fillRoundRectangle(0, 0, e.width, e.height, 5, 5);
					e.gc.setForeground(hovered
							? (pressed
									? ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BORDER_MOUSEDOWN
									: ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BORDER_HOVER)
							: ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_BORDER);
					// Width and height are reduced by one so the right and bottom border lines
					// fall inside the canvas.
					e.gc.drawRoundRectangle(0, 0, e.width - 1, e.height - 1, 5, 5);
					if (pressed) {
						e.gc.setForeground(ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_MOUSE_DOWN_1);
						e.gc.drawLine(2, 1, e.width - 3, 1);
						e.gc.setForeground(ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_MOUSE_DOWN_2);
						e.gc.drawLine(3, 2, e.width - 5, 2);
					}
					e.gc.setBackground(hovered
							? ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_FOREGROUND_HOVER
							: ClientConstants.COLOR_ZIGZAG_POPUP_EXPAND_BUTTON_FOREGROUND);
					// The triangle points up while the extended contents are visible and down
					// while they are hidden. With the 80x16 hint, x=39 and y=8, so the up triangle
					// is (35,11),(43,11),(39,5).
					int x = (e.width / 2) - 1;
					int y = e.height / 2;
					int size = 4;
					int h = 3;
					if (popup.extendedContents.isVisible()) {
						e.gc.fillPolygon(new int[]{x - size, y + h, x + size, y + h, x, y - h});
					} else {
						e.gc.fillPolygon(new int[]{x - size, y - h + 1, x + size, y - h + 1, x, y + h + 1});
					}
				}
			});
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {
					pressed = true;
					redraw();
				}

				@Override
				public void mouseUp(MouseEvent e) {
					pressed = false;
					redraw();
				}
			});
			addMouseTrackListener(new MouseTrackAdapter() {
				@Override
				public void mouseEnter(MouseEvent e) {
					hovered = true;
					redraw();
				}

				@Override
				public void mouseExit(MouseEvent e) {
					hovered = false;
					redraw();
				}
			});
			// Resizing the shell can move the button under or away from the cursor without any
			// enter or exit event. The hover state is therefore recomputed after the resize event
			// has been processed.
			parent.getShell().addControlListener(new ControlAdapter() {
				@Override
				public void controlResized(ControlEvent e) {
					final Display display = e.display;
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							if (!isDisposed() && isVisible()) {
								// only update the hover state while the button is visible
								hovered = display.getCursorControl() == CanvasButton.this;
								redraw();
							}
						}
					});
				}
			});
		}
	}


	/**
	 * Is called before the hover pop-up is opened. Can be overridden to alter the open behavior of this pop-up, e.g.
	 * to determine if the pop-up is shown for this source at all.
	 * 
	 * @return <code>true</code> if the hover pop-up should be opened, and <code>false</code> otherwise.
	 */
	protected boolean preOpen() {
		// Returns false when this instance is already the current pop-up, so a repeated hover does
		// not reopen it.
		return currentPopup.get() != this;
	}


	/**
	 * Opens the pop-up, closing any other currently open pop-up first.
	 * The open operation is only canceled if {@link #preOpen()} returns <code>false</code>.
	 */
	protected final void openAdaptively() {
		if (!preOpen())
			return; // abort opening

		// close other popup if necessary
		if (currentPopup.get() != null) {
			// An error while closing the other pop-up is only logged, so this one still opens.
			try {
				currentPopup.get().close();
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception trying to close ZigzagPopup", e); //$NON-NLS-1$
			}
		}
		currentPopup.set(this);
		/**
		 * Create and open a new popup.
		 */
		popup = new ZigzagHooverPopup(source.getControl().getShell(), this);
		// Listeners are attached before opening so that moving, resizing or clicking the source
		// closes the new pop-up.
		attachListeners(source, popup);
		// hide the extended contents by default
		updateVisibility(false);
		popup.openAdaptively(source);
	}

	/**
	 * Clears the contents of this popup, i.e. disposes all contents including sub-contents.
	 */
	protected void clearContents() {
		if (popup != null)
			popup.clearContents();
		// The extended contents are disposed and cleared so the next pop-up builds them again.
		UiUtils.dispose(extendedContents);
		extendedContents = null;
	}

	private void disposePopup() {
		if (popup != null) {
			popup.dispose();
		}
	}


	/**
	 * Returns null until a pop-up has been opened and after it is closed.
	 */
	protected final Shell getShell() {
		if (popup == null)
			return null;
		return popup.shell;
	}

	/**
	 * Closes this popup.
	 */
	protected void close() {
		// Acts only while the shell passes UiUtils.check. The contents are cleared before the
		// shell is disposed.
		if (popup != null && UiUtils.check(popup.shell)) {
			popup.clearContents();
			clearContents();
			// Another instance may already be registered as current, and it must not be
			// unregistered from here.
			if (currentPopup.get() == this) {
				currentPopup.set(null);
			}
			popup.dispose();
			// Clearing the field makes repeated close() calls and pending exit timers do nothing.
			popup = null;
		}
	}


	protected Color getShellColorBackground() {
		return ClientConstants.COLOR_ZIGZAG_POPUP_BACKGROUND;
	}

	protected Color getShellColorBorder() {
		return ClientConstants.COLOR_ZIGZAG_POPUP_BORDER;
	}

	public final Source getSource() {
		return source;
	}


	private static class ZigzagHooverPopup extends AbstractZigzagShell {

		private final LazyZigzagHoverPopup<?> owner;

		/**
		 * Creates a new {@link AbstractZigzagShell} with the specified shell as its parent.
		 * 
		 * @param parentShell
		 *            the parent of the newly created shell
		 */
		public ZigzagHooverPopup(final Shell parentShell, LazyZigzagHoverPopup<?> owner) throws IllegalArgumentException, SWTException {
			super(parentShell);
			this.owner = owner;

			// close shell when deactivated into nowhere
			final ShellAdapter shellAdapter = new ShellAdapter() {
				@Override
				public void shellDeactivated(ShellEvent e) {
					// Checked after the deactivation event has been processed, when the newly
					// active shell, if any, is known. The pop-up closes only when neither it nor
					// another shell of this display is active.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							if (display.getActiveShell() == null) {
								close();
							}
						}
					});
				}
			};
			shell.addShellListener(shellAdapter);
			// The parent shell is also watched because focus can leave the application from the
			// parent.
			parentShell.addShellListener(shellAdapter);
			shell.addDisposeListener(new DisposeListener() {
				@Override
				public void widgetDisposed(DisposeEvent e) {
					shell.removeShellListener(shellAdapter);
					parentShell.removeShellListener(shellAdapter);
				}
			});
		}

		@Override
		void layoutContents() {
			super.layoutContents();
			// The extended contents are added after the main layout is done, which makes them
			// lazy.
			owner.initExtendedContents();
		}

		@Override
		protected Control createContents(Composite parent) {
			return owner.createContents(parent);
		}

		@Override
		public void close() {
			// Delegating to the owner also clears the current-pop-up registration and the owner's
			// popup field.
			owner.close();
		}

		@Override
		protected Color getShellColorBackground() {
			return owner.getShellColorBackground();
		}

		@Override
		protected Color getShellColorBorder() {
			return owner.getShellColorBorder();
		}

		@Override
		protected boolean handleTheme() {
			return true;
		}

		@Override
		protected boolean isConsiderActiveShell() {
			return false;
		}
	}

}
