package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.sdk.license.ApplicationUEMExhaustion;

/**
 * an {@link ApplicationExhaustionProvider ApplicationExhaustionProvider} allows to check the current
 * {@link ApplicationUEMExhaustion ApplicationUEMExhaustion}.
 */
public abstract class ApplicationExhaustionProvider {

    /**
     * gets the current {@link ApplicationUEMExhaustion ApplicationUEMExhaustion}.
     * 
     * @return the current {@link ApplicationUEMExhaustion ApplicationUEMExhaustion}.
     */
    public abstract ApplicationUEMExhaustion getApplicationExhaustion();

    /**
     * Shortcut method for checking {@code applicationExhaustion.isExhausted(applicationId,type)} on the
     * current {@link ApplicationUEMExhaustion ApplicationUEMExhaustion}
     * 
     * @param applicationId
     *            the application id
     * @param type
     *            the type
     * @return {@link ApplicationUEMExhaustion#isExhausted(String, String)
     *         applicationExhaustion.isExhausted(applicationId,type)} or
     *         {@code false} if {@link #getApplicationExhaustion()} returns
     *         {@code null}
     */
    public boolean isUemVolumeExhausted(String applicationId, String type) {
        // Fetched once per call, so the null check and the lookup use the same exhaustion object.
        ApplicationUEMExhaustion applicationExhaustion = getApplicationExhaustion();
        // With no exhaustion information, the volume is reported as not exhausted instead of
        // failing.
        if (applicationExhaustion == null) {
            return false;
        }

        return applicationExhaustion.isExhausted(applicationId, type);
    }

}
