/*
 * Internal portlet request asking to apply one action to a collection of incidents. Flags say
 * whether a confirm dialog or a modify dialog is shown, and further fields hold the dialog
 * question, user and message. Every field is a plain value set through its setter, and none is
 * checked here.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.core.incidents.IncidentRecord;

import java.util.Collection;
import java.util.UUID;

public class ModifyIncidentsRequest extends InternalPortletRequest {

	/**
	 * Different possible modifications on incidents
	 */
	public enum ModifyIncidentsRequestAction {
		/**
		 * Five actions, one chosen per request.
		 */
		Delete, SetCreated, SetInProgress, SetConfirmed, Add
	}

	/**
	 * Identifies the incidents the action applies to. Null until set.
	 */
	private Collection<IncidentRecord> keys;
	private ModifyIncidentsRequestAction action;
	/**
	 * A primitive that defaults to false, the same default given explicitly to
	 * showModifyIncidentDialog.
	 */
	private boolean showConfirmDialog;
	private boolean showModifyIncidentDialog = false;

	public boolean isShowModifyIncidentDialog() {
		return showModifyIncidentDialog;
	}

	public void setShowModifyIncidentDialog(boolean showModifyIncidentDialog) {
		this.showModifyIncidentDialog = showModifyIncidentDialog;
	}

	private String shortName;
	// question shown in the confirm dialog
	private String confirmDialogQuestion;
	private String confirmUser;
	private String confirmMessage;

	/**
	 * The portlet id and identifier go to InternalPortletRequest, which the response shares
	 * through InternalRequestResponseIdentifier.
	 */
	public ModifyIncidentsRequest(UUID portletId, InternalRequestResponseIdentifier id) {
		super(portletId, id);
	}

	public void setConfirmUser(String confirmUser) {
		this.confirmUser = confirmUser;
	}

	public String getConfirmUser() {
		return confirmUser;
	}

	public void setConfirmMessage(String confirmMessage) {
		this.confirmMessage = confirmMessage;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public Collection<IncidentRecord> getKeys() {
		return keys;
	}

	public void setKeys(Collection<IncidentRecord> keys) {
		this.keys = keys;
	}

	public ModifyIncidentsRequestAction getAction() {
		return action;
	}

	public void setAction(ModifyIncidentsRequestAction action) {
		this.action = action;
	}

	public boolean isShowConfirmDialog() {
		return showConfirmDialog;
	}

	public void setShowConfirmDialog(boolean showConfirmDialog) {
		this.showConfirmDialog = showConfirmDialog;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getConfirmDialogQuestion() {
		return confirmDialogQuestion;
	}

	public void setConfirmDialogQuestion(String confirmDialogQuestion) {
		this.confirmDialogQuestion = confirmDialogQuestion;
	}

}
