/*
 * Draws a clickable panel whose whole look lives in one generated background image. A glow ring, a
 * border, a vertical gradient fill and the icon are painted into an Image that becomes the canvas
 * background, and two read-only StyledText children inherit it to show the title and description.
 * Mouse, resize, enable and focus changes all go to updateBackgroundImage, which runs FadeRunnable
 * at once. While the button is enabled, the runnable reschedules itself every 33 ms, stepping
 * fadeFrame towards 0 or 9 to blend the hover gradient in or out. A release over an enabled button
 * notifies the registered SelectionListeners on a later pass of the UI event loop. The grayed icon
 * and each background image are created and disposed here, while the icon passed in stays the
 * caller's.
 */
package com.dynatrace.diagnostics.browser.client.views.userexperience;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Big button component showing an image, a header text and a description text. Styled look and feel with Gradient background.
 *
 */
public final class BigButton implements DisplayFocusListenerManager.DisplayFocusChangeListener {

	/**
	 * Width in pixels of the soft outer ring, drawn as GLOW_SIZE stacked rounded rectangles with
	 * one pixel of inset each.
	 */
	private static final int GLOW_SIZE = 6;
	private static final int BORDER = 1;
	/**
	 * Gap inside the border before any content; the layout margin adds GLOW_SIZE and BORDER again,
	 * giving 6 + 1 + 8 = 15 pixels from the canvas edge to the first child.
	 */
	private static final int MARGIN_CONTENT = GLOW_SIZE + BORDER + 1;
	/**
	 * Space kept on each side of an unshadowed icon; shadowed icons get none, so a 32x32 icon
	 * reserves 46x46 unshadowed and 32x32 shadowed.
	 */
	private static final int PADDING_IMAGE = 7;
	/**
	 * Corner arc of the border; each inner layer shrinks it by its own inset so the curves stay
	 * concentric.
	 */
	private static final int ARC = 10;

	private static final int SPACING_CONTENT_VERTICAL = 3;
	private static final int SPACING_CONTENT_HORIZONTAL = 8;

	/**
	 * A full fade steps fadeFrame from 0 to 9 with one redraw every 33 ms, so fading in or out
	 * takes about 300 ms.
	 */
	private static final int FADE_FRAMES = 9;
	private static final int FADE_FRAME_MILLIS = 33;

	/**
	 * How long the pushed glow stays after release before the button is redrawn unpushed.
	 */
	private static final int MOUSE_DOWN_MILLIS = 200;

	/**
	 * Set only when notifyDisplayFocusChanged fired a MouseEnter itself, so it can later send a
	 * matching MouseExit and never sends an unpaired one.
	 */
	private boolean syntheticMouseEnterFired;

	/**
	 * Current fade step, which FadeRunnable keeps between 0 (hover layer invisible) and
	 * FADE_FRAMES (hover layer opaque).
	 */
	private int fadeFrame = 0;
	/**
	 * Identifies the newest fade chain; a FadeRunnable holding an older value stops, so only the
	 * latest chain keeps rescheduling.
	 */
	private long lastFadeTimestamp;

	private boolean isHovered;
	private boolean isPushed;
	
	private Canvas main;
	private Canvas placeholder;
	private StyledText titleText;
	private StyledText descriptionText;
	/**
	 * Replaced on every redraw; the previous image is disposed only after the new one has been set
	 * on the canvas.
	 */
	private Image imageBackground;

	private String title;
	private String description;
	/**
	 * Supplied by the caller and never disposed here, unlike imageDisabled, which is a grayed copy
	 * this class creates and disposes.
	 */
	private Image imageEnabled;
	private Image imageDisabled;
	private boolean isImageShadowed;
	
	private boolean isEnabled;

	/**
	 * Guarded by its own monitor for add, remove and notification; as a set, it holds a listener
	 * added twice only once and notifies it once.
	 */
	private final Set<SelectionListener> selectionListeners = new HashSet<SelectionListener>(1);

	/**
	 * Constructor with image and no shadow.
	 */
	public BigButton(Composite parent, String title, String description, Image image) {
		this(parent, title, description, image, false);
	}

