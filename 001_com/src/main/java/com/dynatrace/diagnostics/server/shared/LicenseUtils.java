package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.sdk.license.LicenseTechnologyInfo;
import com.dynatrace.diagnostics.sdk.resources.DocumentationLink;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.server.shared.license.LicenseConsumption;
import com.dynatrace.diagnostics.server.shared.license.LicenseConsumptionVolume;
import com.dynatrace.diagnostics.util.modern.Version;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility class for license handling.
 */
public final class LicenseUtils
{
	/**
	 * Earliest start accepted by calcNextRenewalTs, computed once at class load in the JVM's
	 * default time zone.
	 */
	private static final long earliestRenewalMillis;
	static
	{
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so 1 here is the second month of the year.
		cal.set(2010, 1, 1, 0, 0, 0);
		earliestRenewalMillis = cal.getTimeInMillis();
	}
	/**
	 * Only WARNING and SEVERE count for isWarning and isSevere. INFO and OK are neither, and
	 * getAnchor relies on that to pass them over.
	 */
	public enum AnchorType { OK, INFO, WARNING, SEVERE }
	/**
	 * Each state pairs display text, a help-page anchor (null for several entries), a
	 * documentation link and a severity. Some pairs share an anchor text and differ only in
	 * severity.
	 */
	public enum Anchor
	{
		NO_LICENSE(Messages.LicenseUtils_WARNING_NO_LICENSE, "no_license", DocumentationLink.LICENSING, AnchorType.SEVERE),
		NOT_ACTIVATED_WARNING(Messages.LicenseUtils_WARNING_NOT_ACTIVATED, "not_activated", DocumentationLink.LICENSING, AnchorType.WARNING),
		NOT_ACTIVATED_SEVERE(Messages.LicenseUtils_WARNING_NOT_ACTIVATED, "not_activated", DocumentationLink.LICENSING, AnchorType.SEVERE),
		DEACTIVATED_WARNING(Messages.LicenseUtils_WARNING_DEACTIVATED, "deactivated", DocumentationLink.LICENSING, AnchorType.WARNING),
		DEACTIVATED_SEVERE(Messages.LicenseUtils_WARNING_DEACTIVATED, "deactivated", DocumentationLink.LICENSING, AnchorType.SEVERE),
		EXPIRED(Messages.LicenseUtils_WARNING_EXPIRED, "expired", DocumentationLink.LICENSING, AnchorType.SEVERE),
		EXPIRE_GRACE(Messages.LicenseUtils_WARNING_EXPIRE_GRACE, "expired", DocumentationLink.LICENSING, AnchorType.WARNING),
		ISSUED_FUTURE(Messages.LicenseUtils_WARNING_ISSUED_FUTURE, "issued_future", DocumentationLink.LICENSING, AnchorType.SEVERE),
		LOCK_VIOLATION_WARNING(Messages.LicenseUtils_WARNING_LOCK_VIOLATION_WARN, "lock_violation", DocumentationLink.LICENSING, AnchorType.WARNING),
		LOCK_VIOLATION_SEVERE(Messages.LicenseUtils_WARNING_LOCK_VIOLATION_WARN_SEVERE, "lock_violation", DocumentationLink.LICENSING, AnchorType.SEVERE),
		VERSION_CONFLICT(Messages.LicenseUtils_WARNING_VERSION_CONFLICT, "version_conflict", DocumentationLink.LICENSING, AnchorType.SEVERE),
		INVALID_LICENSE(Messages.LicenseUtils_WARNING_INVALID, "invalid_license", DocumentationLink.LICENSING, AnchorType.SEVERE),
		FREETRIAL_LOCALONLY(Messages.LicenseUtils_INFO_LOCALAGENTS_ONLY, "freetrial_localonly", DocumentationLink.LICENSING, AnchorType.INFO),
		AGENTS_EXHAUSTED(Messages.LicenseUtils_WARNING_AGENTS_EXHAUSTED, "agents_exhausted", DocumentationLink.LICENSING, AnchorType.WARNING),
		// This value has no message.
		AGENTS_OK("", "agents_exhausted", DocumentationLink.LICENSING, AnchorType.OK),
		UEM_VOLUME_LOW(Messages.LicenseUtils_WARNING_UEM_LOW, "volume_low", DocumentationLink.LICENSING_UEM, AnchorType.WARNING),
		UEM_VOLUME_EXHAUSTED(Messages.LicenseUtils_WARNING_UEM_EXHAUSTED, "volume_exhausted", DocumentationLink.LICENSING_UEM, AnchorType.WARNING),
		// This value has no message.
		UEM_VOLUME_OK("", null, DocumentationLink.LICENSING_UEM, AnchorType.OK),
		NO_UEM_VOLUME(Messages.LicenseUtils_INFO_UEM_UNAVAILABLE, null, DocumentationLink.LICENSING_UEM, AnchorType.INFO),
		FREE_VOLUME(Messages.LicenseUtils_INFO_UEM_FREE_AVAILABLE, "free_volume", DocumentationLink.LICENSING_UEM, AnchorType.INFO),
		LICENSE_OK(Messages.LicenseUtils_INFO_LICENSE_OK, null, DocumentationLink.LICENSING, AnchorType.OK),
		UNSUPPORTED_EDITION(Messages.LicenseUtils_WARNING_UNSUPPORTED_EDITION, "unsupported_edition", DocumentationLink.LICENSING, AnchorType.SEVERE),
		// consumption-based
		CONSUMPTION_LOW(Messages.LicenseUtils_WARNING_CONSUMPTION_LOW, "low_volume", DocumentationLink.LICENSING_CONSUMPTION, AnchorType.WARNING),
		CONSUMPTION_EXHAUSTED(Messages.LicenseUtils_WARNING_CONSUMPTION_EXHAUSTED, "low_volume", DocumentationLink.LICENSING, AnchorType.WARNING),
		CONSUMPTION_EXHAUSTED_PENDING(Messages.LicenseUtils_WARNING_CONSUMPTION_EXHAUSTED_PENDING, null, DocumentationLink.LICENSING_CONSUMPTION, AnchorType.WARNING),
		CONSUMPTION_OK(Messages.LicenseUtils_INFO_CONSUMPTION_OK, null, DocumentationLink.LICENSING_CONSUMPTION, AnchorType.OK),
		NO_CONSUMPTION_VOLUME(Messages.LicenseUtils_INFO_CONSUMPTION_UNAVAILABLE, null, DocumentationLink.LICENSING_CONSUMPTION, AnchorType.INFO),
		CONSUMPTION_PENDING(Messages.LicenseUtils_INFO_CONSUMPTION_PENDING, null, DocumentationLink.LICENSING_CONSUMPTION, AnchorType.INFO),
		ONLINE_CHECK_FAILED(Messages.LicenseUtils_WARNING_ONLINE_CHECK_FAILED, null, DocumentationLink.LICENSING, AnchorType.SEVERE),
		UNKNOWN_TYPE(Messages.LicenseUtils_WARNING_UNSUPPORTED_LICENSE_TYPE, null, DocumentationLink.LICENSING, AnchorType.SEVERE),
		;

