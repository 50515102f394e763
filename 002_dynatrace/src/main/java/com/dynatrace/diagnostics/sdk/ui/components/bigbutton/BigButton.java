/*
 * Draws a large clickable tile holding an image, a wrapping title and a description, all painted
 * into one background image of an SWT canvas rather than drawn as a native button. The constructor
 * builds the canvas, a hidden image placeholder and two read-only StyledText children. Mouse,
 * resize, background-colour and display-focus events all route to updateBackgroundImage, which
 * runs a FadeRunnable. The FadeRunnable repaints the glow, border, gradient and image, and
 * reschedules itself on the display timer while the hover fade is still moving. A press followed
 * by a release over the canvas fires the registered selection listeners asynchronously, and
 * disposing the canvas frees the images the button created and unregisters it from the
 * display-focus manager.
 */
package com.dynatrace.diagnostics.sdk.ui.components.bigbutton;

import com.dynatrace.diagnostics.browser.client.views.userexperience.DisplayFocusListenerManager;
import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.usagestat.UsageStatisticsInterface;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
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

public final class BigButton implements DisplayFocusListenerManager.DisplayFocusChangeListener {
	
	/**
	 * Number of concentric glow rings, each one pixel further in; also the pixel offset at which
	 * the border layer starts.
	 */
	private static final int GLOW_STEPS = 6;

	public static final int BORDER = 1;
	/**
	 * The middle layer starts one BORDER inside the glow and the inner gradient one pixel further
	 * in; MIDDLE_INSET (7) also pads the image slot on each side when not compact.
	 */
	private static final int INNER_INSET = 8;
	private static final int MIDDLE_INSET = INNER_INSET - BORDER;
	private static final int OUTER_ARC = 10;

	private static final int VERTICAL_SPACING = 3;
	private static final int HORIZONTAL_SPACING = 8;

	/**
	 * The hover fade walks fadeStep through 0..FADE_STEPS, one frame every FRAME_DELAY_MS, so a
	 * full fade is ten frames, about 330 ms.
	 */
	private static final int FADE_STEPS = 9; 
	private static final int FRAME_DELAY_MS = 33;

	/**
	 * The pressed look is cleared only after this delay, so the push glow stays visible after a
	 * quick click.
	 */
	private static final int PRESS_RELEASE_DELAY_MS = 200;

	/**
	 * Set when notifyDisplayFocusChanged synthesized an enter, so that exactly one matching exit
	 * is sent afterwards.
	 */
	private boolean wasFocused;
	/**
	 * Current hover-fade position, kept within 0..FADE_STEPS and changed only by FadeRunnable
	 * while enabled.
	 */
	private int fadeStep = 0;
	/**
	 * Token of the newest repaint request; a FadeRunnable holding an older timestamp stops, so
	 * only the latest fade chain keeps running.
	 */
	private long latestUpdateTime;
	private boolean hovered;
	private boolean pressed;

	private Canvas buttonCanvas;
	private Canvas imageCanvas;
	private StyledText titleText;
	private StyledText descriptionText;

	/**
	 * Owned by this button: it is replaced on every repaint, the previous one is disposed after
	 * the swap, and the last one is freed on dispose.
	 */
	private Image backgroundImage;

	private String title;
	private String titleParameter;
	private String description;
	private Image image;

	/**
	 * Grey copy of image, created and disposed by this button; the caller's image itself is never
	 * disposed here.
	 */
	private Image disabledImage;
	private boolean compact;
	private boolean enabled;
	private boolean excludeTitle;
	private boolean excludeDescription;

	/**
	 * Guarded by synchronizing on the set itself, both when adding or removing and while
	 * dispatching.
	 */
	private final Set<SelectionListener> selectionListeners = new HashSet<SelectionListener>(1);

	private boolean sideBySide;

	public BigButton(Composite parent, String title, String description, Image image) {
		this(parent, title, description, image, false);
	}
	
