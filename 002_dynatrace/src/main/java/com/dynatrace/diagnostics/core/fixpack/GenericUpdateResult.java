/*
 * Holds the outcome of one update step: a target id, success and restart flags, child results, and
 * an error message kept both as the raw localized key and as English text. Every constructor
 * chains into the six-argument one, which copies the child results into its own list and sets the
 * error message only when one is given. The static factories build failed, successful and parent
 * results. All fields except the two message fields are fixed at construction. equals and hashCode
 * compare the raw message, the restart flag, the child results and the success flag, but not the
 * target id or the English message.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.sdk.ui.utils.BilingualMessage;
import com.dynatrace.diagnostics.sdk.ui.utils.LocalizedServerStringsUtil;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;

import org.apache.commons.lang3.Validate;

public class GenericUpdateResult implements UpdateResult {

	private final boolean restartRequired;
	private final boolean success;
	/**
	 * Stays null until setErrorMessage runs, which writes this field and englishErrorMessage
	 * together.
	 */
	private String rawErrorMessage;
	private final Collection<UpdateResult> subResults;
	private String englishErrorMessage;
	private final String targetId;
	
	public GenericUpdateResult(String targetId, boolean success, boolean restartRequired) {
		this(targetId, success, restartRequired, Collections.<UpdateResult>emptyList());
	}
	
	public GenericUpdateResult(String targetId, boolean success, boolean restartRequired, Iterable<UpdateResult> subResults) {
		// This overload passes a null message, so no error text is set and a successful result can
		// be built safely.
		this(targetId, success, subResults, restartRequired, null);
	}
	
	public GenericUpdateResult(String targetId, boolean success, String errorMessage, boolean restartRequired) {
		this(targetId, success, Collections.<UpdateResult>emptyList(), restartRequired, errorMessage);
	}
	
	public GenericUpdateResult(String targetId, boolean success, Iterable<UpdateResult> subResults, boolean restartRequired, String errorMessage, Object... params) {
		this.targetId = targetId;
		this.restartRequired = restartRequired;
		this.success = success;
		// Copies the iterable into a new list, so the result holds its own list of children.
		this.subResults = Lists.newArrayList(subResults);
		// A non-null message with success set to true makes setErrorMessage throw
		// IllegalArgumentException during construction.
		if (errorMessage != null) {
			setErrorMessage(errorMessage, params);
		}
	}
	
	@Override
	public String getRawErrorMessage() {
		return rawErrorMessage;
	}

	@Override
	public String getLocalizedErrorMessage() {
		return LocalizedServerStringsUtil.parseLocalizedServerString(rawErrorMessage);
		
	}

	@Override
	public String getEnglishErrorMessage() {
		return englishErrorMessage;
	}
	
	@Override
	public final void setErrorMessage(String localizedMessageKey, Object... params) {
		Validate.isTrue(!this.success, "You cannot set an error message for a successful update");
		// The raw form merges the parameters into the key as given. The English form first parses
		// and englishifies the key, then merges the same parameters.
		rawErrorMessage = TextUtils.merge(localizedMessageKey, params);
		englishErrorMessage = TextUtils.merge(
				LocalizedServerStringsUtil.englishify(
						LocalizedServerStringsUtil.parseLocalizedServerString(localizedMessageKey))
				, params);
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public boolean isRestartRequired() {
		return restartRequired;
	}

	@Override
	public boolean isRestartRequiredBySubResults() {
		// Looks only at each child's own restart flag and ignores this result's flag; an empty
		// list gives false.
		for (UpdateResult subResult : subResults) {
			if (subResult.isRestartRequired()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Collection<UpdateResult> getSubResults() {
		// Returns a read-only view of the internal list; it is not a copy.
		return Collections.unmodifiableCollection(subResults);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((rawErrorMessage == null) ? 0 : rawErrorMessage.hashCode());
		// Uses the same 1231 and 1237 constants as Boolean.hashCode.
		result = prime * result + (isRestartRequired() ? 1231 : 1237);
		result = prime * result + ((subResults == null) ? 0 : subResults.hashCode());
		result = prime * result + (success ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because getClass is compared exactly, a subclass instance never equals a
		// GenericUpdateResult.
		if (getClass() != obj.getClass()) {
			return false;
		}
		GenericUpdateResult other = (GenericUpdateResult) obj;
		if (rawErrorMessage == null) {
			if (other.rawErrorMessage != null) {
				return false;
			}
		} else if (!rawErrorMessage.equals(other.rawErrorMessage)) {
			return false;
		}
		if (isRestartRequired() != other.isRestartRequired()) {
			return false;
		}
		if (subResults == null) {
			if (other.subResults != null) {
				return false;
			}
		} else if (!subResults.equals(other.subResults)) {
			return false;
		}
		if (success != other.success) {
			return false;
		}
		return true;
	}

	@Override
	public String getTargetId() {
		return targetId;
	}

	@Override
	public UpdateResultState getResultState() {
		// Only two states are produced; any failure maps to UNKNOWN_ERROR, whatever its message.
		return success ? UpdateResultState.FINE : UpdateResultState.UNKNOWN_ERROR;
	}
	
	public static UpdateResult createUpdateFailedResult(String targetId, String localizedMessageKey, Object... params) {
		// A failed result has no children and never requires a restart.
		return new GenericUpdateResult(targetId, false, Collections.<UpdateResult>emptyList(), false, localizedMessageKey, params);
	}
	
	public static UpdateResult createUpdateFailedResult(String targetId, BilingualMessage msg) {
		// Only the localized text is used, with no parameters, so it is stored as the raw key
		// unchanged.
		return createUpdateFailedResult(targetId, msg.getLocalizedMessage());
	}
	
	public static UpdateResult createSuccessfulUpdateResult(String targetId, boolean restartRequired) {
		return new GenericUpdateResult(targetId, true, restartRequired);
	}
	
	static UpdateResult createResultWithSubResults(String targetId, boolean restartRequired, Iterable<UpdateResult> subResults) {
		// Always marked successful; a parent built here is not marked failed when a child fails.
		return new GenericUpdateResult(targetId, true, restartRequired, subResults);
	}
}
