/*
 * Base for realtime analyzers. It keeps this analyzer's registry of subscribed measures and keeps
 * it in step with the measure center. The registry has three parts: a map for configured measures,
 * a map for measures muted during a rename, and an optional MeasureLookUpCache for dynamic
 * per-agent or per-application measures, all guarded by one read/write lock. Path measurements go
 * to a measurement handler until processPathMeasurements or clearPathMeasurements. Aggregated
 * measurements go straight to the aggregator. Static helpers match values against matcher settings
 * and book transformed values. Renames must run in this order: muteMeasureBeforeRename, then
 * renameDynamicMeasureForMeasure, then unmuteMeasureAfterRename.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.GroupingUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.ErrorEvaluationSeverity;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasurementHandlerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeAnalyzerInterface;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeMetricAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.TimestampMeasurements;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureEvaluation;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureMatcher;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.QualifiedMetric;
import com.dynatrace.diagnostics.core.realtime.measures.TimestampObject;
import com.dynatrace.diagnostics.core.realtime.measures.TransactionMeasure;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.global.counter.CounterInterface;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.string.RegExSupport;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.MeasureConverter;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.impl.DynamicMeasureUtils;
import com.dynatrace.diagnostics.server.shared.util.TransactionConfigurationUtils;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.IntHashMap;
import com.google.common.collect.Iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import javolution.util.FastMap;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is an abstract analyzer for RealtimeAnalyzerInterface. Common functions and structures for RealtimeAnalyzer should be implemented
 * in this class.
 */
