package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.util.compatible.Version;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Contains final variables for the license handling
 */
public final class LicenseConstants {
	private LicenseConstants() {}
	
	/**
	 * The unit is not shown here; compare it with the code that consumes this value before
	 * changing it.
	 */
	public static final long MAIN_CLASS_TIMEOUT = 60000;

	/**
	 * Each edition id is a key in editionNames. An id added here without a map entry still gets a
	 * display name, derived by editionId2Name from the id itself.
	 */
	public static final String LICENSE_EDITION_ID_DYNATRACE_DEMO = "DYNATRACE_DEMO";
	public static final String LICENSE_EDITION_NAME_DYNATRACE_DEMO = "Demo Edition";
	public static final String LICENSE_EDITION_ID_DYNATRACE_TESTCENTER = "DYNATRACE_TESTCENTER";
	public static final String LICENSE_EDITION_NAME_DYNATRACE_TESTCENTER = "Test Center Edition";
	public static final String LICENSE_EDITION_ID_DYNATRACE_PRODUCTION = "DYNATRACE_PRODUCTION";
	public static final String LICENSE_EDITION_NAME_DYNATRACE_PRODUCTION = "Production Edition";
	public static final String LICENSE_EDITION_ID_MICROFOCUS = "MICROFOCUS";
	public static final String LICENSE_EDITION_NAME_MICROFOCUS = "SilkPerformer Diagnostics Enterprise powered by Dynatrace";
	public static final String LICENSE_EDITION_ID_DEVTEAM = "DYNATRACE_DEVTEAM";
	public static final String LICENSE_EDITION_NAME_DEVTEAM = "Development Team Edition";
	public static final String LICENSE_EDITION_ID_ISV = "DYNATRACE_ISV";
	public static final String LICENSE_EDITION_NAME_ISV = "Independent Software Vendor Edition";
	public static final String ISV_NAME_PTC = "PTC";
	public static final String LICENSE_EDITION_ID_PRODUCTION_LITE = "DYNATRACE_PRODUCTION_LITE";
	public static final String LICENSE_EDITION_NAME_PRODUCTION_LITE = "Production Edition Lite";
	public static final String LICENSE_EDITION_ID_SAAS_PRODUCTION = "DYNATRACE_SAAS_PRODUCTION";
	public static final String LICENSE_EDITION_NAME_SAAS_PRODUCTION = "SaaS - Production Edition";
	public static final String LICENSE_EDITION_ID_SAAS_TESTCENTER = "DYNATRACE_SAAS_TESTCENTER";
	public static final String LICENSE_EDITION_NAME_SAAS_TESTCENTER = "SaaS - Test Center Edition";
	public static final String VOLUME_EDITION_ID = "VOLUME";
	public static final String VOLUME_EDITION_NAME = "Dynatrace Volume";
	
	/**
	 * Filled only by the static block below and read only by editionId2Name. Lookups are exact and
	 * case-sensitive, so "dynatrace_demo" does not match LICENSE_EDITION_ID_DYNATRACE_DEMO.
	 */
	static final Map<String, String> editionNames = new HashMap<String, String>();
	static {
		editionNames.put(LICENSE_EDITION_ID_DYNATRACE_DEMO, LICENSE_EDITION_NAME_DYNATRACE_DEMO);
		editionNames.put(LICENSE_EDITION_ID_DYNATRACE_TESTCENTER, LICENSE_EDITION_NAME_DYNATRACE_TESTCENTER);
		editionNames.put(LICENSE_EDITION_ID_DYNATRACE_PRODUCTION, LICENSE_EDITION_NAME_DYNATRACE_PRODUCTION);
		editionNames.put(LICENSE_EDITION_ID_MICROFOCUS, LICENSE_EDITION_NAME_MICROFOCUS);
		editionNames.put(LICENSE_EDITION_ID_DEVTEAM, LICENSE_EDITION_NAME_DEVTEAM);
		editionNames.put(LICENSE_EDITION_ID_ISV, LICENSE_EDITION_NAME_ISV);
		editionNames.put(LICENSE_EDITION_ID_PRODUCTION_LITE, LICENSE_EDITION_NAME_PRODUCTION_LITE);
		editionNames.put(LICENSE_EDITION_ID_SAAS_PRODUCTION, LICENSE_EDITION_NAME_SAAS_PRODUCTION);
		editionNames.put(LICENSE_EDITION_ID_SAAS_TESTCENTER, LICENSE_EDITION_NAME_SAAS_TESTCENTER);
		editionNames.put(VOLUME_EDITION_ID, VOLUME_EDITION_NAME);
	}
	
