/*
 * Pastes clipboard content into a system profile once the data provider reports it, then stores
 * the changed profile. The listener acts only on the "PROPERTY_SYSTEM_PROFILE" event and detaches
 * itself on the first such event, so each instance handles at most one delivery. The selected tree
 * node decides which transfer types it accepts and does the pasting for each received object. A
 * static revision id, shared by all instances, keeps a profile revision that was already pasted
 * and stored from being pasted into again.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.dashboard.copypaste.ClipboardAccessor;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.eclipse.swt.dnd.Transfer;

public class PastePropertyChangeListener implements PropertyChangeListener {

	private ClipboardAccessor clipboardAccessor = null;
	private TreeNodeInterface selectedNode = null;
	private SessionReference sessionReference = null;
	private CockpitNewDataProvider dataProvider = null;
	/**
	 * Original revision of the last profile stored here; static so a later listener instance sees
	 * it, volatile because instances may run on different threads.
	 */
	private static volatile UUID lastOriginalSavedRevision = null;

	public PastePropertyChangeListener(ClipboardAccessor clipboardAccessor, TreeNodeInterface selectedNode,
			SessionReference sessionReference, CockpitNewDataProvider dataProvider) {
		super();
		this.clipboardAccessor = clipboardAccessor;
		this.selectedNode = selectedNode;
		this.sessionReference = sessionReference;
		this.dataProvider = dataProvider;
	}

	@Override
	public synchronized void propertyChange(PropertyChangeEvent evt) {
		if (!"PROPERTY_SYSTEM_PROFILE".equals(evt.getPropertyName())) {
			return;
		}
		// Removed before any checks, so even an empty or skipped event ends this listener's work.
		this.dataProvider.removePropertyChangeListener(this);
		@SuppressWarnings("unchecked")
		List<ApplicationConfig> systemProfiles = (List<ApplicationConfig>) evt.getNewValue();
		// No profile delivered: nothing to paste, and the listener is already detached.
		if (systemProfiles == null || systemProfiles.size() == 0) {
			return;
		}
		// Only the first profile in the list is used.
		ApplicationConfig systemProfile = systemProfiles.get(0);
		UUID originalRevision = systemProfile.getOriginalRevision();
		// The same original revision as the last store means this profile was already pasted into,
		// so pasting again would duplicate content.
		if (lastOriginalSavedRevision != null && originalRevision != null
				&& originalRevision.equals(PastePropertyChangeListener.lastOriginalSavedRevision)) {
				return;
		}
		// Other node types get no paste and no store.
		if (this.selectedNode instanceof CockpitNewTreeNodeInterface) {
			CockpitNewTreeNodeInterface sessionContentTreeNode = (CockpitNewTreeNodeInterface) this.selectedNode;
			Transfer[] transfers = sessionContentTreeNode.getPasteTransfers(systemProfile);
			if (transfers == null || transfers.length == 0) {
				return;
			}
			for (Transfer transfer : transfers) {
				// Each accepted transfer type is read separately, so content offered in several
				// formats is pasted once per format.
				Collection<?> receivedObjects = this.clipboardAccessor.receiveUntyped(transfer);

				if (receivedObjects == null) {
					continue;
				}

				for (Object receivedObject : receivedObjects) {
					if (receivedObject == null) {
						continue;
					}
					sessionContentTreeNode.paste(systemProfile, receivedObject, false);
				}
			}
			// Recorded before storing, so a listener that fires during the store already sees this
			// revision.
			lastOriginalSavedRevision = systemProfile.getOriginalRevision();
			this.dataProvider.storeSystemProfile(systemProfile, this.sessionReference);
		}
	}
}
