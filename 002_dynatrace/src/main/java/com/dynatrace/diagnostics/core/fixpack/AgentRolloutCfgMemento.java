/*
 * Holds the agent rollout configuration of one fix pack, made of a rollout mode, a tech type bit
 * set, a fallback version and a set of sub-matchers, and decides through isMatchingAgent whether
 * an agent gets the update. loadFromFolder reads agentrolloutcfg.xml from a folder with
 * XMLMementoSerializer and restoreState; storeToDisk writes saveState back into the target
 * directory, which must first be set by a constructor or setTargetDirectory. Matchers are
 * persisted as child mementos through the memento cache. A system profile rename rewrites the file
 * only when some matcher reports a change.
 */
package com.dynatrace.diagnostics.core.fixpack;

import com.dynatrace.diagnostics.bootstrap.BaseFixpackCenter;
import com.dynatrace.diagnostics.bootstrap.ExtendedAgentMatchDesc;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.logging.DebugLogger;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLevel;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.Validate;

@SerializedBy("com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory")
public class AgentRolloutCfgMemento extends AbstractEditableConfig implements PersistableAgentRolloutCfg {

    private static final Logger LOG = Logger.getLogger(AgentRolloutCfgMemento.class.getName());
    /**
     * Configured with a size of 5 and a 10-minute interval so the repeated fallback-version
     * warning in getFallbackVersion does not flood the log.
     */
    private static final Logger THROTTLED_LOG = ThrottledLogger.builder(AgentRolloutCfgMemento.class.getName())
            .maxSize(5).onlyThrottledLogLevels().logInterval(10L, TimeUnit.MINUTES).build();
    /**
     * Writes only while the debugSelectiveAgentRollout debug flag is active.
     */
    private static final DebugLogger DEBUG_LOG = DebugLogger.useLogger(LOG)
            .logIfAnyDebugFlagIsActive("com.dynatrace.diagnostics.debugSelectiveAgentRollout");

    /**
     * COMPLETE accepts every agent; SELECTIVE_INCLUSIVE accepts agents that some matcher accepts;
     * SELECTIVE_EXCLUSIVE accepts agents that no matcher accepts.
     */
    public static enum RolloutMode {
        SELECTIVE_INCLUSIVE, SELECTIVE_EXCLUSIVE, COMPLETE;

        static final String rolloutModeKey = "rolloutmode";
    }

    private static final String techTypesKey = "techtypes";
    private static final String fallbackVersionKey = "fallbackversion";
	public static final String AGENT_ROLLOUT_MEMENTO_TYPE_ID = "agentrollout";
	/**
	 * 0 means no tech type restriction; any other value is a bit set tested with
	 * TechnologyType.isSet.
	 */
	public static final byte ALL_TECH_TYPES_SUPPORTED = 0x0;

    public static final String CFG_FILE_NAME = "agentrolloutcfg.xml";

    /** The folder where the config is saved to or restored from */
    private File targetDirectory;

    private RolloutMode rolloutMode = RolloutMode.COMPLETE;
    /**
     * A CopyOnWriteArraySet lets isMatchingAgent and systemProfileRenamed iterate a snapshot while
     * matchers are added concurrently, and it drops matchers that are equal to one already held.
     */
    private Collection<AbstractSubRolloutCfg> matchers = new CopyOnWriteArraySet<>();
    private String fallbackVersion = null;
    private byte techTypes = ALL_TECH_TYPES_SUPPORTED;
	/**
	 * no rollout configuration, a complete update is performed, the version for fallback 
	 * is the originally installed version;
	 */
    public static final AgentRolloutCfgMemento COMPLETE_ROLLOUT_CFG = new AgentRolloutCfgMemento() {
        {
            // the overridden setMode throws, so the inherited implementation is called explicitly
            super.setMode(RolloutMode.COMPLETE);
        }

        // The shared default instance must stay in COMPLETE mode, so changing its mode is refused.
        @Override
        public void setMode(RolloutMode rolloutMode) {
            throw new UnsupportedOperationException("This method is not supported by the complete rollout cfg!");
        }

    };

    /**
     * The directory is used by storeToDisk to locate agentrolloutcfg.xml.
     */
    public AgentRolloutCfgMemento(File targetDir) {
        this.targetDirectory = targetDir;
    }

    /**
     * Without a directory, storeToDisk fails until setTargetDirectory is called.
     */
    public AgentRolloutCfgMemento() {
        // empty default constructor
    }

