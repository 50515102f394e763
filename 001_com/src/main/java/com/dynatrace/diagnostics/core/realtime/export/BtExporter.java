/*
 * Turns business transaction results into export records and sends them in bulk as serialized
 * protobuf messages over HTTP. offer builds a VisitBtExport, UserActionBtExport or
 * PurePathBtExport from the transaction's splittings and measurements, choosing by the runtime
 * type of tagReference, and puts it into a BulkedQueue. A single daemon ExporterThread polls whole
 * bulks and merges records that BtKeyComparator rates equal into one BusinessTransaction message
 * carrying many occurrences. It then posts the bytes through whatever HttpExporter is current.
 * applyConfig must run before anything leaves the server: it sets the bulk size, creates the
 * HttpExporter and starts the thread, or on disable stops the thread and empties the queue.
 */
package com.dynatrace.diagnostics.core.realtime.export;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.datacenter.EndUserRootPath;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuNavigationTimingNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.global.ServiceContext;
import com.dynatrace.diagnostics.global.StaticMeasureKey;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.server.interfaces.ServerBtExportConfig;
import com.dynatrace.diagnostics.server.shared.Localizer;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.BusinessTransactionData;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionConfigInterface;
import com.dynatrace.diagnostics.types.purepath.TransactionDataConfigInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.modern.PathIdStringParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public final class BtExporter {

	/**
	 * Records per bulk until applyConfig replaces it with the configured bulk size.
	 */
	static final int BULK_SIZE = 500;
	
	/**
	 * Maximum number of full bulks that may wait in the queue, read once at class initialization
	 * with a default of 10; a non-numeric property value makes Integer.parseInt throw and class
	 * initialization fail.
	 */
	static final int btQueueSize = Integer.parseInt(System.getProperty("com.dynatrace.diagnostics.server.realtime.btExport.queueSize", "10"));

	private static final Logger logger = Logger.getLogger(BtExporter.class.getName());
	
	/**
	 * Shared empty arrays for transactions without splittings or measures, so such records
	 * allocate no arrays of their own.
	 */
	private final String[] emptyStrings = new String[0];
	private final double[] emptyDoubles = new double[0];

	private final BulkedQueue<BaseBtExport> queue;
	
	private volatile HttpExporter httpExporter;
	private volatile boolean exportEnabled;
	
	/**
	 * Set when the queue rejects a record; together with queue.isFull it lets offer skip building
	 * records while the queue stays full.
	 */
	private boolean lastOfferRejected = false;
	
	private static final Comparator<BaseBtExport> KEY_COMPARATOR = new BtKeyComparator();
	
	/**
	 * Reads the BtExport.proto resource line by line and joins the lines with
	 * ClientConstants.CRLF_OS_INDEPENDENT; any failure, including a missing resource (a null
	 * stream fails when the reader is built), is logged and yields null.
	 */
	public static String getProtobufDefinition() {
		BufferedReader reader = null;
		try {
			InputStream inputStream = BtExporter.class.getClassLoader().getResourceAsStream("com/dynatrace/diagnostics/core/realtime/export/BtExport.proto");
			reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();
			
			String line;
			while((line = reader.readLine()) != null) {
				stringBuilder.append(line).append(ClientConstants.CRLF_OS_INDEPENDENT);
			}
			return stringBuilder.toString();
		} catch(Exception ex) {
			logger.log(Level.WARNING, "Exception retrieving btexport protobuf definition", ex);
		} finally {
			IOUtils.closeQuietly(reader);
		}	
		return null;
	}
	
	/**
	 * The singleton and the reference to the running export thread live here; EXPORTER_THREAD is
	 * null whenever no thread is running.
	 */
	private static final class Holder { // lazily initialized on first access
		private static final BtExporter INSTANCE = new BtExporter();
		private static final AtomicReference<ExporterThread> EXPORTER_THREAD = new AtomicReference<ExporterThread>();
		
	}
	
	private BtExporter() {
		logger.info("initializing business transaction exporter");
		queue = new BulkedQueue<BaseBtExport>(BULK_SIZE, btQueueSize);	
	}
	
	
	public static BtExporter getInstance() {
		return Holder.INSTANCE;
	}
	
	/**
	 * Returns true only when the record was accepted by the queue; a null transaction, a null
	 * name, a record that cannot be built, a build exception or a queue rejection all give false.
	 */
	public boolean offer(final String serverName, final Object tagReference, final BusinessTransactionData businessTransaction) {
		
		if(businessTransaction == null) {
			return false;
		}
		// After a rejection, buildRecord is skipped entirely while the queue is still full, so a
		// blocked exporter does not cost record-building work for every transaction.
		if(lastOfferRejected && queue.isFull()) {
			return false;
		}
		if(businessTransaction.getName() == null) {
			return false;
		}
		
		final BaseBtExport record;
		try {
			record = buildRecord(serverName, tagReference, businessTransaction);
		} catch(Exception ex) {
			logger.log(Level.WARNING, "Exception preparing BT Export", ex);
			return false;
		}
		if(record == null) {
			return false;
		}
		// The flag is cleared on the next success, so the early exit above applies only between a
		// rejection and the next accepted record.
		if(queue.offer(record)) {
			lastOfferRejected = false;
			return true;
		} else {
			lastOfferRejected = true;
			return false;
		}
	}
	
	/**
	 * Validates the splittings against the config before building anything: a config with 2 groups
	 * and a transaction with 1 splitting (or none) gives null, so the transaction is not exported.
	 * With no splittings and 0 groups, both grouping arrays are empty.
	 */
	private BaseBtExport buildRecord(final String serverName, final Object tagReference, final BusinessTransactionData businessTransaction) {
		
		final TransactionConfigInterface tc = businessTransaction.getTransactionConfigInstance().getTransactionConfig();
		if(tc == null) {
			return null;
		}
		
		// fill in splittings and measures
		String[] groupingKeys;
		String[] groupingValues = businessTransaction.getSplittings();
		
		if(groupingValues == null) {
			if(tc.getNrOfGroups() > 0) {
				return null;
			} else {
				groupingKeys = emptyStrings;
				groupingValues = emptyStrings;
			}
		} else {
			if(groupingValues.length != tc.getNrOfGroups()) {
				if(logger.isLoggable(Level.FINE)) {
					logger.fine("number of splittings doesn't match config for: '" + businessTransaction.getName() + "'");
				}
				return null;
			}
			groupingKeys = collectGroupKeys(tc);
		}
		
		String[] keys;
		double[] values;
		final int numMeasures;
		// Raw cast: the map is used with measure references as keys and Double values.
		final Map<MeasureReferenceInterface<?>, Double> measurements = (Map) businessTransaction.getMeasurements();
		
		if(measurements == null || measurements.isEmpty()) {
			keys = emptyStrings;
			values = emptyDoubles;
			numMeasures = 0;
		} else {
			// Arrays are sized for every measurement, but fillMeasurements may keep fewer;
			// numMeasures says how many leading slots are valid, and the remaining slots stay null
			// and 0.
			keys = new String[measurements.size()];
			values = new double[keys.length];
			numMeasures = fillMeasurements(tc, keys, values, measurements);
			// When every measure was filtered out, the shared empty arrays replace the allocated
			// ones.
			if(numMeasures == 0) {
				keys = emptyStrings;
				values = emptyDoubles;
			}
		}
		
		return createRecord(tc, tagReference, businessTransaction.getName(), serverName, keys, values, numMeasures, groupingKeys, groupingValues);
	}
	
	/**
	 * Copies key id and value of each kept measurement into the arrays in map iteration order and
	 * returns how many it kept. For example, in the SERVER context, a map holding the PurePaths
	 * response time and one other measure yields 1, with that other measure in slot 0. A null
	 * Double value fails on unboxing, and offer catches that.
	 */
	private int fillMeasurements(final TransactionConfigInterface tc, final String[] keys, final double[] values, final Map<MeasureReferenceInterface<?>, Double> measurements) {
		
		int numMeasures = 0;
		final ServiceContext context = tc.getServiceContext();
		
		for(Map.Entry<MeasureReferenceInterface<?>, Double> next : measurements.entrySet()) {
			
			final MeasureReferenceInterface<?> ref = next.getKey();
			final String metricId = ref.getMetricKeyId();
			final String groupId = ref.getMetricGroupKeyId();
			
			// exclude redundant response time measures; other contexts than server, end user and visit export no measures
			if(context == ServiceContext.SERVER && ("PurePath Response Time".equals(metricId) && "PurePaths".equals(groupId))) {
				continue;
			} else if(context == ServiceContext.END_USER && ("Page Action PurePath Response Time".equals(metricId) && "Page Actions".equals(groupId))) {
				continue;
			} else if(context != ServiceContext.SERVER && context != ServiceContext.END_USER && context != ServiceContext.VISIT){
				continue;
			}
			
			keys[numMeasures] = ref.getKeyId();
			values[numMeasures] = next.getValue();
			numMeasures++;
		}
		
		return numMeasures;
	}
	
	/**
	 * Collects the measure key ids of the data configs whose function is group, in list order. The
	 * array has tc.getNrOfGroups() slots: more group configs than that overflow the array, and the
	 * exception reaches offer; fewer leave trailing nulls.
	 */
	private String[] collectGroupKeys(final TransactionConfigInterface tc) {
		String[] groupingKeys = new String[tc.getNrOfGroups()];
		int index = 0;
		final List<?> configs = tc.getTransactionDataConfigs();
		
		// indexed access for ArrayList, iterator otherwise
		if(configs instanceof ArrayList<?>) {
			
			for(int i = 0, size = configs.size(); i < size; i++) {
				
				final TransactionDataConfigInterface dataConfig = (TransactionDataConfigInterface) configs.get(i);
				
				if(dataConfig.getFunction() == TransactionDataConfigInterface.FunctionType.group) {
					groupingKeys[index++] = dataConfig.getMeasureReference().getKeyId();
				}
			}
		} else {
			for(final TransactionDataConfigInterface dataConfig : (List<TransactionDataConfigInterface>) configs) {
				if(dataConfig.getFunction() == TransactionDataConfigInterface.FunctionType.group) {
					groupingKeys[index++] = dataConfig.getMeasureReference().getKeyId();
				}
			}
		}
		return groupingKeys;
	}
	
	/**
	 * Picks the record type by the runtime type of tagReference, testing Visit first, then
	 * EndUserRootPath, then RootExecPath. Visit records are never marked failed and carry no
	 * performance metrics; the other two take errorFailingTransactionDetected as their failed
	 * flag.
	 */
	private BaseBtExport createRecord(
			final TransactionConfigInterface tc,
			final Object tagReference, 
			final String btName,
			final String serverName,
			final String[] keys, 
			final double[] values,
			final int numMeasures,
			final String[] groupingKeys,
			final String[] groupingValues
	) {
		
		
		
		if(tagReference instanceof Visit) {
			final Visit visit = (Visit) tagReference;
			final long start = visit.getStart();
	
			return new VisitBtExport(			
				btName,
				serverName, 
				visit.getApplicationName(),
				start, 
				// endTime
				start + visit.getDuration(),
				keys, 
				values,
				numMeasures,
				groupingKeys,
				groupingValues,
				false,
				visit.getVisitID(),
				visit.isConverted(),
				visit.getUsername(),
				visit.getApdex(),
				buildVisitMeta(visit)
			);
		} else {
			
			final PerformanceMetrics performanceMetrics;
			// Performance metrics are built only when the transaction config asks for them;
			// otherwise the record carries null and the thread writes no duration fields.
			if(tc.isExportIncludePerformanceData()) {
				performanceMetrics = buildPerformanceMetrics(tagReference);
			} else {
				performanceMetrics = null;
			}
			
			if(tagReference instanceof EndUserRootPath) {
				
				final EndUserRootPath euRootPath = (EndUserRootPath) tagReference;
				
				String clickPath = null;
				String actionName = null;
				EuActionNodeAttachment euActionNodeAttachment = null;
				EuNavigationTimingNodeAttachment navTimingAttachment = null;
				
				// Without a first node, or without an action attachment, action name and URL stay
				// null and the timing snapshot is built from null attachments.
				final ProcessibleExecPathNode firstNode = euRootPath.getFirstNode();
				if(firstNode != null) {
					euActionNodeAttachment = firstNode.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
					navTimingAttachment = firstNode.getFirstNodeAttachment(EuNavigationTimingNodeAttachment.TYPE);
					if(euActionNodeAttachment != null) {
						actionName = euActionNodeAttachment.getName();
						clickPath = euActionNodeAttachment.getUrl();
					}
				}
				
				final String sessionId = euRootPath.getPathIdentifier().getSessionId();
				final boolean errorFailingTransactionDetected = euRootPath.isPurePathErrorFailingUEMActionDetected();
				
				return new UserActionBtExport(			
					btName,
					serverName, 
					ApplicationNameBeautifier.getApplicationName((RootExecPathInterface) euRootPath),
					euRootPath.getPurePathStartTime(),
					keys, 
					values,
					numMeasures,
					groupingKeys,
					groupingValues,
					errorFailingTransactionDetected,
					euRootPath.getTagId(),
					euRootPath.getAgentId(),
					sessionId,
					tc.isExportIncludeSessionReference(),
					euRootPath.getVisitId(),
					actionName,
					clickPath,
					euRootPath.getPurePathResponseTime(),
					performanceMetrics,
					new NodeTimingSnapshot(euActionNodeAttachment, navTimingAttachment)
				);
			} else if(tagReference instanceof RootExecPath) {
				final RootExecPath rootExecPath = (RootExecPath) tagReference;
				final String sessionId = rootExecPath.getPathIdentifier().getSessionId();
				final boolean errorFailingTransactionDetected = rootExecPath.isErrorFailingTransactionDetected();

				return new PurePathBtExport(
					btName,
					serverName,
					ApplicationNameBeautifier.getApplicationName((RootExecPathInterface) rootExecPath),
					rootExecPath.getPurePathStartTime(),
					keys, 
					values,
					numMeasures,
					groupingKeys,
					groupingValues,
					errorFailingTransactionDetected,
					rootExecPath.getTagId(),
					rootExecPath.getAgentId(),
					sessionId,
					tc.isExportIncludeSessionReference(),
					rootExecPath.getPurePathResponseTime(),
					rootExecPath.getVisitId(),
					performanceMetrics
				);
			
			} else {
				// A null tagReference matches no branch and fails here on getClass(); offer
				// catches that. An unknown type yields null, so offer returns false.
				logger.warning("Cannot export BT with unknown base: " + tagReference.getClass().getName());
				return null;
			}
		}
	}

	/**
	 * Copies the six durations of a RootExecPath; any other type yields null, and the assert fails
	 * when assertions are enabled.
	 */
	private PerformanceMetrics buildPerformanceMetrics(final Object tagReference) {
		if(tagReference instanceof RootExecPath) {
			final RootExecPath rep = (RootExecPath) tagReference;
			return new PerformanceMetrics(rep.getDuration(), rep.getCPUDuration(), rep.getSyncDuration(), rep.getWaitDuration(), rep.getSuspensionDuration(), rep.getExecDuration());
		} else {
			assert false;
			return null;
		}
	}
	
	/**
	 * Collects the converted-by measure key ids in list order, using the shared empty array when
	 * there are none, and snapshots the visit's counters, client IP, meta info and location into
	 * one object.
	 */
	private VisitMetaSnapshot buildVisitMeta(final Visit visit) {
		
		String[] converted;
		
		final List<StaticMeasureKey> measures = visit.getConvertedByMeasures();
		if(measures == null || measures.isEmpty()) {
			converted = emptyStrings;
		} else {
			int i = 0;
			converted = new String[measures.size()];
			for(StaticMeasureKey next : measures) {
				converted[i++] = next.getMeasureKeyId();
			}
		}
		
		return new VisitMetaSnapshot(
			visit.getNumPageViewsAndActions(), 
			visit.getClientIP(), 
			visit.getNumFailedActions(), 
			visit.getNumBrowserErrors(), 
			visit.isLastActionFailed(),
			visit.isBounce(),
			converted,
			visit.getMetaInfo(),
			visit.getLocation()
		);
	}
	
	/**
	 * Synchronized so that two config updates cannot both see no thread and start two. On enable,
	 * the new HttpExporter is stored before a new thread starts; an already running thread keeps
	 * going and reads the new exporter and server name for its next batch. On disable, bulk size 0
	 * makes BulkedQueue.offer reject every record, and clear drops everything already waiting.
	 */
	public synchronized void applyConfig(final ServerBtExportConfig config, final int serverId, final String serverName) {
		
		final ExporterThread exporterThread = Holder.EXPORTER_THREAD.get();
		if(config.isExportEnabled()) {
			queue.setBulkSize(config.getBulkSize());
			if(exporterThread != null) {
				exporterThread.setServerName(serverName);
			}
			httpExporter = new HttpExporter(new HttpExportConfig(config.getUrl(), config.isAllowUntrustedSSL(), config.isUseAuthentication(), config.getAuthenticationUser(), config.getAuthenticationPassword()));
			if(exporterThread == null) {
				final ExporterThread newThread = new ExporterThread(serverId, serverName);
				newThread.start();
				Holder.EXPORTER_THREAD.set(newThread);
				logger.info("BT export thread started");
			}
			exportEnabled = true;
			logger.info("BT export enabled");
		} else {
			exportEnabled = false;
			stopThread(exporterThread);
			logger.info("BT export disabled");
			queue.setBulkSize(0);
			queue.clear();
		}
	}
	
	/**
	 * The interrupt wakes a thread blocked in queue.poll so it sees the stop flag. Clearing the
	 * reference lets the next enabling applyConfig start a fresh thread. The call does not wait
	 * for the thread to end.
	 */
	private void stopThread(final ExporterThread exporterThread) {
		if(exporterThread != null) {
			exporterThread.stopRequested = true;
			exporterThread.interrupt();
			Holder.EXPORTER_THREAD.set(null);
		}
	}
	
	public boolean isExportEnabled() {
		return exportEnabled;
	}
	
	/**
	 * Replaces the exporter that the thread uses for its next batch.
	 */
	void setHttpExporter(final HttpExporter httpExp) {
		httpExporter = httpExp;
	}
	
	/**
	 * Builds a record as offer would, but without the full-queue check and without queueing it.
	 */
	BaseBtExport createRecordCopy(final String serverName, final Object tagReference, final BusinessTransactionData businessTransaction) {
		return buildRecord(serverName, tagReference, businessTransaction);
	}
	
	/**
	 * Stops the thread and then waits in join until its run loop has ended.
	 */
	void stopExporterThread() throws InterruptedException {
		final ExporterThread exporterThread = Holder.EXPORTER_THREAD.get();
		stopThread(exporterThread);
		exporterThread.join();
	}
	
	void clearQueue() {
		queue.clear();
	}
	
	/**
	 * Same as createRecordCopy: builds a record without queueing it.
	 */
	BaseBtExport createRecordForTest(final String serverName, final Object tagReference, final BusinessTransactionData businessTransaction) {
		return buildRecord(serverName, tagReference, businessTransaction);
	}
	
	/**
	 * returns the current connection status.
	 * Only the status is measured. No data is exported.
	 * 
	 * @return current connection status or the status of the httpExport config
	 */
	public ConnectionStatusResponse getBtExportStatus(final HttpExportConfig config) {
		
		// With no config, reports the status of the last real export, or UNKNOWN with -1 when no
		// exporter has been configured yet; with a config, it sends a test message.
		if(config == null) {
			return httpExporter != null ? httpExporter.getLastExportStatus() : new ConnectionStatusResponse(ConnectionStatusResponse.ConnectionState.UNKNOWN, null, -1);
		}
		return testConnection(config);
	}
	
	/**
	 * Posts an empty BusinessTransactions message with lostTransactions set to 0 through a
	 * separate HttpExporter, so the live exporter and its last status are left as they were.
	 */
	private ConnectionStatusResponse testConnection(final HttpExportConfig config) {
		
		BtExport.BusinessTransactions.Builder builder = BtExport.BusinessTransactions.newBuilder();
		builder.setLostTransactions(0);
		final HttpExporter exporter = new HttpExporter(config);
		exporter.doExport(builder.build().toByteArray());
		return exporter.getLastExportStatus();
		
	}
	
	
	/**
	 * Daemon thread that does not keep the JVM alive. sensorId is the serverId given to
	 * applyConfig and goes into each PurePath id this thread builds.
	 */
	private final class ExporterThread extends Thread {
		
		/**
		 * Both flags are read through getValue on every batch, so changing them takes effect
		 * without a restart.
		 */
		private final DebugFlag debugFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.debugBtExport", false);
		private final DebugFlag exportSystemProfileFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.btexport.exportSystemProfile", true);
		
		private final int sensorId;
		private volatile String serverName;	// may be changed by config updates
		
		private volatile boolean stopRequested = false;		

		ExporterThread(final int sensorId, final String serverName) {
			super("TransactionExporterThread");
			this.sensorId = sensorId;
			this.serverName = serverName;
			setDaemon(true);
		}

		@Override
		public void run() {
			
			// The loop ends only through stopRequested, which stopThread or an interruption sets.
			while(!stopRequested) {
				try {	
					// Returns a full bulk as soon as one is queued, or after 60 seconds the
					// partial bulk, which may be empty.
					final List<BaseBtExport> exports = queue.poll(60L, TimeUnit.SECONDS);
					
					if(exports == null || exports.isEmpty()) {
						if(debugFlag.getValue()) {
							logger.info("no data to export");
						}
						continue;
					}
					
					final boolean exportSystemProfile = exportSystemProfileFlag.getValue();
					
					final int numExports = exports.size();
					// Records that KEY_COMPARATOR rates equal share one builder. For example,
					// three records with the same profile, name, application, dimension names and
					// measure names become one BusinessTransaction with three occurrences.
					final Map<BaseBtExport, BtExport.BusinessTransaction.Builder> btMap = new TreeMap<BaseBtExport, BtExport.BusinessTransaction.Builder>(KEY_COMPARATOR);

					final BtExport.BusinessTransactions.Builder btsBuilder = BtExport.BusinessTransactions.newBuilder();

					for(int i = 0; i < numExports; i++) {
						
						final BaseBtExport nextBt = exports.get(i);
						
						BtExport.BusinessTransaction.Builder nextBtBuilder = btMap.get(nextBt);
						if(nextBtBuilder == null) {
							// The first record of a key defines the transaction header: localized
							// name, application, optional system profile, type, the first
							// numMeasures measure names and all dimension names.
							nextBtBuilder = 
								btsBuilder
								.addBusinessTransactionsBuilder()
								.setName(Localizer.getLocalizedBusinessTransactionName(nextBt.btName))
								.setApplication(nextBt.applicationName);
							if(exportSystemProfile) {
								nextBtBuilder.setSystemProfile(nextBt.systemProfile);
							}
							nextBtBuilder.setType(nextBt.getType());
	
							// add Measure names
							for(int j= 0; j < nextBt.numMeasures; j++) {
								nextBtBuilder.addMeasureNames(Localizer.getLocalizedMeasureName(nextBt.measureNames[j]));
							}
							for(String groupName : nextBt.dimensionNames) {
								nextBtBuilder.addDimensionNames(Localizer.getLocalizedMeasureName(groupName));
							}
							
							btMap.put(nextBt, nextBtBuilder);
						}
						appendOccurrence(nextBtBuilder, nextBt);
					}

					// The server name is read per batch, so a name set by applyConfig applies from
					// the next batch on.
					btsBuilder.setServerName(serverName);
					
					final byte[] toExport = btsBuilder.build().toByteArray();
					
					if(debugFlag.getValue() && logger.isLoggable(Level.INFO)) {
						logger.log(Level.INFO, "Exporting " + numExports + " Business Transactions (" + btMap.size() + " different). Data size is " + toExport.length + " bytes");
					}
					if(toExport.length > 0) {
						// Reads the volatile exporter field at send time, so a new config's URL
						// and credentials apply to the next batch.
						httpExporter.doExport(toExport);
					}
					
				} catch(InterruptedException ex) {
					if(debugFlag.getValue()) {
						logger.log(Level.INFO, "BTExporter thread interrupted.");
					}
					stopRequested = true;
					
				} catch(Exception ex) {
					logger.log(Level.WARNING, "Exception running bulked processing", ex);
				}
			}
		}
		
		private void setServerName(final String serverName) {
			this.serverName = serverName;
		}
		
		/**
		 * Builds one occurrence. It sets the start time, then performance if present, then
		 * type-specific fields, then the visit id unless it is -1, then the dimension values and
		 * the first numMeasures measure values, in the order of the names in the header.
		 */
		private void appendOccurrence(final BtExport.BusinessTransaction.Builder builder, final BaseBtExport nextExport) {
			
			final BtExport.BtOccurrence.Builder occurrence = BtExport.BtOccurrence.newBuilder();
			occurrence.setStartTime(nextExport.startTime);
			
			if(nextExport.performance != null) {
				appendPerformance(nextExport, occurrence);
			}
			
			if(nextExport instanceof VisitBtExport) {
				final VisitBtExport nextVisit = (VisitBtExport) nextExport;
				occurrence.setEndTime(nextVisit.endTime);
				occurrence.setApdex(nextVisit.apdex);
				occurrence.setConverted(nextVisit.converted);
				
				if(nextVisit.user != null) {
					occurrence.setUser(nextVisit.user); 
				}
				if(nextVisit.visitMeta != null) {
					appendVisitInfo(nextVisit, occurrence);
				}
			
			} else if(nextExport instanceof PurePathBtExport) {
				
				final PurePathBtExport nextPurePath = (PurePathBtExport) nextExport;
				
				if(nextPurePath.includeSessionReference) {
					// The PurePath id combines session, agent, tag and this thread's sensorId, and
					// is added only when the config asked for a session reference.
					final String purePathId = PathIdStringParser.buildPathIdString(nextPurePath.sessionId, nextPurePath.agentId, nextPurePath.tagId, sensorId);
					occurrence.setPurePathId(purePathId);
				}
				
				// A negative response time leaves the field unset in the message.
				if(nextPurePath.responseTime >= 0d) {
					occurrence.setResponseTime(nextPurePath.responseTime);
				}
				
				occurrence.setFailed(nextPurePath.failed);
				
				// User-action fields are added only for records that also passed the
				// PurePathBtExport check above.
				if(nextExport instanceof UserActionBtExport) {
					final UserActionBtExport nextUserAction = (UserActionBtExport) nextExport;
			
					if(nextUserAction.actionName != null) {
						occurrence.setActionName(nextUserAction.actionName);
					}
					if(nextUserAction.url != null) {
						occurrence.setUrl(nextUserAction.url);
					}
					appendEndUserTiming(nextUserAction, occurrence);
				}						
			}
			
			if(nextExport.visitId != -1) {
				occurrence.setVisitId(nextExport.visitId);
			}
			
			// add dimension values
			for(String s : nextExport.dimensionValues) {
				occurrence.addDimensions(s);
			}
			// add measure values
			for(int i = 0; i < nextExport.numMeasures; i++) {
				occurrence.addValues(nextExport.measureValues[i]);
			}

			builder.addOccurrences(occurrence.build());
			
		}
		
		/**
		 * Each duration is written only when it is non-negative, so a negative value leaves that
		 * field unset.
		 */
		private void appendPerformance(final BaseBtExport nextExport, final BtExport.BtOccurrence.Builder occurrence) {
		
			final PerformanceMetrics metrics = nextExport.performance;
			
			if(metrics.duration >= 0d) {
				occurrence.setDuration(metrics.duration);
			}
			if(metrics.cpuTime >= 0d) {
				occurrence.setCpuTime(metrics.cpuTime);
			}
			if(metrics.syncTime >= 0d) {
				occurrence.setSyncTime(metrics.syncTime);
			}
			if(metrics.suspensionTime >= 0d) {
				occurrence.setSuspensionTime(metrics.suspensionTime);
			}
			if(metrics.execTime >= 0d) {
				occurrence.setExecTime(metrics.execTime);
			}
			
			if(metrics.waitTime >= 0d) {
				occurrence.setWaitTime(nextExport.performance.waitTime);
			}
			
			
		}
		
		
		/**
		 * Counters, client IP and flags are always set; each descriptive string is set only when
		 * it is non-null, since protobuf setters throw on null.
		 */
		private void appendVisitInfo(final VisitBtExport export, final BtExport.BtOccurrence.Builder occurrence) {
			
			final VisitMetaSnapshot nextVisit = export.visitMeta;
			occurrence.setNrOfActions(nextVisit.nrOfActions);
			occurrence.setClientIP(nextVisit.clientIP);
			occurrence.setFailedActions(nextVisit.failedActions);
			occurrence.setClientErrors(nextVisit.clientErrors);
			occurrence.setExitActionFailed(nextVisit.exitActionFailed);
			occurrence.setBounce(nextVisit.bounce);
			
			if(nextVisit.clientFamily != null) {
				occurrence.setClientFamily(nextVisit.clientFamily);
			}
			if(nextVisit.continent != null) {
				occurrence.setContinent(nextVisit.continent);
			}
			if(nextVisit.country != null) {
				occurrence.setCountry(nextVisit.country);
			}
			if(nextVisit.city != null) {
				occurrence.setCity(nextVisit.city);
			}
			if(nextVisit.osFamily != null) {
				occurrence.setOsFamily(nextVisit.osFamily);
			}
			if(nextVisit.osName != null) {
				occurrence.setOsName(nextVisit.osName);
			}
			if(nextVisit.connectionType != null) {
				occurrence.setConnectionType(nextVisit.connectionType);
			}
			for(String cb : nextVisit.convertedBy) {
				occurrence.addConvertedBy(cb);
			}
		}
		
		/**
		 * Each timing is written only when it is non-negative, so a negative value marks it as
		 * unavailable and leaves the field unset.
		 */
		private void appendEndUserTiming(final UserActionBtExport export, final BtExport.BtOccurrence.Builder occurrence) {
			
			final NodeTimingSnapshot node = export.timing;
			
			if(node.clientErrorCount >= 0) {
				occurrence.setClientErrors(node.clientErrorCount);
			}
			if(node.clientDuration >= 0d) {
				occurrence.setClientTime(node.clientDuration);
			}
			if(node.networkDuration >= 0d) {
				occurrence.setNetworkTime(node.networkDuration);
			}
			if(node.serverDuration >= 0d) {
				occurrence.setServerTime(node.serverDuration);
			}
			if(node.redirectDuration >= 0) {
				occurrence.setUrlRedirectionTime(node.redirectDuration);
			}
			if(node.domainLookupDuration >= 0) {
				occurrence.setDnsTime(node.domainLookupDuration);
			}
			if(node.connectDuration >= 0) {
				occurrence.setConnectTime(node.connectDuration);
			}
			if(node.secureConnectDuration >= 0) {
				occurrence.setSslTime(node.secureConnectDuration);
			}
			if(node.requestDuration >= 0) {
				occurrence.setDocumentRequestTime(node.requestDuration);
			}
			if(node.responseDuration >= 0) {
				occurrence.setDocumentResponseTime(node.responseDuration);
			}
			if(node.processingDuration >= 0) {
				occurrence.setProcessingTime(node.processingDuration);
			}
		}
	}
	/**
	 * Orders exports by their grouping key, used to group occurrences of the same business transaction.
	 */
	static class BtKeyComparator implements Comparator<BaseBtExport> {
		/**
		 * Compares system profile, then transaction name, then application name, then dimension
		 * names, then measure names, and stops at the first difference; measure values and
		 * dimension values are not compared, so records that differ only in those share one
		 * transaction.
		 */
		public  int compareRecords(BaseBtExport e1, BaseBtExport e2) {

			int result;
			if((result = e1.systemProfile.compareTo(e2.systemProfile)) != 0) { // System Profile
				return result;
			}
			if((result = e1.btName.compareTo(e2.btName)) != 0) { // BT Name
				return result;
			}
			if((result = e1.applicationName.compareTo(e2.applicationName)) != 0) { // Application name
				return result;
			}

			if((result = compareStringArrays(e1.dimensionNames, e2.dimensionNames)) != 0) { // dimension names
				return result;
			}
			if((result = compareStringArrays(e1.measureNames, e2.measureNames)) != 0) { // Measure names
				return result;
			}
			return 0;
		}

		/**
		 * Null sorts before non-null, and a shorter array sorts before a longer one whatever its
		 * contents: {"z"} against {"a","b"} gives -1. Equal lengths are compared element by
		 * element: {"a","b"} against {"a","c"} returns "b".compareTo("c"), which is negative.
		 */
		private int compareStringArrays(final String[] a1, final String[] a2) {

			if(a1 == null && a2 == null) {
				return 0;
			} else if(a1 == null) {
				return -1;
			} else if(a2 == null) {
				return 1;
			}
			int result;
			result = a1.length - a2.length;
			if(result != 0) {
				return result;
			}

			for(int i = 0; i < a1.length && result == 0; i++) {
				final String s1 = a1[i];
				final String s2 = a2[i];
				if(s1 == null) {
					if(s2 != null) {
						return -1;
					}
				} else if(s2 == null) {
					return 1;
				} else {
					result = a1[i].compareTo(a2[i]);
				}
			}
			return result;
		}

		/**
		 * Exposes the array comparison to code in the same package.
		 */
		int compareStringArraysVia(final String[] variable1, final String[] variable2) {
			return compareStringArrays(variable1, variable2);
		}

		@Override
		public int compare(final BaseBtExport arg0, final BaseBtExport arg1) {
			return compareRecords(arg0, arg1);
		}
	}
}
