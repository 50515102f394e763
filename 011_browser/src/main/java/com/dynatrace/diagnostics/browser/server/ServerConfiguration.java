package com.dynatrace.diagnostics.browser.server;

import com.dynatrace.diagnostics.browser.util.ConfigUtil;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.EncodingTools;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configuration for the {@link Server}.
 * 
 * This implements the {@link AbstractEditableConfig} methods
 * <code>saveState(...)</code> and
 * <code>restoreValidatedState(...)</code> to enable the storage of the configuration.
 * 
 * Call {@link #load()} to create a configuration object that is loaded from the
 * configuration file. Alternatively, create a new instance by
 * <code>new ServerConfiguration()</code> and call {@link #initDefaults()} to
 * obtain a configuration object with default configuration values.
 * 
 * 
 */
public class ServerConfiguration extends AbstractEditableConfig {
	/**
	 * This logs under the Server logger name, so messages from both classes share one logger.
	 */
	private static final Logger log = Logger.getLogger(Server.class.getName());

	public static final String CONFIG_FILE = "config.xml";
	
    private static final String IS_CHOOSE_PORT_AUTOMATICALLY = "isChoosePortAutomatically";
    private static final String AGENT_PORT = "agentPort";
    private static final String INSTRUMENTATION_RULES = "instrumentationRules";
    private static final String PROPERTY_REMOTE_CONNECTIONS = "enableRemoteConnections";

    private static final String AGENT_LOGDIRS = "agentLogdirs";
    
    /**
     * Debug flag for discarding events instead of processing them.
     */
    private static final boolean IGNORE_EVENTS = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.browser.ignoreevents", "false"));
    
    private boolean isChoosePortAutomatically;

    private int agentPort;

    private byte[] instrumentationRules;

    private boolean enableRemoteConnections;
    
    private AgentConfiguration agentConfig = new AgentConfiguration();
    private Set<File> agentLogdirs = new HashSet<File>();

    
	/**
	 * Load the configuration from the configuration file.
	 * 
	 * If the configuration file cannot be found, default configuration values
	 * are used instead.
	 * 
	 * @return the new configuration object
	 */
	public static ServerConfiguration load() {
		ServerConfiguration config = new ServerConfiguration();

		try {
			// A false result (no config file) falls back to defaults, and so does an exception
			// while reading.
			if (!ConfigUtil.loadConfig(config, CONFIG_FILE)) {
				config.initDefaults();
			}
		} catch (Exception e) {
			// error reading configuration, use default values
			log.log(Level.WARNING, "Failed to load server config", e);
			config.initDefaults();
		}

		return config;
	}
	
	/**
	 * (Re-)Store the current configuration in the configuration file.
	 * @throws IOException 
	 */
	public void store() throws IOException {
		log.info("Storing server config");
		ConfigUtil.storeConfig(this, CONFIG_FILE);
	}

	/**
	 * Set all configuration values to their default value.
	 * 
	 * Default values are:
	 * <ul>
	 *   <li>isChoosePortAutomatically = true</li>
	 *   <li>agentPort = 9988</li>
	 *   <li>instrumentationRules = <code>null</code></li>
	 *   <li>enableRemoteConnections = false</li>
	 *   <li>agentLogdirs = empty set</li>
	 *  </ul>
	 */
	public void initDefaults() {
		this.isChoosePortAutomatically = true;
		this.agentPort = 9988;
		this.instrumentationRules = null;
		this.enableRemoteConnections = false;
		// The set is cleared in place, not replaced, so the existing instance is kept.
		this.agentLogdirs .clear();
		agentConfig.initDefaults();
	}
	
	/**
	 * Set to <code>false</code> if the server should listen only on the
	 * well-known port as determined by {@link #getAgentPort()}.
	 * The "well-known" port number is used in the launch configuration so that the
	 * browser agent can connect to it.
	 * If set to <code>true</code> and the well-known port cannot be used, a random
	 * port will be chosen.
	 * @param isChoosePortAutomatically 
	 */
	public void setChoosePortAutomatically(boolean isChoosePortAutomatically) {
		this.isChoosePortAutomatically = isChoosePortAutomatically;
	}

	/**
	 * 
	 * @see #setChoosePortAutomatically(boolean)
	 * @return true if the server may listen on any port
	 */
	public boolean isChoosePortAutomatically() {
		return isChoosePortAutomatically;
	}

	/**
	 * Set the well-known port number that is used in the launch configuration
	 * so that the browser agent can connect to it.
	 * 
	 * @param agentPort
	 */
	public void setAgentPort(int agentPort) {
		this.agentPort = agentPort;
	}
	
	/**
	 * @see #setAgentPort(int)
	 * @return the well-known port number used by IE agent
	 */
	public int getAgentPort() {
		return agentPort;
	}
	
    /**
     * Set the instrumentation rules.
     * 
     * @param instrumentationRules
     *            the rules as raw (not base64 encoded) bytes
     */
	public void setInstrumentationRules(byte[] instrumentationRules) {
	    // The array is kept by reference, not copied.
	    this.instrumentationRules = instrumentationRules;
	}
	
	/**
	 * 
	 * @return The instrumentation rules as raw (not base64 encoded) bytes
	 */
	public byte[] getInstrumentationRules() {
	    return this.instrumentationRules;
	}
	
	/**
	 * Make this configuration object a copy of the given configuration
	 * object.
	 * 
	 * @param other
	 */
	public void update(ServerConfiguration other) {
		this.isChoosePortAutomatically = other.isChoosePortAutomatically;
		this.agentPort = other.agentPort;
		// The rules array is shared with the other config, while the log directory set is copied.
		// agentConfig is updated in place, so its instance is kept.
		this.instrumentationRules = other.instrumentationRules;
		this.enableRemoteConnections = other.enableRemoteConnections;
		this.agentConfig.update(other.agentConfig);
		this.agentLogdirs = new HashSet<File>(other.agentLogdirs);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public ServerConfiguration clone() {
		// Built from a new instance plus update() rather than super.clone(). This gives the copy
		// its own AgentConfiguration and log directory set.
		ServerConfiguration clone = new ServerConfiguration();
		clone.update(this);
		return clone;
	}
	
    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig#restoreValidatedState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface)
     */
    protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
    	// Reset first, so keys missing from the memento fall back to their defaults and the log
    	// directories start out empty.
    	initDefaults();
    	
		this.setChoosePortAutomatically(memento.getBoolean(IS_CHOOSE_PORT_AUTOMATICALLY, this.isChoosePortAutomatically()));
		this.setAgentPort(memento.getInteger(AGENT_PORT, this.getAgentPort()));
		try {
			// The rules are stored base64-encoded. A missing key yields null.
			byte[] base64 = memento.getBytes(INSTRUMENTATION_RULES, null);
			if (base64 != null) {
				this.instrumentationRules = EncodingTools.decodeBase64(base64);
			} else {
				this.instrumentationRules = null;
			}
		} catch (Exception e) {
            // If decoding fails, the rules stay null from initDefaults().
            log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
		}
		this.setEnableRemoteConnections(memento.getBoolean(PROPERTY_REMOTE_CONNECTIONS, false));
		// The directories are joined with "|". An empty value splits into a single empty string,
		// which is skipped. For example, "/a|/b" restores two directories.
		String[] logdirs = memento.getString(AGENT_LOGDIRS, "").split("\\|");
		for (int i = 0; i < logdirs.length; ++i) {
            if (logdirs[i].length() > 0) {
                agentLogdirs.add(new File(logdirs[i]));
            }
	    }

		agentConfig.restoreValidatedState(memento, statefulObjectCache);
    }
    
    /* (non-Javadoc)
     * @see com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig#saveState(com.dynatrace.diagnostics.sdk.memento.MementoInterface, com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface)
     */
    public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
    	memento.putBoolean(IS_CHOOSE_PORT_AUTOMATICALLY, this.isChoosePortAutomatically());
    	memento.putInteger(AGENT_PORT, this.getAgentPort());
    	// Null rules are not written at all, so restoreValidatedState() reads them back as null.
    	if (this.instrumentationRules != null) {
    		try {
	    		byte[] base64 = EncodingTools.encodeBase64(instrumentationRules);
	            memento.putBytes(INSTRUMENTATION_RULES, base64);
			} catch (Exception e) {
	            log.log(Level.SEVERE, "An unhandled exception occured: " + e.getMessage(), e);
			}
        }
    	memento.putBoolean(PROPERTY_REMOTE_CONNECTIONS, this.enableRemoteConnections);
    	String logdirs = "";
        for (File logdir : agentLogdirs) {
            // The separator goes only between entries, for example "/x|/y".
            if (logdirs.length() > 0) {
                logdirs += "|";
            }
            // A directory whose canonical path cannot be resolved is not written.
            try {
                logdirs += logdir.getCanonicalPath();
            } catch (IOException e) {
                // ignore
            }
        }
        memento.putString(AGENT_LOGDIRS, logdirs);
    	
        agentConfig.saveState(memento, mementoCache);
    }

    public AgentConfiguration getAgentConfig() {
        return agentConfig;
    }

    public boolean isIgnoreEvents() {
        return IGNORE_EVENTS;
    }
    
    /**
     * Enable connections from browser agents running on remote machines.
     * 
     * @return True iff the Server is allowd to listen on all interfaces (and
     *         not on localhost only).
     */
    public boolean isEnableRemoteConnections() {
        return enableRemoteConnections;
    }
    
    /**
     * Enable or disable connections from browser agents running on remote machines.
     * 
     * @param selection True iff the Server should listen on all interfaces (and
     *        not on localhost only).
     */
    public void setEnableRemoteConnections(boolean selection) {
        this.enableRemoteConnections = selection;
    }

    /**
     * @return The directories where the agent should write its internal
     *         logfiles.
     */
    public Set<File> getAgentLogDirs() {
        // This returns the live set, so callers can change this configuration through it.
        return this.agentLogdirs;
    }

    /**
     * Set the directory where the agent should write its internal logfile.
     * 
     * @param dir
     */
    public void setAgentLogDir(String dir) {
        try {
            // The canonical form makes the same directory reached through different paths end up
            // as one set entry. If resolving it fails, nothing is added.
            this.agentLogdirs.add(new File(dir).getCanonicalFile());
        } catch (IOException e) {
            // ignore
        }
    }
}