		private final DocumentationLink documentationLink;
		private final String anchorText;
		private final String stateText;
		private final AnchorType type;

		Anchor(String stateText, String anchorText, DocumentationLink documentationLink, AnchorType type)
		{
			this.stateText = stateText;
			this.anchorText = anchorText;
			this.documentationLink = documentationLink;
			this.type = type;
		}

		/** @return the state message to display at the state page */
		public String getStateText()
		{
			return stateText;
		}

		/** @return the anchor to the online help pages */
		public String getAnchorText()
		{
			return anchorText;
		}

		/** @return the documentation link corresponding to this anchor */
		public DocumentationLink getDocumentationLink()
		{
			return documentationLink;
		}

		/** @return true if this anchor is a warning */
		boolean isWarning()
		{
			return type == AnchorType.WARNING;
		}

		/** @return true if this anchor is severe */
		boolean isSevere()
		{
			return type == AnchorType.SEVERE;
		}

		public AnchorType getType()
		{
			return type;
		}
	}

	/**
	 * Calculates the next renewal date of a license given a start date.
	 * The renewal date equals the given start date + an appendix of full years so that
	 * the resulting date lies in the future.
	 * @param fromDate in UTC
	 * @return the desired renewal date, in UTC
	 */
	public static long calcNextRenewalTs(long fromDate)
	{
		// Rejecting earlier starts keeps the year-adding loop below short.
		if (fromDate < earliestRenewalMillis)
			throw new IllegalArgumentException("renewal date was " + new Date(fromDate)
			                                   + " but must not be before " + new Date(earliestRenewalMillis));
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(fromDate);
		// Whole years are added in the default time zone's calendar until the date is not before
		// now. A start already at or after now comes back unchanged. For example, a start three
		// and a half years ago returns start plus four years.
		while (cal.getTimeInMillis() < now)
			cal.add(Calendar.YEAR, 1);
		return cal.getTimeInMillis();
	}

