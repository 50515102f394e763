package com.dynatrace.diagnostics.sdk.ui.utils;

/**
 * Message template with parameters, which can be rendered in the local language, in English or untranslated for serialization.
 * 
 */
public class BilingualMessage {

    private final String messageTemplate;

    private final Object messageParams[];

    // Use newBilingualMessage instead of this
    private BilingualMessage(String messageTemplate, Object... messageParams) {
        this.messageTemplate = messageTemplate;
        // The parameter array is stored by reference, and getErrorMessageParams hands out that
        // same array.
        this.messageParams = messageParams;
    }

    public static BilingualMessage newBilingualMessage(String messageTemplate, Object... messageParams) {
        return new BilingualMessage(messageTemplate, messageParams);
    }

    public final String getLocalizedMessage() {
        // The parameters are merged first, then the whole merged string is localized.
        return LocalizedServerStringsUtil.parseLocalizedServerString(TextUtils.merge(messageTemplate, messageParams));
    }

    public final String getEnglishMessage() {
        // Here only the template is made English before merging, so the parameter values are never
        // passed through englishify.
        return TextUtils.merge(LocalizedServerStringsUtil.englishify(messageTemplate), messageParams);
    }

    public final String getSerializationMessage() {
        // Neither localized nor made English, only merged.
        return TextUtils.merge(messageTemplate, messageParams);
    }

    /**
     * @return the message parameters
     */
    public Object[] getErrorMessageParams() {
        return messageParams;
    }

    /**
     * @return the messageTemplate used when building this message
     */
    public String getMessageTemplate() {
        return messageTemplate;
    }

}
