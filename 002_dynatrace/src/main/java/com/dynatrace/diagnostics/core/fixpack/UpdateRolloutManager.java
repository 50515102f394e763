/*
 * Chooses which file to ship for an update bundle: the bundle's own jar, a packed .pack.gz copy
 * from the rollout plugins folder, or, for agent resources, a .dtdelta file from the rollout lib
 * folder that matches one of the candidate bundles. Preparation of rollout files is coordinated
 * through striped semaphores keyed by version. A preparer takes the permit with
 * startPrepareRolloutFiles and returns it with endPrepareRolloutFiles, while the delta lookup
 * waits on the same stripe before reading the lib folder. When no prepared file is found, the
 * anchor bundle's file is returned.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.AgentResBundle;
import com.dynatrace.diagnostics.bootstrap.BaseFixpackCenter;
import com.dynatrace.diagnostics.bootstrap.FixpackCenter;
import com.dynatrace.diagnostics.bootstrap.FixpackResourceType;
import com.dynatrace.diagnostics.bootstrap.RolloutManager;
import com.dynatrace.diagnostics.bootstrap.UpdateBundle;
import com.dynatrace.diagnostics.bootstrap.UpdateType;
import com.dynatrace.diagnostics.sdk.file.delta.DeltaFile;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.util.concurrent.Striped;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Manager for objects taking part in update rollout and preparation
 * 
 */
public class UpdateRolloutManager implements RolloutManager {

	/**
	 * Logger for class UpdateRolloutManager
	 */
	private static final Logger logger = Logger.getLogger(UpdateRolloutManager.class.getName());

	/**
	 * Flag to enable/disable delta compression
	 */
	private final static DebugFlagUtils.DebugFlag deltaCompressionFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.filestore.disableDeltaCompression", true);

	/**
	 * FixpackCenter instance to access update rollout directory
	 */
	private final FixpackCenter fixpackCenter;
	
	/**
	 * Semaphores to handle rollout local files
	 */
	private final Striped<Semaphore> semaphores = Striped.lazyWeakSemaphore(16, 1);

	/**
	 * FixpackCenter instance inject constructor
	 */
	public UpdateRolloutManager() {
		this(BaseFixpackCenter.getInstance());
	}
	
	/**
	 * @param fixpackCenter
	 * 				Center to be used to access update rollout directories
	 */
	UpdateRolloutManager(FixpackCenter fixpackCenter) {
		this.fixpackCenter = fixpackCenter;
	}

	/**
	 * Non-blocking: true means the caller now holds the single permit of this version's stripe and
	 * must later call endPrepareRolloutFiles. With only 16 stripes, different versions can share a
	 * stripe and exclude each other.
	 */
	@Override
	public boolean startPrepareRolloutFiles(Version version) {
		return semaphores.get(version).tryAcquire();
	}

	@Override
	public void endPrepareRolloutFiles(Version version) {
		semaphores.get(version).release();
	}

	/**
	 * Waits for preparing rollout files
	 * 
	 * @param version
	 * 				Version of the bundle preparing rollout files
	 * 
	 * @param time
	 * 				Time to wait for
	 * @param unit
	 * 				Time unit
	 * @return <code>true</code> if the files has been prepared and <code>false</code> otherwise
	 */
	boolean waitForRolloutFiles(Version version, long time, TimeUnit unit) {
		// Acquire-then-release works as a barrier: it waits until any preparer holding the permit
		// lets go, then the finally block gives the permit back at once so later preparers are not
		// blocked.
		Semaphore semaphore = semaphores.get(version);
		boolean result = false;
		try {
			result = semaphore.tryAcquire(time, unit);
			if (!result) {
				logger.info(String.format("Waited for '%d' %s but rollout files were not finished", time, unit.toString().toLowerCase()));
			}
			return result;
		} catch (InterruptedException ie) {
			// Restores the interrupt flag so callers still see the interruption after this returns
			// false.
			Thread.currentThread().interrupt();
			return false;
		} finally {
			if (result) {
				semaphore.release();
			}
		}
	}

