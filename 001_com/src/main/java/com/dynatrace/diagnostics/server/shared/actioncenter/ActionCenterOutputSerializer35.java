/*
 * Converts an ActionCenterOutput to and from a binary stream. serialize writes the fields in one
 * fixed order, and deserialize reads them back in exactly that order, so any field added, removed
 * or moved must change both methods the same way. Objects that have their own format go through
 * the emitter and resolver, while flags, counts and longs use the data stream directly. A single
 * value that may be null is preceded by a presence boolean, and a collection by an int count.
 * Later sections are written and read only when currentVersion reaches the release that guards
 * them, so both sides must use the same version for the stream to line up.
 */
package com.dynatrace.diagnostics.server.shared.actioncenter;

import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.core.incidents.IncidentRecord;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.global.CollectorInfoInterface;
import com.dynatrace.diagnostics.keystore.obj.DynaTracePrivateKeyEntry;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.interfaces.UEMReservationStatus;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerIncidentManagementRecordSerializer31;
import com.dynatrace.diagnostics.server.shared.ClientServerConfig;
import com.dynatrace.diagnostics.server.shared.RuleConfigReference;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.server.shared.security.UserDataConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionCenterOutputSerializer35<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface>
		extends DefaultSerializer<ActionCenterOutput, EmitterType, ResolverType> {
	
	/**
	 * These version thresholds gate the later stream sections. The three 6.5.0 builds are ordered
	 * 1177 < 1201 < 1225, so at 6.5.0.1201, for example, the incident list and the discarded
	 * string list are present but the session-recording flag is not.
	 */
	private static final Version MIN_VERSION_6_2_3 = new Version(6, 2, 3, 0);
	
	/* package */static final Version MIN_VERSION_6_5_0_1177 = new Version(6, 5, 0, 1177);
	/* package */static final Version MIN_VERSION_6_5_0_1201 = new Version(6, 5, 0, 1201);
	/* package */static final Version MIN_VERSION_6_5_0_1225 = new Version(6, 5, 0, 1225);
	
	/**
	 * The version is passed to DefaultSerializer, and the gated sections below test it through
	 * currentVersion.
	 */
	public ActionCenterOutputSerializer35(Version version) {
		super(version);
	}
	
	/**
	 * Creates an empty ActionCenterOutput and fills it through the overload below, which does all
	 * of the reading.
	 */
	@Override
	public ActionCenterOutput deserialize(DataInputInterface dataInput, ResolverType resolver)
			throws IOException {
		
		ActionCenterOutput result = new ActionCenterOutput();
		deserialize(result, dataInput, resolver);
		return result;
	}
	
	@Override
	public void deserialize(ActionCenterOutput result, DataInputInterface dataInput, ResolverType resolver) throws IOException {
		result.setLicenseResult(resolver.resolveLicenseResult(dataInput));
		result.setAdminEmail(resolver.resolveString(dataInput));
		result.setRepositoryConfig(resolver.resolveRepositoryConfig(dataInput));
		
		// The server config arrives as a memento, which is restored into a new ClientServerConfig.
		// The mail server password follows as a separate string and is set afterwards, matching
		// the two emits at the start of serialize.
		MementoInterface memento = resolver.resolveMemento(dataInput);
		ServerConfig serverConfig = new ClientServerConfig();
		StatefulObjectBuilder.restoreState(memento, serverConfig);
		serverConfig.getMailserverConfig().setPassword(resolver.resolveString(dataInput));
		result.setServerConfig(serverConfig);
		
		result.setAdminGroup(dataInput.readBoolean());
		
		// If the presence flag is true, a long follows; if it is false, the memory value stays
		// null.
		if (dataInput.readBoolean()) {
			result.setAnalysisServerMem(dataInput.readLong());
		} else {
			result.setAnalysisServerMem(null);
		}
		
		// Both repository strings follow only when this flag is true, and the writer sets the flag
		// from the state type alone.
		if (dataInput.readBoolean()) {
			result.setRepositoryState(resolver.resolveString(dataInput));
			// valueOf needs the exact constant name, which the writer produces with toString on
			// the enum. Any other string throws IllegalArgumentException.
			result.setRepositoryStateType(InformationDisplayType.valueOf(resolver.resolveString(dataInput)));
		} else {
			result.setRepositoryState(null);
			result.setRepositoryStateType(null);
		}
		
		result.setServerRestartPending(dataInput.readBoolean());
		
		// collector information
		int numCollectorInfos = dataInput.readInt();
		// The count sizes the list and bounds the loop. A count of 0 gives an empty list, never
		// null, so a list that was null on the writing side comes back empty.
		List<CollectorInfoInterface> collectorInfos = new ArrayList<>(numCollectorInfos);
		for(int i = 0; i < numCollectorInfos; i++) {
			collectorInfos.add(resolver.resolveCollectorInfo(dataInput));
		}
		result.setCollectorInfos(collectorInfos);
		
		// servers with agent version mismatch
		int numAgentVersionMismatches = dataInput.readInt();
		List<String> agentVersionMismatches = new ArrayList<>(numAgentVersionMismatches);
		for(int i = 0; i < numAgentVersionMismatches; i++) {
			agentVersionMismatches.add(resolver.resolveString(dataInput));
		}
		result.setAgentVersionMismatch(agentVersionMismatches);
		
		// servers with collector version mismatch
		int numCollectorVersionMismatches = dataInput.readInt();
		List<String> collectorVersionMismatches = new ArrayList<>(numCollectorVersionMismatches);
		for(int i = 0; i < numCollectorVersionMismatches; i++) {
			collectorVersionMismatches.add(resolver.resolveString(dataInput));
		}
		result.setCollectorVersionMismatch(collectorVersionMismatches);
		
		result.setServerVersion(resolver.resolveVersion(dataInput));

		// This is the presence flag for the server information; it is written false when the
		// information was null.
		if (dataInput.readBoolean()) {
			result.setServerInformation(resolver.resolveServerInformation(dataInput));
		} else {
			result.setServerInformation(null);
		}
		
		// server memory config
		if (dataInput.readBoolean()) {
			MementoInterface serverMemoryConfigMemento = resolver.resolveMemento(dataInput);
			ServerMemoryConfig serverMemoryConfig = new ServerMemoryConfig();
			StatefulObjectBuilder.restoreState(serverMemoryConfigMemento, serverMemoryConfig);
			result.setServerMemoryConfig(serverMemoryConfig);
		} else {
			result.setServerMemoryConfig(null);
		}
		
		result.setEUEDBUptodate(dataInput.readBoolean());
		result.setEUEDBDownloadRecently(dataInput.readBoolean());
		
		// system profiles with production memory snapshots, production memory sensors and exploded measures
		result.setSystemProfilesWithProductionMemSnapshots(deserializeStringListMap(dataInput, resolver));
		result.setSystemProfilesWithProductionMemSensors(deserializeStringListMap(dataInput, resolver));
		result.setSystemProfilesWithExplodedMeasures(deserializeStringListMap(dataInput, resolver));
		
		int numUninstrumentedAgents = dataInput.readInt();
		List<AgentInfo> uninstrumentedAgents = new ArrayList<>(numUninstrumentedAgents);
		for (int i = 0; i < numUninstrumentedAgents; i++) {
			uninstrumentedAgents.add(resolver.resolveAgentInfo(dataInput));
		}
		result.setUninstrumentedAgents(uninstrumentedAgents);
		
		result.setSessionManagerStatistics(resolver.resolveSessionManagerStatistics(dataInput));
		result.setAdminPasswordChanged(dataInput.readBoolean());
		result.setNumberOfRecentlySkippedPurePathsBeforeRTAnalysis(dataInput.readLong());
		
		// From here on, each block is read only when currentVersion reaches its release, mirroring
		// the same checks in serialize. At 6.0.0 release, for example, the two license flags are
		// the only gated fields read, followed by the ungated agent list near the end.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
			result.setLicenseOverbooked(dataInput.readBoolean());
			result.setHasUnmappedLicenseReservations(dataInput.readBoolean());
		}
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			int userDataConfigCount = dataInput.readInt();	
			Collection<UserDataConfig> userConfigs = new ArrayList<>(userDataConfigCount);
			for (int i = 0; i < userDataConfigCount; i++) {
				userConfigs.add(resolver.resolveUserDataConfig(dataInput));
			}
			result.setUserConfigs(userConfigs);
			
			int fixpackCount = dataInput.readInt();	
			List<FixpackInfo> fixpacks = new ArrayList<>();
			for (int i = 0; i < fixpackCount; i++) {
				fixpacks.add(resolver.resolveFixpack(dataInput));
			}
			result.setFixpackInfos(fixpacks);
		}
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
			
			// UEM Reservation Status
			if (dataInput.readBoolean()) {
				UEMReservationStatus reservationStatus = new UEMReservationStatus();

				reservationStatus.setHasExhaustedApplications(dataInput.readBoolean());
				reservationStatus.setUemVolumeInsufficient(dataInput.readBoolean());
				reservationStatus.setHasUnmappedReservations(dataInput.readBoolean());
				
				result.setUemReservationStatus(reservationStatus);
			}
			
			// Each entry is a key string, a count, and that many rule config references.
			// ImmutableMap.Builder.build throws IllegalArgumentException if the stream repeats a
			// key.
			ImmutableMap.Builder<String, Collection<RuleConfigReference>> outdatedHostIncidentsBuilder = ImmutableMap.builder();
			
			int size_outdatedRuleConfigs = dataInput.readInt();
			for (int i = 0; i < size_outdatedRuleConfigs; i++) {
				String key = resolver.resolveString(dataInput);
				
				int size_outdatedRuleConfigs_val = dataInput.readInt();
				Collection<RuleConfigReference> outdatedRuleConfigs_val = new ArrayList<>(size_outdatedRuleConfigs_val);
				for (int j = 0; j < size_outdatedRuleConfigs_val; j++) {
					outdatedRuleConfigs_val.add(resolver.resolveRuleConfigReference(dataInput, null));
				}
				
				outdatedHostIncidentsBuilder.put(key, outdatedRuleConfigs_val);
			}
			
			result.setOutdatedHostIncidents(outdatedHostIncidentsBuilder.build());
		}

		// The outdated bootstrap agents are a count followed by that many agent infos, read only
		// from 6.2.3 on.
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_2_3)) {
			int size = dataInput.readInt();
			List<AgentInfo> agents = new ArrayList<>(size);
			for(int i = 0; i < size; i++) {
				agents.add(resolver.resolveAgentInfo(dataInput));
			}
			result.setOutdatedBootstrapAgents(agents);
		}
		
		// serialize writes at most one key, and only the first element is kept here. With a count
		// of 0, no server key is set.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			int size = dataInput.readInt();
			List<DynaTracePrivateKeyEntry> serverKeys = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				serverKeys.add(resolver.resolveDynaTracePrivateKeyEntry(dataInput));
			}
			if (size > 0) {
				result.setServerKey(serverKeys.get(0));
			}
			
			// serialize always sends a chain count of 0, but any entries a peer does send are
			// consumed, so the fields after them stay aligned.
			int certificateChainSize = dataInput.readInt();
			for (int j = 0; j < certificateChainSize; j++) {
				// certificate entries are read and ignored
				resolver.resolveDynaTraceCertificateEntry(dataInput);
			}
		}
		

		// The open environment incidents are a count followed by that many records, each resolved
		// with the memory manager constant from the incident record serializer.
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_5_0_1177)) {
			int size = dataInput.readInt();
			Collection<IncidentRecord> incidents = new ArrayList<>(size);
			
			for (int i = 0; i < size; i++)  {
				incidents.add(resolver.resolveIncidentRecord(dataInput, ClientServerIncidentManagementRecordSerializer31.MEMORY_MANAGER));
			}
			
			result.setOpenEnvironmentIncidents(incidents);
		}
		
		// The writer always sends 0 here, so normally only the count itself is consumed.
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_5_0_1201)) {
			// values are read and discarded to keep the stream in sync
			int size = dataInput.readInt();
			for (int i = 0; i < size; i++) {
				resolver.resolveString(dataInput);
			}
		}
		
		// This list is not version gated. It sits between the 1201 and 1225 blocks for every
		// version, so it must stay at this exact position in both methods.
		int size = dataInput.readInt();
		List<AgentInfo> unsupportedTechVersionAgents = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			unsupportedTechVersionAgents.add(resolver.resolveAgentInfo(dataInput));
		}
		result.setUnsupportedTechVersionAgents(unsupportedTechVersionAgents);
		
		// The session-recording flag is the last field, and it exists only from build 1225 on.
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_5_0_1225)) {
			result.setWasContinuousSessionRecordingAborted(dataInput.readBoolean());
		}
	}

	
	/**
	 * Reads a key count, then for each key a key string, a value count and that many value
	 * strings. A repeated key overwrites the earlier list, and a key count of 0 gives an empty map
	 * rather than null.
	 */
	private Map<String, List<String>> deserializeStringListMap(DataInputInterface dataInput, ResolverType resolver) throws IOException {
		Map<String, List<String>> result = new HashMap<>();
		
		int numKeys = dataInput.readInt();
		for (int i = 0; i < numKeys; i++) {
			String key = resolver.resolveString(dataInput);
			List<String> values = new ArrayList<>();
			int numValues = dataInput.readInt();
			for (int j = 0; j < numValues; j++) {
				values.add(resolver.resolveString(dataInput));
			}
			result.put(key, values);
		}
		
		return result;
	}

	/**
	 * Writes the fields in the order deserialize reads them. getCollectorInfos, getUserConfigs,
	 * getFixpacks, getOutdatedRuleConfigs and getOpenEnvironmentIncidents are used without a null
	 * check, so they must be non-null for the versions that write them. The other lists and maps
	 * are written as count 0 when they are null.
	 */
	@Override
	public void serialize(ActionCenterOutput object, DataOutputInterface dataOutput, EmitterType emitter) throws IOException {
		emitter.emitLicenseResult(dataOutput, object.getLicenseResult());
		emitter.emitString(dataOutput, object.getAdminEmail());
		emitter.emitRepositoryConfig(dataOutput, object.getRepositoryConfig());
		// The mail password is emitted right after the config memento. deserialize sets it onto
		// the restored config, so the two must stay adjacent.
		emitter.emitMemento(dataOutput, object.getServerConfig().saveState());
		emitter.emitString(dataOutput, object.getServerConfig().getMailserverConfig().getPassword());
		
		dataOutput.writeBoolean(object.isAdminGroup());
		
		// Writes the presence flag, then the long only when a value is present.
		if (object.getAnalysisServerMem() == null) {
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			dataOutput.writeLong(object.getAnalysisServerMem());
		}
		
		// The flag depends only on the state type. When the type is set, the state string is
		// emitted as well.
		if (object.getRepositoryStateType() == null) {
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			emitter.emitString(dataOutput, object.getRepositoryState());
			emitter.emitString(dataOutput, object.getRepositoryStateType().toString());
		}
		
		dataOutput.writeBoolean(object.isServerRestartPending());
		
		// collector information
		List<CollectorInfoInterface> collectorInfos = new ArrayList<>(object.getCollectorInfos());
		// Copying into a list ties the count and the iteration to one snapshot. Each entry is
		// wrapped in a new CollectorInfo before it is emitted.
		dataOutput.writeInt(collectorInfos.size());
		for (CollectorInfoInterface collectorInfo : collectorInfos) {
			emitter.emitCollectorInfo(dataOutput, new CollectorInfo(collectorInfo));
		}
		
		// servers with agent version mismatch
		List<String> agentVersionMismatch = object.getAgentVersionMismatch();
		// A null list is written as count 0, which the reader turns into an empty list.
		if (agentVersionMismatch == null) {
			dataOutput.writeInt(0);
		} else {
			List<String> orderedAgentVersionMismatch = new ArrayList<>(agentVersionMismatch);
			dataOutput.writeInt(orderedAgentVersionMismatch.size());
			for (String serverName : orderedAgentVersionMismatch) {
				emitter.emitString(dataOutput, serverName);
			}
		}
		
		// servers with collector version mismatch
		List<String> collectorVersionMismatch = object.getCollectorVersionMismatch();
		if (collectorVersionMismatch == null) {
			dataOutput.writeInt(0);
		} else {
			List<String> orderedCollectorVersionMismatch = new ArrayList<>(collectorVersionMismatch);
			dataOutput.writeInt(orderedCollectorVersionMismatch.size());
			for (String serverName : orderedCollectorVersionMismatch) {
				emitter.emitString(dataOutput, serverName);
			}
		}
		
		emitter.emitVersion(dataOutput, object.getServerVersion());
		
		if (object.getServerInformation() == null) {
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			emitter.emitServerInformation(dataOutput, object.getServerInformation());
		}
		
		if (object.getServerMemoryConfig() == null) {
			dataOutput.writeBoolean(false);
		} else {
			dataOutput.writeBoolean(true);
			emitter.emitMemento(dataOutput, object.getServerMemoryConfig().saveState());
		}
		
		dataOutput.writeBoolean(object.isEUEDBUptodate());
		dataOutput.writeBoolean(object.isEUEDBDownloadRecently());
		
		// system profiles with production memory snapshots, production memory sensors and exploded measures
		serializeStringListMap(dataOutput, emitter, object.getSystemProfilesWithProductionMemSnapshots());
		serializeStringListMap(dataOutput, emitter, object.getSystemProfilesWithProductionMemSensors());
		serializeStringListMap(dataOutput, emitter, object.getSystemProfilesWithExplodedMeasures());
		
		List<AgentInfo> uninstrumentedAgents = object.getUninstrumentedAgents();
		if (uninstrumentedAgents == null) {
			dataOutput.writeInt(0);
		} else {
			List<AgentInfo> orderedUninstrumentedAgents = new ArrayList<>(uninstrumentedAgents);
			dataOutput.writeInt(orderedUninstrumentedAgents.size());
			for (AgentInfo uninstrumentedAgent : orderedUninstrumentedAgents) {
				emitter.emitAgentInfo(dataOutput, uninstrumentedAgent);
			}
		}
		
		emitter.emitSessionManagerStatistics(dataOutput, object.getSessionManagerStatistics());
		dataOutput.writeBoolean(object.isAdminPasswordChanged());
		dataOutput.writeLong(object.getNumberOfRecentlySkippedPurePathsBeforeRTAnalysis());
		
		// Each gated block below uses the same version check as the matching block in deserialize.
		// A block written here but skipped there shifts every later field.
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_0_0_release)) {
			dataOutput.writeBoolean(object.isLicenseOverbooked());
			dataOutput.writeBoolean(object.hasUnmappedLicenseReservations());
		}
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_1_0_release)) {
			// The count is taken from the copy, so it equals the number of configs emitted.
			Collection<UserDataConfig> userConfigs = new ArrayList<>(object.getUserConfigs());
			dataOutput.writeInt(userConfigs.size());
			for (UserDataConfig config : userConfigs) {
				emitter.emitUserDataConfig(dataOutput, config);
			}
			
			ArrayList<FixpackInfo> fixpackInfos = new ArrayList<>(object.getFixpacks());
			dataOutput.writeInt(fixpackInfos.size());
			for (FixpackInfo fixpackInfo : fixpackInfos) {
				emitter.emitFixpack(dataOutput, fixpackInfo, false);
			}
		}

		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_2_0_release)) {
			UEMReservationStatus reservationStatus = object.getUemReservationStatus();
			
			// Writes the presence flag, then the three status booleans in the order the reader
			// sets them.
			if (reservationStatus == null) {
				dataOutput.writeBoolean(false);
			} else {
				dataOutput.writeBoolean(true);
				dataOutput.writeBoolean(reservationStatus.hasExhaustedApplications());
				dataOutput.writeBoolean(reservationStatus.isUemVolumeInsufficient());
				dataOutput.writeBoolean(reservationStatus.hasUnmappedReservations());
			}
			
			// Keys are written in the iteration order of the HashMap copy, which is not fixed. The
			// reader keeps whatever order arrives, because an ImmutableMap preserves insertion
			// order.
			Map<String, Collection<RuleConfigReference>> outdatedRuleConfigs = new HashMap<>(object.getOutdatedRuleConfigs());
			dataOutput.writeInt(outdatedRuleConfigs.size());
			for (Map.Entry<String, Collection<RuleConfigReference>> entry : outdatedRuleConfigs.entrySet()) {
				String key = entry.getKey();
				emitter.emitString(dataOutput, key);
				
				Collection<RuleConfigReference> value = new ArrayList<>(entry.getValue());
				dataOutput.writeInt(value.size());
				for (RuleConfigReference config : value) {
					emitter.emitRuleConfigReference(dataOutput, config, false);
				}
			}
		}
		
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_2_3)) {
			List<AgentInfo> outdatedBootstrapAgents = object.getOutdatedBootstrapAgents();
			// As with the other agent lists, null is written as count 0 and read back as an empty
			// list.
			if (outdatedBootstrapAgents == null) {
				dataOutput.writeInt(0);
			} else {
				List<AgentInfo> orderedAgents = new ArrayList<>(outdatedBootstrapAgents);
				dataOutput.writeInt(orderedAgents.size());
				for (AgentInfo agent : orderedAgents) {
					emitter.emitAgentInfo(dataOutput, agent);
				}
			}
		}
		
		if (currentVersion.isVersionGreaterOrEqual(Version.version_6_3_0_release)) {
			// At most one key is written, as a list of size 1, matching the reader that keeps only
			// the first element.
			DynaTracePrivateKeyEntry serverKey = object.getServerKey();
			if (serverKey == null) {
				dataOutput.writeInt(0);
			} else {
				dataOutput.writeInt(1); // size
				emitter.emitDynaTracePrivateKeyEntry(dataOutput, serverKey);
			}

			// certificate chain is always written empty
			int chainSize = 0;
			// Because this count is 0, the reader's certificate loop never runs for streams
			// written here.
			dataOutput.writeInt(chainSize);
		}

		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_5_0_1177)) {
			Collection<IncidentRecord> openEnvironmentIncidents = object.getOpenEnvironmentIncidents();
			// Writes the incident count, followed by each record through the emitter.
			dataOutput.writeInt(openEnvironmentIncidents.size());
			
			for (IncidentRecord incident : openEnvironmentIncidents) {
				emitter.emitIncidentRecord(dataOutput, incident);
			}
		}
		
		// The reader takes this count and would then read that many strings, so 0 means none
		// follow.
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_5_0_1201)) {
			// empty list written to keep the stream in sync
			dataOutput.writeInt(0);
		}
		
		// This list is written for every version, between the 1201 and 1225 blocks, with null
		// written as count 0.
		List<AgentInfo> unsupportedTechVersionAgents = object.getUnsupportedTechVersionAgents();
		if (unsupportedTechVersionAgents == null) {
			dataOutput.writeInt(0);
		} else {
			List<AgentInfo> ordered = new ArrayList<>(unsupportedTechVersionAgents);
			dataOutput.writeInt(ordered.size());
			for (AgentInfo agent : ordered) {
				emitter.emitAgentInfo(dataOutput, agent);
			}
		}
		
		// The last field, written only from build 1225 on, matching the final read in deserialize.
		if (currentVersion.isVersionGreaterOrEqual(MIN_VERSION_6_5_0_1225)) {
			dataOutput.writeBoolean(object.wasContinuousSessionRecordingAborted());
		}
	}
	
	/**
	 * Mirrors deserializeStringListMap. A null map is written as count 0 and comes back as an
	 * empty map. Each value list must be non-null, because its size is written without a check.
	 */
	private void serializeStringListMap(DataOutputInterface dataOutput, EmitterType emitter, Map<String, List<String>> entries) throws IOException {
		if (entries == null) {
			dataOutput.writeInt(0);
		} else {
			// 1st level: system profiles
			dataOutput.writeInt(entries.size());
			// The map's iteration order decides the key order on the stream. The reader puts the
			// keys back into a HashMap, so that order is not kept.
			for (Map.Entry<String, List<String>> entry : entries.entrySet()) {
				emitter.emitString(dataOutput, entry.getKey());
				List<String> subEntries = entry.getValue();
				// 2nd level: entries per system profile
				dataOutput.writeInt(subEntries.size());
				for (String subEntry : subEntries) {
					emitter.emitString(dataOutput, subEntry);
				}
			}
		}
	}

	
	/**
	 * Returns a new serializer of this type for the given version, with the same emitter and
	 * resolver types.
	 */
	@Override
	public DefaultSerializer<ActionCenterOutput, EmitterType, ResolverType> newInstance(
			Version version) {
		return new ActionCenterOutputSerializer35<EmitterType, ResolverType>(version);
	}
}
