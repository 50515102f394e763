/*
 * Base for session file readers: it keeps a single state listener, maps the session read direction
 * onto PoolFileReader's direction, finds or creates a UEM application in a profile's
 * configuration, and loads the session's application configuration. loadApplicationConfig first
 * registers every metric definition stored in the session with the MetricGroupFactory singleton
 * and only then parses the configuration file found in the session directory. Subclasses provide
 * the session directory, the ruleset provider and closing.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.FixedSizePoolFileReaderProvider;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.iterables.FixedFileEntryIntOffsetIterable;
import com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.UEMConfig;
import com.dynatrace.diagnostics.ruleset.RulesetProvider;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BaseSessionFileReader<T extends StoredSessionMetaData> implements BaseSessionFileReaderInterface<T> {
    private static Logger logger;
    /**
     * A single reference: a later addStateListener replaces the earlier listener.
     */
    private SessionReaderStateListener<T> stateListener;
    
    public BaseSessionFileReader() {
        super();
        this.stateListener = null;
    }
    
    protected abstract File getSessionDir();
    
    protected abstract RulesetProvider getRuleSetProvider();
    
    @Override
    public abstract void close() throws IOException;
    
    /**
     * Empty here; a subclass can override it to react to access.
     */
    public void notifyAccess() {
    }
    
    @Override
    public void addStateListener(final SessionReaderStateListener<T> stateListener) {
        this.stateListener = stateListener;
    }
    
    protected SessionReaderStateListener<T> getReaderStateListener() {
        return this.stateListener;
    }
    
    /**
     * null maps to FORWARD, as does any value without a case.
     */
    protected static PoolFileReader.Direction convertDirection(final SessionReadDirection readDirection) {
        PoolFileReader.Direction ret = PoolFileReader.Direction.FORWARD;
        if (readDirection != null) {
            switch (readDirection) {
                case Forward: {
                    ret = PoolFileReader.Direction.FORWARD;
                    break;
                }
                case Backward: {
                    ret = PoolFileReader.Direction.BACKWARD;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Returns the application found under the name. Otherwise, unless the name is "Default
     * Application", builds a non-default application, sets its autodetect type, and returns what
     * addApplication gives back. A missing "Default Application" gives null.
     */
    protected Application getUemApplicationFromSystemProfile(final ApplicationConfig appConfig, final String app, final boolean createNewAppsByAdk) {
        final UEMConfig uemConfig = appConfig.getUEMConfig();
        Application uemApp = uemConfig.getApplication(app);
        if (uemApp == null && !"Default Application".equals(app)) {
            uemApp = new Application();
            uemApp.setName(app);
            uemApp.setDefault(false);
            if (createNewAppsByAdk) {
                uemApp.setAutodetectType(Application.AutoDetectType.byADK);
            }
            else {
                // Autodetect types without a case here leave the new application's autodetect type
                // as it was constructed.
                switch (appConfig.getUEMConfig().getAutodetect_type()) {
                    case autodetect_appId: {
                        uemApp.setAutodetectType(Application.AutoDetectType.byAppId);
                        break;
                    }
                    // Both domain-based settings map to byDomain.
                    case autodetect_appIdAndDomain:
                    case autodetect_domain: {
                        uemApp.setAutodetectType(Application.AutoDetectType.byDomain);
                        break;
                    }
                }
            }
            uemApp = uemConfig.addApplication(uemApp);
        }
        return uemApp;
    }

    public ApplicationConfig loadApplicationConfig(final FixedSizePoolFileReaderProvider<MetricReferenceInterface, Integer> metricDefFileReader) throws IOException {
        final MetricGroupFactory inst = MetricGroupFactory.instance();
        try {
            // Walks every metric definition forward through a fixed-size file iterable with an
            // all-matching filter, registering each one.
            final Iterable<MetricReferenceInterface> metricDefIterable = new FixedFileEntryIntOffsetIterable<MetricReferenceInterface>(this, metricDefFileReader, new AllMatcher<MetricReferenceInterface>(), 512, PoolFileReader.Direction.FORWARD);
            for (final MetricReferenceInterface metric : metricDefIterable) {
                inst.addDynamicMetricReference(metric);
            }
        }
        catch (Exception medfs) {
            BaseSessionFileReader.logger.log(Level.WARNING, "error while loading metric from session", medfs);
        }
        final File ac = SessionFileUtil.getApplicationConfigFile(this.getSessionDir());
        // Missing-metric logging on the shared factory is turned off while parsing and turned back
        // on in finally, even when loading throws.
        inst.setLogMissingMetrics(false);
        try {
            return XMLConfig.loadApplicationConfig(SessionFileUtil.getApplicationConfigName(ac), ac, ac.getAbsolutePath(), this.getRuleSetProvider(), inst, false);
        }
        finally {
            inst.setLogMissingMetrics(true);
        }
    }

    static {
        BaseSessionFileReader.logger = Logger.getLogger(BaseSessionFileReader.class.getName());
    }
}
