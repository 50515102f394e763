package com.dynatrace.diagnostics.sdk.ui.components;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;

/**
 * A control wrapper over any composite and item type, as the summary tooltip takes it.
 */
public interface ExtendedControlWrapperInterface extends ControlWrapperInterface<Composite, Item> {
}