    /**
     * A missing or unreadable file yields the defaults (COMPLETE, no tech type restriction, no
     * fallback, no matchers), and the folder is still kept so a later storeToDisk writes there;
     * any exception while parsing is logged and the instance is returned as it stands.
     */
    public static AgentRolloutCfgMemento loadFromFolder(File fixpackFolder) {
        AgentRolloutCfgMemento configToLoad = new AgentRolloutCfgMemento(fixpackFolder);
        File configFile = getConfigFile(fixpackFolder);

        if (!configFile.canRead()) {
            LOG.warning(
                    String.format(
                            "Cannot read file '%s', possibly it does not exist - continue with default agent rollout config",
                            configFile.getAbsolutePath()));
            return configToLoad;
        }

        try {
            XMLMementoSerializer xmlMementoSerializer = new XMLMementoSerializer();
            MementoInterface[] mementos = xmlMementoSerializer.deserialize(configFile, "dynatrace",
                    Version.version_6_0_0_release);
            // The file must hold exactly one root memento, the one storeToDisk writes.
            Validate.isTrue(mementos.length == 1);
            configToLoad.restoreState(mementos[0]);
        } catch (Exception e) {
            LOG.log(Level.WARNING, "Failed to load agent rollout configuration", e);
        }
        return configToLoad;
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
        // The fallback goes through getFallbackVersion, so an unset value is persisted as the
        // originally installed version and is set after the next load.
        memento.putEnum(RolloutMode.rolloutModeKey, this.rolloutMode);
        memento.putByte(techTypesKey, techTypes);
        memento.putString(fallbackVersionKey, Objects.toString(this.getFallbackVersion(), null));
        // Copying into a TreeSet orders matchers by compareTo so the file content is stable;
        // matchers that compare as 0, such as two host configs with the same host, are written
        // only once.
        for (SelectiveAgentMatcherMemento subConfig : new TreeSet<SelectiveAgentMatcherMemento>(matchers)) {
            MementoInterface configMemento = mementoCache.saveObjectState(subConfig);
            memento.addChild(configMemento);
        }
    }

