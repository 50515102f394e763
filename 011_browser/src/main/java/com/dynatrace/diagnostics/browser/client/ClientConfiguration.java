/*
 * Holds the browser client's settings and persists them as a memento in client.config.xml through
 * ConfigUtil. saveState writes every field, and restoreValidatedState reads them back under the
 * same keys, with defaults for missing ones. The credentials and the start timestamps pass through
 * DesEncrypter, and the authentication state is also XORed with the username before encryption, so
 * those two values must be written and read as a pair. load falls back to initDefaults when
 * loading fails or reports false. clone and update copy field by field and clone the launch
 * configuration, so copies never share it.
 */
package com.dynatrace.diagnostics.browser.client;

import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.DesEncrypter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the whole application settings, example: Show API colors yes/no?
 *
 */
public class ClientConfiguration extends AbstractEditableConfig {

	/**
	 * Progress of the stored user account; each constant carries the numeric code that is
	 * persisted, and getForValue maps a code back to its constant.
	 */
	public enum UserAuthenticationState {
		INITIAL(0),
		CREATED(1),
		CONFIRMED(2);
		
		private int value;
		/**
		 * Filled by the static block below, which runs after all constants exist, so every
		 * constant is registered.
		 */
		private static final Map<Integer, UserAuthenticationState> lookup = new HashMap<Integer, UserAuthenticationState>();
		
		static {
			for(UserAuthenticationState s : EnumSet.allOf(UserAuthenticationState.class)) {
				lookup.put(s.getValue(), s);
			}
		}
		
		private UserAuthenticationState(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return this.value;
		}
		
		/**
		 * Returns null for any code other than 0, 1 or 2.
		 */
		public static UserAuthenticationState getForValue(int value) {
			return lookup.get(value);
		}
	};
	/* properties */
	
	// loger
	private static final Logger log = Logger.getLogger(Client.class.getName());
	
	// feature activation
	public static final String PROPERTY_ENABLE_SESSIONRECORDING = "enableSessionRecording";
	// SOW properties
	public static final String PROPERTY_SOW_IS_UPDATECHECK = "isSowUpdateCheck";
	/**
	 * Stored encrypted by saveState and decrypted on restore.
	 */
	public static final String PROPERTY_SOW_USERNAME = "sowusername";
	public static final String PROPERTY_SOW_PASSWORD = "sowpassword";
	public static final String PROPERTY_IEXPLORE_EXE = "iexplore.exe";
	public static final String PROPERTY_FIREFOX_EXE = "firefox.exe";
	public static final String PROPERTY_USE_DEFAULT_FF_PROFILE = "usedefaultffprofile";
	// meta properties
	public static final String PROPERTY_START_COUNT = "startcount";
	public static final String PROPERTY_SEND_ADDITIONAL_DATA = "sendadditionaldata";
	/**
	 * The stored value is the state code XORed with the username and then encrypted; see
	 * getXORedAuthState.
	 */
	public static final String PROPERTY_USERAUTHENTICATION_STATE = "state";
	/**
	 * Both timestamps are stored as encrypted decimal strings.
	 */
	public static final String PROPERTY_FIRST_START = "firststart";
	public static final String PROPERTY_LAST_START = "laststart";
    // proxy settings
	public static final String PROPERTY_USE_PROXY = "useproxy";
	public static final String PROPERTY_PROXY = "proxy";
	public static final String PROPERTY_PROXY_PORT = "proxyport";
	// distribution channel
	public static final String PROPERTY_DISTRIBUTION_CHANNEL = "dc";

	// config name
    private static final String CONFIG_FILE = "client.config.xml";
	/**
	 * Keys for the display flags; unlike the PROPERTY_ keys, they are private.
	 */
	private static final String IS_SHOW_API_COLORS = "isShowApiColors";
	private static final String IS_UPDATE_CHECK_ENABLED = "isUpdateCheckEnabled";
	private static final String IS_START_TIME_IN_MS = "isStartTimeInMs";
	
	/**
	 * These initial values match the defaults used by restoreValidatedState and initDefaults.
	 */
	private boolean isShowApiColors = false;
	private boolean isUpdateCheckEnabled = true;
	private boolean isShowStartTimeInMs = false;

	/* sow properties */
	
	// enable SOW checks?
	private boolean isSowUpdateCheck = true;
	