	/**
	 * Constructor.
	 */
	public BigButton(Composite parent, String title, String description, Image image, boolean isImageShadowed) { 
		// The image must still be live because a grayed copy is made from it a few lines below.
		if(parent == null || parent.isDisposed() || title == null || title.isEmpty() || description == null || description.isEmpty() ||  image == null || image.isDisposed()) { throw new IllegalArgumentException(); }
		
		this.title = title;
		this.description = description;
		this.imageEnabled = image;
		this.imageDisabled = new Image(parent.getDisplay(), image, SWT.IMAGE_GRAY);
		this.isImageShadowed = isImageShadowed;
		this.isEnabled = true;

		// Runs last so the canvas and its children are built from the fields set above.
		createControl(parent);
	}
	/**
	 * Sets the title.
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		this.setTitle(title, null);
	}

	/**
	 * Sets title and StyleRange of title text.
	 * 
	 * @param title
	 * @param styleRange
	 */
	public void setTitle(String title, StyleRange styleRange) {
		if (title == null || title.isEmpty()) {
			throw new IllegalArgumentException("Title must no be null/empty.");
		}
		this.title = title;
		this.titleText.setText(title);
		// The base color is applied again over the whole new text, and the optional range is then
		// laid over that base.
		BigButton.setColor(this.titleText, BigButtonHelper.HEADER_COLOR);
		if (styleRange != null) {
			this.titleText.setStyleRange(styleRange);
		}
		// A change in text length changes the preferred size, so the parent lays out again with
		// all its descendants.
		this.main.getParent().layout(true, true);
	}

	/**
	 * Sets description and StyleRange of description text.
	 * 
	 * @param description
	 * @param styleRange
	 */
	public void setDescription(String description, StyleRange styleRange) {
		if (description == null || description.isEmpty()) {
			throw new IllegalArgumentException("Description must no be null/empty.");
		}
		this.description = description;
		this.descriptionText.setText(description);
		BigButton.setColor(this.descriptionText, BigButtonHelper.BODY_COLOR);
		if (styleRange != null) {
			this.descriptionText.setStyleRange(styleRange);
		}
		this.main.getParent().layout(true, true);
	}

	/**
	 * Sets the description.
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.setDescription(description, null);
	}

	/**
	 * Sets the color to the given StyledText.
	 * 
	 * @param text
	 * @param color
	 */
	public static void setColor(StyledText text, Color color) {
		// One range spanning the whole text replaces every existing range, so earlier partial
		// styles are cleared; empty text gives a zero-length range.
		StyleRange[] bodyRanges = new StyleRange[] {new StyleRange(0, text.getText().length(), color, null)};
		text.replaceStyleRanges(0, text.getText().length(), bodyRanges);
	}

