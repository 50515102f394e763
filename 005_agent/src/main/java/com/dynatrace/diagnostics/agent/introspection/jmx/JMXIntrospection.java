package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.shared.TypedMeasureValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

public class JMXIntrospection {

	private static Thread jmxIntrospectionThread = null;
	private static Thread agentControlStreamThread = null; // the thread of the agent control stream
	
	private static final String STRING_MEASURE_UNAVAILABLE = "STRING_MEASURE_UNAVAILABLE";
	
	/** 
	 * Registers the given MBean of the given MBeanServer in the MBean cache.
	 * @param objectInstance
	 * @param mBeanServer
	 */
	
	public static void registerMBean(ObjectInstance objectInstance, MBeanServer mBeanServer) {
		
		MBeanCache.registerMBean(mBeanServer, objectInstance);
	}
	
	/**
	 * Removes the given MBean of the given MBeanServer from the MBean cache.
	 * @param objectName
	 */
	public static void unregisterMBean(ObjectName objectName, MBeanServer mBeanServer) {
		MBeanCache.unregisterMBean(mBeanServer, objectName);
	}
	
	/**
	 * Registers the given MBeanServer with the platform manager.
	 */
	
	public static void registerMBeanServer(MBeanServer server) {
		JMXPlatformManager.registerMBeanServer(server);
    }
	
	public static void capture() {
		if (jmxIntrospectionThread == null) {
			// Recorded only on the first capture() call and never reset, so later captures from
			// another thread are not recognised by executingJmxIntrospection().
			jmxIntrospectionThread = Thread.currentThread(); // for JMXIntrospection.executingJmxIntrospection()
		}
		// clear cache
		SubscriptionManager.clearCapturedData(); 
		
		// if JMX is not yet checked for WebSphere PMI platform
		if (!JMXPlatformManager.isWebSpherePmiPlatform()) {
			JMXPlatformManager.checkForWebSpherePMIInterface();
		}
		
		// was a WebSphere PMI interface found
		if (JMXPlatformManager.isWebSpherePmiPlatform()) {
			capturePMI();
		} 
		
		// JMX is read on every capture, also on a PMI platform, after the PMI measures.
		captureJMX();
	}
	
	public static boolean executingJmxIntrospection() {
		Thread currentThread = Thread.currentThread();
		// True only on one of the two recorded threads; while neither is recorded this is false,
		// because the current thread is never null.
		return jmxIntrospectionThread == currentThread || agentControlStreamThread == currentThread;
	}

	private static void captureJMX() {
				
		Map currentSubscriptions = SubscriptionManager.getJMXSubscriptions();
		
		// Cleared at the top of each iteration so matches of one ObjectNameWrapper never carry
		// over to the next.
		ArrayList matchingMBeans = new ArrayList(); // one list reused for all loop iterations
			
		// The map is locked for the whole pass so that other code locking the same map cannot
		// change it during iteration.
		synchronized (currentSubscriptions) {
				
			// One try around the whole loop: the first exception ends reading of all remaining
			// subscriptions in this round.
			try {
				
				Set entrySet = currentSubscriptions.entrySet();
				Iterator i = entrySet.iterator();
					
	            while (i.hasNext()) {
	              Map.Entry entry = (Map.Entry) i.next();
	              matchingMBeans.clear();
	              
	              ObjectNameWrapper objectNameWrapper = (ObjectNameWrapper) entry.getKey();

	              HashMap attributeSubscriptions = (HashMap) entry.getValue();

	              // add all matching MBeans to list
	              MBeanCache.getMatchingMBeans(objectNameWrapper, matchingMBeans);
	              
	              Iterator ii = matchingMBeans.iterator();
	              while (ii.hasNext()) {
	                MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair = (MBeanCache.MBeanMBeanServerPair) ii.next();
	                MBeanAttributeReader.readMBeanAttribute(mBeanMBeanServerPair, attributeSubscriptions);
	              }
	              	
	            }
	                
				} catch (Exception e) {
					if (Logger.getInstance().isLoggable(2)) {
					  Logger.getInstance().log(2, "Reading MBean failed");
	    			  Logger.getInstance().log(2, ExceptionHelper.getMessage(e));
					}
	    			if (Logger.getInstance().isLoggable(1)) {
					  Logger.getInstance().log(1, ExceptionHelper.stackTraceToString(e));
					}
    		}
		}	
	}
	