	/** @return a string describing the UEM volume consumption as it is presented in the GUI */
	public static String getUemLicenseInfo(LicenseResult license)
	{
		long maxTrans = license.getMaxTransactions();
		long curTrans = license.getCurTransactions();
		Date renewalDate = license.getNextRenewalDate();
		// With a max of zero, only the raw count is shown, without a percentage.
		if (maxTrans == 0)
			return String.valueOf(curTrans);
		if (license.isGracePeriod())
		{
			// The used percentage is shown only when a renewal date is known, both in and out of
			// the grace period.
			if (renewalDate != null)
				return TextUtils.merge(
						Messages.LicenseUtils_VOLUME_COUNT_WITH_USED_PERCENTAGE_IN_GRACE_PERIOD,
						new Object[] { TextUtils.formatNumber(curTrans),
						TextUtils.formatValueWithUnit(license.getLicenseUsedVolumePercentage(), 2, CommonUnit.Percent) });
			return TextUtils.merge(Messages.LicenseUtils_VOLUME_COUNT_IN_GRACE_PERIOD, new Object[] { TextUtils.formatNumber(curTrans) });
		}
		return renewalDate != null ? TextUtils.merge(
				Messages.LicenseUtils_VOLUME_COUNT_WITH_USED_PERCENTAGE,
				new Object[] { TextUtils.formatNumber(curTrans),
				TextUtils.formatValueWithUnit(license.getLicenseUsedVolumePercentage(), 2, CommonUnit.Percent) }) : TextUtils
				.formatNumber(curTrans);
	}

	/**
	 * Check if current license version is compatible with given major and minor version numbers.
	 * @param trialLicense true if we're checking a trial license or false if it's a full license
	 * @param majorVersion the major version
	 * @param minorVersion the minor version
	 * @return true if the license version is above or equals the given version specification
	 */
	public static boolean checkLicenseVersion(boolean trialLicense, int majorVersion, int minorVersion)
	{
		int licRelease = Version.current.getMajor();
		// The requested major must not exceed the running major. Trials need at least 6.0 and full
		// licenses at least 6.5. With running major 7, version 6.2 passes for a trial but not for
		// a full license, and 8.0 fails for both.
		return trialLicense ? majorVersion <= licRelease && (6 < majorVersion || majorVersion == 6 && minorVersion >= 0)
		                   : majorVersion <= licRelease && (6 < majorVersion || majorVersion == 6 && minorVersion >= 5);
	}

	/**
	 * @param edition can be either a license edition name or a license edition id
	 * @return true if the license edition is usable
	 */
	public static boolean isLicenseEditionUsable(String edition)
	{
		for (String unsupportedEdition : LicenseConstants.getUnsupportedEditions())
		{
			// Matches either the edition id or its name. A null edition equals neither, so it is
			// reported usable.
			if (unsupportedEdition.equals(edition) || LicenseConstants.editionId2Name(unsupportedEdition).equals(edition))
				return false;
		}
		return true;
	}

