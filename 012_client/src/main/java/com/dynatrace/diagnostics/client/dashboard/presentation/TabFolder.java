package com.dynatrace.diagnostics.client.dashboard.presentation;

import com.dynatrace.diagnostics.sdk.resources.colors.ColorManager;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolderEvent;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabFolderExAdapter;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.CustomTabItem;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.DesignCustomTabFolder;
import com.dynatrace.diagnostics.sdk.ui.dashboard.presentation.tab.DesignCustomTabItem;
import com.dynatrace.diagnostics.sdk.ui.theme.AbstractTheme;
import com.dynatrace.diagnostics.sdk.ui.theme.TabFolderColorScheme;
import com.dynatrace.diagnostics.util.ui.RgbColor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.presentations.IStackPresentationSite;
import org.eclipse.ui.presentations.StackPresentation;

/**
 * The tab header of a dashlet folder: a {@link DesignCustomTabFolder} with one {@link PartItem}
 * per part. It turns the widget's clicks, drags and menu requests into {@link TabFolderEvent}s
 * and colors the header after the theme and the folder's active state.
 */
public class TabFolder {

	/** width of one header button of the widget, in pixels */
	private static final int BUTTON_SIZE = 16;

	private final DesignCustomTabFolder control;
	private final List<PartItem> items = new ArrayList<PartItem>();
	private final List<TabFolderListener> listeners = new ArrayList<TabFolderListener>(1);
	private final boolean allowMin;
	private final boolean allowMax;
	private int minimumCharacters;
	private boolean unselectedCloseVisible = true;
	private boolean unselectedImageVisible = true;
	private boolean decorationVisible = true;
	/** the header's color while the decoration is off; null hides the header */
	private RgbColor decorationBackground;
	private int activeState = StackPresentation.AS_INACTIVE;
	private int state = IStackPresentationSite.STATE_RESTORED;
	private AbstractTheme theme;
	/** set while tabs are removed, so the widget's own reselection is not reported */
	private boolean ignoreSelection;

	public TabFolder(Composite parent, int style, boolean allowMin, boolean allowMax) {
		this.allowMin = allowMin;
		this.allowMax = allowMax;
		control = new DesignCustomTabFolder(parent, style | SWT.BORDER);
		control.setMinimizeVisible(allowMin);
		control.setMaximizeVisible(allowMax);
		control.addTabFolderListener(new CustomTabFolderExAdapter() {

			@Override
			public void minimize(CustomTabFolderEvent event) {
				fireButton(state == IStackPresentationSite.STATE_MINIMIZED ? TabFolderEvent.EVENT_RESTORE
						: TabFolderEvent.EVENT_MINIMIZE, event);
			}

			@Override
			public void maximize(CustomTabFolderEvent event) {
				fireButton(state == IStackPresentationSite.STATE_MAXIMIZED ? TabFolderEvent.EVENT_RESTORE
						: TabFolderEvent.EVENT_MAXIMIZE, event);
			}
		});
		Listener listener = new Listener() {

			public void handleEvent(Event event) {
				onEvent(event);
			}
		};
		for (int type : new int[] { SWT.Selection, SWT.MouseDown, SWT.MouseUp, SWT.MouseDoubleClick, SWT.MenuDetect, SWT.DragDetect }) {
			control.addListener(type, listener);
		}
	}

