/*
 * Holds one mobile visit's device, app and network details, each starting at a sentinel ("-" for
 * strings, mostly -1 for numbers, an UNKNOWN constant for enums) so that unset values can be told
 * apart from reported ones. Plain accessors store the parsed values. JsonIgnore-marked getters
 * derive a visit id, an OS family and an OS API version from the stored strings, so those are not
 * serialized. Three nested enums map single protocol characters to display names and back. An
 * atomic flag lets the new-user state be reported as true at most once per instance.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.codehaus.jackson.annotate.JsonIgnore;

public class MobileBasicInfoAttachment extends BaseAttachment implements MobileBasicInfo {

	/**
	 * -1 marks a protocol version that was never set.
	 */
	private short protocolVersion = -1;

	private String agentVersion = UNKNOWN;
	private String appId = UNKNOWN;
	private String appName = UNKNOWN;
	private String appPackage = UNKNOWN;
	private String appVersionName = UNKNOWN;
	private String appVersionBuild = UNKNOWN;

	private long sessionStartTime = -1;
	private long timesyncTime = -1;
	private long transmissionTime = -1;

	private String visitorId = UNKNOWN;
	private int sessionNumber = -1;
	private int memory = -1;
	private String cpu = UNKNOWN;

	private String operatingSystem = UNKNOWN;
	private String manufacturer = UNKNOWN;
	private String modelId = UNKNOWN;
	private SoftwareState softwareState = SoftwareState.UNKNOWN;

	private int screenWidth = -1;
	private int screenHeight = -1;
	private int screenDensity = -1;
	private Orientation orientation = Orientation.UNKNOWN;

	private byte batteryLevel = -1;
	private int runningApps = -1;
	private int freeMemory = -1;
	private String carrier = UNKNOWN;

	private ConnectionType connectionType = ConnectionType.UNKNOWN;
	private String networkTechnology = UNKNOWN;
	/**
	 * Defaults to 0, not -1 like the other numeric fields.
	 */
	private int signalStrength = 0;
	private Location location = null;

	private String userLanguage = UNKNOWN;
	private boolean newUser = false;
	/**
	 * Defaults to EMPTY rather than UNKNOWN, unlike the other string fields.
	 */
	private String remoteIP = EMPTY; 
	
	/**
	 * Consumed by isNewUserOnetime; it is atomic so that concurrent callers together see at most
	 * one true.
	 */
	private AtomicBoolean oneTimeNewUserFlag = new AtomicBoolean(false);

	public enum SoftwareState {
		UNKNOWN("-"), GENUINE("Genuine"), JAILBROKEN("Jailbroken"), ROOTED("Rooted");
		private final String name;
		private SoftwareState(String name) { this.name = name; }
		/**
		 * Maps 'g' to GENUINE, and any character other than 'g' or 'r' to UNKNOWN. 'r' depends on
		 * the OS string: "iOS 9.3" lowercases to start with "ios" and gives JAILBROKEN, while
		 * "Android 7" gives ROOTED. operatingSystem is dereferenced only on the 'r' path.
		 */
		public static SoftwareState enumFromProtocolValue(char protocolValue, @Nonnull String operatingSystem) {
			switch (protocolValue) {
			case 'g': return GENUINE;
			case 'r':
				if (operatingSystem.toLowerCase().startsWith(PLATFORM_IOS))
					return JAILBROKEN;
				else
					return ROOTED;
			default: return UNKNOWN;
			}
		}
		/**
		 * JAILBROKEN and ROOTED both encode to 'r', so decoding needs the OS string again to tell
		 * them apart.
		 */
		public char protocolValue() {
			switch (this) {
			case GENUINE: return 'g';
			case JAILBROKEN: return 'r';
			case ROOTED: return 'r';
			default: return '-';
			}
		}
		@Override
		public String toString() { return name; }
	}

	public enum Orientation {
		UNKNOWN("-"), PORTRAIT("Portrait"), LANDSCAPE("Landscape");
		private final String name;
		private Orientation(String name) { this.name = name; }
		/**
		 * Maps 'p' and 'l' to the two orientations and every other character to UNKNOWN, the
		 * inverse of protocolValue below.
		 */
		public static Orientation enumFromProtocolValue(char protocolValue) {
			switch (protocolValue) {
			case 'p': return PORTRAIT;
			case 'l': return LANDSCAPE;
			default: return UNKNOWN;
			}
		}
		public char protocolValue() {
			switch (this) {
			case PORTRAIT: return 'p';
			case LANDSCAPE: return 'l';
			default: return '-';
			}
		}
		@Override
		public String toString() { return name; }
	}

	public enum ConnectionType {
		UNKNOWN("-"), OFFLINE("Offline"), MOBILE("Mobile"), WIFI("WiFi"), LAN("LAN");
		private final String name;
		private ConnectionType(String name) { this.name = name; }
		/**
		 * 'l' means LAN here, while in Orientation the same character means LANDSCAPE; each enum
		 * decodes only its own field.
		 */
		public static ConnectionType enumFromProtocolValue(char protocolValue) {
			switch (protocolValue) {
			case 'o': return OFFLINE;
			case 'm': return MOBILE;
			case 'w': return WIFI;
			case 'l': return LAN;
			default: return UNKNOWN;
			}
		}
		public char protocolValue() {
			switch (this) {
			case MOBILE: return 'm';
			case WIFI: return 'w';
			case OFFLINE: return 'o';
			case LAN: return 'l';
			default: return '-';
			}
		}
		@Override
		public String toString() { return name; }
	}

	/**
	 * Compared against the lowercased operatingSystem string, so matching ignores case.
	 */
	private static final String PLATFORM_WINDOWS = "windows";
	private static final String PLATFORM_SDK = "sdk";
	private static final String PLATFORM_ANDROID = "android";
	private static final String PLATFORM_IOS = "ios";
	
	private static final String SPACE = " ";
	private static final String DOT = ".";
	
	/**
	 * Sentinel for unset strings; getters such as getVisitId also return it when their inputs are
	 * missing.
	 */
	public static final String UNKNOWN = "-";
	public static final String EMPTY = "";
	/**
	 * Separator between visitor id and session number in the visit id.
	 */
	private static final String PLUS = "+";

	public short getProtocolVersion() {
		return protocolVersion;
	}
	public void setProtocolVersion(short protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	public String getAgentVersion() {
		return agentVersion;
	}
	public void setAgentVersion(String agentVersion) {
		this.agentVersion = agentVersion;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppPackage() {
		return appPackage;
	}
	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}
	@Override
	public String getAppVersionName() {
		return appVersionName;
	}
	public void setAppVersionName(String appVersionName) {
		this.appVersionName = appVersionName;
	}
	public String getAppVersionBuild() {
		return appVersionBuild;
	}
	public void setAppVersionBuild(String appVersionBuild) {
		this.appVersionBuild = appVersionBuild;
	}
	public long getSessionStartTime() {
		return sessionStartTime;
	}
	public void setSessionStartTime(long sessionStartTime) {
		this.sessionStartTime = sessionStartTime;
	}
	public long getTimesyncTime() {
		return timesyncTime;
	}
	public void setTimesyncTime(long timesyncTime) {
		this.timesyncTime = timesyncTime;
	}
	public long getTransmissionTime() {
		return transmissionTime;
	}
	public void setTransmissionTime(long transmissionTime) {
		this.transmissionTime = transmissionTime;
	}
	@Override
	public String getVisitorId() {
		return visitorId;
	}
	public void setVisitorId(String visitorId) {
		this.visitorId = visitorId;
	}
	@Override
	@JsonIgnore
	public String getVisitId() {
		// Either part still at its sentinel gives "-". Otherwise visitorId "abc" with
		// sessionNumber 3 gives "abc+3".
		if (visitorId.equals(UNKNOWN) || sessionNumber == -1)
			return UNKNOWN;
		else
			return (visitorId + PLUS + sessionNumber);		
	}
	@Override
	public int getSessionNumber() {
		return sessionNumber;
	}
	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}
	public int getMemory() {
		return memory;
	}
	public void setMemory(int memory) {
		this.memory = memory;
	}
	public String getCpu() {
		return cpu;
	}
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	@Override
	public String getOperatingSystem() {
		return operatingSystem;
	}
	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}
	/**
	 * The family is the first part of the operating system string,
	 * e.g. for "Windows Phone OS 7.1.1" this would return "Windows". 
	 * 
	 * @return the operating system family
	 */
	@Override
	@JsonIgnore
	public String getOperatingSystemFamily() {
		// Takes the text before the first space after trimming. A value with no space, such as
		// "Android", gives "-" rather than the word itself, because offset is then -1. For " iOS
		// 9.3 ", the trimmed text is "iOS 9.3", the offset is 3, and the result is "iOS".
		if (operatingSystem != null) {
			String trimmed = operatingSystem.trim();
			int offset = trimmed.indexOf(SPACE);
			if (offset > 0)
				return trimmed.substring(0, offset).trim();
		}
		return UNKNOWN;
	}

	@JsonIgnore
	public String getOperatingSystemAPIVersion() {
		// Keeps the name plus major and minor version. For "Windows Phone OS 7.1.1": offset=7,
		// first dot after it=18, next dot=20, minor "1", result "Windows Phone OS 7.1". For
		// "Android 4.0.3": dots at 9 and 11, minor "0", result "Android 4". With no space the
		// result is "-".
		if (operatingSystem != null) {
			String trimmed = operatingSystem.trim();
			int offset = trimmed.indexOf(SPACE);
			if (offset > 0) {
				int offset2 = trimmed.indexOf(DOT, offset + 1);
				if (offset2 > 0) {
					int offset3 = trimmed.indexOf(DOT, offset2 + 1);
					// Without a second dot the minor runs to the end: "iOS 10.2" gives minor "2"
					// and returns the whole string.
					int end = offset3 >= 0 ? offset3 : trimmed.length();
					String minor = trimmed.substring(offset2 + 1, end);
					// Keep only the major version if the minor version is empty or 0.
					if (minor.length() < 1 || minor.equals("0"))
						return trimmed.substring(0, offset2).trim();
					else
						return trimmed.substring(0, end).trim(); 
				} else {
					// A name with a space but no dot after it, such as "Windows Phone", is
					// returned whole.
					return trimmed;
				}
			}
		}
		return UNKNOWN;
	}

	@JsonIgnore
	public boolean isiOS() {
		// Unlike the family and API-version getters, this one and the two platform checks below do
		// not test operatingSystem for null.
		return operatingSystem.toLowerCase().startsWith(PLATFORM_IOS);
	}

	@JsonIgnore
	public boolean isAndroid() {
		String os = operatingSystem.toLowerCase();
		// An OS string starting with "sdk" also counts as Android.
		return os.startsWith(PLATFORM_ANDROID) || os.startsWith(PLATFORM_SDK);
	}

	@JsonIgnore
	public boolean isWindows() {
		// Uses contains rather than a prefix match, so "Windows" can appear anywhere in the OS
		// string.
		return operatingSystem.toLowerCase().contains(PLATFORM_WINDOWS);
	}

	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public SoftwareState getSoftwareState() {
		return softwareState;
	}
	public void setSoftwareState(SoftwareState softwareState) {
		this.softwareState = softwareState;
	}
	@Override
	public int getScreenWidth() {
		return screenWidth;
	}
	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}
	@Override
	public int getScreenHeight() {
		return screenHeight;
	}
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
	public int getScreenDensity() {
		return screenDensity;
	}
	public void setScreenDensity(int screenDensity) {
		this.screenDensity = screenDensity;
	}
	public Orientation getOrientation() {
		return orientation;
	}
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
	public byte getBatteryLevel() {
		return batteryLevel;
	}
	public void setBatteryLevel(byte batteryLevel) {
		this.batteryLevel = batteryLevel;
	}
	public int getRunningApps() {
		return runningApps;
	}
	public void setRunningApps(int runningApps) {
		this.runningApps = runningApps;
	}
	public int getFreeMemory() {
		return freeMemory;
	}
	public void setFreeMemory(int freeMemory) {
		this.freeMemory = freeMemory;
	}
	public String getCarrier() {
		return carrier;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public ConnectionType getConnectionType() {
		return connectionType;
	}
	public void setConnectionType(ConnectionType type) {
		this.connectionType = type;
	}
	public String getNetworkTechnology() {
		return networkTechnology;
	}
	public void setNetworkTechnology(String networkTechnology) {
		this.networkTechnology = networkTechnology;
	}
	public int getSignalStrength() {
		return signalStrength;
	}
	public void setSignalStrength(int signalStrength) {
		this.signalStrength = signalStrength;
	}
	public String getUserLanguage() {
		return userLanguage;
	}
	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}
	/**
	 * Null until setLocation is called, which is the default.
	 */
	@Nullable
	public Location getLocation() {
		return location;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
	@Override
	public String getRemoteIP() {
		return remoteIP;
	}
	public void setRemoteIP(String remoteIP) {
		this.remoteIP = remoteIP;
	}
	@Override
	public boolean isNewUser() {
		return newUser;
	}
	
	@Override
	@JsonIgnore
	public boolean isNewUserOnetime() {
		// Returns true only on the first call made while newUser is true. When newUser is false,
		// the && short-circuits and the flag is not consumed. So after setNewUser(true), one later
		// call can still return true.
		return newUser && !oneTimeNewUserFlag.getAndSet(true);
	}
	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	@Override
	public boolean isServiceDetectionRelevant() {
		// Always false for this attachment type.
		return false;
	}
	
	@Override
	public AttachmentType getType() {
		return AttachmentType.MOBILE_BASIC_INFO_NODE_ATTACHMENT;
	}
}
