/*
 * Session-based interactive request that tells the receiver which parts of a stored session may be
 * edited: the name, the description and the deletion lock. All three permissions live in one
 * ModificationAbility created in the constructor, and the request's own permission getters and
 * setters forward to it. Every permission starts false, so any one the caller never sets stays
 * denied.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveRequestResponseIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.requests.InteractiveSessionBasedRequest;

import java.util.UUID;

public class EditStoredSessionRequest extends InteractiveSessionBasedRequest {


	private ModificationAbility modificationAbility = null;

	public EditStoredSessionRequest(UUID requestID, InteractiveRequestResponseIdentifier responseID) {
		super(requestID, responseID);
		// Creating the object here means the forwarding methods never meet a null, and nothing
		// reassigns the field afterwards.
		this.modificationAbility = new ModificationAbility();
	}
	
	/**
	 * Returns the live object rather than a copy, so changes made through it show up in this
	 * request's own is- and set- methods.
	 */
	public ModificationAbility getModificationAbility() {
		return modificationAbility;
	}
	
	public boolean isEditingDeletionLockPermitted() {
		return modificationAbility.isEditingDeletionLockPermitted();
	}

	public boolean isEditingDescriptionPermitted() {
		return modificationAbility.isEditingDescriptionPermitted();
	}

	public boolean isEditingNamePermitted() {
		return modificationAbility.isEditingNamePermitted();
	}
	
	/**
	 * These setter names end in Permission while the inner class's setters end in Permitted, but
	 * both write the same flag.
	 */
	public void setEditingDeletionLockPermission(boolean editingDeletionLockPermitted) {
		modificationAbility.setEditingDeletionLockPermitted(editingDeletionLockPermitted);
	}
	
	public void setEditingDescriptionPermission(boolean editingDescriptionPermitted) {
		modificationAbility.setEditingDescriptionPermitted(editingDescriptionPermitted);
	}

	public void setEditingNamePermission(boolean editingNamePermitted) {
		modificationAbility.setEditingNamePermitted(editingNamePermitted);
	}


	/**
	 * this class gives information about the stored session:
	 * <code>name</code> - is the name editable?
	 * <code>description</code> - is the description editable
	 * <code>locked</code> - can the deletion lock be edited
	 */
	public static class ModificationAbility {
		
		/**
		 * Starts false, so editing stays denied unless it is granted.
		 */
		private boolean editingNamePermitted = false;
		private boolean editingDescriptionPermitted = false;
		private boolean editingDeletionLockPermitted = false;

		
		public ModificationAbility() {
			
		}

		public boolean isEditingNamePermitted() {
			return editingNamePermitted;
		}

		public void setEditingNamePermitted(boolean editingNamePermitted) {
			this.editingNamePermitted = editingNamePermitted;
		}

		public boolean isEditingDescriptionPermitted() {
			return editingDescriptionPermitted;
		}

		public void setEditingDescriptionPermitted(boolean editingDescriptionPermitted) {
			this.editingDescriptionPermitted = editingDescriptionPermitted;
		}

		public boolean isEditingDeletionLockPermitted() {
			return editingDeletionLockPermitted;
		}

		public void setEditingDeletionLockPermitted(boolean editingDeletionLockPermitted) {
			this.editingDeletionLockPermitted = editingDeletionLockPermitted;
		}
	}

}
