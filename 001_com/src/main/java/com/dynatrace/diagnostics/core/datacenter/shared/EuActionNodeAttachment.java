/*
 * Holds one end-user action, from a web page or a mobile app, as a typed node attachment. It
 * carries the action's timings, counters, device data and derived classifications. Setting the
 * type, name or sub-frame flag re-runs resolveCategory, and setting the type also re-runs
 * resolveMobileEventType. The category and mobile event type these produce drive every classifier,
 * pretty name and description. For mobile events, frameId doubles as a detail slot holding crash
 * or error text, error code details or a web request's response code. URL helpers return "-" for
 * native mobile events that are neither hybrid nor web requests. clone copies the fields one by
 * one, deep-copying the crash bytes and the GPS location.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import com.dynatrace.diagnostics.sdk.sotw.ActionGroupConfig;
import com.dynatrace.diagnostics.sdk.uem.Zone;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.core.datacenter.events.GpsLocation;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class EuActionNodeAttachment extends AbstractEuNodeAttachment implements Cloneable {

	/**
	 * resolveMobileEventType maps the type string onto these constants, using unknownEvent for any
	 * type it does not recognise.
	 */
	public static enum MobileEventType {
		unknownEvent, action, namedEvent, valueInt, valueDouble, valueString, errorCode, errorName, crash, lifecycleAppStart, lifecycleDisplay, lifecycleRedisplay, lifecycleHide, lifecycleTiming, webRequest, endVisit
	}

	public static enum MobileActionType {
		manual, autoUserAction, undefined;

		/**
		 * Reverse of setActionType's numeric mapping. setActionType turns both 1 and 2 into
		 * autoUserAction, so a stored code of 2 reads back here as 1.
		 */
		public static int getId(MobileActionType itype) {
			switch (itype) {
			case manual:
				return 0;
			case autoUserAction:
				return 1;
			default:
				return -1;
			}
		}
	}

	/**
	 * TYPE is built from this ID and handed to the superclass by every constructor, so all
	 * instances share one attachment type.
	 */
	public static final byte ID = 7;
	public static final AttachmentType<EuActionNodeAttachment> TYPE = AttachmentType.create(ID);
	private static final String HTTP_PREFIX = "http";

	private static final long serialVersionUID = 1L;

	/**
	 * serverDuration and networkDuration are the numerators calculateContributions uses for the
	 * server and network percentages.
	 */
	private double serverDuration = 0;
	private double clientDuration = 0;
	private double networkDuration = 0;

	// Precalculated contributions of blame terms

	private byte cdnContribution = 0;
	private byte serverContribution = 0;
	private byte networkContribution = 0;
	private byte thirdPartyContribution = 0;
	private byte firstPartyContribution = 0;

	// Bitset for storing top findings for a node

	public static int BITSET_POS_HIGH_CDN = 1; // high contribution of CDN
	/**
	 * Each BITSET_POS value is a single-bit mask, not a bit index, so findings combine with OR. A
	 * node with high server contribution and client errors holds 2 | 64 = 66 in topFindingsBitSet.
	 */
	public static int BITSET_POS_HIGH_SERVER = 2; // high contribution of server
	public static int BITSET_POS_HIGH_NETWORK = 4; // high contribution of network
	public static int BITSET_POS_HIGH_FIRST_PARTY = 8; // high contribution of firstparty
	public static int BITSET_POS_HIGH_THIRD_PARTY = 16; // high contribution of thirdparty
	public static int BITSET_POS_SERVER_ERRORS = 32; // server side errors detected
	public static int BITSET_POS_CLIENT_ERRORS = 64; // client side errors detected

	/**
	 * Starts at 0, meaning no findings. The set* methods below only add bits; only
	 * setTopFindingsBitSet can clear them.
	 */
	private int topFindingsBitSet = 0;

	private int latency;
	private float bandwidth;
	/**
	 * metaData is the raw string. metaDataMap is the parsed form, built lazily by getMetaDataMap
	 * and dropped by clearMetaDataMap.
	 */
	private String metaData;
	private HashMap<String, String> metaDataMap;

	private String pageId;
	/**
	 * For browser actions this is a frame id. For mobile crash, error, error code and web request
	 * events it carries the detail text or response code read by getBasicMobileCrashInfo,
	 * getErrorDetails and getResponseCode.
	 */
	private String frameId;
	/**
	 * "-" marks a source URL or title that was never set. The -1 defaults on viewDuration and
	 * domReadyDuration likewise mean no value was reported.
	 */
	private String sourceUrl = "-";
	private String sourceTitle = "-";
	private long viewDuration = -1;
	private int domReadyDuration = -1;
	private String timeToFirstByteDebugInfo;

	/**
	 * Stays UNKNOWN until resolveCategory runs with a non-null name.
	 */
	private EuActionCategory category = EuActionCategory.UNKNOWN;
	private String type;
	private String name;
	private String info;
	/**
	 * Cache filled by getPrettyName; resolveCategory resets it to null so that it is rebuilt.
	 */
	private String prettyName;
	private String xhrUrl;
	private int actionId = -1;
	private int domNodes;
	private boolean interrupted;
	private boolean isPageFrameLoad;
	private boolean isInSubFrame;
	private int customActionCount;
	private int clientErrorCount;
	private int serverErrorCount;
	private int warningCount;
	private int subFrameCount;
	private Zone userExperienceZone = Zone.UNKNOWN;
	private Zone performanceZone = Zone.UNKNOWN;
	private int requestCount;

	private boolean isMobileNative = false;
	private String deviceName;
	private String deviceManufacturer;

	private String os;
	private String connectionType;
	private String networkTechnology;
	private String applicationName;
	private String applicationId;
	private String applicationBuildVersion = "";
	private String applicationVersion = "";
	private String mobileAdkVersion = "";
	private String carrierName = "";
	private String resolution;
	private float batteryPercentage = -1;
	private int physicalMemory = -1;
	private float memoryFreePercentage = -1;
	private int runningProcessesCount = -1;
	/**
	 * Holds crash report bytes, or the screenshot passed to
	 * getMobileTableImageDetectionAttachment.
	 */
	private byte[] crashReport = null;
	private String cachedCrashSessionId = null;
	private long cachedCrashTimestamp = -1L;
	private boolean customInfoNode = false;
	/**
	 * Created on the first addMobileRequestTimeInfo call, so it is null until then.
	 */
	private HashMap<String, MobileRequestTimeInfo> mobileRequestTimeInfos;
	private boolean isMobileHybrid = false;

	private GpsLocation gpsLocation = null;

	private int signalStrength = 0;

	private String visitorId;

	private String reason = "";

	// navigation timing attachments
	private double firstPartyTotalDuration = -1;
	private double thirdPartyTotalDuration = -1;
	private double cdnTotalDuration = -1;
	/**
	 * -1 in any navigation timing field means the browser reported no value for it.
	 */
	private int navigationTimingRequestStart = -1;
	private int navigationTimingDomComplete = -1;
	private int navigationTimingDomInteractive = -1;

	private int navigationTimingDomainLookupDuration = -1;
	private int navigationTimingConnectDuration = -1;
	private int navigationTimingSecureConnectDuration = -1;
	private int navigationTimingRedirectDuration = -1;
	private int navigationTimingRequestDuration = -1;
	private int navigationTimingResponseDuration = -1;
	private int navigationTimingProcessingDuration = -1;

	private int perceivedRenderTime;
	private int browserWindowSizeWidth;
	private int browserWindowSizeHeight;
	private String ActionGroupName;

	private ActionGroupConfig.Type actionGroupType = ActionGroupConfig.Type.PAGE_ACTIONS;
	private int ActionGroupPerformanceBaseline;
	/**
	 * Null until resolveMobileEventType runs. The no-argument and three-argument constructors
	 * never call it, so it stays null there until setType is called.
	 */
	private MobileEventType mobileEventType;
	private MobileActionType mobileActionType = MobileActionType.undefined;
	private boolean isPortrait = true;

	private boolean isRooted = false;
	private boolean isSynthetic = false;

	private String modelId = "";

	private String cpuInfo = "";
	private boolean endVisitAction = false;

	@Deprecated
	private int httpError4xxCount;
	@Deprecated
	private int httpError5xxCount;
	/**
	 * -1 means no size is known yet. incRequestSize and incResponseSize replace this value instead
	 * of adding to it.
	 */
	private int requestSize = -1;
	private int responseSize = -1;
	private String perceivedRenderTimeSlowestImageSrc;
	private String loadActionTitle;
	
	public int getPerceivedRenderTime() {
		return perceivedRenderTime;
	}

	public void setPerceivedRenderTime(int time) {
		perceivedRenderTime = time;
	}

	public String getPerceivedRenderTimeSlowestImageSrc() {
		return perceivedRenderTimeSlowestImageSrc;
	}

	public void setPerceivedRenderTimeSlowestImageSrc(String url){
		perceivedRenderTimeSlowestImageSrc = url;
	}

	public int getBrowserWindowSizeWidth() {
		return browserWindowSizeWidth;
	}

	public void setBrowserWindowSizeWidth(int w) {
		browserWindowSizeWidth = w;
	}

	public int getBrowserWindowSizeHeight() {
		return browserWindowSizeHeight;
	}

	public void setBrowserWindowSizeHeight(int h) {
		browserWindowSizeHeight = h;
	}

	/**
	 * Both dimensions must be positive. The first two constructors leave them at 0, so the check
	 * fails unless the setters are called.
	 */
	public boolean hasValidScreenSize() {
		return browserWindowSizeWidth > 0 && browserWindowSizeHeight > 0;
	}

	public EuActionNodeAttachment() {
		super(TYPE);
	}

	/**
	 * Does not resolve category or mobile event type. The instance keeps category UNKNOWN and a
	 * null mobileEventType until setName or setType runs.
	 */
	public EuActionNodeAttachment(String sessionId, String pageId, String remoteIp) {
		super(TYPE);
		this.isInSubFrame = false;
		this.sessionId = sessionId;
		this.pageId = pageId;
		this.remoteIp = remoteIp;
	}

	/**
	 * isInSubFrame is assigned before resolveCategory runs, so a "_load_" action resolves to
	 * FRAMELOAD in a sub-frame and to PAGELOAD otherwise. name and type are also set first, since
	 * both feed the classification.
	 */
	public EuActionNodeAttachment(String sessionId, String pageId, String remoteIp,
			String frameId, String url, String title, String type, String name,
			String info, int actionId, String userAgent, int latency, int domNodes, boolean interrupted,
			boolean isInSubFrame, String timeToFirstByteDebugInfo, float bandwidth, int perceivedRenderTime,
			String perceivedRenderTimeSlowestImageSrc, int browserWindowSizeWidth, int browserWindowSizeHeight) {
		super(TYPE);
		this.sessionId = sessionId;
		this.pageId = pageId;
		this.remoteIp = remoteIp;
		this.frameId = frameId;
		this.url = url;
		this.title = title;
		this.type = type;
		this.name = name;
		this.info = info;
		this.actionId = actionId;
		this.userAgent = userAgent;
		this.latency = latency;
		this.domNodes = domNodes;
		this.interrupted = interrupted;
		this.timeToFirstByteDebugInfo = timeToFirstByteDebugInfo;
		this.isInSubFrame = isInSubFrame;
		this.bandwidth = bandwidth;
		this.perceivedRenderTime = perceivedRenderTime;
		this.perceivedRenderTimeSlowestImageSrc = perceivedRenderTimeSlowestImageSrc;
		this.browserWindowSizeWidth = browserWindowSizeWidth;
		this.browserWindowSizeHeight = browserWindowSizeHeight;

		resolveCategory();
		resolveMobileEventType();
	}
	
	/**
	 * No type string is set, so resolveMobileEventType never overwrites the event type given here.
	 * The screenshot array is stored as is in the crashReport slot.
	 */
	public static EuActionNodeAttachment getMobileTableImageDetectionAttachment(MobileEventType type, byte[] screenshot) {
		EuActionNodeAttachment result = new EuActionNodeAttachment();

		result.mobileEventType = type;
		result.crashReport = screenshot;

		return result;
	}

	public void setServerDuration(double serverDuration) {
		this.serverDuration = serverDuration;
	}

	public double getServerDuration() {
		return serverDuration;
	}

	public void setClientDuration(double clientDuration) {
		this.clientDuration = clientDuration;
	}

	public double getClientDuration() {
		return clientDuration;
	}

	public void setNetworkDuration(double networkDuration){
		this.networkDuration = networkDuration;
	}

	public double getNetworkDuration(){
		return networkDuration;
	}

	public void setLatency(int latency) {
		this.latency = latency;
	}

	public int getLatency() {
		return latency;
	}

	public void setBandwidth(float bandwidth) {
		this.bandwidth = bandwidth;
	}

	public float getBandwidth() {
		return bandwidth;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getPageId() {
		return pageId;
	}

	public void setFrameId(String pageId) {
		this.frameId = pageId;
	}

	public String getFrameId() {
		return frameId;
	}

	@Override
	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String getUrl() {
    // A native app event that is neither hybrid nor a web request has no meaningful URL. A native
    // display event therefore yields "-", while a native web request yields the stored url.
    if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
      return "-";
    } else {
      return url;
    }
	}

  public String getSourceUrl() {
    if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
      return "-";
    } else {
      return sourceUrl;
    }
  }

  public String getSourceTitle() {
    return sourceTitle;
  }

  public long getViewDuration() {
    return viewDuration;
  }

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public void setSourceTitle(String sourceTitle) {
		this.sourceTitle = sourceTitle;
	}

	public void setViewDuration(long viewDuration) {
		this.viewDuration = viewDuration;
	}

	public String getUrlWithoutQuery(boolean isSource) {
    if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
      return "-";
    }

		String useUrl = isSource ? sourceUrl : url;
		if (useUrl != null) {
			int i = useUrl.indexOf('?');
			if (i != -1) {
				return useUrl.substring(0, i);
			} else {
				return useUrl;
			}
		} else {
			return null;
		}
	}

	/**
	 * Returns the text after the first '?', so "a?b?c" gives "b?c". Returns null when there is no
	 * '?' or no URL.
	 */
	public String getQuery(boolean isSource) {
    if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
      return "-";
    }

		String useUrl = isSource ? sourceUrl : url;
		if (useUrl != null) {
			int i = useUrl.indexOf('?');
			if (i != -1) {
				return useUrl.substring(i + 1);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	public String getPathWithoutQuery(boolean isSource) {
		if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
			return "-";
		}

		String useUrl = isSource ? sourceUrl : url;
		try {
			if (useUrl != null) {
				return new java.net.URL(useUrl).getPath();
			} else {
				return null;
			}
		} catch (MalformedURLException e) {
			return useUrl;
		}
	}

	public String getPathWithQuery(boolean isSource) {

    if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
      return "-";
    }
		String useUrl = isSource ? sourceUrl : url;
		try {
			if (useUrl != null) {
				// This local url shadows the url field only inside this branch.
				URL url = new java.net.URL(useUrl);
				String path = url.getPath();
				String query = url.getQuery();
				return query == null ? path : path + "?" + query;
			} else {
				return useUrl;
			}
		} catch (MalformedURLException e) {
			return useUrl;
		}
	}

	public String getDomain(boolean isSource) {
    if (isMobileNative && !isMobileHybrid && !isMobileWebrequest()) {
      return "-";
    }

		try {
			String useUrl = isSource ? sourceUrl : url;
			return new java.net.URL(useUrl).getHost();
		} catch (MalformedURLException e) {
			return null;
		}
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setDomReadyDuration(int domReadyDuration) {
		this.domReadyDuration = domReadyDuration;
	}

	public int getDomReadyDuration() {
		return domReadyDuration;
	}

	public void setTimeToFirstByteDebugInfo(String info) {
		this.timeToFirstByteDebugInfo = info;
	}

	public String getTimeToFirstByteDebugInfo() {
		return timeToFirstByteDebugInfo;
	}

	public EuActionCategory getActionCategory() {
		return category;
	}

	/**
	 * CUSTOM is assigned only when the name is non-null and matches no reserved load or timing
	 * name, and the type is none of the info types.
	 */
	public boolean isCustomAction() {
		return category == EuActionCategory.CUSTOM;
	}

	/**
	 * The event type is resolved first, then the category. The INFO branch of resolveCategory
	 * reads type, so changing the type must re-run both.
	 */
	public void setType(String type) {
		this.type = type;
		resolveMobileEventType();
		resolveCategory();
	}

	public String getType() {
		return type;
	}

	public MobileEventType getMobileEventType() {
		return mobileEventType;
	}

	/**
	 * Crash and error-name events keep their text in frameId. Every other event type gets "".
	 */
	public String getBasicMobileCrashInfo() {
		if (mobileEventType != MobileEventType.crash && mobileEventType != MobileEventType.errorName) {
			return "";
		}
		return frameId;
	}

	/**
	 * Return details about mobile error in form of low-level error description or error stack pointer.
	 */
	public String getErrorDetails() {
		// mobile error code details are kept in frameId

		if (mobileEventType == MobileEventType.errorCode) {
			return frameId;
		}


		// A failed web request whose frameId does not parse to a response code in 100..599 carries
		// its failure detail in frameId, and that detail is returned. A valid code such as "404"
		// means there is no extra detail, so the result is "".
		if (isFailedMobileWebrequest()) {
			return getResponseCode() < 0 ? frameId : "";
		}

		return "";
	}

	/**
	 * Only web request events store a response code, and it sits in frameId. Any other event type
	 * gets -1.
	 */
	public int getResponseCode() {
		int parsedResponseCode = -1;

		if (mobileEventType == MobileEventType.webRequest) {
			try {
				parsedResponseCode = Integer.valueOf(frameId);
			} catch (NumberFormatException e) {
				// do nothing, parsedResponseCode is already set to -1
			}
			// Out-of-range or unparsable values collapse to -1. "404" gives 404, while "1000",
			// "abc" or a null frameId all give -1.
			if (parsedResponseCode < 100 || parsedResponseCode > 599) {
				parsedResponseCode = -1;
			}
		}

		return parsedResponseCode;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getActionId() {
		return actionId;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	/**
	 * Only the category depends on the name, so the mobile event type is left untouched here.
	 */
	public void setName(String name) {
		this.name = name;
		resolveCategory();
	}

	public String getName() {
		return name;
	}

	public void setDomNodes(int domNodes) {
		this.domNodes = domNodes;
	}

	public int getDomNodes() {
		return domNodes;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}

	public boolean isInterrupted() {
		return interrupted;
	}

	/**
	 * resolveCategory sets this flag to true for "_load_" actions but never back to false. Only
	 * this setter can clear it.
	 */
	public void setPageLoad(boolean isPageLoad) {
		this.isPageFrameLoad = isPageLoad;
	}

	public boolean isPageLoad() {
		return isPageFrameLoad;
	}

	/**
	 * Re-resolving is needed because a "_load_" action switches between FRAMELOAD and PAGELOAD on
	 * this flag.
	 */
	public void setInSubFrame(boolean isSubFrame) {
		this.isInSubFrame = isSubFrame;
		resolveCategory();
	}

	public boolean isInSubFrame() {
		return isInSubFrame;
	}

	public void setCustomActionCount(int customActionCount) {
		this.customActionCount = customActionCount;
	}

	public int getCustomActionCount() {
		return customActionCount;
	}

	/**
	 * Adds to the current count, so a negative argument lowers it. The other inc*Count methods
	 * work the same way.
	 */
	public void incCustomActionCount(int customActionCount) {
		this.customActionCount += customActionCount;
	}

	public void setClientErrorCount(int clientErrorCount) {
		this.clientErrorCount = clientErrorCount;
	}

	public int getClientErrorCount() {
		return clientErrorCount;
	}

	public void incClientErrorCount(int clientErrorCount) {
		this.clientErrorCount += clientErrorCount;
	}

	public void setServerErrorCount(int serverErrorCount) {
		this.serverErrorCount = serverErrorCount;
	}

	public int getServerErrorCount() {
		return serverErrorCount;
	}

	public void incServerErrorCount(int serverErrorCount) {
		this.serverErrorCount += serverErrorCount;
	}

	public void setWarningCount(int warningCount) {
		this.warningCount = warningCount;
	}

	public int getWarningCount() {
		return warningCount;
	}

	public void incWarningCount(int warningCount) {
		this.warningCount += warningCount;
	}

	public void setSubFrameCount(int subFrameCount) {
		this.subFrameCount = subFrameCount;
	}

	public int getSubFrameCount() {
		return subFrameCount;
	}

	public void incSubFrameCount(int subFrameCount) {
		this.subFrameCount += subFrameCount;
	}

	public void setRequestCount(int requestCount) {
		this.requestCount = requestCount;
	}

	public int getRequestCount() {
		return requestCount;
	}

	public void incRequestCount(int requestCount) {
		this.requestCount += requestCount;
	}

	/**
	 * The map is created on first use. A second put under the same key replaces the earlier entry.
	 */
	public void addMobileRequestTimeInfo(String key, MobileRequestTimeInfo mobileRequestTimeInfo) {
		if (mobileRequestTimeInfos == null) {
			mobileRequestTimeInfos = new HashMap<String, MobileRequestTimeInfo>();
		}
		mobileRequestTimeInfos.put(key, mobileRequestTimeInfo);
	}

	public MobileRequestTimeInfo getMobileRequestTimeInfo(String key) {
		return (mobileRequestTimeInfos == null) ? null : mobileRequestTimeInfos.get(key);
	}

	public HashMap<String, MobileRequestTimeInfo> getMobileRequestTimeInfos() {
		return mobileRequestTimeInfos;
	}

	public void setMobileNative(boolean isMobileNative) {
		this.isMobileNative = isMobileNative;
	}

	public boolean isMobileNative() {
		return isMobileNative;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getVisitorId() {
		return visitorId;
	}

	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getConnectionType() {
		return connectionType;
	}

	public void setConnectionType(String connectionType) {
		this.connectionType = connectionType;
	}

	public String getNetworkTechnology() {
		return networkTechnology;
	}

	public void setNetworkTechnology(String networkTechnology) {
		this.networkTechnology = networkTechnology;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(String applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public String getApplicationBuildVersion() {
		return applicationBuildVersion;
	}

	public void setApplicationBuildVersion(String applicationBuildVersion) {
		this.applicationBuildVersion = applicationBuildVersion;
	}

	public String getMobileAdkVersion() {
		return mobileAdkVersion;
	}

	public void setMobileAdkVersion(String mobileAdkVersion) {
		this.mobileAdkVersion = mobileAdkVersion;
	}

	public String getCarrierName() {
		return carrierName;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public byte[] getCrashReport() {
		return crashReport;
	}

	public void setCrashReport(byte[] crashReport) {
		this.crashReport = crashReport;
	}

	public String getCachedCrashSessionId() {
		return cachedCrashSessionId;
	}

	public void setCachedCrashSessionId(String sessionId) {
		cachedCrashSessionId = sessionId;
	}

	public long getCachedCrashTimestamp() {
		return cachedCrashTimestamp;
	}

	public void setCachedCrashTimestamp(long timestamp) {
		cachedCrashTimestamp = timestamp;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public float getBatteryPercentage() {
		return batteryPercentage;
	}

	public void setBatteryPercentage(float batteryPercentage) {
		this.batteryPercentage = batteryPercentage;
	}

	public int getPhysicalMemory() {
		return physicalMemory;
	}

	public void setPhysicalMemory(int physicalMemory) {
		this.physicalMemory = physicalMemory;
	}

	public float getMemoryFreePercentage() {
		return memoryFreePercentage;
	}

	public void setMemoryFreePercentage(float memoryFreePercentage) {
		this.memoryFreePercentage = memoryFreePercentage;
	}

	public int getRunningProcessesCount() {
		return runningProcessesCount;
	}

	public void setRunningProcessesCount(int runningProcessesCount) {
		this.runningProcessesCount = runningProcessesCount;
	}

	public GpsLocation getGpsLocation() {
		return gpsLocation;
	}

	public void setGpsLocation(GpsLocation gpsLocation) {
		this.gpsLocation = gpsLocation;
	}

	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	public String getCpuInfo() {
		return this.cpuInfo;
	}

	public void setCpuInfo(String cpuInfo) {
		this.cpuInfo = cpuInfo;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public boolean isPortrait() {
		return isPortrait;
	}

	public void setPortrait(boolean isPortrait) {
		this.isPortrait = isPortrait;
	}

	public boolean isRooted() {
		return isRooted;
	}

	public void setRooted(boolean isRooted) {
		this.isRooted = isRooted;
	}

	public boolean isSynthetic() {
		return isSynthetic;
	}

	public void setSynthetic(boolean isSynthetic) {
		this.isSynthetic = isSynthetic;
	}

	public int getSignalStrength() {
		return signalStrength;
	}

	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}

	@Deprecated
	public void setHttpError4xxCount(int httpError4xxCount) {
		this.httpError4xxCount = httpError4xxCount;
	}

	@Deprecated
	public int getHttpError4xxCount() {
		return httpError4xxCount;
	}

	@Deprecated
	public void incHttpError4xxCount(int httpError4xxCount) {
		this.httpError4xxCount += httpError4xxCount;
	}

	@Deprecated
	public void setHttpError5xxCount(int httpError5xxCount) {
		this.httpError5xxCount = httpError5xxCount;
	}

	@Deprecated
	public int getHttpError5xxCount() {
		return httpError5xxCount;
	}

	public void incHttpError5xxCount(int httpError5xxCount) {
		this.httpError5xxCount += httpError5xxCount;
	}

	public void setRequestSize(int requestSize) {
		this.requestSize = requestSize;
	}

	public int getRequestSize() {
		return this.requestSize;
	}

	/**
	 * The -1 sentinel is replaced, not added to. Starting at -1, inc(200) gives 200 and a further
	 * inc(50) gives 250.
	 */
	public void incRequestSize(int requestSize) {
		if (this.requestSize < 0) {
			this.requestSize = requestSize;
		} else {
			this.requestSize += requestSize;
		}
	}

	public void setResponseSize(int responseSize) {
		this.responseSize = responseSize;
	}

	public int getResponseSize() {
		return responseSize;
	}

	public void incResponseSize(int responseSize) {
		if (this.responseSize < 0) {
			this.responseSize = responseSize;
		} else {
			this.responseSize += responseSize;
		}
	}

	/**
	 * Checks run in a fixed order: the name's load and timing markers win over the type's info
	 * markers. If name is null, category keeps its previous value.
	 */
	private void resolveCategory() {
		if (name != null) {
			if ("_load_".equalsIgnoreCase(name)) {
				// Any "_load_" action is marked as a page or frame load, whatever its type.
				isPageFrameLoad = true;
				if (isInSubFrame()) {
					category = EuActionCategory.FRAMELOAD;
				} else {
					category = EuActionCategory.PAGELOAD;
				}
			} else if ("_ttfb_".equalsIgnoreCase(name) || "_onload_".equalsIgnoreCase(name)) {
				category = EuActionCategory.TIMING;
			} else if (type != null && ("_error_".equalsIgnoreCase(type) || "_warning_".equalsIgnoreCase(type) || "_log_".equalsIgnoreCase(type))) {
				category = EuActionCategory.INFO;
			} else {
				category = EuActionCategory.CUSTOM;
			}
		}
		// Runs even when name is null, so every call forces getPrettyName to rebuild from the
		// current state.
		prettyName = null;
	}

	/**
	 * Matching ignores case, so "webrequest" and "WebRequest" are treated the same. Both
	 * "ActionEvent" and "IntervalEvent" map to action, and both "IntValue" and "CustomValue" map
	 * to valueInt. A null type matches nothing and gives unknownEvent.
	 */
	private void resolveMobileEventType() {
		if ("ActionEvent".equalsIgnoreCase(type) || "IntervalEvent".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.action;
		} else if ("NamedEvent".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.namedEvent;
		} else if ("IntValue".equalsIgnoreCase(type) || "CustomValue".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.valueInt;
		} else if ("DoubleValue".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.valueDouble;
		} else if ("StringValue".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.valueString;
		} else if ("ErrorCode".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.errorCode;
		} else if ("Error".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.errorName;
		} else if ("AppStart".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.lifecycleAppStart;
		} else if ("Display".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.lifecycleDisplay;
		} else if ("Redisplay".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.lifecycleRedisplay;
		} else if ("LifecycleTimingEvent".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.lifecycleTiming;
		} else if ("Crash".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.crash;
		} else if ("Hide".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.lifecycleHide;
		} else if ("WebRequest".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.webRequest;
		} else if ("_endVisit_".equalsIgnoreCase(type)) {
			mobileEventType = MobileEventType.endVisit;
		} else {
			mobileEventType = MobileEventType.unknownEvent;
		}
	}

	/**
	 * The result is cached after the first call. A later setUrl does not refresh it; only
	 * resolveCategory, via setName, setType or setInSubFrame, clears the cache. Load and timing
	 * categories embed the query-less path; custom and other categories use the name.
	 */
	public String getPrettyName() {
		if (prettyName == null) {
			String urlStr = getPathWithoutQuery(false);

			switch (category) {
			case PAGELOAD:
				prettyName = "Loading of page " + urlStr;
				break;
			case FRAMELOAD:
				prettyName = "Loading of frame " + urlStr;
				break;
			case CUSTOM:
				prettyName = name;
				break;
			case TIMING:
				if (name.equalsIgnoreCase("_onload_")) {
					prettyName = "onLoad handler finished in " + urlStr;
				} else if (name.equalsIgnoreCase("_ttfb_")) {
					prettyName = "First impression time in " + urlStr;
				}
				break;
			default:
				prettyName = name;
			}
		}

		return prettyName;
	}

	public String getDescription(Object[] pageNames) {

		// Uses isEndVisitActionType, which compares the type case-sensitively. A type of
		// "_ENDVISIT_" therefore skips this branch, even though resolveMobileEventType maps it to
		// endVisit.
		if (isEndVisitActionType()) {
			return "EndVisit";
		} else if ("_load_".equalsIgnoreCase(type)) {// load events
			String url = abbreviatePath(getPathWithoutQuery(false));

			if (name.equalsIgnoreCase("_load_")) {
				return String.format("Loading of %s '%s'", (isInSubFrame() ? "frame" : "page"), url);
			} else if (name.equalsIgnoreCase("_ttfb_")) {
				return String.format("First impression time of %s '%s'", (isInSubFrame() ? "frame" : "page"), url);
			} else if (name.equalsIgnoreCase("_onload_")) {
				return String.format("onLoad handler executions of %s '%s'", (isInSubFrame() ? "frame" : "page"), url);
			} else if (name.equalsIgnoreCase("_unlinkedwr_")) {
				return String.format("NO_ACTION: %s", url);
			}
		} else if (mobileEventType != null && mobileEventType != MobileEventType.unknownEvent) {
			return name;
		}

		// Fallback for unmatched cases, worded according to whether the action came from a native
		// mobile app.
		if (this.isMobileNative) {
			return String.format("Unknown Mobile Event (%s, %s)", name, type);
		} else {
			return String.format("Action (%s, %s)", name, type);
		}
	}

	/**
	 * Paths up to 100 characters are returned unchanged. Longer paths are rebuilt segment by
	 * segment, and each segment over 50 characters is shortened.
	 */
	private String abbreviatePath(String path) {
		final int MAX_LENGTH = 100;
		final int MAX_TOKEN_LENGTH = 50;

		if (path != null && path.length() > MAX_LENGTH) {

			// StringUtils.split drops empty tokens, so the rebuilt path has exactly one leading
			// '/' per segment and no trailing or doubled slashes.
			String[] paths = StringUtils.split(path, '/');

			StringBuilder sb = new StringBuilder();

			for (String s : paths) {
				sb.append("/");

				// A 60-character segment keeps its first 47 characters plus "...", which totals
				// 50.
				if (s.length() > MAX_TOKEN_LENGTH) {
					sb.append(s.substring(0, MAX_TOKEN_LENGTH - 3));
					sb.append("...");
				} else {
					sb.append(s);
				}
			}

			return sb.toString();
		}
		return path;
	}

	public boolean isMobileAction() {
		return mobileEventType == MobileEventType.action;
	}

	/**
	 * lifecycleTiming is deliberately not part of this set; isMobileLifecycleTimingEvent checks it
	 * separately.
	 */
	public boolean isMobileLifecycleAction() {
		return mobileEventType == MobileEventType.lifecycleAppStart
				|| mobileEventType == MobileEventType.lifecycleDisplay
				|| mobileEventType == MobileEventType.lifecycleRedisplay
				|| mobileEventType == MobileEventType.lifecycleHide;
	}

	/**
	 * Errors and crashes count as values here, while web requests do not.
	 */
	public boolean isMobileValue() {
		return mobileEventType == MobileEventType.valueInt || mobileEventType == MobileEventType.valueDouble
				|| mobileEventType == MobileEventType.valueString || mobileEventType == MobileEventType.errorCode
				|| mobileEventType == MobileEventType.errorName || mobileEventType == MobileEventType.crash;
	}

	public boolean isMobileCustomValue() {
		return mobileEventType == MobileEventType.valueInt || mobileEventType == MobileEventType.valueDouble
				|| mobileEventType == MobileEventType.valueString;
	}

	public boolean isMobileErrorCode() {
		return mobileEventType == MobileEventType.errorCode;
	}

	public boolean isMobileError() {
		return mobileEventType == MobileEventType.errorName;
	}

	public boolean isMobileCrash() {
		return mobileEventType == MobileEventType.crash;
	}

	/**
	 * Web requests count only when isFailedMobileWebrequest judges them failed.
	 */
	public boolean isMobileErrorOrCrash() {
		return mobileEventType == MobileEventType.crash || mobileEventType == MobileEventType.errorCode || mobileEventType == MobileEventType.errorName
				|| isFailedMobileWebrequest();
	}

	public boolean isMobileNamedEvent() {
		return mobileEventType == MobileEventType.namedEvent;
	}

	public boolean isMobileWebrequest() {
		return mobileEventType == MobileEventType.webRequest;
	}

	public boolean isMobileEndVisit() {
		return mobileEventType == MobileEventType.endVisit;
	}

	/**
	 * A web request counts as failed in any of three cases. The response code parsed from frameId
	 * is above 399. Or the reason is numeric and its integer value is above 399. Or the reason is
	 * non-numeric, non-empty and does not start with "http".
	 */
	public boolean isFailedMobileWebrequest() {
		if (isMobileWebrequest()) {
			boolean isReasonNumber = NumberUtils.isNumber(getReason());
			return (getResponseCode() > 399) || (isReasonNumber ? NumberUtils.toInt(getReason()) > 399 : false)
					|| ((isReasonNumber ? false : !TextUtils.isNullOrEmpty(getReason())) && !getReason().startsWith("http"));
		}
		return false;
	}

	public boolean isMobileLifecycleTimingEvent() {
		return mobileEventType == MobileEventType.lifecycleTiming;
	}

	@Override
	public String toString() {
		// Only the name is printed, so two different actions with the same name print identically.
		StringBuilder s = new StringBuilder();
		s.append("EuActionNodeAttachment[");
		s.append("name=");
		s.append(this.name);
		s.append("]");
		return s.toString();
	}

	public boolean isCustomInfoNode() {
		return customInfoNode;
	}

	public void setCustomInfoNode(boolean customInfoNode) {
		this.customInfoNode = customInfoNode;
	}

	public boolean isMobileHybrid() {
		return isMobileHybrid;
	}

	public void setMobileHybrid(boolean isMobileHybrid) {
		this.isMobileHybrid = isMobileHybrid;
	}

	public double getThirdPartyTotalDuration() {
		return thirdPartyTotalDuration;
	}

	public void setThirdPartyTotalDuration(double thirdPartyTotalDuration) {
		this.thirdPartyTotalDuration = thirdPartyTotalDuration;
	}

	public int getNavigationTimingRequestStart() {
		return navigationTimingRequestStart;
	}

	public void setNavigationTimingRequestStart(int navigationTimingRequestStart) {
		this.navigationTimingRequestStart = navigationTimingRequestStart;
	}

	public int getNavigationTimingDomComplete() {
		return navigationTimingDomComplete;
	}

	public void setNavigationTimingDomComplete(int navigationTimingDomComplete) {
		this.navigationTimingDomComplete = navigationTimingDomComplete;
	}

	public int getNavigationTimingDomInteractive() {
		return navigationTimingDomInteractive;
	}

	public void setNavigationTimingDomInteractive(int navigationTimingDomInteractive) {
		this.navigationTimingDomInteractive = navigationTimingDomInteractive;
	}

	public int getNavigationTimingDomainLookupDuration() {
		return navigationTimingDomainLookupDuration;
	}

	public void setNavigationTimingDomainLookupDuration(int navigationTimingDomainLookupDuration) {
		this.navigationTimingDomainLookupDuration = navigationTimingDomainLookupDuration;
	}

	public int getNavigationTimingConnectDuration() {
		return navigationTimingConnectDuration;
	}

	public void setNavigationTimingConnectDuration(int navigationTimingConnectDuration) {
		this.navigationTimingConnectDuration = navigationTimingConnectDuration;
	}

	public int getNavigationTimingSecureConnectDuration() {
		return navigationTimingSecureConnectDuration;
	}

	public void setNavigationTimingSecureConnectDuration(int navigationTimingSecureConnectDuration) {
		this.navigationTimingSecureConnectDuration = navigationTimingSecureConnectDuration;
	}

	public int getNavigationTimingRedirectDuration() {
		return navigationTimingRedirectDuration;
	}

	public void setNavigationTimingRedirectDuration(int navigationTimingRedirectDuration) {
		this.navigationTimingRedirectDuration = navigationTimingRedirectDuration;
	}

	public int getNavigationTimingRequestDuration() {
		return navigationTimingRequestDuration;
	}

	public void setNavigationTimingRequestDuration(int navigationTimingRequestDuration) {
		this.navigationTimingRequestDuration = navigationTimingRequestDuration;
	}

	public int getNavigationTimingResponseDuration() {
		return navigationTimingResponseDuration;
	}

	public void setNavigationTimingResponseDuration(int navigationTimingResponseDuration) {
		this.navigationTimingResponseDuration = navigationTimingResponseDuration;
	}

	public int getNavigationTimingProcessingDuration() {
		return navigationTimingProcessingDuration;
	}

	public void setNavigationTimingProcessingDuration(int navigationTimingProcessingDuration) {
		this.navigationTimingProcessingDuration = navigationTimingProcessingDuration;
	}

	public double getCdnTotalDuration() {
		return cdnTotalDuration;
	}

	public void setCdnTotalDuration(double cdnTotalDuration) {
		this.cdnTotalDuration = cdnTotalDuration;
	}

	public double getFirstPartyTotalDuration() {
		return firstPartyTotalDuration;
	}

	public void setFirstPartyTotalDuration(double firstPartyTotalDuration) {
		this.firstPartyTotalDuration = firstPartyTotalDuration;
	}

	@Override
	public EuActionNodeAttachment clone() {
		// Every field is then reassigned from this instance. Strings and enums are immutable, so
		// sharing them between copies is harmless.
		EuActionNodeAttachment copy = (EuActionNodeAttachment) super.clone();
		copy.applicationBuildVersion = applicationBuildVersion;
		copy.applicationId = applicationId;
		copy.applicationName = applicationName;
		copy.applicationVersion = applicationVersion;
		copy.mobileAdkVersion = mobileAdkVersion;
		copy.bandwidth = bandwidth;
		copy.batteryPercentage = batteryPercentage;
		copy.browserWindowSizeHeight = browserWindowSizeHeight;
		copy.browserWindowSizeWidth = browserWindowSizeWidth;
		copy.cachedCrashSessionId = cachedCrashSessionId;
		copy.cachedCrashTimestamp = cachedCrashTimestamp;
		copy.category = category;
		copy.clientDuration = clientDuration;
		copy.connectionType = connectionType;
		copy.networkTechnology = networkTechnology;
		// The crash bytes are copied, so changing the copy's array leaves the original untouched.
		copy.crashReport = crashReport != null ? Arrays.copyOf(crashReport, crashReport.length) : null;
		copy.customActionCount = customActionCount;
		copy.deviceManufacturer = deviceManufacturer;
		copy.deviceName = deviceName;
		copy.domNodes = domNodes;
		copy.domReadyDuration = domReadyDuration;
		copy.clientErrorCount = clientErrorCount;
		copy.serverErrorCount = serverErrorCount;
		copy.frameId = frameId;
		copy.httpError4xxCount = httpError4xxCount;
		copy.httpError5xxCount = httpError5xxCount;
		copy.interrupted = interrupted;
		copy.isInSubFrame = isInSubFrame;
		copy.isMobileNative = isMobileNative;
		copy.isMobileHybrid = isMobileHybrid;
		// The request timing map is not copied, so the clone and the original share one map and
		// see each other's additions.
		copy.mobileRequestTimeInfos = mobileRequestTimeInfos;
		copy.isPageFrameLoad = isPageFrameLoad;
		copy.latency = latency;
		copy.memoryFreePercentage = memoryFreePercentage;
		copy.mobileEventType = mobileEventType;
		copy.mobileActionType = mobileActionType;
		copy.name = name;
		copy.networkDuration = networkDuration;
		copy.os = os;
		copy.pageId = pageId;
		copy.perceivedRenderTime = perceivedRenderTime;
		copy.perceivedRenderTimeSlowestImageSrc = perceivedRenderTimeSlowestImageSrc;
		copy.physicalMemory = physicalMemory;
		copy.prettyName = prettyName;
		copy.remoteIp = remoteIp;
		copy.requestCount = requestCount;
		copy.requestSize = requestSize;
		copy.resolution = resolution;
		copy.responseSize = responseSize;
		copy.runningProcessesCount = runningProcessesCount;
		// A fresh GpsLocation with the same coordinates is built, so the copy does not share the
		// location object.
		copy.gpsLocation = gpsLocation != null ? new GpsLocation(gpsLocation.getNorth(), gpsLocation.getEast()) : null;
		copy.modelId = modelId;
		copy.cpuInfo = cpuInfo;
		copy.reason = reason;
		copy.isPortrait = isPortrait;
		copy.isRooted = isRooted;
		copy.isSynthetic = isSynthetic;
		copy.signalStrength = signalStrength;
		copy.serverDuration = serverDuration;
		copy.sessionId = sessionId;
		copy.subFrameCount = subFrameCount;
		copy.timeToFirstByteDebugInfo = timeToFirstByteDebugInfo;
		copy.title = title;
		copy.type = type;
		copy.url = url;
		copy.userAgent = userAgent;
		copy.visitorId = visitorId;
		copy.warningCount = warningCount;
		copy.customInfoNode = customInfoNode;
		copy.thirdPartyTotalDuration = thirdPartyTotalDuration;
		copy.cdnTotalDuration = cdnTotalDuration;
		copy.firstPartyTotalDuration = firstPartyTotalDuration;

		copy.navigationTimingRequestStart = navigationTimingRequestStart;
		copy.navigationTimingDomComplete = navigationTimingDomComplete;
		copy.navigationTimingDomInteractive = navigationTimingDomInteractive;
		copy.navigationTimingDomainLookupDuration = navigationTimingDomainLookupDuration;
		copy.navigationTimingConnectDuration = navigationTimingConnectDuration;
		copy.navigationTimingSecureConnectDuration = navigationTimingSecureConnectDuration;
		copy.navigationTimingRedirectDuration = navigationTimingRedirectDuration;
		copy.navigationTimingRequestDuration = navigationTimingRequestDuration;
		copy.navigationTimingResponseDuration = navigationTimingResponseDuration;
		copy.navigationTimingProcessingDuration = navigationTimingProcessingDuration;
		copy.endVisitAction = endVisitAction;

		copy.ActionGroupPerformanceBaseline = ActionGroupPerformanceBaseline;
		copy.ActionGroupName = ActionGroupName;
		copy.actionGroupType = actionGroupType;
		copy.userExperienceZone = userExperienceZone;
		copy.performanceZone = performanceZone;
		copy.xhrUrl = xhrUrl;
		copy.metaData = metaData;
		copy.loadActionTitle = loadActionTitle;
		copy.sourceUrl = sourceUrl;
		copy.sourceTitle = sourceTitle;
		copy.viewDuration = viewDuration;

		copy.cdnContribution = cdnContribution;
		copy.serverContribution = serverContribution;
		copy.networkContribution = networkContribution;
		copy.thirdPartyContribution = thirdPartyContribution;
		copy.firstPartyContribution = firstPartyContribution;

		copy.topFindingsBitSet = topFindingsBitSet;

		return copy;
	}

	/**
	 * Checks the type string with an exact, case-sensitive match. This is independent of
	 * endVisitAction, which only setEndVisit changes.
	 */
	public boolean isEndVisitActionType() {
		return "_endVisit_".equals(type);
	}

	public boolean isEndVisit() {
		return endVisitAction;
	}

	public void setEndVisit(boolean isEndVisit) {
		this.endVisitAction = isEndVisit;
	}

	public void setActionGroupPerformanceBaseline(int ActionGroupPerformanceBaseline) {
		this.ActionGroupPerformanceBaseline = ActionGroupPerformanceBaseline;
	}

	public int getActionGroupPerformanceBaseline() {
		return this.ActionGroupPerformanceBaseline;
	}

	public void setActionGroupName(String ActionGroupName) {
		this.ActionGroupName = ActionGroupName;
	}

	public String getActionGroupName() {
		return this.ActionGroupName;
	}

	public void setActionGroupType(ActionGroupConfig.Type actionGroupType) {
		this.actionGroupType = actionGroupType;
	}

	public ActionGroupConfig.Type getActionGroupType() {
		return this.actionGroupType;
	}

	public Zone getUserExperienceZone() {
		return userExperienceZone;
	}

	public void setUserExperienceZone(Zone userExperienceZone) {
		this.userExperienceZone = userExperienceZone;
	}

	public Zone getPerformanceZone() {
		return performanceZone;
	}

	public void setPerformanceZone(Zone zone) {
		this.performanceZone = zone;
	}

	public String getXhrUrl() {
		return xhrUrl;
	}

	public void setXhrUrl(String xhrUrl) {
		this.xhrUrl = xhrUrl;
	}

	public void setMetaData(String metaData) {
		this.metaData = metaData;
	}

	public String getMetaData() {
		return this.metaData;
	}

	/**
	 * A null or empty string both count as having no metadata.
	 */
	public boolean hasMetaData() {
		return this.metaData != null && !this.metaData.isEmpty();
	}

	/**
	 * Invoke to clear metamap and release resources.
	 */
	public void clearMetaDataMap() {
		if (metaDataMap != null) {
			metaDataMap.clear();
		}
		// Nulling the field makes the next getMetaDataMap call parse metaData again. setMetaData
		// leaves any cached map in place, so call this after changing metaData.
		metaDataMap = null;
	}

	/**
	 * Parses the meta data lazily.
	 *
	 * @return HashMap containing meta data key/value pairs, or null if there is no meta data
	 */
	public HashMap<String, String> getMetaDataMap() {
		if (!hasMetaData())
			return null;

		// Parsing happens once, and later calls return the same cached map instance until
		// clearMetaDataMap runs.
		if (metaDataMap == null)
			metaDataMap = MetaDataParser.parse(metaData);

		return metaDataMap;
	}

	/**
	 * Codes 1 and 2 both become autoUserAction, and any code other than 0, 1 or 2 becomes
	 * undefined.
	 */
	public void setActionType(int itype) {
		switch (itype) {
		case 0:
			mobileActionType = MobileActionType.manual;
			break;
		case 1:
			mobileActionType = MobileActionType.autoUserAction;
			break;
		case 2:
			mobileActionType = MobileActionType.autoUserAction;
			break;
		default:
			mobileActionType = MobileActionType.undefined;
		}
	}

	public MobileActionType getMobileActionType() {
		return mobileActionType;
	}

	public void setLoadActionTitle(String loadActionTitle) {
		this.loadActionTitle = loadActionTitle;
	}

	public String getLoadActionTitle() {
		return loadActionTitle;
	}

	public byte getThirdPartyContribution() {
		return thirdPartyContribution;
	}

	public void setThirdPartyContribution(byte thirdPartyContribution) {
		this.thirdPartyContribution = thirdPartyContribution;
	}

	public byte getServerContribution() {
		return serverContribution;
	}

	public void setServerContribution(byte serverContribution) {
		this.serverContribution = serverContribution;
	}

	public byte getCdnContribution() {
		return cdnContribution;
	}

	public void setCdnContribution(byte cdnContribution) {
		this.cdnContribution = cdnContribution;
	}

	public byte getNetworkContribution() {
		return networkContribution;
	}

	public void setNetworkContribution(byte networkContribution) {
		this.networkContribution = networkContribution;
	}

	public byte getFirstPartyContribution() {
		return firstPartyContribution;
	}

	public void setFirstPartyContribution(byte firstPartyContribution) {
		this.firstPartyContribution = firstPartyContribution;
	}

	/**
	 * Each contribution is the share of totalDuration as a whole-number percentage, truncated by
	 * the byte cast. With serverDuration 300 and a total of 1200 the server contribution is 25. A
	 * -1 cdnTotalDuration over a total of 1000 gives -0.1, which truncates to 0. A ratio above 127
	 * percent, such as 150, wraps to -106 through the byte conversion. A total of zero or below
	 * leaves all five contributions unchanged.
	 */
	public void calculateContributions(double totalDuration) {
		if (totalDuration > 0) {
			setCdnContribution((byte) (100 * cdnTotalDuration / totalDuration));
			setServerContribution((byte) (100 * serverDuration / totalDuration));
			setNetworkContribution((byte) (100 * networkDuration / totalDuration));
			setFirstPartyContribution((byte) (100 * firstPartyTotalDuration / totalDuration));
			setThirdPartyContribution((byte) (100 * thirdPartyTotalDuration / totalDuration));
		}
	}

	/**
	 * Each has* method tests one mask bit, so the result does not depend on any other finding
	 * being set.
	 */
	public boolean hasHighCdnContribution() {
		return (topFindingsBitSet & BITSET_POS_HIGH_CDN) != 0;
	}

	public void setHighCdnContribution() {
		topFindingsBitSet |= BITSET_POS_HIGH_CDN;
	}

	public boolean hasHighServerContribution() {
		return (topFindingsBitSet & BITSET_POS_HIGH_SERVER) != 0;
	}

	public void setHighServerContribution() {
		topFindingsBitSet |= BITSET_POS_HIGH_SERVER;
	}

	public boolean hasHighNetworkContribution() {
		return (topFindingsBitSet & BITSET_POS_HIGH_NETWORK) != 0;
	}

	public void setHighNetworkContribution() {
		topFindingsBitSet |= BITSET_POS_HIGH_NETWORK;
	}

	public boolean hasHighFirstPartyContribution() {
		return (topFindingsBitSet & BITSET_POS_HIGH_FIRST_PARTY) != 0;
	}

	public void setHighFirstPartyContribution() {
		topFindingsBitSet |= BITSET_POS_HIGH_FIRST_PARTY;
	}

	public boolean hasHighThirdPartyContribution() {
		return (topFindingsBitSet & BITSET_POS_HIGH_THIRD_PARTY) != 0;
	}

	public void setHighThirdPartyContribution() {
		topFindingsBitSet |= BITSET_POS_HIGH_THIRD_PARTY;
	}

	public boolean hasServerSideError() {
		return (topFindingsBitSet & BITSET_POS_SERVER_ERRORS) != 0;
	}

	public void setServerSideError() {
		topFindingsBitSet |= BITSET_POS_SERVER_ERRORS;
	}

	public boolean hasClientSideError() {
		return (topFindingsBitSet & BITSET_POS_CLIENT_ERRORS) != 0;
	}

	public void setClientSideError() {
		topFindingsBitSet |= BITSET_POS_CLIENT_ERRORS;
	}

	public int getTopFindingsBitSet() {
		return topFindingsBitSet;
	}

	/**
	 * Replaces the whole set at once. This is the only way to clear findings set by the methods
	 * above.
	 */
	public void setTopFindingsBitSet(int topFindingsBitSet) {
		this.topFindingsBitSet = topFindingsBitSet;
	}

}
