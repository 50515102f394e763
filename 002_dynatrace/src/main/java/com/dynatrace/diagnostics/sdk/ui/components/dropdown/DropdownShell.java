package com.dynatrace.diagnostics.sdk.ui.components.dropdown;

import com.dynatrace.diagnostics.sdk.ui.components.dropdown.item.DropdownItemDataDefaultComponent;
import com.dynatrace.diagnostics.sdk.ui.components.dropdown.item.DropdownItemWarningNoDataComponent;
import com.dynatrace.diagnostics.sdk.ui.components.dropdown.item.DropdownItemWarningNoMatchComponent;
import com.dynatrace.diagnostics.sdk.ui.components.dropdown.item.IDropdownItemComponent;
import com.dynatrace.diagnostics.sdk.ui.components.dropdown.item.IDropdownItemDataComponent;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;

/**
 * Popup shell that stacks item rows in one column with a slider beside them. Hover and select
 * events from data rows are passed on to this shell's own listeners as DropdownItem values.
 */
final class DropdownShell<T> {

	private static final Logger logger = Logger.getLogger(DropdownShell.class.getName());

	private final Shell shell;

	private final Composite itemContainer;

	private final Slider verticalBar;

	private final Set<Listener<T>> listeners = new HashSet<>(1);

	/**
	 * isOpen treats a shell at these zero bounds as not open, even while it is visible.
	 */
	static final Rectangle emptyBounds = new Rectangle(0, 0, 0, 0);

	private String messageNoData;
	private String messageNoMatch;

