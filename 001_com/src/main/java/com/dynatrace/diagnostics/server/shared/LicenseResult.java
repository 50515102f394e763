package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.TechnologyType;
import com.dynatrace.diagnostics.global.configuration.LicenseReservationTechnology;
import com.dynatrace.diagnostics.sdk.LicenseInfo;
import com.dynatrace.diagnostics.agent.shared.Constants;
import com.dynatrace.diagnostics.sdk.security.LicensePermission;
import com.dynatrace.diagnostics.sdk.security.Permission;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.server.shared.license.LicenseConsumption;
import com.dynatrace.diagnostics.server.shared.license.LicenseConsumptionVolume;
import com.dynatrace.diagnostics.server.shared.license.LicenseType;
import com.dynatrace.diagnostics.server.shared.license.LicenseUemVolumes;
import com.dynatrace.diagnostics.server.shared.license.LicenseVolume;
import com.dynatrace.diagnostics.util.TimeProvider;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;
import com.dynatrace.diagnostics.util.serializer.IgnoredBySerializers;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Holds a license's state, dates, grace periods, limits and feature flags, along with the checks
 * derived from them for logging, UI text and permissions. Time checks use
 * TimeProvider.currentTimeMillis.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LicenseResult implements LicenseInfo, Serializable {

	/**
	 * Default ISV check interval in seconds.
	 */
	private static final int defaultIsvCheckInterval = 300;
	private static final int defaultIsvNrOfMatchingClasses = 1;

	/**
	 * UID for serialization.
	 */
	private static final long serialVersionUID = 6L;

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms.
	 */
	private static final long MILLIS_PER_DAY = 1000L * 60 * 60 * 24;

	/**
	 * State of license.
	 */
	private LicenseState state = LicenseState.UNKNOWN;
		
	/**
	 * License expire date, null means never
	 */
	private Date licenseExpireDate; 
	/**
	 * License issue date, may be null
	 */
	private Date licenseIssueDate; 
	/**
	 * License number
	 */
	private String licenseNumber;
	private LicenseType licenseType = LicenseType.UNKNOWN;
	
	private String editionId;
	
	private String activationKey;
	private String licensedTo;
	private boolean easyEval;
	private String linkUrl;
	
	private boolean isActivated;
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private int gracePeriodUsage;
	private int gracePeriodActivation;
	private String activationKeyForDeactivation;
	private String deactivationKey;
	private String volumeDeactivationKey;
	private String product;
	private int maxSessionDuration;
	private int maxSessionSize;

	/**
	 * Maximum number of agents per technology
	 */
	private final EnumMap<LicenseReservationTechnology, Integer> maxAgents = new EnumMap<>(LicenseReservationTechnology.class);
	/**
	 * total units of agents for unit based licenses, -1 for non unit licenses
	 */
	private int agentUnits = -1;
	/**
	 * Revision of the license version
	 */
	private String licenseVersion;
	
	/**
	 * Min. DT version needed for valid license usage
	 */
	private String minDtVersion;
	private String purchaseId;
	private String externalId;
	private String information;
	
	private String isvName;
	/**
	 * -1 means not set; the getter substitutes the default.
	 */
	private int isvNrOfMatchingClasses = -1;
	/**
	 * -1 means not set; the getter substitutes the default.
	 */
	private int isvCheckInterval = -1;
	private String isvClassPatterns; // e.g. com.foo.*,com.bar.*

	private boolean uemSupport = false;
	
	/**
	 * Wraps current UEM volumes.
	 */
	private final LicenseUemVolumes uemVolumes = new LicenseUemVolumes();
	
	/**
	 * Set of Dashboard names. If empty, then any dashboard is available.
	 * If not empty, then only these dashboards are available.
	 */
	private CopyOnWriteArraySet<String> dashboardNameWhitelist = new CopyOnWriteArraySet<>();
	
	/**
	 * Set of portlet type ids that are not supported.
	 */
	private CopyOnWriteArraySet<String> portletTypeIdBlacklist = new CopyOnWriteArraySet<>();
	
	/**
	 * -1 means not set.
	 */
	private int purePathBufferTimeoutSec = -1;
	
	private CopyOnWriteArraySet<String> hiddenUserGroups = new CopyOnWriteArraySet<>();
	
	private String webInterfaceTheme;
	
	private Date licenseDeactivationDate;

	/**
	 * true if a license lock violation has been detected for this license
	 */
	private boolean lockViolationWarning; 
	
	/**
	 * true if this license is for internal use
	 */
	private boolean internal;
	
	/**
	 * true if remote agents related functionalities are enabled
	 */
	private boolean remoteAgentsSupport = true;
	
	private final LicenseConsumption consumption = new LicenseConsumption();
	
	private EnumMap<LicenseReservationTechnology, BigDecimal> consumptionWeights = new EnumMap<>(LicenseReservationTechnology.class);
	
	private int renewalIntervalMonths;
	
	@IgnoredBySerializers
	private String licenseActivationKey;
	
	public LicenseState getState() {
		return state;
	}

	public void setState(LicenseState state) {
		this.state = state;
	}
	
	public int getMaxSessionDuration() {
		return maxSessionDuration;
	}
	
	public void setMaxSessionDuration(int maxSessionDuration) {
		this.maxSessionDuration = maxSessionDuration;
	}
	
	public int getMaxSessionSize() {
		return maxSessionSize;
	}
	
	public void setMaxSessionSize(int maxSessionSize) {
		this.maxSessionSize = maxSessionSize;
	}
	
	public Date getLicenseExpireDate() {
		return licenseExpireDate;
	}

	public Date getLicenseIssueDate() {
		return licenseIssueDate;
	}

	public Date getLicenseDeactivationDate() {
		return licenseDeactivationDate;
	}

	public String getLicenseNumber() {
		return licenseNumber;
	}
	
	public LicenseType getLicenseType() {
		return licenseType;
	}

	public String getLicenseVersion() {
		return licenseVersion;
	}
	
	public String getMinDtVersion() {
		return minDtVersion;
	}
	
	public void setLicenseExpireDate(Date licenseExpireDate) {
		this.licenseExpireDate = licenseExpireDate;
	}

	public void setLicenseIssueDate(Date licenseStartDate) {
		this.licenseIssueDate = licenseStartDate;
	}
	
	public void setLicenseDeactivationDate(Date licenseDeactivationDate) {
		this.licenseDeactivationDate = licenseDeactivationDate;
	}

	public void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}
	
	public void setLicenseType(LicenseType licenseType) {
		this.licenseType = licenseType;
	}

	public void setLicenseVersion(String licenseVersion) {
		this.licenseVersion = licenseVersion;
	}
	
	public void setMinDtVersion(String minDtVersion) {
		this.minDtVersion = minDtVersion;
	}
	
	public String getActivationKey() {
		return activationKey;
	}
	
	public void setActivationKey(String activationKey) {
		this.activationKey = activationKey;
	}

	/**
	 * Returns string equal to input, or "-" if the input is null
	 */
	private String orDash(String str) {
		return (str == null) ? "-" : str;
	}
	
	/**
	 * feeds the given logger with info about itself.
	 * @param logger
	 */
	public void doLog(Logger logger) {
		// A state other than OK is logged as a warning, and the grace period message uses that
		// same level.
		Level state_ok_level = isLicenseOk() ? Level.INFO : Level.WARNING;
		String plusCondition;
		// Only one grace period is reported, checked in the order activation, deactivation,
		// expiry.
		if (isLicenseActivationDateWarn()) {
			plusCondition = "ACTIVATION GRACE PERIOD (" + 
					getRemainingGracePeriodActivation() + " days remaining)";
			logger.log(state_ok_level, getStateDescription() + " " + plusCondition);
		} else if (isLicenseDeactivationDateWarn()) {
			plusCondition = "DEACTIVATION GRACE PERIOD (" + 
					getRemainingGracePeriodDeactivation() + " days remaining)";
			logger.log(state_ok_level, getStateDescription() + " " + plusCondition);
		} else if (isLicenseExpireDateWarn()) {
			plusCondition = "EXPIRATION GRACE PERIOD (" + 
					getRemainingGracePeriodUsage() + " days remaining)";
			logger.log(state_ok_level, getStateDescription() + " " + plusCondition);
		} else {
			logger.log(state_ok_level, getStateDescription());
		}
		logger.info("License No.: '"+orDash(getLicenseNumber())+"', licensed to: "+orDash(getLicensedTo())+" - "+toString());

		if (getEditionName() != null) {
			logger.info(getEditionName());
		}
		
		if (isUemSupport()) {
			logger.info(getUEMInfo());
		}
		
		doLogConsumptionInfo(logger, false);
		
		for (LicenseReservationTechnology reservationTechnology : LicenseReservationTechnology.values()) {
			logger.info("Active (automation) " + reservationTechnology.getPropertyString() + ": " + getMaxAgents(reservationTechnology));
		}

		if (getMaxSessionDuration() > 0) {
			logger.info("Max. Session Duration: " + getMaxSessionDuration() + " h");
		}
		if (getMaxSessionSize() > 0) {
			logger.info("Max. Session Size: " + getMaxSessionSize() + " mb" );
		}

		String str = "";
		if (getLicenseIssueDate() != null) {
			str += "Valid from " + dateFormat.format(getLicenseIssueDate()) + ", ";
		}
		if (getLicenseExpireDate() != null) {
			// This prints the start of the usage grace period, not licenseExpireDate; with a
			// 14-day usage grace the printed date is 14 days before the real expiry.
			str += "expires on " + dateFormat.format(getLicenseExpireDateWarn());
			if (isEasyEval()) {
				str += " (will continue to work locally)";
			}
		} else {
			str += "expires never";
		}
		logger.info(str);
		
		if (getActivationKey() != null) {
			logger.info( "key for activation: '" + getActivationKey() + "'" );
		}
		if (getDeactivationKey() != null) {
			logger.info( "key for deactivation: '" + getDeactivationKey() + "'" );
		}
		if (getLicenseDeactivationDate() != null) {
			logger.info( "deactivation date: "+dateFormat.format(getLicenseDeactivationDate()) );
		}
		if (getLinkUrl() != null) {
			logger.info("link url: " + getLinkUrl());
		}
		if (getPurchaseId() != null) {
			logger.info("purchase id: " + getPurchaseId());
		}
		if (getExternalId() != null) {
			logger.info("external id: " + getExternalId());
		}
		if (getInformation() != null) {
			logger.info("information: " + getInformation());
		}
	}
	
	public void doLogConsumptionInfo(Logger logger, boolean withUuid) {
		// log volume based license
		for (LicenseConsumptionVolume volume : getConsumption().getVolumes()) {
			long max = volume.getMax();
			long maxOverage = volume.getMaxOverage();
			BigDecimal used = volume.getUsed();
			
			StringBuilder sb = new StringBuilder();
			// longValue drops the fraction, so 99.9 used of a max of 100 does not yet show
			// overage. Overage is shown only when maxOverage is positive.
			if (used.longValue() >= max && maxOverage > 0) {
				sb.append("consumption, agent hours (used/max/overage): ").append(used).append("/").append(max).append("/").append(maxOverage);
			} else {
				sb.append("consumption, agent hours (used/max): ").append(used).append("/").append(max);
			}
			
			if (withUuid) {
				sb.append(" - ").append(volume.getUuid().toString());
			}

			// A start of 0 or less and an expire of Long.MAX_VALUE mean the volume is unbounded on
			// that side, and they are left out.
			if (volume.getStartDate() > 0) {
				sb.append(" - valid from ").append(TextUtils.formatDate(new Date(volume.getStartDate())));
			}
			if (volume.getExpireDate() < Long.MAX_VALUE) {
				sb.append(" - expires on ").append(TextUtils.formatDate(new Date(volume.getExpireDate())));
			}
			logger.info(sb.toString());
		}
	}
	
	/**
	 * @return the company or person for whom this license was granted 
	 */
	public String getLicensedTo() {
		return licensedTo;
	}
	
	/**
	 * @param licensedTo
	 */
	public void setLicensedTo(String licensedTo) {
		this.licensedTo = licensedTo;
	}
	
	
	/**
	 * @return link url
	 */
	public String getLinkUrl() {
		return linkUrl;
	}
	
	/**
	 * @param linkUrl
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	
	/**
	 * @return activation grace period in days
	 */
	public int getGracePeriodActivation() {
		return gracePeriodActivation;
	}
	
	/**
	 * @return days remaining until the license expire date
	 */
	public int getRemainingGracePeriodUsage() {
		if (licenseExpireDate == null) {
			return 0;
		}
		// The deadline is compared with the later clock read and the difference is taken from the
		// earlier one, so a deadline that has already passed gives 0 rather than a negative count.
		long nowInMillisBefore = TimeProvider.currentTimeMillis();
		long deadlineInMillis = licenseExpireDate.getTime();
		long nowInMillisAfter = TimeProvider.currentTimeMillis();
		if (deadlineInMillis < nowInMillisAfter) {
			return 0;
		}
		// Rounds down, while the activation and deactivation counts round up. With 36 hours left
		// this returns 1 and they return 2; with 20 hours left this returns 0 and they return 1.
		return (int) Math.floor((deadlineInMillis - nowInMillisBefore) / (1.0*MILLIS_PER_DAY));
	}
	
	/**
	 * @return usage grace period in days
	 */
	public int getGracePeriodUsage() {
		return gracePeriodUsage;
	}
	
	/**
	 * @return days remaining in the activation grace period
	 */
	public int getRemainingGracePeriodActivation() {
		if (getLicenseActivationDateWarn() == null) {
			return 0;
		}
		long nowInMillisBefore = TimeProvider.currentTimeMillis();
		long deadlineInMillis = getLicenseActivationDateWarn().getTime();
		long nowInMillisAfter = TimeProvider.currentTimeMillis();
		if (deadlineInMillis < nowInMillisAfter) {
			return 0;
		}
		// Rounds up, so any part of a day counts as a whole day: 1 hour left gives 1, 25 hours
		// give 2.
		return (int)Math.ceil((deadlineInMillis - nowInMillisBefore) / (1.0*MILLIS_PER_DAY));
	}
	
	/**
	 * @return days remaining in the deactivation grace period
	 */
	public int getRemainingGracePeriodDeactivation() {
		if (getLicenseDeactivationDateWarn() == null) {
			return 0;
		}
		long nowInMillisBefore = TimeProvider.currentTimeMillis();
		long deadlineInMillis = getLicenseDeactivationDateWarn().getTime();
		long nowInMillisAfter = TimeProvider.currentTimeMillis();
		if (deadlineInMillis < nowInMillisAfter) {
			return 0;
		}
		return (int)Math.ceil((deadlineInMillis - nowInMillisBefore) / (1.0*MILLIS_PER_DAY));
	}

	/**
	 * @param gracePeriodActivation activation grace period in days, -1 is treated as 0
	 */
	public void setGracePeriodActivation(int gracePeriodActivation) {
		// Only -1 is mapped to 0; other negative values are stored unchanged.
		if (gracePeriodActivation == -1) {
			this.gracePeriodActivation = 0;
			return;
		}
		this.gracePeriodActivation = gracePeriodActivation;
	}
	
	/**
	 * @param gracePeriodUsage usage grace period in days, -1 is treated as 0
	 */
	public void setGracePeriodUsage(int gracePeriodUsage) {
		// Only -1 is mapped to 0; other negative values are stored unchanged.
		if (gracePeriodUsage == -1) {
			this.gracePeriodUsage = 0;
			return;
		}
		this.gracePeriodUsage = gracePeriodUsage;
	}
	
	
	
	/**
	 * @return date of license expire state
	 */
	public Date getLicenseExpireDateWarn() {
		if (licenseExpireDate == null) {
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(licenseExpireDate);
		// Subtracts the usage grace days in the default time zone's calendar, so the warning
		// starts that many calendar days before expiry; with gracePeriodUsage 30 it starts 30 days
		// early. With 0 the warning window is only the expire instant itself.
		calendar.add(Calendar.DAY_OF_MONTH, -gracePeriodUsage);
		
		return calendar.getTime();
	}
	
	
	/**
	 * @return true if the current time is within the usage expiration grace period before the license expire date, otherwise false
	 */
	public boolean isLicenseExpireDateWarn() {
		Date expiredWarnDate = getLicenseExpireDateWarn();
		// Both bounds are inclusive.
		if (expiredWarnDate != null
			&& licenseExpireDate != null 
			&& TimeProvider.currentTimeMillis() >= expiredWarnDate.getTime()
			&& TimeProvider.currentTimeMillis() <= licenseExpireDate.getTime()) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return date of license activation issue state
	 */
	public Date getLicenseActivationDateWarn() {
		if (licenseIssueDate == null) {
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(licenseIssueDate);
		calendar.add(Calendar.DAY_OF_MONTH, gracePeriodActivation);
		
		return calendar.getTime();
	}
	
	/**
	 * @return date of license deactivation issue state
	 */
	public Date getLicenseDeactivationDateWarn() {
		if (licenseDeactivationDate == null) {
			return null;
		}
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(licenseDeactivationDate);
		// The deactivation window is extended by gracePeriodActivation, the same grace length used
		// for activation; gracePeriodUsage plays no part here.
		calendar.add(Calendar.DAY_OF_MONTH, gracePeriodActivation);
		
		return calendar.getTime();
	}
	
	/**
	 * @return true if the current time exceeds the issue date, but without including the activation grace period, otherwise false
	 */
	public boolean isLicenseActivationDateWarn() {
		// An activated license never warns about activation, whatever its dates.
		if (isActivated) {
			return false;
		}

		Date activationWarnDate = getLicenseActivationDateWarn();
		
		// licenseIssueDate cannot be null here because the warn date is built from it. The window
		// runs from the issue date to the issue date plus gracePeriodActivation days, with both
		// ends inclusive.
		if (activationWarnDate != null 
			&& TimeProvider.currentTimeMillis() >= licenseIssueDate.getTime()
			&& TimeProvider.currentTimeMillis() <= activationWarnDate.getTime()) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if the current time exceeds the deactivation date, but without including the activation grace period, otherwise false
	 */
	public boolean isLicenseDeactivationDateWarn() {
		Date deactivationWarnDate = getLicenseDeactivationDateWarn();

		if (deactivationWarnDate != null
			&& TimeProvider.currentTimeMillis() >= licenseDeactivationDate.getTime()
			&& TimeProvider.currentTimeMillis() <= deactivationWarnDate.getTime()) {
			return true;
		}
		return false; 
	}
	
	/**
	 * @return true when we exceeded the activation grace period, otherwise false
	 */
	public boolean isLicenseActivationDateSevere() {
		Date activationWarnDate = getLicenseActivationDateWarn();

		// This does not look at isActivated. At the exact end of the grace period both this and
		// the warn check are true.
		if (activationWarnDate != null 
			&& TimeProvider.currentTimeMillis() >= activationWarnDate.getTime()) {
			return true;
		}
		return false; 
	}
	
	/**
	 * @return true when we exceeded the deactivation grace period, otherwise false
	 */
	public boolean isLicenseDeactivationDateSevere() {
		Date deactivationWarnDate = getLicenseDeactivationDateWarn();

		if (deactivationWarnDate != null 
			&& TimeProvider.currentTimeMillis() >= deactivationWarnDate.getTime()) {
			return true;
		}
		return false; 
	}
	
	/**
	 * @return true if the issue date is in the future
	 */
	public boolean isLicenseIssueDateFuture() {
		Date licenseIssueDate = getLicenseIssueDate();
		return licenseIssueDate != null 
				&& licenseIssueDate.getTime() > TimeProvider.currentTimeMillis();
	}
	
	/**
	 * @return key for deactivation
	 */
	public String getDeactivationKey() {
		return deactivationKey;
	}

	/**
	 * @return key needed for downloading volume deactivation requests.
	 */
	public String getVolumeDeactivationKey() {
		return volumeDeactivationKey;
	}
	
	public String getProduct() {
		return product;
	}

	public void setDeactivationKey(String deactivationKey) {
		this.deactivationKey = deactivationKey;
	}

	/**
	 * @param volumeDeactivationKey key needed for downloading volume deactivation requests
	 */
	public void setVolumeDeactivationKey(String volumeDeactivationKey) {
		this.volumeDeactivationKey = volumeDeactivationKey;
	}
	
	public void setProduct(String product) {
		this.product = product;
	}
	
	/**
	 * Gets the deactivation code in separate field
	 */
	public String getActivationKeyForDeactivation() {
		return activationKeyForDeactivation;
	}

	/**
	 * @param deactTransKey
	 */
	public void setActivationKeyForDeactivation(String deactTransKey) {
		this.activationKeyForDeactivation = deactTransKey;
	}

	/**
	 * See {@link #setActivated(boolean)}
	 */
	public boolean isActivated() {
		return isActivated;
	}

	/**
	 * Sets the activation state flag.
	 * @param isActivated
	 */
	public void setActivated(boolean isActivated) {
		this.isActivated = isActivated;
	}

	
	/**
	 * Gets a One-Line-UI-Status-String.
	 * Build this string by determining some state-flags.
	 */
	public String toLicenseInfoString() {
		StringBuilder newState = new StringBuilder();
		newState.append(" [");
		// This is not exclusive with the chain below: while activation is due, its text is
		// followed by the deactivation, expiry or state text inside the same brackets.
		if (isLicenseActivationDateWarn()) {
			newState.append("LICENSE ACTIVATION NEEDED");
			newState.append(", " + getRemainingGracePeriodActivation() + " days...");
		}
		if (isLicenseDeactivationDateWarn()) {
			newState.append("LICENSE WILL GET DEACTIVATED");
			newState.append(", " + getRemainingGracePeriodDeactivation() + " days...");
		} else if (isLicenseExpireDateWarn()) {
			newState.append("LICENSE WILL EXPIRE");
			newState.append(", " + getRemainingGracePeriodUsage() + " days...");
		} else {
			// concise message when no grace period remaining
			newState.append(getStateDescription());
		}
		newState.append("]");
		return newState.toString();
	}
	
	public boolean isLicenseExpired () {
		return state == LicenseState.EXPIRED;
	}

	public boolean isLicenseNotFoundOrExpired() {
		return isLicenseNotFound() || isLicenseExpired();
	}

	/*
	 * The capabilities below are asked by the client, but the licence data (and its wire form) carries none of
	 * them: each answers "not licensed", and the number of configurations, users or interactive licences is none.
	 */
	public boolean isAlertingIncidentsSupported() {
		return false;
	}

	public boolean isAutomationInterfacesSupported() {
		return false;
	}

	public boolean isBtmSupported() {
		return false;
	}

	public boolean isCustomSensorsSupported() {
		return false;
	}

	public boolean isDashboardSharingSupported() {
		return false;
	}

	public boolean isDiffingSupported() {
		return false;
	}

	public boolean isExternalRepositorySupported() {
		return false;
	}

	public boolean isJmxIntegrationSupported() {
		return false;
	}

	public boolean isOopCollectorSupported() {
		return false;
	}

	public boolean isPluginSupported() {
		return false;
	}

	public boolean isReportingDashboardsSupported() {
		return false;
	}

	public boolean isScheduledReportingAndDumpsSupported() {
		return false;
	}

	public boolean isSourceLookupSupported() {
		return false;
	}

	public boolean isUmlSequenceDiagramSupported() {
		return false;
	}

	public boolean isUserManagementLdapAndGroupsSupported() {
		return false;
	}

	public boolean isUserManagementSupported() {
		return false;
	}

	public boolean isWanEncryptionSupported() {
		return false;
	}

	public boolean isWebStartSupported() {
		return false;
	}

	public int getNumberOfConfigurations() {
		return 0;
	}

	public int getNamedUsers() {
		return 0;
	}

	public int getUserManagementNumber() {
		return 0;
	}

	public int getMaxInteractiveWinDataCenterEditions() {
		return 0;
	}

	public int getMaxInteractiveWinEnterpriseEditions() {
		return 0;
	}

	public int getMaxInteractiveWinStandardEditions() {
		return 0;
	}

	public int getMaxInteractiveAgentsForTechType(int agentTechType) {
		return 0;
	}
	
	public boolean isLicenseOk () {
		return state == LicenseState.OK;
	}
	
	/**
	 * Forces the license state to OK.
	 */
	public void forceLicenseOk() {
		state = LicenseState.OK;
	}
	
	public boolean isCIDashboardSupported() {
		// Only pre-production editions get the CI dashboard.
		return isPreProduction();
	}
	
	public boolean isEmbeddedRepositorySupported() {
		return isPOC() || isEvaluation() || isIsv();
	}

	public boolean isEmbeddedCollectorSupported() {
		return isPOC() || isEvaluation() || isIsv();
	}
	
	@Deprecated
	public boolean isUnavailableLicense() {
		return ! isLicenseOk();
	}
	
	public boolean isLicenseNotFound() {
		return getState() == LicenseState.NOT_FOUND;
	}
	
	public boolean isLicenseUnknown() {
		return getState() == LicenseState.UNKNOWN;
	}
	
	public List<Integer> getUnsupportedSensors() {
		List<Integer> result = new ArrayList<>();
		// A license that is not OK reports no unsupported sensors. Only an OK license without UEM
		// excludes the servlet end-user tagging sensor.
		if (isLicenseOk() && !isUemSupport()){
			result.add(Constants.SENSOR_JAVA_SERVLET_ENDUSER_TAGGING);
		}
		return result;
	}
	
	
	/**
	 * Dates and the string sets get new instances so that the copy can change on its own.
	 * maxAgents, uemVolumes and consumption are final, so their contents are copied into the new
	 * instance's own objects. licenseActivationKey is copied even though serializers ignore it.
	 */
	public LicenseResult copy() {
		LicenseResult result = new LicenseResult();

		result.state = this.state;
		result.licenseExpireDate = (licenseExpireDate == null) ? null : new Date(licenseExpireDate.getTime());
		result.licenseIssueDate = (licenseIssueDate == null) ? null : new Date(licenseIssueDate.getTime());
		result.licenseDeactivationDate = (licenseDeactivationDate == null) ? null : new Date(licenseDeactivationDate.getTime());
		result.licenseNumber = licenseNumber;
		result.editionId = editionId;
		result.licenseVersion = licenseVersion;
		result.minDtVersion = minDtVersion;
		result.activationKey = activationKey;
		result.licensedTo = licensedTo;
		result.easyEval = easyEval;
		result.linkUrl = linkUrl;
		result.isActivated = isActivated;
		result.gracePeriodUsage = gracePeriodUsage;
		result.gracePeriodActivation = gracePeriodActivation;
		result.activationKeyForDeactivation = activationKeyForDeactivation;
		result.deactivationKey = deactivationKey;
		result.volumeDeactivationKey = volumeDeactivationKey;
		result.product = product;
		result.maxSessionDuration = maxSessionDuration;
		result.maxSessionSize = maxSessionSize;
		result.maxAgents.clear();
		result.maxAgents.putAll(maxAgents);
		result.purchaseId = purchaseId;
		result.externalId = externalId;
		result.information = information;
		result.isvName = isvName;
		result.isvNrOfMatchingClasses = isvNrOfMatchingClasses;
		result.isvCheckInterval = isvCheckInterval;
		result.isvClassPatterns = isvClassPatterns;
		result.uemSupport = uemSupport;
		result.uemVolumes.copyStateFrom(uemVolumes);
		result.dashboardNameWhitelist = new CopyOnWriteArraySet<>(
				dashboardNameWhitelist);
		result.portletTypeIdBlacklist = new CopyOnWriteArraySet<>(portletTypeIdBlacklist);
		result.purePathBufferTimeoutSec = purePathBufferTimeoutSec;
		result.licenseType = licenseType; 
		result.hiddenUserGroups = new CopyOnWriteArraySet<>(hiddenUserGroups);
		result.webInterfaceTheme = webInterfaceTheme;
		result.consumption.copyStateFrom(consumption);
		result.consumptionWeights = new EnumMap<>(consumptionWeights);
		result.lockViolationWarning = lockViolationWarning;
		result.agentUnits = agentUnits;
		result.internal = internal;
		result.remoteAgentsSupport = remoteAgentsSupport;
		result.renewalIntervalMonths = renewalIntervalMonths;
		result.licenseActivationKey = licenseActivationKey;

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof LicenseResult))
			return false;
		
		LicenseResult l = (LicenseResult) obj;
		return new EqualsBuilder()
			.append(activationKey, l.activationKey)
			.append(activationKeyForDeactivation, l.activationKeyForDeactivation)
			.append(deactivationKey, l.deactivationKey)
			.append(volumeDeactivationKey, l.volumeDeactivationKey)
			.append(licenseNumber, l.licenseNumber)
			.append(editionId, l.editionId)
			.append(licenseVersion, l.licenseVersion)
			.append(minDtVersion, l.minDtVersion)
			.append(licensedTo, l.licensedTo)
			.append(easyEval, l.easyEval)
			.append(linkUrl, l.linkUrl)
			.append(licenseType, l.licenseType)
			.append(purchaseId, l.purchaseId)
			.append(externalId, l.externalId)
			.append(information, l.information)
			.append(isvName, l.isvName)
			.append(isvClassPatterns, l.isvClassPatterns)
			.append(product, l.product)
			.append(licenseExpireDate, l.licenseExpireDate)
			.append(licenseIssueDate, l.licenseIssueDate)
			.append(licenseDeactivationDate, l.licenseDeactivationDate)
			.append(uemVolumes, l.uemVolumes)
			.append(dashboardNameWhitelist, l.dashboardNameWhitelist)
			.append(portletTypeIdBlacklist, l.portletTypeIdBlacklist)
			.append(gracePeriodActivation, l.gracePeriodActivation)
			.append(gracePeriodUsage, l.gracePeriodUsage)
			.append(isActivated, l.isActivated)
			.append(maxSessionDuration, l.maxSessionDuration)
			.append(maxSessionSize, l.maxSessionSize)
			.append(state, l.state)
			.append(isvNrOfMatchingClasses, l.isvNrOfMatchingClasses)
			.append(isvCheckInterval, l.isvCheckInterval)
			.append(purePathBufferTimeoutSec, l.purePathBufferTimeoutSec)
			.append(uemSupport, l.uemSupport)
			.append(hiddenUserGroups, l.hiddenUserGroups)
			.append(webInterfaceTheme, l.webInterfaceTheme)
			.append(consumption, l.consumption)
			.append(consumptionWeights, l.consumptionWeights)
			.append(lockViolationWarning, l.lockViolationWarning)
			.append(agentUnits, l.agentUnits)
			.append(internal, l.internal)
			.append(remoteAgentsSupport, l.remoteAgentsSupport)
			.append(renewalIntervalMonths, l.renewalIntervalMonths)
			.append(licenseActivationKey, l.licenseActivationKey)
			.isEquals();
	}
	
	@Override
	public int hashCode() {
		// Only licenseNumber is hashed. equals also compares licenseNumber, so equal results
		// always have equal hashes, and this must stay true if equals changes.
		return licenseNumber == null ? 0 : licenseNumber.hashCode();
	}
	
	public final byte getLicensedTechnologyTypes() {
		byte technologyTypes = 0;
		
		// licenses without per-technology agent limits support all technologies
		boolean isUnrestrictedLicense = isUnrestrictedLicense();
		for (TechnologyType type : TechnologyType.getAll()) {
			if (isUnrestrictedLicense) {
				technologyTypes = TechnologyType.set(technologyTypes, (byte) type.getAgentTechType());
			} else {
				// When limits are present, a technology gets its bit only if its limit is
				// positive.
				if (getMaxAgents(LicenseReservationTechnology.fromTechType((byte) type.getAgentTechType())) > 0) {
					technologyTypes = TechnologyType.set(technologyTypes, (byte) type.getAgentTechType());
				}
			}
		}
		return technologyTypes;
	}
	
	private boolean isUnrestrictedLicense() {
		// A license counts as unrestricted when it is unit based, has consumption volumes, or has
		// no per-technology limit at all. setMaxAgents drops limits of 0 or less, so setting every
		// technology to 0 empties the map and makes the license unrestricted.
		return getAgentUnits() > 0 || consumption.hasVolumes() || maxAgents.isEmpty();
	}
	
	public final byte removeUnlicensedTechnologyTypes(byte unfilteredTypes) {
		// The bitwise AND keeps only the bits that are also licensed.
		return (byte) (unfilteredTypes & getLicensedTechnologyTypes());
	}
	
	/**
	 * Collects the permissions that are not available due to the license state.
	 */
	private Collection<Permission> collectUnavailablePermissions() {
		Collection<Permission> unavailablePermissions = new ArrayList<>();
		// Every state other than OK withholds thread dumps, samples and report generation.
		boolean adjust = isUnavailableLicense();
		if (adjust) {
			unavailablePermissions.add(Permission.CreateThreadDump);
			unavailablePermissions.add(Permission.CreateSample);
			unavailablePermissions.add(Permission.GenerateReports);
		}
		return unavailablePermissions;
	}
	
	/**
	 * Registers the permissions that are unavailable due to the state of the given license.
	 * @param license may be {@code null}, then nothing is done.
	 * @param keepOldPermissions if true, the license number is passed along with the permissions
	 */
	public static void updateLicensePermissions(LicenseResult license, boolean keepOldPermissions) {
		if (license == null) {
			return;
		}
		// The license number is passed only when keepOldPermissions is set, and null otherwise.
		LicensePermission licensePermission = new LicensePermission((keepOldPermissions) ? license.getLicenseNumber() : null,
				license.collectUnavailablePermissions());
		LicensePermission.addLicensePermission(licensePermission);
	}
	
	///////////////
	// begin ISV license field

	public String getIsvName() {
		return isvName;
	}
	
	public void setIsvName(String isvName) {
		this.isvName = isvName;
	}
	
	public int getIsvNrOfMatchingClasses() {
		// Non-positive values, including the -1 default, fall back to 1 matching class.
		return isvNrOfMatchingClasses <= 0 ? defaultIsvNrOfMatchingClasses : isvNrOfMatchingClasses;
	}
	
	public void setIsvNrOfMatchingClasses(int isvNrOfMatchingClasses ) {
		this.isvNrOfMatchingClasses = isvNrOfMatchingClasses;
	}
	
	public int getIsvCheckInterval() {
		// Non-positive values, including the -1 default, fall back to 300 seconds.
		return isvCheckInterval <= 0 ? defaultIsvCheckInterval : isvCheckInterval;
	}
	
	public void setIsvCheckInterval(int isvCheckInterval) {
		this.isvCheckInterval = isvCheckInterval;
	}

	public String getIsvClassPatterns() {
		return isvClassPatterns;
	}

	public void setIsvClassPatterns(String isvClassPatterns) {
		this.isvClassPatterns = isvClassPatterns;
	}
	
	// end ISV license field
	///////////////
	
	/**
	 * Is end-user-experience-monitoring supported.
	 * 
	 * @return true if uem is supported
	 */
	public boolean isUemSupport() {
		return uemSupport;
	}
	
	
	///////////////////
	// begin UEM
	
	public void setUemSupport(boolean uemSupport) {
		this.uemSupport = uemSupport;
	}
	
	/**
	 * Returns the maximum transactions
	 * 
	 * @return the maximum transactions
	 */
	public long getMaxTransactions() {
		return uemVolumes.getMaxTransactions();
	}

	/**
	 * @return the maximum transactions if a next renewal date is set, otherwise 0
	 */
	public long getRecurringTransactions() {
		Date renewalDate = uemVolumes.getNextRenewalDate();
		// Without a renewal date the volume does not recur, so 0 is returned.
		if (renewalDate != null) {
			return uemVolumes.getMaxTransactions();
		} else {
			return 0;
		}
	}
	
	
	public long getCurTransactions() {
		return uemVolumes.getCurTransactions();
	}

	public long getGraceTransactions() {
		return uemVolumes.getGraceTransactions();
	}

	public long getFreeTransactions() {
		return uemVolumes.getFreeTransactions();
	}

	public Date getNextRenewalDate() {
		return uemVolumes.getNextRenewalDate();
	}

	public boolean isFreeActivated() {
		return uemVolumes.isFreeActivated();
	}

	public String getCurTransactionsEncrypted() {
		String currentTransactionsRaw = null;
		try {
			// Any exception, including one from getInstance, yields "-" instead of the encrypted
			// count.
			currentTransactionsRaw = DesEncrypter.getInstance().encrypt(
					String.valueOf(uemVolumes.getCurTransactions()));
		} catch (Exception e) {
			if (currentTransactionsRaw == null) {
				currentTransactionsRaw = "-";
			}
		}
		return currentTransactionsRaw;
	}
	
	// end UEM
	//////////

	///////////////
	// begin ISV license field

	/**
	 * @return whether the license is of the development team edition, by its edition id
	 */
	public boolean isDevTeamEdition() {
		return LicenseConstants.LICENSE_EDITION_ID_DEVTEAM.equals(editionId);
	}

	public boolean isIsv() {
		// A license is ISV only through its edition id.
		return "DYNATRACE_ISV".equals(editionId);
	}

	/**
	 * Is an ISV license with the ISV name "PTC".
	 */
	public boolean isIsvPTC() {
		return isIsv() && "PTC".equals(getIsvName());
	}
	
	// end ISV license field
	///////////////

	public String getPurchaseId() {
		return purchaseId;
	}

	public void setPurchaseId(String purchaseId) {
		this.purchaseId = purchaseId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	/**
	 * Checks if {@link ServiceContext endUser services} are currently licensed.
	 * Any context other than end user services will return true (licensed).
	 * 
	 * @param context
	 * @return true if the given context is licensed
	 */
    public boolean isLicensed(ServiceContext context) {
    	// A null context counts as licensed; only END_USER depends on UEM support.
    	if (context == null || context != ServiceContext.END_USER) {
    		return true; // any other context is licensed
    	}
    	
		return isUemSupport();
    }
    
	/**
	 * Whether or not the license was deactivated.
	 * 
	 * @return true if license was deactivated
	 */
    public boolean isDeactivated() {
    	// Any deactivation date, past or future, counts as deactivated.
    	return getLicenseDeactivationDate() != null;
    }

    public boolean isLicenseLockViolationWarn() {
    	return lockViolationWarning;
    }
    
    /**
     * Sets a flag that the license lock is currently violated.
     */
    public void setLockViolationWarn(boolean lockViolationWarn) {
    	this.lockViolationWarning = lockViolationWarn;
    }

    /**
     * Tell whether the license activation key may get applied
     */
    public boolean mayActivate() {
    	if (isLicenseIssueDateFuture()) {
    		return false;
    	}
    	// && binds tighter than ||. Activation is allowed in the NOT_ACTIVATED state, or for an OK
    	// license that is still inside its activation grace window, but never while the issue date
    	// lies in the future.
    	return state == LicenseState.NOT_ACTIVATED
    			|| isLicenseOk() && isLicenseActivationDateWarn();
    }

    /**
     * Tell whether the license may get deactivated
     */
    public boolean mayDeactivateLicense() {
    	if (isDeactivated() || isLicenseIssueDateFuture()) {
    		return false;
    	}
    	// Needs an OK license outside the activation window, with a known deactivation code and no
    	// lock violation.
    	return isLicenseOk()
    			&& (! isLicenseActivationDateWarn())
    			&& (getActivationKeyForDeactivation() != null)
    			&& (! isLicenseLockViolationWarn());
    }
	
    /**
     * Tell whether the license may get deleted, because a deactivation code is not known
     */
	public boolean mayDeleteLicense() {
		// Deleting is offered when no deactivation code is known for an OK license, or in any
		// state while activation is still pending.
		return (isLicenseOk() && getActivationKeyForDeactivation() == null) 
				|| isLicenseActivationDateWarn();
	}
    
	/**
	 * Null-safe access to the list of patterns. Will tokenize it if it isn't null.
	 * <p>
	 * The patterns are java-ish class names with wildcards like com.example.*
	 * @return the patterns, or null if there are none
	 */
	public List<String> getIsvClassPatternsAsList() {
		if (isvClassPatterns == null) {
			return null;
		}
		synchronized (isvClassPatterns) {
			List<String> patterns = new StringListTokenizer().tokenize(isvClassPatterns);
			// An empty result is also returned as null, so callers need only one check.
			return (patterns.isEmpty()) ? null : patterns;
		}
	}

	public LicenseVolume retrieveLicenseVolume() {
		// Volumes are reported only for OK, EXPIRED and LOCK_VIOLATED; every other state gives
		// null.
		if (!isLicenseOk() && !isLicenseExpired() && state != LicenseState.LOCK_VIOLATED) {
			return null;
		}

		LicenseVolume licenseVolume = new LicenseVolume();
		// Consumption is copied for every reported state. The UEM volumes, key, number, state and
		// uuid are set only with UEM support.
		licenseVolume.getConsumption().copyStateFrom(consumption);
		
		if (isUemSupport()) {
			String activationKey = getActivationKey();
			if (activationKey == null) {
				// Falls back to the deactivation code when no activation key is set.
				activationKey = getActivationKeyForDeactivation();
			}
			
			licenseVolume.getUemVolumes().copyStateFrom(uemVolumes);
			licenseVolume.setActivationKey(activationKey);
			licenseVolume.setLicenseNumber(getLicenseNumber());
			licenseVolume.setState(getState());
			licenseVolume.setUuid(LicenseConstants.UEM_DEFAULT_UUID);
		}

		return licenseVolume;
	}

	/**
	 * Returns the current volume percentage.
	 * 
	 * @return the remaining volume percentage, 0 if UEM is not supported
	 */
	public double getLicenseUsedVolumePercentage() {
		// The value returned is the remaining percentage as computed below, and 0 without UEM
		// support.
		if (!isUemSupport()) {
			return 0d;
		}

		return computeRemainingVolumePercent(getCurTransactions(), getMaxTransactions());
	}
	
	private double computeRemainingVolumePercent(long current, long max) {
		// A max of 0 or less returns 0 instead of dividing by it.
		if (max <= 0) {
			return 0d;
		}

		// For example, 50 of 200 transactions gives 25 used, so 75 is returned. Use above max
		// gives 0 and a negative current gives 100.
		double result = 100d / max * current;
		if (result >= 0d && result <= 100d) {
			return 100d - result; // remaining percent
		} else if (result > 100) {
			return 0d;
		}
		return 100d;
	}

	public boolean isTechnologySupported(LicenseReservationTechnology technology) {
		return isUnrestrictedLicense() || getMaxAgents(technology) > 0;
	}
	
	/**
	 * Returns whether the dashboard whitelist filter is currently in use.
	 * 
	 * @return true if the whitelist is enabled, i.e. not empty
	 */
	public boolean isDashboardWhitelistEnabled() {
		return ! dashboardNameWhitelist.isEmpty();
	}
	/** 
	 * Atomic exchange of all whitelisted entries by the new collection of {@code dashboardNames}.
	 * @param dashboardNames not {@code null}.
	 * @throws NullPointerException if {@code dashboardNames == null}.
	 */
	public void setDashboardWhitelist(Collection<String> dashboardNames) {
		
		Objects.requireNonNull(dashboardNames);
		// a new set is created so that the given collection is not shared
		this.dashboardNameWhitelist = new CopyOnWriteArraySet<>(dashboardNames);
	}
	
	/**
	 * Returns the whitelisted dashboard names.
	 * @return never {@code null}, but empty if no whitelist is set.
	 */
	public Set<String> getDashboardWhitelist() {
		
		// The view wraps the set that is current at call time. A later setDashboardWhitelist
		// replaces the field, so earlier views do not see the change.
		return (Collections.unmodifiableSet(dashboardNameWhitelist));
	}

	/**
	 * Tells whether the dashboard with the given name is supported by the license.
	 * @param dashboardName name of the dashboard, not {@code null}.
	 * @return true if the whitelist is disabled or contains the given dashboard name
	 * @throws NullPointerException if {@code dashboardName == null}.
	 */
	public boolean isDasbhoardSupported(String dashboardName) {
		Objects.requireNonNull(dashboardName);
		if (isDashboardWhitelistEnabled()) {
			return dashboardNameWhitelist.contains(dashboardName);
		}
		return true;
	}
	
	/** 
	 * Atomic exchange of all blacklisted entries by the new collection of {@code portletTypeIds}.
	 * @param portletTypeIds not {@code null}.
	 * @throws NullPointerException if {@code portletTypeIds == null}.
	 */
	public void setPortletTypeBlacklist(Collection<String> portletTypeIds) {
		Objects.requireNonNull(portletTypeIds);
		// a new set is created so that the given collection is not shared
		this.portletTypeIdBlacklist = new CopyOnWriteArraySet<>(portletTypeIds);
	}
	/**
	 * Returns the blacklisted portlet type ids.
	 * @return never {@code null}.
	 */
	public Set<String> getPortletTypeBlacklist() {
		// The view wraps the set that is current at call time. A later setPortletTypeBlacklist
		// replaces the field, so earlier views do not see the change.
		return Collections.unmodifiableSet(this.portletTypeIdBlacklist);
	}
	
	/**
	 * A licence that limits the dashboards to a whitelist allows no new dashboards.
	 */
	@Override
	public boolean isDashboardCreationSupported() {
		return !isDashboardWhitelistEnabled();
	}

	/**
	 * A licence that limits the dashboards to a whitelist allows no changes to them.
	 */
	@Override
	public boolean isDashboardModificationSupported() {
		return !isDashboardWhitelistEnabled();
	}

	public boolean isPortletTypeSupported(String portletTypeId) {
		Objects.requireNonNull(portletTypeId);
		// An empty blacklist means every portlet type is supported.
		return ! this.portletTypeIdBlacklist.contains(portletTypeId);
	}
	
	/**
	 * @return the PurePath buffer timeout in seconds, -1 if not set
	 */
	public int getPurePathBufferTimeout() {
		return purePathBufferTimeoutSec;
	}
	
	public void setPurePathBufferTimeout(int purePathBufferTimeoutSec) {
		this.purePathBufferTimeoutSec = purePathBufferTimeoutSec;
	}
    
	public boolean hasBigDataAgents() {
		return getMaxAgents(LicenseReservationTechnology.NOSQL) > 0;
	}

	public void setHiddenUserGroups(Collection<String> groups) {
		Objects.requireNonNull(groups);
		// A new set is created so that the given collection is not shared.
		this.hiddenUserGroups = new CopyOnWriteArraySet<>(groups);
	}
	
	public Set<String> getHiddenUserGroups() {
		return Collections.unmodifiableSet(this.hiddenUserGroups);
	}
	
	public void setWebInterfaceTheme(String webInterfaceTheme) {
		this.webInterfaceTheme = webInterfaceTheme;
	}
	
	public String getWebInterfaceTheme() {
		return this.webInterfaceTheme;
	}

	public boolean isPOC() {
		return licenseType == LicenseType.POC;
	}

	public boolean isEvaluation() {
		return licenseType == LicenseType.EVALUATION;
	}
	
	/**
	 * Returns whether the current license is for SAAS.
	 */
	public boolean isSaas() {
		// A license counts as SaaS by either its edition id or its license type.
		return "DYNATRACE_SAAS_PRODUCTION".equals(editionId) 
				|| "DYNATRACE_SAAS_TESTCENTER".equals(editionId)
				|| licenseType == LicenseType.SAAS; 
	}
	
	public boolean isOnline() {
		return licenseType == LicenseType.ONLINE;
	}

    public boolean isEasyEval() {
        return easyEval;
    }

    public void setEasyEval(boolean easyEval) {
        this.easyEval = easyEval;
    }

	public int getMaxAgents( LicenseReservationTechnology technology ) {
		Integer max = maxAgents.get( technology );
		// A technology with no entry reads as 0, and the clamp keeps the result non-negative.
		return ( max == null ) ? 0 : Math.max( max.intValue(), 0 );
	}
	
	public void setMaxAgents( LicenseReservationTechnology technology, int maxAgents ) {
		// Only positive limits are stored; zero or a negative value removes the entry, so the map
		// never holds a non-positive value. isUnrestrictedLicense and hasPerpetualAgents depend on
		// this.
		if ( maxAgents > 0 ) {
			this.maxAgents.put( technology, Integer.valueOf( maxAgents ) );
		} else {
			this.maxAgents.remove( technology );
		}
	}
	
	/**
	 * related to unit based licenses; otherwise -1 is returned
	 */
	public int getAgentUnits() {
		return agentUnits;
	}
	/**
	 * returns whether this license is unit based or not
	 */
	public boolean isAgentUnitBased() {
		// Both 0 and the -1 default mean the license is not unit based.
		return agentUnits > 0;
	}
	/**
	 * related to unit based licenses
	 */
	public void setAgentUnits(int agentUnits) {
		this.agentUnits = agentUnits;
	}
	
	public LicenseConsumption getConsumption() {
		return consumption;
	}
	
	public LicenseUemVolumes getUemVolumes() {
		return uemVolumes;
	}
	
	public BigDecimal getConsumptionWeight(LicenseReservationTechnology technologyType) {
		BigDecimal consumptionWeight = consumptionWeights.get(technologyType);
		// A missing weight, or one set to null, falls back to the technology's default weight.
		return consumptionWeight == null ? technologyType.getDefaultWeight() : consumptionWeight;
	}

	public void setConsumptionWeight(LicenseReservationTechnology technologyType, BigDecimal weight) {
		consumptionWeights.put(technologyType, weight);
	}

	public boolean hasPerpetualAgents() {
		// A license has perpetual agents when it has any per-technology limit or positive agent
		// units.
		return !this.maxAgents.isEmpty() || agentUnits > 0;
	}

	public String getUEMInfo() {
		
		String result = "UEM ";
		if (getMaxTransactions() > 0 || getCurTransactions() > 0) {
			result += " - Volume: " + getCurTransactions() + " of " + getMaxTransactions() + " - " +
			String.format("%.2f", getLicenseUsedVolumePercentage()) + " % used [" + getCurTransactionsEncrypted() + "]";

			if (uemVolumes.isGracePeriod() && getMaxTransactions() > 0) {
				result += " - GRACE";
			}

			// A renewal date whose time is -1 is treated as unset.
			if (getNextRenewalDate() != null && getNextRenewalDate().getTime() != -1) {
				result += " - next renewal: " + getNextRenewalDate();
			}
		}
		
		// Free transactions are shown only while they have not been activated.
		if (!isFreeActivated() && getFreeTransactions() > 0) {
			result += " - free: " + getFreeTransactions() + "";
		}
		
		return result;
	}

	public String getStateDescription() {
		// The lock violation text takes precedence over the free trial text, and both apply only
		// to an OK license.
		if (isLicenseOk() && isLicenseLockViolationWarn()) {
			return "license lock violation (license gets invalid after next server start)";
		}
		if (isLicenseOk() && isEasyEval()) {
			return "freetrial license ok (local agent connections only)";
		}
		return state.getDesc();
	}
	
	public String getUiStateDescription() {
		// This uses the same precedence as getStateDescription.
		if (isLicenseOk() && isLicenseLockViolationWarn()) {
			return Messages.LicenseResult_DESCRIPTION_LOCK_VIOLATION_WARNING;
		}

		if (isLicenseOk() && isEasyEval()) {
			return Messages.LicenseResult_DESCRIPTION_FREE_TRIAL_LOCAL_ONLY;
		}

		return state.getUiDesc();
	}

	public void setInternal(boolean internal) {
		this.internal = internal;
	}
	
	public boolean isInternal() {
		return internal;
	}
	
	public boolean isRemoteAgentsSupport() {
		return remoteAgentsSupport;
	}
	
	/**
	 * default: true
	 * @param remoteAgentsSupport
	 */
	public void setRemoteAgentsSupport(boolean remoteAgentsSupport) {
		this.remoteAgentsSupport = remoteAgentsSupport;
	}

	public String getLicenseActivationKey() {
		return licenseActivationKey;
	}
	
	public void setLicenseActivationKey(String licenseActivationKey) {
		this.licenseActivationKey = licenseActivationKey;
	}

	public boolean isGracePeriod() {
		return uemVolumes.isGracePeriod();
	}

	public boolean isProduction() {
		// ISV licenses also count as production.
		return "DYNATRACE_PRODUCTION".equals(editionId) 
				|| "DYNATRACE_SAAS_PRODUCTION".equals(editionId)
				|| isIsv();
	}

	public boolean isPreProduction() {
		return "DYNATRACE_TESTCENTER".equals(editionId) 
				|| "DYNATRACE_SAAS_TESTCENTER".equals(editionId);
	}
	
	public void setEditionId(String id) {
		editionId = id;
	}
	
	public String getEditionId() {
		return editionId;
	}
	
	public String getEditionName() {
		return LicenseConstants.editionId2Name(editionId);
	}
}