	/**
	 * This method is called for the probe
	 * @param jmxSubscription
	 * @return - the aggregated value as string
	 */
	public static String probeJmxMeasure (JmxSubscription jmxSubscription) {
				
		// construct ObjectNameProxy
		ObjectNameWrapper objectNameProxy = new ObjectNameWrapper(jmxSubscription.getDomain(), jmxSubscription.getPropertyKeys(), jmxSubscription.getExcludeKeys());
									
		ArrayList mBeans = MBeanCache.searchMatchingMBeans(objectNameProxy);
		Iterator matchingMBeansIt = mBeans.iterator();
		
		// cast to short
		SubscriptionManager.JMXMeasureRawValue jmxMeasureRawValue = new SubscriptionManager.JMXMeasureRawValue((short)jmxSubscription.getAggregationType());
		
		// add the values from all servers together 
		while (matchingMBeansIt.hasNext()) {
			MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair = (MBeanCache.MBeanMBeanServerPair) matchingMBeansIt.next();
			
			// A try per MBean, so one failing MBean only skips its own values and the other
			// servers are still aggregated.
			try {
				// get the attributes for this single MBean 
				ArrayList attributes = (ArrayList) JMXAccessUtils.getMBeanAttributes(mBeanMBeanServerPair, new String[]{ jmxSubscription.getAttributeName()});
				Iterator iterator = attributes.iterator();
			
				// only one attribute name was requested
				while (iterator.hasNext()) {
					Object attribute = iterator.next();
	
					if (attribute == null) {
						// FIXME: no exception is being thrown, but we should have an error message.
					} else {
						if (jmxSubscription.getAttributePath() == null ||
								jmxSubscription.getAttributePath().getPathElements() == null ||
								jmxSubscription.getAttributePath().getPathElements().size() == 0) {
							
							// no path is defined
							Number value = MBeanAttributeReader.readSimpleMBeanAttribute(JMXAccessUtils.getAttributeValue(mBeanMBeanServerPair, attribute));
							
							// set the type through the value regardless of the type of data
							if (jmxMeasureRawValue.getType() == 0) {
								jmxMeasureRawValue.setType(SubscriptionManager.JMXMeasureRawValue.getTypeFromNumber(value));
							}
							
							jmxMeasureRawValue.addValue(value);
							
						} else {
							// a path is defined
							// read attribute. If the attribute is a complex object, the path is being explored and traversed down to given level
							ArrayList values = MBeanAttributeReader.readComplexMBeanAttribute(jmxSubscription.getAttributePath(), JMXAccessUtils.getAttributeValue(mBeanMBeanServerPair, attribute));
							
							Iterator valueIt = values.iterator();
							while (valueIt.hasNext()) {
								Object value = valueIt.next();
								
								// set the type through the value regardless of the type of data
								if (jmxMeasureRawValue.getType() == 0 &&
									value instanceof Number) {
									jmxMeasureRawValue.setType(SubscriptionManager.JMXMeasureRawValue.getTypeFromNumber((Number) value));
								}
								
								if (value == null || value instanceof Number) {
									jmxMeasureRawValue.addValue((Number) value);
								}
							}
						}//end else
					} // end else
				} // end: while (iterator.hasNext())
			} catch (Exception e) {
				if (Logger.getInstance().isLoggable(2)) {
				  Logger.getInstance().log(2, "Reading MBean failed");
    			  Logger.getInstance().log(2, ExceptionHelper.getMessage(e));
				}
    			if (Logger.getInstance().isLoggable(1)) {
				  Logger.getInstance().log(1, ExceptionHelper.stackTraceToString(e));
				}
			} // end: catch (Exception e)
		} // end: while (matchingMBeansIt.hasNext())
		
		String result;
		
		// aggregate the values
		if (jmxMeasureRawValue.getType() == 0) {		
			// no data found
			result = STRING_MEASURE_UNAVAILABLE;
		} else {
			// aggregate now
			TypedMeasureValue typedValue = jmxMeasureRawValue.getAggregatedValue();
			
			// Only types 4 and 7 produce a number; any other type returns the text "Unknown data
			// type" instead of a value.
			switch(typedValue.getType()) {
				// do the same for each datatype
				case 4 :
					result = Double.toString(typedValue.getDoubleValue());
					break;
				case 7 :
					result = Long.toString(typedValue.getLongValue());
					break;
				default :
					if (Logger.getInstance().isLoggable(2))
						Logger.getInstance().log(2, "Unknown data type: " + typedValue.getType());
					result = "Unknown data type";
			} // end: switch
		} // end: else 
		
		return result;
	}
	
	/**
	 * Reads the measure values of the subscribed WebSphere PMI measures.
	 */

	private static void capturePMI() {
		Map pmiSubscriptions = SubscriptionManager.getPMISubscriptions();
	
		synchronized (pmiSubscriptions) {
			
			Object mBeanServer = JMXPlatformManager.getWebSpherePmiInterface().getMBeanServerProxy().getMBeanServer();
			Object mBean = JMXPlatformManager.getWebSpherePmiInterface().getMBean();
	
			// only read when both the MBean and its server are available
	 		if (mBean != null && mBeanServer != null) {
	 			PMIDataReader.getStatsArrayByDescriptors(JMXPlatformManager.getWebSpherePmiInterface(), pmiSubscriptions);
	 		}
		}
	}
	
	public static ArrayList getMeasurements() {
		// A new list on every call, filled with the data captured since the last clear.
		ArrayList result = new ArrayList();
		
		SubscriptionManager.getCapturedData(result);
			
		return result;
	}

	/**
	 * Intentionally empty.
	 */
	public static void dummyCall() {
	}
	public static void setAgentControlStreamThread() {
		// The last caller wins; an earlier recorded thread is replaced.
		agentControlStreamThread = Thread.currentThread();
	}
	public static Thread getAgentControlStreamThread() {
		return agentControlStreamThread;
	}
	
	public static String probePmiMeasure(PmiSubscription pmiSubscription) {
		return PMIDataReader.probePmiMeasure(JMXPlatformManager.getWebSpherePmiInterface(), pmiSubscription);
	}
	
	
}
