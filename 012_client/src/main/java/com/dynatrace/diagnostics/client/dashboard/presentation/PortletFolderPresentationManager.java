package com.dynatrace.diagnostics.client.dashboard.presentation;

import com.dynatrace.diagnostics.client.dashboard.RelationSynchronizer;
import com.dynatrace.diagnostics.sdk.dashboard.layout.DashboardLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Knows the folder presentations of the dashboard on screen, in the order they were created, and
 * which of them has the focus; it keeps the dashboard layout's folder relations in step with the
 * workbench's layout.
 */
public class PortletFolderPresentationManager {

	private static final PortletFolderPresentationManager instance = new PortletFolderPresentationManager();

	private final List<PortletFolderPresentation> presentations = new ArrayList<PortletFolderPresentation>();
	private PortletFolderPresentation activePresentation;
	private final RelationSynchronizer relationSynchronizer = new RelationSynchronizer();

	private PortletFolderPresentationManager() {
	}

	public static PortletFolderPresentationManager getInstance() {
		return instance;
	}

	public synchronized void registerPresentation(PortletFolderPresentation presentation) {
		if (!presentations.contains(presentation)) {
			presentations.add(presentation);
		}
	}

	/**
	 * A deregistered presentation that had the focus leaves no active presentation.
	 */
	public synchronized void deregisterPresentation(PortletFolderPresentation presentation) {
		presentations.remove(presentation);
		if (activePresentation == presentation) {
			activePresentation = null;
		}
	}

	public synchronized PortletFolderPresentation[] getPresentations() {
		return presentations.toArray(new PortletFolderPresentation[presentations.size()]);
	}

	public synchronized PortletFolderPresentation getActivePresentation() {
		return activePresentation;
	}

	public synchronized void setActivePresentation(PortletFolderPresentation presentation) {
		this.activePresentation = presentation;
	}

	public RelationSynchronizer getRelationSynchronizer() {
		return relationSynchronizer;
	}

	/**
	 * Takes the folders' relations from the workbench into the layout (unless the synchronizer
	 * is switched off).
	 */
	public void updateRelations(DashboardLayout layout) {
		relationSynchronizer.update(layout);
	}
}
