package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.GenericMemento;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.Persistence;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * The <b>LicenseReservationConfig</b> holds the license reservations of agent
 * groups and UEM applications, grouped by system profile.
 */
public final class LicenseReservationConfig
		extends AbstractEditableConfig
{
	/** Name of the configuration file where the reservations are saved */
	public static final String CONFIG_FILE_NAME = "licensereservations.xml"; //$NON-NLS-1$

	public static final String MEMENTO_TYPE_ID = "licensereservation"; //$NON-NLS-1$
	
	private static final String RUNTIME_REVISION_ATTRIBUTE = "runtimerevision"; //$NON-NLS-1$
	
	// XML elements and attributes
	public static final String ELEMENT_SYSTEM_PROFILE = "systemprofile"; //$NON-NLS-1$

	public static final String ATTRIBUTE_ENABLED = "enabled"; //$NON-NLS-1$

	public static final String ATTRIBUTE_AGENT_RESERVATION_ENABLED = "agentreservationenabled"; //$NON-NLS-1$

	public static final String ATTRIBUTE_UEM_RESERVATION_ENABLED = "uemreservationenabled"; //$NON-NLS-1$

	public static final String ATTRIBUTE_SYSTEM_PROFILE_NAME = "name"; //$NON-NLS-1$
	
	/** Maps names of system profiles to maps of agent reservations (mapped by agent group names). */
	private Map<String, Map<String, LicenseReservation>> licenseReservations;

	/** Maps names of system profiles to maps of UEM reservations (mapped by application names) */
	private Map<String, Map<String, UEMReservation>> uemReservations;
	
	private boolean agentReservationEnabled;

	private boolean uemReservationEnabled;
	
	/**
	 * Both maps start empty and both reservation kinds start disabled until a memento or a setter
	 * changes them.
	 */
	public LicenseReservationConfig() {
		licenseReservations = new HashMap<String, Map<String, LicenseReservation>>();
		uemReservations = new HashMap<String, Map<String, UEMReservation>>();
		agentReservationEnabled = false;
		uemReservationEnabled = false;
		// restoreValidatedState() resets the dirty state after restoring
		setDirtyStateHandling(true);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cacheSwap) {
		// The revision is written only when it is positive. On restore, a missing attribute reads
		// as 0.
		long revision = getRuntimeRevision();
		if(revision > 0) {
			memento.putLong(RUNTIME_REVISION_ATTRIBUTE, revision);
		}
		memento.putBoolean(ATTRIBUTE_AGENT_RESERVATION_ENABLED, agentReservationEnabled);
		memento.putBoolean(ATTRIBUTE_UEM_RESERVATION_ENABLED, uemReservationEnabled);
		// The union of both key sets is used so that a profile with only agent reservations, or
		// only UEM reservations, still gets exactly one element holding both kinds of children.
		Set<String> systemProfiles = new HashSet<>();
		systemProfiles.addAll(licenseReservations.keySet());
		systemProfiles.addAll(uemReservations.keySet());
		for (String systemProfile : systemProfiles) {
			GenericMemento systemProfileMemento = new GenericMemento(ELEMENT_SYSTEM_PROFILE);
			systemProfileMemento.putString(ATTRIBUTE_SYSTEM_PROFILE_NAME, systemProfile);
			Map<String, LicenseReservation> subMap = licenseReservations.get(systemProfile);
			if(subMap != null) {
				for (LicenseReservation agentReservation : subMap.values()) {
					// A reservation does not store its profile name, since that field is excluded
					// from persistence. The name attribute of the enclosing element carries it
					// instead.
					cacheSwap.addMementoChild(systemProfileMemento, agentReservation);
				}
			}
			Map<String, UEMReservation> uemSubMap = uemReservations.get(systemProfile);
			if(uemSubMap != null) {
				for (UEMReservation uemReservation : uemSubMap.values()) {
					cacheSwap.addMementoChild(systemProfileMemento, uemReservation);
				}
			}
			memento.addChild(systemProfileMemento);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cacheSwap)
			throws IllegalArgumentException {
		setRuntimeRevision(memento.getLong(RUNTIME_REVISION_ATTRIBUTE, 0));
		licenseReservations = new HashMap<String, Map<String, LicenseReservation>>();
		// The attribute "enabled" is still read, so a memento that has only that attribute also
		// turns on agent reservation.
		agentReservationEnabled = memento.getBoolean(ATTRIBUTE_ENABLED, false)
				|| memento.getBoolean(ATTRIBUTE_AGENT_RESERVATION_ENABLED, false);	// either attribute enables agent reservation
		uemReservationEnabled = memento.getBoolean(ATTRIBUTE_UEM_RESERVATION_ENABLED, false);
		MementoInterface[] systemProfileMementos = memento.getChildren(ELEMENT_SYSTEM_PROFILE);		
		for (MementoInterface systemProfileMemento : systemProfileMementos) {
			// The profile name comes from the enclosing element and must be set on each
			// reservation before it is added. If the name attribute is missing, the name is null,
			// and addLicenseReservation throws.
			String systemprofile = systemProfileMemento.getString(ATTRIBUTE_SYSTEM_PROFILE_NAME, null);
			MementoInterface[] agentReservationMementos = systemProfileMemento.getChildren(LicenseReservation.MEMENTO_TYPE_ID);
			for (MementoInterface agentReservationMemento : agentReservationMementos) {
				LicenseReservation reservation = new LicenseReservation();
				// This runs before the reservation is added, so the shared listener is not
				// attached yet and the change event moves nothing in the maps.
				reservation.setSystemProfileName(systemprofile);
				reservation.restoreState(agentReservationMemento, cacheSwap);
				addLicenseReservation(reservation);
			}
			MementoInterface[] uemReservationMementos = systemProfileMemento.getChildren(UEMReservation.MEMENTO_TYPE_ID);
			for (MementoInterface uemReservationMemento : uemReservationMementos) {
				UEMReservation reservation = new UEMReservation();
				reservation.setSystemProfileName(systemprofile);
				reservation.restoreState(uemReservationMemento, cacheSwap);
				addUEMReservation(reservation);
			}
		}
		// This must come last because every add call above marks the config dirty.
		setDirty(false);
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	public String getConfigFileName() {
		return CONFIG_FILE_NAME;
	}
	
	/**
	 * A reservation is keyed by its profile and its current agent group name, so a second
	 * reservation with the same pair replaces the first in the map. A null profile name is
	 * rejected.
	 */
	public void addLicenseReservation(LicenseReservation agentReservation) {
		String systemProfile = agentReservation.getSystemProfileName();
		if(systemProfile == null) {
			throw new NullPointerException("Systemprofilename of license reservation must not be null");
		}
		Map<String, LicenseReservation> subMap = licenseReservations.get(systemProfile);
		if(subMap == null) {
			subMap = new HashMap<String, LicenseReservation>();
			licenseReservations.put(systemProfile, subMap);
		}
		subMap.put(agentReservation.getAgentGroupName(), agentReservation);
		// The listener keeps the map keys in step when the agent group or the profile of the
		// reservation changes later.
		agentReservation.addPropertyChangeListener(reservationListener);
		addSubConfig(agentReservation);
		setDirty(true);
	}

	public void addUEMReservation(UEMReservation uemReservation) {
		String systemProfile = uemReservation.getSystemProfileName();
		Map<String, UEMReservation> subMap = uemReservations.get(systemProfile);
		if(subMap == null) {
			subMap = new HashMap<String, UEMReservation>();
			uemReservations.put(systemProfile, subMap);
		}
		subMap.put(uemReservation.getApplicationName(), uemReservation);
		uemReservation.addPropertyChangeListener(reservationListener);
		addSubConfig(uemReservation);
		setDirty(true);
	}
	
	/**
	 * The reservation's profile must currently be present in the map; otherwise the lookup returns
	 * null and the remove call throws NullPointerException.
	 */
	public void removeLicenseReservation(LicenseReservation agentReservation) {
		String systemProfile = agentReservation.getSystemProfileName();
		agentReservation.removePropertyChangeListener(reservationListener);
		Map<String, LicenseReservation> subMap = licenseReservations.get(systemProfile);
		subMap.remove(agentReservation.getAgentGroupName());
		// Empty per-profile maps are dropped so that saveState writes no empty profile element and
		// the per-profile getters return null.
		if(subMap.isEmpty()) {
			licenseReservations.remove(systemProfile);
		}
		removeSubConfig(agentReservation);
		setDirty(true);
	}

	public void removeUemReservation(UEMReservation uemReservation) {
		String systemProfile = uemReservation.getSystemProfileName();
		uemReservation.removePropertyChangeListener(reservationListener);
		Map<String, UEMReservation> subMap = uemReservations.get(systemProfile);
		subMap.remove(uemReservation.getApplicationName());
		if(subMap.isEmpty()) {
			uemReservations.remove(systemProfile);
		}
		removeSubConfig(uemReservation);
		setDirty(true);
	}
	
	/**
	 * Returns the agent reservations for a system profile mapped by the keys of
	 * the agent groups.
	 * 
	 * @param systemProfile
	 * @return A map of all agent reservations of the specified system profile mapped by
	 *         the agent group names, or <code>null</code> if no reservations are defined
	 *         for the system profile.
	 */
	public Map<String, LicenseReservation> getSystemProfileLicenseReservations(String systemProfile) {
		Map<String, LicenseReservation> agentReservations = licenseReservations.get(systemProfile);
		if(agentReservations == null) {
			return null;
		}
		// This is a read-only view, so later changes to the config show through it. When the
		// profile is absent, the result is null, not an empty map.
		return Collections.unmodifiableMap(agentReservations);
	}
	
	/**
	 * Returns all license reservations for all system profiles.
	 * 
	 * @return A collection with all license reservations.
	 */
	public Collection<LicenseReservation> getLicenseReservations() {
		// The result is a new list, so changing it does not affect the config. The order is not
		// fixed.
		List<LicenseReservation> list = new ArrayList<LicenseReservation>();
		for(Map<String, LicenseReservation> map: licenseReservations.values()) {
			list.addAll(map.values());
		}
		return list;
	}
	
	/**
	 * Returns the UEM reservations for a system profile mapped by the keys of
	 * application names.
	 * 
	 * @param systemProfile
	 * @return A map of all UEM reservations of the specified system profile mapped by
	 *         the application names, or <code>null</code> if no reservations are defined
	 *         for the system profile.
	 */
	public Map<String, UEMReservation> getSystemProfileUemReservations(String systemProfile) {
		Map<String, UEMReservation> uemReservationCollection = uemReservations.get(systemProfile);
		if(uemReservationCollection == null) {
			return null;
		}
		return Collections.unmodifiableMap(uemReservationCollection);
	}

	/**
	 * Returns all UEM reservations on all system profiles
	 * 
	 * @return A collection with all UEM reservations.
	 */
	public Collection<UEMReservation> getUemReservations() {
		List<UEMReservation> list = new ArrayList<UEMReservation>();
		for(Map<String, UEMReservation> map: uemReservations.values()) {
			list.addAll(map.values());
		}
		return list;
	}
	
	/**
	 * Returns the UEM reservation of an UEM application, or <code>null</code> if no
	 * such reservation exists.
	 * 
	 * @param systemProfile
	 * @param application
	 */
	public UEMReservation getUEMReservation(String systemProfile, String application) {
		Map<String, UEMReservation> systemProfileReservations = uemReservations.get(systemProfile);
		if(systemProfileReservations != null) {
			return systemProfileReservations.get(application);
		}
		return null;
	}
	
	/**
	 * The setters fire the event before they assign the field, so the old name is still the key
	 * here and the profile lookup uses the current profile.
	 */
	private void onLicenseAgentGroupChanged(LicenseReservation licenseReservation, String oldAgentGroupName,
			String newAgentGroupName) {
		Map<String, LicenseReservation> subMap = licenseReservations.get(licenseReservation.getSystemProfileName());
		subMap.remove(oldAgentGroupName);
		subMap.put(newAgentGroupName, licenseReservation);
	}

	private void onUemApplicationChanged(UEMReservation uemReservation, String oldApplicationName,
			String newApplicationName) {
		Map<String, UEMReservation> subMap = uemReservations.get(uemReservation.getSystemProfileName());
		subMap.remove(oldApplicationName);
		subMap.put(newApplicationName, uemReservation);
	}
	
	private void moveLicenseSystemProfile(LicenseReservation licenseReservation, String oldSystemProfileName,
			String newSystemProfileName) {
		// The reservation must still be stored under the old profile; its agent group name is
		// unchanged, so it is also the key to remove and the key to add.
		Map<String, LicenseReservation> subMap = licenseReservations.get(oldSystemProfileName);
		subMap.remove(licenseReservation.getAgentGroupName());
		if(subMap.isEmpty()) {
			licenseReservations.remove(oldSystemProfileName);
		}
		// The subMap variable is reused for the target profile, which is created on first use.
		subMap = licenseReservations.get(newSystemProfileName);
		if(subMap == null) {
			subMap = new HashMap<String, LicenseReservation>();
			licenseReservations.put(newSystemProfileName, subMap);
		}
		subMap.put(licenseReservation.getAgentGroupName(), licenseReservation);
	}
	
	protected void moveSystemProfile(UEMReservation uemReservation, String oldSystemProfileName,
			String newSystemProfileName) {
		// This works the same way as moveLicenseSystemProfile, but for UEM reservations, keyed by
		// application name.
		Map<String, UEMReservation> subMap = uemReservations.get(oldSystemProfileName);
		subMap.remove(uemReservation.getApplicationName());
		if(subMap.isEmpty()) {
			uemReservations.remove(oldSystemProfileName);
		}
		subMap = uemReservations.get(newSystemProfileName);
		if(subMap == null) {
			subMap = new HashMap<String, UEMReservation>();
			uemReservations.put(newSystemProfileName, subMap);
		}
		subMap.put(uemReservation.getApplicationName(), uemReservation);
	}	
	
	/**
	 * Specifies whether agent reservation is enabled.
	 * @param enabled
	 */
	public void setAgentReservationEnabled(boolean enabled) {
		agentReservationEnabled = enabled;
		setDirty(true);
	}
	
	/**
	 * Returns whether agent reservation is enabled.
	 */
	public boolean isAgentReservationEnabled() {
		return agentReservationEnabled;
	}
	
	/**
	 * Specifies whether UEM reservation is enabled.
	 * @param enabled
	 */
	public void setUEMReservationEnabled(boolean enabled) {
		uemReservationEnabled = enabled;
		setDirty(true);
	}

	/**
	 * Returns whether UEM reservation is enabled.
	 */
	public boolean isUemReservationEnabled() {
		return uemReservationEnabled;
	}
	
	/**
	 * Returns the number of defined agent reservations for all system profiles.
	 */
	public int getNumberOfReservations() {
		// This counts reservation entries, not reserved units.
		int count = 0;
		for(Map<String, LicenseReservation> map: licenseReservations.values()) {
			count += map.size();
		}
		return count;
	}
	
	/**
	 * Returns the number of defined UEM reservations for all system profiles.
	 */
	public int getNumberOfUemReservations() {
		int count = 0;
		for(Map<String, UEMReservation> map: uemReservations.values()) {
			count += map.size();
		}
		return count;
	}

	/**
	 * Returns the total sum of all the reserved volumes for UEM reservations for all system profiles.
	 */
	public long getTotalUemReservation() {
		// Volumes are added as stored, including zero or negative values.
		long totalReserved = 0;
		for (Map<String, UEMReservation> reservations : uemReservations.values()) {
			for (UEMReservation uemReservation : reservations.values()) {
				totalReserved += uemReservation.getReservedVolume();
			}
		}
		return totalReserved;
	}

	/**
	 * Returns the reservation for the system profile and Agent Group, if any.
	 * 
	 * @param systemProfile
	 * @param agentGroupName
	 * @return The reservation for the agent group, or null if none is defined.
	 */
	public LicenseReservation getReservation(String systemProfile, String agentGroupName) {
		Map<String, LicenseReservation> map = licenseReservations.get(systemProfile);
		return (map == null ? null : map.get(agentGroupName));
	}
	
	/**
	 * One shared instance is used so that the remove methods can detach exactly the listener the
	 * add methods attached. Events for other properties are ignored.
	 */
	private final PropertyChangeListener reservationListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getSource() instanceof LicenseReservation) {
				LicenseReservation licenseReservation = (LicenseReservation)evt.getSource();
				if(LicenseReservation.PROPERTY_AGENT_GROUP.equals(evt.getPropertyName())) {
					onLicenseAgentGroupChanged(licenseReservation, (String)evt.getOldValue(), (String)evt.getNewValue());
				} else if(LicenseReservation.PROPERTY_SYSTEM_PROFILE.equals(evt.getPropertyName())) {
					moveLicenseSystemProfile(licenseReservation, (String)evt.getOldValue(), (String)evt.getNewValue());
				}
			} else if(evt.getSource() instanceof UEMReservation) {
				UEMReservation uemReservation = (UEMReservation)evt.getSource();
				if(UEMReservation.PROPERTY_APPLICATION.equals(evt.getPropertyName())) {
					onUemApplicationChanged(uemReservation, (String)evt.getOldValue(), (String)evt.getNewValue());
				} else if(UEMReservation.PROPERTY_SYSTEM_PROFILE.equals(evt.getPropertyName())) {
					moveSystemProfile(uemReservation, (String)evt.getOldValue(), (String)evt.getNewValue());
				}
			}
		}
	};
	
	public final static class LicenseReservation
			extends AbstractEditableConfig
	{
		/**
		 * Attribute names are derived from the enum constant names in lower case. A constant X is
		 * stored as "x" and its limit as "limitx".
		 */
		public static final String MEMENTO_TYPE_ID = "reservation"; //$NON-NLS-1$
		
		public static final String ATTRIBUTE_AGENT_GROUP_NAME = "agentgroup"; //$NON-NLS-1$
		
		public static final String ATTRIBUTE_PREFIX_LIMIT = "limit"; //$NON-NLS-1$
	
		/** Property name for the agent group name */
		private static final String PROPERTY_AGENT_GROUP = "lr_agentgroup";
		
		/** Property name for the system profile name */
		private static final String PROPERTY_SYSTEM_PROFILE = "lr_systemprofile";

		/** The name of the system profile the agent group belongs to */
		@Persistence(mode = Persistence.Mode.exclude)
		private String systemProfileName;
		
		/** The name of the dedicated agent group */
		private String agentGroupName;
		
		/** Maps technologies to reservations of the corresponding units. A missing entry means no reservation is present */
		private EnumMap<LicenseReservationTechnology, Integer> agentReservations;
		
		/** Maps technologies to agent limits of the corresponding units. A missing or negative entry means no limit applies */
		private EnumMap<LicenseReservationTechnology, Integer> agentLimits;
		
		public LicenseReservation() {
			agentReservations = new EnumMap<>(LicenseReservationTechnology.class);
			agentLimits = new EnumMap<>(LicenseReservationTechnology.class);
		}

		@Override
		public void saveState(MementoInterface memento, MementoCacheInterface cacheSwap) {
			if(agentGroupName != null) {
				memento.putString(ATTRIBUTE_AGENT_GROUP_NAME, agentGroupName);
			}
			for (Map.Entry<LicenseReservationTechnology, Integer> technologyReservation : agentReservations
					.entrySet()) {
				// Every entry is written, but restore keeps only reservations above zero and
				// limits of zero or more. So a reservation of 0 or a limit of -1 reads back as
				// absent, which the getters report as 0 and -1 anyway.
				memento.putInteger(technologyReservation.getKey().name().toLowerCase(),
						technologyReservation.getValue());
			}
			for (Map.Entry<LicenseReservationTechnology, Integer> technologyLimit : agentLimits.entrySet()) {
				memento.putInteger(ATTRIBUTE_PREFIX_LIMIT + technologyLimit.getKey().name().toLowerCase(),
						technologyLimit.getValue());
			}
		}

		@Override
		public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cacheSwap)
				throws IllegalArgumentException {
			agentGroupName = memento.getString(ATTRIBUTE_AGENT_GROUP_NAME, null);
			for (LicenseReservationTechnology technology : LicenseReservationTechnology.values()) {
				// The default of -1 marks a missing attribute.
				int reservation = memento.getInteger(technology.name().toLowerCase(), -1);
				int limit = memento.getInteger(ATTRIBUTE_PREFIX_LIMIT + technology.name().toLowerCase(), -1);
				if (reservation > 0) {
					agentReservations.put(technology, reservation);
				}
				if (limit >= 0) {
					agentLimits.put(technology, limit);
				}
			}
		}
		
		@Override
		public String getMementoTypeId() {
			return MEMENTO_TYPE_ID;
		}
		
		public String getAgentGroupName() {
			return agentGroupName;
		}
	
		/**
		 * Sets the name of the agent group this reservation applies to.
		 * 
		 * @param agentGroupName
		 */
		public final void setAgentGroupName(String agentGroupName) {
			// The event must fire before the field is assigned. The config listener relies on the
			// old name still being the map key.
			firePropertyChange(PROPERTY_AGENT_GROUP, this.agentGroupName, agentGroupName);
			this.agentGroupName = agentGroupName;
			setDirty(true);
		}
	
		/**
		 * Returns the name of the system profile the agent group belongs to.
		 */
		public String getSystemProfileName() {
			return systemProfileName;
		}
	
		/**
		 * Sets the name of the system profile the agent group belongs to.
		 * 
		 * @param systemProfileName
		 */
		public final void setSystemProfileName(String systemProfileName) {
			// The event fires before assignment, so that the listener can still find the
			// reservation under the old profile.
			firePropertyChange(PROPERTY_SYSTEM_PROFILE, this.systemProfileName, systemProfileName);
			this.systemProfileName = systemProfileName;
			setDirty(true);
		}
	
		/**
		 * Returns the size of the reservation for agents with a specified technology. A value of zero
		 * means that no reservation exists.
		 * 
		 * @param technology
		 *            An agent technology
		 * @return The size of the reservation.
		 */
		public int getReservation(LicenseReservationTechnology technology) {
			Integer ret = agentReservations.get(technology);
			return (ret == null ? 0 : ret);
		}
	
		/**
		 * Sets the size of the reservation for agents with a specified technology.
		 * 
		 * @param technology
		 *            The agent technology
		 * @param weightedBDUA
		 *            The size of the reservation
		 */
		public void setReservation(LicenseReservationTechnology technology, int weightedBDUA) {
			agentReservations.put(technology, weightedBDUA);
			setDirty(true);
		}
	
		/**
		 * Returns the maximum number of agents that may be rolled out with a specified technology.
		 * A value of <code>-1</code> means that there is no limit.
		 *
		 * @param technology
		 *            The agent technology
		 * @return The maximum number of agents that may be rolled out, or -1 if there is no limit
		 */
		public int getLimit(LicenseReservationTechnology technology) {
			Integer ret = agentLimits.get(technology);
			return (ret == null ? -1 : ret);
		}
	
		/**
		 * Sets the maximum number of agents that may be rolled out with a specified technology.
		 * 
		 * @param technology
		 *            The agent technology
		 * @param limit
		 *            The maximum number of agents that may be rolled out, or -1 to omit the limit.
		 */
		public void setLimit(LicenseReservationTechnology technology, int limit) {
			agentLimits.put(technology, limit);
			setDirty(true);
		}
		
		public boolean hasAgentReservations() {
			// Only positive sizes count, so a stored 0 or a negative value does not count as a
			// reservation.
			for(int reservationSize : agentReservations.values()) {
				if(reservationSize > 0) {
					return true;
				}
			}
			return false;
		}
		
		public boolean hasAgentLimits() {
			for (int limitSize : agentLimits.values()) {
				// A limit of 0 counts as a limit. Only negative values mean no limit.
				if (limitSize >= 0) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public LicenseReservation clone() {
			LicenseReservation clone = (LicenseReservation)super.clone();
			// Both maps are copied so that clone and original can change reservations and limits
			// independently.
			clone.agentReservations = new EnumMap<>(agentReservations);
			clone.agentLimits = new EnumMap<>(agentLimits);
			return clone;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("AgentReservation: '").append(systemProfileName).append('\'');
			if(!StringUtils.isEmpty(agentGroupName)) {
				sb.append(" - '").append(agentGroupName).append('\'');
			}
			sb.append(": reservations=").append(agentReservations.toString()); //$NON-NLS-1$
			sb.append(", limits=").append(agentLimits.toString());
			return sb.toString();
		}
	}

	/**
	 * A {@link UEMReservation} describes how much UEM volume is reserved
	 * for a specified UEM application of a specified system profile.
	 */
	public final static class UEMReservation 
			extends AbstractEditableConfig {
		
		public static final String MEMENTO_TYPE_ID = "uemreservation"; //$NON-NLS-1$
		
		public static final String ATTRIBUTE_APPLICATION_NAME = "application"; //$NON-NLS-1$
		
		public static final String ATTRIBUTE_RESERVED_VOLUME = "reserved"; //$NON-NLS-1$
		
		public static final String ATTRIBUTE_MAY_USE_UNRESERVED = "unreservedallowed"; //$NON-NLS-1$
		
		/** Property name for the system profile name */
		private static final String PROPERTY_SYSTEM_PROFILE = "ur_systemprofile";

		/** Property name for the UEM application */
		private static final String PROPERTY_APPLICATION = "ur_application";

		/** The name of the system profile the application belongs to */
		@Persistence(mode = Persistence.Mode.exclude)
		private String systemProfileName;
		
		/** The name of the UEM Application */
		private String applicationName;
		
		/** The volume reserved for the application */
		private long reservedVolume;
		
		/** Whether the application may use unreserved volume */
		private boolean mayUseUnreservedVolume;
		
		/** Random id, persisted with the reservation */
		private UUID uuid;


		// used for deserialization
		public UEMReservation() {
			// The default allows unreserved volume, which matches the default used on restore. The
			// random id is replaced by the stored one when the memento has one.
			mayUseUnreservedVolume = true;
			uuid = UUID.randomUUID();
		}
		
		/**
		 * Fields are set directly, so no property change is fired and the dirty flag is not
		 * touched.
		 */
		public UEMReservation(String systemProfileName, String applicationName, long reservedVolume,
				boolean mayUseUnreservedVolume) {
			this.systemProfileName = systemProfileName;
			this.applicationName = applicationName;
			this.reservedVolume = reservedVolume;
			this.mayUseUnreservedVolume = mayUseUnreservedVolume;
			uuid = UUID.randomUUID();
		}
		
		@Override
		public void saveState(MementoInterface memento, MementoCacheInterface cacheSwap) {
			if(applicationName != null) {
				memento.putString(ATTRIBUTE_APPLICATION_NAME, applicationName);
			}
			memento.putLong(ATTRIBUTE_RESERVED_VOLUME, reservedVolume);
			memento.putBoolean(ATTRIBUTE_MAY_USE_UNRESERVED, mayUseUnreservedVolume);
			// The id is persisted under "uuid". On restore, a missing attribute keeps the id
			// generated by the constructor.
			memento.putUUID("uuid", uuid);
		}

		@Override
		public void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cacheSwap)
				throws IllegalArgumentException {
			applicationName = memento.getString(ATTRIBUTE_APPLICATION_NAME, null);
			reservedVolume = memento.getLong(ATTRIBUTE_RESERVED_VOLUME, 0);
			mayUseUnreservedVolume = memento.getBoolean(ATTRIBUTE_MAY_USE_UNRESERVED, true);
			uuid = memento.getUUID("uuid", uuid);
		}
	
		@Override
		public String getMementoTypeId() {
			return MEMENTO_TYPE_ID;
		}
		
		public String getApplicationName() {
			return applicationName;
		}
	
		/**
		 * Sets the name of the UEM application this reservation applies to.
		 * 
		 * @param applicationName
		 */
		public final void setApplicationName(String applicationName) {
			// The event must fire before assignment, so that the config listener can still find
			// the old application name as the map key.
			firePropertyChange(PROPERTY_APPLICATION, this.applicationName, applicationName);
			this.applicationName = applicationName;
			setDirty(true);
		}
	
		/**
		 * Returns the name of the system profile the UEM application belongs to.
		 */
		public String getSystemProfileName() {
			return systemProfileName;
		}
	
		/**
		 * Sets the name of the system profile the UEM application belongs to.
		 * 
		 * @param systemProfileName
		 */
		public final void setSystemProfileName(String systemProfileName) {
			// The event fires before the field changes, so that moveSystemProfile can find the
			// reservation under the old profile.
			firePropertyChange(PROPERTY_SYSTEM_PROFILE, this.systemProfileName, systemProfileName);
			this.systemProfileName = systemProfileName;
			setDirty(true);
		}

		/**
		 * Returns the size of the UEM reservation of the application.
		 * 
		 * @return The size of the reservation.
		 */
		public long getReservedVolume() {
			return reservedVolume;
		}
	
		/**
		 * Sets the size of the UEM reservation of the application.
		 * 
		 * @param reservedVolume
		 *            The size of the reservation
		 */
		public void setReservedVolume(long reservedVolume) {
			this.reservedVolume = reservedVolume;
			setDirty(true);
		}
	
		/**
		 * Returns <code>true</code> if the UEM application may use unreserved volume;
		 * <code>false</code> otherwise.
		 */
		public boolean mayUseUnreservedVolume() {
			return mayUseUnreservedVolume;
		}
	
		/**
		 * Sets whether the UEM application may use unreserved volume.
		 * 
		 * @param mayUseUnreservedVolume
		 *            true if the UEM application may use unreserved volume,
		 *            false otherwise
		 */
		public void setMayUseUnreservedVolume(boolean mayUseUnreservedVolume) {
			this.mayUseUnreservedVolume = mayUseUnreservedVolume;
			setDirty(true);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("UEMReservation: '").append(systemProfileName).append('\''); //$NON-NLS-1$
			if(!StringUtils.isEmpty(applicationName)) {
				sb.append(" - '").append(applicationName).append('\''); //$NON-NLS-1$
			}
			sb.append(": reserved=").append(reservedVolume); //$NON-NLS-1$
			sb.append(", useUnreserved=").append(mayUseUnreservedVolume); //$NON-NLS-1$
			return sb.toString();
		}

		public UUID getUuid() {
			return uuid;
		}
	}
}
