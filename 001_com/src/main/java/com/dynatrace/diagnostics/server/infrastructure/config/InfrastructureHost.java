/*
 * Holds the configuration of one monitored host as a value object whose constructor replaces every
 * null argument with a default: empty strings, the default site and host group, an empty label
 * set, default or completed thresholds, an absent FQDN and an empty process-config map. The
 * Builder collects fields and passes them straight to that constructor, so built hosts get the
 * same defaults; copy() preloads a builder from an existing host so a changed host can be made
 * from it. Label ids are copied into an immutable set, but the threshold and process-config maps
 * are kept by reference and are shared between a host, its builder and copies made from it.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.infrastructure.Host;
import com.dynatrace.diagnostics.infrastructure.InfrastructureType;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

public class InfrastructureHost extends InfrastructureObject implements Host {

	private final String name;
	private final String description;
	private final String address;
	/**
	 * Absent when the constructor received null or an empty string.
	 */
	private final Optional<String> fqdn;
	private final String siteId;
	private final String hostGroupId;
	/**
	 * Immutable copy, so later changes to the caller's collection do not reach the host.
	 */
	private final Set<String> labelIds;
	private final boolean wrongHostgroupReference;
	private final boolean useOwnThresholds;
	/**
	 * Holds an entry for every threshold type: either the caller's map completed by
	 * checkThresholds or a fresh default map.
	 */
	private final Map<ThresholdType, BaseThreshold> thresholds;
	private final boolean useProcessConfig; //flag whether to use own process configs
	private final Map<String, ProcessConfig> processConfigs;


	public InfrastructureHost(String id, String name, String description, String address, String siteId, String hostGroupId, Iterable<String> labelIds,
			boolean wrongHostgroupReference, boolean useOwnThresholds,Map<ThresholdType, BaseThreshold> newThresholds, @Nullable String fqdn,
												boolean useProcessConfig, Map<String, ProcessConfig> processConfigs) {
		super(InfrastructureType.Host, id, false);
		this.name = name != null ? name : "";
		this.description = description != null ? description : "";
		this.address = address != null ? address : "";
		this.siteId = siteId != null ? siteId : InfrastructureConstants.DEFAULT_SITE.getId();
		this.hostGroupId = hostGroupId != null ? hostGroupId : InfrastructureConstants.DEFAULT_HOSTGROUP.getId();
		// ImmutableSet.copyOf drops duplicate ids and rejects null elements.
		this.labelIds = labelIds != null ? ImmutableSet.copyOf(labelIds) : Collections.<String>emptySet();
		this.wrongHostgroupReference = wrongHostgroupReference;
		this.useOwnThresholds = useOwnThresholds;
		// checkThresholds adds missing entries to the caller's map in place, so a map passed in
		// through the Builder or shared with another host changes too.
		this.thresholds = newThresholds != null ? InfrastructureHelper.checkThresholds(newThresholds) : InfrastructureHelper.getDefaultThresholds();
		this.fqdn = Strings.isNullOrEmpty(fqdn) ? Optional.<String>absent() : Optional.<String>of(fqdn);
		this.useProcessConfig = useProcessConfig;
		// The given map is stored without copying, so the caller keeps a live reference to it.
		this.processConfigs = processConfigs != null ? processConfigs : new HashMap<String, ProcessConfig>();
		
	}

    /**
     * Produces a host where every field takes its constructor default.
     */
    public InfrastructureHost() {
        this(null, null, null, null, null, null, null, false, false, null, null, false, null);
    }

    /**
     * Sorts hosts by name with the default-locale Collator.
     */
    public static class CompareHostName implements Comparator<InfrastructureHost> {

		Collator collator = Collator.getInstance();

		@Override
		public int compare(InfrastructureHost first, InfrastructureHost second) {
			return collator.compare(first.getName(), second.getName());
		}
	}


	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getSiteId() {
		return siteId;
	}

	@Override
	public String getHostGroupId() {
		return hostGroupId;
	}

	@Override
	public Collection<String> getLabelIds() {
		return labelIds;
	}

	public boolean hasWrongHostgroupReference() {
		return wrongHostgroupReference;
	}

	public boolean isUseOwnThresholds() {
		return useOwnThresholds;
	}

	public boolean isUseProcessConfig() {
		return useProcessConfig;
	}

	public Map<String, ProcessConfig> getProcessConfigs() {
		return processConfigs;
	}

	public Map<ThresholdType, BaseThreshold> getThresholds() {
		return thresholds;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Id: ");
		builder.append(getId());
		builder.append(", Name: ");
		builder.append(getName());
		builder.append(", Address: ");
		builder.append(getAddress());
		builder.append(", FQDN: ");
		// Prints the Guava Optional itself, as "Optional.of(...)" or "Optional.absent()".
		builder.append(getFqdn());
		builder.append(", Site: ");
		builder.append(getSiteId());
		builder.append(", HostGroup: ");
		builder.append(getHostGroupId());
		if (!getLabelIds().isEmpty()) {
			builder.append(", Labels: ");
			for (String label : getLabelIds()) {
				builder.append(label);
				builder.append("");
			}
		}
		builder.append(", useOwnThreholds: ");
		builder.append(isUseOwnThresholds());
		// Thresholds are printed only for hosts using their own; stringifyThresholds can read all
		// four types because the constructor always fills them.
		if(isUseOwnThresholds()){
			builder.append(" , ");
			builder.append(InfrastructureHelper.stringifyThresholds(getThresholds()));
		}
		return builder.toString();
	}


	@Override
	public Optional<String> getFqdn() {
		return fqdn;
	}

	/**
	 * Fields left unset stay null and are replaced by the constructor's defaults in build().
	 */
	public static class Builder {
		private String id;
		private String name;
		private String description;
		private String address;
		private String siteId;
		private String hostGroupId;
		private Set<String> labelIds;
		private boolean wrongHostgroupReference = false;
		private boolean useOwnThresholds = false;
		private Map<ThresholdType, BaseThreshold> thresholds;
		private String fqdn;
		private boolean useProcessConfig;
		private Map<String, ProcessConfig> processConfigs;

		public Builder withName(String name) {
			this.name = name;
			return this;
		}

		/**
		 * Labels are copied into a new set so later withLabelIds calls cannot change the original,
		 * while thresholds and process configs remain the original host's map instances.
		 */
		public Builder copy(InfrastructureHost original) {
			id = original.getId();
			name = original.getName();
			description = original.getDescription();
			address = original.getAddress();
			siteId = original.getSiteId();
			hostGroupId = original.getHostGroupId();
			labelIds = new HashSet<String>(original.getLabelIds());
			wrongHostgroupReference = original.hasWrongHostgroupReference();
			thresholds = original.getThresholds();
			fqdn = original.getFqdn().orNull();
			useOwnThresholds = original.isUseOwnThresholds();
			useProcessConfig = original.isUseProcessConfig();
			processConfigs = original.getProcessConfigs();
			return this;
		}

		public Builder withId(String id) {
			this.id = id;
			return this;
		}

		public Builder withAddress(String address) {
			this.address = address;
			return this;
		}

		public Builder withHostGroupId(String id) {
			this.hostGroupId = id;
			return this;
		}

		/**
		 * Replaces any previously set labels rather than adding to them; duplicates collapse in
		 * the set.
		 */
		public Builder withLabelIds(String... ids) {
			this.labelIds = Sets.newHashSet(ids);
			return this;
		}

		public Builder withLabelIds(Collection<String> ids) {
			this.labelIds = Sets.newHashSet(ids);
			return this;
		}

		/**
		 * Each call creates a new host from the current fields, so one builder can produce several
		 * hosts, which then share the same threshold and process-config maps.
		 */
		public InfrastructureHost build() {
			return new InfrastructureHost(id, name, description, address, siteId, hostGroupId, labelIds, wrongHostgroupReference, useOwnThresholds, thresholds, fqdn, useProcessConfig, processConfigs);
		}

		public Builder withDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder withSiteId(String siteId) {
			this.siteId = siteId;
			return this;
		}

		public Builder withFqdn(String fqdn) {
			this.fqdn = fqdn;
			return this;
		}

		public Builder withWrongHostgroupReference(boolean wrongHostgroupReference) {
			this.wrongHostgroupReference = wrongHostgroupReference;
			return this;
		}


		public Builder withUseOwnThresholds(boolean useOwnThresholds) {
			this.useOwnThresholds = useOwnThresholds;
			return this;
		}

		/**
		 * The map is handed to the constructor on build(), where missing threshold types are added
		 * to it.
		 */
		public Builder withOwnThresholds(Map<ThresholdType, BaseThreshold> thresholds) {
			this.thresholds = thresholds;
			return this;
		}

		public Builder withProcessConfigs(Map<String, ProcessConfig> pc) {
			this.processConfigs = pc;
			return this;
		}

		public Builder withUseProcessConfigs(boolean use) {
			this.useProcessConfig = use;
			return this;
		}
	}

	/**
	 * Every call returns a fresh builder with no shared state.
	 */
	public static Builder builder() {
		return new Builder();
	}

}
