package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.puremodel.InvolvedTiers;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierKey;
import com.dynatrace.diagnostics.core.analytics.puremodel.TierType;
import com.dynatrace.diagnostics.core.datacenter.ExecPathMetaInfo;
import com.dynatrace.diagnostics.core.datacenter.SessionBasedPurePathMetadataDataProvider;
import com.dynatrace.diagnostics.core.datacenter.serapi.SerializationException;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

import java.beans.PropertyChangeEvent;
import java.util.Collection;

/**
 * Matches PurePaths that involve a given tier. It can optionally also look at the tiers of linked
 * or linking paths.
 */
public class TierFilterCriterion extends ExecPathMetaInfoFilterCriterion {

	private TierKey tierKey = null;

	private static final String TIER_KEY_KEY = "tierKey";

	private static final String HOST_NAME_KEY = "hostName";
	private static final String GROUP_NAME_KEY = "groupName";
	private static final String NAME_KEY = "name";
	private static final String TIER_TYPE_KEY = "tierType";

	private static final String TYPE_ID = "tierKey";

	private final boolean includeDownlinks;
	private final boolean includeUplinks;

	/**
	 * Creates a {@link TierFilterCriterion} using specified tierKey with
	 * additional behavior parameters set to false. Calling this constructor is
	 * equivalent to calling {@code new TierFilterCriterion(tierKey, false,
	 * false)}.
	 * 
	 * @param tierKey
	 *            to be used for filtering
	 */
	public TierFilterCriterion(final TierKey tierKey) {
		this(tierKey, false, false);
	}

	/**
	 * Creates a {@link TierFilterCriterion} using specified tierKey.
	 * 
	 * @param tierKey
	 *            to be used for filtering
	 * @param includeDownlinks
	 *            defines if this criterion applies to linked paths
	 * @param includeUplinks
	 *            defines if this criterion applies to linking paths
	 */
	public TierFilterCriterion(final TierKey tierKey, final boolean includeDownlinks, final boolean includeUplinks) {
		this.tierKey = tierKey;
		this.includeDownlinks = includeDownlinks;
		this.includeUplinks = includeUplinks;
	}

	public TierKey getTierKey() {
		return tierKey;
	}

