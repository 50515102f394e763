/*
 * Flips the deletion lock of the selected stored sessions and sends the changed metadata back
 * through the data provider. A SourceReferenceObserver tracks whether the portlet's source is a
 * server, because the action is enabled only for server sources. The selection must also hold real
 * artifacts, no groups, nothing in progress, and one shared lock state. checkLockTriggerState
 * adjusts the label and icon to offer Lock or Unlock, based on the first non-group artifact.
 */
package com.dynatrace.diagnostics.portlets.session.browser;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.ui.actions.AbstractAction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class ToggleDeletionLockAction extends AbstractAction{

	// data source accessor
	private SelectionProvider		selection	= null;
	private ArtifactDataProvider	dataProvider	= null;

	/**
	 * provides information needed for enabling/disabling toggle lock button 
	 */
	private SourceReferenceObserver		sourceReferenceObserver	= null;

	public ToggleDeletionLockAction(ArtifactDataProvider dataProvider, SelectionProvider selection) {
		super("Toggle Deletion Lock");
		this.dataProvider = dataProvider;
		this.selection = selection;
		if(dataProvider != null) 
			sourceReferenceObserver = new SourceReferenceObserver(dataProvider.getPortletConfig());
		this.setId(this.getClass().getName());
		this.setActionDefinitionId(this.getClass().getName());
	}

	@Override
	public void run() {
		checkEnabledState();
		if (!isEnabled())
			return;

		Set<StoredSessionMetaData> selectedArtifacts = selection.getArtifacts();
		Collection<StoredSessionMetaData> modifiedMetaData = new ArrayList<StoredSessionMetaData>(selectedArtifacts.size());
		// change lock state of each selected element
		for (StoredSessionMetaData metaData : selectedArtifacts) {
			if(metaData == null)
				continue;
			// The flipped lock is set on clone() results rather than on the selected objects. Only
			// those results are sent, and the tree's objects are left as they are.
			metaData = metaData.clone();
			metaData.setDeletionLock(!metaData.isDeletionLocked());
			modifiedMetaData.add(metaData);
		}
		dataProvider.sendModifiedSessions(modifiedMetaData);
	}

	/**
	 * check if button label and icon matches prerequisites
	 */
	public void checkLockTriggerState() {
		if (selection == null)
			return;

		// Only the first artifact is consulted. This is enough because checkEnabledState disables
		// the action whenever lock states differ.
		StoredSessionMetaData storedSession = this.selection.getFirstSelectedNoneGroupArtifact();
		if ((storedSession != null)) {
			setLockActionState(storedSession.isDeletionLocked());
		} else {
			setEnabled(false);
		}
	}

	/**
	 * sets label and icon of action depending on current lock state of artifact 
	 * @param isDeletionLocked
	 */
	private void setLockActionState(boolean isDeletionLocked) {
		// The label offers the opposite of the current state, so a locked artifact shows Unlock.
		if (isDeletionLocked) {
			// locked: offer unlocking
			setText("Unlock");
			setToolTipText("Unlock");
			setImageDescriptor(ImageManager.instance().getImageDescriptor("unlocked.gif"));
		} else {
			// unlocked: offer locking
			setText("Lock");
			setToolTipText("Lock");
			setImageDescriptor(ImageManager.instance().getImageDescriptor("locked.gif"));
		}
	}

	/**
	 * enabling conditions for toggle deletion lock action
	 */
	@Override
	public void checkEnabledState() {
		// The null checks come first. The observer is null when dataProvider is null, and
		// short-circuiting stops isServerSource being reached in that case.
		boolean hasToBeEnabled = this.selection != null && this.dataProvider != null &&
						sourceReferenceObserver.isServerSource() &&
						!this.selection.areGroupsSelected() && 
						this.selection.isArtifactSelected() &&
						!this.selection.hasArtifactInState(SessionMetaDataInterface.State.inprogress);
		if (hasToBeEnabled) {
			// lock state must be the same for each selected entry
			Boolean firstDeletionLock = null;
			for (StoredSessionMetaData artifact : selection.getArtifacts()) {
				if (firstDeletionLock == null) {
					firstDeletionLock = artifact.isDeletionLocked();
					continue;
				} else if (!firstDeletionLock.booleanValue() == artifact.isDeletionLocked()) {
					setEnabled(false);
					return;
				}
			}
		}		
		setEnabled(hasToBeEnabled);
	}
}
