/*
 * Holds one immutable host group configuration: name, description, matching patterns, per-type
 * thresholds, timeout, priority, process configs and host-count limits. Constructors replace null
 * strings, lists and maps with empty values or defaults, so no getter returns null. Instances are
 * created directly or through the nested Builder, where calling withCopyOf and then individual
 * setters derives a changed group from an existing one. Name ordering comes from the nested
 * collator-based comparator, while equality is inherited from InfrastructureObject and depends
 * only on class and id.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.HostGroup;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfrastructureHostGroup extends InfrastructureObject implements HostGroup {

    /**
     * Orders host groups by name using a Collator for the default locale, so the order follows
     * locale rules rather than raw char codes; names are never null because the constructors turn
     * null into an empty string.
     */
    public static class CompareHostgroupName implements Comparator<InfrastructureHostGroup> {
        Collator collator = Collator.getInstance();

        @Override
        public int compare(InfrastructureHostGroup o1, InfrastructureHostGroup o2) {
            return collator.compare(o1.getName(), o2.getName());
        }
    }

    private final String name ;
    private final String description ;
    /**
     * Only the first entry is read by getPattern and toString; a non-null list is stored as given,
     * not copied.
     */
    private final List<InfrastructurePattern>      patterns ;
    /**
     * Keyed by threshold type; a supplied map passes through InfrastructureHelper.checkThresholds,
     * and a null map is replaced by InfrastructureHelper.getDefaultThresholds.
     */
    private final Map<ThresholdType, BaseThreshold> thresholds ;
    private final boolean usePattern ;
    private final long timeout ;
    /**
     * -1 is the value the shorter constructors and the Builder use when no priority is given.
     */
    private final long priority ;
    private final Map<String, ProcessConfig> processConfigs;
    private final int minHosts;
    private final int maxHosts;
    private final boolean hostAvailability;
    

    /**
     * Full constructor, used by build() and by the no-arg constructor. A null id gets a generated
     * id in the superclass, null name and description become empty strings, and null patterns or
     * process configs become new empty collections. Non-null collections are kept by reference, so
     * later changes made by the caller show through the getters.
     */
    public InfrastructureHostGroup(String aId, String aName, String aDescription, List<InfrastructurePattern> aPatterns,
            Map<ThresholdType, BaseThreshold> aThresholds, boolean aIsDefault, boolean aUsePattern, long aTimeout, long aPriority, Map<String, ProcessConfig> aProcessConfigs, int aMinHosts, int aMaxHosts, boolean aHostAvailability) {
        super(InfrastructureType.HostGroup, aId, aIsDefault);
        this.name        = null != aName        ? aName        : "";
        this.description = null != aDescription ? aDescription : "";
        this.patterns    = null != aPatterns    ? aPatterns    : new ArrayList<InfrastructurePattern>() ;
        this.thresholds  = null != aThresholds  ? InfrastructureHelper.checkThresholds(aThresholds) : InfrastructureHelper.getDefaultThresholds();
        this.usePattern  = aUsePattern ;
        this.timeout     = aTimeout ;
        this.priority    = aPriority;
        this.processConfigs = null != aProcessConfigs ? aProcessConfigs : new HashMap<String, ProcessConfig>();
        this.minHosts = aMinHosts;
        this.maxHosts = aMaxHosts;
        this.hostAvailability = aHostAvailability;
        
    }

    /**
     * Shorter constructor that fills the remaining fields with fixed defaults: timeout
     * InfrastructureConstants.DEFAULTTIMEOUT, priority -1, an empty process config map, zero min
     * and max hosts, and host availability off.
     */
    public InfrastructureHostGroup(String aId, String aName, String aDescription, List<InfrastructurePattern> aPatterns,
            Map<ThresholdType, BaseThreshold> aThresholds, boolean aIsDefault, boolean aUsePattern) {
        super(InfrastructureType.HostGroup, aId, aIsDefault);
        this.name        = null != aName        ? aName        : "";
        this.description = null != aDescription ? aDescription : "";
        this.patterns    = null != aPatterns    ? aPatterns    : new ArrayList<InfrastructurePattern>() ;
        this.thresholds  = null != aThresholds  ? InfrastructureHelper.checkThresholds(aThresholds) : InfrastructureHelper.getDefaultThresholds();
        this.usePattern  = aUsePattern ;
        this.timeout     = InfrastructureConstants.DEFAULTTIMEOUT ;
        this.priority    = -1 ;
        this.processConfigs = new HashMap<String, ProcessConfig>();
        this.minHosts = 0;
        this.maxHosts = 0;
        this.hostAvailability = false;
    }

    /**
     * Produces a group with a generated id, empty name and description, no patterns, default
     * thresholds, and the same defaults as the shorter constructor.
     */
    public InfrastructureHostGroup() {
        this(null, null, null, null, null, false, false, InfrastructureConstants.DEFAULTTIMEOUT, -1, null, 0, 0, false);
    }

    @Override
    public String getName() {
        return name ;
    }

    public String getDescription() {
        return description ;
    }

    public List<InfrastructurePattern> getPatterns() {
        return patterns ;
    }

    public Map<ThresholdType, BaseThreshold> getThresholds() {
        return thresholds ;
    }

    public boolean isUsePattern() {
        return usePattern ;
    }

    @Override
    public long getTimeout() {
        return timeout ;
    }

    public long getPriority() {
        return priority;
    }

    public Map<String, ProcessConfig> getProcessConfigs() {
        return processConfigs;
    }
    
    public int getMinHosts() {
        return minHosts;
    }

    public int getMaxHosts() {
        return maxHosts;
    }

    public boolean isHostAvailability() {
        return this.hostAvailability;
    }

    /**
     * Renders id, name, flags, first pattern, priority, timeout and availability; min and max
     * hosts are appended only while host availability is on. For example, with availability false
     * the text runs "..., Host availability: false , " and then the threshold text.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Id: ");
        builder.append(this.getId());
        builder.append(", Name: ");
        builder.append(this.getName());
        builder.append(", usePattern: ");
        builder.append(this.isUsePattern());
        builder.append(", Pattern: ");
        builder.append(this.getPattern());
        builder.append(", Priority: ");
        builder.append(this.getPriority());
        builder.append(", Timeout: ");
        builder.append(this.getTimeout());
        builder.append(", Host availability: ");
        builder.append(this.isHostAvailability());
        if(this.isHostAvailability()) {
            builder.append(", Min hosts: ");
            builder.append(this.getMinHosts());
            builder.append(", Max hosts: ");
            builder.append(this.getMaxHosts());
        }
        builder.append(" , ");
        builder.append(InfrastructureHelper.stringifyThresholds(this.getThresholds()));
        return builder.toString();
    }

    /**
     * Returns the text of the first pattern only, or an empty string when there are none; patterns
     * is never null because the constructors replace null with an empty list.
     */
    public String getPattern() {
        if (patterns.isEmpty()) {
            return "";
        }
        return patterns.get(0).getText();
    }

    /**
     * Mutable staging object for a host group; build() hands every field to the full constructor,
     * so unset strings and collections get the same null defaults as they do there.
     */
    public static class Builder {

        private String id;
        private String name;
        private String description;
        private List<InfrastructurePattern> patterns;
        private Map<ThresholdType, BaseThreshold> thresholds;
        private boolean usePattern;
        private boolean isDefault;
        private long timeout;
        /**
         * Starts at -1 to match the constructors' default priority. Timeout has no initializer and
         * stays 0 unless set, whereas the no-arg constructor uses
         * InfrastructureConstants.DEFAULTTIMEOUT.
         */
        private long priority = -1L;
        private Map<String, ProcessConfig> processConfigs;
        private int minHosts;
        private int maxHosts;
        private boolean hostAvailability;

        /**
         * Loads every field from an existing group, including its id, so calling build() without
         * withId yields an object equal to the source. The pattern list and both maps are taken by
         * reference, so the built copy shares them with the source.
         */
        public Builder withCopyOf(InfrastructureHostGroup aHostGroup) {
            this.id = aHostGroup.getId();
            this.name = aHostGroup.getName();
            this.description = aHostGroup.getDescription();
            this.patterns = aHostGroup.getPatterns();
            this.thresholds = aHostGroup.getThresholds();
            this.usePattern = aHostGroup.usePattern;
            this.timeout = aHostGroup.getTimeout();
            this.priority = aHostGroup.getPriority();
            this.isDefault = aHostGroup.isDefault();
            this.processConfigs = aHostGroup.getProcessConfigs();
            this.minHosts = aHostGroup.getMinHosts();
            this.maxHosts = aHostGroup.getMaxHosts();
            this.hostAvailability = aHostGroup.isHostAvailability();
            return this;
        }

        public Builder withId(String aId) {
            id = aId;
            return this;
        }

        public Builder withName(String aName) {
            name = aName;
            return this;
        }

        public Builder withDescription(String aDescription) {
            description = aDescription;
            return this;
        }

        public Builder withPatterns(List<InfrastructurePattern> aPatterns) {
            patterns = aPatterns;
            return this;
        }

        public Builder withThresholds(Map<ThresholdType, BaseThreshold> aThresholds) {
            thresholds = aThresholds;
            return this;
        }

        public Builder withTimeout(long aTimeout) {
            timeout = aTimeout;
            return this;
        }

        public Builder withPriority(long aPriority) {
            priority = aPriority;
            return this;
        }

        public Builder withUsePattern(boolean aUsePattern) {
            usePattern = aUsePattern;
            return this;
        }

        /**
         * Replaces the whole map; there is no way to add a single entry.
         */
        public Builder withProcessConfig(Map<String, ProcessConfig> aProcessConfigs) {
            processConfigs = aProcessConfigs;
            return this;
        }

        public Builder withIsDefault(boolean aIsDefault) {
            isDefault = aIsDefault;
            return this;
        }
        
        public Builder withMinHosts(int aMinHosts) {
            this.minHosts = aMinHosts;
            return this;
        }
        
        public Builder withMaxHosts(int aMaxHosts) {
            this.maxHosts = aMaxHosts;
            return this;
        }
        
        public Builder withHostAvailability(boolean aHostAvailability) {
            this.hostAvailability = aHostAvailability;
            return this;
        }

        /**
         * Each call creates a new instance from the current field values; if id is still null, the
         * superclass generates one for that instance.
         */
        public InfrastructureHostGroup build() {
            return new InfrastructureHostGroup(id, name, description, patterns, thresholds, isDefault, usePattern, timeout, priority, processConfigs, minHosts, maxHosts, hostAvailability);
        }
    }

    /**
     * Returns a Builder with no fields set. Call withCopyOf before any other setter, because it
     * overwrites every field, including values set earlier.
     */
    public static InfrastructureHostGroup.Builder builder() {
        return new InfrastructureHostGroup.Builder();
    }
}