	private void onEvent(Event event) {
		switch (event.type) {
		case SWT.Selection:
			if (!ignoreSelection) {
				updateImages();
				Point p = control.toDisplay(event.x, event.y);
				fire(TabFolderEvent.EVENT_TAB_SELECTED, getItem((CustomTabItem) event.item), p.x, p.y);
			}
			break;
		case SWT.MouseDown: {
			Point p = control.toDisplay(event.x, event.y);
			PartItem item = getItem(event.x, event.y);
			// a click in the header behind the tabs lists the tabs the header cannot show
			if (event.button == 1 && item == null && getTabArea().contains(event.x, event.y) && hasHiddenItems()) {
				fire(TabFolderEvent.EVENT_SHOW_LIST, null, p.x, p.y);
			}
			fire(TabFolderEvent.EVENT_GIVE_FOCUS_TO_PART, item, p.x, p.y);
			break;
		}
		case SWT.MouseUp: {
			PartItem item = getItem(event.x, event.y);
			if (event.button == 2 && unselectedCloseVisible && item != null && item != getSelection()) {
				Point p = control.toDisplay(event.x, event.y);
				fire(TabFolderEvent.EVENT_CLOSE, item, p.x, p.y);
			}
			break;
		}
		case SWT.MouseDoubleClick:
			if (event.button == 1 && allowMax && getTabArea().contains(event.x, event.y)) {
				Point p = control.toDisplay(event.x, event.y);
				fire(state == IStackPresentationSite.STATE_MAXIMIZED ? TabFolderEvent.EVENT_RESTORE
						: TabFolderEvent.EVENT_MAXIMIZE, null, p.x, p.y);
			}
			break;
		case SWT.MenuDetect: {
			// menu events come in display coordinates
			Point local = control.toControl(event.x, event.y);
			fire(TabFolderEvent.EVENT_SYSTEM_MENU, getItem(local.x, local.y), event.x, event.y);
			break;
		}
		case SWT.DragDetect: {
			Point p = control.toDisplay(event.x, event.y);
			fire(TabFolderEvent.EVENT_DRAG_START, getItem(event.x, event.y), p.x, p.y);
			break;
		}
		default:
			break;
		}
	}

	private void fireButton(int type, CustomTabFolderEvent event) {
		Point p = control.toDisplay(event.x, event.y);
		fire(type, null, p.x, p.y);
	}

	private void fire(int type, PartItem item, int x, int y) {
		TabFolderEvent e = new TabFolderEvent(type, item, x, y);
		for (TabFolderListener listener : new ArrayList<TabFolderListener>(listeners)) {
			listener.handleEvent(e);
		}
	}

	public void addListener(TabFolderListener listener) {
		listeners.add(listener);
	}

	public DesignCustomTabFolder getControl() {
		return control;
	}

	// ------------------------------- items -------------------------------

	PartItem createItem(int index) {
		PartItem item = new PartItem(this, new DesignCustomTabItem(control, SWT.NONE, index));
		items.add(index, item);
		return item;
	}

	void disposeItem(PartItem item) {
		items.remove(item);
		ignoreSelection = true;
		try {
			item.getTabItem().dispose();
		} finally {
			ignoreSelection = false;
		}
		updateImages();
	}

	public int getItemCount() {
		return items.size();
	}

	public PartItem[] getItems() {
		return items.toArray(new PartItem[items.size()]);
	}

	public int indexOf(PartItem item) {
		return items.indexOf(item);
	}

	private PartItem getItem(CustomTabItem tabItem) {
		for (PartItem item : items) {
			if (item.getTabItem() == tabItem) {
				return item;
			}
		}
		return null;
	}

	/** the tab at the point of the folder's control, or null */
	PartItem getItem(int x, int y) {
		return getItem(control.getItem(new Point(x, y)));
	}

	public PartItem getSelection() {
		return control.isDisposed() ? null : getItem(control.getSelection());
	}

	void setSelection(PartItem item) {
		if (item != null && item != getSelection()) {
			control.setSelection(item.getTabItem());
			updateImages();
		}
	}

