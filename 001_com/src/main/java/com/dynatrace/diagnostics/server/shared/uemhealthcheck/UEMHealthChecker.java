/*
 * Coordinates one UEM health check run. The constructor builds the basic checks (license, then
 * agent) and one application check for each enabled health check config whose application still
 * exists and is either the default application or has browser monitoring settings. start() hands a
 * single task to a thread pool; that task runs the basic checks in order, then submits each
 * application check as its own task. Each completed check increments a shared counter under the
 * instance lock, and the progress callback's healthCheckFinished fires when the counter reaches
 * the total. cancel() shuts the pool down and cancels every check, while the count methods tally
 * check statuses for notifications.
 */
package com.dynatrace.diagnostics.server.shared.uemhealthcheck;

import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMApplicationHealthCheckConfig;
import com.dynatrace.diagnostics.sdk.ui.components.notification.NotificationType;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.CheckStatus.Status;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HealthCheckLogUtil;
import com.dynatrace.diagnostics.server.shared.uemhealthcheck.util.HttpHealthCheckRequestFactory;
import com.dynatrace.diagnostics.util.threads.ExecutorServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

/**
 * Runs the basic checks sequentially and then submits the application checks to a thread pool.
 *
 */
@SuppressWarnings("synthetic")
public class UEMHealthChecker {

	/**
	 * System property indicating whether the health checker operates in the debug mode.
	 */
	public static final boolean DEBUG = Boolean.getBoolean("com.dynatrace.diagnostics.server.shared.uemhealthcheck.debug");

	private final Logger logger = Logger.getLogger(this.getClass().getName());

	private final List<BasicCheck> basicChecks;
	private final List<ApplicationCheck> applicationChecks;
	private final List<Application> applications;
	private final ProgressChangeCallback progressCallback;
	private final ExecutorService executorService;

	private final ApplicationConfig systemProfile;
	/**
	 * Fixed at construction as basic plus application checks; onCheckFinished compares the running
	 * count against it.
	 */
	private final int totalChecks;
	private final ApplicationExhaustionProvider exhaustionProvider;

	/**
	 * Volatile because cancel() writes it on the caller's thread while the task submitted in
	 * start() reads it on a pool thread.
	 */
	private volatile boolean cancelled = false;

	/**
	 * Only changed inside the synchronized onCheckFinished, since application checks finish on
	 * different pool threads.
	 */
	private int finishedChecks = 0;

	public UEMHealthChecker(final ApplicationConfig systemProfile, final LicenseResult licenseResult, final AgentInfoProvider agentInfoProvider, final ApplicationExhaustionProvider exhaustionProvider, final DocLinkProvider docProvider,
			final ProgressChangeCallback progressCallback, final HttpHealthCheckRequestFactory requestFactory) {
		HealthCheckLogUtil.logDebugMessage(logger, "Health check initialized.");

		// Created per checker; cancel() is the only method here that shuts it down.
		this.executorService = ExecutorServiceFactory.createFixedExecutorService("UEMHealthCheckThreadPool", 1, 10);

		if (systemProfile == null) {
			throw new IllegalArgumentException("System Profile must not be null!");
		}

		if (exhaustionProvider == null) {
			throw new IllegalArgumentException("ApplicationExhaustionProvider must not be null!");
		}

		this.systemProfile = systemProfile;
		this.progressCallback = progressCallback;
		this.exhaustionProvider = exhaustionProvider;

		List<BasicCheck> basicChecks = new ArrayList<>();
		basicChecks.add(new LicenseCheck(licenseResult, docProvider, progressCallback));
		basicChecks.add(new AgentCheck(systemProfile, agentInfoProvider, docProvider, progressCallback));
		this.basicChecks = Collections.unmodifiableList(basicChecks);

		List<Application> applications = new ArrayList<>();
		List<ApplicationCheck> applicationChecks = new ArrayList<>();

		// A config is dropped if its application is no longer in the system profile, if the config
		// is disabled, or if a non-default application has no browser monitoring settings;
		// applications and applicationChecks are filled together, so they stay index-aligned.
		for (UEMApplicationHealthCheckConfig config : this.systemProfile.getUEMConfig().getUEMHealthCheckConfig().getConfigs()) {
			Application application = systemProfile.getUEMConfig().getApplication(config.getName());
			if (application == null) {
				continue;
			}
			if (!config.isEnabled()) {
				continue;
			}
			// either its default app or there is browser monitoring config inside
			if (!(application.isDefault() || application.getAppUEMConfig() != null)) {
				continue;
			}

			applications.add(application);
			applicationChecks.add(new ApplicationCheck(application, config.getTestUrl(), systemProfile, agentInfoProvider, exhaustionProvider, docProvider, progressCallback, requestFactory));
		}

		this.applications = Collections.unmodifiableList(applications);
		this.applicationChecks = Collections.unmodifiableList(applicationChecks);
		// For example, two basic checks and three qualifying configs give a total of 5.
		this.totalChecks = this.basicChecks.size() + this.applicationChecks.size();
	}

