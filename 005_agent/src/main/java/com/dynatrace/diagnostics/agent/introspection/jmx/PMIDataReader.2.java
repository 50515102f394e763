/*
 * Reads performance counters from a PMI MBean over JMX, using reflection on PMI classes that are
 * loaded by name through the MBean server proxy. checkPmiApiVersion picks the 5.x style
 * (DataDescriptor, per-module level letters in one string) or the 6.x style (StatDescriptor,
 * StatLevelSpec with enabled counter ids), and keeps that choice in static state for later calls.
 * getStatsArrayByDescriptors first raises instrumentation so the subscribed counters are
 * collected. It then fetches one stats object per module path with a single getStatsArray call and
 * adds each numeric value to the matching subscriptions. probePmiMeasure reads one value, turning
 * its counter on for the read and restoring the previous counter set afterwards. Reflected
 * classes, methods and constructors are cached lazily in static fields that every call shares, and
 * one-shot flags limit level 5 logging.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.introspection.Tools;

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
import java.util.Set;

/**
 * Holds no instance state: all caches and flags are static, so every caller in the process shares
 * the reflection handles and the detected API style.
 */
public class PMIDataReader {
	/**
	 * Maps a module short name to a HashMap of counter name to Integer level.
	 * prepareForSetInstrumentationLevelCall50 replaces it with a fresh map each time it runs, and
	 * setInstrumentationLevel50 reads it. It stays null until the first 5.x preparation.
	 */
	private static HashMap modules2CounterList = null;
	
	/**
	 * Used both to parse and to rebuild the 5.x level string: "a=H:b=L" splits on ":" into module
	 * entries, and each entry splits on "=" into module name and level letter.
	 */
	private static final String MODULE_LEVEL_SEPARATOR = "=";
	private static final String MODULE_SEPARATOR = ":";

	//Instrumentation levels
	private static final int LEVEL_MAX = 15;
	/**
	 * The levels are nested bit masks (1, 3, 7, 15), so a plain numeric comparison orders them.
	 * mapIntegerLevelToString and mapStringLevelToInt translate between these ints and the
	 * one-letter codes below.
	 */
	private static final int LEVEL_HIGH = 7;
	private static final int LEVEL_MEDIUM = 3;
	private static final int LEVEL_LOW = 1;
	private static final int LEVEL_NONE = 0;
	private static final int LEVEL_UNDEFINED = -1;
	private static final String LEVEL_NONE_STRING = "N";
	private static final String LEVEL_LOW_STRING = "L";
	private static final String LEVEL_MEDIUM_STRING = "M";
	private static final String LEVEL_HIGH_STRING = "H";
	private static final String LEVEL_MAX_STRING = "X";
	/**
	 * Stored for a module whose entry in the server string has no "=level" part. Such modules get
	 * the required level written outright instead of being compared.
	 */
	private static final String UNDEFINED_MODULE_LEVEL = "UNDEFINED";

	//5.x Method names
	private static final String LCOM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR = "[Lcom.ibm.ws.pmi.server.DataDescriptor;";
	/**
	 * Class names are loaded by name through the MBean server proxy, so this code only touches
	 * them via reflection.
	 */
	private static final String COM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR = "com.ibm.ws.pmi.server.DataDescriptor";
	private static final String COM_IBM_WEBSPHERE_PMI_PMI_MODULE_CONFIG = "com.ibm.websphere.pmi.PmiModuleConfig";
	private static final String COM_IBM_WEBSPHERE_PMI_PMI_DATA_INFO = "com.ibm.websphere.pmi.PmiDataInfo";
	private static final String GET_SHORT_NAME = "getShortName";
	private static final String LIST_ALL_DATA = "listAllData";
	private static final String GET_NAME = "getName";
	private static final String GET_ID = "getId";
	private static final String GET_LEVEL = "getLevel";
	private static final String GET_DATA_INFO = "getDataInfo";
	private static final String GET_CONFIGS = "getConfigs";
	private static final String LIST_STATISTICS = "listStatistics";
	private static final String GET_INSTRUMENTATION_LEVEL_STRING = "getInstrumentationLevelString";
	/**
	 * The 5.x reflection handles below are filled lazily and shared. getNameMethod and getIdMethod
	 * are set by whichever of lookup5xStatisticId or prepareForSetInstrumentationLevelCall50 runs
	 * first, and that first handle is kept.
	 */
	private static Class dataDescriptorClass = null;
	private static Method listStatisticsMethod = null;
	private static Method getDataInfoMethod = null;
	private static Method getIdMethod = null;
	private static Method getLevelMethod = null;
	private static Method getNameMethod = null;
	// 5.0x Method names
	private static Class pmiModuleConfig = null;
	private static Method listAllData = null;
	private static Method getShortName = null;
	private static Class pmiDataInfo = null;
	
	/**
	 * The constructor of DataDescriptor that takes a single String[] module path, used only on the
	 * 5.x read path.
	 */
	private static Constructor dataDescriptorStringArrayConstructor = null;

	/**
	 * Set once and never cleared, so the level 5 infrastructure message appears at most once per
	 * class lifetime.
	 */
	private static boolean pmiInfraStructureProblemLogged = false;
	/**
	 * Suppresses repeated level 5 query messages until it is reset through
	 * setPmiQueryProblemLogged.
	 */
	private static boolean pmiQueryProblemLogged = false;

	private static final boolean READ_PMI_STATS_INDIVIDUALLY = false;

	// com.ibm.websphere.pmi.stat.StatLevelSpec is only available with the 6.x API
	private static final String COM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC = "com.ibm.websphere.pmi.stat.StatLevelSpec";
	/**
	 * JVM array type name, used as the JMX signature string for the StatLevelSpec[] argument of
	 * setInstrumentationLevel.
	 */
	private static final String LCOM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC = "[Lcom.ibm.websphere.pmi.stat.StatLevelSpec;";

	// 6.x Method names
	private static Class statDescriptorClass = null;
	// Not needed for 5.x
	private static Class statLevelSpecClass = null;
	// 6.0x Method names
	private static Method getEnabled = null;
	/**
	 * The 6.x handles here are loaded together in prepareForSetInstrumentationLevelCall60. The
	 * getStatistic handle is taken from the runtime class of the first stats object read.
	 */
	private static Method setEnabled = null;
	private static Method getPath = null;
	private static Method getStatistic = null;
	/**
	 * The constructor of StatDescriptor that takes a String[] path. Passing null builds the root
	 * descriptor used in dumpConfigs and getModuleTypes.
	 */
	private static Constructor statDescriptorStringArrayConstructor = null;
	private static Constructor statLevelSpecConstructor = null;
	private static final String SET_INSTRUMENTATION_LEVEL = "setInstrumentationLevel";
	private static final String GET_CONFIG = "getConfig";
	private static final String GET_STATISTIC = "getStatistic";
	private static final String GET_INSTRUMENTATION_LEVEL = "getInstrumentationLevel";
	private static final String GET_DATA_ID = "getDataId";
	/**
	 * Taken from the class of the first config object returned by getConfig, then reused for every
	 * module.
	 */
	private static Method getDataId = null;

	private static final String GET_PATH = "getPath";

	private static final String SET_ENABLED = "setEnabled";

	private static final String GET_ENABLED = "getEnabled";
	// Other constants
	private static final String JAVA_LANG_STRING = "java.lang.String";
	/**
	 * Shared empty argument arrays for reflective calls to methods that take no arguments.
	 */
	private static final Class[] emptyClassArray = new Class[0];
	private static final Object[] emptyObjectArray = new Object[0];
	/**
	 * The parameter list that selects the one-argument String[] constructors of both descriptor
	 * classes.
	 */
	private static final Class[] stringArrayClassArray = new Class[] { String[].class };

	/**
	 * Once true it is never set back to false, so checkPmiApiVersion stops probing after the first
	 * failed class load.
	 */
	private static boolean is5xPmiApi = false;

	/**
	 * The two sentinel strings probePmiMeasure returns instead of a number.
	 */
	private static final String STRING_PROBE_NO_MEASURE = "STRING_PROBE_NO_MEASURE";
	private static final String STRING_PROBE_UNKNOWN_ERROR = "STRING_PROBE_UNKNOWN_ERROR";

	static {
		// check all required permissions are granted
		Permission[] unsatisfied = Tools.checkPermissions(getPermissionsNeeded());
		// Runs at class load. setAccessible(true) is called on reflected methods later, which
		// needs suppressAccessChecks. A missing grant is only logged at level 5, one line per
		// permission, and loading continues.
		if (unsatisfied.length > 0) {
			Logger.getInstance().log(5,"Unsatisfied Permissions - PMI Sensor might not work");
			for (int i = 0; i < unsatisfied.length; i++) {
				Logger.getInstance().log(5,"  " + unsatisfied[i]);
			}
		}
	}
	