	/**
	 * A null id gives "-". A mapped id gives its registered name. Any other id is turned into
	 * words: "CUSTOM_EDITION" becomes "Custom Edition", and "" stays "".
	 */
	public static String editionId2Name(String editionId) {
		if (editionId == null)
			return "-";
		String name = editionNames.get(editionId);
		if (name == null) {
			// The conversion works in place on a copy of the id, so the length never changes and
			// the loop index stays valid.
			StringBuilder sb = new StringBuilder(editionId);
			boolean makeUpperCase = true;
			for (int i = 0; i < sb.length(); i++) {
				char key = sb.charAt(i);
				// Every underscore becomes a space, so "A__B" keeps two spaces ("A  B").
				if ('_' == key) {
					sb.setCharAt(i, ' ');
					makeUpperCase = true;
				} else if (makeUpperCase) {
					makeUpperCase = false;
				} else {
					// Every other character is lower-cased.
					sb.setCharAt(i,	Character.toLowerCase(key));
				}
			}
			return sb.toString();
		}
		return name;
	}
	
	/**
	 * Assigned once in the static block below, after editionNames is filled, and never reassigned.
	 */
	private static final Set<String> unsupportedEditions;

	/**
	 * returns an unmodifiable list of unsupported editions
	 */
	public static Set<String> getUnsupportedEditions() {
		return unsupportedEditions;
	}
	
	static {
		Set<String> set = new HashSet<String>();
		// Read once, at class initialization; setting the property later has no effect. The
		// default is "true". Boolean.valueOf is true only for "true" in any letter case, so any
		// other value, including a typo, turns the check off and leaves the set empty.
		if (Boolean.valueOf(System.getProperty("com.dynatrace.diagnostics.checkLicenseEditionSupport", "true"))) {
			set.add(LICENSE_EDITION_ID_DEVTEAM);
			set.add(LICENSE_EDITION_ID_PRODUCTION_LITE);
			set.add(LICENSE_EDITION_ID_DYNATRACE_DEMO);
		}
		// Wrapped so that callers of getUnsupportedEditions cannot add to or remove from it.
		unsupportedEditions = Collections.unmodifiableSet(set);
	}
	
	// constants for files etc.
	/**
	 * File name of the license key file e.g. "dtlicense.key"
	 */
	public static final String FILENAME_LICENSE_KEY = "dtlicense.key";

	/**
	 * File name of the temporary license key file e.g. "dtlicense_tmp.key"
	 */
	public static final String FILENAME_TMP_LICENSE_KEY = "dtlicense_tmp.key";

	/**
	 * File name of the secret store e.g. "dtstorage.dat"
	 */
	public static final String FILENAME_SECRET_STORE_1 = "dtstorage.dat";

	/**
	 * Second file name of the secret store e.g. "dtstorage2.dat"
	 */
	public static final String FILENAME_SECRET_STORE_2 = "dtstorage2.dat";

	/**
	 * File name of the activation file e.g. "dtactivation.txt"
	 */
	public static final String FILENAME_ACTIVATION = "dtactivation.txt";

	/**
	 * The directory of the native library of licensing
	 */
	public static final File DIRECTORY_NATIVE_LIB = new File("lib").getAbsoluteFile();

	// constants for license
	public static final String LICENSE_EXHAUSTED = "license exhausted";
	/**
	 * These status and grace-period texts are plain strings. Code that compares against them
	 * depends on their exact spelling and letter case.
	 */
	public static final String LICENSE_NOT_OK = "license not ok";
	public static final String GRACE_PERIOD_USAGE = "EXPIRATION GRACE PERIOD";
	public static final String GRACE_PERIOD_ACTIVATION = "ACTIVATION GRACE PERIOD";
	public static final String GRACE_PERIOD_DEACTIVATION = "DEACTIVATION GRACE PERIOD";
	public static final String GRACE_PERIOD_USAGE_INFO = "LICENSE WILL EXPIRE";
	public static final String GRACE_PERIOD_ACTIVATION_INFO = "LICENSE ACTIVATION NEEDED";
	public static final String GRACE_PERIOD_DEACTIVATION_INFO = "LICENSE WILL GET DEACTIVATED";

