package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.server.shared.LicenseResult;
import com.dynatrace.diagnostics.server.shared.LicenseState;
import com.dynatrace.diagnostics.server.shared.license.LicenseConsumption;
import com.dynatrace.diagnostics.server.shared.license.LicenseConsumptionVolume;
import com.dynatrace.diagnostics.server.shared.license.LicenseType;
import com.dynatrace.diagnostics.server.shared.license.LicenseUemVolume;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Reads and writes a LicenseResult as a flat sequence with no field tags, so serialize and
 * deserialize must keep the same order and the same version checks. Three fields appear only for
 * newer versions: easyEval, editionId and minDtVersion.
 */
public class ClientServerLicenseResultSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
	   extends DefaultSerializer<LicenseResult, EmitterType, ResolverType> {

	/** Version after which the easyEval property is serialized */
	private static final Version easyEvalVersion = new Version(5, 6, 0, 5664);

	/** Version in which minDtVersion has been added */
	private static final Version minDtVersionSince = new Version(6, 5, 0, 1184);

	/** Version in which editionId has been added */
	private static final Version editionIdVersion = new Version(6, 5, 0, 1236);

	/**
	 * Constructor
	 *
	 * @param version the current version.
	 */
	public ClientServerLicenseResultSerializer30(Version version) {
		super(version);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LicenseResult deserialize(DataInputInterface dii, ResolverType cri) throws IOException {
		LicenseResult lr = new LicenseResult();
		// A null state is written as UNKNOWN's protection id, so null does not survive the round
		// trip.
		lr.setState(LicenseState.fromProtectionId(dii.readInt()));
		// -1 stands for a missing date on both sides. A Date of exactly -1 ms would also read back
		// as null.
		long time = dii.readLong();
		lr.setLicenseExpireDate(time == -1 ? null : new Date(time));
		time = dii.readLong();
		lr.setLicenseIssueDate(time == -1 ? null : new Date(time));
		lr.setLicenseNumber(cri.resolveString(dii));
		lr.setLicenseType(LicenseType.fromId(cri.resolveString(dii)));
		lr.setActivationKey(cri.resolveString(dii));
		lr.setLicensedTo(cri.resolveString(dii));
		if (this.currentVersion.isVersionGreater(easyEvalVersion)) {
			lr.setEasyEval(dii.readBoolean());
		}
		lr.setActivated(dii.readBoolean());
		lr.setGracePeriodUsage(dii.readInt());
		lr.setGracePeriodActivation(dii.readInt());
		lr.setDeactivationKey(cri.resolveString(dii));
		lr.setVolumeDeactivationKey(cri.resolveString(dii));
		lr.setProduct(cri.resolveString(dii));
		// editionId sits in the middle of the stream, so a version mismatch here shifts every
		// later field.
		if (this.currentVersion.isVersionGreaterOrEqual(editionIdVersion)) {
			lr.setEditionId(cri.resolveString(dii));
		}
		lr.setActivationKeyForDeactivation(cri.resolveString(dii));
		lr.setMaxSessionDuration(dii.readInt());
		lr.setMaxSessionSize(dii.readInt());
		lr.setLinkUrl(cri.resolveString(dii));
		readTechnologyReservations(lr, dii, cri);
		lr.setPurchaseId(cri.resolveString(dii));
		lr.setExternalId(cri.resolveString(dii));
		lr.setInformation(cri.resolveString(dii));
		time = dii.readLong();
		lr.setLicenseDeactivationDate(time == -1 ? null : new Date(time));

		lr.setIsvName(cri.resolveString(dii));
		lr.setIsvNrOfMatchingClasses(dii.readInt());
		lr.setIsvCheckInterval(dii.readInt());
		lr.setIsvClassPatterns(cri.resolveString(dii));

		// uem supported
		lr.setUemSupport(dii.readBoolean());
		// uem volumes
		int n = dii.readInt();
		// Count-prefixed list. Zero or a negative count adds no volumes.
		for (int i = 0; i < n; i++) {
			final long curTransactions = dii.readLong();
			final long maxTransactions = dii.readLong();
			final long nextRenewalTimeStamp = dii.readLong();
			final boolean gracePeriod = dii.readBoolean();
			final long nextRenewalDate = dii.readLong();
			// The writer sends -1 for a missing date. Any value up to 0 reads back as null, so a
			// date at epoch 0 is lost too.
			final Date nextRenengalDate = nextRenewalDate > 0 ? new Date(nextRenewalDate) : null;
			lr.getUemVolumes().addVolume(new LicenseUemVolume(curTransactions, maxTransactions, nextRenengalDate, nextRenewalTimeStamp, gracePeriod, null));
		}

		// These two values follow the whole volume list, not each volume.
		lr.getUemVolumes().setFreeTransactions(dii.readLong());
		lr.getUemVolumes().setFreeActivated(dii.readBoolean());

		lr.setPurePathBufferTimeout(dii.readInt());

		readDashboardWhitelist(lr, dii, cri);
		readPortletTypeBlacklist(lr, dii, cri);

		lr.setLicenseVersion(cri.resolveString(dii));
		readHiddenUserGroups(lr, dii, cri);
		lr.setWebInterfaceTheme(cri.resolveString(dii));
		final LicenseConsumption consumption = lr.getConsumption();
		n = dii.readInt();
		for (int i = 0; i < n; i++) {
			consumption.addVolume(readConsumptionVolume(dii, cri));
		}
		lr.setLockViolationWarn(dii.readBoolean());
		lr.setAgentUnits(dii.readInt());
		lr.setInternal(dii.readBoolean());
		lr.setRemoteAgentsSupport(dii.readBoolean());
		// Last field of the stream, present only from 6.5.0.1184.
		if (this.currentVersion.isVersionGreaterOrEqual(minDtVersionSince)) {
			lr.setMinDtVersion(cri.resolveString(dii));
		}

		return lr;
	}

	/**
	 * Deserialize a consumption volume.
	 *
	 * Be careful not to change the structure unless you really have a reason.
	 *
	 * @param dii the data input interface to read from.
	 * @param cri the resolver interface of the serializer.
	 *
	 * @return the deserialized consumption volume.
	 *
	 * @throws IOException if a reading error occurs.
	 */
	private LicenseConsumptionVolume readConsumptionVolume(DataInputInterface dii, ResolverType cri) throws IOException {
		// Field order must match writeConsumptionVolume: five longs, the used amount as a decimal
		// string, the active flag, then the UUID.
		final long max = dii.readLong();
		final long maxOverage = dii.readLong();
		final long start = dii.readLong();
		final long expire = dii.readLong();
		final long renewal = dii.readLong();
		// Used travels as a string to keep the exact BigDecimal value. A non-numeric string makes
		// the constructor throw NumberFormatException.
		final BigDecimal used = new BigDecimal(cri.resolveString(dii));
		final boolean active = dii.readBoolean();
		final UUID lic = cri.resolveUUID(dii);
		return new LicenseConsumptionVolume(max, maxOverage, used, active, lic, start, expire, renewal);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void serialize(LicenseResult lr, DataOutputInterface doi, EmitterType cei) throws IOException {
		LicenseState state = lr.getState();
		doi.writeInt(state == null ? LicenseState.UNKNOWN.getProtectionId() : state.getProtectionId());
		doi.writeLong(lr.getLicenseExpireDate() == null ? -1 : lr.getLicenseExpireDate().getTime());
		doi.writeLong(lr.getLicenseIssueDate() == null ? -1 : lr.getLicenseIssueDate().getTime());
		cei.emitString(doi, lr.getLicenseNumber());
		// The license type must be non-null here, since its id is taken without a check.
		cei.emitString(doi, lr.getLicenseType().getId());
		cei.emitString(doi, lr.getActivationKey());
		cei.emitString(doi, lr.getLicensedTo());
		// Same strict comparison as the read side. Using >= on only one side would shift every
		// later field by one boolean.
		if (this.currentVersion.isVersionGreater(easyEvalVersion)) {
			doi.writeBoolean(lr.isEasyEval());
		}
		doi.writeBoolean(lr.isActivated());
		doi.writeInt(lr.getGracePeriodUsage());
		doi.writeInt(lr.getGracePeriodActivation());
		cei.emitString(doi, lr.getDeactivationKey());
		cei.emitString(doi, lr.getVolumeDeactivationKey());
		cei.emitString(doi, lr.getProduct());
		if (this.currentVersion.isVersionGreaterOrEqual(editionIdVersion)) {
			cei.emitString(doi, lr.getEditionId());
		}
		cei.emitString(doi, lr.getActivationKeyForDeactivation());
		doi.writeInt(lr.getMaxSessionDuration());
		doi.writeInt(lr.getMaxSessionSize());
		cei.emitString(doi, lr.getLinkUrl());
		writeTechnologyReservations(lr, doi, cei);
		cei.emitString(doi, lr.getPurchaseId());
		cei.emitString(doi, lr.getExternalId());
		cei.emitString(doi, lr.getInformation());
		doi.writeLong(lr.getLicenseDeactivationDate() == null ? -1 : lr.getLicenseDeactivationDate().getTime());

		cei.emitString(doi, lr.getIsvName());
		doi.writeInt(lr.getIsvNrOfMatchingClasses());
		doi.writeInt(lr.getIsvCheckInterval());
		cei.emitString(doi, lr.getIsvClassPatterns());

		// uem supported
		doi.writeBoolean(lr.isUemSupport());
		// uem volumes
		List<LicenseUemVolume> volumes = lr.getUemVolumes().getVolumes();
		doi.writeInt(volumes.size());
		for (LicenseUemVolume volume : volumes) {
			doi.writeLong(volume.getCurTransactions());
			doi.writeLong(volume.getMaxTransactions());
			doi.writeLong(volume.getGraceTransactions());
			doi.writeBoolean(volume.isGracePeriod());
			final Date renewalDate = volume.getNextRenewalDate();
			// A null renewal date goes out as -1. The reader turns any value up to 0 into null.
			doi.writeLong(renewalDate == null ? -1 : renewalDate.getTime());
		}
		doi.writeLong(lr.getUemVolumes().getFreeTransactions());
		doi.writeBoolean(lr.getUemVolumes().isFreeActivated());

		doi.writeInt(lr.getPurePathBufferTimeout());

		writeDashboardWhitelist(lr, doi, cei);
		writePortletTypeBlacklist(lr, doi, cei);

		cei.emitString(doi, lr.getLicenseVersion());
		writeHiddenUserGroups(lr, doi, cei);
		cei.emitString(doi, lr.getWebInterfaceTheme());
		final List<LicenseConsumptionVolume> consumptionVolumes = lr.getConsumption().getVolumes();
		doi.writeInt(consumptionVolumes.size());
		for (LicenseConsumptionVolume volume : consumptionVolumes) {
			writeConsumptionVolume(doi, cei, volume);
		}
		doi.writeBoolean(lr.isLicenseLockViolationWarn());
		doi.writeInt(lr.getAgentUnits());
		doi.writeBoolean(lr.isInternal());
		doi.writeBoolean(lr.isRemoteAgentsSupport());
		if (this.currentVersion.isVersionGreaterOrEqual(minDtVersionSince)) {
			cei.emitString(doi, lr.getMinDtVersion());
		}
	}

	/**
	 * Writes the consumption volume to the data output.<br>
	 * Be careful when changing the order of values; the reading side expects this order.
	 *
	 * @param doi the data output interface to write to.
	 * @param cei the emitter of the serializer.
	 * @param volume the consumption volume to write.
	 *
	 * @throws IOException if a writing error occurs.
	 */
	private void writeConsumptionVolume(DataOutputInterface doi, EmitterType cei, LicenseConsumptionVolume volume) throws IOException {
		doi.writeLong(volume.getMax());
		doi.writeLong(volume.getMaxOverage());
		doi.writeLong(volume.getStartDate());
		doi.writeLong(volume.getExpireDate());
		doi.writeLong(volume.getRenewalDate());
		// BigDecimal.toString may use exponent notation such as 1E+3. The BigDecimal string
		// constructor on the reading side accepts it, so the value round-trips exactly.
		cei.emitString(doi, volume.getUsed().toString());
		doi.writeBoolean(volume.isActive());
		cei.emitUUID(doi, volume.getUuid());
	}

	/**
	 * Writes the set of dashboard whitelist to a data output.
	 *
	 * @param result the license result to get the dashboard whitelist from.
	 * @param doi the data output interface to write the whitelist to.
	 * @param cei the emitter interface of the serializer.
	 *
	 * @throws IOException if a writing error occurs.
	 */
	private void writeDashboardWhitelist(LicenseResult result, DataOutputInterface doi, EmitterType cei) throws IOException {
		// Size first, then each string in the set's iteration order. The matching read method
		// expects exactly this shape.
		final Set<String> dashboardWhitelist = result.getDashboardWhitelist();
		doi.writeInt(dashboardWhitelist.size());
		for (final String s : dashboardWhitelist) {
			cei.emitString(doi, s);
		}
	}

	/**
	 * Reads the set of a dashboard whitelist from a data input.
	 *
	 * @param result the license result to set the dashboard whitelist.
	 * @param dii the data input interface to read the whitelist from.
	 * @param cri the resolver of the serializer.
	 *
	 * @throws IOException if a reading error occurs.
	 */
	private void readDashboardWhitelist(LicenseResult result, DataInputInterface dii, ResolverType cri) throws IOException {
		// Contents are rebuilt in a HashSet, so wire order carries no meaning and duplicate
		// strings collapse to one.
		final Set<String> dashboardWhitelist = new HashSet<String>();
		final int n = dii.readInt();
		for (int i = 0; i < n; i++) {
			dashboardWhitelist.add(cri.resolveString(dii));
		}
		result.setDashboardWhitelist(dashboardWhitelist);
	}

	/**
	 * Writes the set of portlet type blacklist to a data output.
	 *
	 * @param result the license result to get the portlet type blacklist from.
	 * @param doi the data output interface to write the blacklist to.
	 * @param cei the emitter interface of the serializer.
	 *
	 * @throws IOException if a writing error occurs.
	 */
	private void writePortletTypeBlacklist(LicenseResult result, DataOutputInterface doi, EmitterType cei) throws IOException {
		final Set<String> portletTypeBlacklist = result.getPortletTypeBlacklist();
		doi.writeInt(portletTypeBlacklist.size());
		for (final String s : portletTypeBlacklist) {
			cei.emitString(doi, s);
		}
	}

	/**
	 * Reads the set of a portlet type blacklist from a data input.
	 *
	 * @param result the license result to set the portlet type blacklist.
	 * @param dii the data input interface to read the blacklist from.
	 * @param cri the resolver of the serializer.
	 *
	 * @throws IOException if a reading error occurs.
	 */
	private void readPortletTypeBlacklist(LicenseResult result, DataInputInterface dii, ResolverType cri) throws IOException {
		final Set<String> portletTypeBlacklist = new HashSet<String>();
		final int n = dii.readInt();
		for (int i = 0; i < n; i++) {
			portletTypeBlacklist.add(cri.resolveString(dii));
		}
		result.setPortletTypeBlacklist(portletTypeBlacklist);
	}

	/**
	 * Writes the set of hidden user groups to a data output.
	 *
	 * @param result the license result to get the hidden user groups from.
	 * @param doi the data output interface to write the hidden user groups to.
	 * @param cei the emitter interface of the serializer.
	 *
	 * @throws IOException if a writing error occurs.
	 */
	private void writeHiddenUserGroups(LicenseResult result, DataOutputInterface doi, EmitterType cei) throws IOException {
		final Set<String> hiddenUserGroups = result.getHiddenUserGroups();
		doi.writeInt(hiddenUserGroups.size());
		for (final String s : hiddenUserGroups) {
			cei.emitString(doi, s);
		}
	}

	/**
	 * Reads the set of a hidden user groups from a data input.
	 *
	 * @param result the license result to set the hidden user groups.
	 * @param dii the data input interface to read the hidden user groups from.
	 * @param cri the resolver of the serializer.
	 *
	 * @throws IOException if a reading error occurs.
	 */
	private void readHiddenUserGroups(LicenseResult result, DataInputInterface dii, ResolverType cri) throws IOException {
		final Set<String> hiddenUserGroups = new HashSet<String>();
		final int n = dii.readInt();
		for (int i = 0; i < n; i++) {
			hiddenUserGroups.add(cri.resolveString(dii));
		}
		result.setHiddenUserGroups(hiddenUserGroups);
	}

	/**
	 * Writes the technology reservations to a data output.
	 *
	 * @param result the result to get the technologies from.
	 * @param doi the data output interface to write the technologies to.
	 * @param cei the emitter interface of the serializer.
	 *
	 * @throws IOException if a writing error occurs.
	 */
	private void writeTechnologyReservations(LicenseResult result, DataOutputInterface doi, EmitterType cei) throws IOException {
		// Every enum constant is written, count first, each as tech type, max agents and weight
		// string. The reader skips types it cannot map.
		final LicenseReservationTechnology techs[] = LicenseReservationTechnology.values();
		doi.writeInt(techs.length);
		for (final LicenseReservationTechnology tech: techs) {
			doi.writeInt(tech.getTechType());
			doi.writeInt(result.getMaxAgents(tech));
			// getConsumptionWeight must return non-null for every technology, since toString is
			// called on it.
			cei.emitString(doi, result.getConsumptionWeight(tech).toString());
		}
	}

	/**
	 * Reads the technology reservations from a data input and sets it in the license result.
	 *
	 * @param result the license result to set the technologies to.
	 * @param dii the data input interface to read the technologies from.
	 * @param cri the resolver interface of the serializer.
	 *
	 * @throws IOException if a reading error occurs.
	 */
	private void readTechnologyReservations(LicenseResult result, DataInputInterface dii, ResolverType cri) throws IOException {
		// All three values of an entry are read before the type is looked up, so unmapped entries
		// are skipped without losing stream alignment.
		final int n  = dii.readInt();
		for (int i = 0; i < n; i++) {
			final int techType = dii.readInt();
			final int value = dii.readInt();
			final String weight = cri.resolveString(dii);

			final LicenseReservationTechnology tech = LicenseReservationTechnology.fromTechType((byte) techType);
			if (tech != null) {
				result.setMaxAgents(tech, value);
				result.setConsumptionWeight(tech, new BigDecimal(weight));
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DefaultSerializer<LicenseResult, EmitterType, ResolverType> newInstance(Version version) {
		// Creates a serializer bound to the given version. That version decides which optional
		// fields are read and written.
		return new ClientServerLicenseResultSerializer30<EmitterType, ResolverType>(version);
	}

}
