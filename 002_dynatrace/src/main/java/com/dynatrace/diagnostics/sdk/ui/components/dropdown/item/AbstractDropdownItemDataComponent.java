/*
 * Base for dropdown rows that carry a data item. The constructor validates its inputs, stores the
 * item and builds a two-column container, then calls createContent so a subclass can fill it.
 * Subclasses report mouse activity through notifyHovered and notifySelected, which pass this
 * component to every registered listener. Equality and hash code depend on the wrapped item alone,
 * so components are compared by the data they show.
 */
package com.dynatrace.diagnostics.sdk.ui.components.dropdown.item;

import com.dynatrace.diagnostics.sdk.ui.components.dropdown.DropdownItem;
import com.dynatrace.diagnostics.sdk.ui.utils.UiUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

abstract class AbstractDropdownItemDataComponent<T> extends AbstractDropdownItemComponent<T> implements IDropdownItemDataComponent<T> {

	private static final Logger logger = Logger.getLogger(AbstractDropdownItemDataComponent.class.getName());

	private final DropdownItem<T> item;

	private final Composite container;

	private final Set<Listener<T>> listeners = new HashSet<>(1);

	public AbstractDropdownItemDataComponent(Composite parent, DropdownItem<T> item) {
		// Rejects a null or disposed parent, a null item, and an item whose text is null or empty;
		// the failure is logged before the exception.
		if (!UiUtils.check(parent) || item == null || StringUtils.isEmpty(item.getText())) {
			logger.severe("Item data component could not be instantiated because one/some of the provided parameters is/are either null, empty or already disposed.");
			throw new IllegalArgumentException();
		}

		// Assigned before createContent runs, so subclasses can call getItem from inside it.
		this.item = item;

		// create control
		container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(3, 1).create());
		// INHERIT_FORCE makes children take the container's background, so a hover colour set on
		// the container shows behind the labels as well.
		container.setBackgroundMode(SWT.INHERIT_FORCE);

		// create content
		createContent(container);
	}

	/**
	 * Called from the superclass constructor, before the subclass's own field initializers run, so
	 * implementations should rely only on the parameter and getItem.
	 */
	protected abstract void createContent(Composite container);

	public final void addListener(Listener<T> listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.add(listener);
			}
		}
	}

	public final void removeListener(Listener<T> listener) {
		if (listener != null) {
			synchronized (listeners) {
				listeners.remove(listener);
			}
		}
	}

	protected final void notifyHovered() {
		synchronized (listeners) {
			for (Listener<T> listener : listeners) {
				listener.hovered(this);
			}
		}
	}

	protected final void notifySelected() {
		synchronized (listeners) {
			for (Listener<T> listener : listeners) {
				listener.selected(this);
			}
		}
	}

	@Override
	public final IDropdownItemComponent.Type getType() {
		return IDropdownItemComponent.Type.DATA;
	}

	@Override
	public final Control getControl() {
		return container;
	}

	@Override
	public final DropdownItem<T> getItem() {
		return item;
	}

	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}

		// incompatible
		if (!(object instanceof AbstractDropdownItemDataComponent)) {
			return false;
		}

		// check if data carrier objects are equal
		AbstractDropdownItemDataComponent<?> component = (AbstractDropdownItemDataComponent<?>) object;
		// Only the items are compared, so two components of different subclasses that wrap equal
		// items are equal.
		return getItem().equals(component.getItem());
	}

	@Override
	public final int hashCode() {
		// Matches equals by hashing the same item.
		return getItem().hashCode();
	}
}
