/*
 * Draws a tab folder on a plain composite: a header strip of tabs with optional minimize and
 * maximize-or-pin buttons, above the selected tab's control, or below it with SWT.BOTTOM. Geometry
 * flows from updateTabHeight, which measures the header, to updateItems, which places the buttons,
 * the top right control and every tab, and then to TabFolderLayout and getClientArea, which give
 * the selected control the remaining area. The items array and selectedIndex are shared state that
 * createItem, destroyItem and setSelection keep in step, hiding the old control and sizing the new
 * one. A left click is checked against the buttons first and only then selects the tab under the
 * pointer.
 */
package com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

/**
 * A tab folder drawn on a plain composite: a header row with the tabs and the minimize and
 * maximize (or pin) buttons, and below it the control of the selected tab. Listeners hear the
 * buttons through {@link CustomTabFolderExListener}; selecting a tab sends SWT.Selection with the
 * tab as item.
 */
public class CustomTabFolder extends Composite {

	/** width and height of a header button */
	private static final int BUTTON_SIZE = 16;

	/**
	 * When set, updateItems shows only the selected tab; every other tab gets width 0 and is
	 * marked not showing.
	 */
	protected boolean single;
	protected boolean simple;
	/**
	 * Left inset of the first tab in the header, and the horizontal inset of the client area on
	 * each side.
	 */
	protected int marginWidth;
	/**
	 * Inset of the client area above and below the selected control.
	 */
	protected int marginHeight;
	/**
	 * Extra pixels that updateTabHeight adds to the measured header height.
	 */
	protected int highlightHeader;
	/**
	 * Extra gap after the header: added to the client area's y and taken off its height.
	 */
	protected int highlightMargin;
	/**
	 * Header height as computed by updateTabHeight; every tab and the top right control get this
	 * height.
	 */
	protected int tabHeight;
	/**
	 * Index into items of the selected tab, -1 for none; createItem and destroyItem shift it so it
	 * keeps naming the same tab.
	 */
	protected int selectedIndex = -1;
	/**
	 * Tabs in header order; each insert or removal replaces the whole array.
	 */
	protected CustomTabItem[] items = new CustomTabItem[0];
	/**
	 * Border outline color; when null, onPaint uses the system normal shadow color.
	 */
	protected Color borderColor;
	/** while true, the folder paints nothing */
	protected boolean paintDisabled;

	/**
	 * Taken from SWT.BOTTOM: the header then starts at y = height - tabHeight, and the client area
	 * starts at the top.
	 */
	private final boolean onBottom;
	private boolean borderVisible;
	private boolean minimizeVisible;
	private boolean maximizeVisible;
	private boolean minimizeForMenu;
	private boolean maximizeForPin;
	private boolean pinned;
	private Control topRight;
	private Color selectionBackground;
	/**
	 * Hit and paint area of the minimize button; updateItems rewrites it in place and sets it to
	 * all zeros while the button is hidden.
	 */
	private final Rectangle minimizeRect = new Rectangle(0, 0, 0, 0);
	private final Rectangle maximizeRect = new Rectangle(0, 0, 0, 0);
	/**
	 * Listeners for the header buttons; onMouseDown iterates over a copy of this list.
	 */
	private final List<CustomTabFolderExListener> tabFolderListeners = new ArrayList<CustomTabFolderExListener>(2);