	/**
	 * Sets the image shown.
	 * Caller has to dispose. Component takes a grayed copy for the disabled state.
	 * 
	 * @param image
	 */
	public void setImage(Image image) {
		if(image == null ||  image.isDisposed()) {
			throw new IllegalArgumentException("Image must not be null/disposed.");
		}
		
		this.imageEnabled = image;

		// The old grayed copy belongs to this class, so it is freed before a new one replaces it.
		if(this.imageDisabled != null && !this.imageDisabled.isDisposed()) {
			this.imageDisabled.dispose();
		}
		this.imageDisabled = new Image(this.main.getDisplay(), image, SWT.IMAGE_GRAY);

		ImageData id = image.getImageData();
		// The hidden placeholder's size hint follows the new image, so an unshadowed 24x24 icon
		// now reserves a 38x38 cell.
		this.placeholder.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 2).hint(id.width + (this.isImageShadowed ? 0 : PADDING_IMAGE * 2), id.height + (this.isImageShadowed ? 0 : PADDING_IMAGE * 2)).create());
		this.main.getParent().layout(true, true);
		
		// The icon is painted into the background image, so it shows only after a redraw.
		this.updateBackgroundImage();
	}

	/**
	 * Enables or disables the big button.
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		// Stores the flag and redraws the background so the new state shows at once.
		this.isEnabled = enabled;
		this.updateBackgroundImage();
	}

	/**
	 * Create Control.
	 * 
	 * @param parent
	 * @return
	 */
	private final Control createControl(Composite parent) {
		// The canvas carries the layout and the painted background, and its overrides turn color
		// requests into redraws and pin the client area to the preferred size.
		this.main = new Canvas(parent, SWT.NONE) {

			// Any background color request only repaints the generated image, so the fill
			// FadeRunnable chooses stays in place.
			@Override
			public void setBackground(Color color) {
				// NOTHING - ONLY set image
				BigButton.this.updateBackgroundImage();
			}
			
			@Override
			public Point computeSize(int wHint, int hHint) {
				return computeSize(wHint, hHint, true);
			}
			
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				Object layoutData = BigButton.this.main.getLayoutData();
				if(layoutData instanceof GridData) {
					GridData data = (GridData) layoutData;
					// A DEFAULT width hint in the layout data keeps the caller's width hint; a
					// DEFAULT height hint replaces the caller's hint with DEFAULT.
					// Otherwise the larger of the two is used, e.g. data 300 and caller 200 give
					// 300.
					wHint = data.widthHint == SWT.DEFAULT ? wHint : data.widthHint > wHint ? data.widthHint : wHint; // SWT.DEFAULT == -1
					hHint = data.heightHint == SWT.DEFAULT ? data.heightHint : data.heightHint > hHint ? data.heightHint : hHint; // SWT.DEFAULT == -1
				} else if(layoutData instanceof RowData) {
					RowData data = (RowData) layoutData;
					wHint = data.width == SWT.DEFAULT ? data.width : data.width > wHint ? data.width : wHint;
					hHint = data.height == SWT.DEFAULT ? data.height : data.height > hHint ? data.height : hHint;
				} else if(layoutData instanceof FormData) {
					FormData data = (FormData) layoutData;
					wHint = data.width == SWT.DEFAULT ? data.width : data.width > wHint ? data.width : wHint;
					hHint = data.height == SWT.DEFAULT ? data.height : data.height > hHint ? data.height : hHint;
				}
				
				return super.computeSize(wHint, hHint, changed);
			}

			// client area takes the computed size
			@Override
			public Rectangle getClientArea() { 
				// FadeRunnable sizes the background image from this, so the image matches the
				// preferred size and not the bounds the parent assigns.
				Rectangle clientArea = super.getClientArea();
				Point computeSize = this.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				return new Rectangle(clientArea.x, clientArea.y, computeSize.x, computeSize.y);
			}
		};
		// Two columns hold the icon placeholder, which spans both rows on the left, and the title
		// above the description on the right; margins of 15 keep the content inside the glow and
		// border.
		this.main.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(GLOW_SIZE + BORDER + MARGIN_CONTENT, GLOW_SIZE + BORDER + MARGIN_CONTENT).spacing(SPACING_CONTENT_HORIZONTAL, SPACING_CONTENT_VERTICAL).create());
		// Children inherit the background image, which is how the painted gradient shows behind
		// the text.
		this.main.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		ImageData id = imageEnabled.getImageData();
		// ImageView
		placeholder = new Canvas(this.main, SWT.NONE) {
			@Override
			public void setBackground(Color color) {
				// NOTHING - ONLY set image
			}
		};
		// The placeholder stays invisible but still takes its grid cell, keeping room for the icon
		// that FadeRunnable paints at that spot.
		placeholder.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 2).hint(id.width + (this.isImageShadowed ? 0 : PADDING_IMAGE * 2), id.height + (this.isImageShadowed ? 0 : PADDING_IMAGE * 2)).create());
		placeholder.setEnabled(false);
		placeholder.setVisible(false);

		// TitleView
		this.titleText = new StyledText(this.main, SWT.MULTI | SWT.WRAP) {
			@Override
			public void setBackground(Color color) {
				// NOTHING - ONLY set image
			}
		};
		this.titleText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		this.titleText.setText(this.title);
		// The text children are disabled, read-only and have no caret, so they only display text.
		this.titleText.setEnabled(false);
		this.titleText.setEditable(false);
		this.titleText.setCaret(null);
		this.titleText.setFont(BigButtonHelper.BIG_BUTTON_HEADER_FONT);
		BigButton.setColor(this.titleText, BigButtonHelper.HEADER_COLOR);

		// DescriptionView
		this.descriptionText = new StyledText(this.main, SWT.MULTI | SWT.WRAP) {
			@Override
			public void setBackground(Color color) {
				// NOTHING - ONLY set image
			}
		};
		this.descriptionText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		this.descriptionText.setText(this.description);
		this.descriptionText.setEnabled(false);
		this.descriptionText.setEditable(false);
		BigButton.setColor(this.descriptionText, BigButtonHelper.BODY_COLOR);
		this.descriptionText.setCaret(null);

		// enable Mouselistener for Selection
		this.main.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent event) {
				// Pushed affects only the glow, switching it to the push alpha range while the
				// button is also hovered.
				BigButton.this.isPushed = true;
				BigButton.this.updateBackgroundImage();
			}

			@Override
			public void mouseUp(final MouseEvent event) {
				// Pushed stays set for 200 ms after release so even a quick click shows the push
				// glow.
				BigButton.this.main.getDisplay().timerExec(MOUSE_DOWN_MILLIS, new Runnable() {

					@Override
					public void run() {
						BigButton.this.isPushed = false;
						BigButton.this.updateBackgroundImage();
					}
					
				});
				// Selection fires only when the button is enabled and the pointer is still over
				// the canvas, so releasing after dragging off the button cancels the click.
				if(BigButton.this.isEnabled && BigButton.this.main.getDisplay().getCursorControl() == BigButton.this.main) {
					// Listeners run on a later pass of the UI event loop, after the mouse-up
					// handling has returned.
					BigButton.this.main.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							synchronized (BigButton.this.selectionListeners) {
								// A fresh untyped Event is filled from the mouse event, so each
								// listener gets a SelectionEvent whose widget and item are the
								// canvas.
								Event untypedEvent = new Event();
								untypedEvent.display = event.display;
								untypedEvent.widget = event.widget;
								untypedEvent.time = event.time;
								untypedEvent.data = event.data;
								untypedEvent.item = event.widget;
								untypedEvent.x = event.x;
								untypedEvent.y = event.y;
								untypedEvent.width = 0;
								untypedEvent.height = 0;
								untypedEvent.detail = SWT.NONE;
								untypedEvent.stateMask = event.stateMask;
								untypedEvent.text = "";
								untypedEvent.doit = true;
								for (SelectionListener selectionListener : BigButton.this.selectionListeners) {
									selectionListener.widgetSelected(new SelectionEvent(untypedEvent));
								}
							}
						}
					});
				}
			}
			
		});

		// enable Mouselistener for Background
		this.main.addMouseTrackListener(new MouseTrackAdapter() {
			
			@Override
			public void mouseEnter(MouseEvent event) {
				// Hover is tracked even while disabled so that enabling the button under the
				// pointer shows the hover state at once; only the hand cursor depends on being
				// enabled.
				BigButton.this.isHovered = true;
				if(BigButton.this.isEnabled) {
					BigButton.this.main.setCursor(ClientConstants.CURSOR_HAND);
				}
				BigButton.this.updateBackgroundImage();
			}

			@Override
			public void mouseExit(MouseEvent event) {
				BigButton.this.isHovered = false;
				// The cursor is reset in every state, since a hand cursor may remain from a time
				// when the button was enabled.
				BigButton.this.main.setCursor(null);
				BigButton.this.updateBackgroundImage();
			}
			
		});
		
		// The background image has a fixed pixel size, so every resize paints a new one.
		this.main.addListener(SWT.Resize, new Listener() {
			
			@Override
			public void handleEvent(Event e) {
				BigButton.this.updateBackgroundImage();
			}
		});

		// Disposes only the images this class created and leaves imageEnabled to its owner.
		this.main.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				if(BigButton.this.imageBackground != null && !BigButton.this.imageBackground.isDisposed()) {
					BigButton.this.imageBackground.dispose();
				}
				if(BigButton.this.imageDisabled != null && !BigButton.this.imageDisabled.isDisposed()) {
					BigButton.this.imageDisabled.dispose();
				}
			}
		});
		
		// add the listener to the list to get notified when the display focus is inside the browser window again
		DisplayFocusListenerManager.getInstance().addListener(this);
		// Unregistering on dispose stops the manager from calling back into a disposed button.
		this.main.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				DisplayFocusListenerManager.getInstance().removeListener(BigButton.this);
			}
		});

		return this.main;
	}

	/**
	 * Fires synthetic mouse enter/exit events when the display focus changes.
	 */
	@Override
	public void notifyDisplayFocusChanged() {
		if(this.main == null || this.main.isDisposed()) { return; }
		
		Display display = this.main.getDisplay();
		// The pointer must be over the canvas and its shell must be active; otherwise, an earlier
		// synthetic enter is paired with an exit.
		if (display.getCursorControl() == this.main && display.getActiveShell() == main.getShell()) {
			// fire mouse enter event for this big button to update it's enabled/hover/disabled status
			this.main.notifyListeners(SWT.MouseEnter, new Event());
			this.syntheticMouseEnterFired = true;
		} else if (this.syntheticMouseEnterFired) {
			// we fired the synthetic mouse enter event earlier, therefore we can fire a mouse leave event now
			this.main.notifyListeners(SWT.MouseExit, new Event());
			this.syntheticMouseEnterFired = false;
		}
	}

	/**
	 * Returns Control of this component.
	 * 
	 * @return
	 */
	public Control getControl() {
		return this.main;
	}

	/**
	 * Adds/Removes new SelectionListener (clicking on control)
	 * 
	 * @param listener
	 * @return
	 */
	public boolean addSelectionListener(SelectionListener listener) {
		// Returns false when the listener is already registered.
		synchronized (this.selectionListeners) {
			return this.selectionListeners.add(listener);
		}
	}

	public boolean removeSelectionListener(SelectionListener listener) {
		synchronized (this.selectionListeners) {
			// Returns false when the listener was not registered.
			return this.selectionListeners.remove(listener);
		}
	}

	/**
	 * Updates background image.
	 */
	public void updateBackgroundImage () {
		if (this.main == null || this.main.isDisposed()) {
			return;
		}
			
		// A new timestamp retires any FadeRunnable already scheduled, because each one compares
		// its own value with lastFadeTimestamp before drawing.
		this.lastFadeTimestamp = System.currentTimeMillis();
		// The first frame is drawn synchronously, and later frames come from timerExec.
		new FadeRunnable(this.lastFadeTimestamp).run();
	}

	/**
	 * Runnable for redrawing background rectangle.
	 */
	private class FadeRunnable implements Runnable {
		
		/**
		 * Holds the lastFadeTimestamp value from creation, and keeps it for every frame because
		 * the same instance reschedules itself.
		 */
		private final long timestamp;
		
		public FadeRunnable(long timestamp) { 
			this.timestamp = timestamp;
		}
		
		@Override
		public void run() {
			// Stops when a newer chain has started or the canvas is gone.
			if (BigButton.this.lastFadeTimestamp != timestamp || BigButton.this.main == null || BigButton.this.main.isDisposed()) {
				return;
			}

			Display display = BigButton.this.main.getDisplay();
			Rectangle clientArea = BigButton.this.main.getClientArea();
			Point size = new Point(clientArea.width, clientArea.height);
			// An empty client area skips painting but still advances the fade below.
			if (size.x > 0 && size.y > 0) {
				Image oldbackgroundImage = BigButton.this.imageBackground;
				// The new image is drawn completely before it replaces the old one, so the canvas
				// never shows a half-drawn or disposed image.
				BigButton.this.imageBackground = new Image(display, size.x, size.y);
				GC gc = new GC(BigButton.this.imageBackground);

				Pattern backgroundPatternUnhovered = null;
				Pattern backgroundPatternHovered = null;

				try {
					AbstractTheme theme = Client.getTheme();
					Color foreground = theme.getForegroundColor();

					// The text foreground follows the current theme on every redraw.
					BigButton.this.titleText.setForeground(foreground);
					BigButton.this.descriptionText.setForeground(foreground);

					gc.setAntialias(SWT.ON);

					// fill background
					Composite parent = BigButton.this.main.getParent();
					// The area outside the glow and the corners take the parent's background, or
					// the theme's background when there is no parent.
					if(parent == null) {
						gc.setBackground(theme.getBackgroundColor());
					} else {
						gc.setBackground(parent.getBackground());
					}
					gc.fillRectangle(0, 0, size.x, size.y);

					// calc Glow
					int alpha;
					int alphamax;
					// An enabled, hovered button gets the blue glow with the push or hover alpha
					// range, and every other state gets a faint black glow.
					if (BigButton.this.isEnabled && BigButton.this.isHovered) {
						gc.setBackground(BigButtonHelper.getBigButtonGlowHover());
						if(BigButton.this.isPushed) {							
							alpha = BigButtonHelper.getBigButtonGlowPushAlpha().x;
							alphamax = BigButtonHelper.getBigButtonGlowPushAlpha().y;
						} else {							
							alpha = BigButtonHelper.getBigButtonGlowHoverAlpha().x;
							alphamax = BigButtonHelper.getBigButtonGlowHoverAlpha().y;
						}
					} else {
						gc.setBackground(BigButtonHelper.getBigButtonGlow());
						alpha = BigButtonHelper.getBigButtonGlowAlpha().x;
						alphamax = BigButtonHelper.getBigButtonGlowAlpha().y;
					}
					alpha = Math.min(255, alpha);
					alphamax = Math.min(255, alphamax);
					// Alpha rises linearly from the outermost ring to the innermost; for example,
					// hover 0..15 over 5 steps gives 3 per ring: 0, 3, 6, 9, 12, 15.
					float alphaStep = (alphamax - alpha) / (GLOW_SIZE - 1.0f);

					// draw Glow
					for (int pos = 0; pos < GLOW_SIZE; pos++) {					
						gc.setAlpha(Math.min(alphamax, (int)(alpha + pos * alphaStep)));
						// Each ring is inset by one more pixel and drawn over the previous one, so
						// the translucent fills build up towards the border.
						gc.fillRoundRectangle(pos, pos, size.x - pos * 2, size.y - pos * 2, ARC * 2 - 1, ARC * 2 - 1);
					}

					// draw Rectangle
					gc.setAlpha(255);
					// Layers step inward one pixel at a time, with the border at 6, its inner
					// color at 7 and the gradient at 8, each arc reduced by the same amount.
					Rectangle outerBorderRect = new Rectangle(GLOW_SIZE, GLOW_SIZE, size.x - GLOW_SIZE * 2, size.y - GLOW_SIZE * 2);
					Point outerBorderArc = new Point(ARC, ARC);
					Rectangle innerBorderRect = new Rectangle(GLOW_SIZE + BORDER, GLOW_SIZE + BORDER, size.x - BORDER * 2 - GLOW_SIZE * 2, size.y - BORDER * 2 - GLOW_SIZE * 2);
					Point innerBorderArc = new Point(ARC - BORDER, ARC - BORDER);
					// Pattern takes two points, so these fields serve as the start (0, 1) and end
					// (0, size.y - 1) of a vertical gradient.
					Rectangle innerBackgroundPatternRect = new Rectangle(0, BORDER, 0, size.y - BORDER);
					Rectangle innerBackgroundRect = new Rectangle(GLOW_SIZE + BORDER + 1, GLOW_SIZE + BORDER + 1, size.x - (BORDER + 1) * 2 - GLOW_SIZE * 2, size.y - (BORDER + 1) * 2 - GLOW_SIZE * 2);
					Point innerBackgroundArc = new Point(ARC - BORDER - 1, ARC - BORDER - 1);
					// The icon sits at the layout margin of 15 plus 7 padding when unshadowed,
					// which is 22 pixels in and matches the placeholder's cell.
					Point imagePos = new Point(GLOW_SIZE + BORDER + MARGIN_CONTENT + (BigButton.this.isImageShadowed ? 0 : PADDING_IMAGE), GLOW_SIZE + BORDER + MARGIN_CONTENT + (BigButton.this.isImageShadowed ? 0 : PADDING_IMAGE));

					gc.setBackground(ClientConstants.BORDER_COLOR);
					gc.fillRoundRectangle(outerBorderRect.x, outerBorderRect.y, outerBorderRect.width, outerBorderRect.height, outerBorderArc.x, outerBorderArc.y);

					// draw the first gradient color, so the corners have the correct background color
					gc.setBackground(BigButtonHelper.getBigButtonBackgroundFirst());
					gc.fillRoundRectangle(innerBorderRect.x, innerBorderRect.y, innerBorderRect.width, innerBorderRect.height, innerBorderArc.x, innerBorderArc.y);

					// draw the gradient background pattern
					backgroundPatternUnhovered = new Pattern(display, innerBackgroundPatternRect.x, innerBackgroundPatternRect.y, innerBackgroundPatternRect.width, innerBackgroundPatternRect.height, BigButtonHelper.getBigButtonBackgroundFirst(), BigButtonHelper.getBigButtonBackgroundSecond());
					gc.setBackgroundPattern(backgroundPatternUnhovered);
					gc.fillRoundRectangle(innerBackgroundRect.x, innerBackgroundRect.y, innerBackgroundRect.width, innerBackgroundRect.height, innerBackgroundArc.x, innerBackgroundArc.y); 

					// if button is enabled, draw the hovering gradient on top and fade it in/out
					if(BigButton.this.isEnabled) {
						// calc hover ALPHA value
						alpha = 255 - 255 * (FADE_FRAMES - BigButton.this.fadeFrame) / FADE_FRAMES; // from 0 ... 255
						// With integer division, fadeFrame 3 gives 255 - 255*6/9 = 255 - 170 = 85;
						// frame 0 leaves the hover layer invisible and frame 9 makes it opaque.
						gc.setAlpha(alpha);

						// draw the first gradient color, so the corners have the correct background color
						gc.setBackground(BigButtonHelper.getBigButtonBackgroundFirstHover());
						gc.setBackground(BigButtonHelper.getBigButtonBackgroundFirstHover());
						gc.fillRoundRectangle(innerBorderRect.x, innerBorderRect.y, innerBorderRect.width, innerBorderRect.height, innerBorderArc.x, innerBorderArc.y);
						gc.setAlpha(255);

						// draw the gradient background pattern
						backgroundPatternHovered = new Pattern(display, innerBackgroundPatternRect.x, innerBackgroundPatternRect.y, innerBackgroundPatternRect.width, innerBackgroundPatternRect.height, BigButtonHelper.getBigButtonBackgroundFirstHover(), alpha, BigButtonHelper.getBigButtonBackgroundSecondHover(), alpha);
						gc.setBackgroundPattern(backgroundPatternHovered);
						gc.fillRoundRectangle(innerBackgroundRect.x, innerBackgroundRect.y, innerBackgroundRect.width, innerBackgroundRect.height, innerBackgroundArc.x, innerBackgroundArc.y);
					}

					// draw Image
					gc.drawImage(BigButton.this.isEnabled ? BigButton.this.imageEnabled : BigButton.this.imageDisabled, imagePos.x, imagePos.y);
				} finally {
					// The GC and patterns are released even if drawing throws, while the new
					// background image is kept.
					gc.dispose();
					if (backgroundPatternUnhovered != null) {
						backgroundPatternUnhovered.dispose();
					}
					if (backgroundPatternHovered != null) {
						backgroundPatternHovered.dispose();
					}
				}

				BigButton.this.main.setBackgroundImage(BigButton.this.imageBackground);
				// The old image is disposed only after the canvas has switched to the new one.
				if(oldbackgroundImage != null && !oldbackgroundImage.isDisposed()) {
					oldbackgroundImage.dispose();
				}
			}

			// Only an enabled button animates; fadeFrame moves one step towards 9 while hovered
			// and towards 0 otherwise.
			if(BigButton.this.isEnabled) {
				BigButton.this.fadeFrame += BigButton.this.isHovered == true ? 1 : -1;
				// Stepping past either end clamps the value and ends the chain; inside the range,
				// the same runnable runs again in 33 ms, so a hover starting at 0 draws frames 0
				// to 9 and stops when the step reaches 10.
				if (BigButton.this.fadeFrame < 0) { 
					BigButton.this.fadeFrame = 0;
				} else if (BigButton.this.fadeFrame > FADE_FRAMES) {
					BigButton.this.fadeFrame = FADE_FRAMES;
				} else {
					display.timerExec(FADE_FRAME_MILLIS, this);
				}
			}
		}
		
	}
}
