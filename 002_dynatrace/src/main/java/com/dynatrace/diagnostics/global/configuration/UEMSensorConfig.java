package com.dynatrace.diagnostics.global.configuration;

import com.dynatrace.diagnostics.ruleset.BrowserRuleList;
import com.dynatrace.diagnostics.ruleset.IPRangeRuleList;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.Version;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.Value;

/**
 * The user experience monitoring Sensor config
 *
 */
@SerializedBy({ "com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory", "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.core.serialization.MementoSerializationFactory" })
public class UEMSensorConfig extends AbstractEditableConfig {

	/**
	 * Mementos up to this version store the agent options as a plain string, which is migrated on restore.
	 */
	private static final Version MIGRATION_VERSION = new Version(4, 2, 0, 2990);

	// Capture scope of the sensor. CAPTURE_SERVER_AND_ENDUSER_SIDE is the default both for new
	// instances and for mementos without a mode.
	public enum UEMMode {
		/**
		 * Capturing server and end-user side;
		 */
		CAPTURE_SERVER_AND_ENDUSER_SIDE,
		/**
		 * Capturing server side only.
		 */
		CAPTURE_SERVER_SIDE,
		/**
		 * Capturing turned off.
		 */
		CAPTURE_OFF
	}

	/**
	 * Type to identify the UEM sensor config.
	 */
	public static final String MEMENTO_TYPE_ID = "uemsensorconfig";

	//keys
	private static final String DEBUG_KEY = "debug";
	public static final String PROPERTY_DOMAIN = "domain";
	private static final String AGENT_PATH_KEY = "agentpath";
	private static final String DEBUG_AGENT_PATH_KEY = "debugagentpath";
	private static final String MONITOR_REQUEST_PATH_KEY = "monitorrequestpath";
	private static final String AGENT_OPTION_KEY = "agentoption";
	private static final String INJECTION_PERCENTAGE_KEY = "injectionpercentage";
	private static final String VISIT_PERCENTAGE_BLOCKS_SERVER_SIDE_KEY = "visitpercentageblocksserverside";
	private static final String APP_VERSION_KEY = "appversion";
	private static final String MOBILE_ACTION_SEND_DELAY_KEY = "mobileactionsenddelayinseconds";
	private static final String UEM_MODE_KEY = "uemmode";

	public static final int DEFAULT_MOBILE_ACTION_SEND_DELAY = 120;

	/** Stores the debug option */
	private boolean debug;
	/** Stores the sensor's UEM mode */
	private UEMMode uemMode = UEMMode.CAPTURE_SERVER_AND_ENDUSER_SIDE;
	/** Stores the sensor's IP range configuration */
	private IPRangeRuleList ipRangeRuleList = new IPRangeRuleList();
	/** Stores the sensor's browsers configuration */
	private BrowserRuleList browserRuleList = new BrowserRuleList();
	/** Stores the JS domain */
	private String domain = "";
	/** Stores the JS agent path relative to the sensor */
	@Value(isRelativeDirectory = true)
	private String agentPath = "/";
	/** Stores the debug JS agent path relative to the sensor */
	@Value(isRelativeDirectory = true)
	private String debugAgentPath = "/";
	/** Stores specific mount point for the client monitoring requests */
	private String monitorRequestPath = "";
	/** Stores the JS agent config options */
	private JSAgentOptions agentOption = new JSAgentOptions("");
	/** Stores the mobile config options */
	private MobileOptions mobileOptions = new MobileOptions();
	/** Stores the injection rate */
	private double injectionPercentage = 100.0;
	/** Whether the injection percentage is applied as visit percentage that also blocks the server side */
	private boolean visitPercentageBlocksServerSide;
	/** Stores the application version. If not set, then it will be "-". */
	private String appVersion = "-";
	/** The delay in seconds for sending mobile actions. */
	private int mobileActionSendDelayInSeconds = DEFAULT_MOBILE_ACTION_SEND_DELAY;