	/**
	 * Gets the general anchor (without UEM or consumption check).
	 * This will return null if the license information of this (@see {@link LicenseResult}
	 * doesn't suit for a general warning.
	 */
	public static Anchor getGeneralAnchor(LicenseResult license)
	{
		if (license == null)
			return null;
		switch (license.getState())
		{
		// An UNKNOWN state maps to INVALID_LICENSE, not to UNKNOWN_TYPE.
		case UNKNOWN:
		case INVALID:
			return Anchor.INVALID_LICENSE;
		case NOT_FOUND:
			return Anchor.NO_LICENSE;
		case NOT_ACTIVATED:
			return Anchor.NOT_ACTIVATED_SEVERE;
		case DEACTIVATED:
			return Anchor.DEACTIVATED_SEVERE;
		case EXPIRED:
			return Anchor.EXPIRED;
		case LICENSE_ISSUED_FUTURE:
			return Anchor.ISSUED_FUTURE;
		case LOCK_VIOLATED:
			return Anchor.LOCK_VIOLATION_SEVERE;
		case LICENSE_VERSION_CONFLICT:
			return Anchor.VERSION_CONFLICT;
		case OK:
			// The first matching warning wins. For example, an expiry warning hides a lock
			// violation warning.
			if (license.isLicenseExpireDateWarn())
				return Anchor.EXPIRE_GRACE;
			if (license.isLicenseLockViolationWarn())
				return Anchor.LOCK_VIOLATION_WARNING;
			if (license.isLicenseActivationDateWarn())
				return Anchor.NOT_ACTIVATED_WARNING;
			if (license.isLicenseDeactivationDateWarn())
				return Anchor.DEACTIVATED_WARNING;
			if (license.isEasyEval() && !license.isRemoteAgentsSupport())
				return Anchor.FREETRIAL_LOCALONLY;
			return Anchor.LICENSE_OK;
		case UNSUPPORTED_EDITION:
			return Anchor.UNSUPPORTED_EDITION;
		case ONLINE_CHECK_FAILED:
			return Anchor.ONLINE_CHECK_FAILED;
		case UNKNOWN_TYPE:
			return Anchor.UNKNOWN_TYPE;
		// Unlisted states give null, which getAnchor returns if no later check yields a problem.
		default:
			return null;
		}
	}

	/**
	 * Checks if we have to show a special warning depending on the UEM volume.
	 * @param license is the license to check
	 * @return a general anchor or null if no special anchor applies
	 */
	public static Anchor getUemAnchor(LicenseResult license)
	{
		if (license == null)
			return null;
		// When so much volume has been consumed, that it has gone into the grace period, show a warning.
		// Also, if less than 10% of the volume is left, show a warning.
		if (license.getMaxTransactions() > 0 && license.getCurTransactions() == 0)
			return Anchor.UEM_VOLUME_EXHAUSTED;
		// Integer division is used: with max 95 the limit is 9, so 8 remaining is low and 9 is
		// not. Exhaustion is tested first, so zero remaining never reports low.
		if (license.getMaxTransactions() > 0 && (license.isGracePeriod() || license.getCurTransactions() < license.getMaxTransactions() / 10))
			return Anchor.UEM_VOLUME_LOW;
		// Offered only while free volume is not yet activated, and only after the exhausted and
		// low checks have passed.
		if (!license.isFreeActivated() && license.getFreeTransactions() > 0)
			return Anchor.FREE_VOLUME;
		if (license.getCurTransactions() > 0)
			return Anchor.UEM_VOLUME_OK;
		// Reached only when nothing remains; with no max configured, UEM is reported unavailable.
		if (license.getMaxTransactions() <= 0)
			return Anchor.NO_UEM_VOLUME;
		return null;
	}

