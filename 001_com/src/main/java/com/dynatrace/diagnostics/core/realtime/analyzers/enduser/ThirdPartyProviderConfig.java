/*
 * Holds the process-wide list of third-party providers and finds which provider, if any, a script
 * URL belongs to. The single instance is created and filled the first time instance() touches the
 * nested ConfigLoader class. The data comes from a file named by a system property or, if the
 * property is not set, from a resource in the bundle. Load failures are logged and leave the
 * provider list empty. Lookups scan providers in restore order and return the first match.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.server.shared.Activator;
import com.dynatrace.diagnostics.util.modern.AbstractVersionMismatchException;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom2.JDOMException;

/**
 * Class that reads the third-party URL pattern definitions file from an xml database file into memory.
 */
public class ThirdPartyProviderConfig implements StatefulObjectInterface {

    /**
     * Resource path looked up inside the bundle when the system property is not set.
     */
    public static final String THIRDPARTY_PROVIDER_CONFIG_DEFAULT_FILE = "res/thirdpartyconfig.xml";
    /**
     * System property whose value, when set, is a file path that takes precedence over the bundle
     * resource.
     */
    public static final String THIRDPARTY_PROVIDER_CONFIG_FILE_PROPERTY = "com.dynatrace.diagnostics.uem.thirdpartyconfig";

    /**
     * private class that holds the third party info
     */
    private static class ConfigLoader {
        private final static Logger logger = Logger.getLogger(ConfigLoader.class.getName());

        private static ThirdPartyProviderConfig instance;

        static {
            // Runs once, on first use of ConfigLoader; the instance is created before loading, so
            // a failed load still leaves an empty, usable config.
            instance = new ThirdPartyProviderConfig();
            loadConfig();
        }

        /**
         * Returns null instead of throwing when no source is available or opening fails, and logs
         * each such case.
         */
        private static InputStream openConfigStream() {
            InputStream returnstream = null;
            String file = System.getProperty(THIRDPARTY_PROVIDER_CONFIG_FILE_PROPERTY, null);
            try {
                if (file != null) {
                    // A set property wins even when the bundle is available; if that file is
                    // missing, the failure is only logged as a warning.
                    returnstream = new FileInputStream(file);
                } else if (Activator.getDefault() != null && Activator.getDefault().getBundle() != null) {
                    URL url = Activator.getDefault().getBundle().getEntry(THIRDPARTY_PROVIDER_CONFIG_DEFAULT_FILE);
                    if (url == null) {
                        logger.log(Level.SEVERE, "Could not load ThirdParty provider configuration: Did not find database file in bundle.");
                    } else {
                        returnstream = url.openConnection().getInputStream();
                    }
                } else {
                    logger.log(Level.INFO, "Could not load ThirdParty provider configuration - not running in OSGi context.");
                }
            } catch (FileNotFoundException e) {
                logger.warning("Failed loading ThirdParty provider configuration: " + e.getMessage());
            } catch (IOException e) {
                logger.warning("Failed loading ThirdParty provider configuration: " + e.getMessage());
            }
            return returnstream;
        }

        private static void loadConfig() {
            final XMLMementoSerializer serializer = new XMLMementoSerializer();
            InputStream input = null;
            try {
                input = openConfigStream();
                if (input != null) {
                    MementoInterface[] mis = serializer.deserialize(input, "dynatrace", Version.version_4_1_0_release);
                    // Exactly one root memento is expected; any other count is raised as an
                    // IllegalArgumentException and handled like the other load failures below.
                    if (mis.length != 1) {
                        throw new IllegalArgumentException();
                    }
                    // Fills the instance through its restoreState, which appends one provider per
                    // child memento.
                    StatefulObjectBuilder.restoreState(mis[0], instance);
                }
            } catch (final IOException e) {
                logger.log(Level.WARNING, "Failed to ThirdParty provider configuration: " + e.getMessage());
            } catch (final JDOMException e) {
                logger.log(Level.WARNING, "Failed to ThirdParty provider configuration: " + e.getMessage());
            } catch (final AbstractVersionMismatchException e) {
                logger.log(Level.WARNING, "Failed to ThirdParty provider configuration: " + e.getMessage());
            } catch (final IllegalArgumentException e) {
                logger.log(Level.WARNING, "Failed to ThirdParty provider configuration: " + e.getMessage());
            } finally {
                // The stream is closed whether or not loading succeeded; a failure to close is
                // only logged at FINE level.
                if (input != null) {
                    try {
                        input.close();
                    } catch (final IOException e) {
                        logger.log(Level.FINE, "Failed to close ThirdParty provider configuration: " + e.getMessage());
                    }
                }
            }
        }
    }

    public static ThirdPartyProviderConfig instance() {
        return ConfigLoader.instance;
    }

    /**
     * Private, so ConfigLoader's instance is the only one created by this class.
     */
    private ThirdPartyProviderConfig() {}

    private static final String CONFIG_MEMENTO_TYPE_ID = "thirdpartyproviderconfig";

    /**
     * Filled through restoreState; getThirdPartyProviders returns this list itself, not a copy.
     */
    private final List<ThirdPartyProvider> providers = new ArrayList<ThirdPartyProvider>();

    /**
     * Returns null both when no provider matches and when the matching provider has no name.
     */
    public String getThirdPartyProviderName(String scriptUrl) {
        ThirdPartyProvider thirdPartyProvider = getThirdPartyProvider(scriptUrl);
        if (thirdPartyProvider != null)
            return thirdPartyProvider.getName();
        return null;
    }

    /**
     * Returns the first provider in list order whose matchers accept the URL, or null; if two
     * providers both match, the earlier one wins. A null URL always gives null.
     */
    public ThirdPartyProvider getThirdPartyProvider(String scriptUrl) {
        for (ThirdPartyProvider provider : providers)
            if (provider.matches(scriptUrl))
                return provider;
        return null;
    }

    public List<ThirdPartyProvider> getThirdPartyProviders() {
        return providers;
    }

    @Override
    public void saveState(MementoInterface memento, MementoCacheInterface cache) {
        for (ThirdPartyProvider provider : providers) {
            provider.saveState(memento.createChild(ThirdPartyProvider.MEMENTO_TYPE_ID), cache);
        }
    }

    @Override
    public void restoreState(MementoInterface memento, StatefulObjectCacheInterface cache) throws IllegalArgumentException {
        // Each "thirdpartyprovider" child becomes a new provider appended to the list; entries
        // already in the list are kept.
        for(MementoInterface child : memento.getChildren(ThirdPartyProvider.MEMENTO_TYPE_ID)) {
            ThirdPartyProvider provider = new ThirdPartyProvider();
            provider.restoreValidatedState(child, cache);
            providers.add(provider);
        }
    }

    @Override
    public String getMementoTypeId() {
        return CONFIG_MEMENTO_TYPE_ID;
    }

    private static void saveToFile(File file) throws Exception {
        final XMLMementoSerializer serializer = new XMLMementoSerializer();
        // Saves the singleton's providers into one root memento, then writes it to the given file
        // together with the current date.
        MementoInterface mi = MementoBuilder.saveState(instance());
        serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] {mi});
    }
}