	public CustomTabFolder(Composite parent, int style) {
		// The folder's own style bits are removed before the style reaches Composite; BOTTOM,
		// SINGLE and BORDER are read into fields below.
		super(parent, style & ~(SWT.TOP | SWT.BOTTOM | SWT.FLAT | SWT.CLOSE | SWT.SINGLE | SWT.MULTI | SWT.BORDER));
		onBottom = (style & SWT.BOTTOM) != 0;
		single = (style & SWT.SINGLE) != 0;
		borderVisible = (style & SWT.BORDER) != 0;
		// Goes through super because this class's setLayout ignores every layout, so
		// TabFolderLayout stays the only one.
		super.setLayout(new TabFolderLayout());
		Listener listener = new Listener() {

			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onPaint(event);
					break;
				case SWT.Resize:
					// A new size changes the header width, so the tabs and buttons are placed
					// again before repainting.
					updateItems();
					redraw();
					break;
				case SWT.MouseDown:
					onMouseDown(event);
					break;
				case SWT.MouseHover:
				case SWT.MouseMove:
					// The tooltip follows the tab under the pointer and is cleared (null) over
					// empty header space.
					setToolTipText(_getToolTip(event.x, event.y));
					break;
				default:
					break;
				}
			}
		};
		addListener(SWT.Paint, listener);
		addListener(SWT.Resize, listener);
		addListener(SWT.MouseDown, listener);
		addListener(SWT.MouseHover, listener);
		addListener(SWT.MouseMove, listener);
		// The first measurement always counts as a change because tabHeight starts at 0, so the
		// tabs are placed and the folder is laid out at once.
		updateTabHeight(false);
	}

	// ------------------------------- items -------------------------------

	protected void createItem(CustomTabItem item, int index) {
		// An index equal to the item count appends the tab.
		if (index < 0 || index > items.length) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		// Example: inserting X at index 1 into [A, B, C] copies A, puts X in, and shifts B and C,
		// which gives [A, X, B, C].
		CustomTabItem[] newItems = new CustomTabItem[items.length + 1];
		System.arraycopy(items, 0, newItems, 0, index);
		newItems[index] = item;
		System.arraycopy(items, index, newItems, index + 1, items.length - index);
		items = newItems;
		// In the example above, a selection at 1 (B) becomes 2, so it still names B. The value -1
		// is never shifted, because the index is at least 0.
		if (selectedIndex >= index) {
			selectedIndex++;
		}
		// The new tab may be taller than the others, so the header is measured again.
		updateTabHeight(false);
		updateItems();
		redraw();
	}

	void destroyItem(CustomTabItem item) {
		int index = indexOf(item);
		// A tab that is not in the folder is ignored.
		if (index == -1) {
			return;
		}
		CustomTabItem[] newItems = new CustomTabItem[items.length - 1];
		System.arraycopy(items, 0, newItems, 0, index);
		System.arraycopy(items, index + 1, newItems, index, items.length - index - 1);
		items = newItems;
		Control control = item.getControl();
		if (control != null && !control.isDisposed()) {
			// The removed tab's control is hidden so it no longer covers the client area.
			control.setVisible(false);
		}
		if (selectedIndex == index) {
			// Resetting to -1 first makes setSelection treat the new choice as a change and skip
			// hiding a control at a stale index.
			selectedIndex = -1;
			// the next tab, or the last one, takes the selection
			if (items.length > 0) {
				// The tab that followed the removed one is selected, or the new last tab. Example:
				// remove index 3 of 4, select min(3, 2) = 2. This notifies Selection listeners.
				setSelection(Math.min(index, items.length - 1), true);
			}
		} else if (selectedIndex > index) {
			selectedIndex--;
		}
		updateItems();
		redraw();
	}

	public int getItemCount() {
		checkWidget();
		return items.length;
	}

	public CustomTabItem[] getItems() {
		checkWidget();
		CustomTabItem[] copy = new CustomTabItem[items.length];
		// The caller gets a copy, so changing it leaves the folder's tab order untouched.
		System.arraycopy(items, 0, copy, 0, items.length);
		return copy;
	}

	public CustomTabItem getItem(int index) {
		checkWidget();
		if (index < 0 || index >= items.length) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		return items[index];
	}

	/**
	 * @return the shown tab under the point (folder coordinates), or null
	 */
	public CustomTabItem getItem(Point point) {
		checkWidget();
		for (CustomTabItem item : items) {
			// Tabs hidden by single mode or pushed past the header width are skipped even if their
			// stored bounds contain the point.
			if (item.showing && item.getBounds().contains(point)) {
				return item;
			}
		}
		return null;
	}

	public int indexOf(CustomTabItem item) {
		for (int i = 0; i < items.length; i++) {
			// Matches by identity, not equals.
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------- selection -------------------------------

	public CustomTabItem getSelection() {
		checkWidget();
		return selectedIndex == -1 ? null : items[selectedIndex];
	}

	public int getSelectionIndex() {
		checkWidget();
		return selectedIndex;
	}

	public void setSelection(CustomTabItem item) {
		checkWidget();
		if (item == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// An item that is not in the folder gives -1, which the private setSelection ignores.
		setSelection(indexOf(item), false);
	}

	public void setSelection(int index) {
		checkWidget();
		setSelection(index, false);
	}

	/**
	 * Public setters pass notify false. Mouse clicks and the removal of the selected tab pass
	 * true, which fires SWT.Selection.
	 */
	private void setSelection(int index, boolean notify) {
		if (index < 0 || index >= items.length) {
			return;
		}
		int oldSelectedIndex = selectedIndex;
		// Reselecting the current tab changes no controls and sends no event; the hook is still
		// called with isNewSelection false.
		if (oldSelectedIndex == index) {
			onSelectionChanged(oldSelectedIndex, false);
			return;
		}
		selectedIndex = index;
		if (oldSelectedIndex != -1 && oldSelectedIndex < items.length) {
			Control oldControl = items[oldSelectedIndex].getControl();
			if (oldControl != null && !oldControl.isDisposed()) {
				oldControl.setVisible(false);
			}
		}
		Control control = items[index].getControl();
		if (control != null && !control.isDisposed()) {
			// The new control is sized to the client area before it becomes visible.
			control.setBounds(getClientArea());
			control.setVisible(true);
		}
		// Places the tabs again and repaints so the selected tab is drawn as selected.
		onSelectionChanged(oldSelectedIndex, true);
		if (notify) {
			Event event = new Event();
			// Listeners find the chosen tab in event.item.
			event.item = items[index];
			notifyListeners(SWT.Selection, event);
		}
	}

	/**
	 * Called after each setSelection; isNewSelection is false when the tab was already selected.
	 */
	void onSelectionChanged(int oldSelectedIndex, boolean isNewSelection) {
		if (isNewSelection) {
			updateItems(oldSelectedIndex);
			redraw();
		}
	}

	// ------------------------------- settings -------------------------------

	public void setSingle(boolean single) {
		checkWidget();
		setSingleInternal(single);
	}

	protected void setSingleInternal(boolean single) {
		this.single = single;
		// Changes which tabs show in the header, so the tabs are placed again.
		updateItems();
		redraw();
	}

	public boolean getSingle() {
		return single;
	}

	public void setSimple(boolean simple) {
		checkWidget();
		setSimpleInternal(simple);
	}

	protected void setSimpleInternal(boolean simple) {
		this.simple = simple;
		redraw();
	}

	public boolean getSimple() {
		return simple;
	}

	public void setMarginWidth(int marginWidth) {
		checkWidget();
		setMarginWidthInternal(marginWidth);
	}

	protected void setMarginWidthInternal(int marginWidth) {
		this.marginWidth = marginWidth;
		// layout(true) runs TabFolderLayout, which resizes the selected control to the new client
		// area.
		layout(true);
	}

	public void setMarginHeight(int marginHeight) {
		checkWidget();
		setMarginHeightInternal(marginHeight);
	}

	protected void setMarginHeightInternal(int marginHeight) {
		this.marginHeight = marginHeight;
		layout(true);
	}

	public void setHighlightHeader(int highlightHeader) {
		checkWidget();
		setHighlightHeaderInternal(highlightHeader);
	}

	protected void setHighlightHeaderInternal(int highlight_header) {
		this.highlightHeader = highlight_header;
		// The header height depends on this value; updateTabHeight lays out again only if the
		// height really changes.
		updateTabHeight(false);
	}

	public void setHighlightMargin(int highlightMargin) {
		checkWidget();
		setHighlightMarginInternal(highlightMargin);
	}

	protected void setHighlightMarginInternal(int highlight_margin) {
		this.highlightMargin = highlight_margin;
		layout(true);
	}

	public void setBorderVisible(boolean show) {
		checkWidget();
		// Layout and repaint run only on an actual change.
		if (borderVisible != show) {
			borderVisible = show;
			layout(true);
			redraw();
		}
	}

	public boolean getBorderVisible() {
		return borderVisible;
	}

	public void setMinimizeVisible(boolean visible) {
		checkWidget();
		minimizeVisible = visible;
		updateItems();
		redraw();
	}

	public void setMaximizeVisible(boolean visible) {
		checkWidget();
		maximizeVisible = visible;
		updateItems();
		redraw();
	}

	/**
	 * Whether the minimize button closes a menu (drawn as a cross) rather than minimizing.
	 */
	public void showMinimizeForMenu(boolean show) {
		checkWidget();
		minimizeForMenu = show;
		redraw();
	}

	/**
	 * Whether the maximize button serves as pin: it then toggles the pinned state and sends
	 * pinnedOn/pinnedOff instead of maximize.
	 */
	public void showMaximizeForPin(boolean show) {
		checkWidget();
		maximizeForPin = show;
		redraw();
	}

	public void setPinned(boolean pinned) {
		checkWidget();
		this.pinned = pinned;
		redraw();
	}

	public boolean isPinned() {
		return pinned;
	}

	public Control getTopRight() {
		checkWidget();
		return topRight;
	}

	/**
	 * Sets a control shown at the right end of the header; it must be a child of the folder.
	 */
	public void setTopRight(Control control) {
		checkWidget();
		// The control must already be a child of the folder, because the folder only positions it
		// and does not reparent it.
		if (control != null && control.getParent() != this) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		topRight = control;
		updateItems();
		// The top right control narrows the width left for tabs, so the tabs are placed and the
		// folder is laid out again.
		layout(true);
	}

	public int getTabHeight() {
		checkWidget();
		return tabHeight;
	}

	public Color getSelectionBackground() {
		// With no color set, the system list background is returned.
		return selectionBackground != null ? selectionBackground : getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}

	public void setSelectionBackground(Color color) {
		checkWidget();
		selectionBackground = color;
		redraw();
	}

	@Override
	public void setLayout(Layout layout) {
		// the folder lays out its tabs' controls itself
	}

	// ------------------------------- listeners -------------------------------

	public void addTabFolderListener(CustomTabFolderExListener listener) {
		checkWidget();
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		tabFolderListeners.add(listener);
	}

	public void removeTabFolderListener(CustomTabFolderExListener listener) {
		checkWidget();
		tabFolderListeners.remove(listener);
	}

	private void onMouseDown(Event event) {
		// Only the primary button acts; other buttons fall through without effect.
		if (event.button != 1) {
			return;
		}
		CustomTabFolderEvent folderEvent = new CustomTabFolderEvent(this, null);
		folderEvent.x = event.x;
		folderEvent.y = event.y;
		if (minimizeVisible && minimizeRect.contains(event.x, event.y)) {
			// The copy lets a listener add or remove listeners during the loop without breaking
			// the iteration.
			for (CustomTabFolderExListener listener : copyListeners()) {
				listener.minimize(folderEvent);
			}
			return;
		}
		if (maximizeVisible && maximizeRect.contains(event.x, event.y)) {
			if (maximizeForPin) {
				// The pinned state flips before listeners are told, so pinnedOn arrives after
				// pinning and pinnedOff after unpinning.
				pinned = !pinned;
				redraw();
			}
			for (CustomTabFolderExListener listener : copyListeners()) {
				if (!maximizeForPin) {
					listener.maximize(folderEvent);
				} else if (pinned) {
					listener.pinnedOn(folderEvent);
				} else {
					listener.pinnedOff(folderEvent);
				}
			}
			return;
		}
		CustomTabItem item = getItem(new Point(event.x, event.y));
		if (item != null) {
			// Clicking the tab that is already selected sends no Selection event.
			setSelection(indexOf(item), true);
		}
	}

	private List<CustomTabFolderExListener> copyListeners() {
		return new ArrayList<CustomTabFolderExListener>(tabFolderListeners);
	}

	// ------------------------------- geometry -------------------------------

	/**
	 * Computes the header height from the tabs. Returns true (after relaying out) when it changed,
	 * or always when notify is set.
	 */
	protected boolean updateTabHeight(boolean notify) {
		int oldTabHeight = tabHeight;
		GC gc = new GC(this);
		// The minimum header is one line of text plus padding above and below.
		int height = gc.textExtent(" ").y + 2 * CustomTabItem.PADDING;
		for (CustomTabItem item : items) {
			height = Math.max(height, item.preferredHeight(gc));
		}
		gc.dispose();
		// Example: the tallest tab is 12 and highlightHeader is 2, so max(12, 16) + 2 = 18. The
		// buttons always fit.
		tabHeight = Math.max(height, BUTTON_SIZE) + highlightHeader;
		// Without notify, an unchanged height skips layout and repainting.
		if (!notify && tabHeight == oldTabHeight) {
			return false;
		}
		updateItems();
		layout(true);
		redraw();
		return true;
	}

	protected boolean updateItems() {
		return updateItems(selectedIndex);
	}

	/**
	 * Places the tabs in the header from left to right; with single only the selected tab is
	 * shown. Returns whether any tab moved, resized or changed its showing state.
	 */
	protected boolean updateItems(int oldSelectedIndex) {
		Point size = getSize();
		int buttons = buttonsWidth();
		int headerY = onBottom ? size.y - tabHeight : 0;
		int right = getContentWidth();
		// buttons at the right end, before the top right control
		int bx = Math.max(0, size.x - buttons);
		// Centers the buttons vertically. Example: tabHeight 20 gives by = 2.
		int by = headerY + (tabHeight - BUTTON_SIZE) / 2;
		setRect(minimizeRect, minimizeVisible ? new Rectangle(bx, by, BUTTON_SIZE, BUTTON_SIZE) : null);
		setRect(maximizeRect, maximizeVisible
				? new Rectangle(bx + (minimizeVisible ? BUTTON_SIZE : 0), by, BUTTON_SIZE, BUTTON_SIZE) : null);
		if (topRight != null && !topRight.isDisposed()) {
			Point trSize = topRight.computeSize(SWT.DEFAULT, tabHeight);
			// The top right control sits just left of the buttons and takes the full header
			// height.
			topRight.setBounds(Math.max(0, bx - trSize.x), headerY, trSize.x, tabHeight);
		}
		boolean changed = false;
		GC gc = new GC(this);
		int x = marginWidth;
		for (int i = 0; i < items.length; i++) {
			CustomTabItem item = items[i];
			boolean show = !single || i == selectedIndex;
			int width = show ? item.preferredWidth(gc) : 0;
			// Example: right = 100 and x = 80 for a tab 30 wide, so it is cut to 20. The next tab
			// starts at 100, gets width 0 and is not showing.
			if (show && x + width > right) {
				// a tab that does not fit whole is cut; tabs after it are hidden
				width = Math.max(0, right - x);
				show = width > 0;
			}
			// Any difference from the stored position, size or showing state makes the method
			// return true.
			if (item.showing != show || item.x != x || item.y != headerY || item.width != width || item.height != tabHeight) {
				changed = true;
			}
			item.showing = show;
			item.x = x;
			item.y = headerY;
			item.width = width;
			item.height = tabHeight;
			x += width;
		}
		gc.dispose();
		return changed;
	}

	private static void setRect(Rectangle target, Rectangle source) {
		if (source == null) {
			// The rectangles are final fields, so they are updated in place instead of replaced.
			target.x = target.y = target.width = target.height = 0;
		} else {
			target.x = source.x;
			target.y = source.y;
			target.width = source.width;
			target.height = source.height;
		}
	}

	private int buttonsWidth() {
		return (minimizeVisible ? BUTTON_SIZE : 0) + (maximizeVisible ? BUTTON_SIZE : 0);
	}

	/**
	 * @return the header width left for the tabs
	 */
	int getContentWidth() {
		// The header width minus the buttons, the left tab margin and a visible top right control,
		// never below 0.
		int width = getSize().x - buttonsWidth() - marginWidth;
		if (topRight != null && !topRight.isDisposed() && topRight.getVisible()) {
			width -= topRight.getSize().x;
		}
		return Math.max(0, width);
	}

	@Override
	public Rectangle getClientArea() {
		checkWidget();
		Rectangle area = super.getClientArea();
		int border = borderVisible ? 1 : 0;
		int x = area.x + border + marginWidth;
		// At the top, the content starts below the header; at the bottom, it starts below the
		// border.
		int y = area.y + (onBottom ? border : tabHeight) + marginHeight + highlightMargin;
		int width = area.width - 2 * (border + marginWidth);
		// Example: area 200x150, border 1, marginWidth 2, tabHeight 20, marginHeight 3,
		// highlightMargin 0 gives (3, 23, 194, 123) with the header on top.
		int height = area.height - tabHeight - border - 2 * marginHeight - highlightMargin;
		return new Rectangle(x, y, Math.max(0, width), Math.max(0, height));
	}

	/**
	 * @return the tooltip of the tab under the point, or null
	 */
	protected String _getToolTip(int x, int y) {
		CustomTabItem item = getItem(new Point(x, y));
		return item == null ? null : item.getToolTipText();
	}

	// ------------------------------- painting -------------------------------

	void onPaint(Event event) {
		// While set, paint events draw nothing, so the folder keeps what was last painted.
		if (paintDisabled) {
			return;
		}
		GC gc = event.gc;
		Point size = getSize();
		int headerY = onBottom ? size.y - tabHeight : 0;
		gc.setBackground(getBackground());
		// Clears the header strip before the tabs draw themselves over it.
		gc.fillRectangle(0, headerY, size.x, tabHeight);
		for (int i = 0; i < items.length; i++) {
			// Each tab paints itself from the bounds that updateItems stored, told whether it is
			// the selected one.
			items[i].onPaint(gc, i == selectedIndex);
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
		if (minimizeVisible) {
			Rectangle r = minimizeRect;
			// In menu mode the minimize button is drawn as a cross; otherwise it is a short line
			// near its bottom edge.
			if (minimizeForMenu) {
				gc.drawLine(r.x + 4, r.y + 4, r.x + r.width - 5, r.y + r.height - 5);
				gc.drawLine(r.x + r.width - 5, r.y + 4, r.x + 4, r.y + r.height - 5);
			} else {
				gc.drawLine(r.x + 4, r.y + r.height - 5, r.x + r.width - 5, r.y + r.height - 5);
			}
		}
		if (maximizeVisible) {
			Rectangle r = maximizeRect;
			if (maximizeForPin) {
				// In pin mode a filled dot means pinned and an outline means not pinned; otherwise
				// a square is drawn for maximize.
				if (pinned) {
					gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
					gc.fillOval(r.x + 5, r.y + 5, r.width - 10, r.height - 10);
				} else {
					gc.drawOval(r.x + 5, r.y + 5, r.width - 10, r.height - 10);
				}
			} else {
				gc.drawRectangle(r.x + 4, r.y + 4, r.width - 9, r.height - 9);
			}
		}
		if (borderVisible) {
			gc.setForeground(borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
			// The outline runs along the folder's outer edge; getClientArea keeps one pixel clear
			// for it.
			gc.drawRectangle(0, 0, size.x - 1, size.y - 1);
		}
	}

	/**
	 * Gives the selected tab's control the client area; the size is the largest control's plus the
	 * header.
	 */
	private final class TabFolderLayout extends Layout {

		@Override
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			// The preferred size uses the largest control among all tabs, not just the selected
			// one, so switching tabs does not change it.
			int width = 0;
			int height = 0;
			for (CustomTabItem item : items) {
				Control control = item.getControl();
				if (control != null && !control.isDisposed()) {
					Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
					width = Math.max(width, size.x);
					height = Math.max(height, size.y);
				}
			}
			int border = borderVisible ? 1 : 0;
			width += 2 * (border + marginWidth);
			height += tabHeight + border + 2 * marginHeight + highlightMargin;
			// A given width or height hint replaces the computed value in that direction.
			return new Point(wHint == SWT.DEFAULT ? width : wHint, hHint == SWT.DEFAULT ? height : hHint);
		}

		@Override
		protected void layout(Composite composite, boolean flushCache) {
			// The tabs are placed first, because a size change can move the header when it sits at
			// the bottom.
			updateItems();
			CustomTabItem selection = selectedIndex == -1 ? null : items[selectedIndex];
			Control control = selection == null ? null : selection.getControl();
			if (control != null && !control.isDisposed()) {
				control.setBounds(getClientArea());
			}
		}
	}
}
