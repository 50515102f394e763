package com.dynatrace.diagnostics.sdk.ui.utils;

import com.dynatrace.diagnostics.sdk.ClientUtils;
import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Only for custom borders, prefer to use SWT.BORDER style whenever possible.
 * 
 */
public class BorderPainter {

	/**
	 * Create listeners on given control, which will draw a border around it (all four sides).
	 * 
	 * @param control
	 *            Attach listeners to this control.
	 * @param color
	 *            The color to use.
	 */
	public static void addBorder(final Control control, final Color color) {
		BorderPainter.addBorder(control, color, true, true, true, true);
	}

	/**
	 * Create listeners on given control, which will draw a border around it. The border is dependent on dark mode setting.
	 * 
	 * @param control
	 *            Attach listeners to this control.
	 * @param color
	 *            The color to use for normal mode.
	 * @param darkModeColor
	 *            Additional color used for dark mode.
	 */
	public static void addBorder(final Control control, final Color color, final Color darkModeColor) {
		BorderPainter.addBorder(control, color, darkModeColor, true, true, true, true);
	}

	/**
	 * Create listeners on given control, which will draw a border around it.
	 * 
	 * @param control
	 *            Attach listeners to this control.
	 * @param color
	 *            The color to use.
	 * @param left
	 *            Draw left side of border (start).
	 * @param right
	 *            Draw right side of border (end).
	 * @param top
	 *            Draw top side of border (below the tab).
	 * @param bottom
	 *            Draw bottom side of border.
	 */
	public static void addBorder(final Control control, final Color color, boolean left, boolean right, boolean top, boolean bottom) {
		// The same color is used in dark mode, so these borders do not change with the mode.
		BorderPainter.addBorder(control, color, color, left, right, top, bottom);
	}

	public static void addBorder(final Control control, final Color color, final Color darkColor, final boolean left, final boolean right, final boolean top, final boolean bottom) {
		// Each call adds another paint listener; adding a border twice draws it twice.
		control.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Only width and height are used; the lines are drawn in the control's own
				// coordinates starting at 0,0.
				Rectangle rect = control.getBounds();
				// The mode is checked on every paint, so switching dark mode takes effect on the
				// next repaint without adding the listener again.
				if (ClientUtils.getTheme().isDarkMode()) {
					event.gc.setForeground(darkColor);
				} else {
					event.gc.setForeground(color);
				}
				// The last pixel row is height - 1. With height 20 and a bottom border, the sides
				// end at y 19 where the bottom line lies; without one they run to 20, past the
				// edge.
				int bValue = bottom ? rect.height - 1 : rect.height;
				int rValue = right ? rect.width - 1 : rect.width;
				if (left) {
					event.gc.drawLine(0, 0, 0, bValue);
				}
				if (right) {
					event.gc.drawLine(rValue, 0, rValue, bValue);
				}
				if (top) {
					event.gc.drawLine(0, 0, rValue, 0);
				}
				if (bottom) {
					event.gc.drawLine(0, bValue, rValue, bValue);
				}

			}
		});
	}

	/**
	 * Draw composite with border of given color around. You can control which sides of border are drawn.
	 * 
	 * @param parent
	 *            Parent composite
	 * @param style
	 *            (see SWT.*)
	 * @param borderSize
	 *            Width of the border to exclude from any painting other.
	 * @param color
	 *            Color to paint with
	 * @param top
	 *            Draw top side of border (below the tab).
	 * @param bottom
	 *            Draw bottom side of border.
	 * @param left
	 *            Draw left side of border (start).
	 * @param right
	 *            Draw right side of border (end).
	 * @return Controls placed into this composite (or the composite itself) should be excluded from all the scroll bars and other decorations.
	 *         It will be drawn with a simple border.
	 */
	static public Composite createCustomBorderComposite(final Composite parent, int style, final int borderSize, final Color color, boolean top, boolean bottom, boolean left, boolean right) {
		Composite composite = new Composite(parent, style);
		// The margins keep children off the border. With borderSize 1 on all sides, left is 1,
		// right 2, top 1 and bottom 2, because the right and bottom margins double when the
		// opposite side is drawn too.
		GridLayout gl = GridLayoutFactory.fillDefaults().extendedMargins(left ? borderSize : 0, right ? borderSize * (left ? 2 : 1) : 0, top ? borderSize : 0, bottom ? borderSize * (top ? 2 : 1) : 0).create();
		composite.setLayout(gl);
		BorderPainter.addBorder(composite, color, left, right, top, bottom);
		return composite;
	}

	static public Composite createCustomBorderComposite(final Composite parent, int style, final int borderSize, final Color color) {
		return BorderPainter.createCustomBorderComposite(parent, style, borderSize, color, true, true, true, true);
	}

	// draws a fading shadow along the bottom and right-hand edge
	private static void addDropShadowListener(final Control control, final Color color) {
		control.addListener(SWT.Paint, new Listener() {
			@Override
			public void handleEvent(Event event) {
				int topBottomBorder = 4;
				// The painted shadow is always 5 pixels wide here; only the layout margin in
				// createDropShadowComposite follows its thickness argument.
				int rightLeftBorder = 4;
				int shadow = 5;
				Rectangle rect = control.getBounds();
				event.gc.setForeground(color);

				final int leftStart = 0 + rightLeftBorder, topStart = 0 + topBottomBorder;
				final int rightEnd = rect.width;
				final int bottomEnd = rect.height;
				for (int i = 0; i < shadow; i++) {
					final int hEnd = rightEnd - shadow + i;
					final int hStart = bottomEnd - shadow + i;
					final int vStart = rightEnd - shadow + i;
					final int vEnd = bottomEnd - shadow + i;
					// The alpha fades by 255 / 5 = 51 per step: 255, 204, 153, 102, 51. Each line
					// lies one pixel further out and is fainter.
					event.gc.setAlpha(255 - (255 / shadow) * i);
					// With width 100 and height 60, the bottom lines fill rows 55 to 59 and the
					// right lines fill columns 95 to 99, each starting 4 pixels in from the left
					// or top.
					event.gc.drawLine(leftStart, hStart, hEnd - 1, hStart);
					event.gc.drawLine(vStart, topStart, vStart, vEnd - 1);
				}
			}
		});
	}

	/**
	 * Draw light-gray shadow under bottom and right-hand edge of given composite.
	 * 
	 * @param parent
	 *            Parent composite
	 * @param style
	 *            (see SWT.*)
	 * @param thickness
	 *            Width of the shadow along bottom and right edges.
	 * @param color
	 *            Color to paint with
	 * @return this composite will draw shadow
	 */
	static public Composite createDropShadowComposite(final Composite parent, int style, final int thickness, final Color color) {
		Composite composite = new Composite(parent, style);
		GridLayout gl = GridLayoutFactory.fillDefaults().extendedMargins(0, thickness, 0, thickness).create();
		composite.setLayout(gl);
		BorderPainter.addDropShadowListener(composite, color);
		return composite;
	}

	static public Composite createDefaultDropShadowComposite(final Composite parent, int style) {
		// The 5-pixel margin matches the fixed shadow width painted by addDropShadowListener; the
		// color comes from a local manager created on parent.
		return BorderPainter.createDropShadowComposite(parent, style | SWT.DOUBLE_BUFFERED, 5, ColorManager.getInstance().createLocalManager(parent).getSwtColor(RgbColor.createInstance(245, 245, 245)));
	}
}
