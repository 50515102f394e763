package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * runs all {@linkplain AppSpecificCheck}s for one Application.
 */
public class ApplicationCheck extends AbstractCheck {

    private final Application application;
    private final ApplicationConfig systemProfile;
    private final List<AppSpecificCheck> applicationChecks;
    private final String testUrl;

    /**
     * Creates an Application Check from the given parameters.
     * 
     * @param app
     *            the {@linkplain Application} to be checked
     * @param testUrl
     *            the URL to be checked
     * @param appConfig
     *            the appropriate {@linkplain ApplicationConfig} for the given
     *            {@linkplain Application}, or null if there is none.
     * @param agentInfoProvider
     *            an {@linkplain AgentInfoProvider}
     * @param appExhaustionProvider
     *            the {@linkplain ApplicationExhaustionProvider} to use to check the
     *            current UEM exhaustion.
     * @param docLinkProvider
     * 			  {@link DocLinkProvider DocLinkProvider}
     * @param progressCallback
     * 			  {@link ProgressChangeCallback ProgressChangeCallback}
     */
    public ApplicationCheck(Application app, String testUrl, ApplicationConfig appConfig,
            AgentInfoProvider agentInfoProvider, ApplicationExhaustionProvider appExhaustionProvider,
                DocLinkProvider docLinkProvider, ProgressChangeCallback progressCallback,
                HttpHealthCheckRequestFactory requestFactory) {
        // app must not be null: its name becomes this check's name.
        super(app.getName(), null, docLinkProvider, progressCallback);
        this.application = app;
        this.testUrl = testUrl;
        this.systemProfile = appConfig;

        List<AppSpecificCheck> checks = new ArrayList<AppSpecificCheck>();

        // The sub checks run in list order, and the run stops at the first failure, so
        // UEMEnabledCheck gates all the others.
        checks.add(new UEMEnabledCheck(app, appConfig, docLinkProvider, appExhaustionProvider, progressCallback,
				requestFactory));

        // This wrapper is passed on to the later checks as the source of the health-check
        // response, so it must stay ahead of them in the list.
        InjectionCheckWrapper injectionWrapper = new InjectionCheckWrapper(app, testUrl, appConfig,
                    agentInfoProvider, docLinkProvider, progressCallback, requestFactory);
            checks.add(injectionWrapper);

        // version check
        checks.add(new AgentVersionCheck(app, appConfig, docLinkProvider, progressCallback,
                requestFactory, injectionWrapper, agentInfoProvider));

        // delivery
        checks.add(new JavaScriptAgentDeliveryCheck(app, testUrl, appConfig, injectionWrapper,
                agentInfoProvider, docLinkProvider, progressCallback, requestFactory));

        // DynaTrace Monitor Check
        checks.add(new DynaTraceMonitorCheck(app, testUrl, appConfig, docLinkProvider, progressCallback,
                        requestFactory, injectionWrapper, agentInfoProvider, injectionWrapper));

        // Unmodifiable, so callers of getApplicationSpecificChecks cannot change the set or order
        // of sub checks.
        this.applicationChecks = Collections.unmodifiableList(checks);
    }

    @Override
    protected void logMessage(String message, Throwable thrown, boolean logStdErr) {
        super.logMessage((application != null ? "[application '" + application.getName() + "'] " : "") + message,
                thrown, logStdErr);
    }

    @Override
    protected void logMessage(String message, boolean logStdErr) {
        super.logMessage((application != null ? "[application '" + application.getName() + "'] " : "") + message,
                logStdErr);
    }

    @Override
    public CheckStatus runInternal() {

        logMessage("checking application on URL '" + testUrl + "'", true);

        super.fireStatusChanged(
                TextUtils.merge(Messages.ApplicationCheck_MSG_RUNNING, new Object[] { application.getName() }), "",
                CheckStatus.Status.INPROGRESS);

        for (AppSpecificCheck appCheck : getApplicationSpecificChecks()) {
            // Cancellation is only noticed between sub checks, not while one is running.
            if (isCanceled()) {
                return fireCanceled();
            }

            CheckStatus result = appCheck.run();

            // Only PASSED and WARNING let the run go on. Any other result, including SKIPPED or
            // CANCELED, fails the whole application check.
            if (result.getCheckStatus() != CheckStatus.Status.PASSED
                    & result.getCheckStatus() != CheckStatus.Status.WARNING) {
                // The fireFailed override marks the remaining sub checks as skipped or canceled.
                return fireFailed(TextUtils.merge(Messages.ApplicationCheck_MSG_NOK, new Object[] { application.getName() }),
                        "Application config NOT OK.", null);
            }
        }
        return firePassed(TextUtils.merge(Messages.ApplicationCheck_MSG_OK, new Object[] { application.getName() }),
                "Application config OK.");
    }