	// constants for products
	/** the major product version to be checked */
	public static final int PRODUCTINFO_MAJORVERSION = Version.getMajor();
	/** the minor product version to be checked */
	public static final int PRODUCTINFO_MINORVERSION = Version.getMinor();
	/** the product id to be checked */
	public static final String PRODUCTINFO_ID = "1";

	/** the maximum session duration default value, unlimited duration */
	public static final int MAX_SESSION_DURATION_DEFAULT = -1;
	/** the maximum session size default value, unlimited size */
	public static final int MAX_SESSION_SIZE_DEFAULT = -1;
	/** lock nothing mode */
	public final static int LOCK_MODE_DEFAULT=0;
	/** lock to machine mode */
	public final static int LOCK_MODE_MACHINE=1;
	/** lock to ip-address mode */
	public final static int LOCK_MODE_IPADDRESS=2;
	/** lock to mac-address of a network card */
	public final static int LOCK_MODE_MACADDRESS_MACHINE=3;

	/** default licensee */
	public static final String LICENSED_TO_DEFAULT = " - ";

	/** default link url, none */
	public static final String LINK_URL_DEFAULT = null;

	/**
	 * Number of agent units per day         : 24
	 * Number of agent units per year        : 9000
	 */
	public static final long AGENT_YEAR = 9000;
	/**
	 * AGENT_YEAR and AGENT_DAY are stored as long so that products with other long values do not
	 * overflow int.
	 */
	public static final long AGENT_DAY = 24;

	/* license props */
	public static final String PROP_MAX_WIN_STANDARD_EDITIONS = "maxWinStandardEditions";
	public static final String PROP_MAX_WIN_ENTERPRISE_EDITIONS = "maxWinEnterpriseEditions";
	public static final String PROP_MAX_WIN_DATACENTER_EDITIONS = "maxWinDataCenterEditions";
	public static final String PROP_MAX_WIN_OTHER_EDITIONS = "maxWinOtherEditions";
	public static final String PROP_LOCK_MODE = "lockMode";
	public static final String PROP_LICENSED_TO = "licensedTo";
	public static final String PROP_MAX_SESSION_DURATION = "maxSessionDuration";    // max session time
	public static final String PROP_MAX_SESSION_SIZE = "maxSessionSize";

	// optional link URL
	public static final String PROP_LINK_URL = "linkUrl";
	/**
	 * Spelled all lower case, unlike the camel-case keys around it. License property keys are
	 * matched exactly as written.
	 */
	public static final String PROP_LICENSE_TYPE = "licensetype";

	// feature id of the CI dashboard support
	public static final String FEATURE_CI_SUPPORT = "FEATURE_CI_DASHBOARD_SUPPORT";

	// optional property indicating a purchaseId
	public static final String PROP_PURCHASE_ID = "purchaseId";

	// optional property indicating the external id
	public static final String PROP_EXTERNAL_ID = "externalId";

	// optional property to specify an informational string
	public static final String PROP_INFORMATION = "information";

	// id and name of an ISV
	public static final String PROP_ISV_NAME = "isvName";

	// number of matching classes of an isv license
	public static final String PROP_ISV_NR_OF_MATCHING_CLASSES = "isvNrOfMatchingClasses";

	// interval of number of classes check for isv licenses
	public static final String PROP_ISV_CHECK_INTERVAL = "isvCheckInterval";

	// class patterns of an isv license
	public static final String PROP_ISV_CLASS_PATTERNS = "isvClassPatterns";

	// UEM support
	public static final String PROP_UEM_SUPPORT = "uemSupport";

	// number of max transactions
	public static final String PROP_MAX_TRANSACTIONS = "maxTransactions";

	// declare white list filter for dashboards
	public static final String PROP_DASHBOARD_NAME_WHITELIST = "dashboardNameWhitelist";

	// declare blacklist filter for portlets
	public static final String PROP_PORTLET_TYPE_ID_BLACKLIST = "portletTypeIdBlacklist";

	// number of max pure path buffer timeout
	public static final String PROP_PUREPATH_BUFFER_TIMEOUT = "purePathBufferTimeout";

	// number of free transactions
	public static final String PROP_FREE_TRANSACTIONS = "freeTransactions";