	/**
	 * Decides the API style once. A cached 5.x result or an already loaded StatLevelSpec class
	 * returns at once; otherwise StatLevelSpec is loaded, and any exception marks the setup as
	 * 5.x. If prepareForSetInstrumentationLevelCall60 loaded StatLevelSpec earlier, the check is
	 * skipped and 6.x is assumed.
	 */
	private static void checkPmiApiVersion(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair) {
		
		if(is5xPmiApi){
			return;
		}

		if (statLevelSpecClass != null) {
			return;
		}

		try {
			// If the class cannot be found, we suppose a "5.x" setup,
			// otherwise assume the AS is using a "6.x" API setup.
			statLevelSpecClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC);
		} catch (Exception e) {
			is5xPmiApi = true;
		}		
	}

	/**
	 * Triggers the version check as a side effect, so calling it may load a class through the
	 * MBean server.
	 */
	public static boolean isWebsphere5Api(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair) {
		checkPmiApiVersion(mBeanMBeanServerPair);		
		return is5xPmiApi;
	}
	
	
	/**
	 * Writes a level 4 diagnostic dump in two phases: first the static module configs and their
	 * data infos, then the live stat members and their stats. Each phase catches its own
	 * exceptions, so a failure in the first still lets the second run. Both timings are logged.
	 */
	private static void dumpConfigs(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair) {
		Logger.getInstance().log(4,"Dumping Static PMI configs:");
		long start = System.currentTimeMillis();
    	try {
			final String[] signature;
			final Object[] params;
			// getConfigs takes no arguments in 5.x and a Locale in 6.x. The Locale is passed as
			// null.
			if (is5xPmiApi) {
				signature = new String[0];
				params = new Object[0];
			} else {
				signature = new String[] { "java.util.Locale" };
				params = new Object[] { null };
			}

			Object pmiModuleConfigArray = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_CONFIGS, params, signature);
			if (pmiModuleConfigArray != null) {
				int length = Array.getLength(pmiModuleConfigArray);
				Logger.getInstance().log(4,"  modules:" + length);
				// These totals add up string lengths, not counts, and are logged as rough sizes of
				// the names and descriptions.
				int totalName = 0;
				int totalDescription = 0;
				for (int i = 0; i < length; i++) {
					Object pmiModuleConfigObject = Array.get(pmiModuleConfigArray, i);
					Object uid = pmiModuleConfigObject.getClass().getMethod("getUID").invoke(pmiModuleConfigObject);
					Object description = pmiModuleConfigObject.getClass().getMethod("getDescription").invoke(pmiModuleConfigObject);
					totalDescription += description.toString().length();
					Logger.getInstance().log(4,"  module UID:" + uid);
					Object pmiDataInfoArrayObject = pmiModuleConfigObject.getClass().getMethod("listAllData").invoke(pmiModuleConfigObject);
					if (pmiDataInfoArrayObject != null) {
						int pmiDataInfoObjectLength = Array.getLength(pmiDataInfoArrayObject);
						for (int j = 0; j < pmiDataInfoObjectLength; j++) {
							Object pmiDataInfoObject = Array.get(pmiDataInfoArrayObject, j);
							Object dataInfoName = pmiDataInfoObject.getClass().getMethod("getName").invoke(pmiDataInfoObject);
							totalName += dataInfoName.toString().length();
							Object name = pmiDataInfoObject.getClass().getMethod("getName").invoke(pmiDataInfoObject);
							Object submoduleName = pmiDataInfoObject.getClass().getMethod("getSubmoduleName").invoke(pmiDataInfoObject);
							Logger.getInstance().log(4,"     PMI info name: " + name + " submoduleName: " + submoduleName);
						}
					}
				}	
				Logger.getInstance().log(4,"  names:" + totalName);
				Logger.getInstance().log(4,"  descriptions:" + totalDescription);
			}
		} catch (Exception e) {
			logQueryException(e);
		}
		
		Logger.getInstance().log(4,"End Dumping Static configs");
		
		// Marks the end of the static phase, so "Time static" below covers only that phase.
		long pmi = System.currentTimeMillis();
		Logger.getInstance().log(4,"Start Dumping PMI modules:");
		try {
			if (statDescriptorStringArrayConstructor == null) {
				statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
			}
			int totalPaths = 0;
			// A descriptor built from a null path acts as the root. listStatMembers is called on
			// it with TRUE, and the returned descriptors are later passed to getStatsArray with
			// FALSE.
			Object rootStatDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] { null });
			

			String[] signature = new String[] { "com.ibm.websphere.pmi.stat.StatDescriptor", "java.lang.Boolean" };
			Object[] params = new Object[] { rootStatDescriptor, Boolean.TRUE };

			Object statMembers = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "listStatMembers", params, signature);
			if (statMembers != null) {
				int length = Array.getLength(statMembers);
				for (int i = 0; i < length; i++) {
					Object statDescriptorObject = Array.get(statMembers, i);
					Object modulePath = statDescriptorObject.getClass().getMethod("getPath").invoke(statDescriptorObject);
					String path = "[";
					if (modulePath != null) {
						int pmiModulePathLength = Array.getLength(modulePath);
						for (int j = 0; j < pmiModulePathLength; j++) {
							Object pmiModulePathElement = Array.get(modulePath, j);
							totalPaths += pmiModulePathElement.toString().length();
							path += pmiModulePathElement.toString() + "] [";
						}
						path += "]";
					}
				}
				
				params  = new Object[] { statMembers, Boolean.FALSE };
				signature = new String[] { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean" };

				Object[] moduleStatDataArray = null;
				try {
					// The stats array is index-aligned with statMembers: element i holds the stats
					// for descriptor i, which is why both arrays are read with the same index
					// below.
					moduleStatDataArray = (Object[])JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
					int len = Array.getLength(moduleStatDataArray);
					for (int i = 0; i < len; i++) {
						// StatDescriptor
						Object statDescriptorObject = Array.get(statMembers, i);
						Object modulePath = statDescriptorObject.getClass().getMethod("getPath").invoke(statDescriptorObject);
						int pmiModulePathLength = Array.getLength(modulePath);
						String path = "[";
						if (modulePath != null) {
							for (int j = 0; j < pmiModulePathLength; j++) {
								Object pmiModulePathElement = Array.get(modulePath, j);
								totalPaths += pmiModulePathElement.toString().length();
								path += pmiModulePathElement.toString() + "] [";
							}
							path += "]";
							Logger.getInstance().log(4,"module path: " + path);
						}						
						// WSStatsImpl
						Object wsStatsObject = Array.get(moduleStatDataArray, i);
						Object statsName = wsStatsObject.getClass().getMethod("getName").invoke(wsStatsObject);
						Object statsTypes = wsStatsObject.getClass().getMethod("getStatsType").invoke(wsStatsObject);
						Object wsStatisticsArray = wsStatsObject.getClass().getMethod("getStatistics").invoke(wsStatsObject);
						Logger.getInstance().log(4," stats name: " + statsName + " types: " + statsTypes);
						// WSStatistics
						int statisticsLength = Array.getLength(wsStatisticsArray);
						for (int j = 0; j < statisticsLength; j++) {
							Object wsStatisticsObject = Array.get(wsStatisticsArray, j);
							Object pmiDataInfoObject = wsStatisticsObject.getClass().getMethod("getDataInfo").invoke(wsStatisticsObject);
							Object name = pmiDataInfoObject.getClass().getMethod("getName").invoke(pmiDataInfoObject);
							Object submoduleName = pmiDataInfoObject.getClass().getMethod("getSubmoduleName").invoke(pmiDataInfoObject);
							Logger.getInstance().log(4,"  PMI info name: " + name + " submoduleName: " + submoduleName);
						}
					}
				} catch (Exception e) {
					logQueryException(e);
				}
			}		
			Logger.getInstance().log(4,"  paths:" + totalPaths);

		} catch (Exception e) {
			logQueryException(e);
		}
		long end = System.currentTimeMillis();
		// "Time static" spans only the config dump, while "Time total" spans both phases.
		Logger.getInstance().log(4,"Time static: " + (pmi-start));
		Logger.getInstance().log(4,"Time total: " + (end-start));
		Logger.getInstance().log(4,"End Dumping PMI modules");

	}

	/**
	 * The main read cycle. moduleConfiguration maps an ArrayList module path to a HashMap of
	 * PmiAttributeSubscriptionKey to an ArrayList of JMXSubscription. The order matters: the
	 * version check picks the branch, instrumentation is raised so the counters exist, and then
	 * all descriptors are sent in one getStatsArray call. The results are matched back to paths by
	 * position.
	 */
	public static void getStatsArrayByDescriptors(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiguration) {
		checkPmiApiVersion(mBeanMBeanServerPair);
		setInstrumentationLevel(mBeanMBeanServerPair, moduleConfiguration);

		// read values		
		Object[] params = null;
		String[] signature = null;
		Object[] moduleStatDescriptorArray = null;
		// Index i ties together the descriptor slot, this subscription map and the modulePaths
		// entry for the same map entry. All three follow the map's iteration order.
		HashMap[] moduleAttributeSubscriptions = new HashMap[moduleConfiguration.size()]; //will associate the list of attributes to query with the module index
		// Kept only so a null result at index i can be reported with its readable path.
		ArrayList modulePaths = new ArrayList();
		if (is5xPmiApi) {
			// Lazy load and create dataDescriptorClass and dataDescriptorConstructor			
			try {
				// Loaded on first use and cached. If loading fails, nothing is read this cycle.
				if (dataDescriptorClass == null) {					
					dataDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(COM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR);
				}
				if (dataDescriptorStringArrayConstructor == null) {
					dataDescriptorStringArrayConstructor = dataDescriptorClass.getConstructor(stringArrayClassArray);
				}
			} catch (Exception e) {
				// Nothing was sent to the server, so skipping the whole cycle loses no partial
				// data.
				logInfrastructureException(e);
				return;
			}
			// Array.newInstance with the loaded class gives the array the runtime type named in
			// the signature "[L...DataDescriptor;" instead of Object[].
			moduleStatDescriptorArray = (Object[])Array.newInstance(dataDescriptorClass, moduleConfiguration.size());
			
			Set entrySet = moduleConfiguration.entrySet();
			int i = 0;
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				ArrayList modulePath = (ArrayList)entry.getKey();
				modulePaths.add(modulePath);
				// Descriptors are cached per path in SubscriptionManager, so the constructor runs
				// only on a path's first read.
				Object statDescriptor = SubscriptionManager.getCachedPmiStatDescriptor(modulePath);
				if (statDescriptor == null) {
					String[] modulePathArray = new String[modulePath.size()];
					int j = 0;
					Iterator modulePathIt = modulePath.iterator();
					while (modulePathIt.hasNext()) {
						modulePathArray[j++] = (String)modulePathIt.next();
					}
					try {
						// The path list is copied into a String[] because the reflected
						// constructor takes an array.
						statDescriptor = dataDescriptorStringArrayConstructor.newInstance(new Object[] { modulePathArray });
					} catch (Exception e) {
						logInfrastructureException(e);
						// The slot stays null and its subscription map stays unset, but i still
						// advances so later entries keep their positions.
						i++;
						continue;
					}
					// Only successfully built descriptors are cached, so a failing path is retried
					// on the next cycle.
					SubscriptionManager.cachePmiStatDescriptor(modulePath, statDescriptor);
				}					
				moduleStatDescriptorArray[i] = statDescriptor;
				moduleAttributeSubscriptions[i] = (HashMap)entry.getValue();
				i++;
			}
			// Both branches build the same params shape; only the descriptor class and the
			// signature string differ.
			params = new Object[] { moduleStatDescriptorArray, Boolean.FALSE };
			signature = new String[] { LCOM_IBM_WS_PMI_SERVER_DATA_DESCRIPTOR, "java.lang.Boolean" };
		}			
		else { //dealing with 6000 series			
			// Lazy load and create statDescriptorClass and statDescriptorConstructor			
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
			// Same steps as the 5.x branch, with StatDescriptor instead of DataDescriptor.
			moduleStatDescriptorArray = (Object[])Array.newInstance(statDescriptorClass, moduleConfiguration.size());
			
			Set entrySet = moduleConfiguration.entrySet();
			int i = 0;
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				ArrayList modulePath = (ArrayList)entry.getKey();
				modulePaths.add(modulePath);
				// Shares the same SubscriptionManager descriptor cache as the 5.x branch, keyed by
				// module path.
				Object statDescriptor = SubscriptionManager.getCachedPmiStatDescriptor(modulePath);
				if (statDescriptor == null) {
					String[] modulePathArray = new String[modulePath.size()];
					int j = 0;
					Iterator modulePathIt = modulePath.iterator();
					while (modulePathIt.hasNext()) {
						modulePathArray[j++] = (String)modulePathIt.next();
					}
					try {
						statDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] { modulePathArray });
					} catch (Exception e) {
						logInfrastructureException(e);
						i++;
						continue;
					}
					SubscriptionManager.cachePmiStatDescriptor(modulePath, statDescriptor);
				}					
				moduleStatDescriptorArray[i] = statDescriptor;
				moduleAttributeSubscriptions[i] = (HashMap)entry.getValue();
				i++;
			}
			params = new Object[] { moduleStatDescriptorArray, Boolean.FALSE };
			signature = new String[] { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean" };
		}
		
		Object[] moduleStatDataArray = null;

		try {
			// On failure the exception is logged and the array stays null, which ends the cycle
			// below.
			moduleStatDataArray = (Object[])JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
		} catch (Exception e) {
			logQueryException(e);
		}
		// Error handling here as we need moduleStatDescriptorArray as well for iterating:
		// In case of a size mismatch read statistics individually to provide all unaffected statistics.
		if (moduleStatDataArray == null)
			return;
		else if (moduleStatDataArray.length != moduleStatDescriptorArray.length) {
			// A different count means results can no longer be matched to descriptors by position.
			// Each path is therefore read with its own call, so modules that work still deliver
			// data.
			if(Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,"Inconsistent size of PMI Stat descriptors and PMI Stats. Reading PMI Stats individually.");
			getStatsArrayByDescriptorsIndividually(mBeanMBeanServerPair, moduleConfiguration);
			return;
		}
		else {
			for (int i=0; i<moduleStatDataArray.length; i++){
				// handle error on null value
				if (moduleStatDataArray[i] == null) {
					// Reports the path joined with commas: a path ["a", "b"] gives "'a,b'".
					// Because of the query flag, only the first such failure reaches level 5.
					if (modulePaths.size() > i && modulePaths.get(i) != null) {
						ArrayList modulePath = (ArrayList)modulePaths.get(i);
						StringBuffer text = new StringBuffer("Retrieving stats array for module: '");
						Iterator moduleIt = modulePath.iterator();
						while (moduleIt.hasNext()) {
							text.append(moduleIt.next());
							if (moduleIt.hasNext()) {
								text.append(",");
							}
						}
						text.append("' returned null. This may be caused by a not yet initialized module. If subscriptions for this module do not provide data after initialization, please check module path.");
						logQueryFailureMessage(text.toString());
					}
					continue;
				}
				// Null when descriptor construction failed for this slot; those subscriptions get
				// no value this cycle.
				HashMap attributeSubscriptions = moduleAttributeSubscriptions[i];
				if (attributeSubscriptions != null) {
					readAttributeSubscriptions(attributeSubscriptions, (moduleStatDataArray)[i]);
				}
			}
		}
	}

	/**
	 * 
	 * @param pmiSubscription
	 * @return the probed value as string, STRING_PROBE_NO_MEASURE if no statistic was found,
	 *         or STRING_PROBE_UNKNOWN_ERROR if the probe failed
	 */
	public static String probePmiMeasure(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, final PmiSubscription pmiSubscription) {
		
		// Probing depends on StatLevelSpec counter ids, so the 5.x style always reports an unknown
		// error.
		if (is5xPmiApi) {
			//no probing for 5.x 
			return STRING_PROBE_UNKNOWN_ERROR;
		}
		
		//Probing	
		Object[] moduleStatDescriptorArray = createStatDescriptor(mBeanMBeanServerPair);
		// A one-element descriptor array that readPmiStatsArray fills with the probe path.
		if (moduleStatDescriptorArray == null) {
			return STRING_PROBE_UNKNOWN_ERROR;
		}
		List modulePath = pmiSubscription.getModulePath();
		
		int[] currentEnabledCounters = null;
		Object[] instrumentationLevel = null;
		boolean subscribed = false;
		
		// A match means the counter is already collected for a subscription, and its id is reused
		// without changing server state. Otherwise the id is resolved and the counter is enabled
		// just for this probe.
		JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = lookupExistingSubscription(pmiSubscription);
		
		if (pmiAttributeSubscriptionKey == null) {
			//We do not have any existing subscription on that value
			int statisticId = -1;
			try {
				String moduleShortName = (String) modulePath.get(0);
				// The id is looked up in the config of the first path element, the module short
				// name.
				statisticId = getDataId(mBeanMBeanServerPair, moduleShortName, pmiSubscription.getDataName());
				if (statisticId == -1) {
					//Extended module scheme: try each stats type of the module
					String[] types = getModuleTypes(mBeanMBeanServerPair, moduleShortName);
					// getModuleTypes splits the module's stats type on commas. With more than one
					// type, each type name is tried in turn as the config name until an id other
					// than -1 is found.
					if (types.length > 1) {
						int i = 0;
						while (i < types.length && statisticId == -1) {
							moduleShortName = types[i];
							statisticId = getDataId(mBeanMBeanServerPair, moduleShortName, pmiSubscription.getDataName());
							i++;
						}
					}
				}				
			} catch (Exception e) {
				logQueryException(e);
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			// An id of 0 is rejected as well as -1, so only positive ids are probed.
			if (statisticId <= 0) {
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			// Loads the StatLevelSpec handles that getEnabled, setEnabled and the level calls
			// below need.
			if (!prepareForSetInstrumentationLevelCall60(mBeanMBeanServerPair)) {
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			String[] pathArray = (String[])modulePath.toArray(new String[modulePath.size()]);
			// Fetches the server's current level spec for the path. Only element 0 is read and
			// changed.
			instrumentationLevel = getCurrentInstrumentationLevel60(mBeanMBeanServerPair, pathArray);
			//We have to determine if the statistics id is already enabled
			try {
				// Any failure here, including a null level array, is caught below and reported as
				// an unknown error before any server change.
				currentEnabledCounters = (int[])getEnabled.invoke(instrumentationLevel[0], null);

				boolean alreadySubscribed = false;
				for (int i = 0; i < currentEnabledCounters.length && !alreadySubscribed; i++) {
					if (statisticId == currentEnabledCounters[i]) {
						alreadySubscribed = true;
					}
				}
				if (!alreadySubscribed) {
					// Appends the id to a copy: enabled {1, 4} with id 7 becomes {1, 4, 7}. The
					// original array is left unchanged so restoreEnabledCounters can send it back.
					int[] updatedCounters = new int[currentEnabledCounters.length + 1];
					System.arraycopy(currentEnabledCounters, 0, updatedCounters, 0, currentEnabledCounters.length);
					updatedCounters[currentEnabledCounters.length] = statisticId;
					//set currentEnabledCounters with updated value
					setEnabled.invoke(instrumentationLevel[0], new Object[] { updatedCounters });
					//Submit changes to server, so that statisticId can be queried properly
					invokeSetInstrumentationLevel60(mBeanMBeanServerPair, instrumentationLevel);
					// Marks that the server was changed, so every exit below must restore the
					// original counters.
					subscribed = true;
					Logger.getInstance().log(4, "Subscribed measure with id " + statisticId + " for probe.");
				} else {
					Logger.getInstance().log(4, "Probe measure already subscribed.");
				}
			} catch (Exception e) {
				logQueryException(e);
				return STRING_PROBE_UNKNOWN_ERROR;
			}
			//setup temporary pmiAttributeSubscriptionKey
			pmiAttributeSubscriptionKey = 
				new JMXManagementUtil.PmiAttributeSubscriptionKey(pmiSubscription.getDataName(), pmiSubscription.getStatisticValue(), statisticId);
		}

		// Reads the stats for exactly this path; element 0 of the result belongs to it.
		Object[] moduleStatDataArray = readPmiStatsArray(mBeanMBeanServerPair, modulePath, moduleStatDescriptorArray);
		
		if (moduleStatDataArray == null) {
			// Every failure exit from here on calls restoreEnabledCounters before returning, so a
			// probe never leaves its temporary counter enabled.
			restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
			return STRING_PROBE_UNKNOWN_ERROR;
		}

		Object moduleStatData = moduleStatDataArray[0];
		//We now have to read out the value

		try {
			// Shares the lazily cached getStatistic handle with readAttributeSubscriptions. It is
			// looked up on the runtime class of the first stats object seen.
			if (getStatistic == null) {
				getStatistic = moduleStatData.getClass().getMethod(GET_STATISTIC, new Class[] { int.class });
				if (!getStatistic.isAccessible()) {
					getStatistic.setAccessible(true);
				}
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
			return STRING_PROBE_UNKNOWN_ERROR;
		}
		
		Object statData = null;
		// An id of -1 can only come from an existing subscription key whose id was never resolved.
		// statData then stays null and the result is STRING_PROBE_NO_MEASURE.
		if (pmiAttributeSubscriptionKey.getStatisticId() != -1) {
			try {
				statData = getStatistic.invoke(moduleStatData, new Object[] { new Integer(pmiAttributeSubscriptionKey.getStatisticId()) });
			} catch (Exception e) {
				logQueryException(e);
				restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
				return STRING_PROBE_UNKNOWN_ERROR;
			}
		}
		
		// The result stays STRING_PROBE_NO_MEASURE when no statistic object came back for the id.
		String stringified = STRING_PROBE_NO_MEASURE;

		if (statData != null) {
			Object result = readPmiValueFromStatistic(pmiAttributeSubscriptionKey, statData);
			// Only Number results are turned into text; null or other types count as an unknown
			// error.
			if (result != null && result instanceof Number) {
				Number numberValue = (Number)result;
				stringified = numberValue.toString();
			}
			else {
				logQueryFailureMessage("Probe of PMI statistic (" + pmiAttributeSubscriptionKey.getDataName() + "," + pmiAttributeSubscriptionKey.getStatisticValue() + 
					")" + " returned invalid value: " + result);
				stringified = STRING_PROBE_UNKNOWN_ERROR;
			}
		}
		
		restoreEnabledCounters(mBeanMBeanServerPair, subscribed, instrumentationLevel, currentEnabledCounters, pmiAttributeSubscriptionKey.getStatisticId());
		return stringified;
	}

	/**
	 * Sends back the counter array that was in place before the probe. It acts only when the probe
	 * actually enabled a counter; statisticId is used only for the log line.
	 */
	private static void restoreEnabledCounters(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, boolean subscribed, Object[] instrumentationLevel, int[] currentEnabledCounters, int statisticId) {
		if (subscribed && currentEnabledCounters != null && instrumentationLevel != null) {
			//Restore state of enabled counters
			try {
				// currentEnabledCounters is the array read before the probe appended its id, so
				// writing it restores the server's previous set.
				setEnabled.invoke(instrumentationLevel[0], new Object[] { currentEnabledCounters });
				invokeSetInstrumentationLevel60(mBeanMBeanServerPair, instrumentationLevel);
				Logger.getInstance().log(4, "Unsubscribed statistic id " + statisticId);
			} catch (Exception e) {
				logQueryException(e);
			}
		}
	}

	/**
	 * Submits the given StatLevelSpec array with FALSE. Exceptions are logged and not rethrown, so
	 * callers cannot tell whether the server accepted the change.
	 */
	private static void invokeSetInstrumentationLevel60(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Object[] instrumentationLevel)
	{
		String[] signature;
		Object[] params;
		signature = new String[] { LCOM_IBM_WEBSPHERE_PMI_STAT_STAT_LEVEL_SPEC, "java.lang.Boolean" };
		params = new Object[] { instrumentationLevel, Boolean.FALSE };
		try {
			JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, SET_INSTRUMENTATION_LEVEL, params, signature);
		} catch (Exception e) {
			logQueryException(e);
		}
	}

	/**
	 * Returns the first key under the same module path whose data name and statistic value both
	 * equal the probe's, or null. Both key fields must be non-null to match.
	 */
	private static JMXManagementUtil.PmiAttributeSubscriptionKey lookupExistingSubscription(PmiSubscription probeMetadata) {
		Map pmiSubscriptions = SubscriptionManager.getPMISubscriptions();
		JMXManagementUtil.PmiAttributeSubscriptionKey key = null;
		// Locks the shared subscription map so it is not changed by other threads during the scan.
		synchronized (pmiSubscriptions) {
			Map attributeSubscriptions = (Map) pmiSubscriptions.get(probeMetadata.getModulePath());
			if (attributeSubscriptions != null) {
				Iterator it = attributeSubscriptions.keySet().iterator();
				while (it.hasNext()) {
					JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey =(JMXManagementUtil.PmiAttributeSubscriptionKey) it.next();
					if (pmiAttributeSubscriptionKey.getDataName() != null && pmiAttributeSubscriptionKey.getDataName().equals(probeMetadata.getDataName())) {
						if (pmiAttributeSubscriptionKey.getStatisticValue() != null && pmiAttributeSubscriptionKey.getStatisticValue().equals(probeMetadata.getStatisticValue())) {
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
	 * For each subscribed key: resolve the id if needed, fetch the statistic object, read the
	 * value getter, and add the number to every subscription of that key. A failure on one key is
	 * logged and the remaining keys are still read.
	 */
	private static void readAttributeSubscriptions(HashMap attributeSubscriptions, Object moduleStatData){
		Set entrySet = attributeSubscriptions.entrySet();
		try {
			// If the getter cannot be found, none of this module's keys can be read, so the method
			// returns.
			if (getStatistic == null) {
				getStatistic = moduleStatData.getClass().getMethod(GET_STATISTIC, new Class[] { int.class });
				if (!getStatistic.isAccessible()) {
					getStatistic.setAccessible(true);
				}
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return;
		}
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {

			Map.Entry entry = (Map.Entry)iter.next();

			JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (JMXManagementUtil.PmiAttributeSubscriptionKey)entry.getKey();
			Object statData = null;
			// The statistic id is not known yet: with the 5.x API look it up
			// by name in the statistics of the module.
			if (pmiAttributeSubscriptionKey.getStatisticId() == -1 && is5xPmiApi) {
				// The id is resolved by name and written back into the key, so later cycles skip
				// the lookup once a match was found.
				lookup5xStatisticId(moduleStatData,	pmiAttributeSubscriptionKey);
			}
			// A key still at -1, such as a 6.x key or a 5.x name with no match, yields no
			// statistic and is skipped without logging.
			if (pmiAttributeSubscriptionKey.getStatisticId() != -1) {
				try {
					statData = getStatistic.invoke(moduleStatData, new Object[] { new Integer(pmiAttributeSubscriptionKey.getStatisticId()) });
				} catch (Exception e) {
					logQueryException(e);
					continue;
				}
			}
			if (statData != null) {
				Object result = readPmiValueFromStatistic(pmiAttributeSubscriptionKey, statData);
				// Non-numeric or null values are reported through the one-shot query message and
				// are not added to subscriptions.
				if (result != null && result instanceof Number) {
					ArrayList subsciptions = (ArrayList)entry.getValue();
					Number numberValue = (Number)result;
					applyResultToSubscriptions(subsciptions, numberValue);
				}
				else {
					logQueryFailureMessage("Query of PMI statistic (" + pmiAttributeSubscriptionKey.getDataName() + "," + pmiAttributeSubscriptionKey.getStatisticValue() +
							")" + " returned invalid value: " + result);
				}
			}
		}
	}

	/**
	 * Lists the module's statistics and compares each data-info name, case-insensitively, against
	 * the subscribed name as a suffix. For example "x.CreateCount" matches "createcount". Every
	 * match overwrites the id, so the last matching entry wins.
	 */
	private static void lookup5xStatisticId(Object moduleStatData,
			JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey) {

		try {
			if (listStatisticsMethod == null) {
				// Cached from the first stats object's class and reused for every module.
				listStatisticsMethod = moduleStatData.getClass().getMethod(LIST_STATISTICS);
			}
			Object pmiDataInfos = (Object[]) listStatisticsMethod.invoke(moduleStatData);
			if (pmiDataInfos != null && Array.getLength(pmiDataInfos) > 0) {
				if (getDataInfoMethod == null) {
					// The element handles are taken from element 0, which is why at least one
					// element is required.
					getDataInfoMethod = (Array.get(pmiDataInfos, 0)).getClass().getMethod(GET_DATA_INFO);
				}			

				if (getIdMethod == null) {
					getIdMethod = (Array.get(pmiDataInfos, 0)).getClass().getMethod(GET_ID);	
				}
				Object pmiDataInfoObject = getDataInfoMethod.invoke(Array.get(pmiDataInfos, 0));
				if (getNameMethod == null) {
					getNameMethod = pmiDataInfoObject.getClass().getMethod(GET_NAME);
				}							
				for (int i = 0; i < Array.getLength(pmiDataInfos); i++) {
					pmiDataInfoObject = getDataInfoMethod.invoke(Array.get(pmiDataInfos, i));
					if (pmiDataInfoObject != null) {
						Object dataName = getNameMethod.invoke(pmiDataInfoObject);
						String subscribedDataName = pmiAttributeSubscriptionKey.getDataName();
						// A suffix test is used, so a subscribed name that is the tail of several
						// data names resolves to the last of them in list order.
						if (dataName.toString().toUpperCase().endsWith(subscribedDataName.toUpperCase())) {
							Integer id = (Integer)getIdMethod.invoke(pmiDataInfoObject);
							pmiAttributeSubscriptionKey.setStatisticId(id);
						}
					}
				}
			}
		}
		catch (Exception e) {
			logInfrastructureException(e);
		}

	}

	/**
	 * Adds the same value to every subscription that shares this key.
	 */
	private static void applyResultToSubscriptions(ArrayList subsciptions, Number numberValue)
	{
		Iterator subscriptionsIt = subsciptions.iterator();
		while (subscriptionsIt.hasNext()) {
			SubscriptionManager.JMXSubscription subscription = (SubscriptionManager.JMXSubscription)subscriptionsIt.next();
			SubscriptionManager.JMXMeasureRawValue jmxMeasureRawValue = subscription.getRawMeasureValue();
			// type 0: not yet determined
			if (jmxMeasureRawValue.getType() == 0) {
				// A type of 0 means not yet determined; the first value received fixes it from the
				// Number's runtime class.
				jmxMeasureRawValue.setType(SubscriptionManager.JMXMeasureRawValue.getTypeFromNumber(numberValue));
			}
			// addValue is called for every value, whether or not the type was just set.
			jmxMeasureRawValue.addValue(numberValue);
		}
	}
	
	/**
	 * Calls the getter named by the key's statistic value, with no arguments, on the statistic
	 * object. On any failure it logs and returns null.
	 */
	private static Object readPmiValueFromStatistic(JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey, Object statData)
	{
		Object result = null;
		try {
			// The method is looked up on each call, not cached, since the getter name differs per
			// key.
			Method method = statData.getClass().getMethod(pmiAttributeSubscriptionKey.getStatisticValueAsGetter(), emptyClassArray);
			if (!method.isAccessible()) {
				method.setAccessible(true);
			}
			result = method.invoke(statData, emptyObjectArray);
		} catch (Exception e) {
			logQueryFailureMessage("Reading PMI value " + pmiAttributeSubscriptionKey.getStatisticValueAsGetter() + " from statistic"
					+ statData.toString() + " failed.");
			logQueryException(e);
		}
		return result;
	}

	/**
	 * As a fallback mechanism, in case reading PMI stats array by PMI stat descriptor fails, the PMI stats are queried individually now.
	 * @param mBeanMBeanServerPair
	 * @param moduleConfiugration
	 */
	private static void getStatsArrayByDescriptorsIndividually(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair,
			Map moduleConfiugration) {

			// Fallback when batch results cannot be matched by position. One descriptor slot is
			// reused, and each module path is fetched with its own getStatsArray call, so one
			// failing module does not hide the others.
			Object[] moduleStatDescriptorArray = createStatDescriptor(mBeanMBeanServerPair);
			if (moduleStatDescriptorArray == null) {
				return;
			}

			Set entrySet = moduleConfiugration.entrySet();
			int i = 0;
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				ArrayList modulePath = (ArrayList) entry.getKey();
				// Each call overwrites slot 0 of the shared array with this path's descriptor.
				Object[] moduleStatDataArray = readPmiStatsArray(mBeanMBeanServerPair,
						modulePath, moduleStatDescriptorArray);
				if (moduleStatDataArray != null) {
					Object moduleStatData = moduleStatDataArray[0];
					HashMap attributeSubscriptions = (HashMap) entry.getValue();
					// A null stats object means the server had nothing for that path; its
					// subscriptions get no value this cycle.
					if (attributeSubscriptions != null && moduleStatData != null) {
						readAttributeSubscriptions(attributeSubscriptions, moduleStatData);
					}
				}
				i++;
			}
	}

	/**
	 * Create a stat descriptor array of size one which contains a null entry.
	 * Loads the stat descriptor class if necessary.
	 * @param mBeanMBeanServerPair
	 */
	private static Object[] createStatDescriptor(final MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair) {
		// Lazy load statDescriptorClass
		try {
			// Only the class is needed here; readPmiStatsArray loads the constructor itself.
			if (statDescriptorClass == null) {					
					statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return null;
		}
		// The slot stays null until readPmiStatsArray fills it.
		Object[] moduleStatDescriptorArray = (Object[]) Array.newInstance(
				statDescriptorClass, 1);
		return moduleStatDescriptorArray;
	}

	/**
	 * Read PMI stats array and statDescriptor based on given modulePath.
	 * 
	 * @param mBeanMBeanServerPair
	 *            used to load the stat descriptor class
	 * @param modulePath
	 *            describing one PMI stat
	 * @param moduleStatDescriptorArray
	 *            , array of statdescriptors of size 1, receives the statdescriptor
	 *            created for the module path
	 */
	private static Object[] readPmiStatsArray(final MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair,
			final List modulePath, Object[] moduleStatDescriptorArray) {
		// The class and constructor are loaded on demand, so this method can run before any
		// preparation step.
		try {
			if (statDescriptorClass == null) {					
					statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
			}if (statDescriptorStringArrayConstructor == null) {
				 statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
			}

		} catch (Exception e) {
			logInfrastructureException(e);
			return null;
		}

		try {
			// Assumes every element of modulePath is a String; toArray into a String[] fails
			// otherwise, and that failure is logged as a query error.
			String[] modulePathArray = (String[])modulePath.toArray(new String[modulePath.size()]);
			// Writes into the caller's array, so the caller's slot 0 afterwards holds this path's
			// descriptor.
			moduleStatDescriptorArray[0] = statDescriptorStringArrayConstructor.newInstance(new Object[] { modulePathArray });
		} catch (Exception e) {
			logQueryException(e);
			return null;
		}
		Object[] params = new Object[] { moduleStatDescriptorArray, Boolean.FALSE };
		String[] signature = new String[] { "[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean" };
		try {
			// Returns the raw server result; callers read element 0 and must check it for null.
			return (Object[])JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
		} catch (Exception e) {
			logQueryException(e);
			return null;
		}
	}

	/**
	 * Dispatches on the detected API style. If preparation fails, levels are left as they are, but
	 * the caller still reads the stats.
	 */
	private static void setInstrumentationLevel(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiugration) {
			if (is5xPmiApi) {
				if (prepareForSetInstrumentationLevelCall50(mBeanMBeanServerPair)) {
					setInstrumentationLevel50(mBeanMBeanServerPair, moduleConfiugration);
				}
			} else {
				if (prepareForSetInstrumentationLevelCall60(mBeanMBeanServerPair)) {
					setInstrumentationLevel60(mBeanMBeanServerPair,	moduleConfiugration);
				}
			}
			
	}
	
	/**
	 * The block below lists the steps. Modules the server did not report are never added, and a
	 * level is only raised, never lowered.
	 */
	private static void setInstrumentationLevel50(
			MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair,
			Map moduleConfiugration) {
		//***********************************************************************
		// * The following schema is taken when adjusting instrumentation
		// * levels:
		// * 1. read instrumentation level from server. Modules without a
		// * level are marked as undefined.
		// * 2. parse the information from the server and read the
		// * instrumentation level for each required module. If for one
		// * module, a instrumentation level is already higher than required
		// * it is left alone.
		// * 3. If no level is defined or the current level is lower than
		// * required, this level is extracted from the PMI definitions and
		// * set to the new instrumentation level.
		// * 4. The instrumentation levels for all modules are sent to the AS.
		//***********************************************************************
		String[] signature;
		Object[] params;
		
		// 1.) read instrumentation level from server
		signature = new String[] {};
		params = new Object[] {};
		String instrumentationLevelString = null;
		try {
			// The server returns all module levels as one string in the MODULE_SEPARATOR and
			// MODULE_LEVEL_SEPARATOR format.
			instrumentationLevelString = (String) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_INSTRUMENTATION_LEVEL_STRING,
					params, signature);
		} catch (Exception e) {
			logQueryException(e);
			return;
		}
		//2.) parse the information from the server and read the instrumentation level for each required module.
		//    If for one module, a instrumentation level is already higher than required it is left alone.
		HashMap currentInstrumentationLevels = new HashMap();
		// split all modules with own levels
		String[] moduleSpecificInstrumentationLevels = instrumentationLevelString.split(MODULE_SEPARATOR);
		for (int i = 0; i < moduleSpecificInstrumentationLevels.length; i++) {
			// split module name and instrumentation level
			String[] moduleSpecificInstrumentationLevel = moduleSpecificInstrumentationLevels[i].split(MODULE_LEVEL_SEPARATOR);
			String module = null;
			String level = UNDEFINED_MODULE_LEVEL;

			// split never returns an empty array for these inputs, so the module name is always
			// present. Only the level can be missing.
			if (moduleSpecificInstrumentationLevel.length > 0) {
				module = moduleSpecificInstrumentationLevel[0];
			}
			if (moduleSpecificInstrumentationLevel.length > 1) {
				level = moduleSpecificInstrumentationLevel[1];
			}
			//add to list
			if (module != null) {
				// A repeated module name keeps the last level seen in the string.
				currentInstrumentationLevels.put(module, level);
			}
		}
		//3. If no level is defined or the current level is lower than required, this level is extracted from the PMIdefinitions and set to the new instrumentation level.
		Map requiredInstrumentationLevels = new HashMap();
		// Determine the highest required counter level per top level module
		Iterator moduleConfigurationIt = moduleConfiugration.entrySet().iterator();
		while (moduleConfigurationIt.hasNext()) {
			Map.Entry moduleConfigurationEnty = (Map.Entry)moduleConfigurationIt.next();
			List modulePath = (List)moduleConfigurationEnty.getKey();
			// Entries without a path cannot name a top-level module, so they add no requirement.
			if (modulePath == null || modulePath.size() == 0) {
				continue;
			}
			String topLevelModuleName = (String)modulePath.get(0);
			//Determine Counter Definitions for top level module
			Map counterDefinitionsForModule = (Map)modules2CounterList.get(topLevelModuleName);
			if (counterDefinitionsForModule == null) {
				continue;				
			}
			Map attributeSubscriptions = (Map)moduleConfigurationEnty.getValue();
			if (attributeSubscriptions == null || attributeSubscriptions.isEmpty()) {
				continue;
			}
			Set attributeSubscriptionKeys = attributeSubscriptions.keySet();
			if (attributeSubscriptionKeys == null || attributeSubscriptionKeys.isEmpty()) {
				continue;
				
			}
			Iterator attributeSubscriptionKeysIt = attributeSubscriptionKeys.iterator();
			// Starting at -1 lets a defined level of 0 still count as a requirement.
			Integer maxLevel = new Integer(-1);
			while (attributeSubscriptionKeysIt.hasNext()) {
				JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (JMXManagementUtil.PmiAttributeSubscriptionKey)attributeSubscriptionKeysIt.next();
				Integer currentLevel = (Integer)counterDefinitionsForModule.get(pmiAttributeSubscriptionKey.getDataName());
				// If the counter name is not found directly, try it
				// prefixed with the top level module name
				if (currentLevel == null) {
					// Example: data name "x" under module "m" is also looked up as "m.x".
					currentLevel = (Integer)counterDefinitionsForModule.get(topLevelModuleName + "." + pmiAttributeSubscriptionKey.getDataName());
				}
				
				if (currentLevel == null) {					
					continue;
				}
				if (currentLevel.intValue() > maxLevel.intValue()) {
					maxLevel = currentLevel;
				}
			}
			// A module is only required when at least one of its subscribed counters had a known
			// level.
			if (maxLevel.intValue() > -1) {				
				requiredInstrumentationLevels.put(topLevelModuleName, maxLevel);
			}
		}
		//Check existence of levels
		if (requiredInstrumentationLevels.isEmpty()) {
			// Nothing needs raising, so the server is not called.
			return;
		}
		Iterator requiredInstrumentationLevelsIt = requiredInstrumentationLevels.entrySet().iterator();
		while (requiredInstrumentationLevelsIt.hasNext()) {
			Map.Entry requiredModuleEntry = (Map.Entry)requiredInstrumentationLevelsIt.next();
			String requiredModuleName = (String)requiredModuleEntry.getKey();
			Integer requiredModuleLevel = (Integer)requiredModuleEntry.getValue();
			// Modules absent from the server's string are left out rather than added.
			String currentModuleLevelString = (String)currentInstrumentationLevels.get(requiredModuleName);
			if (currentModuleLevelString == null) {
				continue;
			}
			else if (currentModuleLevelString.equals(UNDEFINED_MODULE_LEVEL)) {
				// An undefined module simply takes the required level.
				currentInstrumentationLevels.put(requiredModuleName, mapIntegerLevelToString(requiredModuleLevel));
			}
			else {
				// An unrecognised letter maps to -1, and that module is left unchanged.
				int currentLevelAsInt = mapStringLevelToInt(currentModuleLevelString);
				if (currentLevelAsInt != -1) {
					// Example: current "L" (1) with required 7 becomes "H". Current "X" (15) stays
					// as it is.
					if (requiredModuleLevel.intValue() > currentLevelAsInt) {
						currentInstrumentationLevels.put(requiredModuleName, mapIntegerLevelToString(requiredModuleLevel));
					}
				}
			}
		}
		//4. The instrumentation levels for the modules are sent to the AS.
		if (currentInstrumentationLevels.isEmpty()) {
			return;
		}
		// Rebuilds the string for every module the server reported, changed or not, in HashMap
		// order, for example "a=H:b=L".
		StringBuffer newInstrumentationLevelString = new StringBuffer();
		Iterator currentInstrumentationLevelsIt = currentInstrumentationLevels.entrySet().iterator();
		while (currentInstrumentationLevelsIt.hasNext()) {
			Map.Entry currentModuleEntry = (Map.Entry)currentInstrumentationLevelsIt.next();
			String currentModuleName = (String)currentModuleEntry.getKey();
			String currentModuleLevel = (String)currentModuleEntry.getValue();
			// The separator is added only between entries, so there is no trailing ":".
			newInstrumentationLevelString.append(currentModuleName).append(MODULE_LEVEL_SEPARATOR).append(currentModuleLevel);
			if (currentInstrumentationLevelsIt.hasNext()) {
				newInstrumentationLevelString.append(MODULE_SEPARATOR);
			}
		}				

		// The new string is sent with FALSE as the second argument.
		signature = new String[] { JAVA_LANG_STRING, "java.lang.Boolean" };
		params = new Object[] { newInstrumentationLevelString.toString(), Boolean.FALSE };
		try {
			JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, SET_INSTRUMENTATION_LEVEL, params, signature);
		} catch (Exception e) {
			logQueryException(e);
		}
	}

	/**
	 * Maps 0, 1, 3, 7 and 15 to N, L, M, H and X. Any other value yields an empty string.
	 */
	private static String mapIntegerLevelToString(int level)
	{
		String instrumentationLevelString = "";
		if (level == LEVEL_NONE) {
			instrumentationLevelString = LEVEL_NONE_STRING;
		} else if (level == LEVEL_LOW) {
			instrumentationLevelString = LEVEL_LOW_STRING;
		} else if (level == LEVEL_MEDIUM) {
			instrumentationLevelString = LEVEL_MEDIUM_STRING;
		} else if (level == LEVEL_HIGH) {
			instrumentationLevelString = LEVEL_HIGH_STRING;
		} else if (level == LEVEL_MAX) {
			instrumentationLevelString = LEVEL_MAX_STRING;
		}
		return instrumentationLevelString;
	}

	/**
	 * Matching is exact and case-sensitive. Any other text gives -1, which callers treat as
	 * unknown.
	 */
	private static int mapStringLevelToInt(String level)
	{
		int levelAsInt = -1;
		if (level.equals(LEVEL_NONE_STRING)) {
			levelAsInt = LEVEL_NONE;
		}
		else if (level.equals(LEVEL_LOW_STRING)) {
			levelAsInt = LEVEL_LOW;
		}
		else if (level.equals(LEVEL_MEDIUM_STRING)) {
			levelAsInt = LEVEL_MEDIUM;
		}
		else if (level.equals(LEVEL_HIGH_STRING)) {
			levelAsInt = LEVEL_HIGH;
		}
		else if (level.equals(LEVEL_MAX_STRING)) {
			levelAsInt = LEVEL_MAX;
		}
		return levelAsInt;
	}
	
	/**
	 * Loads the 5.x classes and methods once, then rebuilds modules2CounterList from getConfigs on
	 * every call. An exception mid-loop returns false and leaves the map holding only the modules
	 * read so far.
	 */
	private static boolean prepareForSetInstrumentationLevelCall50(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair)
	{
			//Prepare for usage by loading classes and reading counter definitions
			try {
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

				// A fresh map on each call, so the definitions reflect the server's current
				// configs.
				modules2CounterList = new HashMap();
				// Here getConfigs is called with no arguments, which matches the 5.x signature
				// used in dumpConfigs.
				Object[] pmiModuleConfigs = (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_CONFIGS,  emptyObjectArray,
						new String[] {});
				for (int i = 0; i < pmiModuleConfigs.length; i++) {				
					//1. Determine short name
					String moduleName = (String) getShortName.invoke(pmiModuleConfigs[i], emptyObjectArray);

					// Configs that share a short name merge into one counter map.
					HashMap counterMap = (HashMap) modules2CounterList.get(moduleName);
					if (counterMap == null) {
						counterMap = new HashMap();
						modules2CounterList.put(moduleName, counterMap);
					}
					//2. Determine counter Name, level for that module
					Object[] pmiDataInfoArray = (Object[]) listAllData.invoke(pmiModuleConfigs[i], emptyObjectArray);
					for (int j = 0; j < pmiDataInfoArray.length; j++) {					
						String counterName = (String) getNameMethod.invoke(pmiDataInfoArray[j], emptyObjectArray);
						Integer counterLevel = (Integer) getLevelMethod.invoke(pmiDataInfoArray[j], emptyObjectArray);
						// A counter name that repeats keeps the level of the last occurrence.
						counterMap.put(counterName, counterLevel);
					}
				}
				return true;
			} catch (Exception e) {
				logInfrastructureException(e);
				return false;
			}
	}
	
	/**
	 * Loads every 6.x handle that the level and probe code needs. It returns true only when all of
	 * them were found, so callers may use them without null checks.
	 */
	private static boolean prepareForSetInstrumentationLevelCall60(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair)
	{

		try {
			//Try to lazy load 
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
				// A null parameter-type array is treated by getMethod like an empty one, selecting
				// the no-argument getter.
				getEnabled = statLevelSpecClass.getMethod(GET_ENABLED, null);
			}
			if (setEnabled == null) {
				setEnabled = statLevelSpecClass.getMethod(SET_ENABLED, new Class[] { int[].class });
			}
			if (getPath == null) {
				getPath = statLevelSpecClass.getMethod(GET_PATH, null);
			}
			if (statLevelSpecConstructor == null) {
				// This constructor takes a path and the enabled counter ids, which is how the
				// desired level spec for a module is built.
				statLevelSpecConstructor = statLevelSpecClass.getConstructor(new Class[] { String[].class,	int[].class });
			}
		} catch (Exception e) {
			logInfrastructureException(e);
			return false;
		}
		return true;
	}
	
	/**
	 * Builds one StatLevelSpec per module path in map order and merges it with the server's
	 * current spec for that path. All specs are then sent in one call, so counters the server
	 * already collects stay enabled.
	 */
	private static void setInstrumentationLevel60(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Map moduleConfiugration) {			
			// Slots whose spec could not be built stay null in the submitted array.
			Object[] spec = (Object[]) Array.newInstance(statLevelSpecClass,moduleConfiugration.size());
			Set entrySet = moduleConfiugration.entrySet();
			int moduleIndex = 0;
			Iterator iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry)iter.next();
				ArrayList modulePath = (ArrayList)entry.getKey();

				// Desired specs are cached per path, so ids are resolved and the spec is built
				// only on a path's first pass.
				Object moduleSpec = SubscriptionManager.getCachedPmiStatLevelSpec(modulePath);
				// The path array is built even for cached specs, because it is needed to read the
				// current level.
				String[] modulePathArray = new String[modulePath.size()];
				int i = 0;
				Iterator modulePathIt = modulePath.iterator();
				while (modulePathIt.hasNext()) {
					modulePathArray[i++] = (String)modulePathIt.next();
				}
				if (moduleSpec == null) {
					
					HashMap pmiAttributeSubscriptions = (HashMap) entry.getValue();
					Iterator pmiAttributeSubscriptionsIt = pmiAttributeSubscriptions.keySet().iterator();
					
					
					// A HashSet drops duplicate ids when several keys resolve to the same counter.
					HashSet moduleDataIds = new HashSet();
					while (pmiAttributeSubscriptionsIt.hasNext()) {
						JMXManagementUtil.PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (JMXManagementUtil.PmiAttributeSubscriptionKey)pmiAttributeSubscriptionsIt.next();
						int statisticId = pmiAttributeSubscriptionKey.getStatisticId();
						if (statisticId == -1) {
							try {
								// Ids are resolved in the config of the first path element and
								// stored back into the key for later use.
								statisticId = getDataId(mBeanMBeanServerPair, (String) modulePath.get(0), pmiAttributeSubscriptionKey.getDataName());
							} catch (Exception e) {
								logQueryException(e);   				
								continue;
							}	         			
							pmiAttributeSubscriptionKey.setStatisticId(statisticId);
						}
						// Ids that stay -1 are not enabled, so the spec covers only counters that
						// resolved.
						if (statisticId != -1) {
							moduleDataIds.add(new Integer(pmiAttributeSubscriptionKey.getStatisticId()));
						}	         		
					}

					// Copies the set into the int[] the constructor needs; the order follows the
					// HashSet and carries no meaning.
					int[] moduleDataIdArray = new int[moduleDataIds.size()];

					Iterator moduleDataIdsIt = moduleDataIds.iterator();
					int moduleDataIndex = 0;
					while (moduleDataIdsIt.hasNext()) {
						moduleDataIdArray[moduleDataIndex++] = ((Integer)moduleDataIdsIt.next()).intValue(); 
					}					

					try {
						// Each run of this loop builds its spec from the ids resolved in that run.
						moduleSpec = statLevelSpecConstructor.newInstance(new Object[] { modulePathArray, moduleDataIdArray });
					} catch (Exception e) {
						logQueryException(e);
						// The slot stays null, but the index still advances to keep positions
						// aligned with the map.
						moduleIndex++;
						continue;
					}
					SubscriptionManager.cachePmiStatLevelSpec(modulePath, moduleSpec);
				}	

				
				// Reads the server's current spec so that counters enabled elsewhere are kept when
				// the new spec is sent.
				Object[] instrumentationLevel = getCurrentInstrumentationLevel60(mBeanMBeanServerPair, modulePathArray);
							
				// If the current level cannot be read, the desired spec is sent unmerged.
				if (instrumentationLevel != null && instrumentationLevel.length > 0) {				
					Object mergedModuleSpec = null;
					try {
						// The merge returns the server's own spec object with the extra ids added,
						// or null when the paths differ. In that case the slot becomes null. The
						// cached desired spec itself is never changed.
						mergedModuleSpec = mergePmiSubscriptions(instrumentationLevel[0], moduleSpec);
						moduleSpec = mergedModuleSpec;
					} catch (Exception e) {
						logQueryException(e);
						moduleIndex++;
						continue;
					}
				}
				// moduleIndex follows map order, so slot i belongs to the i-th entry.
				spec[moduleIndex] = moduleSpec;
				moduleIndex++;
			}

			// Sent even when some slots are null.
			invokeSetInstrumentationLevel60(mBeanMBeanServerPair, spec);
	}

	/**
	 * Needs statDescriptorStringArrayConstructor to be loaded already, which
	 * prepareForSetInstrumentationLevelCall60 ensures. Returns the server's spec array for the
	 * path, or null on any failure.
	 */
	private static Object[] getCurrentInstrumentationLevel60(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, String[] modulePathArray) {
		Object moduleDescriptor = null;
		try {
			// The descriptor is built fresh here and not taken from the SubscriptionManager cache.
			moduleDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] { modulePathArray });
		} catch (Exception e) {
			logQueryException(e);
			return null;
		}
		String[] testSignature = new String[] { "com.ibm.websphere.pmi.stat.StatDescriptor", "java.lang.Boolean" };
		Object[] testParams = new Object[] { moduleDescriptor, Boolean.FALSE };
		
		Object[] instrumentationLevel = null;
		try {
			// Called with FALSE; callers only read element 0 of the result.
			instrumentationLevel = (Object[]) JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_INSTRUMENTATION_LEVEL,
					testParams, testSignature);
		} catch (Exception e) {
			logQueryException(e);
			return null;
		}
		return instrumentationLevel;
	}

	/**
	 * Adds the desired counter ids that are missing from the current spec and returns the current
	 * spec object, changed in place. The paths must match element by element; otherwise it logs at
	 * level 5 and returns null.
	 */
	private static Object mergePmiSubscriptions(Object currentInstrumentationLevel, Object desiredInstrumentationLevel) throws Exception {
		String[] currentModulePath = (String[]) getPath.invoke(currentInstrumentationLevel);
		String[] desiredModulePath = (String[]) getPath.invoke(desiredInstrumentationLevel);
		// A length mismatch or a missing path means the specs describe different modules, so no
		// merge takes place.
		if (currentModulePath == null || desiredModulePath == null || currentModulePath.length != desiredModulePath.length) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5,  "Error merging PMI subscriptions. Either path expressions sizes are null or their size does not match.");				
			}			
			return null;
		}
		// Element-by-element String comparison; a null element in the current path would throw and
		// reach the caller.
		for (int i = 0; i < currentModulePath.length; i++) {
			if (!currentModulePath[i].equals(desiredModulePath[i])) {
				if (Logger.getInstance().isLoggable(5)) {
					Logger.getInstance().log(5, "Error merging PMI subscriptions. Either elements of expressions does not match.");
				}
				return null;
			}
		}

		// A null parameter array means no arguments for these reflected getters.
		int[] currentEnabledCounters = (int[]) getEnabled.invoke(currentInstrumentationLevel, null);
		int[] desiredEnabledCounters = (int[]) getEnabled.invoke(desiredInstrumentationLevel, null);
		int[] countersToAdd = new int[desiredEnabledCounters.length];

		int nrOfCountersToAdd = 0;		
		// Example: current {1, 4} and desired {4, 9} give {1, 4, 9}. Existing ids keep their order
		// and new ids are appended.
		for (int i = 0; i < desiredEnabledCounters.length; i++) {
			boolean found = false;
			for (int j = 0; j < currentEnabledCounters.length; j++) {
				if (desiredEnabledCounters[i] == currentEnabledCounters[j]) {
					found = true;
					break;
				}
			}
			if (!found) {
				countersToAdd[nrOfCountersToAdd] = desiredEnabledCounters[i];
				nrOfCountersToAdd++;
			}
		}
		// Sized exactly for the kept ids plus the new ones, so no trailing zeros are added.
		int[] mergedEnabledCounters = new int[currentEnabledCounters.length + nrOfCountersToAdd];
		System.arraycopy(currentEnabledCounters, 0, mergedEnabledCounters, 0, currentEnabledCounters.length);
		for (int i = 0; i < nrOfCountersToAdd; i++) {
			mergedEnabledCounters[currentEnabledCounters.length + i] = countersToAdd[i];
		}
		// Changes the object that came from the server, which setInstrumentationLevel60 then
		// submits.
		setEnabled.invoke(currentInstrumentationLevel, new Object[] { mergedEnabledCounters });
		return currentInstrumentationLevel;
	}
	
	/**
	 * 
	 * Get all module types for given module short name
	 * @param mBeanMBeanServerPair
	 * @param moduleName
	 * @return <code>String</code> array with different module types
	 */
	protected static String[] getModuleTypes(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, String moduleName) {
		
		// Lists every stat member under the root and fetches all their stats. It then returns the
		// first stats type string, split on commas, whose path begins with moduleName: "a,b" gives
		// {"a", "b"}. The result is null when nothing matches or an error occurs.
		String[] statsTypes = null;
		
		try {
			// 6.x Method names
			if (statDescriptorClass == null) {
				statDescriptorClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass("com.ibm.websphere.pmi.stat.StatDescriptor");
			}
			if (statDescriptorStringArrayConstructor == null) {
				statDescriptorStringArrayConstructor = statDescriptorClass.getConstructor(stringArrayClassArray);
			}
			
			// A null path gives the root descriptor, so listStatMembers with TRUE returns members
			// from the top down.
			Object rootStatDescriptor = statDescriptorStringArrayConstructor.newInstance(new Object[] { null });

			String[] signature = new String[] { "com.ibm.websphere.pmi.stat.StatDescriptor", "java.lang.Boolean" };
			Object[] params = new Object[] { rootStatDescriptor, Boolean.TRUE };

			// statMembers and the stats array are matched by index below, as in dumpConfigs.
			Object statMembers = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "listStatMembers", params, signature);
			params = new Object[] { statMembers, Boolean.FALSE };
			signature = new String[] {"[Lcom.ibm.websphere.pmi.stat.StatDescriptor;", "java.lang.Boolean"};
			
			if (statMembers != null) {

				Object[] moduleStatDataArray = null;
				moduleStatDataArray = (Object[])JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, "getStatsArray", params, signature);
				
				if (moduleStatDataArray != null) {					
					int statsMembersLength = Array.getLength(statMembers);
					for (int i = 0; i < statsMembersLength; i++) {						
						// StatDescriptor
						Object statDescriptorObject = Array.get(statMembers, i);
						Object modulePathObj = statDescriptorObject.getClass().getMethod("getPath").invoke(statDescriptorObject);
						
						// Only the first path element is compared, so a module's sub-paths also
						// match, and the first in list order wins.
						if (modulePathObj instanceof String[] &&  ((String[])modulePathObj).length > 0 && moduleName.equals(((String[])modulePathObj)[0])) {
							Object wsStatsObject = Array.get(moduleStatDataArray, i);							
							Object statsTypesObj = wsStatsObject.getClass().getMethod("getStatsType").invoke(wsStatsObject);
							if (statsTypesObj != null) {
								String statsTypesStr = statsTypesObj.toString();
								// Returns at the first match; stats objects after it are not
								// inspected.
								statsTypes = statsTypesStr.split(",");
								return statsTypes;
							}
						}						
					}					
				}
			}
		} catch (Exception e) {
			Logger.getInstance().log(5,"Query of PMI data caused exception:" + ExceptionHelper.getMessage(e));
		}
		// Null here means no member matched or the query failed; the failure is already logged at
		// level 5 without using the one-shot flag.
		return statsTypes;

	}
	
	/**
	 * Asks the server for the module's config and the config for the data name's id. Exceptions
	 * reach the caller, which decides how to log them.
	 */
	public static int getDataId(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, String moduleShortName, String dataName) throws Exception {
		final String[] signature;
		final Object[] params;

		signature = new String[] { "java.lang.String" };
		params = new Object[] { moduleShortName };
		Object statsConfig = JMXAccessUtils.invokeMBeanOperation(mBeanMBeanServerPair, GET_CONFIG, params, signature);
		// A missing config yields -1, the same value callers treat as unresolved.
		if (statsConfig == null) {
			return -1;
		}
		if (getDataId == null) {
			// Cached from the first config's class and reused for every module.
			getDataId = statsConfig.getClass().getMethod(GET_DATA_ID, new Class[]{String.class});
		}
		// The Integer is unboxed to the int return type.
		return ((Integer)getDataId.invoke(statsConfig, new Object[]{dataName}));

	}

	/**
	 * Synchronized on the class; resetting it to false lets the next query problem reach level 5
	 * again.
	 */
	synchronized public static void setPmiQueryProblemLogged(boolean pmiQueryProblemLogged) {
		PMIDataReader.pmiQueryProblemLogged = pmiQueryProblemLogged;
	}

	/**
	 * An unsynchronized read of the same flag.
	 */
	public static boolean isPmiQueryProblemLogged()	{
		return pmiQueryProblemLogged;
	}

	/**
	 * The short message goes to level 5 at most once. The full stack trace goes to level 2 on
	 * every call when that level is loggable.
	 */
	private static void logInfrastructureException(Exception e) {
		if (!pmiInfraStructureProblemLogged) {
			pmiInfraStructureProblemLogged = true; //writes the level 5 entry only once
			if(Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,"Initialization of PMI infrastructure caused exception:" + ExceptionHelper.getMessage(e));
		}
		// Runs every time, independent of the one-shot flag, so detailed traces are not lost.
		if(Logger.getInstance().isLoggable(2))
			Logger.getInstance().log(2,"Initialization of PMI infrastructure caused exception:" + ExceptionHelper.stackTraceToString(e));
	}

	/**
	 * Logs only while the query flag is unset. Later messages are dropped entirely, with no level
	 * 2 fallback.
	 */
	private static void logQueryFailureMessage(String text) {
		if (!pmiQueryProblemLogged) {
			setPmiQueryProblemLogged(true);
			if(Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,text);
		}
	}

	/**
	 * Shares the query flag with logQueryFailureMessage, so whichever reports first suppresses the
	 * other at level 5. The stack trace still goes to level 2 each time.
	 */
	private static void logQueryException(Exception e) {
		if (!pmiQueryProblemLogged) {
			setPmiQueryProblemLogged(true);
			if(Logger.getInstance().isLoggable(5))
				Logger.getInstance().log(5,"Query of PMI data caused exception:" + ExceptionHelper.getMessage(e));
		}
		// Written on every call when level 2 is loggable.
		if(Logger.getInstance().isLoggable(2))
			Logger.getInstance().log(2,"Query of PMI data caused exception:" + ExceptionHelper.stackTraceToString(e));
	}
	
	/**
	 * The permission that setAccessible(true) on reflected methods requires; the static
	 * initializer checks it at class load.
	 */
	public static Permission[] getPermissionsNeeded() {
		return new Permission[] {
			new ReflectPermission("suppressAccessChecks")			
		};
	}
}