	// Replaces the empty agent options from the field initializer with the default options and the
	// navtiming module.
	public UEMSensorConfig() {
		initAgentOptions();
	}

	private void initAgentOptions() {
		agentOption = new JSAgentOptions("tp=500,50,0");
		agentOption.enableJSAgentModule("com.dynatrace.diagnostics.knowledgesensor.js.navtiming");
	}

	/**
	 * @return the debug
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * @param debug
	 *            the debug to set
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * @return the UEM mode
	 */
	public UEMMode getUemMode() {
		return uemMode;
	}

	/**
	 * @param uemMode
	 *            the UEM mode to set
	 */
	public void setUemMode(UEMMode uemMode) {
		this.uemMode = uemMode;
	}

	/**
	 * @return the ipRangeRuleList
	 */
	public IPRangeRuleList getIpRangeRuleList() {
		return ipRangeRuleList;
	}

	/**
	 * @param ipRangeRuleList
	 *            the ipRangeRuleList to set
	 */
	public void setIpRangeRuleList(IPRangeRuleList ipRangeRuleList) {
		// Null is ignored and the current rule list is kept. The same holds for the browser rules
		// and the domain below.
		if (ipRangeRuleList != null) {
			this.ipRangeRuleList = ipRangeRuleList;
		}
	}

	/**
	 * @return the browserRuleList
	 */
	public BrowserRuleList getBrowserRuleList() {
		return browserRuleList;
	}

	/**
	 * @param browserRuleList
	 *            the browserRuleList to set
	 */
	public void setBrowserRuleList(BrowserRuleList browserRuleList) {
		if (browserRuleList != null) {
			this.browserRuleList = browserRuleList;
		}
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return domain;
	}

	/**
	 * @param domain
	 *            the domain to set
	 */
	public void setDomain(String domain) {
		if (domain != null) {
			this.domain = domain;
		}
	}

	/**
	 * @return the agentPath
	 */
	public String getAgentPath() {
		return agentPath;
	}

	/**
	 * @param agentPath the agentPath to set
	 */
	public void setAgentPath(final String agentPath) {
		this.agentPath = getPreparedAgentPath(agentPath);
	}
	
	// Null becomes "". A non-empty path gets a trailing slash, so "js" becomes "js/". An empty
	// path stays empty.
	public static String getPreparedAgentPath(final String agentPath) {
		String preparedAgentPath = agentPath == null ? "" : agentPath;
		if (!preparedAgentPath.endsWith("/") && !preparedAgentPath.isEmpty()) {
			preparedAgentPath += "/";
		}
		return preparedAgentPath;
	}

	/**
	 * @return the debugAgentPath
	 */
	public String getDebugAgentPath() {
		return debugAgentPath;
	}

	/**
	 * @param debugAgentPath the debugAgentPath to set
	 */
	public void setDebugAgentPath(final String debugAgentPath) {
		// Like getPreparedAgentPath, except that a path ending in ".js" names a file and gets no
		// slash. For example "dbg" becomes "dbg/", while "agent.js" is kept as is.
		this.debugAgentPath = debugAgentPath == null ? "" : debugAgentPath;
		if (!this.debugAgentPath.endsWith(".js") && !this.debugAgentPath.endsWith("/") && !this.debugAgentPath.isEmpty()) {
			this.debugAgentPath += "/";
		}
	}	

	/**
	 * @return the monitorRequestPath
	 */
	public String getMonitorRequestPath() {
		return monitorRequestPath;
	}
	
	// Appends a slash only to a non-empty path, so "mon" gives "mon/".
	public String getMonitorRequestPathWithSlash() {
		if (!monitorRequestPath.isEmpty() && !monitorRequestPath.endsWith("/")) {
			return monitorRequestPath + "/";
		}
		return monitorRequestPath;
	}

	/**
	 * @param monitorRequestPath the monitorRequestPath to set
	 */
	public void setMonitorRequestPath(String monitorRequestPath) {
		this.monitorRequestPath = monitorRequestPath;
	}