	public DropdownShell(Shell parent) {
		// Throws IllegalArgumentException if the parent fails UiUtils.check.
		if (!UiUtils.check(parent)) {
			logger.severe("Dropdown component could no be instantiated because its parent Composite is either null or already disposed.");
			throw new IllegalArgumentException();
		}

		// create shell
		shell = new Shell(parent, SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL);
		// Two columns: the item container on the left and the vertical slider on the right.
		shell.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
		// INHERIT_FORCE makes child controls draw with the shell's background.
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		shell.setText(DropdownShell.class.getSimpleName());

		// create composite to display the items in
		itemContainer = new Composite(shell, SWT.NONE);
		itemContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		itemContainer.setLayout(GridLayoutFactory.fillDefaults().margins(1, 1).spacing(0, 0).create());
		itemContainer.setBackground(IDropdownItemComponent.COLOR_BACKGROUND);

		// create slider to enable scrolling of the items if needed
		verticalBar = new Slider(shell, SWT.VERTICAL);
		// The slider grabs only vertical space, so all spare width goes to the item container.
		verticalBar.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

		// give the focus back to the parent shell whenever this shell gets activated
		shell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent event) {
				// Deferred so the parent is activated after this activation event has finished,
				// not from inside it.
				event.display.asyncExec(new Runnable() {
					public void run() {
						parent.setActive();
					}
				});
			}
		});
	}

	public void addListener(Listener<T> listener) {
		if (listener != null) {
			// A null listener is ignored, and a listener already in the set is not added twice.
			// Callbacks run while the set is being iterated under this lock, so a listener must
			// not add or remove listeners from inside a callback.
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(Listener<T> listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	private void notifyHovered(IDropdownItemDataComponent<T> component) {
		synchronized (listeners) {
			for (Listener<T> listener : listeners) {
				listener.hovered(component.getItem());
			}
		}
	}

	private void notifySelected(IDropdownItemDataComponent<T> component) {
		synchronized (listeners) {
			for (Listener<T> listener : listeners) {
				listener.selected(component.getItem());
			}
		}
	}

	/**
	 * Determines whether the shell is opened on the display.
	 * Note that this method returns <code>false</code> as soon as the shell gets
	 * its <code>visible</code> property set to <code>false</code>.
	 */
	public boolean isOpen() {
		if (UiUtils.check(shell)) {
			// Both conditions must hold: a visible shell at zero bounds still counts as closed.
			return !shell.getBounds().equals(emptyBounds) && shell.isVisible();
		}
		return false;
	}

	/**
	 * @return The shell to display the items in.
	 */
	public final Shell getShell() {
		return shell;
	}

	/**
	 * @return The vertical slider of the shell.
	 */
	public Slider getVerticalBar() {
		return verticalBar;
	}

	/**
	 * Sets the visibility of the vertical slider.
	 *
	 * @param visible True to display the slider, false to hide it.
	 */
	public void setVerticalBarVisible(boolean visible) {
		if (UiUtils.check(verticalBar)) {
			// Layout data is replaced together with visibility so that a hidden slider is excluded
			// from the grid and gives its column width back to the items.
			verticalBar.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).exclude(!visible).create());
			verticalBar.setVisible(visible);
		}
	}

	/**
	 * Sets the properties of the scroll bar.
	 *
	 * @param selection  The current value of the scroll bar.
	 * @param minimum    The minimum value of the scroll bar.
	 * @param maximum    The maximum value of the scroll bar.
	 * @param thumb      The thumb value of the scroll bar.
	 * @param increment  The increment value of the scroll bar.
	 * @param pageIncrement The page increment value of the scroll bar.
	 */
	public void setVerticalBarValues(int selection, int minimum, int maximum, int thumb, int increment, int pageIncrement) {
		if (UiUtils.check(verticalBar)) {
			verticalBar.setValues(selection, minimum, maximum, thumb, increment, pageIncrement);
		}
	}

	/**
	 * The wheel count is added straight to the slider selection. Nothing happens while the shell
	 * is not open.
	 */
	public void handleMouseWheelEventCount(int count) {
		if (isOpen() && UiUtils.check(verticalBar)) {
			verticalBar.setSelection(verticalBar.getSelection() + count);
		}
	}

	/**
	 * Adds a dropdown item data component with the provided data to the dropdown shell.
	 * Note that the data item must not be <code>null</code>, otherwise the method
	 * returns silently.
	 *
	 * @param item The data item.
	 */
	public void addItemDataDefault(DropdownItem<T> item) {
		// A null item is ignored. A non-null item whose text is null or empty makes the row
		// constructor throw IllegalArgumentException.
		if (UiUtils.check(itemContainer) && item != null) {
			DropdownItemDataDefaultComponent<T> component = new DropdownItemDataDefaultComponent<T>(itemContainer, item);
			component.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			// Each row forwards its events to this shell's listeners, so shell listeners receive
			// only data rows, never warning rows.
			component.addListener(new IDropdownItemDataComponent.Listener<T>() {
				@Override
				public void hovered(IDropdownItemDataComponent<T> component) {
					notifyHovered(component);
				}
				@Override
				public void selected(IDropdownItemDataComponent<T> component) {
					notifySelected(component);
				}
			});
		}
	}

	public void addItemWarningNoData() {
		if (UiUtils.check(itemContainer)) {
			DropdownItemWarningNoDataComponent<T> component = new DropdownItemWarningNoDataComponent<T>(itemContainer);
			component.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			// Uses the last non-empty message that was set, or null if none has been set.
			component.setText(messageNoData);
		}
	}

	public void addItemWarningNoMatch() {
		if (UiUtils.check(itemContainer)) {
			DropdownItemWarningNoMatchComponent<T> component = new DropdownItemWarningNoMatchComponent<T>(itemContainer);
			component.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
			component.setText(messageNoMatch);
		}
	}

	/**
	 * Sets the text to display in the warning item
	 * if no data is available. The text is ignored
	 * if it is either null or empty.
	 *
	 * @param message The text to display.
	 */
	public void setMessageNoData(String message) {
		// Null or empty text keeps the previous message.
		if (StringUtils.isNotEmpty(message)) {
			messageNoData = message;
		}
	}

	/**
	 * Sets the text to display in the warning item
	 * if no matching items could be found. The text is
	 * ignored if it is either null or empty.
	 *
	 * @param message The text to display.
	 */
	public void setMessageNoMatch(String message) {
		if (StringUtils.isNotEmpty(message)) {
			messageNoMatch = message;
		}
	}

	/**
	 * Disposes the current items.
	 */
	public void clear() {
		// Disposes every child row, including warning rows.
		if (UiUtils.check(itemContainer)) {
			for (Control control : itemContainer.getChildren()) {
				control.dispose();
			}
		}
	}

	/**
	 * Listener interface to get notified when a user hovers over or selects
	 * a data item contained in this dropdown shell.
	 *
	 * @param <U> The type of the data item.
	 */
	public interface Listener<U> {

		/**
		 * Method that gets called when the user hovers over a
		 * data item of the shell (not over the scrollbar if one is present
		 * or over the warning messages if present).
		 *
		 * @param item The hovered data item.
		 */
		public void hovered(DropdownItem<U> item);

		/**
		 * Method that gets called when the user selects a data item
		 * of the shell (not the scrollbar if one is present
		 * or the warning messages if present).
		 *
		 * @param item The selected data item.
		 */
		public void selected(DropdownItem<U> item);
	}
}