public abstract class RealtimeAbstractAnalyzer implements MeasureLookUpCache.MeasureTypeMatcher,
                                                          RealtimeAnalyzerInterface{


  /**
   * Named after the runtime subclass, so messages show under the concrete analyzer's class. It is
   * used for the debug, path and record-limit messages.
   */
  protected Logger log = Logger.getLogger(this.getClass().getName());

  /**
   * Shared by every analyzer instance. LogUtil.logThrottledErrorMessage uses it, so the
   * record-limit message is throttled across all analyzers rather than per instance.
   */
  private static AtomicLong throttleCounter = new AtomicLong();
  /**
   * Class-level logger, needed because compareValues is static and cannot reach the instance
   * loggers.
   */
  private static final Logger LOGGER = Logger.getLogger(RealtimeAbstractAnalyzer.class.getName());

  /**
   * read/write lock
   */
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

  /**
   * logger
   */
  Logger logger = Logger.getLogger(this.getClass().getName());
  /**
   * the same logger, as the subclasses name it
   */
  protected final Logger localLog = logger;
  /**
   * Read once when the class loads and false unless the property is set. When false,
   * putRuntimeCheck and removeRuntimeCheck do nothing and getRuntimeCheck always answers
   * unchecked, so skipByConfigMismatch re-checks dynamic references every time.
   */
  public static final boolean USE_RUNTIME_IDS = Boolean.parseBoolean(System.getProperty("com.dynatrace.diagnostics.useruntimeids","false"));
  /**
   * Read on every maybeNumeric call through getValue. When set, the looser first-character test is
   * used instead of the character-by-character scan.
   */
  private static final DebugFlag maybeNumericFlag = DebugFlagUtils.getBooleanFlag("com.dynatrace.diagnostics.analyzers.use_6_3_maybeNumeric", false);

  /**
   * True exactly when the constructor got a lookUpCacheSize of 0. In that case measureCache is
   * null, dynamic references are not stored locally, and dynamic lookups go to the measure center
   * or report nothing.
   */
  public final boolean isAnalyzerMeasureLookupCacheDisabled() {
	  return lookUpCacheDisabled;
  }
  

 /*
  *  System property to configure RTA measure cache size
  */
  public static final String SYS_PROP_ANALYZER_MEASURES_CACHE_SIZE =
    "com.dynatrace.diagnostics.analyzerMeasuresCacheSizeOverride";
  
  /**
   * System property to configure initial RTA measure cache size
   */
  private static final String SYS_PROP_ANALYZER_MEASURES_CACHE_INIT_SIZE_OVERRIDE =
    "com.dynatrace.diagnostics.analyzerMeasuresCacheInitSizeOverride";
  
  /**
   * Default size for RTA measure cache
   */
  private static final int DEFAULT_SIZE = 0;
  
  /**
   * configured RTA measure cache size sys prop value from SYS_PROP_ANALYZER_MEASURES_CACHE_SIZE
   **/
  private static int measureCacheSize = DEFAULT_SIZE;
  
  /**
   * initial RTA measure cache size
   */
  private static int measureCacheInitSize = measureCacheSize / 4;
  
  /**
   * max RTA measure cache size
   */
  private static int measureCacheLookUpSize = measureCacheSize * 4;

  /**
   * id of the analyzer
   */
  protected final String analyzerId;

  /**
   * the Aggregator instance of the system environment
   */
  protected final Aggregator aggregator;
  /**
   * the SystemIdProvider of the RTA
   */
  protected final SystemIdAware systemIdProvider;

  /**
   * the measureCenter
   */
  protected final MeasureCenterInterface measureCenter;

  /**
   * Built in the constructor through the overridable createMeasurementHandler. It collects path
   * measurements until processPathMeasurements or clearPathMeasurements is called.
   */
  protected final MeasurementHandlerInterface measurementHandler;


  /**
   * match measures with their configuration
   */
  private final FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> measureLookUps = new FastMap<>();

  /**
   * Holds entries that internalMeasureLookUpMute took out of measureLookUps. While muted, an entry
   * is invisible to lookups and value scans. internalMeasureLookUpUnMute moves it back.
   */
  private final FastMap<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> mutedMeasures = new FastMap<>();

  /**
   * Maps a reference's runtime id to the last Check result that skipByConfigMismatch stored for
   * it. Dynamic references read the entry of their parent's runtime id. Only ids above zero are
   * stored.
   */
  private final IntHashMap<Check> runtimeIdChecks = new IntHashMap<>();
  
  /**
   * whether paths should be analyzed
   */
  private boolean analyzePath = true;

  /**
   * These query identifiers are reused: each lookup overwrites their references in place instead
   * of allocating new ones. Their contents are therefore only meaningful until the next lookup.
   */
  protected final UniqueMeasureIdentifier queryDynamicUmi;
  protected final UniqueMeasureIdentifier queryCacheUmi;
  protected UniqueMeasureIdentifier queryDynamicParentUmi = null;
  protected final MeasureKeyBuilder queryMeasureKey = new MeasureKeyBuilder();

  /**
   * Cache for dynamic measure references, null if the look up cache is disabled
   */
  private final MeasureLookUpCache measureCache;

  /**
   * to register new created Counters to aggregator and limit number
   */
  protected final LimitedTimeSeriesRecordProvider timeSeriesRecordProvider;


  /**
   * Flag to disable measure look up cache
   */
  private final boolean lookUpCacheDisabled;

  /**
   * The cached outcome of a configuration check, read back for dynamic references in
   * skipByConfigMismatch. failed and failedExact skip the measure. successExact accepts it with no
   * further test. success still tests the source group. unchecked runs the full source-group
   * match.
   */
  public static enum Check {
    unchecked,

    success,
    failed,

    successExact,
    failedExact,
  }

  /**
   * initialize RTA abstract analyzer
   * <p/>
   *
   * @param context         argument container
   * @param analyzerId      id of the analyzer
   * @param initCacheSize   initial size of the internal measure lookup cache
   * @param lookUpCacheSize this size is intended to limit lookup cache size, use 0 to disable it altogether
   */
  protected RealtimeAbstractAnalyzer(final AnalyzerContext context, final String analyzerId,
                                     int initCacheSize, int lookUpCacheSize) {


    // These asserts run only with assertions enabled. They require 0 <= initCacheSize <=
    // lookUpCacheSize, for example 250 and 1000.
    assert 0 <= initCacheSize : "initCacheSize must be greater equal zero but is " + initCacheSize;
    assert 0 <= lookUpCacheSize : "measureLookUpCacheSize must be greater equal zero but is " + lookUpCacheSize;
    assert initCacheSize <= lookUpCacheSize : "initCacheSize " + initCacheSize + " must be less equal measureLookUpCacheSize " + lookUpCacheSize;
    // A size of 0 disables the lookup cache. Every later measureCache use checks for null and
    // falls back.
    this.lookUpCacheDisabled = lookUpCacheSize == 0;
    final String systemId = context.getSystemIdProvider().getSystemId();
    this.aggregator = context.getAggregator();
    this.timeSeriesRecordProvider = context.getTimeSeriesRecordProvider();
    this.systemIdProvider = context.getSystemIdProvider();
    this.measureCenter = context.getMeasureCenter();
    if (this.lookUpCacheDisabled) {
      this.measureCache = null;
    } else {
      // The analyzer is passed as the MeasureTypeMatcher, so the cache filters with this class's
      // matchesMeasureType. The fifth argument is the class-wide measureCacheLookUpSize, four
      // times the configured size, not a value derived from the parameters.
      this.measureCache  = new MeasureLookUpCache(this.measureCenter, this, initCacheSize, lookUpCacheSize, measureCacheLookUpSize);
    }

    this.analyzerId = analyzerId;

    // All three query identifiers carry the system id read once here. A later change of the
    // provider's system id does not reach them.
    queryDynamicParentUmi = new UniqueMeasureIdentifier(systemId, new MeasureReference<>());

    this.queryDynamicUmi = new UniqueMeasureIdentifier(systemId, new MeasureReference<>());
    this.queryCacheUmi = new UniqueMeasureIdentifier(systemId, new MeasureReference<>());

    if (logger.isLoggable(Level.FINE)) {
      logger.fine("base analyzer initialized");
    }

    // Called from the superclass constructor, so an override runs before subclass fields are
    // initialized and must not rely on them.
    measurementHandler = createMeasurementHandler(context.getAggregator());

  }

  static {
		/*
		 * check system properties to configure the cache size and the initial cache size,
		 * fall back to defaults on invalid values
		 */
    measureCacheSize = DEFAULT_SIZE;
    // Sizes come from system properties. The default size 0 disables the lookup cache for
    // analyzers built with the two-argument constructor. measureCacheLookUpSize is recomputed
    // once the size property has been read.
    measureCacheInitSize = measureCacheSize / 4;
    measureCacheLookUpSize = measureCacheSize * 4;
    try {
      // An unparsable size property falls back to DEFAULT_SIZE, which is 0 and so disables the
      // cache. Any parsable integer is taken as given.
      measureCacheSize = Integer.parseInt(System.getProperty(SYS_PROP_ANALYZER_MEASURES_CACHE_SIZE, String.valueOf(DEFAULT_SIZE)));
    } catch (NumberFormatException nfe) {
      measureCacheSize = DEFAULT_SIZE;
    }
    // Recomputed from the parsed size, for example 1000 gives 4000. The cache receives this value
    // as its lookup limit.
    measureCacheLookUpSize = measureCacheSize * 4;
    boolean useDefaultInit = false;
    try {
      // Without the init property, the default text is size/4, so the test below decides whether
      // it is kept. With size 0 the default init is 0, which is below 128, and falls back to 0/4 =
      // 0.
      measureCacheInitSize = Integer.parseInt(System.getProperty(SYS_PROP_ANALYZER_MEASURES_CACHE_INIT_SIZE_OVERRIDE,
        String.valueOf(measureCacheSize / 4)));
      // The initial size falls back to size/4 when unparsable, or when it is below 128 or above
      // the size. Example: size 1000 gives an initial size of 250.
      useDefaultInit = measureCacheInitSize < 128 || measureCacheInitSize > measureCacheSize;
    } catch (final NumberFormatException nfe) {
      useDefaultInit = true;
    }
    // Reached for an unparsable init value or one outside 128..size. Example: size 1000 with init
    // 100 gives 1000/4 = 250.
    if (useDefaultInit) {
      measureCacheInitSize = measureCacheSize / 4;
    }

  }
  /**
   * Changes only the static sizes, so only analyzers built later through the two-argument
   * constructor see the change. 0 disables the cache. A negative value is ignored. Example: 2000
   * gives an initial size of 500 and a lookup size of 8000, with no 128 floor here, unlike the
   * static block.
   */
  public static void overrideRTACacheSize(final int newSize) {
    if(newSize == 0) {
      measureCacheSize = DEFAULT_SIZE;
      measureCacheInitSize = 0;
      measureCacheLookUpSize = 0;
    }
    else if(newSize > 0) {
      measureCacheSize = newSize;
      measureCacheInitSize = measureCacheSize/4;
      measureCacheLookUpSize = measureCacheSize*4;
    }
  }

  /**
   * initialize RTA abstract analyzer with default initial size of internal lookup cache
   * <p/>
   *
   * @param context               argument container
   * @param analyzerId            id of the analyzer
   */
  protected RealtimeAbstractAnalyzer(final AnalyzerContext context, final String analyzerId) {
    // Reads the static sizes when the constructor runs, so overrideRTACacheSize and the properties
    // apply to each new instance.
    this(context, analyzerId, measureCacheInitSize, measureCacheSize);
  }

  /**
   * The default handler is a MeasurementAccumulator over the context's aggregator. Subclasses may
   * return another MeasurementAccumulator.
   */
  protected MeasurementAccumulator createMeasurementHandler(Aggregator aggregator){
    return new MeasurementAccumulator(aggregator);
  }

  /**
   * enables or disables path analysis
   */
  public final void setDoAnalyzePath(final boolean doAnalyzePath) {
    // A plain non-volatile field, so a change made on another thread is not guaranteed to be seen
    // at once.
    this.analyzePath = doAnalyzePath;

  }

  /**
   * Returns the flag from setDoAnalyzePath, which starts as true.
   */
  public final boolean doAnalyzePath() {
    return this.analyzePath;
  }

  @Override
  public String getAnalyzerId() {
    return analyzerId;
  }

  /**
   * ExecPathVisitor method
   */
  public boolean analyzeExecPathStart(final ProcessibleRootExecPath rootPath) {
    // Default visitor hook: accepts every root path. The other path hooks below do nothing until a
    // subclass overrides them.
    return true;
  }

  /**
   * ExecPathVisitor method
   *
   * @param subPath
   * @param node
   */
  public void analyzeSubPathStart(final ProcessibleExecPath subPath, final ProcessibleExecPathNode node) {
    //do nothing by default
  }

	/*
	 * ExecPathVisitor method
	 */
  public void analyzeExecPathNode(final ProcessibleExecPathNode node) {
    //do nothing by default
  }

	/*
	 * ExecPathVisitor method
	 */
  public void analyzeSubPathEnd(final ProcessibleExecPath path, final ProcessibleExecPathNode node) {
    //do nothing by default
  }

  public void analyzeExecPathEnd() {
    //do nothing by default
  }

  /**
   * supported metric groups of this realtime analyzer
   */
  @Override
  public abstract MetricGroupReferenceInterface getSupportedMetrics();


  /**
   * supported metric groups of this realtime analyzer
   * override this method if you want to support multiple metric group
   */
  @Override
  public List<MetricGroupReferenceInterface> getSupportedMetricGroups() {
    // Builds a new single-element list on each call, so callers may change it without touching the
    // analyzer. Analyzers with several groups override this.
    final List<MetricGroupReferenceInterface> supportedMetrics = new ArrayList<>();

    supportedMetrics.add(this.getSupportedMetrics());

    return supportedMetrics;
  }


  /**
   * override this to return true, if your analyzer solves multiple metric groups
   * Default is false
   */
  @Override
  public boolean isMultiMetricGroupAnalyzer() {
    return false;
  }

  /**
   * unregister all measures used by this analyzer
   * <p/>
   *
   * @param onMeasureLimitError
   */
  @Override
  public void unsubscribeMeasures(final boolean onMeasureLimitError) {
    if (logger.isLoggable(Level.FINE))
      logger.fine("unsubscribing measures");


    // Clears the lookup map, the runtime checks and the measure cache under the write lock. Unlike
    // measureLookUpRemove, it does not unsubscribe each measure at the measure center, and muted
    // measures stay in mutedMeasures.
    measureLookUpClear();


    //analyzer could have called Pattern.compile, thus left over compiled patterns in
    //pattern cache.
    RegExSupport.getInstance().clearPatternCache();
  }

  @Override
  public void clearPathMeasurements() {
    measurementHandler.clearMeasurements();
  }

  @Override
  public void processPathMeasurements(long anchorTimestamp) {
    measurementHandler.processMeasurements(anchorTimestamp);
  }

  /**
   * marks the node according to the error evaluation severity of the measure
   *
   * @param umi a UniqueMeasureIdentifier
   * @param node ProcessibleExecPathNode
   */
  public static void setErrorDetectionStateOnNode(final UniqueMeasureIdentifierInterface umi, final ProcessibleExecPathNode node) {
    // Returns without change for a null node or identifier, for a measure that is not
    // error-detecting, and for a dynamic-config reference.
    if (node == null || umi == null)
      return;

    if (!umi.getMeasure().isErrorDetectMeasure())
      return;

    if (umi.getMeasureReference().isDynamicConfig())
      return;

    // Each severity sets a different node flag. For example error_causing_transaction_fail calls
    // setErrorFailingTransactionDetected. none changes nothing.
    final ErrorEvaluationSeverity eds = umi.getMeasure().getErrorEvaluationSeverity();

    switch (eds) {

      case none:
        break;
      case error:
        node.setErrorDetected();
        break;
      case error_causing_transaction_fail:
        node.setErrorFailingTransactionDetected();
        break;
      case error_causing_pageview_fail:
        node.setErrorFailingUEMActionDetected();
        break;
      default:
        // Reached only for an enum constant added without a case here, so a new severity fails
        // loudly instead of being ignored.
        throw new IllegalStateException("Unknown ErrorDetection severity: " + eds);
    }
    // The measure reference is recorded on the node only when a flag was set, so severity none
    // leaves the node's error references unchanged.
    if (eds != ErrorEvaluationSeverity.none)
      node.addErrorMeasureReference(umi.getMeasureReference());
  }

  /**
   *
   * @param umi
   * @param callstack copied callstack
   */
  public static void setErrorDetectionDeepStateOnCallStack(final UniqueMeasureIdentifierInterface umi,
                                                           final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callstack) {
    // Does nothing unless the measure detects errors and its severity counts as an error according
    // to isAnyError.
    if (umi == null || callstack == null)
      return;

    if (!umi.getMeasure().isErrorDetectMeasure())
      return;

    if (!umi.getMeasure().getErrorEvaluationSeverity().isAnyError())
      return;


    // Walks the stack in reverseIterator order and stops at the first node already marked, so the
    // nodes beyond it are left as they are and each node is marked at most once per walk.
    final Iterator<ProcessibleExecPathNode> it = callstack.reverseIterator();
    while (it.hasNext()) {

      ProcessibleExecPathNode node = it.next();

      if (node.isDeepErrorDetected()) {
        break;
      } else {
        node.setDeepErrorDetected(true);
      }
    }

  }


  /**
   * measurementHandler.updateMeasurement(umi, min, sum, max, squareSum, count);
   *
   * @param umi
   * @param min       min value
   * @param sum       total value
   * @param max       max value
   * @param squareSum of values
   * @param count     of values
   */

  protected void updatePathMeasurement(final UniqueMeasureIdentifierInterface umi, final double min, final double sum,
                                       final double max, final double squareSum, final int count) {

    // The format call runs only when DEBUG_REALTIME_ANALYSIS is on, so the normal path builds no
    // log string.
    if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) log.log(Level.INFO, String.format("Update path measurement for UMI '%s': Sum: %.3f, Count: %d", umi, sum, count));
    debugLogPath("UPDATE", umi);
    this.measurementHandler.updateMeasurement(umi, min, sum, max, squareSum, count);
  }

  /**
   * measurementHandler.addMeasurement(uniqueMeasureIdentifierInterface, value);
   *
   * @param umi
   * @param value to add
   */

  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final double value) {
    if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) log.log(Level.INFO, String.format("Adding path measurement for UMI '%s': Sum: %.3f, Count: %d", umi, value, 1));
    debugLogPath("ADD", umi);
    this.measurementHandler.addMeasurement(umi, value);
  }
  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final CounterInterface counter) {
    // The null check only guards the debug message. The counter, null or not, is handed to the
    // measurement handler unchanged.
    if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS && counter != null) log.log(Level.INFO, String.format("Adding path measurement for UMI '%s': Sum: %.3f, Count: %d", umi, counter.getSum(), counter.getCount()));
    debugLogPath("ADD", umi);
    this.measurementHandler.addMeasurement(umi, counter);
  }
  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final ExtendedStatCounter2 counter) {
    if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS && counter != null) log.log(Level.INFO, String.format("Adding path measurement for UMI '%s': Sum: %.3f, Count: %d", umi, counter.getSum(), counter.getCount()));
    debugLogPath("ADD", umi);
    this.measurementHandler.addMeasurement(umi, counter);
  }

  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final double value, final String splitting) {
    if (RealtimeMetricAnalyzer.DEBUG_REALTIME_ANALYSIS) log.log(Level.INFO, "Adding path measurement for UMI '" + umi + "': Splitting: " + splitting);
    debugLogPath("ADD", umi);
    this.measurementHandler.addMeasurement(umi, value, splitting);
  }


  /**
   * The member field holds the parsed method information.
   */
  protected static class MeasureMethodInfo {
    /**
     * Both fields stay null until set. parseMethodNameString uses null arguments for "no argument
     * list", and null for both after a parse failure.
     */
    protected String methodName = null;
    protected String[] argumentTypes = null;

    public String[] getArgumentTypes() {
      return this.argumentTypes;
    }

    public String getMethodName() {
      return this.methodName;
    }

    public void setArgumentTypes(final String[] argumentTypes) {
      this.argumentTypes = argumentTypes;
    }

    public void setMethodName(final String methodName) {
      this.methodName = methodName;
    }
  }

  protected static class MethodNameInfo extends MeasureMethodInfo {
  }

  /**
   * method to parse a method name string and deliver its method name and arguments
   *
   * @param nameString the name string to split for the method name and arguments
   * @return data set containing the split information
   * @see MethodNameInfo
   */
  public final RealtimeAbstractAnalyzer.MethodNameInfo parseMethodNameString(final String nameString) {
    String methodName = null;
    String argString = null;
    RealtimeAbstractAnalyzer.MethodNameInfo methodInfo = new RealtimeAbstractAnalyzer.MethodNameInfo();
    try {
      if (nameString != null && nameString.length() != 0) {
        String trimmedName = nameString.trim();
        // The name is the text before the first '(' or the whole trimmed string. Example: "
        // foo(int a, String b) " gives the name "foo".
        int openBracketIndex = trimmedName.indexOf("(");
        int closeBracketIndex;
        if (openBracketIndex == -1) {
          methodName = trimmedName;
        } else {
          methodName = trimmedName.substring(0, openBracketIndex);
        }
        closeBracketIndex = trimmedName.indexOf(")");
        // No '(' or an empty "()" returns null argument types. For example "foo" and "foo()" both
        // give name "foo" with no arguments.
        if (openBracketIndex == -1 || closeBracketIndex - openBracketIndex == 1) {
          methodInfo.setMethodName(methodName);
          methodInfo.setArgumentTypes(null);
          return methodInfo;
        }
        argString = trimmedName.substring(openBracketIndex + 1, closeBracketIndex);
        // A ')' before the '(' or a missing ')' makes the substring throw. The catch below then
        // returns a result with both fields null.
        ArrayList<String> arguments = MeasureConverter.parseArgumentTypes(argString);
        String[] argArray = arguments.toArray(new String[arguments.size()]);
        if (argArray != null && argArray.length > 0) {
          // Each element returned by MeasureConverter.parseArgumentTypes is trimmed and cut at its
          // first space, so an element "int a" becomes "int".
          for (int i = 0; i < argArray.length; i++) {
            String oneArgument = argArray[i];
            if (oneArgument != null) {
              oneArgument = oneArgument.trim();
              int spacePos = oneArgument.indexOf(" ");
              if (spacePos != -1) {
                argArray[i] = oneArgument.substring(0, spacePos);
              }
            }
          }
        }
        methodInfo.setMethodName(methodName);
        methodInfo.setArgumentTypes(argArray);
        return methodInfo;

      }
    } catch (Exception e) {
      // Any exception during parsing is logged at warning level and turned into an empty result,
      // never thrown to the caller.
      logger.warning("parseError - " + e);
      methodInfo.setMethodName(null);
      methodInfo.setArgumentTypes(null);
    }
    return methodInfo;
  }


  /**
   * {@inheritDoc}
   */
  @Override
  public final Map<UniqueMeasureIdentifierInterface, StatCounter> getPathMeasurements() {
    // Hands out the handler's own map, so entries reflect the measurements collected since the
    // last clear or process.
    return this.measurementHandler.getMeasurements();
  }

  /**
   *
   * @param s
   * @return true if {@link Double#parseDouble(String)} could be used
   */
  public static boolean maybeNumeric(String s) {
    // A cheap pre-filter so that text compareValues cannot treat as a number usually skips
    // Double.parseDouble. A false positive costs nothing because compareValues catches the
    // NumberFormatException.
    if (maybeNumericFlag.getValue()) {
      return isNonLetterStart(s);
    } else {
      return isNumericLike(s);
    }
  }

  /**
   * True when the first character is not an ASCII letter. "-3" and "(x" pass, "abc", "NaN" and ""
   * do not. The rest of the string is not examined.
   */
  private static boolean isNonLetterStart(String s) {

    if (s.length() == 0) return false;
    char first = s.charAt(0);
    return !('a' <= first && first <= 'z') && !('A' <= first && first <= 'Z');
  }

  private static boolean isNumericLike(String s) {
    /*
     * A shameless copy of JavaDocs ...
     *
     *
     * DecNumber:
     *	 Sign<opt> DecimalNumber
     *	 Sign<opt> DecimalNumber ExponentIndicator SignedInteger
     *	 Sign<opt> DecimalNumber TypeSuffix<opt>
     * DecimalNumber:
     *	 Digits<opt>.Digits<opt>
     *	 Digits<opt>.DigitsopopExponent<opt>Digits<opt>
     *	 Digits
     * ExponentIndicator: e | E
     * Sign: + | -
     * Digit: 0..9
     * Digits: Digit
     *	  OptDigit
     * OptDigit: Digit<opt>
     * SignedInteger: Sign<opt>Digits
     *
     * HexNumber:
     *	  Sign<opt>0x Hexits<opt>.Hexits<opt>BinaryExponent<opt>TypeSuffix<opt>
     * BinaryExponent:
     *		p SignedInteger
     *	 P SignedInteger
     *
     * HexDigits: HexDigit
     * HexDigit: 0..9
     *	  a..f
     *	  A..F
     */


    boolean hex = false;
    // Counts minus signs and dots across the whole string. Up to two minuses, which may appear
    // anywhere, and one dot are tolerated.
    int minuses = 0;
    int dots = 0;
    if(s.isEmpty()) {
      return false;
    }
    // Examples: "-1.5e3" passes, since '-' counts one minus, '.' one dot and 'e' appears after
    // index 0. "0x1F" passes in hex mode. "1.2.3" fails at the second dot. "+5" and " 5" fail
    // because '+' and spaces are not accepted.
    for(int i = 0; i < s.length(); i++) {

      char c = s.charAt(i);

      if(hex) {
        if(Character.digit(c, 16) != -1) {
          // yay!
          continue;
        }
      }
      else {
        if(Character.isDigit(c)) {
          // no problem
          continue;
        }
      }

      // A third minus ends the scan with false. Up to two are let through, so strings such as
      // "1-e-" pass here and are rejected later by parseDouble.
      if(c == '-') {
        // " - - 4" and other oddities will do.
        minuses++;
        if(minuses > 2) {
          // then there can't be any numbers, so no Double.parseDouble.
          return false;
        }
      }
      else if(i == 1 && (c == 'x' || c == 'X')) {
        // ok, 0xAbCdEf,  the '0' was a digit already
        hex = true;
        continue;
      }
      else if(c == '.') {
        // Only one dot is allowed, whether or not hex mode is on.
        dots++;
        if(dots > 1) {
          // no second dot allowed
          return false;
        }
        else {
          continue;
        }
      }
      else if((i > 0 && (c == 'e' || c == 'E')) || (hex && (c == 'p' || c == 'P'))) {
        // ok, xxE-1 supported.
        continue;
      }
      else {
        // no numberlike string, identified!
        return false;
      }

    }

    // finally.
    return true;
  }

  /**
   * compare the measure content to a measure reference
   * <p/>
   *
   * @param value
   * @param mm    the matcher configuration
   */
  public static boolean compareValues(final Object value, final MeasureMatcher mm) {
    // Unpacks the matcher's expected value, match kind, case flag and whitespace flag into the
    // five-argument form.
    return compareValues(value, mm.getValueToMatch(), mm.getMatch(), mm.isMatchCaseSensitive(), mm.isMatchIgnoreWhitespaces());
  }


  /**
   * @return true if the value complies to the Measure.Match
   */
  public static boolean compareValues(final Object value, String expected, final Measure.Match match,
                                      final boolean isMatchCaseSensitive, final boolean isMatchIgnoreWhitespaces) {

    // A null value never matches, not even for the negated kinds such as notEquals or notContains.
    if (value == null) return false;
    String actual = value.toString();
    double actualNumber = 0.0, expectedNumber = 0.0;

    // look if expected number is numeric
    boolean asNumbers = false;
    // Numbers are tried only for equals, lower and greater, and only when both strings pass
    // maybeNumeric and parseDouble. Example: "10" lower "9" compares 10 < 9, which is false,
    // whereas as text "10" sorts before "9".
    if (match == Measure.Match.equals || match == Measure.Match.lower || match == Measure.Match.greater) {
      if (maybeNumeric(actual) && maybeNumeric(expected)) {
        try {

          actualNumber = Double.parseDouble(actual);
          expectedNumber = Double.parseDouble(expected);
          asNumbers = true;
        } catch (NumberFormatException e) {
          //ignore
        }
      }
    }
    // Whitespace is removed only after the numeric attempt, so it affects the text comparisons
    // alone. A padded " 5" already failed maybeNumeric and is compared as text.
    if (isMatchIgnoreWhitespaces) {
      actual = StringUtils.deleteWhitespace(actual);
      expected = StringUtils.deleteWhitespace(expected);
    }
    switch (match) {
      case equals:
        // Numbers compare with ==, so "1.0" equals "1". Text uses equals or equalsIgnoreCase
        // depending on the case flag.
        return asNumbers ?  (actualNumber == expectedNumber) : equalsText(expected, isMatchCaseSensitive, actual);

      case notEquals:
        return asNumbers ? (actualNumber != expectedNumber) : !equalsText(expected, isMatchCaseSensitive, actual);

      case contains: {
        return containsText(expected, isMatchCaseSensitive, actual);
      }

      case notContains: {
        return !containsText(expected, isMatchCaseSensitive, actual);
      }

      case starts: {
        return startsWithText(expected, isMatchCaseSensitive, actual);
      }

      case notStarts: {
        return !startsWithText(expected, isMatchCaseSensitive, actual);
      }

      case ends: {
        return endsWithText(expected, isMatchCaseSensitive, actual);
      }

      case notEnds: {
        return !endsWithText(expected, isMatchCaseSensitive, actual);
      }

      case lower:

        if (asNumbers) {
          return actualNumber < expectedNumber;
        } else {

	        // The case-insensitive order upper-cases both strings with the default locale and
	        // compares them lexicographically.
	        if (!isMatchCaseSensitive)
	          return actual.toUpperCase().compareTo(expected.toUpperCase()) < 0;
	        else
	          return actual.compareTo(expected) < 0;
        }
      case greater:

        if (asNumbers) {
          return actualNumber > expectedNumber;
        } else {

	        if (!isMatchCaseSensitive)
	          return actual.toUpperCase().compareTo(expected.toUpperCase()) > 0;
	        else
	          return actual.compareTo(expected) > 0;
        }
      // Regex matching goes through RegExSupport and does not consult the case flag. Case handling
      // depends on the pattern itself.
      case regex: {
        return matchesRegex(expected, actual);
      }

      case notRegex: {
        return !matchesRegex(expected, actual);
      }

      // Any other match kind is logged and treated as no match.
      default: {
        LOGGER.warning("unknown match");
        //value could not be matched -> ignore it
        return false;
      }
    }

  }

  private static boolean matchesRegex(final String regEx, final String text) {
    return RegExSupport.getInstance().matchesRegEx(regEx, text);
  }

  /**
   * In these helpers value is the expected string and text is the actual one. Case-insensitive
   * tests use the commons-lang ignore-case variants.
   */
  private static boolean endsWithText(final String value, final boolean isMatchCaseSensitive, final String text) {
    if (!isMatchCaseSensitive) {
      return StringUtils.endsWithIgnoreCase(text, value);
    } else {
      return text.endsWith(value);
    }
  }

  private static boolean startsWithText(final String value, final boolean isMatchCaseSensitive,
                                        final String text) {
    if (!isMatchCaseSensitive) {
      return StringUtils.startsWithIgnoreCase(text, value);
    } else {
      return text.startsWith(value);
    }

  }

  private static boolean containsText(final String value, final boolean isMatchCaseSensitive, final String text) {
    if (!isMatchCaseSensitive) {
      return StringUtils.containsIgnoreCase(text, value);
    } else {
      return text.contains(value);
    }
  }


  /**
   * equalsText(expected, flag, actual) compares actual against expected, so argument order matters
   * only when the actual value is null, which compareValues has already ruled out.
   */
  private static boolean equalsText(final String value, final boolean isMatchCaseSensitive, final String text) {
    if (isMatchCaseSensitive) {
      return text.equals(value);
    } else {
      return text.equalsIgnoreCase(value);
    }
  }

  /**
   * Reads the measure center's dynamic measures, not the local registry. It keeps only this
   * system's dynamic references and maps key id to parent key id. With a duplicate key id, the
   * later entry overwrites the earlier one.
   */
  public Map<String, String> getDynamicUuids() {

    final Map<String, String> uuids = new HashMap<>();

    for (final UniqueMeasureIdentifierInterface uuidMeasure : measureCenter.getDynamicMeasures()) {
      if (uuidMeasure.getSystemId().equals(this.systemIdProvider.getSystemId()))
        if (uuidMeasure.getMeasureReference().isDynamic())
          uuids.put(uuidMeasure.getMeasureReference().getKeyId(), uuidMeasure.getMeasureReference().getParentKeyId());
    }

    return uuids;
  }

  /**
   * Add the given MeasureReference to the local lookup and returns the corresponding UniqueMeasureIdentifier<br>
   *
   * @param measureRef the <code>MeasureReference</code> to add as measure
   * @param subscribe  if true the measure is also subscribed at the MeasureCenter
   * @return collision free <code>UniqueMeasureIdentifier</code> of the given MeasureReference
   */
  @Override
  public UniqueMeasureIdentifierInterface subscribeMeasure(final MeasureReferenceInterface<?> measureRef, boolean subscribe) {
    // A null reference gives null. Otherwise a new identifier for this system is built and
    // registered. It is returned even when measureLookUpPut declined it because the record limit
    // was reached.
    if (measureRef == null)
      return null;
    UniqueMeasureIdentifier uuidMeasure = new UniqueMeasureIdentifier(this.systemIdProvider.getSystemId(), measureRef);
    this.measureLookUpPut(measureRef, uuidMeasure, subscribe);
    return uuidMeasure;
  }

  public UniqueMeasureIdentifierInterface subscribeMeasure(final UniqueMeasureIdentifierInterface uuidMeasureRef) {
    // Registers locally only, with subscribe false. It assumes the measure center already holds
    // this identifier.
    this.measureLookUpPut(uuidMeasureRef.getMeasureReference(), uuidMeasureRef, false);
    return uuidMeasureRef;
  }




  /**
   * Only references that resolved to an identifier are removed, and measureLookUpRemove also
   * unsubscribes them at the measure center.
   */
  private void removeIfPresent(MeasureReferenceInterface<?> ref, UniqueMeasureIdentifierInterface mr) {
    if (mr == null)
      return;
    measureLookUpRemove(ref);
  }

  @Override
  public void unsubscribeMeasure(final MeasureReferenceInterface<?> measureRef) {
    // measureLookUpGet may pull a subscription from the measure center into the local registry
    // first. The reference is then removed locally and at the center.
    if (measureRef == null)
      return;

    removeIfPresent(measureRef, measureLookUpGet(measureRef));

    // For a dynamic config or monitor config, the dynamic children in the cache are removed as
    // well. A child matches when its parent key id equals this key id and its metric and metric
    // group key ids are the same.
    if (measureRef.isDynamicConfig() || measureRef.isDynamicMonitorConfig()) {
      Iterator<MeasureReferenceInterface<?>> iterator = measureLookUpKeySetDynamic(measureRef);
      while (iterator.hasNext()) {
        MeasureReferenceInterface<?> dynMeasure = iterator.next();
        if (measureRef.getKeyId().equals(dynMeasure.getParentKeyId()) && measureRef.getMetricKeyId().equals(dynMeasure.getMetricKeyId())
            && measureRef.getMetricGroupKeyId().equals(dynMeasure.getMetricGroupKeyId())) {
          if (dynMeasure.isDynamic()) {
            iterator.remove();
            removeIfPresent(dynMeasure, measureLookUpGet(dynMeasure));
          }
        }
      }
    }


  }

  /**
   * @param referenceUmi
   * @param measureRef
   * @param agent
   * @param tags
   * @param returnSubscribed
   * @return
   */
  protected final UniqueMeasureIdentifierInterface getOrCreateDynamicMeasure(UniqueMeasureIdentifierInterface referenceUmi,
                                                                             final MeasureReferenceInterface<?> measureRef, final AgentRecord agent,
                                                                             final Map<String, Object> tags, final boolean returnSubscribed) {
    // measure does not exist -> subscribe measure
    if (referenceUmi == null) {
      // get measure group
      AgentGroupReference group = ClientServerConstants.ALL_AGENT_GROUPS;
      // Without an agent, the placeholder names and all agent groups are used. If both agent and
      // tags are null, nothing is created and the given identifier, here null, is returned. A
      // non-null identifier is always returned as is.
      String agentName = "<all-agents>";
      String agentHost = "<all-hosts>";
      if (agent != null) {
        agentName = agent.getName();
        agentHost = agent.getHostName();
        if (agent.getAgentGroup() != null) {
          group = agent.getAgentGroup();
        }
      }
      // check group or userTag
      if (agent != null || tags != null) {
        // consider possible group for dynamic measure
        referenceUmi = getOrCreateDynamicMeasure(referenceUmi, measureRef, agentName, agentHost, tags, group, returnSubscribed);
      }

    }
    return referenceUmi;
  }


  /**
   * @param referenceUmi
   * @param measureRef
   * @param agentName
   * @param agentHost
   * @param tags
   * @param group
   * @param returnSubscribed
   * @return referenceUmi or (potentially aggregated) subscribed instance
   */
  protected final UniqueMeasureIdentifierInterface getOrCreateDynamicMeasure(
    UniqueMeasureIdentifierInterface referenceUmi, final MeasureReferenceInterface<?> measureRef,
    final String agentName, final String agentHost, final Map<String, Object> tags, final AgentGroupReference group, final boolean returnSubscribed) {
    // Fills the shared query identifiers with this agent, host, key, metric, tags and
    // "<all-applications>", then asks the measure center whether such a dynamic child is already
    // subscribed.
    final String measureRefKey = measureRef.getKeyId();

    queryDynamicUmi.getMeasureReference().setAgentName(agentName);
    queryDynamicUmi.getMeasureReference().setAgentHost(agentHost);
    queryDynamicUmi.getMeasureReference().setKeyId(measureRefKey);
    queryDynamicUmi.getMeasureReference().setParentKeyId(measureRef.getParentKeyId());
    queryDynamicUmi.getMeasureReference().setMetricKeyId(measureRef.getMetricKeyId());
    queryDynamicUmi.getMeasureReference().setMetricGroupKeyId(measureRef.getMetricGroupKeyId());
    queryDynamicUmi.getMeasureReference().setApplication("<all-applications>");
    queryDynamicUmi.getMeasureReference().setTags(tags);
    queryDynamicParentUmi.setMeasureReference(measureRef);

    final UniqueMeasureIdentifierInterface subscribedMeasure = this.measureCenter.isDynamicMeasureSubscribed(queryDynamicParentUmi, queryDynamicUmi);

    // measure does not exist -> subscribe measure
    if (subscribedMeasure == null) {
      // Only a dynamic config can spawn a child. The clone gets the key, agent, host, application,
      // tags and first source group, and is subscribed locally and at the measure center. For any
      // other reference the given identifier is returned.
      if (measureRef.isDynamicConfig()) {
        //subscribe proper dynamic measure
        final MeasureReferenceInterface<?> newDynamicMeasureRef = measureRef.cloneForNewDynamicMeasure();
        newDynamicMeasureRef.setKeyId(measureRefKey);
        newDynamicMeasureRef.setAgentName(agentName);
        newDynamicMeasureRef.setAgentHost(agentHost);
        newDynamicMeasureRef.setApplication("<all-applications>");
        newDynamicMeasureRef.setTags(tags);
        newDynamicMeasureRef.getMeasure().setFirstSourceGroupIdUnSynced(group);

        return subscribeMeasure(newDynamicMeasureRef, true);
      } else {
        return referenceUmi;
      }

    } else {
      // An existing subscription is passed to the addMeasureToLocalCache hook. The caller gets it
      // only when returnSubscribed is true and null otherwise.
      addMeasureToLocalCache(subscribedMeasure.getMeasureReference());
      return returnSubscribed ? subscribedMeasure : null;

    }
  }

  /**
   *
   * @param queryDynamicUmi already filled measure reference
   * @param measureRef
   * @param measureKey
   * @param dynamicKeyApp
   * @return
   */
  protected boolean isDynamicMeasureInAnalyzerPrivatCache(final UniqueMeasureIdentifier queryDynamicUmi,  final MeasureReferenceInterface<?> measureRef,
                                                          final MeasureKey measureKey, final AgentRecord dynamicKeyApp) {
    // Hook for subclasses with their own cache of dynamic measures. It runs after queryDynamicUmi
    // has been filled. The default never claims a hit.
    return false;
  }

  /**
   * fill the queryDynamicUmi and parent ref and check if this refs are in cache or measure center
   */
  protected final boolean isDynamicMeasureInCacheOrMeasureCenter(final MeasureReferenceInterface<?> measureRef,  final MeasureKey measureKey, final AgentRecord dynamicKeyApp) {
    // Filling comes first so that the private-cache hook and the measure center query both see the
    // same filled query identifiers.
    fillQueryDynamicUmi(measureRef, dynamicKeyApp, measureKey);

    if (isDynamicMeasureInAnalyzerPrivatCache(queryDynamicUmi, measureRef, measureKey, dynamicKeyApp)) {
      return true;
    }

    // With the cache disabled, the measure center answers. With the cache enabled, only the cache
    // is asked, by reference, key and agent, and the measure center is not consulted.
    if (measureCache == null) {
      return measureCenter.isDynamicMeasureSubscribed(queryDynamicParentUmi, queryDynamicUmi) != null;
    } else {
      lock.readLock().lock();
      try {
        return measureCache.containsWithAgent(measureRef, measureKey, dynamicKeyApp);
      } finally {
        lock.readLock().unlock();
      }
    }


  }

  /**
   * dynamicKeyApp must be non-null, since its name and host are read directly. Tags and
   * application come from the measure key.
   */
  private void fillQueryDynamicUmi(MeasureReferenceInterface<?> measureRef,
                                   final AgentRecord dynamicKeyApp, final MeasureKey measureKey) {
    final MeasureReferenceInterface<?> dynUmiRef = this.queryDynamicUmi.getMeasureReference();

    dynUmiRef.setAgentName(dynamicKeyApp.getName());
    dynUmiRef.setAgentHost(dynamicKeyApp.getHostName());
    dynUmiRef.setKeyId(measureRef.getKeyId());
    dynUmiRef.setParentKeyId(measureRef.getParentKeyId());
    dynUmiRef.setMetricKeyId(measureRef.getMetricKeyId());
    dynUmiRef.setMetricGroupKeyId(measureRef.getMetricGroupKeyId());
    dynUmiRef.setTags(measureKey.getTags());
    dynUmiRef.setApplication(measureKey.getApplication());
    this.queryDynamicParentUmi.setMeasureReference(measureRef);
  }

  /**
   * Asks only the local cache. With the cache disabled it answers false even when the measure
   * center holds the subscription.
   */
  public final boolean isDynamicMeasureSubscribed(final MeasureReferenceInterface<?> measureRef){
    if(measureCache == null){
      return false;
    }else{
      lock.readLock().lock();
      try {
        return measureCache.contains(measureRef);
      } finally {
        lock.readLock().unlock();
      }
    }
  }

  /**
   * @return true if specified dynamic config is current known to this analyzer. false otherwise.
   */
  public final boolean isDynamicConfigMeasureSubscribed(final MeasureReferenceInterface<?> measureRef) {
    // Checks only the lookup map. Muted references and cached dynamic measures do not count.
    lock.readLock().lock();
    try {
      return measureLookUps.containsKey(measureRef);
    } finally {
      lock.readLock().unlock();
    }
  }

  @Override
  public void unsubscribeOutdatedDynamicMeasures(final UniqueMeasureIdentifierInterface umi) {
    // Non-dynamic identifiers are ignored here, so configured measures stay subscribed.
    if (umi.getMeasureReference().isDynamic()) {
      unsubscribeMeasure(umi.getMeasureReference());
    }

  }


  /**
   * remove value from map and unsubscribe from measure if present
   *
   * @param measureRef as <code>MeasureReference</code>
   */
  protected final UniqueMeasureIdentifierInterface measureLookUpRemove(final MeasureReferenceInterface<?> measureRef) {
    // The measure center unsubscribe happens first, outside the lock, whether or not the reference
    // is known locally.
    measureCenter.unsubscribeMeasure(this.systemIdProvider.getSystemId(), measureRef);
    lock.writeLock().lock();
    try {
      // A dynamic reference that the cache does not hold returns null without touching the lookup
      // map or runtime checks. The finally block still marks the dynamic configs dirty.
      if (measureCache != null) {
        if (measureRef.isDynamic()) {
          UniqueMeasureIdentifierInterface result = measureCache.remove(measureRef);
          if (result == null) {
            return null;
          }
        }
      }
      // always also remove dynamic key from regular bookkeeping
      removeRuntimeCheck(measureRef);
      return measureLookUps.remove(measureRef);
    } finally {
      this.dynamicConfigsDirty = true;
      lock.writeLock().unlock();
    }
  }

  /**
   * move value from the lookup map to the muted measures and suspend it in the measure cache
   *
   * @param measureRef as <code>MeasureReference</code>
   */
  protected final void internalMeasureLookUpMute(final MeasureReferenceInterface<?> measureRef) {
    // The entry is moved, not dropped, so the unmute can restore the same identifier. The cache
    // suspends the reference meanwhile. The write lock is reentrant, so the public mute wrapper
    // may already hold it.
    lock.writeLock().lock();
    try {
      final UniqueMeasureIdentifierInterface excludedUmi = measureLookUps.remove(measureRef);
      if (excludedUmi != null) {
        mutedMeasures.put(measureRef, excludedUmi);
      }

      if (measureCache != null) {
        measureCache.suspend(measureRef);
      }


    } finally {
      this.dynamicConfigsDirty = true;
      lock.writeLock().unlock();
    }
  }

  /**
   * muting happens immediately before the actual rename is executed, so we can assume that measureRef is already updated at this point.
   *
   * @param measureRef the updated reference
   */
  protected final void internalMeasureLookUpUnMute(final MeasureReferenceInterface<?> measureRef) {
    // Scans with equals instead of a hash lookup. This finds the entry even after
    // renameDynamicMeasureForMeasure changed the stored key's fields in place. The restored entry
    // uses the passed, updated reference as its key.
    lock.writeLock().lock();
    try {
      UniqueMeasureIdentifierInterface excludedUmi = null;
      for (Iterator<Map.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>> it = mutedMeasures.entrySet().iterator(); it.hasNext(); ) {
        Map.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> entry = it.next();
        if (entry.getKey().equals(measureRef)) {
          excludedUmi = entry.getValue();
          it.remove();
          break;
        }
      }
      if (excludedUmi != null) {
        measureLookUps.put(measureRef, excludedUmi);

      }

      if (measureCache != null) {
        measureCache.resume(measureRef);
      }


    } finally {
      this.dynamicConfigsDirty = true;
      lock.writeLock().unlock();
    }
  }


  /**
   * @param measureRef
   * @return value from map
   */
  protected final UniqueMeasureIdentifierInterface measureLookUpGet(final MeasureReferenceInterface<?> measureRef) {

    UniqueMeasureIdentifierInterface uuid = null;

    // A write lock even for a read, because a miss may insert into the registry and because the
    // shared queryCacheUmi is overwritten.
    lock.writeLock().lock();
    try {
      if (measureCache != null && measureRef.isDynamic()) {
        uuid = measureCache.get(measureRef);
      } else {
        uuid = measureLookUps.get(measureRef);
      }

      if (uuid == null) {

        // consult MeasureCenter: a subscription may be already available, created
        // by another analyzer
        queryCacheUmi.setMeasureReference(measureRef);
        // A hit is registered locally without resubscribing. On later calls it comes from the map
        // or cache and the measure center is not queried again. The identifier is returned even if
        // the record limit blocked the registration.
        uuid = measureCenter.getSubscribedMeasure(queryCacheUmi);
        if (uuid != null) {
          this.measureLookUpPut(uuid.getMeasureReference(), uuid, false);
        }
      }
    } finally {
      lock.writeLock().unlock();
    }
    return uuid;
  }


  /**
   * put value in map if not present
   *
   * @param measureRef the key to add to the map
   * @param uuid       the UniqueMeasureIdentifierInterface to add to the map
   * @param subscribe  if <code>true</code> measure will be also subscribed in measure center.
   *                   if <code>false</code> measure will be added in local measure registry while assuming that
   *                   MeasureCenter is already having this measure subscribed anyway.
   * @return previous value (<code>null</code> if there was no mapping)
   */
  protected final UniqueMeasureIdentifierInterface measureLookUpPut(final MeasureReferenceInterface<?> measureRef,
                                                                    final UniqueMeasureIdentifierInterface uuid, boolean subscribe) {
    // When the record limit is reached, only self-monitoring identifiers are let through. Others
    // are logged, not subscribed, and null is returned.
    if (timeSeriesRecordProvider.isLimitReached() && !uuid.isSelfMonitoring()) {
      logLimitReached(measureRef, uuid);
      return null;
    }

    // Subscription at the measure center happens before local storage. A dynamic reference with
    // the cache disabled therefore ends up subscribed at the center but not held locally.
    if (subscribe) {
      measureCenter.subscribeMeasure(uuid);
    }

    // The split follows the reference: dynamic references live only in the cache, and all others
    // live in the lookup map.
    if (measureRef.isDynamic()) {
      return dynamicPut(measureRef, uuid, subscribe);
    } else {
      return staticPut(measureRef, uuid, subscribe);
    }

  }

  private void logLimitReached(MeasureReferenceInterface<?> measureRef, UniqueMeasureIdentifierInterface uuid) {
    String text = "tsc limit reached - skipping '" + measureRef.stringify() + "'";
    LogUtil.logThrottledErrorMessage(log, Level.SEVERE, throttleCounter, text);
  }

  private UniqueMeasureIdentifierInterface dynamicPut(MeasureReferenceInterface<?> ref,
                                                      UniqueMeasureIdentifierInterface uuid, boolean subscribe) {
    // With the cache disabled, the reference is not stored and null is returned as the previous
    // value.
    if (measureCache == null) {
      return null;
    }
    lock.writeLock().lock();
    try {
      return measureCache.addMeasure(ref, uuid);
    } finally {
      lock.writeLock().unlock();
    }
  }

  private UniqueMeasureIdentifierInterface staticPut(MeasureReferenceInterface<?> ref,
                                                     UniqueMeasureIdentifierInterface uuid, boolean subscribe) {
    lock.writeLock().lock();
    try {
      // The cache is told about the parent before the parent enters the lookup map, so its dynamic
      // children can later be attached to it.
      if (measureCache != null) {
        measureCache.ensureParent(ref);
      }
      // The remove before the put makes the new key instance replace an equal old one; under the
      // Map contract a plain put would keep the old key object. The removed value is returned as
      // the previous one.
      UniqueMeasureIdentifierInterface value = measureLookUps.remove(ref);
      measureLookUps.put(ref, uuid);
      return value;
    } finally {
      this.dynamicConfigsDirty = true;
      lock.writeLock().unlock();
    }

  }

  /**
   * clear internal map and measure cache
   */
  protected final void measureLookUpClear() {
    // Clears the local bookkeeping only. mutedMeasures and the measure center are left as they
    // are.
    lock.writeLock().lock();
    try {
      measureLookUps.clear();
      runtimeIdChecks.clear();
      if(measureCache != null) {
        measureCache.clear();
      }
    } finally {
      this.dynamicConfigsDirty = true;
      lock.writeLock().unlock();
    }
  }

  /**
   * One list reused by every measureLookUpValues call. Callers receive this same instance, and its
   * content is only valid until the next call.
   */
  final List<UniqueMeasureIdentifierInterface> measureResults = new ArrayList<>(512);

  /**
   * scan for values in map
   */
  public final List<UniqueMeasureIdentifierInterface> measureLookUpValues(final MeasureReferenceInterface<?> measureRef) {
    // Walks the FastMap entries between its head and tail entries under the read lock, avoiding an
    // iterator allocation.
    lock.readLock().lock();
    FastMap.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> end = null;
    FastMap.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> iter = null;
    try {
      measureResults.clear();
      iter = measureLookUps.head();
      end = measureLookUps.tail();

      while ((iter = iter.getNext()) != end) {
				//now check measure type of measure reference against measure reference of incoming key
        UniqueMeasureIdentifierInterface umi = iter.getValue();
        if (matchesMeasureType(umi.getMeasureReference(), measureRef)) {
          // Matching parents are reset to unchecked, so skipByConfigMismatch evaluates them again
          // and stores a fresh result for their dynamic children.
          markUnchecked(umi.getMeasureReference());
          measureResults.add(umi);
        }
      }

      if (measureCache != null) {
        measureCache.collectMatching(measureRef, measureResults);
      }
    } finally {
      lock.readLock().unlock();
    }
    return measureResults;
  }

  /**
   * A runtime id of zero or below means the reference has no entry, so nothing is removed.
   */
  private void removeRuntimeCheck(final MeasureReferenceInterface<?> ref) {
    if (!USE_RUNTIME_IDS) return;
    final int runtimeId = ref.getRuntimeId();
    if (runtimeId <= 0) return;
    runtimeIdChecks.remove(runtimeId);
  }

  private void markUnchecked(final MeasureReferenceInterface<?> ref) {
    putRuntimeCheck(ref, Check.unchecked);
  }

  private void putRuntimeCheck(final MeasureReferenceInterface<?> ref, final Check check) {
    if (!USE_RUNTIME_IDS) return;
    final int runtimeId = ref.getRuntimeId();
    if (runtimeId <= 0) return;
    runtimeIdChecks.put(runtimeId, check);

  }

  private Check getRuntimeCheck(final MeasureReferenceInterface<?> ref) {
    // a stored check result exists only for measures with a parent
    if (!USE_RUNTIME_IDS) return Check.unchecked;
    MeasureReferenceInterface<?> parent = ref.getParentRef();
    if (parent == null) return Check.unchecked;

    // The parent's runtime id is used, so a dynamic child sees the result skipByConfigMismatch
    // stored for its static parent in the same pass.
    final int runtimeId = parent.getRuntimeId();
    if (runtimeId <= 0) return Check.unchecked;

    Check check = runtimeIdChecks.get(runtimeId);
    return check == null? Check.unchecked: check;
  }


  /**
   * optional method to be implemented by RTA's in order to separate occurring measure references by
   * the types of measures to lookup.
   * this is typically necessary if a metric reference for more than one MeasureType is instantiated
   * and processed by an RTA.
   *
   * @param measureRef a MeasureReference from the agent data
   * @param lookupRef  a MeasureReference from the lookup table
   * @return <code>true</code> if lookupRef applies to the same Measure Type instance measureRef was generated for
   */
  @Override
  public boolean matchesMeasureType(final MeasureReferenceInterface<?> measureRef,
                                    final MeasureReferenceInterface<?> lookupRef) {
    // Default: every lookup entry matches, so measureLookUpValues returns all configured measures
    // plus the cache's matches.
    return true;
  }


  /**
   * Set by each change to the lookup map and cleared after a rebuild. It is volatile, so the
   * lock-free check in measureLookUpDynamicConfigs sees changes made on other threads.
   */
  private transient volatile boolean dynamicConfigsDirty = true;
  final List<UniqueMeasureIdentifierInterface> dynamicConfigResults = new ArrayList<>(512);

  /**
   * returns all configs of the lookup map. The result list is only rebuilt if forced or if the map changed.
   *
   * @return a collection with dynamic configs. can change while you are processing it.
   */
  protected final List<UniqueMeasureIdentifierInterface> measureLookUpDynamicConfigs(final boolean force) {
    // Without force and without changes, the previous list is returned with no locking. Two calls
    // with no change in between return the same list, and the second does not iterate.
    if (!force && !dynamicConfigsDirty) return dynamicConfigResults;

    lock.readLock().lock();
    FastMap.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> end = null;
    FastMap.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> iter = null;
    try {
      dynamicConfigResults.clear();
      iter = measureLookUps.head();
      end = measureLookUps.tail();

      while ((iter = iter.getNext()) != end) {
        UniqueMeasureIdentifierInterface umi = iter.getValue();
        dynamicConfigResults.add(umi);
      }
      return dynamicConfigResults;
    } finally {
      // The flag is cleared after the rebuild. A change made between the rebuild and this line is
      // marked clean and waits for the next change or a forced call.
      this.dynamicConfigsDirty = false;
      lock.readLock().unlock();
    }
  }


  /**
   * collects the dynamic measures present in the measure cache for the reference.
   *
   * @return the number of added elements from MeasureLookUpCache
   */
  protected final int measureLookUpDynamicMeasure(final MeasureReferenceInterface<?> ref,
                                                  final List<UniqueMeasureIdentifierInterface> matchingMeasures) {
    // Returns 0 and adds nothing when the cache is disabled. Otherwise it returns the number of
    // cache entries appended.
    if (measureCache == null) {
      return 0;
    }
    lock.readLock().lock();
    try {
      return measureCache.collectMatching(ref, matchingMeasures);
    } finally {
      lock.readLock().unlock();
    }

  }

  /**
   * returns the measure references of the lookup map and of the measure cache.
   *
   * @return a new list of MeasureReferences.
   */
  protected final List<MeasureReferenceInterface<?>> measureLookUpKeySet() {
    // A new list holding the lookup map's keys plus the cache's references. Muted references are
    // not included.
    lock.readLock().lock();
    try {
      final List<MeasureReferenceInterface<?>> result = new ArrayList<>(measureLookUps.keySet());

      if(measureCache != null) {
        measureCache.collectMeasureReferences(result);
      }

      return result;
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * bridge call for MeasureLookUpCache#iterateSubscriptions
   *
   * @param ref
   * @return
   */
  protected final Iterator<MeasureReferenceInterface<?>> measureLookUpKeySetDynamic(final MeasureReferenceInterface<?> ref) {
    // The iterator is created under the read lock but used after it is released. With the cache
    // disabled it is empty.
    if (measureCache == null) {
      return Iterators.emptyIterator();
    }
    lock.readLock().lock();
    try {
      return measureCache.iterateSubscriptions(ref);
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * @return false if this analyzer uses active polling instead of passive
   */
  @Override
  public boolean isAbstractCyclicAnalyzer() {
    return false;
  }


  /**
   * @param aggregatingAnalyzerTimestamp
   */
  protected final void addMeasurement(double matchingMetricArgument, final MeasureReferenceInterface<?> measureRef, AgentRecord dynamicKeyApp, Map<String, Object> tags, UniqueMeasureIdentifierInterface umi, long aggregatingAnalyzerTimestamp) {

    // A non-null identifier is used as is. Otherwise a dynamic child is found or created for the
    // agent and tags. The value goes straight to the aggregator with the given timestamp,
    // bypassing the path measurement handler.
    final UniqueMeasureIdentifierInterface subscribedMeasure = getOrCreateDynamicMeasure(umi, measureRef, dynamicKeyApp, tags, true);

    if (subscribedMeasure != null) {
      aggregator.aggregate(subscribedMeasure, matchingMetricArgument, aggregatingAnalyzerTimestamp);
    }

  }

  /**
   * Hook called when getOrCreateDynamicMeasure finds an existing subscription. The default keeps
   * no private copy.
   */
  protected void addMeasureToLocalCache(MeasureReferenceInterface<?> ref) {
  }


  //for tests
  @Override
  public Collection<UniqueMeasureIdentifierInterface> getUmisForTest() {
    // A set removes identifiers present both in the lookup map and in the cache.
    final Collection<UniqueMeasureIdentifierInterface> result = new HashSet<>();
    lock.readLock().lock();
    try {

      result.addAll(measureLookUps.values());
      if(measureCache != null) {
        measureCache.collectMeasures(result);
      }
    } finally {
      lock.readLock().unlock();
    }
    return result;
  }


  @Override
  public final void muteMeasureBeforeRename(MeasureReferenceInterface<?> ref) {
    // Only dynamic config and dynamic monitor config references are muted. Other references stay
    // visible during a rename.
    if (ref == null) return;
    lock.writeLock().lock();
    try {
      if (ref.isDynamicConfig() || ref.isDynamicMonitorConfig()) {
        this.internalMeasureLookUpMute(ref);
      }
    } finally {
      lock.writeLock().unlock();
    }
  }

  @Override
  public final void renameDynamicMeasureForMeasure(String newAgentName, MeasureReferenceInterface<?> oldRef,
                                                   String newTransactionName, String oldTransactionName) {
    // Must run between the mute and the unmute, because it only looks at muted entries. The keys
    // there are changed in place, so the unmute then finds them by equals.
    if (oldRef == null) return;
    lock.writeLock().lock();
    try {
      for (Iterator<Map.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface>> it = mutedMeasures.entrySet().iterator(); it.hasNext(); ) {
        final Map.Entry<MeasureReferenceInterface<?>, UniqueMeasureIdentifierInterface> entry = it.next();
        if (entry.getKey().equals(oldRef)) {
          // The stored key object is changed, not the passed oldRef, unless they are the same
          // instance.
          updateRenamedReference(entry.getKey(), newAgentName, newTransactionName, oldTransactionName);
        }
      }
      if(measureCache != null) {
        measureCache.notifyEntries(newAgentName, oldRef, newTransactionName, oldTransactionName);
      }
    } finally {
      lock.writeLock().unlock();
    }

  }

  /**
   * Example: a transaction measure renamed with a new transaction name gets its key id from
   * replaceStarter. Any other reference gets the new agent name as key id. The parent key id
   * always becomes the new agent name.
   */
  static void updateRenamedReference(MeasureReferenceInterface<?> key, final String newAgentName, final String newTransactionName, final String oldTransactionName) {
    final boolean hasTransactionName = newTransactionName != null && key.getMeasureType() == MeasureType.TransactionMeasure && key.getMeasure() != null;
    // The transaction name is written through a modification copy and committed, so the measure's
    // data object is replaced rather than edited directly.
    final String keyId = hasTransactionName ? TransactionConfigurationUtils.replaceStarter(key.getKeyId(), oldTransactionName, newAgentName) : newAgentName;
    key.setKeyId(keyId);
    key.setParentKeyId(newAgentName);
    if (hasTransactionName) {
      final TransactionMeasure transactionMeasure = (TransactionMeasure) key.getNewDataObjectForModification();
      transactionMeasure.setTransactionName(newTransactionName);
      key.commitNewDataObjectUntyped(transactionMeasure);
    }

  }

  @Override
  public final void unmuteMeasureAfterRename(MeasureReferenceInterface<?> ref) {
    // Only dynamic config and dynamic monitor config references are unmuted, matching what
    // muteMeasureBeforeRename muted.
    if (ref == null) return;
    lock.writeLock().lock();
    try {
      if (ref.isDynamicConfig() || ref.isDynamicMonitorConfig()) {
        this.internalMeasureLookUpUnMute(ref);
      }
    } finally {
      lock.writeLock().unlock();
    }
  }


  @Override
  public void handleUpdatedMeasureReferences(Map<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> updatedReferences) {
    // Nothing happens for a null or empty map. Each old reference is handled only if its metric
    // group is one this analyzer supports.
    if (updatedReferences == null || updatedReferences.isEmpty()) return;
    final List<MetricGroupReferenceInterface> metricGroups = getSupportedMetricGroups();
    lock.writeLock().lock();
    try {

      for (Map.Entry<MeasureReferenceInterface<?>, MeasureReferenceInterface<?>> updatedReference : updatedReferences.entrySet()) {
        final MeasureReferenceInterface<?> oldRef = updatedReference.getKey();
        if (!metricGroups.contains(oldRef.getMeasure().getMetricReference().getMetricGroupReference())) {
          continue;
        }
        final MeasureReferenceInterface<?> newRef = updatedReference.getValue();
        final Collection<UniqueMeasureIdentifierInterface> umisToChange = new ArrayList<>();
        // The children are fetched from the measure center before anything is removed, so the list
        // still holds every dynamic measure of the old reference.
        final Collection<UniqueMeasureIdentifierInterface> dynamicUmis = measureCenter.getDynamicMeasuresForMeasure(new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), oldRef));
        // If the aggregation flags differ, no child is kept. All are removed below, and only the
        // new reference is subscribed.
        final boolean aggregationMatches = sameAggregation(oldRef, newRef);
        if (aggregationMatches) {
          // When the new sources cover the old ones, every child is kept. Otherwise each child is
          // filtered by the groups and applications both references share.
          if (coversSources(oldRef, newRef)) {
            umisToChange.addAll(dynamicUmis);
          } else {
            // The groups are intersected unless either side uses all agent groups. Example: old
            // {A,B} and new {B,C} give {B}, so a child whose agent only group A matches is
            // dropped.
            final boolean newRefUsesAllGroups = newRef.getMeasure().getSourceGroupReferences().contains(ClientServerConstants.ALL_AGENT_GROUPS);
            final boolean oldRefUsesAllAgents = oldRef.getMeasure().getSourceGroupReferences().contains(ClientServerConstants.ALL_AGENT_GROUPS);
            final Collection<AgentGroupReference> groups = new ArrayList<>(newRef.getMeasure().getSourceGroupReferences());
            if (!oldRefUsesAllAgents && !newRefUsesAllGroups) {
              groups.retainAll(oldRef.getMeasure().getSourceGroupReferences());
            }



            final boolean newRefUsesAllApplications = newRef.getMeasure().getSourceApplications().contains("<all-applications>");
            final boolean oldRefUsesAllApplications = oldRef.getMeasure().getSourceApplications().contains("<all-applications>");
            final Collection<String> applications = new ArrayList<>(newRef.getMeasure().getSourceApplications());
            if (!oldRefUsesAllApplications && !newRefUsesAllApplications) {
              applications.retainAll(oldRef.getMeasure().getSourceApplications());
            }
            for (final UniqueMeasureIdentifierInterface umi : dynamicUmis) {
              boolean valid = true;
              // The application filter is skipped when the new reference uses all applications or
              // is aggregated over applications.
              if (!newRefUsesAllApplications && !newRef.isApplicationAggregated()) {
                valid = applications.contains(umi.getMeasureReference().getApplication());
              }
              // The group filter is skipped for all groups or an agent-aggregated reference.
              // Otherwise a child survives only if some shared group matches both its agent name
              // and its host.
              if (valid && !newRefUsesAllGroups && !newRef.isAggregated()) {
                groups.size();
                boolean valid2 = false;
                for( AgentGroupReference ref : groups ) {
                  AgentGroupConfig agroupConfig = ref.getDataObjectReadOnly();

                  if(agroupConfig.matchesAgentName(umi.getMeasureReference().getAgentName()) && agroupConfig.matchesHost(umi.getMeasureReference().getAgentHost())) {
                    valid2 = true;
                    break;
                  }
                }
                valid = valid2;
              }
              if (valid) {
                umisToChange.add(umi);
              }
            }
          }
        }

        // Every child is removed, including those kept. This unsubscribes them at the measure
        // center, and the re-put below with subscribe true subscribes the kept ones again.
        for (final UniqueMeasureIdentifierInterface umi : dynamicUmis) {
          measureLookUpRemove(umi.getMeasureReference());
        }
        measureLookUpRemove(oldRef);
        UniqueMeasureIdentifier uuidToSubscribe = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), newRef);
        // The new reference replaces the old one locally and at the measure center. The record
        // limit may still make this put return null.
        measureLookUpPut(newRef, uuidToSubscribe, true);
        for (final UniqueMeasureIdentifierInterface umi : umisToChange) {
          // Kept children take over the new reference's display, threshold and source settings
          // before they are registered again.
          updateDynMeasure(newRef.getMeasure(), umi.getMeasure());
          measureLookUpPut(umi.getMeasureReference(), umi, true);
        }
      }
    } finally {
      lock.writeLock().unlock();
    }
  }

  private boolean sameAggregation(MeasureReferenceInterface<?> oldRef,
                                  MeasureReferenceInterface<?> newRef) {
    // Both the agent and application aggregation flags must be equal for the children to be
    // carried over.
    return oldRef.isAggregated() == newRef.isAggregated() && oldRef.isApplicationAggregated() == newRef.isApplicationAggregated();
  }

  private boolean coversSources(MeasureReferenceInterface<?> oldRef,
                                MeasureReferenceInterface<?> newRef) {
    final MeasureInterface<?> oldMeasure = oldRef.getMeasure();
    final Set<AgentGroupReference> oldSourceGroups = oldMeasure.getSourceGroupReferences();
    final Set<String> oldSourceApplications = oldMeasure.getSourceApplications();
    final MeasureInterface<?> newMeasure = newRef.getMeasure();
    final Set<AgentGroupReference> newSourceGroups = newMeasure.getSourceGroupReferences();
    final Set<String> newSourceApplications = newMeasure.getSourceApplications();
    // The new sources cover the old ones when each side is either a superset or the "all" value.
    // Example: old groups {A} with apps {x}, and new all groups with apps {x,y}, pass the third
    // test.
    if(newSourceGroups.containsAll(oldSourceGroups) && newSourceApplications.containsAll(oldSourceApplications)) {
      return true;
    }
    if(newSourceGroups.containsAll(oldSourceGroups) && newSourceApplications.contains("<all-applications>")) {
      return true;
    }
    if(newSourceGroups.contains(ClientServerConstants.ALL_AGENT_GROUPS) && newSourceApplications.containsAll(oldSourceApplications)) {
      return true;
    }
    if(newSourceGroups.contains(ClientServerConstants.ALL_AGENT_GROUPS) && newSourceApplications.contains("<all-applications>")) {
      return true;
    }
    return false;
  }

  /**
   * Copies description, user-defined flag, thresholds, color, unit, rate, aggregations, chart,
   * percentile, baseline and source settings. Key and agent data of the dynamic measure stay
   * unchanged.
   */
  protected void updateDynMeasure(MeasureInterface<?> measure, MeasureInterface<?> dyn) {
    dyn.setDescription(measure.getDescription());
    dyn.setUserdefined(measure.isUserdefined());
    dyn.setThresholdLowerSevere(measure.getThresholdLowerSevere());
    dyn.setThresholdLowerWarning(measure.getThresholdLowerWarning());
    dyn.setThresholdUpperSevere(measure.getThresholdUpperSevere());
    dyn.setThresholdUpperWarning(measure.getThresholdUpperWarning());
    dyn.setRgbColor(measure.getRgbColor());
    dyn.setDisplayUnit(measure.getDisplayUnit());
    dyn.setRate(measure.getRate());
    dyn.setDisplayAggregations(measure.getDisplayAggregations());
    dyn.setChartable(measure.isChartable());
    dyn.setCalculatePercentiles(measure.isCalculatePercentiles());
    dyn.setCalculateBaselines(measure.isCalculateBaselines());

    dyn.setSourceApplications(measure.getSourceApplications());
    dyn.setSourceGroupIds(measure.getSourceGroupReferences());
  }


  /**
   * The identifiers are copied under the read lock and processed after it is released, so record
   * and measure center calls do not hold the lock. Dynamic children come from the measure center,
   * not from the cache.
   */
  public final void processLatestSamples(final TimestampMeasurements result) {
    final List<UniqueMeasureIdentifierInterface> listOfUmis = new ArrayList<>();
    lock.readLock().lock();
    try {
      //collect all umis first, outside of the lock processing
      listOfUmis.addAll(measureLookUps.values());
    } finally {
      lock.readLock().unlock();
    }
    // Null entries are skipped. Each parent is processed before its dynamic children.
    for (final UniqueMeasureIdentifierInterface umi : listOfUmis) {
      if (umi == null) {
        continue;
      }
      processLatestSample(result, umi);
      // get dynamic children of dynamic parents
      for (final UniqueMeasureIdentifierInterface dynUmi : measureCenter.getDynamicMeasuresForMeasure(umi)) {
        if (dynUmi == null) {
          continue;
        }
        processLatestSample(result, dynUmi);
      }
    }
  }

  public void processLatestSample(final TimestampMeasurements result, final UniqueMeasureIdentifierInterface umi) {

    // A record is copied into a new StatCounter. The result's timestamp is overwritten on each
    // record found, so the last processed identifier with a record sets it.
    final StatisticalRecord record = umi == null ? null : timeSeriesRecordProvider.getLatestStatisticalRecord(umi);
    if (record != null) {
      final StatCounter stupidCounter = new StatCounter();
      stupidCounter.update(record.getAvg(), record.getSum(), record.getMin(), record.getMax(), record.getCount());
      //add directly to the result map
      result.put(umi, stupidCounter);
      //update timestamp, it defines the end of the range that has been considered
      result.setTimestamp(record.getTimestamp());

    } else {
      // Identifiers without a record get the shared no-violation counter, so each processed
      // identifier appears in the result.
      result.put(umi, RealtimeUtils.NO_VIOLATION_STATCOUNTER);
    }
  }


  protected final TimestampObject getMeasureTimestampObject(final Map<QualifiedMetric, TimestampObject> values, final MeasureReferenceInterface<?> reference) {
    MeasureInterface<?> configuredMeasure = reference.getMeasure();
    // The lookup key combines agent name, host, first source group and metric, so a value booked
    // under another group or host is not found.
    final QualifiedMetric key = new QualifiedMetric(reference.getAgentName(), reference.getAgentHost(), configuredMeasure.getFirstSourceGroupId(), configuredMeasure.getMetricReference());
    return values.get(key);
  }

  protected final double getMeasureValue(TimestampObject timestampObject) {
    // -1.0 stands for no value. A present object must be a Double, or the cast throws
    // ClassCastException.
    return timestampObject == null || timestampObject.obj == null ? -1.0 : (Double) timestampObject.obj;
  }

  /**
   * Returns a new map holding only the entries whose metric equals mr. The input map is not
   * changed.
   */
  protected final Map<QualifiedMetric, TimestampObject> getMetricValues(final Map<QualifiedMetric, TimestampObject> values, final MetricReferenceInterface mr) {
    Map<QualifiedMetric, TimestampObject> metricValues = new HashMap<>();

    for (final Map.Entry<QualifiedMetric, TimestampObject> entry : values.entrySet()) {
      final QualifiedMetric key = entry.getKey();
      final TimestampObject timestampObject = entry.getValue();

      if (key.getMetricReference().equals(mr)) {
        metricValues.put(key, timestampObject);
      }
    }

    return metricValues;
  }

  protected final CounterInterface getMeasureStatCounter(TimestampObject timestampObject) {
    // null when no value is present. A present object must implement CounterInterface, or the cast
    // fails.
    return timestampObject == null || timestampObject.obj == null ? null : (CounterInterface) timestampObject.obj;
  }

  public static void setDynamicProperties(MeasureReferenceInterface<?> template,
                                          MeasureReferenceInterface<?> dynamic, String agentName, AgentGroupReference agentGroup, String agentHost,
                                          String application) {
    // error detection and violation measures always keep agent and application
    if (dynamic.getMeasureType() != MeasureType.ErrorDetectionMeasure && dynamic.getMeasureType() != MeasureType.ViolationMeasure) {
      // An agent-aggregated template clears agent and host. An application-aggregated template, or
      // a null application, clears the application and uses "<all-applications>" as source.
      if (template.isAggregated()) {
        dynamic.setAgentName("");
        dynamic.setAgentHost("");
      } else {
        dynamic.setAgentName(agentName);
        dynamic.setAgentHost(agentHost);
      }
      dynamic.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);
      if (!template.isApplicationAggregated() && application != null) {
        dynamic.setApplication(application);
        dynamic.getMeasure().setFirstSourceApplicationUnSynced(application);
      } else {
        dynamic.setApplication("");
        dynamic.getMeasure().setFirstSourceApplicationUnSynced("<all-applications>");
      }

      // When all three ended up empty, agent name and host are restored. Example: a template
      // aggregated on both agent and application still keeps its agent and host.
      if ("".equals(dynamic.getAgentName()) && "".equals(dynamic.getAgentHost()) && "".equals(dynamic.getApplication())) {
        dynamic.setAgentName(agentName);
        dynamic.setAgentHost(agentHost);
      }
    } else {
      // Error detection and violation measures always keep the given agent, host, group and
      // application, regardless of the template's aggregation.
      dynamic.setAgentName(agentName);
      dynamic.setAgentHost(agentHost);
      dynamic.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);
      if (application == null) {
        dynamic.setApplication("");
        dynamic.getMeasure().setFirstSourceApplicationUnSynced("<all-applications>");
      } else {
        dynamic.setApplication(application);
        dynamic.getMeasure().setFirstSourceApplicationUnSynced(application);
      }
    }
  }

  public static void transformAndBook(String rawValue,
                                      UniqueMeasureIdentifierInterface umi, MeasureMatcher measureMatch,
                                      MeasureEvaluation measureEval, MeasurementHandlerInterface measurementHandler,
                                      TransactionGroupingAnalyzer tmp) {
    // Null checks run before any work, so a missing argument fails before anything is booked.
    // rawValue and measureMatch may be null.
    if (umi == null) {
      throw new NullPointerException();
    }
    if (measureEval == null) {
      throw new NullPointerException();
    }
    if (measurementHandler == null) {
      throw new NullPointerException();
    }
    if (tmp == null) {
      throw new NullPointerException();
    }
    // A null matcher books every value. A null rawValue with a matcher never matches, because
    // compareValues rejects null.
    if (measureMatch == null || compareValues(rawValue, measureMatch)) {
      // The untransformed value is kept because regexKeyValuePair evaluation reads the full
      // original string.
      final String allValues = rawValue;
      if (measureEval.isTransforming()) {
        rawValue = measureEval.transform(rawValue);
        // A transform returning null means no valid match, so nothing is booked, not even the
        // grouping counters.
        if (rawValue == null) {
          // no valid match
          return;
        }
      }

      final double numericValue;

      // Only regexKeyValuePair evaluates the original string. Every other evaluation reads the
      // transformed value.
      if (measureEval.getEvaluation() == Measure.Evaluation.regexKeyValuePair) {
        numericValue = measureEval.getEvalMeasurement(allValues);
      } else {
        numericValue = measureEval.getEvalMeasurement(rawValue);
      }

      // Each returned grouping counter is booked under its own identifier, built from the measure,
      // the counter's splitting criteria and its key id.
      List<ExtendedStatCounter2> grouping = tmp.checkTransactionsGroups(umi, numericValue, Double.NaN, rawValue, 0, 0);

      if (grouping != null && !grouping.isEmpty()) {
        for (int i = 0, size = grouping.size(); i < size; i++) {
          ExtendedStatCounter2 statCounter = grouping.get(i);
          if (null != statCounter) {
            measurementHandler.addMeasurement(new GroupingUniqueMeasureIdentifier(umi, statCounter.getSplittingCriteria(), statCounter.getKeyId()), statCounter);
          }
        }
      }

      // occurrence books 1.0 per match. numericValue books the evaluated number. The three string
      // kinds book the number with the raw value as splitting. Any other evaluation books nothing
      // on umi itself.
      switch (measureEval.getEvaluation()) {
        case occurrence: {
          measurementHandler.addMeasurement(umi, 1.0);
          break;
        }

        case numericValue:
          measurementHandler.addMeasurement(umi, numericValue);
          break;

        case regexKeyValuePair:
        case stringValue:
        case lowercaseStringValue:
          measurementHandler.addMeasurement(umi, numericValue, rawValue);
          break;
      }
    }
  }

  /**
   * Returns true when the measure must be skipped for this lookup entry.
   */
  protected final boolean skipByConfigMismatch(final boolean dynamic, MeasureReferenceInterface<?> lookup,
                                               Measure<?> measure) {
    MeasureInterface<?> lookupMeasure = lookup.getMeasure();
    // Static entries run the full config match, store success or failed under their runtime id,
    // and then still need a source-group match. Their dynamic children read that stored result.
    if (!dynamic) {
      boolean matchesConfig = lookupMeasure.matchesConfig(measure);
      putRuntimeCheck(lookup, matchesConfig ? Check.success : Check.failed);
      if (!matchesConfig) {
        return true;
      }
      boolean matchesSubscription = lookupMeasure.matchesSourceGroupOnly(measure);

      if (!matchesSubscription) {
        return true;
      }
    } else {
      // Dynamic entries reuse the parent's stored result. The parent must therefore be checked
      // earlier in the same pass, or the child falls back to the unchecked branch.
      switch (getRuntimeCheck(lookup)) {
        case failedExact:
        case failed:
          // the check already failed
          return true;
        case successExact:
          break;
        case success:
          if (!lookupMeasure.matchesSourceGroupOnly(measure)) {
            return true;
          }
          break;

        case unchecked:
        default:
          if (!lookupMeasure.matchesSourceGroup(measure)) {
            return true;
          }
          break;
      }
    }
    return false;
  }

  /**
   * Logs only when path debugging is on and the key id contains the configured debug key. Each
   * line starts with the thread name so interleaved bookings can be told apart.
   */
  private void debugLogPath(String manipulation, UniqueMeasureIdentifierInterface umi) {

    if (!RealtimeMetricAnalyzer.RTA_DEBUG_PATH || RealtimeMetricAnalyzer.RTA_DEBUG_MEASURE_KEY == null || umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getKeyId() == null
        || !umi.getMeasureReference().getKeyId().contains(RealtimeMetricAnalyzer.RTA_DEBUG_MEASURE_KEY)) {
      return;
    }
    String thread = Thread.currentThread().getName();
    log.info(thread + "#" + manipulation + ":" + umi.getMeasureReference().stringify());
  }

  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final double value,
                                    final String application, final String agent, final String agentHost) {
    // The value is booked on the measure itself and again on its per-agent or per-application
    // child, if one applies.
    addPathMeasurement(umi, value);
    UniqueMeasureIdentifierInterface localUmi = generateDynamicUmi(umi, application, agent, agentHost);
    if (localUmi != null) {
      addPathMeasurement(localUmi, value);
    }
  }

  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final CounterInterface counter,
                                    final String application, final String agent, final String agentHost) {
    addPathMeasurement(umi, counter);
    UniqueMeasureIdentifierInterface localUmi = generateDynamicUmi(umi, application, agent, agentHost);
    if (localUmi != null) {
      addPathMeasurement(localUmi, counter);
    }
  }

  protected UniqueMeasureIdentifierInterface generateDynamicUmi(final UniqueMeasureIdentifierInterface umi,  final String application, final String agent, final String agentHost) {
    // The two aggregation flags pick the kind of dynamic child. A measure aggregated on both
    // yields no child, so only the original is booked.
    boolean isOnAgentDynamic = !umi.getMeasureReference().isAggregated();
    boolean isOnAppDynamic = !umi.getMeasureReference().isApplicationAggregated();
    UniqueMeasureIdentifierInterface localUmi = null;
    assert (!isOnAgentDynamic && !isOnAppDynamic) || MeasureAutoSubscription.isAutoSubscriptionEnabled() : "Automatic subscription of dynamic measures is disabled";
    // Both flags not aggregated gives a child keyed by agent, host and application. Agent only
    // gives agent and host. Application only gives the application.
    if (isOnAgentDynamic && isOnAppDynamic) {
      localUmi = DynamicMeasureUtils.createDynamicMeasure(umi, agent, agentHost, application);
    } else if (isOnAgentDynamic) {
      localUmi = DynamicMeasureUtils.createDynamicMeasure(umi, agent, agentHost);
    } else if (isOnAppDynamic) {
      localUmi = DynamicMeasureUtils.createDynamicMeasure(umi, application);
    }


    if (localUmi != null) {
      assert MeasureAutoSubscription.requiresAutoSubscription(localUmi) : "No automatic subscription available for measure: " + umi;
    }
    return localUmi;
  }


  /*
   * The forms the analyzers built on ExecPathNode, NodeInfo and MeasureReference call. They
   * delegate to the members above where one does the same thing.
   */

  /**
   * @param timeSeriesCenter the aggregator, which also provides the time series records
   */
  protected RealtimeAbstractAnalyzer(final Aggregator timeSeriesCenter, final SystemIdAware systemIdProvider,
                                     final String analyzerId, final MeasureCenterInterface measureCenter) {
    // The aggregator must also be a LimitedTimeSeriesRecordProvider, or this cast throws
    // ClassCastException.
    this(new AnalyzerContext(timeSeriesCenter, (LimitedTimeSeriesRecordProvider) timeSeriesCenter, systemIdProvider,
        measureCenter, null), analyzerId);
  }

  public void analyzeExecPathStart(final RootExecPath execPath) {
  }

  protected void analyzeExecPathNode(final ExecPathNode node, final boolean isExceptionViolated, final boolean isLoggerViolated) {
  }

  /**
   * The node hooks of this constructor form default to "cannot analyze" and do nothing.
   */
  public boolean canAnalyzeNode(final ExecPathNode node) {
    return false;
  }

  public boolean canAnalyzeNodeInfo(final NodeInfo nodeInfo) {
    return false;
  }

  @Override
  public boolean canAnalyzeNodeInfo(final NodeInfoInterface nodeInfo) {
    // Routes the interface call to the NodeInfo overload. Any other implementation gets false.
    return nodeInfo instanceof NodeInfo && canAnalyzeNodeInfo((NodeInfo) nodeInfo);
  }

  public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(final NodeInfo nodeInfo, final boolean checkNode) {
    return null;
  }

  @Override
  public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(final NodeInfoInterface nodeInfo,
                                                                              final boolean checkNode) {
    // Copies into a new list typed for the interface. Returns null when the info is not a NodeInfo
    // or the overload returns null.
    final Collection<MeasureReference<?>> measures = nodeInfo instanceof NodeInfo
        ? getDefaultMeasuresForNodeInfo((NodeInfo) nodeInfo, checkNode) : null;
    return measures == null ? null : new ArrayList<MeasureReferenceInterface<?>>(measures);
  }

  /**
   * Subscribes the measure here and at the measure center.
   */
  public UniqueMeasureIdentifier subscribeMeasure(final MeasureReference<?> measureRef) {
    // Subscribes locally and at the measure center. Returns null for a null reference.
    return (UniqueMeasureIdentifier) subscribeMeasure(measureRef, true);
  }

  public void unsubscribeMeasure(final MeasureReference<?> measureRef, final boolean remove) {
    // Delegates to unsubscribeMeasure(MeasureReferenceInterface), which also removes the dynamic
    // children of a dynamic config.
    unsubscribeMeasure(measureRef);
  }

  /**
   * Measurements of one cycle, per identifier, for the incident rule engine.
   */
  protected final Map<UniqueMeasureIdentifier, StatCounter> statisticMeasurements = new HashMap<>();

  protected void addStatisticMeasurement(final UniqueMeasureIdentifier umi, final double measurement) {
    // Creates each identifier's counter on first use and keeps adding to it. The map has no lock
    // of its own.
    StatCounter statCounter = statisticMeasurements.get(umi);
    if (statCounter == null) {
      statCounter = new StatCounter();
      statisticMeasurements.put(umi, statCounter);
    }
    statCounter.add(measurement);
  }

  protected final UniqueMeasureIdentifier dynamicMeasureCheck(final UniqueMeasureIdentifier umi, final MeasureReference<?> measureRef,
                                                              final AgentRecord agent) {
    // Without an agent and with no tags, this returns the given identifier unchanged, possibly
    // null.
    return (UniqueMeasureIdentifier) getOrCreateDynamicMeasure(umi, measureRef, agent, null, true);
  }

  protected final UniqueMeasureIdentifier dynamicMeasureCheck(final UniqueMeasureIdentifier umi, final MeasureReference<?> measureRef,
                                                              final String agentName, final String agentHost, final AgentGroupReference group) {
    // An existing identifier is returned without touching the measure center.
    if (umi != null) {
      return umi;
    }
    return (UniqueMeasureIdentifier) getOrCreateDynamicMeasure(null, measureRef, agentName, agentHost, null, group, true);
  }

  protected final void addMeasurement(final double value, final MeasureReference<?> measureRef, final AgentRecord agent,
                                      final UniqueMeasureIdentifier umi) {
    // The measurement is stamped with the current wall-clock time.
    addMeasurement(value, measureRef, agent, null, umi, System.currentTimeMillis());
  }

  /**
   * Books the values of a statistical record; as the record holds no square sum, its values count
   * as all equal to the average.
   */
  protected void addPathMeasurement(final UniqueMeasureIdentifierInterface umi, final double avg, final double sum,
                                    final double min, final double max, final int count) {
    // Example: avg 2, sum 6, min 1, max 3 and count 3 give a square sum of 3 × 2 × 2 = 12, the
    // square sum of three values that all equal 2.
    updatePathMeasurement(umi, min, sum, max, count * avg * avg, count);
  }

  public void processPathMeasurements() {
    // Uses the current wall-clock time as the anchor timestamp.
    processPathMeasurements(System.currentTimeMillis());
  }

  /**
   * Both wrappers pass the measure's own match settings to compareValues.
   */
  protected static boolean compareArgumentValue(final Object value, final MethodMeasure measure) {
    return compareValues(value, measure.getValueToMatch(), measure.getMatch(), measure.isMatchCaseSensitive(),
        measure.isMatchIgnoreWhitespaces());
  }

  protected static boolean compareServletArgumentValue(final String value, final WebrequestMeasure measure) {
    return compareValues(value, measure.getValueToMatch(), measure.getMatch(), measure.isMatchCaseSensitive(),
        measure.isMatchIgnoreWhitespaces());
  }

  /**
   * Returns the first capture group of pattern in value, as RegExSupport provides it.
   */
  protected static String getFirstGroupForPattern(final String pattern, final String value) {
    return RegExSupport.getInstance().getFirstGroupForPattern(pattern, value);
  }

  /**
   * Narrows the result to UniqueMeasureIdentifier. An identifier of another type makes the cast
   * throw ClassCastException.
   */
  protected final UniqueMeasureIdentifier measureLookUpGet(final MeasureReference<?> measureRef) {
    return (UniqueMeasureIdentifier) measureLookUpGet((MeasureReferenceInterface<?>) measureRef);
  }

  /**
   * @return a new list of the identifiers of the lookup map
   */
  protected final List<UniqueMeasureIdentifier> measureLookUpValues() {
    // A new typed copy of the lookup map's identifiers, excluding cache and muted entries. Each
    // must be a UniqueMeasureIdentifier, or the cast fails.
    lock.readLock().lock();
    try {
      final List<UniqueMeasureIdentifier> result = new ArrayList<>(measureLookUps.size());
      for (UniqueMeasureIdentifierInterface umi : measureLookUps.values()) {
        result.add((UniqueMeasureIdentifier) umi);
      }
      return result;
    } finally {
      lock.readLock().unlock();
    }
  }

}
