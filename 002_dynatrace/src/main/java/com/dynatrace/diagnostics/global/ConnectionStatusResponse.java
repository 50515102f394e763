/*
 * Carries the outcome of a connection test as a state, an optional message and an optional
 * response code, all fixed once built. Callers get a Builder from one of the static factories, set
 * the code and message as needed, and call build. toLocalizedString turns the result into user
 * text for a named connection, choosing its pieces by state and response code. The nested enum
 * maps each state to a string id used to store and restore it.
 */
package com.dynatrace.diagnostics.global;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import org.apache.commons.lang3.StringUtils;

/**
 * Data object for the result of a connection test.
 */
@SerializedBy({"com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class ConnectionStatusResponse implements Cloneable {

	// Marks that no response code was given. The Builder starts with this value, and
	// toLocalizedString then leaves out the response-code sentence.
	public static final int RESPONSE_CODE_NOT_SET = -1;

	public enum ConnectionState {
		CONNECTION_OK("conn_established"),
		CONNECTION_FAILED("conn_failed"),
		INTERNAL_ERROR("intern_error"),
		VERSION_CHECK_UNSATISFIED("version_unsatisfied"),
		VERSION_CHECK_FAILED("version_failed;"),
		UNKNOWN("unknown");

		private String serializationId;

		ConnectionState(String serializationId) {
			this.serializationId = serializationId;
		}

		public String getSerializationId() {
			return this.serializationId;
		}

		/**
		 * Linear search over all states by exact string match. An unknown or null id ends in
		 * IllegalArgumentException rather than a null return.
		 */
		public static ConnectionState getEnumFromSerializationId(String serializationId) {
			for (ConnectionState state : ConnectionState.values()) {
				if (state.serializationId.equals(serializationId)) {
					return state;
				}
			}
			throw new IllegalArgumentException(TextUtils.merge("The value {0} does not match to an enum of {1}", serializationId, ConnectionState.class.getName()));
		}
	}

	private final int responseCode;
	private final String responseMsg;
	private final ConnectionState connectionState;

	public ConnectionStatusResponse(ConnectionState connectionState, String responseMsg, int responseCode) {
		this.connectionState = connectionState;
		this.responseMsg = responseMsg;
		this.responseCode = responseCode;
	}

	// The factories cover every state except UNKNOWN, which only the public constructor or a
	// directly made Builder can produce.
	public static Builder internalError() {
		return new Builder(ConnectionState.INTERNAL_ERROR);
	}

	public static Builder connectionFailed() {
		return new Builder(ConnectionState.CONNECTION_FAILED);
	}

	public static Builder ok() {
		return new Builder(ConnectionState.CONNECTION_OK);
	}

	public static Builder versionCheckUnsatisfied() {
		return new Builder(ConnectionState.VERSION_CHECK_UNSATISFIED);
	}

	public static Builder versionCheckFailed() {
		return new Builder(ConnectionState.VERSION_CHECK_FAILED);
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public ConnectionState getReponse() {
		return connectionState;
	}

	public boolean connectionSuccessful() {
		return connectionState == ConnectionState.CONNECTION_OK;
	}

	// All fields are final and of immutable types, so the shallow copy from Object.clone needs no
	// further work. The catch cannot run while the class implements Cloneable.
	@Override
	public ConnectionStatusResponse clone() {
		try {
			return (ConnectionStatusResponse) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException("Object cannot be cloned", e);
		}
	}

	public String toLocalizedString(String connectionName, String username) {

		if (connectionSuccessful()) {
			return TextUtils.merge(Messages.ConnectionStatusResponse_SUCCESSFULLY_CONNECTED_STATUS, connectionName);
		}

		// Success and untested states each return a single sentence. Every other state builds the
		// composite error text below.
		if (connectionState == ConnectionState.UNKNOWN) {
			return TextUtils.merge(Messages.ConnectionStatusResponse_CONNECTION_UNTESTED, connectionName);
		}

		boolean versionCheckError = connectionState == ConnectionState.VERSION_CHECK_UNSATISFIED || connectionState == ConnectionState.VERSION_CHECK_FAILED;

		String head = TextUtils.merge(Messages.ConnectionStatusResponse_CONNECTION_ERROR, connectionName);
		// Example: CONNECTION_FAILED with code 401 and user admin gives the error head, the login
		// message for that user and the HTTP part with 401. VERSION_CHECK_FAILED with code 500
		// gives the head and the version message built from responseMsg, but no HTTP part.
		String tail = responseCode == 401 ? loginErrorMessage(username) : null;
		String versionMsg = versionCheckError ? TextUtils.merge(Messages.ConnectionStatusResponse_VERSION_CHECK_ERROR, getResponseMsg()) : null;
		// Pieces that do not apply stay null and are passed to concatSentences as null.
		String http = !versionCheckError && responseCode != RESPONSE_CODE_NOT_SET ? TextUtils.merge(Messages.ConnectionStatusResponse_HTTP_RESPONSE, Integer.valueOf(responseCode)) : null;

		return TextUtils.concatSentences(new String[] {head, tail, versionMsg, http});
	}

	private String loginErrorMessage(String userName) {
		// Null and empty user names both take the no-user-name message.
		if (StringUtils.isEmpty(userName)) {
			return Messages.ConnectionStatusResponse_LOGIN_ERROR_NO_USER_NAME_PROVIDED;
		} else {
			return TextUtils.merge(Messages.ConnectionStatusResponse_LOGIN_ERROR, userName);
		}
	}

	public static class Builder {

		private ConnectionState state;
		/**
		 * Unless set, responseCode stays RESPONSE_CODE_NOT_SET and msg stays null. Each setter
		 * returns the same builder, so calls chain.
		 */
		private int responseCode = RESPONSE_CODE_NOT_SET;
		private String msg;

		public Builder(ConnectionState state) {
			this.state = state;
		}

		public Builder responseCode(int responseCode) {
			this.responseCode = responseCode;
			return this;
		}

		public Builder msg(String msg) {
			this.msg = msg;
			return this;
		}

		/**
		 * Each call creates a new response from the builder's current values, so one builder can
		 * produce several responses.
		 */
		public ConnectionStatusResponse build() {
			return new ConnectionStatusResponse(this.state, this.msg, this.responseCode);
		}
	}
}