	private boolean hasHiddenItems() {
		for (PartItem item : items) {
			if (!item.isShowing()) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------- settings -------------------------------

	/**
	 * The folder is never made narrower than this many characters of its font.
	 */
	public void setMinimumCharacters(int minimumCharacters) {
		this.minimumCharacters = minimumCharacters;
	}

	/**
	 * Whether a middle click closes a tab that is not selected (closing the selected one is up to
	 * the presentation).
	 */
	public void setUnselectedCloseVisible(boolean visible) {
		this.unselectedCloseVisible = visible;
	}

	/** Whether tabs that are not selected show their image. */
	public void setUnselectedImageVisible(boolean visible) {
		this.unselectedImageVisible = visible;
		updateImages();
	}

	boolean isUnselectedImageVisible() {
		return unselectedImageVisible;
	}

	private void updateImages() {
		PartItem selection = getSelection();
		for (PartItem item : items) {
			item.showImage(unselectedImageVisible || item == selection);
		}
	}

	/**
	 * Shows or turns off the header's decoration (border and buttons). Turned off, the header
	 * keeps its tabs painted in the given color, or is hidden when the color is null.
	 */
	public void showDecoration(boolean show, RgbColor background) {
		decorationVisible = show;
		decorationBackground = show ? null : background;
		control.setBorderVisible(show);
		control.setMinimizeVisible(show && allowMin);
		control.setMaximizeVisible(show && allowMax);
		applyColors();
	}

	/** Whether the header takes room above the parts. */
	boolean isHeaderShown() {
		return decorationVisible || decorationBackground != null;
	}

	/** One of the StackPresentation.AS_* states; the header takes the theme's colors for it. */
	public void setActive(int activeState) {
		this.activeState = activeState;
		applyColors();
	}

	/** One of the IStackPresentationSite.STATE_* states; the buttons restore from it. */
	public void setState(int state) {
		this.state = state;
	}

	public void applyTheme(AbstractTheme theme) {
		this.theme = theme;
		control.setTheme(theme);
		applyColors();
	}

	private void applyColors() {
		if (control.isDisposed()) {
			return;
		}
		if (!decorationVisible && decorationBackground != null) {
			Color color = ColorManager.getInstance().getSwtColor(decorationBackground);
			control.setBackground(color);
			control.setSelectionBackground(color);
		} else if (theme != null) {
			TabFolderColorScheme scheme = theme.getTabScheme(activeState);
			if (scheme == null) {
				return;
			}
			setColor(scheme.getBackgroundStyle(), false);
			setColor(scheme.getSelectedBackgroundStyle(), true);
			if (scheme.getSelectedForeground() != null) {
				control.setForeground(ColorManager.getInstance().getSwtColor(scheme.getSelectedForeground()));
			} else if (scheme.getForeground() != null) {
				control.setForeground(ColorManager.getInstance().getSwtColor(scheme.getForeground()));
			}
		}
		control.redraw();
	}

	/** the style's plain color, or the first color of its gradient */
	private void setColor(TabFolderColorScheme.BackgroundStyle style, boolean selected) {
		RgbColor rgb = style.getBackground();
		if (rgb == null && style.getGradientBackground() != null && style.getGradientBackground().length > 0) {
			rgb = style.getGradientBackground()[0];
		}
		if (rgb != null) {
			Color color = ColorManager.getInstance().getSwtColor(rgb);
			if (selected) {
				control.setSelectionBackground(color);
			} else {
				control.setBackground(color);
			}
		}
	}

	// ------------------------------- geometry -------------------------------

	public void layout(boolean changed) {
		control.layout(changed);
	}

	public Point computeSize(int widthHint, int heightHint) {
		Point size = control.computeSize(widthHint, heightHint);
		if (minimumCharacters > 0 && widthHint == SWT.DEFAULT) {
			GC gc = new GC(control);
			int width = gc.textExtent("X").x * minimumCharacters;
			gc.dispose();
			size.x = Math.max(size.x, width);
		}
		return size;
	}

	/** the header, in the folder's control; 0 high while the header is hidden */
	public Rectangle getTabArea() {
		Point size = control.getSize();
		return new Rectangle(0, 0, size.x, isHeaderShown() ? control.getTabHeight() : 0);
	}

	/** the room for the selected part, in the folder's control; the header's too while it is hidden */
	Rectangle getClientArea() {
		Rectangle area = control.getClientArea();
		if (!isHeaderShown()) {
			area.height += area.y;
			area.y = 0;
		}
		return area;
	}

	/** the right end of the header before the buttons, in the folder's control */
	int getHeaderRight() {
		int buttons = (decorationVisible && allowMin ? BUTTON_SIZE : 0) + (decorationVisible && allowMax ? BUTTON_SIZE : 0);
		return Math.max(0, control.getSize().x - buttons);
	}

	/** below the header's left end, in display coordinates */
	public Point getPartListLocation() {
		return control.toDisplay(0, getTabArea().height);
	}

	/** below the selected tab, in display coordinates */
	public Point getSystemMenuLocation() {
		PartItem selection = getSelection();
		if (selection == null) {
			return getPartListLocation();
		}
		Rectangle bounds = selection.getBounds();
		return control.toDisplay(bounds.x, bounds.y + bounds.height);
	}

	/** below the header's right end, in display coordinates */
	public Point getPaneMenuLocation() {
		return control.toDisplay(getHeaderRight(), getTabArea().height);
	}
}