	/**
	 * Checks if there are volumes configured for consumption based licensing
	 * and gets the possibly warnings for exhausted/low volume.
	 * @param license is the license to check
	 * @return a general anchor or null if no special anchor applies
	 */
	public static Anchor getConsumptionAnchor(LicenseResult license)
	{
		if (license == null)
			return null;

		LicenseConsumption licConsumption = license.getConsumption();
		// The aggregated active volume decides exhausted, low and OK. The full volume list is
		// scanned only to find a pending volume with room left.
		LicenseConsumptionVolume activeVolume = licConsumption.getActiveVolumeAggregated();

		// if the active volume does not have available volume but we have volume configured
		if (activeVolume.getMax() > 0 && !activeVolume.hasAvailableVolume())
		{
			// if we find a pending volume that has available left
			for (final LicenseConsumptionVolume volume : licConsumption.getVolumes())
				if (volume.hasAvailableVolume())
					return Anchor.CONSUMPTION_EXHAUSTED_PENDING;

			return Anchor.CONSUMPTION_EXHAUSTED;
		}

		// if the active volume is running low
		// only compare if we have volume configured at all
		if (activeVolume.getMax() > 0 && activeVolume.getUsed().doubleValue() >= 0.9 * activeVolume.getMax())
			return Anchor.CONSUMPTION_LOW;

		// Low is tested before OK, so 900 used of a max of 1000 reports CONSUMPTION_LOW even
		// though volume remains.
		if (activeVolume.hasAvailableVolume())
			return Anchor.CONSUMPTION_OK;

		// if we find a pending volume that has available left
		for (final LicenseConsumptionVolume volume : licConsumption.getVolumes())
			if (volume.hasAvailableVolume())
				return Anchor.CONSUMPTION_PENDING;

		// Neither the active volume nor any listed volume has anything available.
		return Anchor.NO_CONSUMPTION_VOLUME;
	}

	/**
	 * Gets the anchor for a user license to be shown in the navigation menu (State page).
	 * @param license is the license to check
	 * @param agentAssignments is used to check for unlicensed units
	 * @return a general anchor or null if no anchor applies (e.g. no license data)
	 */
	public static Anchor getAgentsAnchor(LicenseResult license, List<LicenseTechnologyInfo> agentAssignments)
	{
		if (license == null)
			return null;
		// A null or empty assignment list gives AGENTS_OK. One technology with unlicensed units is
		// enough for AGENTS_EXHAUSTED.
		return agentAssignments != null && hasUnlicensedTechnology(agentAssignments) ? Anchor.AGENTS_EXHAUSTED : Anchor.AGENTS_OK;
	}

	/**
	 * Builds an overall anchor to be shown in the
	 * navigation menu (State page).
	 * @param license to check for problems that produce anchors to be shown
	 * @param agentAssignments to check for not enough licensed units
	 * @return a general anchor or null if no anchor applies (e.g. no license data)
	 */
	public static Anchor getAnchor(LicenseResult license, List<LicenseTechnologyInfo> agentAssignments)
	{
		if (license == null)
			return null;
		// Precedence is general warning or severe, then consumption, then agents, then UEM. Only
		// the first warning or severe anchor found is returned.
		Anchor generalAnchor = getGeneralAnchor(license);
		if (generalAnchor != null && (generalAnchor.isWarning() || generalAnchor.isSevere()))
			return generalAnchor;
		Anchor a0 = getConsumptionAnchor(license);
		if (a0 != null && (a0.isSevere() || a0.isWarning()))
			return a0;
		a0 = getAgentsAnchor(license, agentAssignments);
		if (a0 != null && (a0.isSevere() || a0.isWarning()))
			return a0;
		a0 = getUemAnchor(license);
		// FREE_VOLUME is INFO, yet it still wins over a general OK or INFO anchor.
		if (a0 != null && (a0.isSevere() || a0.isWarning() || a0 == Anchor.FREE_VOLUME))
			return a0;
		// The fallback comes from getGeneralAnchor, so the message-less AGENTS_OK and
		// UEM_VOLUME_OK are never returned from here.
		return generalAnchor;
	}

	/**
	 * @return true if there exists at least one license unit that is not licensed.
	 */
	private static boolean hasUnlicensedTechnology(List<LicenseTechnologyInfo> agentAssignments)
	{
		for (LicenseTechnologyInfo tech : agentAssignments)
			if (tech.getUnlicensedUnits() > 0)
				return true;
		return false;
	}
}
