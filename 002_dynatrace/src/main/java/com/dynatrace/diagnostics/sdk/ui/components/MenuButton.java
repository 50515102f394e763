/*
 * Draws a clickable menu button by rendering an icon, a text and, while hovered, a gradient fill,
 * rounded border and down arrow into an off-screen image that becomes the canvas background. Every
 * repaint goes through paintButton, which the constructor, setHovered and setIcon call; it also
 * grows the size and the grid hints to fit the content. A left click inside places the attached
 * menu just below the button and toggles it, using the control recorded when the menu was last
 * hidden.
 */
package com.dynatrace.diagnostics.sdk.ui.components;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorConstants;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.utils.MouseUtils;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class MenuButton extends Canvas {
	private static final int PADDING = 6;
	private static final int CORNER_RADIUS = 5;
	private static final int ARROW_WIDTH = 3;
	/**
	 * Control under the cursor when the menu was last hidden, or null; the click handler reads it
	 * to tell a closing click on this button from any other click.
	 */
	private Control lastMenuControl = null;

	private AbstractTheme theme;
	private Device display;

	private boolean hovered;
	private Point size;

	private Image backBuffer;
	private Image icon;
	private String text;

	public MenuButton(Composite parent, int style, Image icon, String text) {
		super(parent, style);
		this.icon = icon;
		// Starts at 1x1 so the first paintButton call grows it to fit the icon and text and writes
		// the result into the grid hints.
		this.size = new Point(1, 1);
		this.text = text;	
		
		this.display = ClientUtils.getDisplay();
		this.theme = ClientUtils.getThemeProvider().getThemeDefault();
		
		this.setLayoutData(GridDataFactory.fillDefaults().align(SWT.RIGHT, SWT.CENTER).hint(size).create());
		
		paintButton();
		
		this.addMouseTrackListener(new MouseTrackAdapter() {
			@Override
			public void mouseExit(MouseEvent e) {
				setHovered(false);
				setCursor(ClientConstants.CURSOR_ARROW);
			}

			@Override
			public void mouseEnter(MouseEvent e) {
				setHovered(true);
				setCursor(ClientConstants.CURSOR_HAND);
			}
		});
		
		addMouseListener(new MouseAdapter() {
			private boolean open = false;

			@Override
			public void mouseUp(MouseEvent e) {
				if(MouseUtils.isLeftMouseButtonInside(e, MenuButton.this)) {
					final Menu menu = getMenu();
					if (menu != null) {
						// Menu opens 2 pixels below the button's bottom-left corner, in display
						// coordinates.
						menu.setLocation(MenuButton.this.toDisplay(0, getSize().y + 2));
						open = !open;
						
						// Only a click right after the menu was hidden over this button, with the
						// toggle flipping to false, keeps the menu closed; in every other case it
						// opens.
						if(lastMenuControl == null) {
							open = true;
						} else {
							if(!lastMenuControl.equals(MenuButton.this)) {
								if(!open) {
									open = true;
								}
							}
						}
						menu.setVisible(open);
					}
				}
			}
		});
	}
	
	@Override
	public void setMenu(Menu menu) {
		super.setMenu(menu);
		
		// Null only clears the menu; no hide listener is added.
		if (menu == null) {
			return;
		}
		
		menu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuHidden(MenuEvent e) {
				if(!UiUtils.check(e.display)) {
					lastMenuControl = null;
				} else {
					lastMenuControl = e.display.getCursorControl();
				}
			}
		});
	}

	private Pattern createGradient(int height, Color color1, Color color2) {
		if (!UiUtils.check(color1) || !UiUtils.check(color2)) {
			return null;
		}
		return new Pattern(display, 0, 0, 0, height, color1, color2);
	}

	private void paintButton() {
		if (!UiUtils.check(this)) {
			return;
		}

		// A buffer at the current size has to exist first, because its GC is what measures the
		// text.
		backBuffer = new Image(display, size.x, size.y);
		GC gc = new GC(backBuffer);
		
		gc.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
		Point textExtent = gc.textExtent(text);
		int textWidth = textExtent.x;
		int textHeight = textExtent.y;

		// Example: 16x16 icon and 60x15 text give minHeight max(26, 25) = 26 and minWidth
		// 24+16+60+3+8 = 111.
		int minHeight = Math.max(icon.getBounds().height + 10, textHeight + 10);
		int minWidth = 4 * PADDING + icon.getBounds().width + textWidth + ARROW_WIDTH + 8;

		// Size only grows, never shrinks. The button's own grid data, set in the constructor, takes
		// the new size as its hints.
		if (minWidth > size.x || minHeight > size.y) {
			GridData gridData = (GridData) getLayoutData();
			
			gridData.widthHint = size.x = minWidth;
			gridData.heightHint = size.y = minHeight;
			
			this.setLayoutData(gridData);
			
			getParent().redraw();
			redraw();

			// the buffer is too small, release it before creating a bigger one
			UiUtils.dispose(gc);
			UiUtils.dispose(backBuffer);
			backBuffer = new Image(display, size.x, size.y);
			gc = new GC(backBuffer);
		}

		Pattern gradient = null;
		try {
			gc.setAntialias(SWT.ON);
			gc.setBackground(theme.getBackgroundColor());
			gc.fillRectangle(0, 0, size.x, size.y);
			if (hovered) {
				gradient = createGradient(size.y, theme.getZeroDashboardBackgroundIdleBreadcrumb2(), theme.getZeroDashboardBackgroundIdleBreadcrumb1());
			}
			gc.setBackgroundPattern(gradient);  
			gc.fillRectangle(1, 1, size.x - 2, size.y - 2);
			if (hovered) {
				gc.setForeground(theme.getZeroDashboardBorder());
				gc.drawRoundRectangle(0, 0, size.x-1, size.y-1, CORNER_RADIUS, CORNER_RADIUS);
			}
			// With the 16-pixel icon and height 26 above, the icon lands at x = 5, y = 5.
			gc.drawImage(icon, (minHeight-icon.getBounds().height)/2, 5);
			
			gc.setFont(ClientConstants.FONT_SYSTEM_NORMAL);
			gc.setForeground(ColorManager.getInstance().getSwtColor(ColorConstants.DARKGRAY));
			gc.drawText(text, 2 * PADDING + icon.getBounds().width, 5, true);
			
			if (hovered) {
				// For the 111x26 example the triangle points are (96,11), (104,11) and (100,17).
				int centerX = size.x - 8 - ARROW_WIDTH;
				int centerY = size.y / 2;
				int arrowWidth = 4;
				int arrowHeight = ARROW_WIDTH;
				gc.setBackground(ColorManager.getInstance().getSwtColor(ColorConstants.DARKGRAY));
				gc.fillPolygon(new int[] {centerX - arrowWidth, centerY - arrowHeight + 1, centerX + arrowWidth, centerY - arrowHeight + 1, centerX, centerY + arrowHeight + 1});
			}
		} finally {
			UiUtils.dispose(gc);
			UiUtils.dispose(gradient);
			// Each paint creates a new buffer, so the previous background image is released before
			// it is replaced.
			UiUtils.dispose(getBackgroundImage());

			setBackgroundImage(backBuffer);
		}
	}
	
	private void setHovered(boolean hovered) {
		this.hovered = hovered;
		paintButton();
	}
	
	/**
	 * Sets icon part of button
	 */
	public void setIcon(Image icon) {
		this.icon = icon;
		paintButton();
	}
}