	public List<BasicCheck> getBasicChecks() {
		return this.basicChecks;
	}

	public List<ApplicationCheck> getApplicationChecks() {
		return this.applicationChecks;
	}

	public List<Application> getApplications() {
		return this.applications;
	}

	public ApplicationConfig getSystemProfile() {
		return this.systemProfile;
	}

	/**
	 * Submits the callable to the health check thread pool.
	 */
	protected void submit(Callable<?> callable) {
		executorService.submit(callable);
	}

	/**
	 * The callback fires only on an exact match, so a check counted twice or never counted means
	 * healthCheckFinished is never called.
	 */
	synchronized private void onCheckFinished() {
		finishedChecks++;
		if (finishedChecks == totalChecks) {
			progressCallback.healthCheckFinished();
		}
	}

	/**
	 * non blocking initialization in the background
	 */
	public void start() {
		HealthCheckLogUtil.logDebugMessage(logger, "Health check started ...");
		// The whole run happens on a pool thread, so start() returns at once.
		submit(new Callable<Boolean>() {

			// status to set for all following checks (dont populate them with a success status if we already know it will be a failed anyway)
			Status finalStatus = null;
			// set to true, if one of the checks failed, so the next checks can be "skipped"
			private boolean stopped = false;

			public Boolean call() throws Exception {

				for (final BasicCheck basicCheck : getBasicChecks()) {
					// Cancellation is only noticed between basic checks, not while one is running.
					if (cancelled) {
						// "cancel" implies "stop", so we can skip all around now
						finalStatus = Status.CANCELED;
						stopped = true;
					}
					if (stopped) {
						// already canceled or stopped?
						if (basicCheck.getStatus().getCheckStatus().equals(Status.INIT)) {
							// make sure its set to skipped
							basicCheck.fireSkipped();
							if (basicCheck.isComplete()) {
								onCheckFinished();
							}
							continue;
						}
					}

					// Basic checks run synchronously on this task's thread; a check is counted
					// only if it reports itself complete.
					CheckStatus status = basicCheck.run();
					if (basicCheck.isComplete()) {
						onCheckFinished();
					}
					// Any status other than PASSED or WARNING, such as FAILED, stops every later
					// check and records FAILED as the final status.
					if (status.getCheckStatus() != Status.PASSED && status.getCheckStatus() != Status.WARNING) {
						// oh it was not ok at this point, set stopped to true, so next checks are "cancelled"
						finalStatus = Status.FAILED;
						stopped = true;
					}
				}

				// run this after the agent and license checks
				exhaustionProvider.getApplicationExhaustion();

				// Here the stopped flag is set only by the basic-check loop, so cancelling during
				// this loop does not skip application checks.
				for (final ApplicationCheck checkTemp : getApplicationChecks()) {
					if (stopped) {
						if (checkTemp.getStatus().getCheckStatus().equals(Status.INIT)) {
							checkTemp.fireSkipped();
							if (checkTemp.isComplete()) {
								onCheckFinished();
							}
							continue;
						}
					}

					// captured by the callable below
					final ApplicationCheck applicationCheck = checkTemp;

					// Each application check gets its own task, so several can run in parallel and
					// finish in any order.
					submit(new Callable<CheckStatus>() {
						public CheckStatus call() {
							CheckStatus status = applicationCheck.run();
							if (applicationCheck.isComplete()) {
								onCheckFinished();
							}
							return status;
						}
					});
				}

				// The result is null when cancelled, false after a failure and true otherwise;
				// submit() discards the Future, so nothing reads it.
				if (finalStatus != null) {
					if (finalStatus.equals(Status.CANCELED)) {
						return null;
					} else if (finalStatus.equals(Status.FAILED)) {
						return false;
					}
				}

				return true;
			}
		});
	}