	public BigButton(Composite parent, String title, String description, Image image, boolean compact) {
		this(parent, title, description, image, compact, true);
	}

	/**
	 * Rejects null, empty or disposed arguments before any widget is created, so a failed call
	 * adds nothing to the parent.
	 */
	public BigButton(Composite parent, String title, String description, Image image, boolean compact,
		boolean sideBySide) {
		if (parent == null || parent.isDisposed() || title == null || title.isEmpty() || description == null ||
			description.isEmpty() || image == null || image.isDisposed()) {
			throw new IllegalArgumentException();
		}

		this.title = title;
		this.description = description;
		this.image = image;
		this.disabledImage = new Image(parent.getDisplay(), image, SWT.IMAGE_GRAY);
		this.compact = compact;
		this.enabled = true;
		this.sideBySide = sideBySide;

		createControl(parent);

		this.excludeDescription = false;
		this.excludeTitle = false;
	}

	/**
	 * The new title is stored only while titleText is usable; on a disposed button the call does
	 * nothing after validation. Laying out the parent with all descendants lets the wrapped text
	 * take its new height.
	 */
	public void setTitle(String title) {
		if (StringUtils.isEmpty(title)) {
			throw new IllegalArgumentException("Title must not be null/empty.");
		}

		if (UiUtils.check(this.titleText)) {
			this.title = title;

			this.titleText.setText(getTitle());
			this.buttonCanvas.getParent().layout(true, true);
		}
	}

	/**
	 * Sets the title and a style range laid over it.
	 */
	public void setTitle(String title, StyleRange styleRange) {
		setTitle(title);
		layStyleRange(this.titleText, styleRange);
	}

	public final String getTitle() {
		return getTitle(this.excludeTitle);
	}

	public void setTitleParameter(String titleParameter) {
		this.titleParameter = titleParameter;
		// Shows the merged title and parameter directly; unlike setTitle it does no layout and
		// ignores the exclude flag.
		this.titleText.setText(TextUtils.merge(this.title, this.titleParameter));
	}

	public String getTitleParameter() {
		return this.titleParameter;
	}

	/**
	 * Yields a single space only when markup is requested and the title is excluded; getTitle()
	 * passes excludeTitle as markup, so it returns the space exactly when the title is excluded.
	 */
	public final String getTitle(boolean markup) {
		return markup && excludeTitle ? " " : this.title;
	}

	public final String getDescription() {
		return excludeDescription ? " " : this.description;
	}

	/**
	 * Same rule as getTitle(boolean): the space replaces the description only when both markup and
	 * excludeDescription are true.
	 */
	public final String getDescription(boolean markup) {
		return markup && excludeDescription ? " " : this.description;
	}

	public void setDescription(String description) {
		if (StringUtils.isEmpty(description)) {
			throw new IllegalArgumentException("Description must not be null/empty.");
		}

		if (UiUtils.check(this.descriptionText)) {
			this.description = description;

			this.descriptionText.setText(getDescription());
			this.buttonCanvas.getParent().layout(true, true);
		}
	}

	/**
	 * Sets the description and a style range laid over it.
	 */
	public void setDescription(String description, StyleRange styleRange) {
		setDescription(description);
		layStyleRange(this.descriptionText, styleRange);
	}

	/**
	 * Lays the style range, if any, over the text in its own colour.
	 */
	private static void layStyleRange(StyledText text, StyleRange styleRange) {
		// Recolouring the whole text in its current foreground first drops earlier ranges, so the
		// given range ends up as the only styling over the base colour.
		if (styleRange != null && UiUtils.check(text)) {
			setColor(text, text.getForeground());
			text.setStyleRange(styleRange);
		}
	}

