/*
 * Reads PMI statistics from an MBean server and feeds their numeric values into JMX measure
 * subscriptions, using reflection on classes loaded through the MBean server proxy.
 * getStatsArrayByDescriptors first raises instrumentation so the subscribed counters are enabled:
 * a level string on the 5.x API, StatLevelSpec objects on the newer one. It then builds one
 * descriptor per module path and fetches all stats in a single getStatsArray call. Each subscribed
 * statistic is read through a getter the subscription key names. probePmiMeasure reads one
 * statistic on demand, enabling its counter for the read and restoring the earlier enabled set
 * afterwards. Reflected classes, constructors and methods are cached lazily in static fields
 * shared by every caller, and most failures are logged and end the operation early.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.introspection.Tools;
import com.dynatrace.diagnostics.agent.introspection.jmx.JMXManagementUtil.PmiAttributeSubscriptionKey;
import com.dynatrace.diagnostics.agent.introspection.jmx.MBeanCache.MBeanMBeanServerPair;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Has no instance state. Every member is static, so the cached reflection handles and the
 * API-version flag last as long as the class and are shared by all MBean server pairs passed in.
 */
public class PMIDataReader {
	
	/**
	 * Maps a top-level module short name to a HashMap of counter name to Integer level.
	 * prepareForSetInstrumentationLevelCall50 rebuilds it on each call, and only
	 * setInstrumentationLevel50 reads it.
	 */
	private static HashMap modules2CounterList = null;
	
	/**
	 * Joins a module to its level inside the 5.x instrumentation level string, as in "a=H".
	 */
	private final static String MODULE_LEVEL_SEPARATOR = "=";
	/**
	 * Separates module entries in that string, so "a=H:b=L" holds two modules.
	 */
	private final static String MODULE_SEPARATOR = ":";
	/**
	 * Level values grow with the level (0, 1, 3, 7, 15), so a plain integer comparison picks the
	 * higher level. Counters at levels 1 and 7 give a required level of 7, which is written as
	 * "H".
	 */
	private final static int LEVEL_MAX = 15;
	private final static int LEVEL_HIGH = 7;
	private final static int LEVEL_MEDIUM = 3;
	private final static int LEVEL_LOW = 1;
	private final static int LEVEL_NONE = 0;
	/**
	 * Returned by mapStringLevelToInt for any letter it does not know, and treated as "leave the
	 * current level as it is".
	 */
	private final static int LEVEL_UNDEFINED = -1;
	private final static String LEVEL_NONE_STRING = "N";
	private final static String LEVEL_LOW_STRING = "L";
	private final static String LEVEL_MEDIUM_STRING = "M";
	private final static String LEVEL_HIGH_STRING = "H";
	private final static String LEVEL_MAX_STRING = "X";	
	/**
	 * Stored for a module whose entry in the level string has no "=level" part. It is replaced
	 * with the required level when that module needs counters.
	 */
	private final static String UNDEFINED_MODULE_LEVEL = "UNDEFINED";

	/**
	 * Class names are resolved through the MBean server proxy's class loader. The "[L...;" forms
	 * are JVM binary names of array types, used as entries of JMX operation signatures.
	 */
	private final static String LCOM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR = "[Lcom.ibm.ws.pmi.server.DataDescriptor;";
	private final static String COM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR = "com.ibm.ws.pmi.server.DataDescriptor";
	private final static String COM_IBM_WEBSPHERE_PMI_PMI_MODULE_CONFIG = "com.ibm.websphere.pmi.PmiModuleConfig";
	private final static String COM_IBM_WEBSPHERE_PMI_PMI_DATA_INFO = "com.ibm.websphere.pmi.PmiDataInfo";
	private final static String GET_SHORT_NAME = "getShortName";
	private final static String LIST_ALL_DATA = "listAllData";
	private final static String GET_NAME = "getName";	
	private final static String GET_ID = "getId";
	private final static String GET_LEVEL = "getLevel";
	private final static String GET_DATA_INFO = "getDataInfo";
	private final static String GET_CONFIGS = "getConfigs";
	private final static String LIST_STATISTICS = "listStatistics";
	private final static String GET_INSTRUMENTATION_LEVEL_STRING = "getInstrumentationLevelString";
	
	/**
	 * Reflection handles below start as null and are filled on first use, then reused by every
	 * later call.
	 */
	private static Class dataDescriptorClass = null;
	private static Method listStatisticsMethod = null;
	private static Method getDataInfoMethod = null;
	private static Method getIdMethod = null;
	private static Method getLevelMethod = null;
	private static Method getNameMethod = null;
	private static Class pmiModuleConfig = null;
	private static Method listAllData = null;
	private static Method getShortName = null;
	private static Class pmiDataInfo = null;
	/**
	 * Constructor taking a String[] module path, used to build 5.x DataDescriptor objects.
	 */
	private static Constructor dataDescriptorStringArrayConstructor = null;
	/**
	 * Set by the first infrastructure exception so that only that one is logged at level 5. No
	 * code in this class resets it.
	 */
	private static boolean pmiInfraStructureProblemLogged = false;
	/**
	 * Shared once-only flag for query problems. It is written only through the synchronized
	 * setter, so any caller can re-enable the level-5 message.
	 */
	private static boolean pmiQueryProblemLogged = false;
	
	private final static boolean READ_PMI_STATS_INDIVIDUALLY = false;
	
	private final static String COM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC = "com.ibm.websphere.pmi.stat.StatLevelSpec";
	private final static String LCOM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC = "[Lcom.ibm.websphere.pmi.stat.StatLevelSpec;";
	private static Class statDescriptorClass = null;
	private static Class statLevelSpecClass = null;
	private static Method getEnabled = null;
	private static Method setEnabled = null;
	private static Method getPath = null;
	private static Method getStatistic = null;
	private static Constructor statDescriptorStringArrayConstructor = null;
	private static Constructor statLevelSpecConstructor = null;	
	
	private final static String SET_INSTRUMENTATION_LEVEL = "setInstrumentationLevel";
	private final static String GET_CONFIG = "getConfig";
	private final static String GET_STATISTIC = "getStatistic";
	private final static String GET_INSTRUMENTATION_LEVEL = "getInstrumentationLevel";	
	private final static String GET_DATA_ID = "getDataId";
	private static Method getDataId = null;	
	private final static String GET_PATH = "getPath";
	private final static String SET_ENABLED = "setEnabled";
	private final static String GET_ENABLED = "getEnabled";
	private final static String JAVA_LANG_STRING = "java.lang.String"; 
	
	/**
	 * Shared empty arrays for no-argument reflective calls.
	 */
	private final static Class[] emptyClassArray = new Class[0];
	private final static Object[] emptyObjectArray = new Object[0];
	/**
	 * Parameter-type list for constructors that take a String[]. stringArrayClass is declared
	 * later without an initializer, so the value assigned here during static initialization is
	 * kept.
	 */
	private final static Class[] stringArrayClassArray = new Class[] {PMIDataReader.stringArrayClass == null ? (PMIDataReader.stringArrayClass = classForName("[Ljava.lang.String;")) : PMIDataReader.stringArrayClass};
	
	/**
	 * Becomes true once StatLevelSpec cannot be loaded and is never set back. After that every
	 * path takes the 5.x branch.
	 */
	private static boolean is5xPmiApi = false;
	
	/**
	 * Sentinels probePmiMeasure returns in place of a number: NO_MEASURE when the statistic
	 * yielded no data, UNKNOWN_ERROR for every failure.
	 */
	private final static String STRING_PROBE_NO_MEASURE = "STRING_PROBE_NO_MEASURE";
	private final static String STRING_PROBE_UNKNOWN_ERROR = "STRING_PROBE_UNKNOWN_ERROR";

	static {
		// check the permissions we need
		Permission[] unsatisfied = Tools.checkPermissions(getPermissionsNeeded());
		// Runs at class load. Missing permissions are only logged, and loading continues.
		if (unsatisfied.length > 0) {
			Logger.getInstance().log(5, "Unsatisfied Permissions - PMI Sensor might not work");
			for (int i=0; i<unsatisfied.length; i++) {
				Logger.getInstance().log(5, "  "+unsatisfied[i]);
			}
		}
	}