	// username for SOW download
	private String sowUsername = "";

	// password for SOW download
	private String sowPassword = "";
	
	// firefox.exe
    private String firefoxExe = "";
    
    // iexplore.exe
    private String internetExplorerExe = "";
    
    // use default Firefox profile
    private boolean useDefaultFFProfile = false;
    
    /* meta properties */
    
    // startCount
    private int startCount = 0;
    
    // additional data
    private boolean sendAdditionalData = true;
    
    // launch config
    private LaunchConfiguration launchConfiguration = new LaunchConfiguration();
    
    // user authentication state            
	private UserAuthenticationState userAuthenticationState;
	
	// first start
	private long firstStart;
	
	// last start
	private long lastStart;
	
    // proxy settings
	private boolean useProxy;
	/**
	 * proxy, like userAuthenticationState and distributionChannel, stays null until
	 * restoreValidatedState, initDefaults or update sets it.
	 */
	private String proxy;
	private int proxyPort;

	// distribution channel
	private String distributionChannel;
    
	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// Missing keys fall back to the defaults passed here, which for the flags match
		// initDefaults.
		setShowApiColors(memento.getBoolean(IS_SHOW_API_COLORS, false));
		setUpdateCheckEnabled(memento.getBoolean(IS_UPDATE_CHECK_ENABLED, true));
		setShowStartTimeInMs(memento.getBoolean(IS_START_TIME_IN_MS, false));
		// Without a launchconfigs child, the current LaunchConfiguration object is kept as it is.
		MementoInterface lcMemento = memento.getChild("launchconfigs");
		if (lcMemento != null) {
		    launchConfiguration.restoreState(lcMemento, statefulObjectCache);
		}
		// sow
		setSowUpdateCheck(memento.getBoolean(PROPERTY_SOW_IS_UPDATECHECK, true));
		String username = memento.getString(PROPERTY_SOW_USERNAME, "");
		String password = memento.getString(PROPERTY_SOW_PASSWORD, "");
		DesEncrypter encrypter = DesEncrypter.getInstance();
		// The credentials are decrypted before the state is read, because the state was XORed with
		// the plain username.
		username = encrypter.decrypt(username);
		password = encrypter.decrypt(password);
		setSowUsername(username);
		setSowPassword(password);
		String iexplore = memento.getString(PROPERTY_IEXPLORE_EXE, "");
		String firefox = memento.getString(PROPERTY_FIREFOX_EXE, "");
		setInternetExplorerExe(iexplore);
		setFirefoxExe(firefox);
		setUseDefaultFFProfile(memento.getBoolean(PROPERTY_USE_DEFAULT_FF_PROFILE, false));
		setStartCount(memento.getInteger(PROPERTY_START_COUNT, 0));
		setSendAdditionalData(memento.getBoolean(PROPERTY_SEND_ADDITIONAL_DATA, true));
		// INITIAL is the fallback for every path below that does not set a state.
		UserAuthenticationState authState = UserAuthenticationState.INITIAL;
		
		String state = memento.getString(PROPERTY_USERAUTHENTICATION_STATE, null);
		
		// A stored state is only considered when both decrypted credentials are non-null and
		// non-empty.
		boolean hasUser = username != null && username.length() > 0 && password != null && password.length() > 0;
		if (hasUser) {
			// A user with no stored state is treated as CREATED.
			if (state == null) {
				authState = UserAuthenticationState.CREATED;
			} else {
				// Decrypts the stored state, XORs it with the username to undo saveState, then
				// parses it; a parse failure keeps INITIAL, and a number outside 0 to 2 sets null
				// through getForValue.
				try {
					state = encrypter.decrypt(state);
					state = getXORedAuthState(state, username);
					authState = UserAuthenticationState.getForValue(Integer.parseInt(state));
				} catch (UnsupportedEncodingException e) {
					log.log(Level.WARNING, "Failed to parse state");
				} catch (NumberFormatException e) {
					log.log(Level.WARNING, "Failed to parse state");
				}
			}
		}
		setUserAuthenticationState(authState);
		
		// Missing or non-numeric timestamps become 0; on a parse failure the raw encrypted text is
		// logged.
		String firstStart = memento.getString(PROPERTY_FIRST_START, null);
		if (firstStart != null) {
			try {
				setFirstStart(Long.parseLong(encrypter.decrypt(firstStart)));
			} catch (NumberFormatException nfe) {
				log.log(Level.WARNING, "Failed to parse first start time " + firstStart);
				setFirstStart(0);
			}
		} else {
			setFirstStart(0);
		}
		