	/**
	 * Colours the whole text of the given StyledText with one range, replacing its ranges.
	 */
	public static void setColor(StyledText text, Color color) {
		// One range spans the whole text; for example, a 12-character text gets a single range
		// from 0 of length 12 with the given foreground and no background.
		StyleRange[] ranges = new StyleRange[] { new StyleRange(0, text.getText().length(), color, null) };
		text.replaceStyleRanges(0, text.getText().length(), ranges);
	}

	public void setImage(Image image) {
		if (!UiUtils.check(image)) {
			throw new IllegalArgumentException("Image must not be null/disposed.");
		}

		// The image is only stored while the canvas is usable; otherwise the call is ignored after
		// validation.
		if (UiUtils.check(this.buttonCanvas)) {
			this.image = image;
			if (UiUtils.check(this.disabledImage)) {
				// The old grey copy belongs to this button and is freed before a new one is made
				// from the new image.
				this.disabledImage.dispose();
			}
			this.disabledImage = new Image(this.buttonCanvas.getDisplay(), image, SWT.IMAGE_GRAY);

			ImageData data = image.getImageData();

			if (sideBySide) {
				// Same slot as in createControl: the image size plus MIDDLE_INSET on each side
				// unless compact, spanning both text rows.
				this.imageCanvas.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 2)
					.hint(data.width + (compact ? 0 : 2 * MIDDLE_INSET), data.height + (compact ? 0 : 2 * MIDDLE_INSET))
					.create());
			} else {
				// In the stacked layout only the height is hinted here, so the layout decides the
				// width.
				this.imageCanvas.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING)
					.hint(-1, data.height + (compact ? 0 : 2 * MIDDLE_INSET)).create());
			}
			this.buttonCanvas.getParent().layout(true, true);
		}
	}

	public void setEnabled(boolean enabled) {
		boolean oldEnabled = this.enabled;
		this.enabled = enabled;
		// Repaints only on a real change; the repaint recolours the text and picks the normal or
		// grey image.
		if (oldEnabled != this.enabled) {
			updateBackgroundImage();
		}
	}

	@SuppressWarnings("serial")
	private final Control createControl(Composite parent) {
		this.buttonCanvas = new Canvas(parent, SWT.NONE) {
			@Override
			public void setBackground(Color color) {
				updateBackgroundImage();
			}

			/* 
			 * size hints (specified via layout data, eg. through the LayoutFactory)
			 * will only be used as minimum hints (they will be set as minima
			 * even if set to exact values, this only happens when using swtDefaults())
			 * and if the hint is greater than the calculated size of this button
			 */
			@Override
			public Point computeSize(int wHint, int hHint) {
				return computeSize(wHint, hHint, true);
			}
			
			@Override
			public Point computeSize(int wHint, int hHint, boolean changed) {
				// Example: with a GridData widthHint of 200, a wHint of 150 becomes 200 while 250
				// stays 250; a DEFAULT hint passes DEFAULT to super whatever wHint was.
				Object data = buttonCanvas.getLayoutData();
				int hwidth = wHint;
				int hheight = hHint;
				if (data instanceof GridData) {
					GridData gData = (GridData) data;
						hwidth = gData.widthHint == SWT.DEFAULT ? gData.widthHint
								 : ( gData.widthHint > hwidth ? gData.widthHint : wHint );
						hheight = gData.heightHint == SWT.DEFAULT ? gData.heightHint
								 : ( gData.heightHint > hheight ? gData.heightHint : hHint );
				} else if (data instanceof RowData) {
					RowData gData = (RowData) data;
					hwidth = gData.width == SWT.DEFAULT ? gData.width
							 : ( gData.width > hwidth ? gData.width : wHint );
					hheight = gData.height == SWT.DEFAULT ? gData.height
							 : ( gData.height > hheight ? gData.height : hHint );
				} else if (data instanceof FormData) {
					FormData gData = (FormData) data;
					hwidth = gData.width == SWT.DEFAULT ? gData.width
							 : ( gData.width > hwidth ? gData.width : wHint );
					hheight = gData.height == SWT.DEFAULT ? gData.height
							 : ( gData.height > hheight ? gData.height : hHint );
				}
			
			return super.computeSize(hwidth, hheight, changed);
			}

			@Override
			public Rectangle getClientArea() {
				// Reports the preferred size instead of the real bounds, so FadeRunnable paints a
				// background image of exactly the computed size.
				Rectangle rect = super.getClientArea();
				//compute client area based on the width hint
				Point size = this.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				return new Rectangle(rect.x, rect.y, size.x, size.y);
			}
		};
		// Both layouts use 15-pixel margins, which FadeRunnable matches when it places the image
		// at 15 plus the inset.
		if (this.sideBySide) {
			this.buttonCanvas.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(15,
				15).spacing(HORIZONTAL_SPACING, VERTICAL_SPACING).create());
		} else {
			this.buttonCanvas.setLayout(GridLayoutFactory.swtDefaults()
				.margins(15, 15).spacing(HORIZONTAL_SPACING, VERTICAL_SPACING)
				.create());
		}
		// Children take the canvas background, so the painted background image shows through the
		// texts and the placeholder.
		this.buttonCanvas.setBackgroundMode(SWT.INHERIT_DEFAULT);

		ImageData data = this.image.getImageData();
		
		// This canvas only reserves the image's space in the layout; it stays hidden and disabled,
		// because the image is painted into the button's background image.
		this.imageCanvas = new Canvas(this.buttonCanvas, SWT.NONE) {
			@Override
			public void setBackground(Color color) {
				// this sets it to Window background color, normally would want to override
				return;
			}
		};
		if (this.sideBySide) {
			this.imageCanvas.setLayoutData(GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, 2)
				.hint(data.width + (compact ? 0 : 2 * MIDDLE_INSET), data.height + (compact ? 0 : 2 * MIDDLE_INSET))
				.create());
		} else {
			this.imageCanvas.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.BEGINNING).grab(true, false)
				.hint(data.width + (compact ? 0 : 2 * MIDDLE_INSET), data.height + (compact ? 0 : 2 * MIDDLE_INSET))
				.create());
		}
		this.imageCanvas.setEnabled(false);
		this.imageCanvas.setVisible(false);

		this.titleText = new StyledText(this.buttonCanvas, SWT.WRAP | SWT.MULTI) {
			@Override
			public void setBackground(Color color) {
				// this sets it to Window background color, normally would want to override
				return;
			}
		};
		this.titleText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		this.titleText.setText(title);
		// Disabled, read-only and without a caret, so the text cannot be selected or edited.
		this.titleText.setEnabled(false);
		this.titleText.setEditable(false);
		this.titleText.setCaret(null);

		this.descriptionText = new StyledText(this.buttonCanvas, SWT.WRAP | SWT.MULTI) {
			@Override
			public void setBackground(Color color) {
				// this sets it to Window background color, normally would want to override
				return;
			}
		};
		this.descriptionText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		this.descriptionText.setText(getDescription());
		this.descriptionText.setEnabled(false);
		this.descriptionText.setEditable(false);
		this.descriptionText.setCaret(null);

		// On Linux both layouts use the same smaller fonts and default alignment; elsewhere only
		// the stacked layout sets the description font and centres both texts.
		if (ClientUtils.isLinux()) {
			if (this.sideBySide) {
				this.titleText.setFont(ClientConstants.FONT_SYSTEM_PLUS_1_NORMAL);
				this.descriptionText.setFont(ClientConstants.FONT_SYSTEM_MINUS_2_NORMAL);
			} else {
				this.titleText.setFont(ClientConstants.FONT_SYSTEM_PLUS_1_NORMAL);
				this.descriptionText.setFont(ClientConstants.FONT_SYSTEM_MINUS_2_NORMAL);
			}
		} else {
			if (this.sideBySide) {
				this.titleText.setFont(ClientConstants.FONT_SYSTEM_PLUS_3_NORMAL);
			} else {
				this.titleText.setFont(ClientConstants.FONT_SYSTEM_PLUS_3_NORMAL);
				this.titleText.setAlignment(SWT.CENTER);
				this.descriptionText.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
				this.descriptionText.setAlignment(SWT.CENTER);
			}
		}

		this.buttonCanvas.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				// The push glow is drawn at once; mouseUp later decides whether the press becomes
				// a selection.
				pressed = true;
				updateBackgroundImage();
			}

			@Override
			public void mouseUp(final MouseEvent mouseEvent) {
				// The release timer is scheduled on every mouse up, so pressed is cleared even
				// when no selection fires.
				buttonCanvas.getDisplay().timerExec(PRESS_RELEASE_DELAY_MS, new Runnable() {
					@Override
					public void run() {
						pressed = false;
						updateBackgroundImage();
					}
				});

				// A selection fires only if a press began on this canvas, the button is enabled
				// and the pointer is still over the canvas at release; dragging off before
				// releasing cancels it.
				if (pressed && enabled && buttonCanvas.getDisplay().getCursorControl() == buttonCanvas) {
					// Dispatch happens later on the UI thread, so the button may have been
					// disposed in between, which the check below covers.
					buttonCanvas.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (getControl() == null || getControl().isDisposed()) {
								return;
							}

							synchronized (selectionListeners) {
								// A SelectionEvent is built from this plain Event carrying the
								// mouse event's widget, time, position and state mask.
								Event event = new Event();
								event.display = mouseEvent.display;
								event.widget = mouseEvent.widget;
								event.time = mouseEvent.time;
								event.data = mouseEvent.data;
								event.item = mouseEvent.widget;
								event.x = mouseEvent.x;
								event.y = mouseEvent.y;
								event.width = 0;
								event.height = 0;
								event.detail = 0;
								event.stateMask = mouseEvent.stateMask;
								event.text = "";
								event.doit = true;

								// collect usage statistics
								UsageStatisticsInterface stats = ClientUtils.getUsageStatistics();
								if (stats != null) {
									stats.postBigButtonEvent(BigButton.this);
								}

								// Iterating a copy lets a listener add or remove listeners during
								// dispatch without breaking the loop.
								for (SelectionListener listener : new HashSet<SelectionListener>(selectionListeners)) {
									listener.widgetSelected(new SelectionEvent(event));
								}
							}
						}
					});
				}
			}
		});

		this.buttonCanvas.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent e) {
				// Hover is recorded even while disabled, so the hover look appears if the button
				// is enabled with the pointer already over it.
				hovered = true;
				if (enabled) {
					buttonCanvas.setCursor(ClientConstants.CURSOR_HAND);
				}
				updateBackgroundImage();
			}

			@Override
			public void mouseExit(MouseEvent e) {
				hovered = false;
				// Clearing hovered lets the next FadeRunnable frames count fadeStep back down to
				// 0.
				buttonCanvas.setCursor(null);
				updateBackgroundImage();
			}
		});

		// A new size needs a new background image, since the painted image has fixed dimensions.
		this.buttonCanvas.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				updateBackgroundImage();
			}
		});

		this.buttonCanvas.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Only the images this button created are freed; the caller's image is left alone.
				if (backgroundImage != null && !backgroundImage.isDisposed()) {
					backgroundImage.dispose();
				}
				if (disabledImage != null && !disabledImage.isDisposed()) {
					disabledImage.dispose();
				}
			}
		});
		
		// Registered for the canvas lifetime; the second dispose listener below removes it again.
		DisplayFocusListenerManager.getInstance().addListener(this);
		this.buttonCanvas.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				DisplayFocusListenerManager.getInstance().removeListener(BigButton.this);
			}
		});

		return this.buttonCanvas;
	}
	
	@Override
	public void notifyDisplayFocusChanged() {
		if (!UiUtils.check(this.buttonCanvas)) {
			return;
		}

		Display display = this.buttonCanvas.getDisplay();
		// Hover follows shell activation: when the shell becomes active with the pointer over the
		// canvas an enter is simulated, and once that state ends a single exit is simulated.
		if (display.getCursorControl() == this.buttonCanvas && display.getActiveShell() == this.buttonCanvas.getShell()) {
			this.buttonCanvas.notifyListeners(SWT.MouseEnter, new Event());
			wasFocused = true;
		} else if (wasFocused) {
			this.buttonCanvas.notifyListeners(SWT.MouseExit, new Event());
			wasFocused = false;
		}
	}

	public Control getControl() {
		return this.buttonCanvas;
	}

	public boolean addSelectionListener(SelectionListener listener) {
		synchronized (this.selectionListeners) {
			return this.selectionListeners.add(listener);
		}
	}

	public boolean removeSelectionListener(SelectionListener listener) {
		synchronized (this.selectionListeners) {
			return this.selectionListeners.remove(listener);
		}
	}

	public void updateBackgroundImage() {
		if (!UiUtils.check(this.buttonCanvas)) {
			return;
		}

		// The first frame runs synchronously; setting the new token first makes any older
		// scheduled chain stop at its next run.
		this.latestUpdateTime = System.currentTimeMillis();
		new FadeRunnable(this.latestUpdateTime).run();
	}

	private class FadeRunnable implements Runnable {
		private final long timestamp;

		public FadeRunnable(long timestamp) {
			this.timestamp = timestamp;
		}

		@Override
		public void run() {
			// A stale timestamp means a newer update owns the fade, so this chain ends here.
			if (latestUpdateTime != this.timestamp || !UiUtils.check(buttonCanvas)) {
				return;
			}

			Display display = buttonCanvas.getDisplay();
			Rectangle clientArea = buttonCanvas.getClientArea();
			Point size = new Point(clientArea.width, clientArea.height);

			// An empty client area skips painting, but the fade step below still advances.
			if (size.x > 0 && size.y > 0) {
				// The old image stays set on the canvas until the new one replaces it, and is
				// disposed only after the swap.
				Image old = backgroundImage;
				backgroundImage = new Image(display, size.x, size.y);
				GC gc = new GC(backgroundImage);
				Pattern pattern = null;
				Pattern patternHover = null;

				try {
					AbstractTheme theme = ClientUtils.getThemeProvider().getThemeDefault();
					// The night theme is used only when the default theme is not applied and the
					// button sits in the client shell; other shells keep the default theme.
					if (!ClientUtils.getThemeProvider().isDefaultThemeApplied() && ClientUtils.getClientShell() == buttonCanvas.getShell()) {
						theme = ClientUtils.getThemeProvider().getThemeNight();
					}
					
					// Text colours are reset on every frame, so enabling, disabling or a theme
					// change reaches the texts without a separate call.
					Color textColor = enabled ? theme.getForegroundColor() : theme.getBigButtonForegroundDisabled();
					titleText.setForeground(textColor);
					descriptionText.setForeground(textColor);

					gc.setAntialias(SWT.ON);

					Composite parent = buttonCanvas.getParent();
					// Filling with the parent's background makes the corners outside the rounded
					// shapes blend with their surroundings.
					if (parent == null) {
						gc.setBackground(theme.getBackgroundColor());
					} else {
						gc.setBackground(parent.getBackground());
					}
					gc.fillRectangle(0, 0, size.x, size.y);

					int startAlpha;
					int endAlpha;
					// Hover or push glow only when enabled and hovered; push glow additionally
					// needs pressed, otherwise the plain glow alphas apply.
					if (enabled && hovered) {
						gc.setBackground(theme.getBigButtonGlowHover());
						if (pressed) {
							startAlpha = theme.getBigButtonGlowPushAlpha().x;
							endAlpha = theme.getBigButtonGlowPushAlpha().y;
						} else {
							startAlpha = theme.getBigButtonGlowHoverAlpha().x;
							endAlpha = theme.getBigButtonGlowHoverAlpha().y;
						}
					} else {
						gc.setBackground(theme.getBigButtonGlow());
						startAlpha = theme.getBigButtonGlowAlpha().x;
						endAlpha = theme.getBigButtonGlowAlpha().y;
					}

					// Alphas are capped at 255 and spread over GLOW_STEPS rings; e.g. start 20 and
					// end 70 give a step of 10 and rings with alpha 20, 30, 40, 50, 60, 70.
					int minAlpha = Math.min(255, startAlpha);
					int maxAlpha = Math.min(255, endAlpha);
					float alphaStep = (maxAlpha - minAlpha) / (GLOW_STEPS - 1F);

					for (int i = 0; i < GLOW_STEPS; i++) {
						gc.setAlpha(Math.min(maxAlpha, (int) (minAlpha + i * alphaStep)));
						gc.fillRoundRectangle(i, i, size.x - 2 * i, size.y - 2 * i, 19, 19);
					}
					gc.setAlpha(255);

					// draw button
					int buttonWidth = size.x - 2 * GLOW_STEPS;
					int buttonHeight = size.y - 2 * GLOW_STEPS;

					// Three nested layers, each one pixel further in: border r1 from 6 at size
					// minus 12, middle r2 from 7 at size minus 14, inner r4 from 8 at size minus
					// 16.
					Rectangle r1 = new Rectangle(GLOW_STEPS, GLOW_STEPS, buttonWidth, buttonHeight);
					Point arc1 = new Point(OUTER_ARC, OUTER_ARC);

					Rectangle r2 = new Rectangle(MIDDLE_INSET, MIDDLE_INSET, size.x - 2 * BORDER
						- 2 * GLOW_STEPS, size.y - 2 * BORDER - 2 * GLOW_STEPS);
					Point arc2 = new Point(OUTER_ARC - BORDER, OUTER_ARC - BORDER);

					// r3 holds the gradient's two end points, not a box: from (0, BORDER) to (0,
					// size.y - BORDER), so the gradient runs vertically over the full height.
					Rectangle r3 = new Rectangle(0, BORDER, 0, size.y - BORDER);

					Rectangle r4 = new Rectangle(INNER_INSET, INNER_INSET, size.x - 4 - 2 * GLOW_STEPS, size.y - 4
						- 2 * GLOW_STEPS);
					Point arc3 = new Point(INNER_INSET, INNER_INSET);

					// border
					gc.setBackground(ClientConstants.BORDER_COLOR);
					gc.fillRoundRectangle(r1.x, r1.y, r1.width, r1.height, arc1.x, arc1.y);
					// middle
					gc.setBackground(theme.getBigButtonBackgroundFirst());
					gc.fillRoundRectangle(r2.x, r2.y, r2.width, r2.height, arc2.x, arc2.y);
					// inner
					pattern = new Pattern(display, r3.x, r3.y, r3.width, r3.height, theme.getBigButtonBackgroundFirst(),
						theme.getBigButtonBackgroundSecond());
					gc.setBackgroundPattern(pattern);
					gc.fillRoundRectangle(r4.x, r4.y, r4.width, r4.height, arc3.x, arc3.y);

					// hover
					if (enabled) {
						// The hover layer fades in with fadeStep: step 0 gives alpha 0, step 3
						// gives 255 - 255*6/9 = 85, step 9 gives 255.
						int alpha = 255 - 255 * (FADE_STEPS - fadeStep) / FADE_STEPS;
						gc.setAlpha(alpha);
						// middle
						gc.setBackground(theme.getBigButtonBackgroundFirstHover());
						gc.fillRoundRectangle(r2.x, r2.y, r2.width, r2.height, arc2.x, arc2.y);
						gc.setAlpha(255);
						// inner
						patternHover = new Pattern(display, r3.x, r3.y, r3.width, r3.height,
							theme.getBigButtonBackgroundFirstHover(), alpha, theme.getBigButtonBackgroundSecondHover(),
							alpha);
						gc.setBackgroundPattern(patternHover);
						gc.fillRoundRectangle(r4.x, r4.y, r4.width, r4.height, arc3.x, arc3.y);
					}

					// image
					Point imageDest;

					if (sideBySide) {
						// Side by side the image sits at (22, 22): the 15-pixel margin plus
						// MIDDLE_INSET; stacked, a 200-wide area (button 188) with a 32-pixel
						// image gives x = 78 + 7 = 85.
						imageDest = new Point(15 + (compact ? 0 : MIDDLE_INSET), 15 + (compact ? 0 : MIDDLE_INSET));
					} else {
						imageDest = new Point((buttonWidth - image.getImageData().width) / 2 + (compact ? 0
							: MIDDLE_INSET), 15 + (compact ? 0 : MIDDLE_INSET));
					}

					// Drawing is skipped when either image is disposed, leaving the button without
					// an image.
					if (UiUtils.check(image) && UiUtils.check(disabledImage)) {
						gc.drawImage(enabled ? image : disabledImage, imageDest.x, imageDest.y);
					}
				} finally {
					// The GC and patterns are disposed even if a theme call throws partway through
					// drawing.
					gc.dispose();
					if (pattern != null) {
						pattern.dispose();
					}
					if (patternHover != null) {
						patternHover.dispose();
					}
				}

				buttonCanvas.setBackgroundImage(backgroundImage);
				if (old != null && !old.isDisposed()) {
					old.dispose();
				}
			}

			// Fade trace while hovered from 0: frames paint steps 0..9, then 10 is clamped to 9
			// and no frame is scheduled; unhovered counts down the same way to 0; disabled freezes
			// the step.
			if (enabled) {
				fadeStep += hovered ? 1 : -1;
				if (fadeStep < 0) {
					fadeStep = 0;
				} else if (fadeStep > FADE_STEPS) {
					fadeStep = FADE_STEPS;
				} else {
					// Reuses this runnable with its timestamp, so the chain continues only until a
					// newer update replaces the token.
					display.timerExec(FRAME_DELAY_MS, this);
				}
			}
		}
	}
	
	public boolean isExcludeTitle() {
		return this.excludeTitle;
	}
	
	public void setExcludeTitle(boolean val) {
		// The flag is stored even on a disposed button; the text and layout change only when the
		// value actually changed.
		boolean isChanged = this.excludeTitle != val;
		this.excludeTitle = val;
		if (!UiUtils.check(this.titleText)){
			return;
		}
		if (isChanged) {
			this.titleText.setText(getTitle());
			buttonCanvas.getParent().layout(true, true);
		}
	}
	
	public boolean isExcludeDescription() {
		return this.excludeDescription;
	}
	
	public void setExcludeDescription(boolean val) {
		boolean isChanged = this.excludeDescription != val;
		this.excludeDescription = val;
		if (!UiUtils.check(this.buttonCanvas)) {
			return;
		}
		// An excluded description moves into the tooltip; including it again sets the tooltip to
		// an empty string, overwriting any text from setTooltipText.
		if (val) {
			this.buttonCanvas.setToolTipText(description);
		} else {
			this.buttonCanvas.setToolTipText("");
		}
		if (!UiUtils.check(this.descriptionText)) {
			return;
		}
		if (isChanged) {
			this.descriptionText.setText(getDescription());
			buttonCanvas.getParent().layout(true, true);
		}
	}
	
	public void setTooltipText(String tooltip) {
		// Ignored once the canvas is disposed; a later setExcludeDescription call replaces this
		// tooltip.
		if (!UiUtils.check(this.buttonCanvas)) {
			return;
		}
		this.buttonCanvas.setToolTipText(tooltip);
	}
}