	/**
	 * Decides the API generation by trying to load StatLevelSpec through the MBean server proxy.
	 * Success caches the class and means the newer API, while any exception marks 5.x. Either
	 * outcome makes later calls return at once, so the probe happens at most once per successful
	 * load.
	 */
	private static void checkPmiApiVersion(MBeanMBeanServerPair mBeanMBeanServerPair) {
		if (is5xPmiApi) {
			return;
		}
		if (statLevelSpecClass != null) {
			return;
		}
		try {
			statLevelSpecClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC);
		} catch (Exception ex) {
			is5xPmiApi = true;
		}
	}
	
	/**
	 * Runs the one-time version probe if needed before answering.
	 */
	public static boolean isWebsphere5Api(MBeanMBeanServerPair mBeanMBeanServerPair) {
		checkPmiApiVersion(mBeanMBeanServerPair);
		return is5xPmiApi;
	}
	
	/**
	 * Writes a diagnostic dump at log level 4: first the static module configs, then every current
	 * stat module with its statistics, followed by the time taken by each part. Exceptions from
	 * any part are logged through logQueryException, and the dump continues with the next part.
	 */
	private static void dumpConfigs(MBeanMBeanServerPair mBeanMBeanServerPair) {
		Logger.getInstance().log(4, "Dumping Static PMI configs:");
		long start = System.currentTimeMillis();
		try {
			// com.ibm.websphere.pmi.PmiModuleConfig[] getConfigs(java.util.Locale locale)
			String [] signature = null;
			Object [] params = null;
			// On 5.x getConfigs takes no arguments. The newer operation takes a Locale, and null
			// is passed for it.
			if (is5xPmiApi) {
				signature = new String[0];
				params = new Object[0];
			} else {
				signature = new String[] {"java.util.Locale"};
				params = new Object[] {null};
			}
			Object invokeMBeanOperation = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_CONFIGS, params, signature);
			if (invokeMBeanOperation != null) {
				int length = Array.getLength(invokeMBeanOperation);
				Logger.getInstance().log(4, "  modules:" + length);
				int totalName = 0;
				int totalDescription = 0;
				for (int i = 0; i < length; i++) {
					Object pmiModuleConfigObject = Array.get(invokeMBeanOperation, i);
					// this might throw exceptions
					Object uid = pmiModuleConfigObject.getClass().getMethod("getUID", null).invoke(pmiModuleConfigObject, null);
					Object description = pmiModuleConfigObject.getClass().getMethod("getDescription", null).invoke(pmiModuleConfigObject, null);
					// Running totals of description and name lengths, logged at the end of the
					// static part.
					totalDescription += description.toString().length();
					Logger.getInstance().log(4, "  module UID:" + uid);
					Object pmiDataInfoArrayObject = pmiModuleConfigObject.getClass().getMethod("listAllData", null).invoke(pmiModuleConfigObject, null);					
					if (pmiDataInfoArrayObject != null) {
						int pmiDataInfoObjectLength = Array.getLength(pmiDataInfoArrayObject);
						for (int j = 0; j < pmiDataInfoObjectLength; j++) {
							Object pmiDataInfoObject = Array.get(pmiDataInfoArrayObject, j);
							Object dataInfoName = pmiDataInfoObject.getClass().getMethod("getName", null).invoke(pmiDataInfoObject, null);
							totalName += dataInfoName.toString().length();
							// throws exceptions
							Object name = pmiDataInfoObject.getClass().getMethod("getName", emptyClassArray).invoke(pmiDataInfoObject, emptyObjectArray);
							Object submoduleName = pmiDataInfoObject.getClass().getMethod("getSubmoduleName", emptyClassArray).invoke(pmiDataInfoObject, emptyObjectArray);
							Logger.getInstance().log(4, "     PMI info name: " + name + " submoduleName: " + submoduleName);
						}
					}
				}
				Logger.getInstance().log(4, "  names:" + totalName);
				Logger.getInstance().log(4, "  descriptions:" + totalDescription);
			}
		} catch (Exception e) {
			logQueryException(e);
		}
		Logger.getInstance().log(4, "End Dumping Static configs");
		long pmi = System.currentTimeMillis();
		Logger.getInstance().log(4, "Start Dumping PMI modules:");
		try {
			// get current PMI modules
			if (statDescriptorStringArrayConstructor == null) {	
				// Expects statDescriptorClass to have been loaded by an earlier call. Otherwise
				// the resulting exception is caught by the outer handler and the module part is
				// skipped.
				statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
			}
			int totalPaths =0;
			// create root descriptor
			Object rootStatDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] {null});
			String [] signature = new String[] {"com.ibm.websphere.pmi.stat.StatDescriptor", "java.lang.Boolean"};
			Object [] params = new Object[] {rootStatDescriptor, Boolean.TRUE};
			// get all STAT members
			Object statMembers = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "listStatMembers", params, signature);
			if (statMembers != null) {
				int length = Array.getLength(statMembers);
				for (int i = 0; i < length; i++) {
					// throws exceptions
					Object statDescriptorObject = Array.get(statMembers, i);
					Object modulePath = statDescriptorObject.getClass().getMethod("getPath", null).invoke(statDescriptorObject, null);
					// Builds the path text element by element. For path {"a","b"} it goes "[" →
					// "[a] [" → "[a] [b] [", and the final "]" gives "[a] [b] []".
					String path = "[";
					if (modulePath != null) {
						// throws exceptions
						int pmiModulePathLength = Array.getLength(modulePath);
						for (int j = 0; j < pmiModulePathLength; j++) {
							Object pmiModulePathElement = Array.get(modulePath, j);
							totalPaths += pmiModulePathElement.toString().length();
							path += pmiModulePathElement.toString() + "] [";
						}
						path += "]";
					}
				}
				
				// read all STATs
				params = new Object[] {statMembers, Boolean.FALSE}; 
				signature = new String[] {"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean"};
				Object[] moduleStatDataArray = null;
				try {
					moduleStatDataArray = (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
					int len = Array.getLength(moduleStatDataArray);
					
					for (int i=0; i<len; i++) {
						// throws exceptions
						Object statDescriptorObject = Array.get(statMembers, i);
						Object modulePath = statDescriptorObject.getClass().getMethod("getPath", null).invoke(statDescriptorObject, null);
						int pmiModulePathLength = Array.getLength(modulePath);
						String path = "[";
						if (modulePath != null) {
							// throws exceptions
							for (int j = 0; j < pmiModulePathLength; j++) {
								Object pmiModulePathElement = Array.get(modulePath, j);
								totalPaths += pmiModulePathElement.toString().length();
								path += pmiModulePathElement.toString() + "] [";
							}
							path += "]";
							Logger.getInstance().log(4, "module path: "+ path);
						}
						Object wsStatsObject = Array.get(moduleStatDataArray, i);
						Object statsName = wsStatsObject.getClass().getMethod("getName", null).invoke(wsStatsObject, null);
						Object statsTypes = wsStatsObject.getClass().getMethod("getStatsType", null).invoke(wsStatsObject, null);
						Object wsStatisticsArray = wsStatsObject.getClass().getMethod("getStatistics", null).invoke(wsStatsObject, null);
						Logger.getInstance().log(4, " stats name: " + statsName + " types: " + statsTypes);
						int statisticsLength = Array.getLength(wsStatisticsArray);
						for (int j=0; j<statisticsLength; j++) {
							// throws exceptions
							Object wsStatisticsObject = Array.get(wsStatisticsArray, j); 
							Object pmiDataInfoObject = wsStatisticsObject.getClass().getMethod("getDataInfo", null).invoke(wsStatisticsObject, null);
							// throws exceptions
							Object name = pmiDataInfoObject.getClass().getMethod("getName", null).invoke(pmiDataInfoObject, null);
							Object submoduleName = pmiDataInfoObject.getClass().getMethod("getSubmoduleName", null).invoke(pmiDataInfoObject, null);
							Logger.getInstance().log(4, "  PMI info name: " + name + " submoduleName: " + submoduleName);
						}
					}
				} catch (Exception e) {
					logQueryException(e);
				}
			}
			Logger.getInstance().log(4, "  paths:" + totalPaths);
		} catch (Exception e) {
			logQueryException(e);
		}
		long end = System.currentTimeMillis();
		// "static" covers only the config part (start to pmi), while "total" also includes the
		// module part.
		Logger.getInstance().log(4, "Time static: " + (pmi-start));
		Logger.getInstance().log(4, "Time total: " + (end-start));
		Logger.getInstance().log(4, "End Dumping PMI modules");
	}
	
	/**
	 * moduleConfiguration maps an ArrayList module path to a HashMap of
	 * PmiAttributeSubscriptionKey to an ArrayList of JMXSubscription. The instrumentation level is
	 * raised first, then all modules are read in one getStatsArray call, with a per-module
	 * fallback when the result does not line up.
	 */
	public static void getStatsArrayByDescriptors(MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiguration) {
		// Must run before setInstrumentationLevel and before the branch below, because both depend
		// on is5xPmiApi.
		checkPmiApiVersion(mBeanMBeanServerPair);
		setInstrumentationLevel(mBeanMBeanServerPair, moduleConfiguration);
        Object [] params = null;
        String[] signature = null;
        Object [] moduleStatDescriptorArray = null;
        // Parallel to moduleStatDescriptorArray and to modulePaths: slot i belongs to the i-th
        // entry of moduleConfiguration in iteration order.
        HashMap[] moduleAttributeSubscriptions = new HashMap[moduleConfiguration.size()];
        // Kept only to name a module in the log message when its stats come back null.
        ArrayList modulePaths = new ArrayList();
        if (is5xPmiApi) {
        	try {
        		/* 5.x */
        		if (dataDescriptorClass == null) {
	        		dataDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR);
        		}
	        	if (dataDescriptorStringArrayConstructor == null) {
	        		dataDescriptorStringArrayConstructor = dataDescriptorClass.getConstructor(stringArrayClassArray);
	        	}
        	} catch (Exception e) {
        		logInfrastructureException(e);
        		return;
        	}
        	// The array is created with the loaded descriptor class as its component type, so it
        	// matches the array type named in the operation signature.
        	moduleStatDescriptorArray = (Object[])Array.newInstance(dataDescriptorClass, moduleConfiguration.size());
        	String[] modulePathArray;        	
        	Set entrySet = moduleConfiguration.entrySet();
        	Iterator modulePathIt;
        	Iterator iter = entrySet.iterator();
        	int i,j;
        	i = 0;
        	while (iter.hasNext()) {
        		Object statDescriptor = null;
        		Map.Entry entry = (Map.Entry) iter.next();
        		ArrayList modulePath = (ArrayList) entry.getKey();
        		modulePaths.add(modulePath);
        		// Descriptors are cached per module path in SubscriptionManager and built only on
        		// a cache miss.
        		statDescriptor = SubscriptionManager.getCachedPmiStatDescriptor(modulePath);
        		if (statDescriptor == null) {
            		modulePathArray = new String[modulePath.size()];
            		j = 0;
            		modulePathIt = modulePath.iterator();
                	while (modulePathIt.hasNext()) {
                		modulePathArray[j++] = (String) modulePathIt.next();
                	}
            		try {
            			statDescriptor = dataDescriptorStringArrayConstructor.newInstance(new Object[] {modulePathArray});
            		} catch (Exception e) {
            			logInfrastructureException(e);
            			// The slot is left null but i still advances, and the path was already
            			// added to modulePaths. This keeps all three parallel structures aligned
            			// for the entries that follow.
            			i++;
            			continue;
            		}
            		SubscriptionManager.cachePmiStatDescriptor(modulePath, statDescriptor);
        		}
            	moduleStatDescriptorArray[i] = statDescriptor;
            	moduleAttributeSubscriptions[i] = (HashMap) entry.getValue();
            	i++; 
        	}
        	
        	// FALSE is passed as the second argument of getStatsArray here and in every other call
        	// in this class.
        	params = new Object[] {moduleStatDescriptorArray, Boolean.FALSE};
        	signature = new String[] {LCOM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR, "java.lang.Boolean"};
            
        } else  {
			try {
				if (statDescriptorClass == null) {
					statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
				}
				if (statDescriptorStringArrayConstructor == null) {
					statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
				}
			} catch (Exception e) {
				logInfrastructureException(e);
				return;
			}
        	// Same construction as the 5.x branch, but with the newer StatDescriptor type and its
        	// constructor.
        	moduleStatDescriptorArray = (Object[])Array.newInstance(statDescriptorClass, moduleConfiguration.size());
        	
        	String[] modulePathArray;
        	Set entrySet = moduleConfiguration.entrySet();
        	Iterator modulePathIt;
        	Iterator iter = entrySet.iterator();
        	int i,j;
        	i = 0;
        	while (iter.hasNext()) {
        		Object statDescriptor = null;
        		Map.Entry entry = (Map.Entry) iter.next();
        		ArrayList modulePath = (ArrayList) entry.getKey();
        		modulePaths.add(modulePath);
        		// Shares the same SubscriptionManager descriptor cache and path keys as the 5.x
        		// branch.
        		statDescriptor = SubscriptionManager.getCachedPmiStatDescriptor(modulePath);
        		if (statDescriptor == null) {
            		modulePathArray = new String[modulePath.size()];
            		j = 0;
            		modulePathIt = modulePath.iterator();
                	while (modulePathIt.hasNext()) {
                		modulePathArray[j++] = (String) modulePathIt.next();
                	}
            		try {
            			statDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] {modulePathArray});
            		} catch (Exception e) {
            			logInfrastructureException(e);
            			i++;
            			continue;
            		}
            		SubscriptionManager.cachePmiStatDescriptor(modulePath, statDescriptor);
        		}
            	moduleStatDescriptorArray[i] = statDescriptor;
            	moduleAttributeSubscriptions[i] = (HashMap) entry.getValue();
            	i++;
        	}        	
        	
        	params = new Object[] {moduleStatDescriptorArray, Boolean.FALSE};
        	signature = new String[] {"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean"};
            
        }
        Object [] moduleStatDataArray = null;
        try {
        	// A null result, whether from an exception or from the server, means nothing is read
        	// in this cycle.
        	moduleStatDataArray = (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
        } catch (Exception e) {
        	logQueryException(e);
        }
        if (moduleStatDataArray == null) {
			return;
		}
		// When the stats count differs from the descriptor count, index alignment cannot be
		// trusted, so each module is read with its own call instead. That fallback always builds
		// newer-API StatDescriptor objects.
		if (moduleStatDataArray.length != moduleStatDescriptorArray.length) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, "Inconsistent size of PMI Stat descriptors and PMI Stats. Reading PMI Stats individually."); 
			}
			// fall back to reading the stats module by module
			getStatsArrayByDescriptorsIndividually(mBeanMBeanServerPair, moduleConfiguration);
			return;
		}
		for (int i = 0; i < moduleStatDataArray.length; i++) {
			// array of StatsData can have null elements
			if (moduleStatDataArray[i] == null) {
				// A null stats entry is only reported. The module path is joined with commas, for
				// example "a,b", and the message goes through the once-only query log.
				if(modulePaths.size() > i && modulePaths.get(i) != null){
					ArrayList modulePath = (ArrayList)modulePaths.get(i);
					StringBuffer text = new StringBuffer("Retrieving stats array for module: '");
					Iterator moduleIt = modulePath.iterator();
					while (moduleIt.hasNext()) {
						text.append(moduleIt.next());
						if(moduleIt.hasNext()){
							text.append(",");
						}						
					}
					text.append("' returned null. This may be caused by a not yet initialized module. If subscriptions for this module do not provide data after initialization, please check module path.");
					logQueryFailureMessage(text.toString());
				}
			} else {
				// The subscription map may be null for a slot whose descriptor could not be built.
				HashMap attributeSubscriptions = moduleAttributeSubscriptions[i];
				if (attributeSubscriptions != null) {
					readAttributeSubscriptions(attributeSubscriptions, moduleStatDataArray[i]);
				}
			}	
		}
   }

	/**
	 * Reads the current value of a single PMI statistic, enabling its counter
	 * for the duration of the probe if it is not enabled yet.
	 */
	public static String probePmiMeasure(MBeanMBeanServerPair mBeanMBeanServerPair, PmiSubscription pmiSubscription) {
		// Probing is supported only on the newer API. On 5.x it always reports an error.
		if (is5xPmiApi) {
			return STRING_PROBE_UNKNOWN_ERROR;
		}
        // A one-slot typed array that readPmiStatsArray fills with the descriptor of this probe's
        // module path.
        Object [] moduleStatDescriptorArray = createStatDescriptor(mBeanMBeanServerPair);
		if (moduleStatDescriptorArray == null) {
			return STRING_PROBE_UNKNOWN_ERROR;
		}
		List modulePath = pmiSubscription.getModulePath();
		
		int statisticId = -1;
		JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = null;
		int [] currentEnabledCounters = null;
		boolean subscribed = false;
		Object [] instrumentationLevel = null;
		
		// An existing subscription already supplies the statistic id, and its counter is
		// presumably enabled already. In that case the instrumentation is left untouched and
		// nothing is restored afterwards.
		pmiAttributeSubscriptionKey = lookupExistingSubscription(pmiSubscription);
	    if (pmiAttributeSubscriptionKey == null) {
			statisticId = -1;
			try {
				// The first module path element is used as the module short name for getConfig.
				String moduleShortName = (String) modulePath.get(0);
				statisticId = getDataId(mBeanMBeanServerPair, moduleShortName, pmiSubscription.getDataName());
				if (statisticId == -1) {
					// When the short name does not resolve the data name, each stats type of the
					// module is tried as a short name until one yields an id other than -1.
					String [] types = getModuleTypes(mBeanMBeanServerPair, moduleShortName);
					if (types.length > 1) {						
						for (int i = 0; i < types.length; i++) {
							moduleShortName = types[i];
							
							if (statisticId == -1) {
								statisticId = getDataId(mBeanMBeanServerPair, moduleShortName, pmiSubscription.getDataName());
								if (statisticId != -1) {
									break;
								}
							}
						}
					}
				}
			} catch (Exception ex) {
				logQueryException(ex);
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			// Ids of zero or below, including the -1 "not found" value, end the probe.
			if (statisticId <= 0) {
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			// Loads the StatLevelSpec handles used below: getEnabled, setEnabled and the
			// statDescriptor constructor.
			if (!prepareForSetInstrumentationLevelCall60(mBeanMBeanServerPair)) {
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			String[] modulePathArray = (String[]) modulePath.toArray(new String[modulePath.size()]);
			// The spec's first element is taken as the current level of this module path.
			// currentEnabledCounters captures its enabled ids before any change so they can be
			// written back later.
			instrumentationLevel = getCurrentInstrumentationLevel60(mBeanMBeanServerPair, modulePathArray);
			try {
				currentEnabledCounters = (int[]) getEnabled.invoke(instrumentationLevel[0], null);
				boolean alreadySubscribed = false;
				// A linear scan of the enabled ids decides whether the counter must be switched
				// on.
				for (int i=0; i<currentEnabledCounters.length; i++) {
					if (statisticId == currentEnabledCounters[i]) {
						alreadySubscribed = true;
						break;
					}
				}
				if (!alreadySubscribed) {
					// Appends the id to the current set. For example, enabled {2,5} with id 9
					// becomes {2,5,9}, and that set is sent to the server.
					int [] updatedCounters = new int[currentEnabledCounters.length+1];
					System.arraycopy(currentEnabledCounters, 0, updatedCounters, 0, currentEnabledCounters.length);
					updatedCounters[currentEnabledCounters.length] = statisticId;
					setEnabled.invoke(instrumentationLevel[0], new Object[] {updatedCounters});
					invokeSetInstrumentationLevel60(mBeanMBeanServerPair, instrumentationLevel);
					// Marks that restoreEnabledCounters must write the original set back on every
					// exit path from here on.
					subscribed = true;
					Logger.getInstance().log(4, "Subscribed measure with id "+statisticId+" for probe.");
				} else {
					Logger.getInstance().log(4, "Probe measure already subscribed.");
				}				
			} catch (Exception ex) {
				logQueryException(ex);
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			// repackage into a subscription key
			pmiAttributeSubscriptionKey = new JMXManagementUtil.PmiAttributeSubscriptionKey(pmiSubscription.getDataName(), pmiSubscription.getStatisticValue(), statisticId);
	    } 
	    
        // Reads only this module. From here every return goes through restoreEnabledCounters, so
        // the temporary counter is switched off again.
        Object [] moduleStatDataArray = readPmiStatsArray(mBeanMBeanServerPair, modulePath, moduleStatDescriptorArray);
        if (moduleStatDataArray == null) {
			restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
			return STRING_PROBE_UNKNOWN_ERROR;
        }
		// Only one descriptor was sent, so the stats of interest sit at index 0.
		Object moduleStatData = moduleStatDataArray[0];
	    
    	try {
			// getStatistic is resolved from the first stats object's class and cached.
			// readAttributeSubscriptions reuses the same handle.
			if (getStatistic == null) {
				getStatistic = moduleStatData.getClass().getMethod(GET_STATISTIC, new Class[] { Integer.TYPE });
				if (! getStatistic.isAccessible()) {
					getStatistic.setAccessible(true);
				}
	    	}
    	} catch (Exception e) {
    		logInfrastructureException(e);
    		restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
    		return STRING_PROBE_UNKNOWN_ERROR;
    	}

    	Object statData = null;
		// When the key's id is -1, statData stays null and the probe reports NO_MEASURE.
		if (pmiAttributeSubscriptionKey.getStatisticId() != -1) {
			try {
				statData = getStatistic.invoke(moduleStatData, new Object[] {new Integer(pmiAttributeSubscriptionKey.getStatisticId())});
			} catch (Exception ex) {
				logQueryException(ex);
				restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
				return STRING_PROBE_UNKNOWN_ERROR;
			}
		}
		
		// NO_MEASURE covers a statistic that returned null. A non-numeric or failed read turns
		// into UNKNOWN_ERROR below.
		String stringified = STRING_PROBE_NO_MEASURE;
        if (statData != null) {
			Object result = readPmiValueFromStatistic(pmiAttributeSubscriptionKey, statData);
			// Only Number results are accepted, and they are returned through their toString form.
			if (result != null && result instanceof Number) {
				Number numberValue = (Number) result;
				stringified = numberValue.toString(); 
			} else {
				logQueryFailureMessage("Probe of PMI statistic ("+pmiAttributeSubscriptionKey.getDataName()+","+pmiAttributeSubscriptionKey.getStatisticValue()+")"+ " returned invalid value: "+result);
				stringified = STRING_PROBE_UNKNOWN_ERROR;
			} 
        }
		restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
        return stringified;
	}

	/**
	 * Writes back the enabled ids captured before the probe. It does nothing unless this probe
	 * added the counter and both the captured level and the id array are present.
	 */
	private static void restoreEnabledCounters(MBeanMBeanServerPair mBeanMBeanServerPair, boolean subscribed, Object [] instrumentationLevel, int [] currentEnabledCounters, int statisticId) {
		// The original int[] is passed back unchanged, so only the counter this probe appended is
		// removed.
		if (subscribed && (currentEnabledCounters != null) && (instrumentationLevel != null)) {
			try {
				setEnabled.invoke(instrumentationLevel[0], new Object[] {currentEnabledCounters});
				invokeSetInstrumentationLevel60(mBeanMBeanServerPair, instrumentationLevel);
				Logger.getInstance().log(4, "Unsubscribed statistic id "+statisticId);
			} catch (Exception ex) {
				logQueryException(ex);
			}
		}
	}

	/**
	 * Sends the given StatLevelSpec array to setInstrumentationLevel. Failures are logged and not
	 * reported to the caller.
	 */
	private static void invokeSetInstrumentationLevel60(MBeanMBeanServerPair mBeanMBeanServerPair, Object [] instrumentationLevel) {
		String [] signature = new String[] {"[Lcom.ibm.websphere.pmi.stat.StatLevelSpec;", "java.lang.Boolean"};
        Object [] params = new Object[] {instrumentationLevel, Boolean.FALSE};
		try {
			JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, SET_INSTRUMENTATION_LEVEL, params, signature);
		} catch (Exception ex) {
			logQueryException(ex);
		}
	}

	/**
	 * Looks for a subscription key already registered for the probe's module path whose data name
	 * and statistic value both equal the probe's, using non-null equals. The first match in
	 * iteration order is returned as the live key object.
	 */
	private static JMXManagementUtil.PmiAttributeSubscriptionKey lookupExistingSubscription(PmiSubscription probeMetadata) {
		Map pmiSubscriptions = SubscriptionManager.getPMISubscriptions();
		JMXManagementUtil.PmiAttributeSubscriptionKey key = null;
		
		// Locks the shared subscriptions map while reading the nested map, the same monitor other
		// users of SubscriptionManager.getPMISubscriptions can take.
		synchronized (pmiSubscriptions) {			
			Map attributeSubscriptions = (Map) pmiSubscriptions.get(probeMetadata.getModulePath());
			if (attributeSubscriptions != null) {
				Iterator it = attributeSubscriptions.keySet().iterator();
				JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = null;
				while (it.hasNext()) {
					pmiAttributeSubscriptionKey = (JMXManagementUtil.PmiAttributeSubscriptionKey) it.next();
					if (pmiAttributeSubscriptionKey.getDataName() != null && pmiAttributeSubscriptionKey.getDataName().equals(probeMetadata.getDataName())) {
						if (pmiAttributeSubscriptionKey.getStatisticValue() != null && pmiAttributeSubscriptionKey.getStatisticValue().equals(probeMetadata.getStatisticValue())) {
							// return existing
		            		key = pmiAttributeSubscriptionKey;
							break;
						}
					}
				}
			}
		}
		return key;
	}

	/**
	 * For each subscribed key, this fetches the statistic by id and reads the requested value
	 * through its getter. Numeric results go to every subscription listed under that key, while a
	 * key whose id stays -1 is skipped without a message.
	 */
	private static void readAttributeSubscriptions(HashMap attributeSubscriptions, Object moduleStatData) {
		Set entrySet = attributeSubscriptions.entrySet();
    	try {
	    	// If getStatistic cannot be resolved, no key in this module can be read, so the whole
	    	// module is abandoned.
	    	if (getStatistic == null) {
	    		getStatistic = moduleStatData.getClass().getMethod(GET_STATISTIC, new Class[] { Integer.TYPE });
	    		if (! getStatistic.isAccessible()) {
	    			getStatistic.setAccessible(true);
	    		}
	    	}
    	} catch (Exception e) {
    		logInfrastructureException(e);
    		return;
    	}
    	Iterator iter = entrySet.iterator();
    	while (iter.hasNext()) {
    		Map.Entry entry = (Map.Entry) iter.next();
    		JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (JMXManagementUtil.PmiAttributeSubscriptionKey) entry.getKey();
    		Object statData = null;
    		// 5.x keys may lack an id. In that case the id is resolved by name, and the key object
    		// is updated in place so later cycles skip the lookup.
    		if (pmiAttributeSubscriptionKey.getStatisticId() == -1 && is5xPmiApi) {
    			/* try to match by name */
    			lookup5xStatisticId(moduleStatData, pmiAttributeSubscriptionKey);
    		}
    		if (pmiAttributeSubscriptionKey.getStatisticId() != -1) {
				/* 'data' can be a CountStatistic, DoubleStatistic,
				 * LoadStatistic,RangeStatistic,TimeStatistic */
				try {
					statData = getStatistic.invoke(moduleStatData, new Object[] {new Integer(pmiAttributeSubscriptionKey.getStatisticId())});
				} catch (Exception ex) {
					logQueryException(ex);
					continue;
				}
    		}
			// When a read fails, the value is only logged and the subscriptions receive no value
			// for this cycle.
			if (statData != null) {
				Object result = readPmiValueFromStatistic(pmiAttributeSubscriptionKey, statData);
				if (result != null && result instanceof Number) {
					ArrayList subsciptions = (ArrayList) entry.getValue();
					Number numberValue = (Number) result;
					applyResultToSubscriptions(subsciptions, numberValue);
				} else {
					logQueryFailureMessage("Query of PMI statistic ("+pmiAttributeSubscriptionKey.getDataName()+","+pmiAttributeSubscriptionKey.getStatisticValue()+")"+ " returned invalid value: "+result);
				}
			}
    	}		
    
	}
	/**
	 * Scans the module's statistics for one whose data-info name, uppercased, ends with the
	 * subscribed data name, uppercased. For example, "x.Size" matches a subscription of "size".
	 * The loop does not stop at a match, so the last match decides the id stored on the key.
	 */
	private static void lookup5xStatisticId(Object moduleStatData,
			JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey) {
		try {
			if (listStatisticsMethod == null) {
				listStatisticsMethod = moduleStatData.getClass().getMethod(LIST_STATISTICS, null);
			}
			// The getDataInfo, getId and getName handles are resolved from the first statistic and
			// its data info, then cached for every later module.
			Object [] statistics = (Object[]) listStatisticsMethod.invoke(moduleStatData, null);
			if (statistics != null && statistics.length > 0) {
				Object pmiDataInfoObject = null;
				if (getDataInfoMethod == null) {
					getDataInfoMethod = statistics[0].getClass().getMethod(GET_DATA_INFO, null);
				}				
				if (getIdMethod == null) {
					getIdMethod = statistics[0].getClass().getMethod(GET_ID, null);
				}
				pmiDataInfoObject = getDataInfoMethod.invoke(statistics[0], null);
				if (getNameMethod == null) {
					getNameMethod = pmiDataInfoObject.getClass().getMethod(GET_NAME, null);
				}
				for (int i =0; i < statistics.length; i++) {
					pmiDataInfoObject = getDataInfoMethod.invoke(statistics[i], null);
					if (pmiDataInfoObject != null) {
						Object dataName = getNameMethod.invoke(pmiDataInfoObject, null);
						String subscribedDataName = pmiAttributeSubscriptionKey.getDataName();
						if (dataName.toString().toUpperCase().endsWith(subscribedDataName.toUpperCase())) {
							Integer id = (Integer) getIdMethod.invoke(pmiDataInfoObject, null);
							pmiAttributeSubscriptionKey.setStatisticId(id.intValue());
						}
					}
				}
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return;
		}		
	}

	/**
	 * Adds the value to each subscription's raw measure. A type of 0 means unset, and the first
	 * value received decides the type.
	 */
	private static void applyResultToSubscriptions(ArrayList subsciptions, Number numberValue) {
		Iterator subscriptionsIt = subsciptions.iterator();
		while (subscriptionsIt.hasNext()) {
			SubscriptionManager.JMXSubscription subscription = (SubscriptionManager.JMXSubscription) subscriptionsIt.next();
		
			SubscriptionManager.JMXMeasureRawValue jmxMeasureRawValue = subscription.getRawMeasureValue();				
			if (jmxMeasureRawValue.getType() == 0) {
				// type not set yet, derive it from the value
				jmxMeasureRawValue.setType(SubscriptionManager.JMXMeasureRawValue.getTypeFromNumber(numberValue));
			}
			jmxMeasureRawValue.addValue(numberValue);
		}			
	}
	/**
	 * Calls the no-argument getter that the key names on the statistic object. It returns the
	 * getter's result, or null when any step throws.
	 */
	private static Object readPmiValueFromStatistic(JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey, Object statData) {
		Object result = null;
		try {
			/*
			 * The datatypes can be CountStatistic, DoubleStatistic,
			 * LoadStatistic,RangeStatistic,TimeStatistic 
			 * all of them have getCount etc
			 */
			Method method = statData.getClass().getMethod(pmiAttributeSubscriptionKey.getStatisticValueAsGetter(), emptyClassArray);
			// Access checks are suppressed for the getter, which needs the ReflectPermission
			// listed in getPermissionsNeeded.
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			result = method.invoke(statData, emptyObjectArray);
		} catch (Exception e) {
			logQueryFailureMessage(
								"Reading PMI value "+pmiAttributeSubscriptionKey.getStatisticValueAsGetter() +" from statistic" + statData.toString() + " failed."
		         );
			logQueryException(e);
		}
		return result;
	}	
	
	/**
	 * Fallback that issues one getStatsArray call per module path, reusing a single-slot
	 * descriptor array. A module whose call fails or returns no stats is skipped.
	 */
	private static void getStatsArrayByDescriptorsIndividually(MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiugration) {
			Object [] moduleStatDescriptorArray = createStatDescriptor(mBeanMBeanServerPair);
			if (moduleStatDescriptorArray == null) {
				return;
			}
			
			Set entrySet = moduleConfiugration.entrySet();
			Iterator iter = entrySet.iterator();
			
			int i = 0;
			while (iter.hasNext()) {
				
				Map.Entry entry = (Map.Entry) iter.next();				
				ArrayList modulePath = (ArrayList) entry.getKey();
				/* reading one PMI Stat at a time */
				Object moduleStatData = null;
				// readPmiStatsArray overwrites slot 0 on each call, so the shared array always
				// holds only the current module's descriptor.
				Object [] moduleStatDataArray = readPmiStatsArray(mBeanMBeanServerPair, modulePath, moduleStatDescriptorArray);
				if (moduleStatDataArray != null) {
					moduleStatData = moduleStatDataArray[0];	
				}
				
				HashMap attributeSubscriptions = (HashMap) entry.getValue();
				if (attributeSubscriptions != null && moduleStatData != null) {
					readAttributeSubscriptions(attributeSubscriptions, moduleStatData);
				}
				i++;
			}
	}

	/**
	 * Returns an empty one-element array typed with StatDescriptor, ready for readPmiStatsArray to
	 * fill. It returns null when the class cannot be loaded.
	 */
	private static Object[] createStatDescriptor(MBeanMBeanServerPair mBeanMBeanServerPair) {
		/* create a stat descriptor */
        Object [] moduleStatDescriptorArray;	 	
		try {
			if (statDescriptorClass == null) {
				statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return null;
		}
		moduleStatDescriptorArray = (Object[])Array.newInstance(statDescriptorClass, 1);
		return moduleStatDescriptorArray;
	}

	/**
	 * Fills slot 0 of the caller's array with a fresh descriptor for modulePath, then fetches the
	 * stats for that single module. It returns null on any failure after logging it.
	 */
	private static Object [] readPmiStatsArray(MBeanMBeanServerPair mBeanMBeanServerPair, List modulePath, Object[] moduleStatDescriptorArray) {
			try {
				if (statDescriptorClass == null) {
					statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
				}
				if (statDescriptorStringArrayConstructor == null) {
					statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
				}
			} catch (Exception e) {
				logInfrastructureException(e);
				return null;
			}   
			try {
	            String[] modulePathArray = (String[]) modulePath.toArray(new String[modulePath.size()]);
				moduleStatDescriptorArray[0] = statDescriptorStringArrayConstructor.newInstance(new Object[] {modulePathArray});
			} catch (Exception e) {
	    		logQueryException(e);
				return null;
			}
			Object [] params = new Object[] {moduleStatDescriptorArray, Boolean.FALSE}; 
			String [] signature = new String[] {"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean"};
	        try {
	        	return (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
	        } catch (Exception e) {
	    		logQueryException(e);
				return null;
			}

	}

	/**
	 * Picks the 5.x or newer instrumentation path. If loading the needed reflection handles fails,
	 * the level is left unchanged.
	 */
	private static void setInstrumentationLevel(MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiugration) {
		if (is5xPmiApi) {
			if (prepareForSetInstrumentationLevelCall50(mBeanMBeanServerPair)) {
				setInstrumentationLevel50(mBeanMBeanServerPair, moduleConfiugration);
			} 
		} else {
			if (prepareForSetInstrumentationLevelCall60(mBeanMBeanServerPair)) {
				setInstrumentationLevel60(mBeanMBeanServerPair, moduleConfiugration);
			}
		} 
	}
	
	/**
	 * Reads the server's current level string, works out the highest level the subscribed counters
	 * need per top-level module, and writes the string back. A module's level is only raised,
	 * never lowered.
	 */
	private static void setInstrumentationLevel50(MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiugration) {
        /* based on the configuration, set the instrumentation level
         * accordingly */
		/* javaConfig := moduleSpecInstLevelSyntax | moduleSpecInstLevelSyntax ':' javaConfig
		 * moduleSpecInstLevelSyntax := module '=' level
		 */
		// get level
        String [] signature;
        Object [] params;
        signature = new String[0];
        params = new Object[0];
        String instrumentationLevelString = null;
        try {
			// A failure to read the current string ends the update, so no partial string is
			// written.
			instrumentationLevelString = (String) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_INSTRUMENTATION_LEVEL_STRING, params, signature);
        } catch (Exception e) {
    		logQueryException(e);
    		return;
        }
        /* modules mapped to their current level */ 
        HashMap currentInstrumentationLevels = new HashMap();        
        // Parses the string into module → level letter. For example, "a=H:b=L" gives {a:"H",
        // b:"L"}.
        String[] moduleSpecificInstrumentationLevels = instrumentationLevelString.split(MODULE_SEPARATOR);
        for (int i = 0; i < moduleSpecificInstrumentationLevels.length; i++) {
        	// An entry without "=", such as "c", keeps UNDEFINED as its level. An empty entry
        	// still adds "" as a module name.
        	String [] moduleSpecificInstrumentationLevel = moduleSpecificInstrumentationLevels[i].split(MODULE_LEVEL_SEPARATOR);
        	String module = null;
        	String level = UNDEFINED_MODULE_LEVEL;	// should get overwritten, so default does not matter
        	if (moduleSpecificInstrumentationLevel.length > 0) {
        		module = moduleSpecificInstrumentationLevel[0];
        	}
        	if (moduleSpecificInstrumentationLevel.length > 1) {
        		level = moduleSpecificInstrumentationLevel[1];
        	}
        	if (module != null) {
        		currentInstrumentationLevels.put(module, level);
        	}
        }
        // Holds module short name → Integer highest counter level required by the current
        // subscriptions.
        HashMap requiredInstrumentationLevels = new HashMap();
        Iterator moduleConfigurationIt = moduleConfiugration.entrySet().iterator();
        while (moduleConfigurationIt.hasNext()) {
        	Map.Entry moduleConfigurationEnty = (Entry) moduleConfigurationIt.next();
        	List modulePath = (List) moduleConfigurationEnty.getKey();
        	if (modulePath == null || modulePath.size() == 0) {
        		continue;
        	}
            String topLevelModuleName = (String) modulePath.get(0);
            // Modules missing from the config map built by prepareForSetInstrumentationLevelCall50
            // are skipped.
            Map counterDefinitionsForModule = (Map) modules2CounterList.get(topLevelModuleName);
        	if (counterDefinitionsForModule == null) {
        		continue;
        	}
        	Map attributeSubscriptions = (Map) moduleConfigurationEnty.getValue();
        	if (attributeSubscriptions == null || attributeSubscriptions.isEmpty()) {
        		continue;
        	}
        	Set attributeSubscriptionKeys = attributeSubscriptions.keySet();
        	if (attributeSubscriptionKeys == null || attributeSubscriptionKeys.isEmpty()) {
        		continue;
        	}
        	Iterator attributeSubscriptionKeysIt = attributeSubscriptionKeys.iterator();
    		// maxLevel starts at -1, so a module whose subscribed counters are all unknown
    		// requires nothing.
    		Integer currentLevel = null;
    	    Integer maxLevel = new Integer(-1);

            /* lookup all subscriptions. Set the requiredInstrumentationLevel to the highest counter level */
        	while (attributeSubscriptionKeysIt.hasNext()) {
        		// get counter level for subscripion
        		PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (PmiAttributeSubscriptionKey) attributeSubscriptionKeysIt.next();
        		// A counter is looked up by its plain data name first, then as "module.dataName".
        		currentLevel = (Integer) counterDefinitionsForModule.get(pmiAttributeSubscriptionKey.getDataName());
        		if (currentLevel == null) {
        			// fully qualified
        			currentLevel = (Integer) counterDefinitionsForModule.get(topLevelModuleName+"."+pmiAttributeSubscriptionKey.getDataName());
        		}
        		if (currentLevel == null) {
        			continue;
        		}
        		// set if higher than before
        		if (currentLevel.intValue() > maxLevel.intValue()) {
        			// Keeps the highest level seen. Counters at levels 1 and 3 give 3.
        			maxLevel = currentLevel;
       			}
        	}
        	// Only modules with at least one known counter level are recorded.
        	if (maxLevel.intValue() > -1) {
        		requiredInstrumentationLevels.put(topLevelModuleName, maxLevel);
        	}
        }
        // no instrumentation needed, no counters subscribed
        if (requiredInstrumentationLevels.isEmpty()) {
        	// With no known counters subscribed, nothing is written back to the server.
        	return;
        }
        /* set to the maximum of required */
        Iterator requiredInstrumentationLevelsIt = requiredInstrumentationLevels.entrySet().iterator();
        // Merges the required levels into the current ones. For example, current "L" (1) with
        // required 7 becomes "H". Current "X" (15) with required 7 stays as it is.
        while (requiredInstrumentationLevelsIt.hasNext()) {
        	Map.Entry requiredModuleEntry = (Entry) requiredInstrumentationLevelsIt.next(); 
	        String requiredModuleName = (String) requiredModuleEntry.getKey();
	        Integer requiredModuleLevel = (Integer) requiredModuleEntry.getValue();
	        // get current
	        String currentModuleLevelString = (String) currentInstrumentationLevels.get(requiredModuleName);
	        // if this module is unknown, just ignore it
	        if (currentModuleLevelString == null) {
	        	// A module absent from the server's current string is never added.
	        	continue;
	        } else if (currentModuleLevelString.equals(UNDEFINED_MODULE_LEVEL)) {
	        	// write what we have	
	        	currentInstrumentationLevels.put(requiredModuleName, mapIntegerLevelToString(requiredModuleLevel.intValue()));
	        }
	        // When the level was UNDEFINED, the required letter was already stored above, and the
	        // original string still maps to -1. As a result, no second write happens.
	        int currentLevelAsInt = mapStringLevelToInt(currentModuleLevelString);
	        if (currentLevelAsInt == -1) {
	        	// unknown, just leave as it is
	        } else if (requiredModuleLevel.intValue() > currentLevelAsInt) {
	        	// write, if higher
	        	currentInstrumentationLevels.put(requiredModuleName, mapIntegerLevelToString(requiredModuleLevel.intValue()));
	        }
        }
        // nothing to write back
        if (currentInstrumentationLevels.isEmpty()) {
        	// The map is empty only if the parsed string had no entries.
        	return;
        }
        // Rebuilds the full string from the HashMap, so module order may differ from the server's
        // original string.
        StringBuffer newInstrumentationLevelString = new StringBuffer();
        Iterator currentInstrumentationLevelsIt = currentInstrumentationLevels.entrySet().iterator();
        while (currentInstrumentationLevelsIt.hasNext()) {
        	Map.Entry currentModuleEntry = (Entry) currentInstrumentationLevelsIt.next();
        	String currentModuleName = (String) currentModuleEntry.getKey();
        	String currentModuleLevel = (String) currentModuleEntry.getValue();
        	newInstrumentationLevelString.append(currentModuleName).append(MODULE_LEVEL_SEPARATOR).append(currentModuleLevel);
        	if (currentInstrumentationLevelsIt.hasNext()) {
        		newInstrumentationLevelString.append(MODULE_SEPARATOR);
        	}
        }
		// The whole rebuilt string, including unchanged modules, is sent in one
		// setInstrumentationLevel call.
		signature = new String[] {"java.lang.String", "java.lang.Boolean"};
		params = new Object[] {newInstrumentationLevelString.toString(), Boolean.FALSE};
	    
	    try {
			JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, SET_INSTRUMENTATION_LEVEL, params, signature);
		} catch (Exception e) {
    		logQueryException(e);
		}		
	}

	/**
	 * Any value other than the five known levels maps to an empty letter.
	 */
	private static String mapIntegerLevelToString(int level) {
		if (level == LEVEL_NONE) {
			return LEVEL_NONE_STRING;
		} else if (level == LEVEL_LOW) {
			return LEVEL_LOW_STRING;
		} else if (level == LEVEL_MEDIUM) {
			return LEVEL_MEDIUM_STRING;
		} else if (level == LEVEL_HIGH) {
			return LEVEL_HIGH_STRING;
		} else if (level == LEVEL_MAX) {
			return LEVEL_MAX_STRING;
		} else {
			return "";
		}
	}	
	
	/**
	 * Exact, case-sensitive match. Any other letter gives LEVEL_UNDEFINED.
	 */
	private static int mapStringLevelToInt(String level) {
		if (level.equals(LEVEL_NONE_STRING)) {
			return LEVEL_NONE;
		} else if (level.equals(LEVEL_LOW_STRING)) {
			return LEVEL_LOW;
		} else if (level.equals(LEVEL_MEDIUM_STRING)) {
			return LEVEL_MEDIUM;
		} else if (level.equals(LEVEL_HIGH_STRING)) {
			return LEVEL_HIGH;
		} else if (level.equals(LEVEL_MAX_STRING)) {
			return LEVEL_MAX;
		} else {
			return LEVEL_UNDEFINED;
		}
	}

	/**
	 * Caches the 5.x handles, then rebuilds modules2CounterList from getConfigs on every call. It
	 * returns false, leaving the map partly filled, if any step throws.
	 */
	private static boolean prepareForSetInstrumentationLevelCall50(MBeanMBeanServerPair mBeanMBeanServerPair) {
		try {
			// Each handle is looked up only while still null, so after the first success only the
			// getConfigs query runs again.
			if (pmiModuleConfig == null) {
				pmiModuleConfig = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WEBSPHERE_PMI_PMI_MODULE_CONFIG);
			}
			if (getShortName == null) {
				getShortName = pmiModuleConfig.getMethod(GET_SHORT_NAME, emptyClassArray);
			}
			if (listAllData == null) {
				listAllData = pmiModuleConfig.getMethod(LIST_ALL_DATA, emptyClassArray);
			}
			if (pmiDataInfo == null) {
				pmiDataInfo = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WEBSPHERE_PMI_PMI_DATA_INFO);
			}
			if (getNameMethod == null) {
				getNameMethod = pmiDataInfo.getMethod(GET_NAME, emptyClassArray);
			}
			if (getIdMethod == null) {
				getIdMethod = pmiDataInfo.getMethod(GET_ID, emptyClassArray);
			}
			if (getLevelMethod == null) {
				getLevelMethod = pmiDataInfo.getMethod(GET_LEVEL, emptyClassArray);
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return false;
		}
		// lookup all top level module names and the levels of their counters
		modules2CounterList = new HashMap();
		// Config entries that share a short name also share one counter map, and a repeated
		// counter name keeps the level seen last.
		Object [] pmiModuleConfigs;
		try {
			// This is the no-argument getConfigs form, matching the 5.x branch in dumpConfigs.
			pmiModuleConfigs = (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_CONFIGS, emptyObjectArray, new String [0]);
			for (int i=0; i<pmiModuleConfigs.length; i++) {
				String moduleName = (String) getShortName.invoke(pmiModuleConfigs[i], emptyObjectArray);
				HashMap counterMap = (HashMap) modules2CounterList.get(moduleName);
				if (counterMap == null) {
					counterMap = new HashMap();
					modules2CounterList.put(moduleName, counterMap);
				}
				Object [] pmiDataInfoArray = (Object[]) listAllData.invoke(pmiModuleConfigs[i], emptyObjectArray);
				for (int j=0; j<pmiDataInfoArray.length; j++) {
					String counterName = (String) getNameMethod.invoke(pmiDataInfoArray[j], emptyObjectArray);
					Integer counterLevel = (Integer) getLevelMethod.invoke(pmiDataInfoArray[j], emptyObjectArray);
					counterMap.put(counterName, counterLevel);
				}
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return false;
		}
		return true;
	}
	
    
	/**
	 * Loads StatDescriptor and StatLevelSpec together with their constructors and the getEnabled,
	 * setEnabled and getPath methods. It returns false after logging the first failure. Once every
	 * field is set it does no further lookups.
	 */
	private static boolean prepareForSetInstrumentationLevelCall60(MBeanMBeanServerPair mBeanMBeanServerPair) {
        try {
			if (statDescriptorClass == null) {
				statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
			}
			
			if (statDescriptorStringArrayConstructor == null) {
				statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
			}
			if (statLevelSpecClass == null) {
				statLevelSpecClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC);
			}
			if (getEnabled == null) {
				getEnabled = statLevelSpecClass.getMethod(GET_ENABLED, null);
			}			
			if (setEnabled == null) {
				setEnabled = statLevelSpecClass.getMethod(SET_ENABLED, new Class[] {intArrayClass == null ? (intArrayClass = classForName("[I")) : intArrayClass});
			}
			if (getPath == null) {
				getPath = statLevelSpecClass.getMethod(GET_PATH, null);
			}
			// The two-argument constructor takes the module path and the array of enabled counter
			// ids.
			if (statLevelSpecConstructor == null) {
				// StatLevelSpec(String[] path, int[] enabled)
				statLevelSpecConstructor = statLevelSpecClass.getConstructor(new Class [] {stringArrayClass == null ? (stringArrayClass = classForName("[Ljava.lang.String;")) : stringArrayClass, intArrayClass == null ? (intArrayClass = classForName("[I")) : intArrayClass});
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return false;
		}
		return true;
	}	
	
	/**
	 * Builds one StatLevelSpec per module, merges it into the server's current spec so counters
	 * enabled elsewhere stay enabled, and sends the whole array in one call.
	 */
	private static void setInstrumentationLevel60(MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiugration) {
		// Slots whose spec cannot be built or merged stay null, because i advances past them.
		Object [] spec = (Object[]) Array.newInstance(statLevelSpecClass, moduleConfiugration.size());	
		String[] modulePathArray;
    	Set entrySet = moduleConfiugration.entrySet();
    	Iterator iter = entrySet.iterator();
    	int i,j;
    	i = 0;
    	while (iter.hasNext()) {
    		Object moduleSpec;
    		Map.Entry entry = (Map.Entry) iter.next();
    		ArrayList modulePath = (ArrayList) entry.getKey();
    		// Once a spec is cached for a path, its id list is reused as it is. Ids of keys added
    		// to that module later are included only if SubscriptionManager drops the cached
    		// entry.
    		moduleSpec = SubscriptionManager.getCachedPmiStatLevelSpec(modulePath);
    		modulePathArray = new String[modulePath.size()];
    		j = 0;
    		Iterator modulePathIt = modulePath.iterator();
        	while (modulePathIt.hasNext()) {
        		modulePathArray[j++] = (String) modulePathIt.next();
        	}
    		if (moduleSpec == null) {
    			HashMap pmiAttributeSubscriptions = (HashMap) entry.getValue();
    			Iterator pmiAttributeSubscriptionsIt = pmiAttributeSubscriptions.keySet().iterator();
    			// A HashSet removes duplicate ids, so the int[] below has no repeats, in no
    			// defined order.
    			HashSet moduleDataIds = new HashSet();
    			while (pmiAttributeSubscriptionsIt.hasNext()) {
    				PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (PmiAttributeSubscriptionKey) pmiAttributeSubscriptionsIt.next(); 
    				int statisticId = pmiAttributeSubscriptionKey.getStatisticId();
    				// Missing ids are resolved through getConfig with the first path element. The
    				// result, even -1, is stored back on the key.
    				if (statisticId == -1) {
    					try {
    						statisticId = getDataId(mBeanMBeanServerPair, (String) modulePath.get(0), pmiAttributeSubscriptionKey.getDataName());
						} catch (Exception ex) {
							logQueryException(ex);
							continue;
						}
						// Storing the id on the shared key lets readAttributeSubscriptions and
						// later cycles use it without another lookup.
						pmiAttributeSubscriptionKey.setStatisticId(statisticId);
    				}
    				if (statisticId != -1) {
    					moduleDataIds.add(new Integer(pmiAttributeSubscriptionKey.getStatisticId()));
    				}
    			}
    			// Copies the id set into the int[] the StatLevelSpec constructor expects.
    			int [] moduleDataIdArray = new int[moduleDataIds.size()];
    			Iterator moduleDataIdsIt = moduleDataIds.iterator();
    			int moduleDataIndex=0;
    			while (moduleDataIdsIt.hasNext()) {
    				moduleDataIdArray[moduleDataIndex++] = ((Integer) moduleDataIdsIt.next()).intValue();
    			}
    			try {
    				moduleSpec = statLevelSpecConstructor.newInstance(new Object[] {modulePathArray, moduleDataIdArray});
    			} catch (Exception e) {
    				logQueryException(e);
    				i++;
    				continue;
	    		}
    			SubscriptionManager.cachePmiStatLevelSpec(modulePath, moduleSpec);
    		} 
    		// The server's current spec for this path serves as the merge base. When it is null or
    		// empty, the unmerged spec is sent instead.
    		Object [] instrumentationLevel = getCurrentInstrumentationLevel60(mBeanMBeanServerPair, modulePathArray);
    		if (instrumentationLevel != null && instrumentationLevel.length > 0) {
    			Object mergedModuleSpec = null;
    			try {
    				// The merge adds ids to the server's spec object and returns that object. The
    				// cached spec itself is not changed.
    				mergedModuleSpec = mergePmiSubscriptions(instrumentationLevel[0], moduleSpec);
    				moduleSpec = mergedModuleSpec;
    			} catch (Exception ex) {
    				logQueryException(ex);
    				i++;
    				continue;
    			}
    		}
    		spec[i] = moduleSpec;
    		i++;
    	}
    	// All modules are applied in a single setInstrumentationLevel call.
    	invokeSetInstrumentationLevel60(mBeanMBeanServerPair, spec);
	}

	/**
	 * Reads the instrumentation level currently set for the given module path.
	 */
	private static Object [] getCurrentInstrumentationLevel60(MBeanMBeanServerPair mBeanMBeanServerPair, String[] modulePathArray) {
		Object moduleDescriptor = null;
		try {
			// Needs statDescriptorStringArrayConstructor to be loaded already, which both callers
			// ensure through prepareForSetInstrumentationLevelCall60.
			moduleDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] {modulePathArray});
		} catch (Exception e) {
			logQueryException(e);
			return null;
		}
		String [] testSignature = new String[] {"com.ibm.websphere.pmi.stat.StatDescriptor", "java.lang.Boolean"};
		Object [] testParams = new Object[] {moduleDescriptor, Boolean.FALSE};
		Object [] instrumentationLevel = null;
		try {
			// The result is an array of specs, and the callers use its first element.
			instrumentationLevel = (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_INSTRUMENTATION_LEVEL, testParams, testSignature);
		} catch (Exception ex) {
			logQueryException(ex);
			return null;
		}
		return instrumentationLevel;
	}

	/**
	 * Returns currentInstrumentationLevel with the desired counters appended to its enabled ids,
	 * keeping their existing order. It returns null when the two module paths differ in length or
	 * in any element.
	 */
	private static Object mergePmiSubscriptions(Object currentInstrumentationLevel, Object desiredInstrumentationLevel) throws Exception {
		String[] currentModulePath = (String[]) getPath.invoke(currentInstrumentationLevel, null);
		String[] desiredModulePath = (String[]) getPath.invoke(desiredInstrumentationLevel, null);
		// The paths are compared element by element with equals, so they must match exactly,
		// including case.
		if (currentModulePath == null || desiredModulePath == null || (currentModulePath.length != desiredModulePath.length)) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, "Error merging PMI subscriptions. Either path expressions sizes are null or their size does not match.");
			}
			return null;
		}
		// path length matches 
		for (int i=0; i<currentModulePath.length; i++) {
			if (! currentModulePath[i].equals(desiredModulePath[i])) {
				if (Logger.getInstance().isLoggable(5)) {
					Logger.getInstance().log(5, "Error merging PMI subscriptions. Either elements of expressions does not match.");
				}
				return null;
			}
		}
		// ok, add counter ids of desiredInstrumentationLevel to currentInstrumentationLevel.
		int [] currentEnabledCounters = (int[]) getEnabled.invoke(currentInstrumentationLevel, null);
		// For example, current {1,4} with desired {4,6} gives countersToAdd {6} and a merged array
		// of {1,4,6}.
		int [] desiredEnabledCounters = (int[]) getEnabled.invoke(desiredInstrumentationLevel, null);
		
		// Sized for the worst case, where none of the desired ids is enabled yet. Only the first
		// nrOfCountersToAdd slots are used.
		int [] countersToAdd = new int[desiredEnabledCounters.length];
		int nrOfCountersToAdd = 0;
		boolean found;
		for (int i=0; i<desiredEnabledCounters.length; i++) {
			found = false;
			for (int j=0; j<currentEnabledCounters.length; j++) {
				if (desiredEnabledCounters[i] == currentEnabledCounters[j]) {
					// found
					found = true;
					break;
				}
			}
			if (! found) {
				countersToAdd[nrOfCountersToAdd] = desiredEnabledCounters[i];
				nrOfCountersToAdd++;
			}
		}
		// Current ids come first and new ids follow in desired order.
		int [] mergedEnabledCounters = new int[currentEnabledCounters.length + nrOfCountersToAdd];
		System.arraycopy(currentEnabledCounters, 0, mergedEnabledCounters, 0, currentEnabledCounters.length);
		for (int i=0; i<nrOfCountersToAdd; i++) {
			mergedEnabledCounters[currentEnabledCounters.length + i] = countersToAdd[i];
		}
		// Changes the server-supplied spec object in place. The merged ids reach the server only
		// when the caller sends it.
		setEnabled.invoke(currentInstrumentationLevel, new Object [] {mergedEnabledCounters});
		return currentInstrumentationLevel;
	}	
	
	/**
	 * Lists every stat member from the root, fetches all their stats, and returns the stats type
	 * of the first member whose path begins with moduleName, split on commas. It returns null when
	 * no member matches or anything throws.
	 */
	protected static String[] getModuleTypes(MBeanMBeanServerPair mBeanMBeanServerPair, String moduleName) {
		String [] statsTypes = null;
		        try {
		        	if (statDescriptorClass == null) {
						statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
					}
					
					if (statDescriptorStringArrayConstructor == null) {
				  		statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(
								 stringArrayClassArray); 
					}
					// create root descriptor
					Object rootStatDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] {null}); 
					// TRUE asks for all members below the root descriptor.
					String [] signature = new String[] {"com.ibm.websphere.pmi.stat.StatDescriptor", "java.lang.Boolean"};
					Object [] params = new Object[] {rootStatDescriptor, Boolean.TRUE};
					// get STAT descriptor with all subelements below 
					Object statMembers = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "listStatMembers", params, signature);
					params = new Object[] {statMembers, Boolean.FALSE};
			        signature = new String[] {"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean"};
			        if (statMembers != null) {
			        	// The stats array is indexed in parallel with statMembers.
			        	Object [] moduleStatDataArray = (Object [])JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
			        	if (moduleStatDataArray != null) {
			        		int statsMembersLength = Array.getLength(statMembers);
			        		for (int i = 0; i < statsMembersLength; i++) {
			        			// throws exceptions
			        			Object statDescriptorObject = Array.get(statMembers, i);
			        			Object modulePathObj = statDescriptorObject.getClass().getMethod(GET_PATH, null).invoke(statDescriptorObject, null);
			        			// Only the first path element is compared, so the first matching
			        			// member in list order decides the result.
			        			if (modulePathObj instanceof String[] && ((String[])modulePathObj).length > 0 && moduleName.equals(((String[])modulePathObj)[0])) {
					        		Object wsStatsObject = Array.get(moduleStatDataArray, i);
					        		Object statsTypesObj = wsStatsObject.getClass().getMethod("getStatsType", null).invoke(wsStatsObject, null);
			        				if (statsTypesObj != null) {
			        					String statsTypesStr = statsTypesObj.toString();
			        					// For example, a stats type of "x,y" becomes {"x","y"}.
			        					statsTypes = statsTypesStr.split(",");
			        					return statsTypes; 
			        				}
			        			}
					        }
				        }
			        }
			        
		        } catch (Exception e) {
				    // Unlike logQueryException, this logs every occurrence at level 5.
				    Logger.getInstance().log(5, "Query of PMI data caused exception:" + ExceptionHelper.getMessage(e));
		        }			
		return statsTypes;

	}
	
	
	/**
	 * Resolves a data name to its statistic id through the module's getConfig result. It returns
	 * -1 when the module has no config, and exceptions from the MBean call or from reflection
	 * reach the caller.
	 */
	public static int getDataId(MBeanMBeanServerPair mBeanMBeanServerPair, String moduleShortName, String dataName) throws Exception {
		// com.ibm.websphere.pmi.stat.StatsConfig getConfig(java.lang.String shortname)
		Object [] params = new Object[] {moduleShortName};
		String [] signature = new String[] {"java.lang.String"};
		Object statsConfig = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_CONFIG, params, signature);
		if (statsConfig == null) {
			return -1;
		}

		// getDataId is resolved from the first config object's class and reused for every module.
		if (getDataId == null) {
			getDataId = statsConfig.getClass().getMethod(GET_DATA_ID, new Class[] {stringClass == null ? (stringClass = classForName(JAVA_LANG_STRING)) : stringClass});
		}
		// The returned id is used as it is, and probePmiMeasure additionally rejects ids of zero
		// or below.
		return ((Integer) getDataId.invoke(statsConfig, new Object[] {dataName})).intValue();
	}	

	/**
	 * Synchronized so that the flag can be reset from outside, letting query problems be logged
	 * once again at level 5.
	 */
	public synchronized static void setPmiQueryProblemLogged(boolean pmiQueryProblemLogged) {
		PMIDataReader.pmiQueryProblemLogged = pmiQueryProblemLogged;
	}
	
	public static boolean isPmiQueryProblemLogged() {
		return PMIDataReader.pmiQueryProblemLogged;
	}
	
	/**
	 * Logs only the first infrastructure exception at level 5 with a short message, and every one
	 * at level 2 with its stack trace.
	 */
	private static void logInfrastructureException(Exception e) {
		if (!pmiInfraStructureProblemLogged) {
			pmiInfraStructureProblemLogged = true;
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, "Initialization of PMI infrastructure caused exception:" + ExceptionHelper.getMessage(e));
			}					
		}
		if (Logger.getInstance().isLoggable(2)) {
			Logger.getInstance().log(2, "Initialization of PMI infrastructure caused exception:" + ExceptionHelper.stackTraceToString(e));
		}
	}

	/**
	 * Logs the message only while no query problem has been flagged. This flag is shared with
	 * logQueryException, so after any query exception these messages are dropped until the flag is
	 * reset.
	 */
	private static void logQueryFailureMessage(String text) {
		if (!isPmiQueryProblemLogged()) {
			setPmiQueryProblemLogged(true);
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, text);
			}
		}
	}

	/**
	 * The first query exception since the last reset goes to level 5 as a short message, and every
	 * one goes to level 2 with its stack trace.
	 */
	private static void logQueryException(Exception e) {
		if (!isPmiQueryProblemLogged()) {
			setPmiQueryProblemLogged(true);
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, "Query of PMI data caused exception:" + ExceptionHelper.getMessage(e));
			}
		}
		if (Logger.getInstance().isLoggable(2)) {
			Logger.getInstance().log(2, "Query of PMI data caused exception:" + ExceptionHelper.stackTraceToString(e));
		}
	}
	
	/**
	 * Needed for the setAccessible(true) calls on the getStatistic handle and on the statistic
	 * getters.
	 */
	public static Permission [] getPermissionsNeeded() {
		return new Permission[] {
			new ReflectPermission("suppressAccessChecks")	// setAccessible(true)
		};
	}

    /**
     * Loads the class with Class.forName and turns ClassNotFoundException into
     * NoClassDefFoundError, keeping the original as its cause.
     */
    static Class classForName(String className) {
    	try {
            return (Class)Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
        	throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnfe);
        }
    }
	/**
	 * Lazily filled Class caches for the String[], int[] and String types used in reflective
	 * lookups.
	 */
	static Class stringArrayClass;
	static Class intArrayClass;
	
	static Class stringClass;
}