    @Override
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
        // Absent keys restore to COMPLETE, no tech type restriction and no fallback version.
        this.rolloutMode = memento.getEnum(RolloutMode.rolloutModeKey, RolloutMode.COMPLETE);
        this.techTypes = memento.getByte(techTypesKey, ALL_TECH_TYPES_SUPPORTED);
        this.fallbackVersion = memento.getString(fallbackVersionKey, null);
        // The matcher set is replaced by a new one, not merged.
        matchers = restoreMatchers(memento, objectCache);
    }

    /**
     * System profile matchers take precedence: if any "systemprofilerolloutcfg" child exists,
     * host-based children are ignored, so after a restore the set holds only one kind, which
     * isRolloutSystemProfileBased relies on.
     */
    private CopyOnWriteArraySet<AbstractSubRolloutCfg> restoreMatchers(MementoInterface memento,
            StatefulObjectCacheInterface objectCache) {
        CopyOnWriteArraySet<AbstractSubRolloutCfg> newMatchers = new CopyOnWriteArraySet<>();

        for (MementoInterface systemProfileMatcherMemento : memento
                .getChildren("systemprofilerolloutcfg")) {
            newMatchers
                    .add(objectCache.restoreObjectState(systemProfileMatcherMemento, new SystemProfileSpecificRolloutCfg()));
        }
        if (!newMatchers.isEmpty()) {
            return newMatchers;
        }
        for (MementoInterface agentNamesMatcherMemento : memento
                .getChildren(AgentNameAndHostSpecificRolloutCfg.AGENT_HOST_MEMENTO_TYPE_ID)) {
            newMatchers
                    .add(objectCache.restoreObjectState(agentNamesMatcherMemento, new AgentNameAndHostSpecificRolloutCfg()));
        }
        return newMatchers;
    }

    @Override
    public boolean isMatchingAgent(ExtendedAgentMatchDesc agent) {
        // COMPLETE accepts the agent before the tech type filter is applied.
        if (rolloutMode == RolloutMode.COMPLETE) {
            return true;
        }
        // techtypes can be configured but it is not needed to configure them; if no techtypes are configured we assume that
        // all tech types are supported
        if (techTypes != ALL_TECH_TYPES_SUPPORTED && !TechnologyType.isSet(techTypes, agent.getAgentTechType())) {
            // Despite the WARNING level, this is written only through the debug logger, i.e. when
            // the debug flag is on.
            DEBUG_LOG.debugLogFormat(Level.WARNING,
                    "Agent '%s' should not be selectively updated - supported are techtypes '%s'", agent, techTypes);
            return false;
        }

        switch (rolloutMode) {
        case SELECTIVE_INCLUSIVE:
            return isMatchingSubConfig(agent);
        case SELECTIVE_EXCLUSIVE:
            return !isMatchingSubConfig(agent);
        // Reached only by a mode not handled above, since COMPLETE already returned.
        default:
            throw new IllegalArgumentException(String.format("The mode '%s' is not supported", rolloutMode));
        }
    }

    /**
     * With no matchers this returns false, so SELECTIVE_INCLUSIVE then updates no agent and
     * SELECTIVE_EXCLUSIVE updates every agent that passes the tech type filter.
     */
    private boolean isMatchingSubConfig(ExtendedAgentMatchDesc agent) {
        for (SelectiveAgentMatcherMemento config : matchers) {
            if (config.isMatchingAgent(agent)) {
                return true;
            }
        }
        return false;
    }

    public void addSelectiveAgentMatcherMemento(AbstractSubRolloutCfg matcherCfg) {
        this.matchers.add(matcherCfg);
    }

    public RolloutMode getMode() {
        return rolloutMode;
    }

    public void setMode(RolloutMode rolloutMode) {
        this.rolloutMode = rolloutMode;
    }

    /**
     * The target directory takes no part in hashing or equality.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.fallbackVersion == null) ? 0 : this.fallbackVersion.hashCode());
        result = prime * result + ((matchers == null) ? 0 : matchers.hashCode());
        result = prime * result + techTypes;
        result = prime * result + ((rolloutMode == null) ? 0 : rolloutMode.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AgentRolloutCfgMemento other = (AgentRolloutCfgMemento) obj;
        if (this.fallbackVersion == null) {
            if (other.fallbackVersion != null) {
                return false;
            }
        } else if (!this.fallbackVersion.equals(other.fallbackVersion)) {
            return false;
        }
        if (matchers == null) {
            if (other.matchers != null) {
                return false;
            }
        } else if (!matchers.equals(other.matchers)) {
            return false;
        }
        if (techTypes != other.techTypes) {
            return false;
        }
        return rolloutMode == other.rolloutMode;

    }

    private static File getConfigFile(File targetDirectory) {
        return new File(targetDirectory, CFG_FILE_NAME);
    }

    @Override
    public boolean storeToDisk() {
        // A null directory fails here with an exception, while a set path that is not a directory
        // only logs and returns false.
        Validate.notNull(this.targetDirectory, "You must set a directory before you can save the config");
        if (!targetDirectory.isDirectory()) {
            LOG.log(Level.WARNING, "No directory set - saving of the agent rollout configuration not possible");
            return false;
        }

        File configFile = getConfigFile(this.targetDirectory);

        try {
            // createNewFile returns false when the file already exists, in which case it must be
            // writable; the IllegalStateException is not an IOException, so it reaches the caller
            // instead of a false result.
            if (!configFile.createNewFile() && !configFile.canWrite()) {
                throw new IllegalStateException(
                        String.format(
                                "Cannot create/write '%s', a possible reason is that the required permissions are not set",
                                configFile.getAbsolutePath()));
            }
            XMLMementoSerializer xmlMementoSerializer = new XMLMementoSerializer();
            // Written as a single root memento, matching the length check in loadFromFolder.
            xmlMementoSerializer.serialize(configFile, "dynatrace", null, null,
                    new MementoInterface[] { this.saveState() });
            return true;
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Failed to store agent rollout configuration", e);
            return false;
        }
    }

    @Override
    public void systemProfileRenamed(String oldSystemProfileName,
			String newSystemProfileName) {
        // Every matcher is asked, without stopping at the first change, so all of them update
        // their names; the file is then rewritten once.
        boolean renamed = false;
        for (SelectiveAgentMatcherMemento memento : this.matchers) {
            if (memento.systemProfileRenamed(oldSystemProfileName, newSystemProfileName)) {
                renamed = true;
            }
        }
        if (renamed) {
            this.storeToDisk();
        }
    }

    @Override
    public String getMementoTypeId() {
        return AGENT_ROLLOUT_MEMENTO_TYPE_ID;
    }

    /**
     * @return the supported tech types; {@link #ALL_TECH_TYPES_SUPPORTED} means all tech types are supported
     */
    public byte getTechTypes() {
        return this.techTypes;
    }

    public void setTechTypes(byte supportedTechTypes) {
        this.techTypes = supportedTechTypes;
    }

    @Override
    public String getFallbackVersion() {
		// A stored value wins; otherwise the originally installed version is used, with a
		// throttled warning only outside COMPLETE mode.
		if (fallbackVersion != null) {
			return fallbackVersion;
		}
		final String defaultFallbackVersion = BaseFixpackCenter.getInstance().getOriginalVersion().toString();
		if (!this.isRolloutComplete()) {
			THROTTLED_LOG
					.log(ThrottledLevel.WARNING,
						"No fallback version is set for the controlled agent rollout, using originally installed version as fallback: "
								+ defaultFallbackVersion);
		}
		return defaultFallbackVersion;

    }

    public void setFallbackVersion(Version fallbackVersion) {
        // Kept as a string; a null argument throws NullPointerException here.
        this.fallbackVersion = fallbackVersion.toString();
    }

    @Override
    public boolean isRolloutComplete() {
        return this.rolloutMode == RolloutMode.COMPLETE;
    }

    @Override
    public void setTargetDirectory(File fixpackRepositoryFolder) {
        this.targetDirectory = fixpackRepositoryFolder;

    }

    public Collection<AbstractSubRolloutCfg> getRolloutMatchers() {
        // Read-only, live view of the matcher set.
        return Collections.unmodifiableCollection(matchers);
    }

	public boolean isRolloutSystemProfileBased() {
		if (this.rolloutMode == RolloutMode.COMPLETE) {
			return false;
		}
		if (this.matchers.isEmpty()) {
			return false;
		}
		// Only the first matcher is checked, because restoreMatchers yields matchers of one kind;
		// e.g. SELECTIVE_INCLUSIVE with one SystemProfileSpecificRolloutCfg returns true.
		return this.matchers.iterator().next() instanceof SystemProfileSpecificRolloutCfg;
	}

}
