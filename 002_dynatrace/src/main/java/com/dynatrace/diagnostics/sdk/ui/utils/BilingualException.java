package com.dynatrace.diagnostics.sdk.ui.utils;

/**
 * Base class for exceptions which provide a localized message as well as an English one. The message is kept as a template
 * with parameters (see {@link BilingualMessage}), so that it can be rendered in the local language of the user or in English.
 * 
 */
public abstract class BilingualException extends Exception {

    private static final long serialVersionUID = 1L;
    /**
     * Must not be null: every message getter below dereferences it.
     */
    final private BilingualMessage errorMessage;

    public BilingualException(BilingualMessage errorMessage, Throwable t) {
        // The cause goes to the superclass, but the text always comes from errorMessage, never
        // from the cause.
        super(t);
        this.errorMessage = errorMessage;
    }

    public BilingualException(BilingualMessage errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Get the message in the local language.
     *
     * @return the message in the local language.
     */
    @Override
    public final String getLocalizedMessage() {
        return errorMessage.getLocalizedMessage();
    }

    /**
     * Get the english version of the message.
     * 
     * @return the message in English.
     */
    @Override
    public final String getMessage() {
        // Exception.getMessage returns English while getLocalizedMessage returns the local
        // language; both are final so subclasses cannot split them.
        return errorMessage.getEnglishMessage();
    }

    /**
     * Get the message with all parameters substituted into the place holders but otherwise untranslated.
     * 
     * @return the merged message template.
     */
    public final String getSerializationMessage() {
        return errorMessage.getSerializationMessage();
    }

    public BilingualMessage getErrorMessage() {
        return errorMessage;
    }

}