	@Override
	public boolean matches(final ExecPathMetaInfo metaInfo, final SessionBasedPurePathMetadataDataProvider metadataDataProvider) throws SerializationException {
		// With no tier key, nothing matches. isActive() also reports false in that case.
		if (tierKey == null) {
			return false;
		}

		// for normal PurePath we need only to check involved tiers
		if (matchesInvolvedTiers(tierKey, metaInfo)) {
			return true;
		}

		// if we are checking for downlinks or uplinks - we need to also check all involved tiers on downlinks
		if (includeDownlinks && matchesDownlinkTiers(tierKey, metaInfo, metadataDataProvider)) {
			return true;
		}
		if (includeUplinks && matchesUplinkTiers(tierKey, metaInfo, metadataDataProvider)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks downlinks involved tiers if they match specified tierKey.
	 * 
	 * @see #containsTier(Collection, TierKey)
	 * @param tierKey
	 *            to check
	 * @param metaInfo
	 *            for the PurePath
	 * @param metadataDataProvider
	 *            used for reading additional information about linked PurePaths
	 * @return {@code true} if tierKey is matched
	 * @throws SerializationException
	 */
	private boolean matchesDownlinkTiers(final TierKey tierKey, final ExecPathMetaInfo metaInfo, final SessionBasedPurePathMetadataDataProvider metadataDataProvider) throws SerializationException {
		// Without linked paths there is nothing to read, so the provider call is skipped.
		if (metaInfo.getLinkedPaths().isEmpty()) {
			return false;
		}

		return containsTier(metadataDataProvider.readDownlinkInvolvedTiers(metaInfo), tierKey);
	}

	/**
	 * Checks uplink involved tiers if they match specified tierKey.
	 * 
	 * @see #containsTier(Collection, TierKey)
	 * @param tierKey
	 *            to check
	 * @param metaInfo
	 *            for the PurePath
	 * @param metadataDataProvider
	 *            used for reading additional information about linking
	 *            PurePaths
	 * @return {@code true} if tierKey is matched
	 * @throws SerializationException
	 */
	private boolean matchesUplinkTiers(final TierKey tierKey, final ExecPathMetaInfo metaInfo, final SessionBasedPurePathMetadataDataProvider metadataDataProvider) throws SerializationException {
		// The provider is queried only when the path has an uplink.
		if (metaInfo.hasUplink()) {
			return containsTier(metadataDataProvider.readUplinkInvolvedTiers(metaInfo), tierKey);
		}

		return false;
	}

	/**
	 * Checks if tierKey is matched by simply checking the involved tiers of the
	 * PurePath.
	 * 
	 * @see #containsTier(Collection, TierKey)
	 * @param tierKey
	 *            to check
	 * @param metaInfo
	 *            for PurePath
	 * @return {@code true} if tierKey is matched
	 * @throws SerializationException
	 */
	private boolean matchesInvolvedTiers(final TierKey tierKey, final ExecPathMetaInfo metaInfo) throws SerializationException {
		final InvolvedTiers involvedTiers = metaInfo.getInvolvedTiers();

		// A path without involved tier data never matches on its own tiers.
		if (involvedTiers == null) {
			return false;
		}

		return containsTier(involvedTiers.getTiers(), tierKey);
	}

	/**
	 * Check if tierKey is contained within collection.
	 * 
	 * @param tiers
	 *            to be checked
	 * @param tierKey
	 *            to check
	 * @return {@code true} if tierKey is contained within collection
	 */
	private boolean containsTier(final Collection<TierKey> tiers, final TierKey tierKey) {
		// An aggregated key matches any tier of the same type, whatever its name, group or host.
		// For example, any tier of the key's type satisfies it.
		if (tierKey.isAggregated()) {
			for (final TierKey tier : tiers) {
				if (tier.getTierType() == tierKey.getTierType()) {
					return true;
				}
			}

			return false;
		}
		return tiers.contains(tierKey);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		// The copy keeps the tier key and both link flags.
		return new TierFilterCriterion(tierKey, includeDownlinks, includeUplinks);
	}

	@Override
	public String getTypeId() {
		return TYPE_ID;
	}

	@Override
	protected void saveConfiguration(final MementoInterface memento, final MementoCacheInterface cache) {
		final MementoInterface tierKeyMemento = memento.createChild(TIER_KEY_KEY);

		// The type is stored as its short id and mapped back with TierType.fromId on restore.
		tierKeyMemento.putShort(TIER_TYPE_KEY, tierKey.getTierType().getId());
		tierKeyMemento.putString(NAME_KEY, tierKey.getName());
		tierKeyMemento.putString(GROUP_NAME_KEY, tierKey.getGroupName());
		tierKeyMemento.putString(HOST_NAME_KEY, tierKey.getHostName());
	}

	@Override
	protected void restoreConfiguration(final MementoInterface memento, final StatefulObjectCacheInterface objectCache) {
		final MementoInterface tierKeyMemento = memento.getChild(TIER_KEY_KEY);

		// Missing fields restore as TierType.UNKNOWN and empty strings.
		final short tierTypeId = tierKeyMemento.getShort(TIER_TYPE_KEY, TierType.UNKNOWN.getId());
		final String name = tierKeyMemento.getString(NAME_KEY, "");
		final String groupName = tierKeyMemento.getString(GROUP_NAME_KEY, "");
		final String hostName = tierKeyMemento.getString(HOST_NAME_KEY, "");

		tierKey = new TierKey(name, groupName, hostName, TierType.fromId(tierTypeId));
	}

	/**
	 * Fires no properties of its own, so no event changes the summary or the state.
	 */
	@Override
	public boolean changesSummary(final PropertyChangeEvent propertyChangeEvent) {
		return false;
	}

	@Override
	public boolean changesState(final PropertyChangeEvent propertyChangeEvent) {
		return false;
	}

	@Override
	public boolean isActive() {
		return tierKey != null;
	}

	@Override
	public String getSummary() {
		if (tierKey != null) {
			return tierKey.toString();
		}
		return "";
	}

	@Override
	public boolean isApplicableForDashboards() {
		return true;
	}

}