	// list of user groups that are hidden
	public static final String PROP_HIDDEN_USER_GROUPS = "hiddenUserGroups";

	// specifies the look of the Web Interface
	public static final String PROP_WEB_INTERFACE_THEME = "webInterfaceTheme";

	// the consumption model consumption information
	public static final String PROP_CONSUMPTION_MAX = "consumptionMax";
	/**
	 * The consumption keys share the "consumption" prefix; keep new ones in the same form.
	 */
	public static final String PROP_CONSUMPTION_USED = "consumptionUsed";
	public static final String PROP_CONSUMPTION_OVERAGE = "consumptionOverage";
	public static final String PROP_CONSUMPTION_START_DATE = "consumptionStartDate";
	public static final String PROP_CONSUMPTION_EXPIRE_DATE = "consumptionExpireDate";
	// the consumption model consumption weights per component
	public static final String PROP_CONSUMPTION_WEIGHT_PREFIX = "weight";
	// max agents per platform
	public static final String PROP_MAX_AGENTS_PREFIX = "maxAgents";
	// max agents (without regards to platform)
	public static final String PROP_AGENT_UNITS = "maxAgentsUniversal";
	/**
	 * Key name only; its value format is not defined in this class.
	 */
	public static final String PROP_INTERNAL = "internal";
	public static final String PROP_CONSUMPTION_RENEWAL_DATE = "consumptionRenewalDate";
	// minimum Dynatrace version
	public static final String PROP_MIN_DT_VERSION = "minDtVersion";

	// the default values for invalid or missing values
	/** the maximum number of agents default value */
	public static final int MAX_AGENTS_DEFAULT = -1;

	/** ISV default value for the number of matching classes */ 
	public static final int ISV_NR_OF_MATCHING_CLASSES_DEFAULT = -1;

	/** ISV default value for the check interval */ 
	public static final int ISV_CHECK_INTERVAL_DEFAULT = -1;

	/** licensee value marking an easy evaluation */
	public static final String LICENSED_TO_EASY_EVALUATION = "##eval";

	/** maximum number of transactions default value */
	public static final long MAX_TRANSACTIONS_DEFAULT = -1;

	/**
	 * The VOLUME_PROPERTY_* keys name Volume properties and are separate from the PROP_* license
	 * keys, even where the text is identical.
	 */
	public static final String VOLUME_PROPERTY_ACTIVATION_KEY = "activationKey";

	/**
	 * Same text as PROP_MAX_TRANSACTIONS, and VOLUME_PROPERTY_FREE_TRANSACTIONS equals
	 * PROP_FREE_TRANSACTIONS. Renaming one of a pair makes them stop matching the same key.
	 */
	public static final String VOLUME_PROPERTY_MAX_TRANSACTIONS = "maxTransactions";

	public static final String VOLUME_PROPERTY_UUID = "uuid";
	

	// pure path buffering timeout
	public static final int PUREPATH_BUFFER_TIMEOUT_DEFAULT = -1;

	/** free transactions default value */
	public final static long FREE_TRANSACTIONS_DEFAULT = -1;

	/** free transactions used by Volume */
	public static final String VOLUME_PROPERTY_FREE_TRANSACTIONS = "freeTransactions";

	/** current transactions used by Volume */
	public static final String VOLUME_PROPERTY_CUR_TRANSACTIONS = "curTransactions";
	/** next renewal date as String Volume */
	public static final String VOLUME_PROPERTY_UEM_NEXTRENEWAL_DATE = "uemNextRenewalDate";

	/** maximum number of WoSIs default value */
	public static final int MAX_WOSIS_DEFAULT = 0;

	public static final String VOLUME_PROPERTY_GRACE_TRANSACTIONS = "graceTransactions";
	public static final String VOLUME_PROPERTY_FROM_DEACTIVATION = "fromDeactivation";

	/**
	 * Text form of NUMERIC_DEFAULT. Keep the two equal, since -1 is the default used throughout
	 * this class for numeric license values.
	 */
	public static final String NUMERIC_DEFAULT_STRING = "-1";
	public static final int    NUMERIC_DEFAULT = -1;

	public static final int CORES_PER_DB_AGENT = 8;
	public static final int GRACE_PERIOD_DIVISOR = 12;

	public static final UUID UEM_DEFAULT_UUID = new UUID(0,0);
}