	/**
	 * Synchronized so two concurrent cancels cannot both proceed; it does nothing once cancelled
	 * or once every check is complete.
	 */
	public synchronized void cancel() {
		if (this.cancelled || this.isComplete()) {
			return;
		}

		HealthCheckLogUtil.logDebugMessage(logger, "Health check canceled!");

		// Shutdown stops new tasks from being accepted but lets running ones continue, which is
		// why the flag is set and every check is cancelled as well.
		this.executorService.shutdown();

		this.cancelled = true;
		for (BasicCheck basicCheck : this.getBasicChecks()) {
			basicCheck.cancel();
		}
		for (ApplicationCheck checkTemp : this.getApplicationChecks()) {
			checkTemp.cancel();
		}
	}

	public boolean hasApplications() {
		return this.applications.size() > 0;
	}

	/**
	 * @return true if all checks are complete or skipped, false otherwise
	 */
	public boolean isComplete() {
		for (BasicCheck basicCheck : this.getBasicChecks()) {
			if (!basicCheck.isComplete()) {
				return false;
			}
		}
		for (ApplicationCheck checkTemp : this.getApplicationChecks()) {
			if (!checkTemp.isComplete()) {
				return false;
			}
		}
		return true;
	}

	public int getErrors(boolean includingBasicChecks) {
		return this.countByStatus(Status.FAILED, includingBasicChecks);
	}

	public int getWarnings(boolean includingBasicChecks) {
		return this.countByStatus(Status.WARNING, includingBasicChecks);
	}

	public int getSkipped(boolean includingBasicChecks) {
		return this.countByStatus(Status.SKIPPED, includingBasicChecks);
	}

	public int getPasses(boolean includingBasicChecks) {
		return this.countByStatus(Status.PASSED, includingBasicChecks);
	}

	/**
	 * Application checks are counted through their app-specific child checks, not by their own
	 * status; for example, one application with two failed children out of three gives
	 * getErrors(false) == 2.
	 */
	private int countByStatus(Status status, boolean includingBasicChecks) {
		int count = 0;

		if (includingBasicChecks) {
			for (BasicCheck basicCheck : this.getBasicChecks()) {
				if (basicCheck.getStatus().getCheckStatus().equals(status)) {
					count++;
				}
			}
		}
		for (ApplicationCheck checkTemp : this.getApplicationChecks()) {
			count += countAppSpecificByStatus(status, checkTemp);
		}
		return count;
	}

	private static int countAppSpecificByStatus(Status status, ApplicationCheck parent) {
		int count = 0;

		for (AppSpecificCheck child : parent.getApplicationSpecificChecks()) {
			if (child.getStatus().getCheckStatus().equals(status)) {
				count++;
			}
		}

		return count;
	}

	public NotificationType getNotificationType() {
		// Excludes the license and agent checks.
		return getNotificationType(false);
	}

	public NotificationType getNotificationType(boolean includingBasicChecks) {
		// The most severe status wins: one warning and two skipped checks give WARN, and any error
		// gives ERROR.
		return getErrors(includingBasicChecks) > 0 ? NotificationType.ERROR
				: getWarnings(includingBasicChecks) > 0 ? NotificationType.WARN
				: getSkipped(includingBasicChecks) > 0 ? NotificationType.SKIPPED
				: NotificationType.OK;
	}
}