	/**
	 * Removes the reportUrl option from the agent options and returns it, or "" if there was none.
	 */
	private String takeReportUrlFromAgentOption() {
		String result = "";
		String[] agentOptionSplit = agentOption.getAgentOption().split("\\|");
		StringBuilder newAgentOption = new StringBuilder();
		for (String string : agentOptionSplit) {
			if (string.startsWith("reportUrl=")) {
				result = string;
			} else {
				if (newAgentOption.length() > 0) {
					newAgentOption.append("|");
				}
				newAgentOption.append(string);
			}
		}
		agentOption.setAgentOption(newAgentOption.toString());
		return result;
	}

	private String extractMonitorRequestPath() {
		String reportUrl = takeReportUrlFromAgentOption();
		if (reportUrl.startsWith("reportUrl=") && reportUrl.endsWith("dynaTraceMonitor")) {
			// Strips the 10-character "reportUrl=" prefix and the 16-character "dynaTraceMonitor"
			// suffix. For example "reportUrl=/app/dynaTraceMonitor" gives "/app/".
			return reportUrl.subSequence(10, reportUrl.length() - 16).toString();
		} else {
			return "";
		}
	}

	/**
	 * @return the agentOption
	 */
	public JSAgentOptions getAgentOption() {
		// Has a side effect: every call strips any reportUrl segment from the options before
		// handing them out.
		takeReportUrlFromAgentOption();
		return agentOption;
	}

	/**
	 * @param agentOption
	 *            the agentOption to set
	 */
	public void setAgentOption(JSAgentOptions agentOption) {
		this.agentOption = agentOption;
	}

	/**
	 * @return the injectionPercentage
	 */
	public double getInjectionPercentage() {
		return injectionPercentage;
	}

	/**
	 * @param injectionPercentage
	 *            the injectionPercentage to set
	 */
	public void setInjectionPercentage(double injectionPercentage) {
		// Values outside 0 to 100, and NaN, are ignored without notice, and the old rate stays.
		if (injectionPercentage >= 0 && injectionPercentage <= 100) {
			this.injectionPercentage = injectionPercentage;
		}
	}

	public boolean isVisitPercentageBlocksServerSide() {
		return visitPercentageBlocksServerSide;
	}

	/**
	 * Sets whether the injection percentage is applied as visit percentage that also blocks the server side.
	 *
	 * @param visitPercentageBlocksServerSide
	 */
	public void setVisitPercentageBlocksServerSide(final boolean visitPercentageBlocksServerSide) {
		this.visitPercentageBlocksServerSide = visitPercentageBlocksServerSide;
	}

	/**
	 * @return the appVersion
	 */
	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * @param appVersion
	 *            the appVersion to set
	 */
	public void setAppVersion(String appVersion) {
		// Null or empty is stored as "-", so appVersion is never empty.
		if (appVersion == null || appVersion.isEmpty()) {
			appVersion = "-";
		}
		this.appVersion = appVersion;
	}

	/**
	 * @return the mobileActionSendDelayInSeconds
	 */
	public int getMobileActionSendDelayInSeconds() {
		return mobileActionSendDelayInSeconds;
	}

	/**
	 * @param mobileActionSendDelayInSeconds
	 *            the mobileActionSendDelayInSeconds to set
	 */
	public void setMobileActionSendDelayInSeconds(int mobileActionSendDelayInSeconds) {
		this.mobileActionSendDelayInSeconds = mobileActionSendDelayInSeconds;
	}