    public ApplicationConfig getSystemProfile() {
        return systemProfile;
    }

    public int getSize() {
        return getApplicationSpecificChecks().size();
    }

    public Application getApplication() {
        return application;
    }

    /**
     * @return the {@linkplain AppSpecificCheck}s
     */
    public List<AppSpecificCheck> getApplicationSpecificChecks() {
        return applicationChecks;
    }

    /**
     * @return {@linkplain UEMCheckType#APPLICATION_OVERALL}
     */
    @Override
    public UEMCheckType getType() {
        return UEMCheckType.APPLICATION_OVERALL;
    }

    /**
     * @return the URL to be checked
     */
    public String getTestUrl() {
        return testUrl;
    }

    @Override
    protected CheckStatus fireSkipped() {
        // Every sub check is skipped, including ones already complete.
        for (AppSpecificCheck c : getApplicationSpecificChecks()) {
            c.fireSkipped();
        }
        return super.fireSkipped();
    }

    @Override
    protected CheckStatus fireCanceled() {
        // Finished sub checks keep their result. Ones not started are shown as skipped, and
        // running ones as canceled.
        for (AppSpecificCheck c : getApplicationSpecificChecks()) {
            if (c.isComplete()) {
                continue;
            }
            // skip Checks which are still in INIT State.
            if (c.getStatus().getCheckStatus().equals(CheckStatus.Status.INIT)) {
                c.fireSkipped();
            } else {
                c.fireCanceled();
            }
        }

        return super.fireCanceled();
    }

    @Override
    protected CheckStatus fireFailed(String statusMessage, String logMessage, String docuLocator) {
        // Same cleanup as fireCanceled, so no sub check is left pending after a failure.
        for (AppSpecificCheck c : getApplicationSpecificChecks()) {
            if (c.isComplete()) {
                continue;
            }

            if (c.getStatus().getCheckStatus().equals(CheckStatus.Status.INIT)) {
                c.fireSkipped();
            } else {
                c.fireCanceled();
            }
        }

        return super.fireFailed(statusMessage, logMessage, docuLocator);
    }

    /**
     * Helper method to convert an {@linkplain ApplicationCheck} result to a {@linkplain NotificationType}.
     * <br>The number of failed, warning and skipped sub checks is counted, all other states are ignored. Then, accordingly:
     * <ul>
     * <li> &gt; 0 failed =&gt; NotificationType.ERROR
     * <li> else if (&gt; 0 warnings) =&gt; NotificationType.WARN
     * <li> else if (&gt; 0 skipped) =&gt; NotificationType.SKIPPED
     * <li> else (everything else): NotificationType.OK
     * </ul>
     * 
     * @param check
     *            the {@linkplain ApplicationCheck} to be processed
     * @return a {@linkplain NotificationType} according to the sub {@linkplain AppSpecificCheck}s status.
     */
    public static NotificationType getNotificationType(ApplicationCheck check) {
        // ERROR > WARN > SKIPPED > OK
        int failed = 0, warn = 0, skipped = 0;

        // Any status other than FAILED, WARNING and SKIPPED, e.g. PASSED or CANCELED, is not
        // counted. Example: PASSED, WARNING and SKIPPED give WARN. All PASSED or all CANCELED
        // gives OK.
        for (AppSpecificCheck c : check.getApplicationSpecificChecks()) {
            switch (c.getStatus().getCheckStatus()) {
            case FAILED:
                ++failed;
                break;
            case WARNING:
                ++warn;
                break;
            case SKIPPED:
                ++skipped;
                break;
			default:
				break;
            }
        }

        if (failed > 0) {
            return NotificationType.ERROR;
        } else if (warn > 0) {
            return NotificationType.WARN;
        } else if (skipped > 0) {
            return NotificationType.SKIPPED;
        } else {
            return NotificationType.OK;
        }
    }
}