		String lastStart = memento.getString(PROPERTY_LAST_START, null);
		if (lastStart != null) {
			try {
				setLastStart(Long.parseLong(encrypter.decrypt(lastStart)));
			} catch (NumberFormatException nfe) {
				log.log(Level.WARNING, "Failed to parse last start time " + lastStart);
				setLastStart(0);
			}
		} else {
			setLastStart(0);
		}
		
		setUseProxy(memento.getBoolean(PROPERTY_USE_PROXY, false));
		setProxy(memento.getString(PROPERTY_PROXY, ""));
		setProxyPort(memento.getInteger(PROPERTY_PROXY_PORT, 0));
		// Without a stored channel, the one reported by Version.getDistributionchannel is used.
		setDistributionChannel(memento.getString(PROPERTY_DISTRIBUTION_CHANNEL, com.dynatrace.diagnostics.util.compatible.Version.getDistributionchannel()));
	}	
	
	/**
	 * XORs the UTF-8 bytes of state with those of username, walking the username once and cycling
	 * through the state bytes. Applying it twice with the same username restores the input when
	 * the bytes survive UTF-8 decoding. Example: state "2" (0x32) with username "ab" becomes
	 * 0x32^0x61^0x62 = 0x31, the string "1", and "1" turns back into "2". An empty username leaves
	 * the state unchanged.
	 */
	private String getXORedAuthState(String state, String username) throws UnsupportedEncodingException {
		byte inputBuffer[] = state.getBytes("UTF-8");
		byte combineBuffer[] = username.getBytes("UTF-8");
		int inputIdx = 0;
		for(int combineIdx = 0; combineIdx < combineBuffer.length; combineIdx++) {
			inputBuffer[inputIdx] = (byte) (inputBuffer[inputIdx] ^ combineBuffer[combineIdx]);
			if (++inputIdx == inputBuffer.length) {
				inputIdx = 0;
			}
		}
		
		state = new String(inputBuffer, "UTF-8");
		
		return state;
	}
	
	/**
	 * Mirror of restoreValidatedState: it uses the same keys, encrypts the credentials and
	 * timestamps, and XORs the auth state with the username first.
	 */
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		memento.putBoolean(IS_SHOW_API_COLORS, isShowApiColors());
		memento.putBoolean(IS_UPDATE_CHECK_ENABLED, isUpdateCheckEnabled());
		memento.putBoolean(IS_START_TIME_IN_MS, isShowStartTimeInMs());
		// The launchconfigs child is created even when no launch configuration is set, leaving it
		// empty.
		MementoInterface lcMemento = memento.createChild("launchconfigs");
        if (launchConfiguration != null) {
            launchConfiguration.saveState(lcMemento, mementoCache);
        }
        // sow 
        memento.putBoolean(PROPERTY_SOW_IS_UPDATECHECK, isSowUpdateCheck());
        // fill password and username for SOW download
		String username = getSowUsername();
		String password = getSowPassword();
		DesEncrypter encrypter = DesEncrypter.getInstance();
		// Encrypted on every save, including empty values.
		username = encrypter.encrypt(username);
		password = encrypter.encrypt(password);
		memento.putString(PROPERTY_SOW_USERNAME, username);
		memento.putString(PROPERTY_SOW_PASSWORD, password);
		memento.putString(PROPERTY_IEXPLORE_EXE, getInternetExplorerExe());
		memento.putString(PROPERTY_FIREFOX_EXE, getFirefoxExe());
		memento.putBoolean(PROPERTY_USE_DEFAULT_FF_PROFILE, isUseDefaultFFProfile());
		memento.putInteger(PROPERTY_START_COUNT, getStartCount());
		memento.putBoolean(PROPERTY_SEND_ADDITIONAL_DATA, getSendAdditionalData());
		try {
			String sowUsername = getSowUsername();
			// XORed with the current plain username, which restoreValidatedState decrypts first
			// and reuses. If the stored username changes while the state stays, the state decodes
			// to another code or fails to parse.
			String state = getXORedAuthState(Integer.toString(getUserAuthenticationState().getValue()), sowUsername);
			memento.putString(PROPERTY_USERAUTHENTICATION_STATE, encrypter.encrypt(state));
		} catch (UnsupportedEncodingException e) {
			log.log(Level.WARNING, "Failed to parse state");
		}
		// Timestamps are written as decimal text so restore can parse them with Long.parseLong
		// after decrypting.
		String firstStart = Long.toString(getFirstStart());
		memento.putString(PROPERTY_FIRST_START, encrypter.encrypt(firstStart));
		String lastStart = Long.toString(getLastStart());
		memento.putString(PROPERTY_LAST_START, encrypter.encrypt(lastStart));
		memento.putBoolean(PROPERTY_USE_PROXY, isUseProxy());
		memento.putString(PROPERTY_PROXY, getProxy());
		memento.putInteger(PROPERTY_PROXY_PORT, getProxyPort());
		memento.putString(PROPERTY_DISTRIBUTION_CHANNEL, getDistributionChannel());
		
	}
	
	/**
	 * Returns a new config. When ConfigUtil.loadConfig returns false or throws, the fields are
	 * reset by initDefaults instead.
	 */
	public static ClientConfiguration load() {
	    ClientConfiguration config = new ClientConfiguration();
	    try {
	        if (!ConfigUtil.loadConfig(config, CONFIG_FILE)) {
	            config.initDefaults();
	        }
	    } catch (Exception e) {
	        log.log(Level.WARNING, "Failed to load client config", e);
	        config.initDefaults();
	    }
	    return config;
	}
	
	public void store() throws IOException {
	    // Writes to the same file name that load reads from.
	    ConfigUtil.storeConfig(this, CONFIG_FILE);
	}

	/**
	 * Fill config with defaults
	 */
	public void initDefaults() {
		// launchConfiguration is not touched here; it keeps its current object.
		isShowApiColors = false;
		isUpdateCheckEnabled = true;
		isShowStartTimeInMs = false;
		
		isSowUpdateCheck = true;
		sowUsername = "";
		sowPassword = "";
		internetExplorerExe = "";
		firefoxExe = "";
		useDefaultFFProfile = false;
		startCount = 0;
		sendAdditionalData = true;
		
		userAuthenticationState = UserAuthenticationState.INITIAL;
		firstStart = 0;
		lastStart = 0;
		
		proxy = "";
		useProxy = false;
		proxyPort = 0;
		
		distributionChannel = com.dynatrace.diagnostics.util.compatible.Version.getDistributionchannel();
	}

	/**
	 * @return cloned copy of this config
	 */
	@Override
	public ClientConfiguration clone() {
		// Built through update instead of Object.clone, so the launch configuration is cloned too
		// while strings are shared.
		ClientConfiguration clone = new ClientConfiguration();
		clone.update(this);
		return clone;
	}

	/**
	 * Overwrites every field of this instance from config; config's launch configuration must be
	 * non-null because it is cloned.
	 */
	public void update(ClientConfiguration config) {
		// dashboard
		setShowApiColors(config.isShowApiColors());
		setUpdateCheckEnabled(config.isUpdateCheckEnabled());
		setShowStartTimeInMs(config.isShowStartTimeInMs());
		// Cloned so the two configs do not share one LaunchConfiguration.
		setLaunchConfiguration(config.getLaunchConfiguration().clone());
		// sow
		setSowUpdateCheck(config.isSowUpdateCheck());
		setSowPassword(config.getSowPassword());
		setSowUsername(config.getSowUsername());
		setFirefoxExe(config.getFirefoxExe());
		setInternetExplorerExe(config.getInternetExplorerExe());
		setUseDefaultFFProfile(config.isUseDefaultFFProfile());
		// meta
		setStartCount(config.getStartCount());
		setSendAdditionalData(config.getSendAdditionalData());
		setUserAuthenticationState(config.getUserAuthenticationState());
		setFirstStart(config.firstStart);
		setLastStart(config.lastStart);
		// proxy settings
		setUseProxy(config.isUseProxy());
		setProxy(config.getProxy());
		setProxyPort(config.getProxyPort());
		// distribution channel
		setDistributionChannel(config.getDistributionChannel());
	}
	
	public boolean isShowApiColors() {
		return isShowApiColors;
	}
	
	public void setShowApiColors(boolean isShowApiColors) {
		this.isShowApiColors = isShowApiColors;
	}

	public void setUpdateCheckEnabled(boolean isUpdateInfoEnabled) {
		this.isUpdateCheckEnabled = isUpdateInfoEnabled;
	}

	public boolean isUpdateCheckEnabled() {
		return isUpdateCheckEnabled;
	}

	public LaunchConfiguration getLaunchConfiguration() {
		return launchConfiguration;
	}

	public void setLaunchConfiguration(LaunchConfiguration launchConfiguration) {
		// Stores the reference as given; update passes a fresh copy.
		this.launchConfiguration = launchConfiguration;
	}

	public boolean isShowStartTimeInMs() {
		return isShowStartTimeInMs;
	}

	public void setShowStartTimeInMs(boolean isShowStartTimeInMs) {
		this.isShowStartTimeInMs = isShowStartTimeInMs;
	}

	public boolean isSessionRecordingEnabled() {
		// Fixed false; no stored property feeds this flag.
		return false;
	}

	public boolean isSowUpdateCheck() {
		return isSowUpdateCheck;
	}

	public void setSowUpdateCheck(boolean sowUpdate) {
		this.isSowUpdateCheck = sowUpdate;
	}

	public String getSowUsername() {
		return sowUsername;
	}

	public void setSowUsername(String username) {
		this.sowUsername = username;
	}

	public String getSowPassword() {
		return sowPassword;
	}

	public void setSowPassword(String password) {
		this.sowPassword = password;
	}
	
    public void setFirefoxExe(String firefoxExe) {
        this.firefoxExe = firefoxExe;
    }
    
    public String getFirefoxExe() {
        return firefoxExe;
    }
    
    public void setInternetExplorerExe(String internetExplorerExe) {
        this.internetExplorerExe = internetExplorerExe;
    }
    
    public String getInternetExplorerExe() {
        return internetExplorerExe;
    }
    
    public boolean isUseDefaultFFProfile() {
        return useDefaultFFProfile;
    }
    
    public void setUseDefaultFFProfile(boolean useDefaultFFProfile) {
        this.useDefaultFFProfile = useDefaultFFProfile;
    }

	public int getStartCount() {
		return startCount;
	}

	public void setStartCount(int i) {
		this.startCount = i;
	}
	
	/**
	 * The Boolean is unboxed on assignment, so a null argument throws NullPointerException.
	 */
	public void setSendAdditionalData(Boolean sad) {
		this.sendAdditionalData = sad;
	}
	
	public boolean getSendAdditionalData() {
		return this.sendAdditionalData;
	}
	
	/**
	 * @return the userAuthenticationState
	 */
	public UserAuthenticationState getUserAuthenticationState() {
		return userAuthenticationState;
	}

	/**
	 * @param userAuthenticationState the userAuthenticationState to set
	 */
	public void setUserAuthenticationState(
			UserAuthenticationState userAuthenticationState) {
		this.userAuthenticationState = userAuthenticationState;
	}

	
	
	/**
	 * @return the firstStart
	 */
	public long getFirstStart() {
		return firstStart;
	}

	/**
	 * @param firstStart the firstStart to set
	 */
	public void setFirstStart(long firstStart) {
		this.firstStart = firstStart;
	}

	/**
	 * @return the lastStart
	 */
	public long getLastStart() {
		return lastStart;
	}

	/**
	 * @param lastStart the lastStart to set
	 */
	public void setLastStart(long lastStart) {
		this.lastStart = lastStart;
	}

	/**
	 * @return the useProxy
	 */
	public boolean isUseProxy() {
		return useProxy;
	}

	/**
	 * @param useProxy the useProxy to set
	 */
	public void setUseProxy(boolean useProxy) {
		this.useProxy = useProxy;
	}

	/**
	 * @return the proxy
	 */
	public String getProxy() {
		return proxy;
	}

	/**
	 * @param proxy the proxy to set
	 */
	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	/**
	 * @return the proxyPort
	 */
	public int getProxyPort() {
		return proxyPort;
	}

	/**
	 * @param proxyPort the proxyPort to set
	 */
	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}

	/**
	 * @param distributionChannel the distributionChannel to set
	 */
	public void setDistributionChannel(String distributionChannel) {
		this.distributionChannel = distributionChannel;
	}
	
	/**
	 * @return the distributionChannel
	 */
	public String getDistributionChannel() {
		return distributionChannel;
	}
}
