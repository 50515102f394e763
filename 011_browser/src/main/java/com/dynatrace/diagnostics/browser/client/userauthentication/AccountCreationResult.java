/*
 * Builds the outcome of an account creation attempt: an enum id paired with a user-facing message.
 * Instances come only from the two create factories, which look up the id's text in a static map
 * filled once at class initialization and may append an exception's message. Nothing changes an
 * instance after construction.
 */
package com.dynatrace.diagnostics.browser.client.userauthentication;

import com.dynatrace.diagnostics.browser.client.MessageConstants;

import java.util.HashMap;

public class AccountCreationResult {
    public static enum AccountCreationResultId {
        SUCCESS,
        USER_ALREADY_EXISTS_ERROR,
        INVALID_MAIL_ERROR,
        INVALID_PASSWORD_ERROR,
        REQUIRED_INPUT_MISSING_ERROR,
        SECURITY_ERROR,
        USER_MGMT_ERROR,
        EXTERNAL_SYSTEM_ERROR,
        GENERIC_ERROR;
    }

    /**
     * Filled only by the static block at the end of the class; Java runs that block during class
     * initialization, before any call to create can read the map, so its position below the
     * methods does not matter.
     */
    private static final HashMap<AccountCreationResultId, String> MESSAGE_LOOKUP = new HashMap<AccountCreationResultId, String>();

    private AccountCreationResultId id;
    private String message;

    private AccountCreationResult(AccountCreationResultId id, String message) {
        this.id = id;
        this.message = message;
    }

    public AccountCreationResultId getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public static AccountCreationResult create(AccountCreationResultId id) {
        return create(id, null);
    }

    /**
     * Every enum constant has an entry, so the text always comes from the map; with an exception
     * whose message is "timeout", the result reads as that text followed by ": timeout".
     */
    public static AccountCreationResult create(AccountCreationResultId id, Exception ex) {
        return new AccountCreationResult(id, MESSAGE_LOOKUP.get(id) + (ex == null ? "" : ": " + ex.getMessage()));
    }

    static {
        MESSAGE_LOOKUP.put(AccountCreationResultId.SUCCESS, MessageConstants.USER_AUTH_CONTROLLER_CREATION_SUCCESS);
        MESSAGE_LOOKUP.put(AccountCreationResultId.USER_ALREADY_EXISTS_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_ACCOUNT_EXISTS);
        MESSAGE_LOOKUP.put(AccountCreationResultId.INVALID_MAIL_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_INVALID_EMAIL);
        MESSAGE_LOOKUP.put(AccountCreationResultId.INVALID_PASSWORD_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_INVALID_PASSWORD);
        MESSAGE_LOOKUP.put(AccountCreationResultId.REQUIRED_INPUT_MISSING_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_INPUT_MISSING);
        // SECURITY_ERROR, USER_MGMT_ERROR and GENERIC_ERROR share one message, so callers must use
        // getId to tell them apart.
        MESSAGE_LOOKUP.put(AccountCreationResultId.SECURITY_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR);
        MESSAGE_LOOKUP.put(AccountCreationResultId.USER_MGMT_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR);
        MESSAGE_LOOKUP.put(AccountCreationResultId.EXTERNAL_SYSTEM_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR_EXTERNAL_SYSTEM);
        MESSAGE_LOOKUP.put(AccountCreationResultId.GENERIC_ERROR, MessageConstants.USER_AUTH_CONTROLLER_CREATION_ERROR);
    }
}