	public MobileOptions getMobileOptions() {
		return mobileOptions;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface mci) {
		mi.putBoolean(DEBUG_KEY, debug);
		mi.addChild(ipRangeRuleList.saveState());
		mi.addChild(browserRuleList.saveState());
		mi.putString(PROPERTY_DOMAIN, domain);
		mi.putString(AGENT_PATH_KEY, agentPath);
		mi.putString(DEBUG_AGENT_PATH_KEY, debugAgentPath);
		mi.putString(MONITOR_REQUEST_PATH_KEY, monitorRequestPath);
		mi.addChild(agentOption.saveState());
		mi.putDouble(INJECTION_PERCENTAGE_KEY, injectionPercentage);
		mi.putEnum(UEM_MODE_KEY, uemMode);
		mi.putBoolean(VISIT_PERCENTAGE_BLOCKS_SERVER_SIDE_KEY, visitPercentageBlocksServerSide);
		mi.putInteger(MOBILE_ACTION_SEND_DELAY_KEY, mobileActionSendDelayInSeconds);
		// A null mobileOptions writes no child, so restore then keeps the current instance.
		if (mobileOptions != null) {
			mci.addMementoChild(mi, mobileOptions);
		}
		mi.putString(APP_VERSION_KEY, appVersion);
	}

	@Override
	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		debug = mi.getBoolean(DEBUG_KEY, debug);
		// The rule lists are restored in place. A missing child leaves the current rules
		// untouched.
		MementoInterface ipRangeRuleListChild = mi.getChild("iprangerulelist");
		if (ipRangeRuleListChild != null) {
			ipRangeRuleList.restoreState(ipRangeRuleListChild);
		}

		MementoInterface browserRuleListChild = mi.getChild("browserrulelist");
		if (browserRuleListChild != null) {
			browserRuleList.restoreState(browserRuleListChild);
		}

		domain = mi.getString(PROPERTY_DOMAIN, domain);
		agentPath = mi.getString(AGENT_PATH_KEY, agentPath);
		debugAgentPath = mi.getString(DEBUG_AGENT_PATH_KEY, debugAgentPath);
		monitorRequestPath = mi.getString(MONITOR_REQUEST_PATH_KEY, monitorRequestPath);

		// Must run before the "jsagentoption" child is restored. Old mementos rebuild agentOption
		// from the plain string, and the child, if present, is then applied on top.
		if(mi.getVersion().isVersionLessOrEqual(MIGRATION_VERSION)){
			agentOption = JSAgentOptions.migrate(mi.getString(AGENT_OPTION_KEY, ""));
		}

		MementoInterface jsOptions = mi.getChild("jsagentoption");
		if (jsOptions != null) {
			agentOption.restoreState(jsOptions);
		}
		// Must follow the agent option restore, because the path is pulled out of the restored
		// options. A non-empty result overrides the stored monitorRequestPath.
		if (mi.getVersion().isVersionLess(Version.version_6_1_0_release)) {
			//before 6.1, the monitorRequestPath was set in the agent option field.
			String possibleMonitoredRequestPath = extractMonitorRequestPath();
			if (possibleMonitoredRequestPath.length() > 0) {
				monitorRequestPath = possibleMonitoredRequestPath;
			}
		}
		injectionPercentage = mi.getDouble(INJECTION_PERCENTAGE_KEY, injectionPercentage);

		// Defaults to a fixed mode, not the current value, unlike the other fields.
		uemMode = mi.getEnum(UEM_MODE_KEY, UEMMode.CAPTURE_SERVER_AND_ENDUSER_SIDE);
		visitPercentageBlocksServerSide = mi.getBoolean(VISIT_PERCENTAGE_BLOCKS_SERVER_SIDE_KEY, visitPercentageBlocksServerSide);
		mobileActionSendDelayInSeconds = mi.getInteger(MOBILE_ACTION_SEND_DELAY_KEY, mobileActionSendDelayInSeconds);
		MementoInterface mobileOptionsChild = mi.getChild("mobileoptions");
		if (mobileOptionsChild != null) {
			// A fresh instance is restored instead of the current one, so no earlier state carries
			// over.
			mobileOptions = new MobileOptions();
			mobileOptions.restoreState(mobileOptionsChild, soci);
		}

