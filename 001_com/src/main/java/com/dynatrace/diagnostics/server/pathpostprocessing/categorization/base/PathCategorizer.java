/*
 * Runs PurePath categorization as one post-processor that passes each callback on to a set of
 * per-category detectors. At path start it checks a debug flag, looks up the detectors for the
 * path's system profile and application name, marks the path with a categorization attachment, and
 * starts every detector. Node and sub-path callbacks then go to each detector in list order. The
 * resolved list lives in a field from the start to the end of one path, so the calls must come in
 * that order and handle one path at a time per instance.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base;

import com.dynatrace.diagnostics.core.datacenter.SystemProfileChangeListener;
import com.dynatrace.diagnostics.core.datacenter.shared.PurePathProcessingDebugFlags;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.CategorizationDisabledAttachment;
import com.dynatrace.diagnostics.core.datacenter.transactionattachments.DefaultPathCategorizationAttachment;
import com.dynatrace.diagnostics.global.CoreApplicationConfig;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.logging.ThrottlingLogger;
import com.dynatrace.diagnostics.server.pathpostprocessing.AbstractPathPostProcessor;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config.CategorizerSystemProfileListener;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config.DetectorManager;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config.DetectorProvider;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.annotation.Nullable;

public class PathCategorizer extends AbstractPathPostProcessor {
	/**
	 * The manager is both the source of detectors per profile and application and the basis of the
	 * profile change listener; a null manager fails here with a NullPointerException.
	 */
	public PathCategorizer(DetectorManager detectorManager) {
		this.detectorProvider = Preconditions.checkNotNull(detectorManager);
		this.profileChangeListener = new CategorizerSystemProfileListener(detectorManager);
	}

	/**
	 * The warnings below can come up for each path processed, so this logger throttles them: a
	 * 30-minute interval, 30 considered messages, up to level WARNING.
	 */
	private static final ThrottlingLogger logger = ThrottlingLogger.useLoggerOfThisClass()
			.throttleInterval(30L, TimeUnit.MINUTES).consideredMessages(30).throttleUpToLevel(Level.WARNING).create();

	/*
	 * One PathCategoryDetector per category, resolved for the path currently being analyzed.
	 */
	private List<PathCategoryDetector> detectors;

	private final DetectorProvider detectorProvider;
	private final SystemProfileChangeListener profileChangeListener;

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		// With the debug flag off, the path gets no attachment and the detectors field keeps
		// whatever value it had before.
		if (!PurePathProcessingDebugFlags.POST_PROCESSING_PUREPATH_CATEGORIZATION_ENABLED.getValue()) {
			return false;
		}

		// Detectors are resolved again for each path, since they depend on that path's profile and
		// application name.
		detectors = resolveDetectors(rootExecPath);

		// An empty list comes either from a path without a profile name or from the provider; the
		// path is then marked as not categorized, and any later callbacks loop over nothing.
		if (detectors.isEmpty()) {
			rootExecPath.addTransactionAttachment(CategorizationDisabledAttachment.instance);
			logSkippedCategorization(rootExecPath);
			return false;
		}

		// True only when there is one detector for every category the global configuration
		// defines; e.g. four detectors for four categories give true, three give false.
		boolean allDetectors = detectors.size()
				== com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathCategory.size();
		// The attachment is added before any detector starts because PathTag.setOn expects it to
		// exist when a tag is applied.
		rootExecPath.addTransactionAttachment(new DefaultPathCategorizationAttachment(allDetectors));

		boolean anyStarted = false;
		// The |= operator does not short-circuit, so every detector is started even after one
		// returns true; the result is true if at least one detector returns true.
		for (int i = 0; i < detectors.size(); i++) {
			anyStarted |= detectors.get(i).analyzeExecPathStart(rootExecPath);
		}
		return anyStarted;
	}

	/**
	 * Returns an empty list without asking the provider when no profile name can be found.
	 */
	private List<PathCategoryDetector> resolveDetectors(ProcessibleRootExecPath rootExecPath) {
		String systemProfileName = getProfileName(rootExecPath);
		if (systemProfileName == null) {
			logger.log(Level.WARNING, "No profile name on path - path won't be categorized.");
			return Collections.emptyList();
		}
		String applicationName = ApplicationNameBeautifier.getApplicationName(rootExecPath);
		return detectorProvider.getDetectors(systemProfileName, applicationName);
	}

	@Nullable
	private static String getProfileName(ProcessibleRootExecPath rootExecPath) {
		// Follows the entry path, its tag agent and that agent's system profile, and returns null
		// as soon as any link is missing.
		ProcessibleExecPath entryPath = rootExecPath.getEntryPath();
		if (entryPath == null) {
			return null;
		}
		ServerAgentRecord agentRecord = entryPath.getTagAgent();
		if (agentRecord == null) {
			return null;
		}
		CoreApplicationConfig systemProfile = agentRecord.getSystemProfile();
		if (systemProfile == null) {
			return null;
		}
		return systemProfile.getName();
	}

	private static void logSkippedCategorization(ProcessibleRootExecPath rootExecPath) {
		// The profile name is looked up again here, so it is null in the message when its absence
		// caused the empty list.
		String profileName = getProfileName(rootExecPath);

		// The self-monitoring profile is left out of this warning.
		if (isSelfMonitoringProfile(profileName)) {
			return;
		}

		StringBuilder message = new StringBuilder()
				.append("Skipping path categorization because no detectors were found for this path (System profile: ")
				.append(profileName).append(")");
		logger.log(Level.WARNING, message.toString());
	}

	private static boolean isSelfMonitoringProfile(@Nullable String profileName) {
		return "dynaTrace Self-Monitoring".equals(profileName);
	}

	@Override
	public void analyzeSubPathStart(ProcessibleExecPath path, ProcessibleExecPathNode node) {
		// Relies on analyzeExecPathStart having set detectors for the current path; each detector
		// gets the callback in list order.
		for (int i = 0; i < detectors.size(); i++) {
			detectors.get(i).analyzeSubPathStart(path, node);
		}
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		for (int i = 0; i < detectors.size(); i++) {
			detectors.get(i).analyzeExecPathNode(node);
		}
	}

	@Override
	public void analyzeSubPathEnd(ProcessibleExecPath path, ProcessibleExecPathNode node) {
		for (int i = 0; i < detectors.size(); i++) {
			detectors.get(i).analyzeSubPathEnd(path, node);
		}
	}

	@Override
	public void analyzeExecPathEnd(ProcessibleRootExecPath rootExecPath) {
		for (int i = 0; i < detectors.size(); i++) {
			detectors.get(i).analyzeExecPathEnd(rootExecPath);
		}
		// Clearing the field keeps no detectors between paths; any callback other than
		// analyzeExecPathStart before the next start would throw a NullPointerException.
		detectors = null;
	}

	@Override
	public Optional<SystemProfileChangeListener> getSystemProfileChangeListener() {
		// Returns the listener built in the constructor from the same DetectorManager that
		// supplies the detectors.
		return Optional.<SystemProfileChangeListener> of(profileChangeListener);
	}
}
