/*
 * Pairs the outcome of a login check with a user-facing message, in the same way as the account
 * creation result. Instances come only from the two create factories, which take the id's text
 * from a static map filled at class initialization and may add an exception's message after a
 * colon.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.MessageConstants;

import java.util.HashMap;

public class AuthenticationCheckResult {
    public static enum AuthenticationCheckResultId {
        SUCCESS,
        LOGIN_FAILED_ERROR,
        USER_NOT_FOUND_ERROR,
        USER_NOT_CONFIRMED_ERROR,
        EXTERNAL_SYSTEM_ERROR,
        GENERIC_ERROR;
    }

    private static final HashMap<AuthenticationCheckResultId, String> MESSAGE_LOOKUP = new HashMap<AuthenticationCheckResultId, String>();

    private AuthenticationCheckResultId id;
    private String message;

    private AuthenticationCheckResult(AuthenticationCheckResultId id, String message) {
        this.id = id;
        this.message = message;
    }

    public AuthenticationCheckResultId getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public static AuthenticationCheckResult create(AuthenticationCheckResultId id) {
        return create(id, null);
    }

    /**
     * All six enum constants are mapped, so the lookup always finds text; with no exception the
     * message is that text alone.
     */
    public static AuthenticationCheckResult create(AuthenticationCheckResultId id, Exception ex) {
        return new AuthenticationCheckResult(id, MESSAGE_LOOKUP.get(id) + (ex == null ? "" : ": " + ex.getMessage()));
    }

    static {
        // Executed once when the class is initialized; nothing else writes to the map, so each id
        // keeps the message set here.
        MESSAGE_LOOKUP.put(AuthenticationCheckResultId.SUCCESS, MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_SUCCESS);
        MESSAGE_LOOKUP.put(AuthenticationCheckResultId.LOGIN_FAILED_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_LOGIN_FAILED);
        MESSAGE_LOOKUP.put(AuthenticationCheckResultId.USER_NOT_FOUND_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_ACCOUNT_NOT_FOUND);
        MESSAGE_LOOKUP.put(AuthenticationCheckResultId.USER_NOT_CONFIRMED_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_NOT_CONFIRMED);
        MESSAGE_LOOKUP.put(AuthenticationCheckResultId.EXTERNAL_SYSTEM_ERROR, MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_ERROR_EXTERNAL_SYSTEM);
        MESSAGE_LOOKUP.put(AuthenticationCheckResultId.GENERIC_ERROR, MessageConstants.USER_AUTH_CONTROLLER_VERIFICATION_ERROR);
    }
}
