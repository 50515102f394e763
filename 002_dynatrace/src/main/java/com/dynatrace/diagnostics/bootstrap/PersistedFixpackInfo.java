/*
 * Adapts a BasicFixpackInfo stored in a fix pack directory to the LocalFixpackInfo contract. It
 * hands version, directory, activation, failure and deletion state to the wrapped object rather
 * than keeping copies. Construction copies the wrapped info's bundles into UpdateBundle objects
 * and reads the fix descriptions from the directory's fixpackinfo.xml, so both must be readable
 * when the object is built. Activation and deactivation go through the wrapped info, and the
 * change listener hears about them only when that call reports success. Agent rollout
 * configuration is held in memory by the parent class and also written back into the same
 * directory.
 */
package com.dynatrace.diagnostics.bootstrap;

import com.dynatrace.diagnostics.bootstrap.hook.BaseBundle;
import com.dynatrace.diagnostics.bootstrap.hook.BasicFixpackInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import org.osgi.framework.Version;

class PersistedFixpackInfo extends AbstractFixpackInfo implements LocalFixpackInfo {

    private static final LogMultiplexer logger = LogMultiplexer.create(PersistedFixpackInfo.class.getName());

    /**
     * Wrapped persisted info that owns the fix pack's mutable state; it is required to be
     * non-null.
     */
    private final BasicFixpackInfo fixpackInfo;

    /**
     * Receives enabled and disabled notifications after successful activation changes; it is
     * required to be non-null.
     */
    private final LocalUpdateInfoChangeListener listener;

    PersistedFixpackInfo(final BasicFixpackInfo fixpackInfo, final LocalUpdateInfoChangeListener listener) {
        super(fixpackInfo.getVersion(), fixpackInfo.isInUse());
        this.fixpackInfo = Objects.requireNonNull(fixpackInfo);
        this.listener = Objects.requireNonNull(listener);

        for (final BaseBundle bb : fixpackInfo.getUpdateBundles()) {
            addUpdateBundle(UpdateBundle.createFromBaseBundle(bb));
        }

        // Fix descriptions come from the fixpackinfo.xml file directly inside the fix pack
        // directory.
        addAllFixes(FixpackMetaInfoParser.parseFixDescFromFixPackInfoFile(new File(fixpackInfo.getDirectory(), "fixpackinfo.xml")));
    }

    /**
     * Records the failure on the wrapped info, which is also the flag that hasInstallationFailed
     * reads.
     */
    @Override
    public void setInitializationFailed() {
        fixpackInfo.setInstallationFailed();
    }

    @Override
    public Version getVersion() {
        return this.fixpackInfo.getVersion();
    }

    @Override
    public String getId() {
        return getVersion().toString();
    }

    @Override
    public boolean hasInstallationFailed() {
        return this.fixpackInfo.hasInstallationFailed() || this.hasFailedInstallation();
    }

    @Override
    public File getDirectory() {
        return this.fixpackInfo.getDirectory();
    }

    @Override
    public Date getActivationDate() {
        return this.fixpackInfo.getActivationDate();
    }

    /**
     * Notifies the listener with this fix pack's version only when the wrapped activate returns
     * true; a false result leaves the listener untouched.
     */
    @Override
    public boolean activate(long revisionNumber, String activationDateFormat) {
    	if (this.fixpackInfo.activate(revisionNumber, activationDateFormat)) {
            this.listener.notifyUpdateEnabled(getVersion());
            return true;
    	}
    	return false;
    }

    @Override
    public boolean deactive() {
        return deactive(true);
    }

    /**
     * With notify false the state still changes but no listener call is made; the no-argument form
     * passes true.
     */
    @Override
    public boolean deactive(boolean notify) {
        if(fixpackInfo.deactivate()) {
	        if (notify) {
	            this.listener.notifyUpdateDisabled(getVersion());
	        }
	        return true;
        }
        return false;
    }

    @Override
    public boolean isActive() {
        return fixpackInfo.isActive();
    }

    /**
     * @return The fallback version of the fix pack
     */
    Version getFallbackVersion() {
        return this.fixpackInfo.getFallbackVersion();
    }

    boolean hasFailedInstallation() {
        return this.fixpackInfo.hasInstallationFailed();
    }

    /**
     * Read from the directory's file system attributes on every call rather than cached; null when
     * the directory is missing or its attributes cannot be read.
     */
    @Override
    public Date getCreationDate() {
        Date creationDate = readCreationDate(getDirectory());
        return creationDate != null ? creationDate : null;
    }

    private Date readCreationDate(File fixpackDir) {
        if (!fixpackDir.exists()) {
            return null;
        }
        Path fixpackDirPath = fixpackDir.toPath();

        try {
            BasicFileAttributeView basicView = Files.getFileAttributeView(fixpackDirPath, BasicFileAttributeView.class);
            BasicFileAttributes basicAttributes = basicView.readAttributes();
            if (basicAttributes == null) {
                return null;
            }
            FileTime creationTime = basicAttributes.creationTime();
            return new Date(creationTime.toMillis());
        } catch (IOException | InvalidPathException e) {
            // A read failure is logged as a warning and turned into null instead of propagating to
            // the caller.
            logger.logMessageAndException(Level.WARNING, "Could not determine creation date for " + fixpackDirPath.toAbsolutePath(), e);
            return null;
        }
    }

    /**
     * An inactive fix pack counts as ignored.
     */
    @Override
    public boolean isFixpackIgnored() {
        return !isActive();
    }

    /**
     * Only marks the wrapped info for deletion; no files are removed here.
     */
    @Override
    public boolean delete() {
        return fixpackInfo.setToBeDeleted();
    }

    @Override
    public boolean shouldBeDeleted() {
        return fixpackInfo.shouldBeDeleted();
    }

	/**
	 * Builds a new list on each call; bundles with no targets at all are included for every
	 * target, since hasTarget treats them as matching everything.
	 */
	@Override
	public Collection<UpdateBundle> getUpdateBundlesForTarget(FixpackBundleTarget fixpackBundleTarget) {
		List<UpdateBundle> uBundles = new ArrayList<>();
		for (UpdateBundle ub : getAllUpdateResources()) {
			if (ub.hasTarget(fixpackBundleTarget)) {
				uBundles.add(ub);
			}
		}
		return uBundles;
	}

	/**
	 * Loads the configuration from the fix pack directory and hands it to setAgentRolloutCfg,
	 * which writes it back into that same directory.
	 */
	@Override
	public void loadAgentRolloutCfg(AgentRolloutCfgProvider cfgProvider) {
		setAgentRolloutCfg(cfgProvider.loadFromFolder(getDirectory()));
	}

	/**
	 * The parent keeps the configuration in memory even when storing fails; the return value
	 * reports only whether the write to disk succeeded.
	 */
	@Override
	public boolean setAgentRolloutCfg(AgentRolloutCfg cfg) {
		super.setAgentRolloutCfg(cfg);
		return storeAgentRolloutCfg(cfg);
	}
	
	private boolean storeAgentRolloutCfg(AgentRolloutCfg cfg) {
		cfg.setTargetDirectory(getDirectory());
		return cfg.storeToDisk();
	}
}
