/*
 * Base for actions on a memory dump content selection. run() reads the current tree node selection
 * and the data provider from the subclass, and calls the abstract run(provider, nodes) only when
 * the selection is non-empty and a provider exists; otherwise it does nothing.
 */
package com.dynatrace.diagnostics.portlets.memory;

import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The abstract class that provides handling of memory dump selections.
 */
public abstract class MemoryDumpContentAction extends AbstractAction {
	protected abstract Collection<TreeNodeInterface> getSelection();

	protected abstract MemoryDumpDataProvider<?, ?> getMemoryDumpDataProvider();

	protected abstract void run(MemoryDumpDataProvider<?, ?> dataProvider, List<TreeNodeInterface> nodes);

	public MemoryDumpContentAction(String title) {
		super(title);
	}

	@Override
	public final void run() {
		final Collection<TreeNodeInterface> selection = getSelection();
		if ((selection == null) || selection.isEmpty()) {
			return;
		}

		final MemoryDumpDataProvider<?, ?> dataProvider = getMemoryDumpDataProvider();
		if (dataProvider != null) {
			// The selection is copied into a new list before it is handed to the subclass.
			run(dataProvider, new ArrayList<TreeNodeInterface>(selection));
		}
	}
}
