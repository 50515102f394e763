/*
 * A filter editor that restricts PurePaths to chosen threads, built on the shared multi-select
 * editor. loadRecords supplies the criterion's known threads as the list to choose from,
 * updateSelection maps the criterion into the list's selection mode and selected values, and
 * applyChanges maps them back.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors;

import com.dynatrace.diagnostics.client.communication.CallListener;
import com.dynatrace.diagnostics.client.communication.CommunicationManagerInterface;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.ThreadFilterCriterion.ThreadEntry;

import java.util.Arrays;
import java.util.Collection;

public class ThreadFilterEditor extends AbstractMultiSelectFilterEditor<ThreadFilterCriterion, ThreadEntry> {

	public ThreadFilterEditor() {
		super(ThreadFilterCriterion.class, "Threads");
	}

	@Override
	protected void loadRecords(final ThreadFilterCriterion filter, final CommunicationManagerInterface communicationManager, final SessionReference sessionReference, final CallListener<Collection<ThreadEntry>> callListener) {
		// just returns the available threads, sorted
		final Collection<ThreadEntry> availableThreads = filter.getAvailableThreads();
		// Sorting uses ThreadEntry's natural order, so ThreadEntry must be Comparable or
		// Arrays.sort throws.
		final ThreadEntry[] sortedArray = availableThreads.toArray(new ThreadEntry[availableThreads.size()]);
		Arrays.sort(sortedArray);
		// The listener is called at once, on the calling thread, with no server round trip, even
		// though a communication manager is passed in.
		callListener.handleReturnValue(Arrays.asList(sortedArray));
	}

	@Override
	protected void updateSelection(final ThreadFilterCriterion filter) {
		// An enabled filter maps to single-selection mode and a disabled one to "all", the same
		// mapping that applyChanges reverses.
		setSelectionMode(filter.isEnabled() ? SelectionMode.single : SelectionMode.all);
		final Collection<ThreadEntry> selectedThreads = filter.getSelectedThreads();
		selectValues(selectedThreads.toArray(new ThreadEntry[selectedThreads.size()]));
	}

	@Override
	public void applyChanges(final ThreadFilterCriterion filterCriterion) {
		// Only single-selection mode enables the filter; the selected threads are stored either
		// way.
		filterCriterion.setEnabled(getSelectionMode() == SelectionMode.single);
		// applies the selected threads to the filter criterion
		final Collection<ThreadEntry> selectedThreads = getSelectedValues();
		filterCriterion.setSelectedThreads(selectedThreads);
	}

	@Override
	public String getContextHelp() {
		return "Only PurePaths where the specified thread is involved (gathered by a thread dump) will be shown.";
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("thread.gif");
	}

	@Override
	public String getText() {
		return "Thread";
	}

}