	@Override
	public File getRolloutFileFor(UpdateType updateType, String targetPlatform, UpdateBundle anchor, Collection<AgentResBundle> candidates) {
		// When the flag's value is true, which is the default given above, no rollout lookup
		// happens and the bundle jar is sent unchanged.
		if (deltaCompressionFlag.getValue()) {
			return anchor.getFile();
		}
		File rolloutDir = new File(fixpackCenter.getUpdateFolder(updateType, targetPlatform), "rollout");
		String bundleFileName = anchor.getFile().getName();

		// This is checked before any lookup, so a non-jar anchor fails even if a rollout file
		// would exist.
		if (!bundleFileName.endsWith(".jar")) {
			throw new IllegalArgumentException("Only jar bundles are supported");
		}

		File rolloutFile;
		if (anchor.getResourceType() == FixpackResourceType.AGENTRES) {
			rolloutFile = getAgentResRolloutFile(rolloutDir, (AgentResBundle)anchor, candidates);
		} else {
			rolloutFile = getPackFile(rolloutDir, bundleFileName);
		}
		// A pack file that is not on disk falls back to the bundle's own jar.
		if (rolloutFile.exists()) {
			return rolloutFile;
		}
		return anchor.getFile();
	}

	private File getPackFile(File rolloutDir, String bundleFileName) {
		// Example: a bundle named core.jar resolves to rollout/plugins/core.pack.gz under the
		// update folder.
		return new File(rolloutDir, "plugins" + File.separator + StringUtils.removeEnd(bundleFileName, ".jar") + ".pack.gz");
	}

	private File getAgentResRolloutFile(File rolloutDir, AgentResBundle anchor, Collection<AgentResBundle> candidates) {
		File rolloutFile = findDeltaRolloutFile(rolloutDir, anchor, candidates);
		if (rolloutFile != null && rolloutFile.isFile()) {
			return rolloutFile;
		}
		return anchor.getFile();
	}

	private File findDeltaRolloutFile(File rolloutFolder, AgentResBundle anchor, Collection<AgentResBundle> candidates) {
		VersionAdapter anchorVersion = VersionAdapter.adaptVersion(anchor.getVersion());
		// The result of the wait is not checked; the lib folder is listed whether or not
		// preparation finished within 90 seconds.
		waitForRolloutFiles(anchorVersion, 90, TimeUnit.SECONDS); // may take up to 1.5 minutes
		List<DeltaFile> deltaFiles = listDeltaFiles(new File(rolloutFolder, "lib"));

		if (deltaFiles.isEmpty()) {
			return null;
		}
		// Candidates are tried in iteration order, and the first one with a matching delta wins.
		// The candidate's version is passed as the base and the anchor's version as the target.
		for (AgentResBundle candidate : candidates) {
			VersionAdapter targetVersion = VersionAdapter.adaptVersion(candidate.getVersion());
			File deltaFile = findDeltaFor(targetVersion, anchorVersion, deltaFiles);
			if (deltaFile != null) {
				return deltaFile;
			}
		}
		return null;
	}

	private List<DeltaFile> listDeltaFiles(File libDirectory) {
		// listFiles returns null for a missing folder, and ArrayUtils.isEmpty treats that like an
		// empty one.
		File[] files = libDirectory.listFiles((FileFilter) FileFilterUtils.suffixFileFilter(".dtdelta"));
		if (ArrayUtils.isEmpty(files)) {
			return Collections.emptyList();
		}
		List<DeltaFile> list = new ArrayList<DeltaFile>(files.length);
		for (File file : files) {
			try {
				// A file that cannot be parsed is logged and skipped, so one bad file does not
				// hide the other deltas.
				list.add(DeltaFile.parseDeltaFile(file));
			} catch (IOException e) {
				logger.log(Level.WARNING, String.format("Failed to parse file '%s' as a delta file", file.getAbsolutePath()), e);
			}
		}
		return list;
	}

	private File findDeltaFor(Version base, Version target, List<DeltaFile> deltaFiles) {
		for (DeltaFile deltaFile : deltaFiles) {
			if (deltaFile.isDeltaFor("agentres", FixpackResourceType.AGENTRES, base, target)) {
				return deltaFile.getDeltaFile();
			}
		}
		return null;
	}

}
