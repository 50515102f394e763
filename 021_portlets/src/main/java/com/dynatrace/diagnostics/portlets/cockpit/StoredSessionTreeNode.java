/*
 * A session node for a recorded session, with its icon chosen from the recording type and from
 * whether stored sessions are being worked on. It cannot be copied or pasted onto, needs only the
 * stored-session delete permission, and uses ":STORED:" in its identifier. The session node's
 * suffix-based similarity check therefore still matches it. compareTo sorts stored sessions by
 * recording type, then by name ignoring case, then by start time.
 */
package com.dynatrace.diagnostics.portlets.cockpit;

import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public class StoredSessionTreeNode extends SessionReferenceTreeNode {

	StoredSessionTreeNode(StoredSessionReference storedSessionReference, boolean isWorkingOnStoredSessions) {
		// No image yet; the constructor chooses it from the branches below.
		super(storedSessionReference, null);
		// recording type 1 marks an incident session
		if (storedSessionReference.getRecordingType() == StoredSessionReference.RECORDING_INCIDENT) {
			setImage(ImageManager.instance().getImageReference("incident.png"));
		} else if (isWorkingOnStoredSessions) {
			setImage(ImageManager.instance().getImageReference("session_st.gif"));
		} else {
			setImage(ImageManager.instance().getImageReference("session_off.gif"));
		}
	}

	StoredSessionReference getStoredSessionReference() {
		// Safe to cast because the constructor only accepts a StoredSessionReference.
		return (StoredSessionReference) getSessionReference();
	}

	@Override
	public Transfer getCopyTransfer() {
		// cannot copy stored sessions
		return null;
	}

	@Override
	public Transfer[] getPasteTransfers(ApplicationConfig applicationConfig) {
		// cannot paste onto stored sessions
		return null;
	}


	/**
	 * @see com.dynatrace.diagnostics.portlets.cockpit.CockpitNewTreeNodeInterface#paste(com.dynatrace.diagnostics.server.shared.ApplicationConfig, java.lang.Object, boolean)
	 */
	@Override
	public void paste(ApplicationConfig applicationConfig, Object object, boolean isDrag) {
		// do nothing
	}
	
	@Override
	public List<Permission> getDeletePermissions() {
		List<Permission> perm = new ArrayList<Permission>(1);
		perm.add(Permission.DeleteStoredSession);
		return perm;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.cockpit.SessionReferenceTreeNode#getName()
	 */
	@Override
	public String getName() {
		return getSessionReference().getAlias();
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.cockpit.SessionReferenceTreeNode#getUniqueIdentifier()
	 */
	@Override
	public String getUniqueIdentifier() {
		// Example: parent "P" and session id 7 give "P:STORED:7", which isIdenticalTarget matches
		// for any identifier starting with it.
		return getParentCockpitTreeNode().getUniqueIdentifier() + ":STORED:"
				+ getSessionReference().getUniqueSessionId();
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(TreeNodeInterface o) {
		StoredSessionReference s1 = getStoredSessionReference();
		// Needs o to be a StoredSessionTreeNode; any other node type throws ClassCastException.
		StoredSessionReference s2 = ((StoredSessionTreeNode) o).getStoredSessionReference();
		// A lower recording type sorts first.
		if (s1.getRecordingType() < s2.getRecordingType()) {
			return -1;
		} else if (s1.getRecordingType() > s2.getRecordingType()) {
			return 1;
		} else {
			// same recording type: compare names, then start times
			if (getName().compareToIgnoreCase(o.getName()) < 0) {
				return -1;
			} else if (getName().compareToIgnoreCase(o.getName()) > 0) {
				return 1;
			} else {
				if (s1.getStartTime() < s2.getStartTime()) {
					return -1;
				} else if (s1.getStartTime() > s2.getStartTime()) {
					return 1;
				} else {
					// Zero only when type, name ignoring case, and start time are all equal.
					return 0;
				}
			}
		}
	}
}