		appVersion = mi.getString(APP_VERSION_KEY, appVersion);
	}

	@Override
	protected AbstractStatefulObject createInstanceForCopy() {
		return new UEMSensorConfig();
	}

	@Override
	public UEMSensorConfig clone() {
		// Rule lists, agent options and mobile options are cloned so the copy does not share
		// mutable state. Strings and the enum are immutable and shared.
		UEMSensorConfig result = (UEMSensorConfig) super.clone();

		result.debug = debug;
		result.uemMode = uemMode;
		result.ipRangeRuleList = ipRangeRuleList.clone();
		result.browserRuleList = browserRuleList.clone();
		result.domain = domain;
		result.agentPath = agentPath;
		result.debugAgentPath = debugAgentPath;
		result.monitorRequestPath = monitorRequestPath;
		result.agentOption = agentOption.clone();
		result.injectionPercentage = injectionPercentage;
		result.visitPercentageBlocksServerSide = visitPercentageBlocksServerSide;
		result.mobileActionSendDelayInSeconds = mobileActionSendDelayInSeconds;
		result.mobileOptions = mobileOptions.clone();
		result.appVersion = appVersion;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UEMSensorConfig)) {
			return false;
		}
		UEMSensorConfig other = (UEMSensorConfig) obj;

		if (debug != other.debug) {
			return false;
		}
		if (uemMode != other.uemMode) {
			return false;
		}

		if (!ipRangeRuleList.equals(other.ipRangeRuleList)) {
			return false;
		}
		if (!browserRuleList.equals(other.browserRuleList)) {
			return false;
		}

		if (!domain.equals(other.domain)) {
			return false;
		}
		if (!agentPath.equals(other.agentPath)) {
			return false;
		}
		if (!debugAgentPath.equals(other.debugAgentPath)) {
			return false;
		}
		if (!monitorRequestPath.equals(other.monitorRequestPath)) {
			return false;
		}
		if (!agentOption.equals(other.agentOption)) {
			return false;
		}

		if (!mobileOptions.equals(other.mobileOptions)) {
			return false;
		}

		// Comparing bit patterns makes NaN equal to NaN and 0.0 differ from -0.0, which keeps
		// equals consistent with hashCode.
		if (Double.doubleToLongBits(injectionPercentage) != Double.doubleToLongBits(other.injectionPercentage)) {
			return false;
		}

		if (visitPercentageBlocksServerSide != other.visitPercentageBlocksServerSide) {
			return false;
		}

		if (mobileActionSendDelayInSeconds != other.mobileActionSendDelayInSeconds) {
			return false;
		}

		if (!appVersion.equals(other.appVersion)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;

		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (debug ? 1231 : 1237);
		result = prime * result + ((uemMode == null) ? 0 : uemMode.hashCode());
		result = prime * result + ((ipRangeRuleList == null) ? 0 : ipRangeRuleList.hashCode());
		result = prime * result + ((browserRuleList == null) ? 0 : browserRuleList.hashCode());
		result = prime * result + ((domain == null) ? 0 : domain.hashCode());
		result = prime * result + ((agentPath == null) ? 0 : agentPath.hashCode());
		result = prime * result + ((debugAgentPath == null) ? 0 : debugAgentPath.hashCode());
		result = prime * result + ((monitorRequestPath == null) ? 0 : monitorRequestPath.hashCode());
		result = prime * result + ((agentOption == null) ? 0 : agentOption.hashCode());
		result = prime * result + ((mobileOptions == null) ? 0 : mobileOptions.hashCode());

		long temp;
		temp = Double.doubleToLongBits(injectionPercentage);
		result = prime * result + (int) (temp ^ (temp >>> 32));

		result = prime * result + (visitPercentageBlocksServerSide ? 1231 : 1237);

		result = prime * result + mobileActionSendDelayInSeconds;

		result = prime * result + ((appVersion == null) ? 0 : appVersion.hashCode());

		return result;
	}

}
