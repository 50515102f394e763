package com.dynatrace.diagnostics.core.realtime.measures;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricPathAnalyzerInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.MeasureSubscription;
import com.dynatrace.diagnostics.server.shared.rta.DefaultRTAConfigManager;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.Initializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates and holds {@link MetricGroup}s.
 * This class is implemented as a singleton.
 * 
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MetricGroupFactory implements MetricProvider, PluginMetricGroupSetChangedListener, StatefulObjectInterface {

	/**
	 * Not serialized. The list allows duplicates: a listener added twice is notified twice, and
	 * remove drops one registration.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private final List<MetricGroupSetChangeListener> metricGroupSetChangeListeners = new ArrayList<MetricGroupSetChangeListener>();
	
	public static final int PROCESS_PERFORMANCE_LEGACY_ID_BASE = 1580;

	private static Logger logger = Logger.getLogger(MetricGroupFactory.class.getName());

	/**
	 * Created eagerly when the class loads. The public constructor still allows separate
	 * instances, each building its own core groups.
	 */
	private static final MetricGroupFactory sharedInstance = new MetricGroupFactory();
	
	/**
	 * Replaced by a random UUID on every metricGroupAdded and metricGroupRemoved; comparing
	 * revisions detects a changed group set.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", initializedBy = @Initializer(isStatic = true))
	private UUID revision = new UUID(0, 0);	// revision of the metric definition set
	
	/**
	 * Guards the metric, template and dynamic group maps, the cached group set and the listener
	 * list. Object.clone copies this reference, so a clone locks the same monitor.
	 */
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", initializedBy = @Initializer(isStatic = true))
	private final Object lock = new Object();	// global MetricGroupFactory lock

	public static final String MEMENTO_TYPE_ID = "metricgroupfactory";
	
	/**
	 * Contains the metrics that correspond to the {@link MetricReference}s that are
	 * used in the measurements ({@link MeasureReference}).
	 */
	private Map<MetricReferenceInterface,MetricReferenceInterface> metrics = new HashMap<MetricReferenceInterface, MetricReferenceInterface>();
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	private boolean logMissingMetrics = true;

	/**
	 * The API metric group.
	 */
	private MetricGroupReferenceInterface apiMetricGroup;
	/**
	 * The server metric group.
	 */
	private MetricGroupReferenceInterface dtdServerMetricGroup;
	/**
	 * The frontend metric group.
	 */
	private MetricGroupReferenceInterface dtdFrontendMetricGroup;
	/**
	 * The dtd collector metric group.
	 */
	private MetricGroupReferenceInterface dtdCollectorMetricGroup;
	/**
	 * The dtd client metric group.
	 */
	private MetricGroupReferenceInterface dtdClientMetricGroup;
	/**
	 * The collector job center metricgroup.
	 */
	private MetricGroupReferenceInterface dtdCollectorJobCenterMetricGroup;
	
	/**
	 * The server performance metric group.
	 */
	private MetricGroupReferenceInterface serverPerformanceMetricGroup;
	/**
	 * The exception metric group.
	 */
	private MetricGroupReferenceInterface exceptionMetricGroup;
	/**
	 * The JDBC metric group. 
	 */
	private MetricGroupReferenceInterface jdbcMetricGroup;
	/**
	 * The JMS metric group.
	 */
	private MetricGroupReferenceInterface jmsMetricGroup;
	/**
	 * The JNDI metric group.
	 */
	private MetricGroupReferenceInterface jndiMetricGroup;
	/**
	 * The violation metric group.
	 */
	private MetricGroupReferenceInterface violationMetricGroup;
	/**
	 * The virtual machine metric group.
	 */
	private MetricGroupReferenceInterface jvmMetricGroup;
	/**
	 * The virtual machine metric group.
	 */
	private MetricGroupReferenceInterface vmMetricGroup;
	/**
	 * The logging framework metric group.
	 */
	private MetricGroupReferenceInterface loggingMetricGroup;
	/**
	 * The Method metric group.
	 */
	private MetricGroupReferenceInterface methodMetricGroup;
	
	/**
	 * The Memory metric group.
	 */
	private MetricGroupReferenceInterface memoryMetricGroup;
	
	/**
	 * The Transaction metric group.
	 */
	private MetricGroupReferenceInterface transactionMetricGroup;

	/**
	 * The transaction group metric group.
	 */
	private MetricGroupReferenceInterface transactionGroupMetricGroup;
	
	/**
	 * The PurePath metric group.
	 */
	private MetricGroupReferenceInterface purePathMetricGroup;
	
	/**
	 * The process performance metric group.
	 */
	private MetricGroupReferenceInterface processPerformanceMetricGroup;
	
	/**
	 * The host performance metric group.
	 */
	private MetricGroupReferenceInterface hostPerformanceMetricGroup;
	
	/**
	 * The web server performance metric group.
	 */
	private MetricGroupReferenceInterface webserverMetricsGroup;

	/**
	 * The RMI metric group.
	 */
	private MetricGroupReferenceInterface rmiMetricGroup;

	/**
	 * The Servlet metric group.
	 */
	private MetricGroupReferenceInterface servletMetricGroup;
	
	/**
	 * The Webservice metric group.
	 */
	private MetricGroupReferenceInterface webserviceMetricGroup;
	
	/**
	 * The Availability metric group.
	 */
	private MetricGroupReferenceInterface availabilityMetricGroup;
	
	/**
	 * The End User Page Action metric group.
	 */
	private MetricGroupReferenceInterface endUserPageActionMetricGroup;
			
	/**
	 * The Tier Sub Path metric group.
	 */
	private MetricGroupReferenceInterface tierSubPathMetricGroup;
	
	/**
	 * The End User Visits metric group.
	 */
	private MetricGroupReferenceInterface endUserVisitsMetricGroup;
	
	/**
	 * The End User Errors metric group.
	 */
	private MetricGroupReferenceInterface endUserErrorsMetricGroup;
	
	/**
	 * The End User Streaming Media metric group.
	 */
	private MetricGroupReferenceInterface endUserStreamingMediaMetricGroup;

	/**
	 * The Browser Performance General metric group.
	 */
	private MetricGroupReferenceInterface browserPerformanceGeneralMetricGroup;

	/**
	 * The Browser Performance JavaScript metric group.
	 */
	private MetricGroupReferenceInterface browserPerformanceJavaScriptMetricGroup;

	/**
	 * The Browser Performance Network metric group.
	 */
	private MetricGroupReferenceInterface browserPerformanceNetworkMetricGroup;

	/**
	 * The Browser Performance Rendering metric group.
	 */
	private MetricGroupReferenceInterface browserPerformanceRenderingMetricGroup;

	/**
	 * The Browser Performance Server metric group.
	 */
	private MetricGroupReferenceInterface browserPerformanceServerMetricGroup;
	
	/**
	 * The Error Detection metric group.
	 */
	private MetricGroupReferenceInterface errorDetectionMetricGroup;
	
	/**
	 * The Calculation metric group.
	 */
	private MetricGroupReferenceInterface calculationMetricGroup;
	
	
	/**
	 * The Mobile Action Measure metric group.
	 */
	private MetricGroupReferenceInterface mobileActionMeasureGroup;
	
	
	/**
	 * The Mobile WebRequest ResponseTime Measure metric group.
	 */
	private MetricGroupReferenceInterface mobileWebRequestResponseTimeMeasureGroup;

	
	/**
	 * The Mobile Errors metric group.
	 */
	private MetricGroupReferenceInterface mobileErrorsMetricGroup;
	
	/**
	 * The Php Errors metric group.
	 */
	private MetricGroupReferenceInterface phpErrorsMetricGroup;
	/**
	 * The Php metric group.
	 */
	private MetricGroupReferenceInterface phpMetricGroup;
	
	
	/**
	 * The License metric group.
	 */
	private MetricGroupReferenceInterface licenseMetricGroup;
	
	/**
	 * The Oracle Performance Measure metric group.
	 */
	private MetricGroupReferenceInterface dbOraclePerformanceMeasureGroup;
	
	/**
	 * Additional metric groups (plug-in's metric groups).
	 */
	private Map<MetricGroupReferenceInterface, MetricGroupReferenceInterface> dynamicMetricGroups = new HashMap<MetricGroupReferenceInterface, MetricGroupReferenceInterface>();
	
	/**
	 * Collection of all metric groups
	 */
	private Set<MetricGroupReferenceInterface> allMetricGroups = null;
	
	
	
	private Map<MetricReferenceInterface,MeasureReferenceInterface<?>> measureTemplates = new HashMap<MetricReferenceInterface, MeasureReferenceInterface<?>>();
	
	@ExcludeFromSerializer(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory", initializedBy = @Initializer(isStatic = true))
	private MetricGroupProvider metricGroupProvider = new DefaultMetricGroupProvider();
	
	/**
	 * The MS Sql Server Performance Measure metric group.
	 */
	private MetricGroupReferenceInterface dbSqlServerPerformanceMeasureGroup;
	
	/**
	 * The MySQL Performance Measure metric group.
	 */
	private MetricGroupReferenceInterface mySQLPerformanceMeasureGroup;
	

	/**
	 * Returns a shared instance of this class.
	 * @return The shared instance.
	 */
	public static MetricGroupFactory instance() {
		return sharedInstance;
	}

	/**
	 * Default constructor.
	 */
	public MetricGroupFactory() {
		// initCoreMetricGroups must run before getAllMetricGroups, or the cached set would hold
		// nulls. The set must exist before any group is added, because metricGroupAdded updates it
		// in place.
		initCoreMetricGroups();
		// puts all relevant metric groups into allMetricGroups field
		getAllMetricGroups();
	}

	/**
	 * Creates or reinitializes core metric groups.
	 */
	public final void initCoreMetricGroups() {
		synchronized (lock) {
			// Every core group is built fresh and receives the shared metrics map. The cached
			// allMetricGroups set is not rebuilt here, so after a reinitialisation it keeps the
			// earlier instances until clear() resets it.
			jvmMetricGroup = MetricGroups.createJvmMetricGroup(metrics);
			vmMetricGroup = MetricGroups.createVmMetricGroup(metrics);
			apiMetricGroup = MetricGroups.createApiMetricGroup(metrics);
			rmiMetricGroup = MetricGroups.createRmiMetricGroup(metrics);
			jdbcMetricGroup = MetricGroups.createJdbcMetricGroup(metrics);
			jmsMetricGroup = MetricGroups.createJmsMetricGroup(metrics);
			servletMetricGroup = MetricGroups.createServletMetricGroup(metrics);
			webserviceMetricGroup = MetricGroups.createWebserviceMetricGroup(metrics);
			exceptionMetricGroup = MetricGroups.createExceptionMetricGroup(metrics);
			loggingMetricGroup = MetricGroups.createLoggingMetricGroup(metrics);
			methodMetricGroup = MetricGroups.createMethodMetricGroup(metrics);
			jndiMetricGroup = MetricGroups.createJndiMetricGroup(metrics);
			endUserPageActionMetricGroup = MetricGroups.createEndUserPageActionMetricGroup(metrics);
			tierSubPathMetricGroup = MetricGroups.createTierSubPathMetricGroup(metrics);
			endUserVisitsMetricGroup = MetricGroups.createEndUserVisitsMetricGroup(metrics);
			endUserErrorsMetricGroup = MetricGroups.createEndUserErrorsMetricGroup(metrics);
			endUserStreamingMediaMetricGroup = MetricGroups.createEndUserStreamingMediaMetricGroup(metrics);
			browserPerformanceGeneralMetricGroup = MetricGroups.createBrowserPerformanceGeneralMetricGroup(metrics);
			browserPerformanceJavaScriptMetricGroup = MetricGroups.createBrowserPerformanceJavaScriptMetricGroup(metrics);
			browserPerformanceNetworkMetricGroup = MetricGroups.createBrowserPerformanceNetworkMetricGroup(metrics);
			browserPerformanceRenderingMetricGroup = MetricGroups.createBrowserPerformanceRenderingMetricGroup(metrics);
			browserPerformanceServerMetricGroup = MetricGroups.createBrowserPerformanceServerMetricGroup(metrics);
			
			violationMetricGroup = MetricGroups.createViolationMetricGroup(metrics);
			
			serverPerformanceMetricGroup = MetricGroups.createServerPerformanceMetricGroup(metrics);

			dtdServerMetricGroup = MetricGroups.createDtdServerMetricGroup(metrics);
			dtdFrontendMetricGroup = MetricGroups.createDtdFrontendMetricGroup(metrics);
			dtdCollectorMetricGroup = MetricGroups.createDtdCollectorMetricGroup(metrics);
			dtdClientMetricGroup = MetricGroups.createDtdClientMetricGroup(metrics);
			dtdCollectorJobCenterMetricGroup = MetricGroups.createDtdCollectorJobCenterMetricGroup(metrics);
			
			memoryMetricGroup = MetricGroups.createMemoryMetricGroup(metrics);
			transactionMetricGroup = MetricGroups.createTransactionMetricGroup(metrics);
			transactionGroupMetricGroup = MetricGroups.createTransactionGroupMetricGroup(metrics);
			processPerformanceMetricGroup = MetricGroups.createProcessPerformanceMetricGroup(metrics);
			hostPerformanceMetricGroup = MetricGroups.createHostPerformanceMetricGroup(metrics);
			webserverMetricsGroup = MetricGroups.createWebserverMetricsGroup(metrics);
			availabilityMetricGroup = MetricGroups.createAvailabilityMetricGroup(metrics);
			purePathMetricGroup = MetricGroups.createPurePathMetricGroup(metrics);
			errorDetectionMetricGroup = MetricGroups.createErrorDetectionMetricGroup(metrics);
			calculationMetricGroup = MetricGroups.createCalculationMetricGroup(metrics);
			mobileActionMeasureGroup = MetricGroups.createMobileActionMeasureGroup(metrics);
			mobileWebRequestResponseTimeMeasureGroup = MetricGroups.createMobileWebRequestResponseTimeMeasureGroup(metrics);
			mobileErrorsMetricGroup = MetricGroups.createMobileErrorsMetricGroup(metrics);
			phpErrorsMetricGroup = MetricGroups.createPhpErrorsMetricGroup(metrics);
			phpMetricGroup = MetricGroups.createPhpMetricGroup(metrics);
			licenseMetricGroup = MetricGroups.createLicenseMetricGroup(metrics);
			dbOraclePerformanceMeasureGroup = MetricGroups.createDbOraclePerformanceMeasureGroup(metrics);
			dbSqlServerPerformanceMeasureGroup = MetricGroups.createDbSqlServerPerformanceMeasureGroup(metrics);
			mySQLPerformanceMeasureGroup = MetricGroups.createMySQLPerformanceMeasureGroup(metrics);
		}
	}

	/**
	 * Returns the metric reference that specifies the appropriate metric.
	 * @param mri The metric reference.
	 * @return The metric reference.
	 */
	@Override
	public MetricReference getMetricByReference(MetricReferenceInterface mri) {
		// The metrics map holds each reference as its own value. A repeated put keeps the first
		// key object but stores the newest value, so this returns the latest registered instance
		// equal to mri, or null when none is known.
		return (MetricReference) metrics.get(mri);
	}
	
	/**
	 * Looks up a metric by its key id and the key id of its metric group.
	 */
	public MetricReference findMetricByMetricAndMetricGroupKeyId(String metricKeyId, String metricGroupKeyId) {
		// linear search over all known metrics
		synchronized (lock) {
			// Linear scan over all metrics. The first match in HashMap order is returned, or null
			// when there is none.
			for(MetricReferenceInterface mri : metrics.values()) {
				if (mri.getKeyId().equals(metricKeyId) && mri.getMetricGroupReference().getKeyId().equals(metricGroupKeyId)) {
					return (MetricReference) mri;
				}
			}
		}
		return null;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public MeasureReference<?> getMeasureTemplate(MetricReferenceInterface mri) {
		assert mri != null;
		
		// Lookup relies on the metric reference's equality. Null means no template is registered
		// for that metric.
		MeasureReferenceInterface mri2 = measureTemplates.get(mri);
		if (mri2 == null) {
			return null;
		}
		
		// The stored measure is cloned so callers can change the returned reference without
		// altering the template.
		Measure m = ((Measure)mri2.getDataObjectReadOnly()).clone();
		
		@SuppressWarnings("rawtypes")
		MeasureReference mr = new MeasureReference(mri2.getKeyId(), m, mri2.getParentKeyId(), mri2.getAgentName(), mri2.getAgentHost(), mri2.getMetricKeyId(), mri2.getMetricGroupKeyId(), mri2.getCollectorId(), mri2.getApplication(), mri2.getTags());
		mr.setRuntimeId(0);	// always 0
		return mr;
	}
	
	/**
	 * Returns a new reference on each call. Null when the request has no metric key id or no
	 * template matches.
	 */
	@Override
	public MeasureReference<?> getMeasureTemplate(MeasureReferenceInterface<?> mri) {
		
		assert mri != null;
		
		if (mri.getMetricKeyId() == null)
			return null;

		synchronized (lock) {
			for(MeasureReferenceInterface<?> mri2 : measureTemplates.values()) {
				// Matching is by metric key id and metric group key id. A request from the group
				// "Windows/.NET Perfmon Counters" also accepts a template from ".NET Common
				// Language Runtime". The first match in HashMap iteration order wins, and that
				// order is unspecified.
				if ((mri2.getMetricKeyId().equals(mri.getMetricKeyId())) &&
					(mri2.getMetricGroupKeyId().equals(mri.getMetricGroupKeyId())
							|| (mri.getMetricGroupKeyId().equals("Windows/.NET Perfmon Counters") &&
									mri2.getMetricGroupKeyId().equals(".NET Common Language Runtime")))) {
					// Only the measure data comes from the template and is cloned. Key, parent,
					// agent, collector, application and tags all come from the requesting
					// reference.
					Measure m = ((Measure)mri2.getDataObjectReadOnly()).clone();
					@SuppressWarnings("unchecked")
					MeasureReference<?> mr = new MeasureReference(mri.getKeyId(), m, mri.getParentKeyId(), mri.getAgentName(), mri.getAgentHost(), mri.getMetricKeyId(), mri.getMetricGroupKeyId(), mri.getCollectorId(), mri.getApplication(), mri.getTags());
					return mr;
				}
			}
		}
		return null;
	}
	
	public int getNumberOfMetricTemplates() {
		return measureTemplates.size();
	}

	/**
	 * Adds a measure to the map of templates.
	 * @param mri The metric.
	 * @param mr The measure reference.
	 */
	public void addMeasureTemplate(MetricReferenceInterface mri, MeasureReferenceInterface<?> mr) {
		synchronized (lock) {
			// A null metric is logged and ignored rather than stored under a null key.
			if (mri == null) {
				logger.warning("Cannot add measure to templates, because metric of measure " + mr + " is null");
				return;
			}
			
			// A template for a metric that is already known is replaced, not merged; only the log
			// level differs between the two cases.
			if (measureTemplates.containsKey(mri)) {
				logger.info("Metric Template for existing metric '" + mri.getKeyId() + "' received.");
			} else {
				if (logger.isLoggable(Level.FINE))
					logger.fine("Added new Metric Template " + mri.getKeyId());
			}
			
			measureTemplates.put(mri, mr);
		}
	}
	
	/**
	 * Removes a measure from the map of templates.
	 * @param mri The metric reference.
	 * @return The measure reference of the removed measure.
	 */
	public MeasureReferenceInterface<?> removeMeasureTemplate(MetricReference mri) {
		
		assert mri != null;
		
		MeasureReferenceInterface<?> mr = null;
		synchronized (lock) {
			mr = measureTemplates.remove(mri);
		}
		// Returns null when nothing was removed. The warning tells apart a metric unknown to this
		// factory from a known metric that has no template.
		if (mr == null) {
			if (getMetricByReference(mri) == null) {
				logger.warning("Metric Template for unknown metric '" + mri.getKeyId() + " request.");
			} else {
				logger.warning("Metric Template for metric '" + mri.getKeyId() + "' (" + mri.getForeignKeys() + ") request but not found.");
			}
		}
		
		return mr;
	}

	/**
	 * Returns the class of the measure that corresponds to a specific metric reference.
	 * @param mri The metric reference.
	 * @return The class that corresponds to the metric. If no such metric is known,
	 * 	<code>null</code> is returned.
	 */
	public Class<?> getMeasureClassByMetricReference(MetricReference mri) {
		MetricReferenceInterface mri2 = this.getMetricByReference(mri);
		
		Class<?> c = null;
				
		// Null when the metric is unknown or has no data object.
		if ((mri2 != null) && (mri2.getDataObjectReadOnly() != null)) {
			c = mri2.getDataObjectReadOnly().getMeasureClass();
		}
		
		return c;
	}

	/**
	 * Returns the JVM metric group.
	 * @return The JVM metric group.
	 */
	public MetricGroupReference createJvmMetricGroup() {
		return (MetricGroupReference) jvmMetricGroup;
	}

	/**
	 * Returns the VM metric group.
	 * 
	 * @return The VM metric group.
	 */
	public MetricGroupReference createVmMetricGroup() {
		return (MetricGroupReference) vmMetricGroup;
	}

	/**
	 * Returns the API metric group.
	 * @return The API metric group.
	 */
	public MetricGroupReference createApiMetricGroup() {
		return (MetricGroupReference) apiMetricGroup;
	}

	/**
	 * Returns the RMI metric group.
	 * @return The RMI metric group.
	 */
	public MetricGroupReference createRmiMetricGroup() {
		return (MetricGroupReference) rmiMetricGroup;
	}

	/**
	 * Returns the JDBC metric group.
	 * @return The JDBC metric group.
	 */
	public MetricGroupReference createJdbcMetricGroup() {
		return (MetricGroupReference) jdbcMetricGroup;
	}

	/**
	 * Creates the JMS metric group.
	 * @return The JMS metric group.
	 */
	public MetricGroupReference createJmsMetricGroup() {
		return (MetricGroupReference) jmsMetricGroup;
	}

	/**
	 * Creates the Servlet metric group.
	 * @return The Servlet metric group.
	 */
	public MetricGroupReference createServletMetricGroup() {
		return (MetricGroupReference) servletMetricGroup;
	}

	/**
	 * Creates the Webservice metric group.
	 * @return The Webservice metric group.
	 */
	public MetricGroupReference createWebserviceMetricGroup() {
		return (MetricGroupReference) webserviceMetricGroup;
	}
	
	/**
	 * Creates the Exception metric group.
	 * @return The exception metric group.
	 */
	public MetricGroupReference createExceptionMetricGroup() {
		return (MetricGroupReference) exceptionMetricGroup;
	}
	
	/**
	 * Creates the logging framework metric group.
	 * @return The logging framework metric group. 
	 */
	public MetricGroupReference createLoggingMetricGroup() {
		return (MetricGroupReference) loggingMetricGroup;
	}
	
	/**
	 * Creates the Method metric group.
	 * @return The Method metric group.
	 */
	public MetricGroupReference createMethodMetricGroup() {
		return (MetricGroupReference) methodMetricGroup;
	}
	
	/**
	 * Creates the JNDI metric group.
	 * 
	 * @return The JNDI metric group.
	 */
	public MetricGroupReference createJndiMetricGroup() {
		return (MetricGroupReference) jndiMetricGroup;
	}

	/**
	 * Creates the End User Page Action metric group.
	 * @return The End User Page Action metric group.
	 */
	public MetricGroupReference createEndUserPageActionMetricGroup() {
		return (MetricGroupReference) endUserPageActionMetricGroup;
	}
	
	/**
	 * Creates the Tier Sub Path metric group.
	 * @return The Tier Sub Path metric group.
	 */
	public MetricGroupReference createTierSubPathMetricGroup() {
		return (MetricGroupReference) tierSubPathMetricGroup;
	}
	
	/**
	 * Creates the End User Visits metric group.
	 * @return the end user visits metric group.
	 */
	public MetricGroupReference createEndUserVisitsMetricGroup() {
		return (MetricGroupReference) endUserVisitsMetricGroup;
	}

	/**
	 * Creates the End User Errors metric group.
	 * @return the end user errors metric group.
	 */
	public MetricGroupReference createEndUserErrorsMetricGroup() {
		return (MetricGroupReference) endUserErrorsMetricGroup;
	}

	/**
	 * Creates the End User Streaming Media metric group.
	 * @return the end user streaming media metric group.
	 */
	public MetricGroupReference createEndUserStreamingMediaMetricGroup() {
		return (MetricGroupReference) endUserStreamingMediaMetricGroup;
	}
	
	/**
	 * Creates the Browser Performance General metric group.
	 * @return the Browser Performance General metric group.
	 */
	public MetricGroupReference createBrowserPerformanceGeneralMetricGroup() {
		return (MetricGroupReference) browserPerformanceGeneralMetricGroup;
	}

	/**
	 * Creates the Browser Performance JavaScript metric group.
	 * @return the Browser Performance JavaScript metric group.
	 */
	public MetricGroupReference createBrowserPerformanceJavaScriptMetricGroup() {
		return (MetricGroupReference) browserPerformanceJavaScriptMetricGroup;
	}

	/**
	 * Creates the Browser Performance Network metric group.
	 * @return the Browser Performance Network metric group.
	 */
	public MetricGroupReference createBrowserPerformanceNetworkMetricGroup() {
		return (MetricGroupReference) browserPerformanceNetworkMetricGroup;
	}
	
	/**
	 * Creates the Browser Performance Rendering metric group.
	 * @return the Browser Performance Rendering metric group.
	 */
	public MetricGroupReference createBrowserPerformanceRenderingMetricGroup() {
		return (MetricGroupReference) browserPerformanceRenderingMetricGroup;
	}

	/**
	 * Creates the Browser Performance Server metric group.
	 * @return the Browser Performance Server metric group.
	 */
	public MetricGroupReference createBrowserPerformanceServerMetricGroup() {
		return (MetricGroupReference) browserPerformanceServerMetricGroup;
	}
	
	/**
	 * Creates the Violation metric group.
	 * @return The Violation metric group.
	 */
	public MetricGroupReference createViolationMetricGroup() {
		return (MetricGroupReference) violationMetricGroup;
	}

	/**
	 * Creates the Server Performance metric group.
	 * @return The Server Performance metric group.
	 */
	public MetricGroupReference createServerPerformanceMetricGroup() {
		return (MetricGroupReference) serverPerformanceMetricGroup;
	}

	/**
	 * Returns the server metric group.
	 * @return The server metric group.
	 */
	public MetricGroupReference createDtdServerMetricGroup() {
		return (MetricGroupReference) dtdServerMetricGroup;
	}

	/**
	 * Returns the frontend metric group.
	 * @return The frontend metric group.
	 */
	public MetricGroupReference createDtdFrontendMetricGroup() {
		return (MetricGroupReference) dtdFrontendMetricGroup;
	}

	/**
	 * Returns the DTD collector metric group.
	 * @return The dtd collector metric group.
	 */
	public MetricGroupReference createDtdCollectorMetricGroup() {
		return (MetricGroupReference) dtdCollectorMetricGroup;
	}

	/**
	 * Returns the dtd client metric group.
	 * @return The dtd client metric group.
	 */
	public MetricGroupReference createDtdClientMetricGroup() {
		return (MetricGroupReference) dtdClientMetricGroup;
	}

	/**
	 * Returns the collector job center metric group.
	 * @return The collector job center metric group.
	 */
	public MetricGroupReference createDtdCollectorJobCenterMetricGroup() {
		return (MetricGroupReference) dtdCollectorJobCenterMetricGroup;
	}

	/**
	 * Creates the Memory metric group.
	 * @return The Memory metric group.
	 */
	public MetricGroupReference createMemoryMetricGroup() {
		return (MetricGroupReference) memoryMetricGroup;
	}

	/**
	 * Creates the Transaction metric group.
	 * @return The transaction metric group.
	 */
	public MetricGroupReference createTransactionMetricGroup() {
		return (MetricGroupReference) transactionMetricGroup;
	}

	/**
	 * Creates the Transaction Group metric group.
	 * @return The Transaction Group metric group.
	 */
	public MetricGroupReference createTransactionGroupMetricGroup() {
		return (MetricGroupReference) transactionGroupMetricGroup;
	}

	/**
	 * Creates the Process Performance metric group.
	 * @return The Process Performance metric group.
	 */
	public MetricGroupReference createProcessPerformanceMetricGroup() {
		return (MetricGroupReference) processPerformanceMetricGroup;
	}
	
	/**
	 * Creates the Host Performance metric group.
	 * @return The Host Performance metric group.
	 */
	public MetricGroupReference createHostPerformanceMetricGroup() {
		return (MetricGroupReference) hostPerformanceMetricGroup;
	}
	
	/**
	 * Creates the Web Server Performance metric group.
	 * @return The Web Server Performance metric group.
	 */
	public MetricGroupReference createWebserverMetricsGroup() {
		return (MetricGroupReference) webserverMetricsGroup;
	}

	/**
	 * Creates the Availability metric group.
	 * @return The Availability metric group.
	 */
	public MetricGroupReference createAvailabilityMetricGroup() {
		return (MetricGroupReference) availabilityMetricGroup;
	}

	/**
	 * Creates the PurePath metric group.
	 * @return The PurePath metric group.
	 */
	public MetricGroupReference createPurePathMetricGroup() {
		return (MetricGroupReference) purePathMetricGroup;
	}

	/**
	 * Creates the Error Detection metric group.
	 * @return The Error Detection metric group.
	 */
	public MetricGroupReference createErrorDetectionMetricGroup() {
		return (MetricGroupReference) errorDetectionMetricGroup;
	}

	/**
	 * Creates the Calculation metric group.
	 * @return The Calculation metric group.
	 */
	public MetricGroupReference createCalculationMetricGroup() {
		return (MetricGroupReference) calculationMetricGroup;
	}
	
	/**
	 * Creates the Mobile Action metric group.
	 * @return The Mobile Action metric group.
	 */
	public MetricGroupReference createMobileActionMetricGroup() {
		return (MetricGroupReference) mobileActionMeasureGroup;
	}
	
	/**
	 * Creates the Mobile Web Request Response Time metric group.
	 * @return The Mobile Web Request Response Time metric group.
	 */
	public MetricGroupReference createMobileWebRequestResponseTimeMetricGroup() {
		return (MetricGroupReference) mobileWebRequestResponseTimeMeasureGroup;
	}
	
	
	/**
	 * Creates the Mobile Error metric group.
	 * @return The Mobile Error metric group.
	 */
	public MetricGroupReference createMobileErrorMetricGroup() {
		return (MetricGroupReference) mobileErrorsMetricGroup;
	}

	/**
	 * Creates the Php Error metric group.
	 * @return The Php Error metric group.
	 */
	public MetricGroupReference createPhpErrorMetricGroup() {
		return (MetricGroupReference) phpErrorsMetricGroup;
	}
	
	/**
	 * Creates the Php metric group.
	 * @return The Php metric group.
	 */
	public MetricGroupReference createPhpMetricGroup() {
		return (MetricGroupReference) phpMetricGroup;
	}
	
	/**
	 * Creates the License metric group.
	 * @return The License metric group.
	 */
	public MetricGroupReference createLicenseMetricGroup() {
		return (MetricGroupReference) licenseMetricGroup;
	}
	
	/**
	 * Returns all server metric groups.
	 * @return All server metric groups.
	 */
	public Collection<MetricGroupReferenceInterface> getAllServerMetricGroups() {
		// A new list on each call, holding the six server-side groups; the capacity of 6 matches
		// them.
		Collection<MetricGroupReferenceInterface> c = new ArrayList<MetricGroupReferenceInterface>(6);
		c.add(createServerPerformanceMetricGroup());
		c.add(createDtdServerMetricGroup());
		c.add(createDtdFrontendMetricGroup());
		c.add(createDtdCollectorMetricGroup());
		c.add(createDtdClientMetricGroup());
		c.add(createDtdCollectorJobCenterMetricGroup());
		return c;
	}
	
	/**
	 * Returns all metric groups.
	 * @return All metric groups.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends MetricGroupReferenceInterface> Collection<T> getAllMetricGroups() {
		// Built once and then cached. This returns the live set, not a copy, so later
		// metricGroupAdded and metricGroupRemoved calls show through it, and callers must not
		// modify it.
		synchronized (lock) {
			// If called after clear() and before initCoreMetricGroups(), the core entries are null
			// and the set caches them.
			if (this.allMetricGroups != null) {
				return (Collection<T>) (Collection<?>) this.allMetricGroups;
			}
			
			// 45 is only an initial capacity; the set grows as needed.
			this.allMetricGroups = new HashSet<MetricGroupReferenceInterface>(45);
			
			allMetricGroups.add(createApiMetricGroup());
			allMetricGroups.add(createServerPerformanceMetricGroup());
			allMetricGroups.add(createDtdServerMetricGroup());
			allMetricGroups.add(createDtdFrontendMetricGroup());
			allMetricGroups.add(createDtdCollectorMetricGroup());
			allMetricGroups.add(createDtdClientMetricGroup());
			allMetricGroups.add(createDtdCollectorJobCenterMetricGroup());
			allMetricGroups.add(createExceptionMetricGroup());
			allMetricGroups.add(createJdbcMetricGroup());
			allMetricGroups.add(createJmsMetricGroup());
			allMetricGroups.add(createJndiMetricGroup());
			allMetricGroups.add(createViolationMetricGroup());
			allMetricGroups.add(createVmMetricGroup());
			allMetricGroups.add(createJvmMetricGroup());
			allMetricGroups.add(createLoggingMetricGroup());
			allMetricGroups.add(createMemoryMetricGroup());
			allMetricGroups.add(createMethodMetricGroup());
			allMetricGroups.add(createProcessPerformanceMetricGroup());
			allMetricGroups.add(createHostPerformanceMetricGroup());
			allMetricGroups.add(createWebserverMetricsGroup());
			allMetricGroups.add(createRmiMetricGroup());
			allMetricGroups.add(createServletMetricGroup());
			allMetricGroups.add(createTransactionMetricGroup());
			allMetricGroups.add(createTransactionGroupMetricGroup());
			allMetricGroups.add(createPurePathMetricGroup());
			allMetricGroups.add(createWebserviceMetricGroup());
			allMetricGroups.add(createAvailabilityMetricGroup());
			allMetricGroups.add(createEndUserPageActionMetricGroup());
			allMetricGroups.add(createTierSubPathMetricGroup());
			allMetricGroups.add(createEndUserVisitsMetricGroup());
			allMetricGroups.add(createEndUserErrorsMetricGroup());
			allMetricGroups.add(createBrowserPerformanceGeneralMetricGroup());
			allMetricGroups.add(createBrowserPerformanceJavaScriptMetricGroup());
			allMetricGroups.add(createBrowserPerformanceNetworkMetricGroup());
			allMetricGroups.add(createBrowserPerformanceRenderingMetricGroup());
			allMetricGroups.add(createBrowserPerformanceServerMetricGroup());
			allMetricGroups.add(createErrorDetectionMetricGroup());
			allMetricGroups.add(createCalculationMetricGroup());
			allMetricGroups.add(createMobileActionMetricGroup());
			allMetricGroups.add(createMobileWebRequestResponseTimeMetricGroup());
			allMetricGroups.add(createEndUserStreamingMediaMetricGroup());
			allMetricGroups.add(createMobileErrorMetricGroup());
			allMetricGroups.add(createPhpErrorMetricGroup());
			allMetricGroups.add(createPhpMetricGroup());
			allMetricGroups.add(createLicenseMetricGroup());
			allMetricGroups.add(createDbOraclePerfomanceMetricGroup());
			allMetricGroups.add(createDbSqlServerPerfomanceMetricGroup());
			allMetricGroups.add(createDbMySQLPerfomanceMetricGroup());
			
			// Only dynamic groups present at build time are copied in here; later ones arrive
			// through metricGroupAdded.
			allMetricGroups.addAll(dynamicMetricGroups.values());

			return (Collection<T>) (Collection<?>) this.allMetricGroups;
		}
	}

	/**
	 * Creates the MetricGroup for all Oracle database performance measures
	 */
	public MetricGroupReference createDbOraclePerfomanceMetricGroup() {
		return (MetricGroupReference) dbOraclePerformanceMeasureGroup;
	}
	
	/**
	 * Creates the MetricGroup for all MS SQL Server database performance measures 
	 */
	public MetricGroupReference createDbSqlServerPerfomanceMetricGroup() {
		return (MetricGroupReference) dbSqlServerPerformanceMeasureGroup;
	}
	
	/**
	 * Creates the MetricGroup for all MySQL database performance measures 
	 */
	public MetricGroupReference createDbMySQLPerfomanceMetricGroup() {
		return (MetricGroupReference) mySQLPerformanceMeasureGroup;
	}
	
	/**
	 * returns all MetricGroups which are PathBased 
	 */
	public Collection<MetricGroupReferenceInterface> getPathBasedMetricGroups() {
		Collection<MetricGroupReferenceInterface> allMgroups = getAllMetricGroups();
		// The result is a new list drawn from both core and dynamic groups.
		Collection<MetricGroupReferenceInterface> pathBasedMgroups = New.ArrayList();
		for (MetricGroupReferenceInterface mgri : allMgroups) {
			if (mgri.isPathBased()) {
				pathBasedMgroups.add(mgri);
			}
		}
		return pathBasedMgroups;
	}

	/**
	 * Returns all metric groups for metrics that apply to the given platform.
	 * @param platformId The platform ID
	 * @return All metric groups that correspond to the given platform.
	 */
	public Collection<MetricGroupReferenceInterface> getMetricGroupsForPlatformId(int platformId) {
		Collection<MetricGroupReferenceInterface> c = new ArrayList<MetricGroupReferenceInterface>();
		for (MetricGroupReferenceInterface mgri : dynamicMetricGroups.values()) {
			MetricGroup mg = mgri.getDataObjectReadOnly();
			if (mg != null) {
				// Only dynamic groups are searched, and a group with no platform ids matches no
				// platform. platformId is boxed to Integer, so ids stored as another numeric type
				// never match.
				if (mg.getPlatformIds() != null && mg.getPlatformIds().size() > 0) {
					if (mg.getPlatformIds().contains(platformId)) {
						c.add(mgri);
					}
				}
			}
		}
		return c;
	}
	
	
	/**
	 * Returns all metric groups that belong to the given monitor type.
	 * @param monitorType The monitor type
	 * @return All metric groups that correspond to the given monitor type.
	 */
	@SuppressWarnings("unchecked")
	public <T extends MetricGroupReferenceInterface> Collection<T> getMetricGroupsForMonitorType(String monitorType) {
		synchronized (lock) {
			Collection<MetricGroupReferenceInterface> c = new ArrayList<MetricGroupReferenceInterface>();
			for (MetricGroupReferenceInterface mgri : dynamicMetricGroups.values()) {
				MetricGroup mg = mgri.getDataObjectReadOnly();
				if (mg != null) {
					// Only dynamic groups that have a data object and a monitor plugin id equal to
					// monitorType are returned. A null monitorType matches nothing.
					if (mgri.getMonitorPluginId() != null && mgri.getMonitorPluginId().equals(monitorType)) {
						c.add(mgri);
					}
				}
			}
			return (Collection<T>) (Collection<?>) c;
		}
	}
	
	/**
	 * Clears the map of dynamic metric groups.
	 */
	public void clearDynamicMetricGroups() {
		synchronized (lock) {
			this.dynamicMetricGroups.clear();
		}
	}
	
	/**
	 * Adds a metric group set change listener.
	 * @param listener The listener to be added.
	 */
	public void addMetricGroupSetChangeListener(MetricGroupSetChangeListener listener) {
		synchronized (lock) {
			this.metricGroupSetChangeListeners.add(listener);
		}
	}
	
	/**
	 * Removes a metric group set change listener.
	 * @param listener The listener to be removed.
	 */
	public void removeMetricGroupSetChangeListener(MetricGroupSetChangeListener listener) {
		synchronized (lock) {
			this.metricGroupSetChangeListeners.remove(listener);
		}
	}
	
	@Override
	public void metricGroupAdded(MetricGroupReferenceInterface mgri) {
		assert mgri != null;

		synchronized (lock) {
			// Every add, including a repeat of an existing group, gets a fresh random revision. A
			// changed revision only tells that the group set changed, not how.
			this.revision = UUID.randomUUID();
			
			if (dynamicMetricGroups.containsKey(mgri)) {
				logger.info("MetricGroup metric '" + mgri.getKeyId() + "' already exists, adding anyway.");
			}

			// The group is stored as both key and value. On a repeat, HashMap.put keeps the
			// original key object but replaces the value, which is why lookups read the value and
			// not the key.
			this.dynamicMetricGroups.put(mgri, mgri);
			
			// HashSet.add keeps an equal element that is already present, so the old entry is
			// removed first. Otherwise the set would keep the earlier group instance and its
			// earlier metrics.
			this.allMetricGroups.remove(mgri);
			this.allMetricGroups.add(mgri);
			
			for(MetricReferenceInterface mri : mgri.values()) {
				metrics.put(mri, mri);
			}

			
			// Listeners run on the calling thread while the lock is held. A listener may call back
			// into this factory on the same thread because Java monitors are reentrant. Other
			// threads block until every listener has returned.
			for (MetricGroupSetChangeListener mgscl : metricGroupSetChangeListeners) {
				mgscl.metricGroupAdded(mgri);
			}
		}
	}

	@Override
	public void metricGroupRemoved(MetricGroupReferenceInterface mgri) {
		synchronized (lock) {
			this.revision = UUID.randomUUID();
			
			MetricGroupReferenceInterface removed = this.dynamicMetricGroups.remove(mgri);
			
			// removed is null when mgri was not a dynamic group. HashSet.remove(null) then does
			// nothing, but the metric sweep and listener calls still run.
			this.allMetricGroups.remove(removed);
			
			// also remove all metrics that belong to this metric group
			Iterator<MetricReferenceInterface> it = metrics.keySet().iterator();
			// Removal goes through the iterator, because removing from metrics directly inside
			// this loop would throw ConcurrentModificationException. A metric is dropped when its
			// group reference equals mgri, whichever instance it holds.
			while (it.hasNext()) {
				MetricReferenceInterface mr = it.next();
				MetricReferenceInterface value = metrics.get(mr);
				if (value.getMetricGroupReference().equals(mgri)) {
					it.remove();
				}
			}

			// Listeners are told of the removal even when mgri was not registered as a dynamic
			// group.
			for (MetricGroupSetChangeListener mgscl : metricGroupSetChangeListeners) {
				mgscl.metricGroupRemoved(mgri);
			}
		}
	}
	
	public UUID getRevision() {
		synchronized (lock) {
			return this.revision;
		}
	}
	
	public void setRevision(UUID revision) {
		this.revision = revision;
	}
	
	/**
	 * Returns whether or not the metric group that is specified by the given reference is
	 * dynamic.
	 * 
	 * @param mgri used to determine if the metric group is dynamic
	 * @return <code>true</code> if the metric group if dynamic; <code>false</code> otherwise.
	 */
	public boolean isDynamicMetricGroupReference(MetricGroupReferenceInterface mgri) {

		// metric groups of monitor plugins are always dynamic
		if (mgri.getMonitorPluginId() != null)
			return true;
		
		// Outside monitor plugins, a group counts as core only when its key id equals one of the
		// groups checked below. Any group whose key id is not in this list is reported as dynamic.
		// Every listed core group must be non-null, so this check cannot run between clear() and
		// initCoreMetricGroups().
		String key = mgri.getKeyId();
		
		if (createApiMetricGroup().getKeyId().equals(key))
			return false;

		if (createDtdServerMetricGroup().getKeyId().equals(key))
			return false;

		if (createDtdFrontendMetricGroup().getKeyId().equals(key))
			return false;

		if (createDtdCollectorMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createDtdClientMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createDtdCollectorJobCenterMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createServerPerformanceMetricGroup().getKeyId().equals(key))
			return false;

		if (createExceptionMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createJdbcMetricGroup().getKeyId().equals(key))
			return false;

		if (createJmsMetricGroup().getKeyId().equals(key))
			return false;

		if (createJndiMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createViolationMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createVmMetricGroup().getKeyId().equals(key))
			return false;

		if (createJvmMetricGroup().getKeyId().equals(key))
			return false;

		if (createLoggingMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createMethodMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createMemoryMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createTransactionMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createTransactionGroupMetricGroup().getKeyId().equals(key))
			return false;

		if (createPurePathMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createProcessPerformanceMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createAvailabilityMetricGroup().getKeyId().equals(key))
			return false;

		if (createRmiMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createServletMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createWebserviceMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createWebserverMetricsGroup().getKeyId().equals(key))
			return false;
		
		if (createTierSubPathMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createEndUserVisitsMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createEndUserErrorsMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createEndUserPageActionMetricGroup().getKeyId().equals(key))
			return false;

		if (createEndUserStreamingMediaMetricGroup().getKeyId().equals(key))
			return false;

		if (createBrowserPerformanceGeneralMetricGroup().getKeyId().equals(key))
			return false;

		if (createBrowserPerformanceJavaScriptMetricGroup().getKeyId().equals(key))
			return false;

		if (createBrowserPerformanceNetworkMetricGroup().getKeyId().equals(key))
			return false;

		if (createBrowserPerformanceRenderingMetricGroup().getKeyId().equals(key))
			return false;

		if (createBrowserPerformanceServerMetricGroup().getKeyId().equals(key))
			return false;

		if (createCalculationMetricGroup().getKeyId().equals(key))
			return false;

		if (createErrorDetectionMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createMobileActionMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createMobileWebRequestResponseTimeMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createPhpErrorMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createPhpMetricGroup().getKeyId().equals(key))
			return false;
		
		if (createMobileErrorMetricGroup().getKeyId().equals(key))
			return false;

		return true;
	}

	@Override
	public void addDynamicMetricReference(MetricReferenceInterface mri) {
		// Metrics of core groups are ignored here; only groups classed as dynamic are tracked.
		// This path does not change the revision, does not touch allMetricGroups and does not
		// notify listeners.
		if (isDynamicMetricGroupReference(mri.getMetricGroupReference()) == false)
			return;
		
		synchronized (lock) {
			MetricGroupReferenceInterface mgri = this.dynamicMetricGroups.get(mri.getMetricGroupReference());
			
			// When the group is not yet known, the metric's own group reference becomes the stored
			// dynamic group. In this branch the metric is neither re-pointed nor put into the
			// group.
			if (mgri == null) {
				mgri = mri.getMetricGroupReference();
				this.dynamicMetricGroups.put(mgri, mgri);
			} else {
				// The metric is re-pointed to the stored group, so every metric of one group
				// shares a single group instance.
				mri.setMetricGroupReference(mgri);
				// add or replace the metric in the known dynamic metric group
				mgri.put(mri.getKeyId(), mri);
			}
			
			// addOrReplace locks the same monitor again, which Java allows because monitors are
			// reentrant.
			addOrReplace(mri);
		}
	}

	@Override
	public void addOrReplace(MetricReferenceInterface mref) {
		// A null reference is ignored. An equal one replaces the stored value while the original
		// key object stays.
		if (mref == null)
			return;
		
		synchronized (lock) {
			metrics.put(mref, mref);
		}
	}

	@Override
	public MetricReference resolve(String key, MementoInterface[] m, StatefulObjectCacheInterface soc) {
		// this method is not valid for this object, use 'getMetricByReference' instead
		throw new UnsupportedOperationException("MetricGroupFactory.resolve");
	}

	/**
	 * Resolves metric groups by key id against this factory and forwards additions to
	 * metricGroupAdded. As an inner class it always works on the enclosing factory's current
	 * fields.
	 */
	private class DefaultMetricGroupProvider implements MetricGroupProvider {

		/**
		 * A null group never matches, so lookups still return after clear(). keyId must be
		 * non-null.
		 */
		private boolean matchesKeyId(MetricGroupReferenceInterface mgri, String keyId) {
			return mgri != null && keyId.equals(mgri.getKeyId());
		}
		
		@Override
		public MetricGroupReferenceInterface getMetricGroup(String keyId) {
			assert keyId != null;
			
			// Core groups are checked first, so a dynamic group whose key id equals a core group's
			// is never returned here.
			if (matchesKeyId(apiMetricGroup, keyId)) {
				return apiMetricGroup;
			}
			
			if (matchesKeyId(dtdServerMetricGroup,keyId)) {
				return dtdServerMetricGroup;
			}

			if (matchesKeyId(dtdFrontendMetricGroup,keyId)) {
				return dtdFrontendMetricGroup;
			}

			if (matchesKeyId(dtdCollectorMetricGroup,keyId)) {
				return dtdCollectorMetricGroup;
			}

			if (matchesKeyId(dtdClientMetricGroup,keyId)) {
				return dtdClientMetricGroup;
			}
			
			if (matchesKeyId(dtdCollectorJobCenterMetricGroup,keyId)) {
				return dtdCollectorJobCenterMetricGroup;
			}
			
			if (matchesKeyId(serverPerformanceMetricGroup,keyId)) {
				return serverPerformanceMetricGroup;
			}

			if (matchesKeyId(exceptionMetricGroup,keyId)) {
				return exceptionMetricGroup;				
			}

			if (matchesKeyId(jdbcMetricGroup,keyId)) {
				return jdbcMetricGroup;
			}

			if (matchesKeyId(jmsMetricGroup,keyId)) {
				return jmsMetricGroup;
			}

			if (matchesKeyId(jndiMetricGroup,keyId)) {
				return jndiMetricGroup;
			}

			if (matchesKeyId(violationMetricGroup,keyId)) {
				return violationMetricGroup;
			}

			if (matchesKeyId(jvmMetricGroup,keyId)) {
				return jvmMetricGroup;
			}
			
			if (matchesKeyId(vmMetricGroup,keyId)) {
				return vmMetricGroup;
			}

			if (matchesKeyId(loggingMetricGroup,keyId)) {
				return loggingMetricGroup;
			}
			
			if (matchesKeyId(methodMetricGroup,keyId)) {
				return methodMetricGroup;
			}
			
			if (matchesKeyId(memoryMetricGroup,keyId)) {
				return memoryMetricGroup;
			}
			
			if (matchesKeyId(transactionMetricGroup,keyId)) {
				return transactionMetricGroup;
			}

			if (matchesKeyId(transactionGroupMetricGroup,keyId)) {
				return transactionGroupMetricGroup;
			}
			
			if (matchesKeyId(purePathMetricGroup,keyId)) {
				return purePathMetricGroup;
			}
			
			if (matchesKeyId(processPerformanceMetricGroup,keyId)) {
				return processPerformanceMetricGroup;
			}
			
			if (matchesKeyId(hostPerformanceMetricGroup,keyId)) {
				return hostPerformanceMetricGroup;
			}			
			
			if (matchesKeyId(webserverMetricsGroup,keyId)) {
				return webserverMetricsGroup;
			}
			
			if (matchesKeyId(availabilityMetricGroup,keyId)) {
				return availabilityMetricGroup;
			}
			
			if (matchesKeyId(rmiMetricGroup,keyId)) {
				return rmiMetricGroup;
			}
			
			if (matchesKeyId(servletMetricGroup,keyId)) {
				return servletMetricGroup;
			}
			
			if (matchesKeyId(webserviceMetricGroup,keyId)) {
				return webserviceMetricGroup;
			}
			
			if (matchesKeyId(tierSubPathMetricGroup,keyId)) {
				return tierSubPathMetricGroup;
			}
			
			if (matchesKeyId(endUserVisitsMetricGroup,keyId)) {
				return endUserVisitsMetricGroup;
			}

			if (matchesKeyId(endUserErrorsMetricGroup,keyId)) {
				return endUserErrorsMetricGroup;
			}

			if (matchesKeyId(endUserPageActionMetricGroup,keyId)) {
				return endUserPageActionMetricGroup;
			}			

			if (matchesKeyId(endUserStreamingMediaMetricGroup,keyId)) {
				return endUserStreamingMediaMetricGroup;
			}			

			if (matchesKeyId(browserPerformanceGeneralMetricGroup,keyId)) {
				return browserPerformanceGeneralMetricGroup;
			}	

			if (matchesKeyId(browserPerformanceJavaScriptMetricGroup,keyId)) {
				return browserPerformanceJavaScriptMetricGroup;
			}	

			if (matchesKeyId(browserPerformanceNetworkMetricGroup,keyId)) {
				return browserPerformanceNetworkMetricGroup;
			}	

			if (matchesKeyId(browserPerformanceRenderingMetricGroup,keyId)) {
				return browserPerformanceRenderingMetricGroup;
			}	

			if (matchesKeyId(browserPerformanceServerMetricGroup,keyId)) {
				return browserPerformanceServerMetricGroup;
			}	

			if (matchesKeyId(errorDetectionMetricGroup,keyId)) {
				return errorDetectionMetricGroup;
			}				

			if (matchesKeyId(calculationMetricGroup,keyId)) {
				return calculationMetricGroup;
			}
			
			if (matchesKeyId(mobileActionMeasureGroup,keyId)) {
				return mobileActionMeasureGroup;
			}
			
			if (matchesKeyId(phpErrorsMetricGroup,keyId)) {
				return phpErrorsMetricGroup;
			}
			if (matchesKeyId(phpMetricGroup,keyId)) {
				return phpMetricGroup;
			}
			if (matchesKeyId(mobileErrorsMetricGroup,keyId)) {
				return mobileErrorsMetricGroup;
			}

			if (matchesKeyId(licenseMetricGroup, keyId)) {
				return licenseMetricGroup;
			}
			
			if (matchesKeyId(dbOraclePerformanceMeasureGroup, keyId)) {
				return dbOraclePerformanceMeasureGroup;
			}
			
			if (matchesKeyId(dbSqlServerPerformanceMeasureGroup, keyId)) {
				return dbSqlServerPerformanceMeasureGroup;
			}
			
			if (matchesKeyId(mySQLPerformanceMeasureGroup, keyId)) {
				return mySQLPerformanceMeasureGroup;
			}
			
			// The probe carries only the key id, so it finds a stored group only when
			// MetricGroupReference equality and hash code depend on the key id alone. Null when no
			// dynamic group matches.
			MetricGroupReference mgr = new MetricGroupReference(keyId, null);
			
			return dynamicMetricGroups.get(mgr);
		}
		
		public void addMetricGroup(MetricGroupReference metricGroup)
		{
			metricGroupAdded(metricGroup);
		}

		public MetricGroupReference resolveMetricGroup(String key, MementoInterface[] m, StatefulObjectCacheInterface soc) {
			// this method is not valid for this object, use 'getMetricGroup' instead
			throw new UnsupportedOperationException("MetricGroupProvider.resolve");
		}

		/**
		 * Anything other than a MetricGroupReference fails with ClassCastException.
		 */
		public void addOrReplace(Object metricGroup) {
			addMetricGroup((MetricGroupReference) metricGroup);
		}


		@Override
		public Object resolve(String keyId, MementoInterface[] memento, StatefulObjectCacheInterface cache)
		{
			return resolveMetricGroup(keyId, memento, cache);
		}
	}
	
	public Collection<MetricGroupReferenceInterface> getDynamicMetricGroups() {
		synchronized (lock) {
			// A copy taken under the lock, so later changes to the factory do not show in it. The
			// group objects themselves are shared.
			return new ArrayList<MetricGroupReferenceInterface>( dynamicMetricGroups.keySet() );
		}
	}
	
	public Map<MetricReferenceInterface,MeasureReferenceInterface<?>> getMeasureTemplates() {
		synchronized (lock) {
			// A copy taken under the lock. Keys and template references are shared, so templates
			// handed out here are not cloned.
			return new HashMap<MetricReferenceInterface,MeasureReferenceInterface<?>>( measureTemplates );
		}
	}
	
	public RealtimeMetricPathAnalyzerInterface createRealtimeMetricAnalyzer(final SessionReference sessionReference, ApplicationConfig appConfig) {
		// This factory serves as the analyzer's metric provider, with a fresh MeasureCenter and
		// RTA config manager per call.
		RealtimeMetricPathAnalyzerInterface analyzer = RealtimeMetricAnalyzer.createPathMetricAnalyzer(null, null, new SystemIdAware() {
				
				@Override
				public String getSystemId() {
					// The session id is read on every getSystemId call, not captured when the
					// analyzer is created.
					return sessionReference.getUniqueSessionId();
				}
			},
			null,
			appConfig,
			new MeasureCenter(false),
			this,
			null,
			null,
			null,
			null,
			null,
			null,
			new DefaultRTAConfigManager(appConfig));
		
		return analyzer;
	}

	@Override
	public MetricGroupProvider getMetricGroupProvider() {
		return metricGroupProvider;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface soc) throws IllegalArgumentException {
		// The factory is registered on the cache under MetricProvider for the duration of this
		// restore and is removed once all children are read.
		soc.setAttribute(MetricProvider.class, this);

		synchronized (lock) {
			// Only dynamic groups are cleared. Metrics, templates and the cached set keep their
			// entries, and restored entries replace equal ones.
			dynamicMetricGroups.clear();

			// first restore all dynamic metric groups, here.
			MementoInterface[] mgrs = memento.getChildren("metricgroupref");
			if(mgrs != null && mgrs.length > 0) {
				for(MementoInterface mgr : mgrs) {
					MetricGroupReference metricGroupRef = soc.restoreObjectState(mgr, new MetricGroupReference());
					if(metricGroupRef != null) {
						// Each restored group goes through metricGroupAdded. The revision
						// therefore changes and listeners are notified once per group, and the
						// group's metrics are registered as well.
						metricGroupAdded(metricGroupRef);
					}
				}
			}

			MementoInterface[] metricRefs = memento.getChildren("metricref");
			if(metricRefs != null && metricRefs.length > 0) {
				for(MementoInterface metricRef : metricRefs) {
					// Restored metrics replace equal entries, including those just registered by
					// the groups above.
					MetricReference metricRefDeserialized = soc.restoreObjectState(metricRef, new MetricReference());
					if(metricRefDeserialized != null) {
						metrics.put(metricRefDeserialized, metricRefDeserialized);
					}
				}
			}

			// deserialize the measure references
			MementoInterface[] measures = memento.getChildren("measure");
			if(measures != null && measures.length > 0) {
				for(MementoInterface m : measures) {
					@SuppressWarnings("rawtypes")
					MeasureReference mr = MeasureSubscription.resolveMeasure(m, soc);
					if(mr != null) {
						Measure measure = mr.getDataObjectReadOnly();
						if(measure != null) {
							// Templates are keyed by the measure's own metric reference. A null
							// metric is logged and skipped in addMeasureTemplate, and a measure
							// with no data object is skipped silently.
							addMeasureTemplate(measure.getMetricReference(), mr);
						}
					}
				}
			}
			soc.removeAttribute(MetricProvider.class);
		}
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {

		memento.setVolatile(true);

		synchronized (lock) {
			// Core groups are not written as groups, only their metrics through the metrics map.
			// restoreState does not rebuild core groups either.
			if (dynamicMetricGroups != null && !dynamicMetricGroups.isEmpty()) {
				for (MetricGroupReferenceInterface mgr : dynamicMetricGroups.values()) {
					if (mgr != null) {
						cache.addMementoChild(memento, mgr);
					}
				}
			}

			if (metrics != null && !metrics.isEmpty()) {
				for (MetricReferenceInterface mr : metrics.values()) {
					if (mr != null) {
						cache.addMementoChild(memento, mr);
					}
				}
			}

			if (measureTemplates != null && !measureTemplates.isEmpty()) {
				for (MeasureReferenceInterface<?> mr : measureTemplates.values()) {
					if (mr != null) {
						cache.addMementoChild(memento, mr);
					}
				}
			}
		}
	}
	
	@Override
	public MetricGroupFactory clone() throws CloneNotSupportedException {
		// Object.clone copies references, so fields not reassigned below are shared with this
		// instance. These include lock, revision, measureTemplates, the listener list, the cached
		// allMetricGroups set and metricGroupProvider. The shared provider is an inner object of
		// this factory and still reads and updates this factory, not the clone.
		MetricGroupFactory mgf = (MetricGroupFactory) super.clone();
		
		synchronized (lock) {
			// The clone gets an empty metrics map that is filled only from the groups cloned
			// below. Metrics registered through addOrReplace that belong to none of those groups
			// are not carried over.
			if (this.metrics != null)
				mgf.metrics = new HashMap<MetricReferenceInterface, MetricReferenceInterface>();
			
			// Groups not assigned in this list keep the same reference as in this instance.
			mgf.apiMetricGroup = cloneMetricGroup(this.apiMetricGroup, mgf);
			mgf.dtdServerMetricGroup = cloneMetricGroup(this.dtdServerMetricGroup, mgf);
			mgf.dtdFrontendMetricGroup = cloneMetricGroup(this.dtdFrontendMetricGroup, mgf);
			mgf.dtdCollectorMetricGroup = cloneMetricGroup(this.dtdCollectorMetricGroup, mgf);
			mgf.dtdClientMetricGroup = cloneMetricGroup(this.dtdClientMetricGroup, mgf);
			mgf.dtdCollectorJobCenterMetricGroup = cloneMetricGroup(this.dtdCollectorJobCenterMetricGroup, mgf);
			mgf.serverPerformanceMetricGroup = cloneMetricGroup(this.serverPerformanceMetricGroup, mgf);
			mgf.exceptionMetricGroup = cloneMetricGroup(this.exceptionMetricGroup, mgf);
			mgf.jdbcMetricGroup = cloneMetricGroup(this.jdbcMetricGroup, mgf);
			mgf.jmsMetricGroup = cloneMetricGroup(this.jmsMetricGroup, mgf);
			mgf.jndiMetricGroup = cloneMetricGroup(this.jndiMetricGroup, mgf);
			mgf.violationMetricGroup = cloneMetricGroup(this.violationMetricGroup, mgf);
			mgf.jvmMetricGroup = cloneMetricGroup(this.jvmMetricGroup, mgf);
			mgf.vmMetricGroup = cloneMetricGroup(this.vmMetricGroup, mgf);
			mgf.loggingMetricGroup = cloneMetricGroup(this.loggingMetricGroup, mgf);
			mgf.methodMetricGroup = cloneMetricGroup(this.methodMetricGroup, mgf);
			mgf.memoryMetricGroup = cloneMetricGroup(this.memoryMetricGroup, mgf);
			mgf.transactionMetricGroup = cloneMetricGroup(this.transactionMetricGroup, mgf);
			mgf.transactionGroupMetricGroup = cloneMetricGroup(this.transactionGroupMetricGroup, mgf);
			mgf.purePathMetricGroup = cloneMetricGroup(this.purePathMetricGroup, mgf);
			mgf.processPerformanceMetricGroup = cloneMetricGroup(this.processPerformanceMetricGroup, mgf);
			mgf.webserverMetricsGroup = cloneMetricGroup(this.webserverMetricsGroup, mgf); 
			mgf.rmiMetricGroup = cloneMetricGroup(this.rmiMetricGroup, mgf);
			mgf.servletMetricGroup = cloneMetricGroup(this.servletMetricGroup, mgf);
			mgf.webserviceMetricGroup = cloneMetricGroup(this.webserviceMetricGroup, mgf);
			mgf.tierSubPathMetricGroup = cloneMetricGroup(this.tierSubPathMetricGroup, mgf);
			mgf.endUserVisitsMetricGroup = cloneMetricGroup(this.endUserVisitsMetricGroup, mgf);
			mgf.endUserErrorsMetricGroup = cloneMetricGroup(this.endUserErrorsMetricGroup, mgf);
			mgf.endUserPageActionMetricGroup = cloneMetricGroup(this.endUserPageActionMetricGroup, mgf);
			mgf.endUserStreamingMediaMetricGroup = cloneMetricGroup(this.endUserStreamingMediaMetricGroup, mgf);
			mgf.availabilityMetricGroup = cloneMetricGroup(this.availabilityMetricGroup, mgf); 
			mgf.browserPerformanceGeneralMetricGroup = cloneMetricGroup(this.browserPerformanceGeneralMetricGroup, mgf);
			mgf.browserPerformanceJavaScriptMetricGroup = cloneMetricGroup(this.browserPerformanceJavaScriptMetricGroup, mgf);
			mgf.browserPerformanceNetworkMetricGroup = cloneMetricGroup(this.browserPerformanceNetworkMetricGroup, mgf);
			mgf.browserPerformanceRenderingMetricGroup = cloneMetricGroup(this.browserPerformanceRenderingMetricGroup, mgf);
			mgf.browserPerformanceServerMetricGroup = cloneMetricGroup(this.browserPerformanceServerMetricGroup, mgf);
			mgf.errorDetectionMetricGroup = cloneMetricGroup(this.errorDetectionMetricGroup, mgf);
			mgf.calculationMetricGroup =  cloneMetricGroup(this.calculationMetricGroup, mgf);
			mgf.mobileActionMeasureGroup = cloneMetricGroup(this.mobileActionMeasureGroup, mgf);
			mgf.mobileErrorsMetricGroup = cloneMetricGroup(this.mobileErrorsMetricGroup, mgf);
			mgf.phpErrorsMetricGroup = cloneMetricGroup(this.phpErrorsMetricGroup, mgf);
			mgf.phpMetricGroup = cloneMetricGroup(this.phpMetricGroup, mgf);
			mgf.hostPerformanceMetricGroup = cloneMetricGroup(this.hostPerformanceMetricGroup, mgf);
			mgf.licenseMetricGroup = cloneMetricGroup(this.licenseMetricGroup, mgf);
			mgf.dbOraclePerformanceMeasureGroup = cloneMetricGroup(this.dbOraclePerformanceMeasureGroup, mgf);
			
			
			if (this.dynamicMetricGroups != null) {
				mgf.dynamicMetricGroups = new HashMap<MetricGroupReferenceInterface, MetricGroupReferenceInterface>(); 
				for (MetricGroupReferenceInterface mgri : this.dynamicMetricGroups.keySet()) {	// iterate only over keys, we need to "clone"
					// Each dynamic group is cloned and stored as its own key and value. The
					// metrics listed by the cloned group are what the clone's map receives.
					MetricGroupReferenceInterface mgri2 = (MetricGroupReference) mgri.clone();
					mgf.dynamicMetricGroups.put(mgri2, mgri2);
					
					for (MetricReferenceInterface mri : mgri2.values()) {
						mgf.metrics.put(mri, mri);
					}
				}

			}
		}
		
		return mgf;
	}
	
	/**
	 * Clones the given {@link MetricGroupReference} and adds all its metrics to the map of
	 * metrics of the given factory instance.
	 */
	private MetricGroupReferenceInterface cloneMetricGroup(MetricGroupReferenceInterface mgri, MetricGroupFactory mgf) {
		assert mgf != null;
		
		if (mgri == null)
			return null;
		
		// The metrics listed by the cloned group are registered in the target map. Nothing is
		// registered when the target has no metrics map.
		MetricGroupReferenceInterface metricGroupClone = (MetricGroupReference) mgri.clone();
		
		for(MetricReferenceInterface metric : metricGroupClone.values()) {
			if (mgf.metrics != null)	// only when the target factory has a metrics map
				mgf.metrics.put(metric, metric);
		}
		
		return metricGroupClone;
	}
	
	/**
	 * Returns a copy of the map of metrics.
	 * @return The metrics.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map<MetricReference,MetricReference> getMetrics() {
		synchronized (lock) {
		// A copy taken under the lock. The metric references inside it are shared with the
		// factory.
		return new HashMap( metrics );
		}
	}
	
	/**
	 * Clears the factory.
	 */
	public void clear() {
		synchronized (lock) {
			// Measure templates, listeners and the revision survive a clear. allMetricGroups is
			// reset so the next getAllMetricGroups call rebuilds it. Call initCoreMetricGroups
			// before that, or the core entries are null.
			this.metrics.clear();

			this.allMetricGroups = null;
			this.apiMetricGroup = null;
			this.dtdServerMetricGroup = null;
			this.dtdCollectorMetricGroup = null;
			this.dtdClientMetricGroup = null;
			this.dtdCollectorJobCenterMetricGroup = null;
			this.serverPerformanceMetricGroup = null;
			this.exceptionMetricGroup = null;
			this.jdbcMetricGroup = null;
			this.jmsMetricGroup = null;
			this.jndiMetricGroup = null;
			this.violationMetricGroup = null;
			this.jvmMetricGroup = null;
			this.vmMetricGroup = null;
			this.loggingMetricGroup = null;
			this.methodMetricGroup = null;
			this.memoryMetricGroup = null;
			this.transactionMetricGroup = null;
			this.transactionGroupMetricGroup = null;
			this.purePathMetricGroup = null;
			this.processPerformanceMetricGroup = null;
			this.rmiMetricGroup = null;
			this.servletMetricGroup = null;
			this.webserviceMetricGroup = null;
			this.webserverMetricsGroup = null;
			this.endUserPageActionMetricGroup = null;
			this.tierSubPathMetricGroup = null;
			this.endUserVisitsMetricGroup = null;
			this.endUserErrorsMetricGroup =  null;
			this.endUserStreamingMediaMetricGroup =  null;
			this.availabilityMetricGroup = null;
			this.browserPerformanceGeneralMetricGroup = null;
			this.browserPerformanceJavaScriptMetricGroup = null;
			this.browserPerformanceNetworkMetricGroup = null;
			this.browserPerformanceRenderingMetricGroup = null;
			this.browserPerformanceServerMetricGroup = null;
			this.errorDetectionMetricGroup = null;
			this.calculationMetricGroup = null;
			this.mobileActionMeasureGroup = null;
			this.mobileErrorsMetricGroup = null;
			this.phpErrorsMetricGroup = null;
			this.phpMetricGroup = null;
			this.licenseMetricGroup = null;
			this.dbOraclePerformanceMeasureGroup = null;
			this.dbSqlServerPerformanceMeasureGroup = null;
			this.mySQLPerformanceMeasureGroup = null;
			
			this.dynamicMetricGroups = new HashMap<MetricGroupReferenceInterface, MetricGroupReferenceInterface>();
		}
	}

	public void setLogMissingMetrics(boolean logMissingMetrics) {
		this.logMissingMetrics  = logMissingMetrics;
	}

	@Override
	public boolean isLogMissingMetrics() {
		return this.logMissingMetrics;
	}

}
