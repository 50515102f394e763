/*
 * Draws a clickable button-like panel: an icon and read-only text on a container whose background
 * is a vertical gradient image painted for the current state. Mouse listeners on both the
 * container and the icon change the hovered, mouse-pressed and selected flags, and each setter
 * repaints through updateBackground. Colors come from a Style that wraps a theme, set at
 * construction to the client's default theme. The background image is rebuilt on each resize and
 * state change, and the last one is disposed along with the container.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.MouseUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;

public final class ZeroButton extends Composite {

	private final Composite container;
	private StyledText styledText;
	private Display display;
	
	private Image backgroundImage;
	private boolean selected = false;
	private boolean hovered = false;
	private boolean mousePressed;
	private Label icon;
	private Style style;
	
	/**
	 * Adapter that exposes only the theme colors this button uses. Because the constructor rejects
	 * a null theme, every getter can delegate without checks.
	 */
	public static class Style {
		private AbstractTheme theme;
		
		public Style(AbstractTheme theme) {
			if (theme == null){
				throw new IllegalArgumentException("'theme' is null.");
			}
			
			this.theme = theme;
		}
		
		public Color getZeroDashboardBorder() {
			return this.theme.getZeroDashboardBorder();
		}
		
		public Color getZeroDashboardForegroundIdle() {
			return this.theme.getZeroDashboardForegroundIdle();
		}
		
		public Color getZeroDashboardBackgroundIdle1() {
			return this.theme.getZeroDashboardBackgroundIdle1();
		}
		
		public Color getZeroDashboardBackgroundIdle2() {
			return this.theme.getZeroDashboardBackgroundIdle2();
		}
		
		public Color getZeroDashboardForegroundHovered() {
			return this.theme.getZeroDashboardForegroundHovered();
		}
		
		public Color getZeroDashboardBackgroundHovered1() {
			return this.theme.getZeroDashboardBackgroundHovered1();
		}
		
		public Color getZeroDashboardBackgroundHovered2() {
			return this.theme.getZeroDashboardBackgroundHovered2();
		}
		
		public Color getZeroDashboardForegroundSelected() {
			return this.theme.getZeroDashboardForegroundSelected();
		}
		
		public Color getZeroDashboardBackgroundSelected1() {
			return this.theme.getZeroDashboardBackgroundSelected1();
		}
		
		public Color getZeroDashboardBackgroundSelected2() {
			return this.theme.getZeroDashboardBackgroundSelected2();
		}
		
		public Color getZeroDashboardBackgroundMousePressed1() {
			return this.theme.getZeroDashboardBackgroundMousePressed1();
		}
		
		public Color getZeroDashboardBackgroundMousePressed2() {
			return this.theme.getZeroDashboardBackgroundMousePressed2();
		}
	}
	
	/**
	 * Listeners go to the container and the icon rather than to this composite, so events raised
	 * on those visible children reach the caller. Nothing is registered if the container fails
	 * UiUtils.check.
	 */
	@Override
	public void addListener(int eventType, Listener listener) {
		if (UiUtils.check(this.container)) {
			this.container.addListener(eventType, listener);	
			this.icon.addListener(eventType, listener);
		}
	}
	
	/**
	 * Does not repaint: the new colors appear on the next updateBackground call, such as a hover
	 * change or a resize.
	 */
	public final void setStyle(Style style) {
		this.style = style;
	}
	
	public ZeroButton(Composite parent, int style) {
		super(parent, style);
		
		//Layout on this
		this.setLayout(GridLayoutFactory.fillDefaults().spacing(0, 0).extendedMargins(0, 0, 0, 0).create());
		this.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		this.setStyle(new Style(ClientUtils.getThemeProvider().getThemeDefault()));
		this.setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		
		//Add a composite where the text and image gets displayed on
		this.container = new Composite(this, SWT.NONE);
		this.container.setLayout(GridLayoutFactory.swtDefaults().margins(5, 0).spacing(2, 0).numColumns(2).create());
		this.container.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		
		//Add an image to the left of the text
		this.icon = new Label(this.container, SWT.NONE);
		this.icon.setImage(ImageManager.instance().getImage("toolbar/Icon_Eye.png"));
		this.icon.setLayoutData(GridDataFactory.fillDefaults().hint(20, 20).create());
		
		//Show the button text
		this.styledText = new StyledText(this.container, SWT.NONE);
		this.styledText.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).create());
		// The text widget is disabled, not editable and has no caret, so it acts as a static label
		// inside the button.
		this.styledText.setEnabled(false);
		this.styledText.setEditable(false);
		this.styledText.setCaret(null);
		
		//For normal label, add a mouse adapter
		MouseTrackAdapter trackAdapter = new MouseTrackAdapter() {
			@Override
			public void mouseEnter(MouseEvent event) {
				setHovered(true);
			};
			@Override
			public void mouseExit(MouseEvent event) {
				setHovered(false);
			};
		};
		this.container.addMouseTrackListener(trackAdapter);
		// A left release inside the container selects the button, which also clears the pressed
		// and hovered states. A release elsewhere only drops the pressed and hovered looks,
		// without selecting.
		this.container.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				if(MouseUtils.isLeftMouseButton(event)) {
					setMousePressed(true);
				}
			};
			public void mouseUp(MouseEvent event) {
				if (!MouseUtils.isLeftMouseButtonInside(event, container)){
					setMousePressed(false);
					setHovered(false);
				} else {
					setSelected(true);
				}
			};
		});
		
		icon.addMouseTrackListener(trackAdapter);
		// Mirrors the container handling so a click on the icon acts the same. Here the inside
		// check uses the icon's own bounds.
		icon.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent event) {
				if(MouseUtils.isLeftMouseButton(event)) {
					setMousePressed(true);
				}
			};
			public void mouseUp(MouseEvent event) {
				if (!MouseUtils.isLeftMouseButtonInside(event, icon)){
					setMousePressed(false);
					setHovered(false);
				} else {
					setSelected(true);
				}
			};
		});
		
		//Register resize listener
		final ControlAdapter resizeListener = new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				updateBackground();
			}
		};
		// The background image is sized to this composite, so it must be rebuilt whenever the
		// container is resized.
		this.container.addControlListener(resizeListener);
		
		// Disposes the last background image along with the container. Earlier images are already
		// disposed as updateBackground replaces them.
		this.container.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				container.removeControlListener(resizeListener);
				UiUtils.dispose(backgroundImage);
			}
		});
		
		//Set display
		this.display = this.container.getDisplay();
		
		//Update background	
		updateBackground();
	}

	/**
	 * Paints a gradient image the size of this composite and installs it as the container
	 * background. For the gradient, mouse-pressed wins over hovered, hovered over selected, and
	 * selected over idle, because each later check replaces the earlier pattern. For the text
	 * color, hovered wins over selected and selected over idle; there is no pressed text color.
	 * With a zero width or height no image is made and only a redraw happens.
	 */
	private void updateBackground() {
		if (UiUtils.check(this.container)) {
			//Create backgroundImage
			Point size = this.getSize();
			
			if (size.x > 0 && size.y > 0) {
				
				Pattern gradient = null;
				// The old image is kept until the new one is installed, so the container never
				// holds a disposed image.
				Image tmpBackgroundImage = this.backgroundImage;
				this.backgroundImage = new Image(this.display, size.x, size.y);
				//Create GC
				GC gc = new GC(this.backgroundImage);
				
				try {
					
					final int startX = 0;
					final int startY = 0;
					
					gc.setAntialias(SWT.ON);
					
					//Create gradient pattern
					gradient = this.createGradient(size.y, this.style.getZeroDashboardBackgroundIdle1(), this.style.getZeroDashboardBackgroundIdle2());
					
					// Each override disposes the previous pattern before replacing it, so only one
					// Pattern is still alive when the finally block runs.
					if (this.isSelected()){
						//Create gradient pattern
						UiUtils.dispose(gradient);
						
						gradient = this.createGradient(size.y, this.style.getZeroDashboardBackgroundSelected1(), this.style.getZeroDashboardBackgroundSelected2());
					}
					
					if (this.isHovered()){
						//Create gradient pattern
						UiUtils.dispose(gradient);
						
						gradient = this.createGradient(size.y, this.style.getZeroDashboardBackgroundHovered1(), this.style.getZeroDashboardBackgroundHovered2());
					}
					
					if (this.isMousePressed()) {
						//Create gradient pattern
						UiUtils.dispose(gradient);
						
						gradient = this.createGradient(size.y, this.style.getZeroDashboardBackgroundMousePressed1(), this.style.getZeroDashboardBackgroundMousePressed2());
					}
					
					//Set background and fill rect
					gc.setBackgroundPattern(gradient);
					gc.fillRectangle(startX, startY, size.x, size.y);
					
					styledText.setForeground(this.style.getZeroDashboardForegroundIdle());
					if (this.isSelected()) {
						styledText.setForeground(this.style.getZeroDashboardForegroundSelected());
					}
					if (this.isHovered()) {
						styledText.setForeground(this.style.getZeroDashboardForegroundHovered());
					}
					
				} finally {
					// The GC and the final pattern are disposed even if painting throws. The image
					// itself is kept, because it becomes the container background.
					UiUtils.dispose(gc);
					UiUtils.dispose(gradient);
				}
				
				this.container.setBackgroundImage(this.backgroundImage);
				
				//Dispose resources
				UiUtils.dispose(tmpBackgroundImage);
			}
			
			redraw();
		}
	}

	/**
	 * Vertical gradient from c1 at the top to c2 at row y. With y equal to the height, say 30, the
	 * two colors blend across all 30 pixel rows.
	 */
	private Pattern createGradient(int y, Color c1, Color c2) {
		return new Pattern(this.display, 0, 0, 0, y, c1, c2);
	}
	
	public boolean isMousePressed() {
		return this.mousePressed;
	}

	/**
	 * Repaints at once, so the pressed gradient shows while the button is held down.
	 */
	public void setMousePressed(boolean mousePressed) {
		this.mousePressed = mousePressed;
		updateBackground();
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	/**
	 * Clearing the pressed and hovered states after a click lets the selected gradient show at
	 * once. Each of the two setters repaints, so this call repaints twice.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
		setMousePressed(false);
		setHovered(false);
	}
	
	public boolean isHovered() {
		return hovered;
	}
	
	public void setHovered(boolean hovered) {
		this.hovered = hovered;
		updateBackground();
	}
	
	/**
	 * Also passed to the text widget, since that widget draws the visible label.
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		
		this.styledText.setFont(font);
	}
	
	public void setText(String text){
		this.styledText.setText(text);
	}
	
	public void setIcon(String path){
		Image image = ImageManager.instance().getImage(path);
		this.icon.setImage(image);
	}
	
	public void setTooltip(String tooltip){
		this.container.setToolTipText(tooltip);
	}
}
