package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.introspection.jmx.JMXManagementUtil.MBeanServerProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;

/**
 * Caches registered MBeans per matching Object Name Pattern
 * <BR>
 * Only MBeans matching at least one Object Name Pattern will get registered. 
 * 
 */
public class MBeanCache {
	
	/**
	 * Maps an Object Name Pattern to a List containing all MBean instances matching it.<BR>   
	 */
	private static HashMap mBeans = new HashMap();	//KEY: ObjectNameWrapper (JMX Object Name), VALUE: List of MBeans (JMX MBeans / Model MBeans)
	
	/**
	 * Class used to associate MBeans (Object Instances) with their corresponding MBeanServerProxy<BR>
	 * (= information about the MBeanServer where the MBeans are registered) 
	 *
	 */
	public static class MBeanMBeanServerPair {

		/** Registered MBean object instance (either JMX MBean or Model MBean) */	
		private Object mBean = null; //JMX MBean or Model MBean
			
		/** MBean Server proxy where the MBean is registered */
		private MBeanServerProxy mBeanServerProxy = null;
		
		/**
		 * Constructor for a {@link MBeanServerProxy} + {@link ObjectInstance} tuple
		 * 
		 * @param anMBean
		 * @param anMBeanServerProxy
		 */
		public MBeanMBeanServerPair(Object anMBean, MBeanServerProxy anMBeanServerProxy) {
			mBean = anMBean;
			mBeanServerProxy = anMBeanServerProxy;
		}

		/**
		 * @return MBean instance (either JMX MBean or Model MBean)
		 */
		public Object getMBean() {
			return mBean;
		}

		/**
		 * @return MBean Server Proxy (= information about the MBeanServer where the MBean is registered)
		 */
		public MBeanServerProxy getMBeanServerProxy() {
			return mBeanServerProxy;
		}
		
		/**
		 * Retrieves the ObjectNameWrapper based on the registered MBean instance.
		 * 
		 * @return ObjectNameWrapper instance containing the canonical name of the fully qualified Object Name
		 */
		public ObjectNameWrapper getObjectNameWrapper() {
			// This returns null after resetMBeanReference or when the name lookup throws, so
			// callers must handle null.
			if (mBean != null) {
				try {
					return new ObjectNameWrapper(JMXAccessUtils.getObjectNameCanonicalName(this));									
				} catch (Exception e) {					
					if (Logger.getInstance().isLoggable(2)) {
						Logger.getInstance().log(2, 
								"Retrieving ObjectNameWrapper for MBean " + mBean + " caused an exception: " + ExceptionHelper.getMessage(e));
					}
					return null;
				}				
			}
			
			return null;
		}
		
		/**
		 * Resets the reference to the MBean instance (not a JMX Registration Callback method)
		 */
		public void resetMBeanReference() {
			// After this call, getObjectNameWrapper returns null and unregisterMBean no longer
			// matches this pair.
			mBean = null;
		}
		
	}
	
	/**
	 * Removes an Object Name Pattern + corresponding List of MBeans from the internal MBean cache
	 * 
	 * @param objectNameWrapper
	 */
	public static void removeMatchingMBeans(ObjectNameWrapper objectNameWrapper) {
		// The whole pattern entry is dropped; a later registerMBean for a matching MBean creates
		// it again.
		synchronized (mBeans) {
			mBeans.remove(objectNameWrapper);			
		}
	}
	
	/**
	 * Adds a list of MBeans matching a specific JMX Object Name Pattern to the internal cache
	 * 
	 * @param queryObjectNameWrapper
	 */
	public static void addMatchingMBeans(ObjectNameWrapper queryObjectNameWrapper) {
		
		//query for all MBeans matching the current Object Name Pattern and retrieve their corresponding MBeanServerProxy instance
		ArrayList matchingMBeans = searchMatchingMBeans(queryObjectNameWrapper);
			
		//add Object Name Pattern + corresponding List of MBeans to the internal MBean cache
		//only if there were matching MBeans - if no MBeans are found, we will add missing MBeans whenever they register!	
		//adding the Object Name Pattern with empty list of MBeans would have the disadvantage that all newly registered MBeans would have to be matched against the patterns with no results at all
		if (matchingMBeans.size() != 0) {
			// Pairs from any list previously stored for the same pattern are merged into the new list.
			synchronized(mBeans) {
				ArrayList cachedMBeans = (ArrayList) mBeans.get(queryObjectNameWrapper);
				if (cachedMBeans != null) {
					Iterator cachedMBeansIt = cachedMBeans.iterator();
					while (cachedMBeansIt.hasNext()) {
						MBeanMBeanServerPair cachedPair = (MBeanMBeanServerPair) cachedMBeansIt.next();
						ObjectNameWrapper cachedName = cachedPair.getObjectNameWrapper();
						if (cachedName != null && !isDuplicate(cachedPair.getMBean(), cachedName, matchingMBeans)) {
							matchingMBeans.add(cachedPair);
						}
					}
				}
				mBeans.put(queryObjectNameWrapper, matchingMBeans);
			}
		}		
	}
	
	/**
	 * Searches for all MBeans matching the given Object Name Pattern
	 * 
	 * @param queryObjectNameWrapper
	 * @return list of matching MBeans paired with their MBeanServerProxy
	 */
	public static ArrayList searchMatchingMBeans(ObjectNameWrapper queryObjectNameWrapper) {

		//get plain object name 
		String objectNameQuery = queryObjectNameWrapper.toString();
		
		ArrayList wildcardKeys = queryObjectNameWrapper.getWildcardKeys();
		ArrayList excludeKeys = queryObjectNameWrapper.getExcludeKeys();
		
		// The result is never null; it is empty when no server yields a match.
		ArrayList matchingMBeans = new ArrayList();
		
		//get list of registered MBean servers
		ArrayList mBeanServers = new ArrayList();
		JMXPlatformManager.getMBeanServers(mBeanServers);
		
		//retrieve matching MBeans for all MBeanServers and add them to internal MBean list
		Iterator mBeanServersIt = mBeanServers.iterator();
		 
		while (mBeanServersIt.hasNext()) {
			//get MBeanServerProxy
			MBeanServerProxy mBeanServerProxy = (MBeanServerProxy) mBeanServersIt.next();
			Object mBeanServer = mBeanServerProxy.getMBeanServer();
			
			// A proxy whose server is gone is removed from the platform list and contributes no
			// MBeans.
			if (mBeanServer == null) {
				//in case the MBean server has already been unregistered, remove it from the internal list
				JMXPlatformManager.removeMBeanServerProxy(mBeanServerProxy);
				continue;
			}
			
			// Failures are caught per server, so MBeans already found on other servers are still
			// returned.
			try {
				//query for all MBeans matching the current ObjectNamePattern
				Collection retrievedMBeans = JMXAccessUtils.queryMBeans(mBeanServerProxy, objectNameQuery, null);
				
				//get all matching MBeans for the current Object Name Pattern
				Iterator retrievedMBeansIt = retrievedMBeans.iterator();
				
				while (retrievedMBeansIt.hasNext()) {
					//get the MBean
					Object mBean = retrievedMBeansIt.next();
										
					//create Object Name & or Object Name Wrapper from MBean
					Object objectName = JMXAccessUtils.getObjectNameObject(JMXPlatformManager.getMBeanServerProxy(mBeanServer),mBean);
					String canonicalName = JMXAccessUtils.getObjectNameCanonicalName(JMXPlatformManager.getMBeanServerProxy(mBeanServer),objectName);
					//TODO - create wrapper without having to parse the string!
					ObjectNameWrapper objectNameWrapper = new ObjectNameWrapper(canonicalName);
					
					// Duplicates are checked across all servers searched so far, so when two
					// servers hold the same MBean, the pair from the server iterated first is
					// kept.
					if (!isDuplicate(mBean,objectNameWrapper,matchingMBeans)
					        && containsAllKeys(wildcardKeys, objectNameWrapper) 
					        && !containsAnyKey(excludeKeys,objectNameWrapper)) {					    
						matchingMBeans.add(new MBeanMBeanServerPair(mBean, JMXPlatformManager.getMBeanServerProxy(mBeanServer)));
					}
				}
			} catch (Exception e) {
				//assume that no MBeans matching the JMX Object Name Pattern exist for this MBean server
				if (Logger.getInstance().isLoggable(2)) {
					Logger.getInstance().log(2, "Updating MBeanCache caused an exception: " + ExceptionHelper.getMessage(e));
				}
				// The full stack trace is logged separately at level 0, in addition to the short
				// message above.
				if (Logger.getInstance().isLoggable(0)) {
					Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(e));
				}			
			}
		}
		
		return matchingMBeans;		
	}

	private static boolean containsAllKeys(ArrayList keys, ObjectNameWrapper objectNameWrapper) {
	    
	    // No required keys means no restriction. A key that is present but has an empty value
	    // counts as missing.
	    if (keys == null || keys.size() == 0) {
		return true;
	    }
	    
	    HashMap keyProperties = objectNameWrapper.getKeyProperties();
	    // A name without key properties cannot supply any required key.
	    if (keyProperties == null || keyProperties.size() == 0) {
		return false;
	    }
	    
	    Iterator wildcardKeysIt = keys.iterator();
	    while (wildcardKeysIt.hasNext()) {
		String wildcardKey = (String) wildcardKeysIt.next();
		String value = (String) keyProperties.get(wildcardKey);
		if (value == null || value.length() == 0) {
		    return false;
		}
	    } 
	    
	    return true;
	}
	
	private static boolean containsAnyKey(ArrayList keys, ObjectNameWrapper objectNameWrapper) {
	    
	    // No excluded keys means nothing is excluded. Only a key with a non-empty value triggers
	    // the exclusion.
	    if (keys == null || keys.size() == 0) {
		return false;
	    }
	    
	    HashMap keyProperties = objectNameWrapper.getKeyProperties();
	    if (keyProperties == null || keyProperties.size() == 0) {
		return false;
	    }
	    
	    Iterator wildcardKeysIt = keys.iterator();
	    while (wildcardKeysIt.hasNext()) {
		String wildcardKey = (String) wildcardKeysIt.next();
		String value = (String) keyProperties.get(wildcardKey);
		if (value != null && value.length() > 0) {
		    return true;
		}
	    } 
	    
	    return false;
	}
	
	/**
	 * Registers an MBean instance (either JMX MBean or Model MBean), associated with a JMX ObjectName
	 * 
	 * @param mBeanServer the MBeanServer where the MBean just got registered
	 * @param objectInstance
	 */
	public static void registerMBean(MBeanServer mBeanServer, ObjectInstance objectInstance) {
		
		//no ObjectInstance provided
		if (objectInstance == null)
			return;
		
		if (mBeanServer == null)
			return;
		
		//in case the MBean Server is not known yet
		//we need to register it now, otherwise we won't be able to add the MBeans matching an Object Name Pattern
		if (JMXPlatformManager.getMBeanServerProxy(mBeanServer) == null) {
			// This runs before the getMBeanServerProxy calls below, which would otherwise find no
			// proxy for this server.
			JMXPlatformManager.registerMBeanServer(mBeanServer);
			if (Logger.getInstance().isLoggable(4)) {
				Logger.getInstance().log(4, "Added missing MBeanServer with default domain: " + mBeanServer.getDefaultDomain());
			}
		}
		
		try {			
			//collection holding all Object Name Patterns matching this MBean
			ArrayList matchingObjectNamePatterns = new ArrayList();

			//create Object Name & or Object Name Wrapper from MBean
			Object objectName = JMXAccessUtils.getObjectNameObject(JMXPlatformManager.getMBeanServerProxy(mBeanServer),objectInstance);
			String canonicalName = JMXAccessUtils.getObjectNameCanonicalName(JMXPlatformManager.getMBeanServerProxy(mBeanServer),objectName);
			//TOOD: create wrapper without having to parse the string!
			ObjectNameWrapper objectNameWrapper = new ObjectNameWrapper(canonicalName);

			// When no subscribed pattern matches this MBean, the list stays empty and nothing is
			// cached.
			SubscriptionManager.getMatchingJMXObjectNamePatterns(objectNameWrapper, matchingObjectNamePatterns);
			
			Iterator objectNamePatternsIt = matchingObjectNamePatterns.iterator();
			
			while (objectNamePatternsIt.hasNext()) {												
				ObjectNameWrapper objectNamePatternWrapper =  (ObjectNameWrapper) objectNamePatternsIt.next();
				
				ArrayList wildcardKeys = objectNamePatternWrapper.getWildcardKeys();
				ArrayList excludeKeys = objectNamePatternWrapper.getExcludeKeys();
					
				// The lock is taken per pattern, so other threads can see the MBean added to some
				// patterns but not yet to others.
				synchronized(mBeans) {
					//get List of MBeans for this Object Name Pattern
					ArrayList mBeanList = (ArrayList) mBeans.get(objectNamePatternWrapper);
					
					// The list is created before the MBean passes the filters below, so a pattern
					// may be left mapped to an empty list; unregisterMBean later drops such empty
					// entries.
					if (mBeanList == null) {
						//in case this is the first MBean to register for the Object Name Pattern, we have to add a list to the mBeans HashMap
						mBeanList = new ArrayList();			
						mBeans.put(objectNamePatternWrapper, mBeanList);
					}
					 
					// A non-pattern subscription only takes MBeans with the same number of key
					// properties. For example, a subscribed name with 1 key skips an MBean named
					// with 2 keys, while a pattern skips this check.
					if (objectNamePatternWrapper.isPattern() || (objectNameWrapper.getKeyProperties().size() == objectNamePatternWrapper.getKeyProperties().size())){
	
						//in case we find exactly the same MBean for a specific Object Name Pattern (coming from multiple MBeanServers) 
						//we compare the string representation of the object name & also the object instance, then we don't add the MBean to the Object Name Pattern's MBean list
						//this is needed to avoid storing duplicate MBeans (depending on the sequence of registration for 2 MBeanServers containing the same MBeans)
					
						if (!isDuplicate(objectInstance, objectNameWrapper, mBeanList)) {					
							if (containsAllKeys(wildcardKeys, objectNameWrapper) && !containsAnyKey(excludeKeys, objectNameWrapper)) {
								mBeanList.add(new MBeanMBeanServerPair(objectInstance, JMXPlatformManager.getMBeanServerProxy(mBeanServer)));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, "Adding MBean " +  objectInstance + " to MBean Cache failed");
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		}
	}

	private static boolean isDuplicate(Object objectInstance, ObjectNameWrapper objectNameWrapper, ArrayList mBeanList) {
		Iterator mBeanListIt = mBeanList.iterator();						
		boolean foundDuplicate = false;
		while (!foundDuplicate && mBeanListIt.hasNext()) {
			MBeanMBeanServerPair exisitingBeanMBeanServerPair = (MBeanMBeanServerPair) mBeanListIt.next();
			// One match on either the canonical name or the stored instance counts as a duplicate,
			// and the loop stops at the first match.
			ObjectNameWrapper existingObjectNameWrapper = exisitingBeanMBeanServerPair.getObjectNameWrapper();
			foundDuplicate = existingObjectNameWrapper != null && existingObjectNameWrapper.equals(objectNameWrapper);
			if (!foundDuplicate) {
				foundDuplicate = exisitingBeanMBeanServerPair.mBean != null && exisitingBeanMBeanServerPair.mBean.equals(objectInstance);
			}
		}
		return foundDuplicate;
	}
	
	/**
	 * Unregisters an MBean instance from the internal MBean cache
	 * 
	 * @param mBeanServer the MBeanServer where the MBean was registered
	 * @param objectName
	 */
	public static void unregisterMBean(MBeanServer mBeanServer, ObjectName objectName) {
		
		//no ObjectName provided
		if (objectName == null)
			return;
		
		//no MBeanServer provided
		if (mBeanServer == null)
			return;
				
		//MBean Server not registered, don't do anything
		if (JMXPlatformManager.getMBeanServerProxy(mBeanServer) == null) {
			// MBeans of servers unknown to the platform manager are never cached, so there is
			// nothing to remove.
			return;
		}
		
		try {
			//determine whether the MBean to unregister is our reference to the WebSphere PMI MBean
			if (JMXPlatformManager.isWebSpherePmiPlatform() && 
					mBeanServer.equals(JMXPlatformManager.getWebSpherePmiInterface().getMBeanServerProxy().getMBeanServer()) && 
					JMXAccessUtils.getObjectNameObject(JMXPlatformManager.getWebSpherePmiInterface()).equals(objectName)) { 
				 
				//the referenced WebSphere PMI MBean is about to unregister
				JMXPlatformManager.getWebSpherePmiInterface().resetMBeanReference();		
			}

			//create Object Name Wrapper from ObjectName
			String canonicalName = JMXAccessUtils.getObjectNameCanonicalName(new MBeanServerProxy(mBeanServer),objectName);
			//TOOD: create wrapper without having to parse the string!
			ObjectNameWrapper objectNameWrapper = new ObjectNameWrapper(canonicalName);
						
			synchronized(mBeans) {
				
				// Entries are removed through the iterators while the lock is held, which avoids a
				// ConcurrentModificationException on the map and on the lists.
				Iterator mBeansIt = mBeans.keySet().iterator();
				while (mBeansIt.hasNext()) {					
					ArrayList mBeanMBeanServerPairs = (ArrayList) mBeans.get(mBeansIt.next());
					if (mBeanMBeanServerPairs != null && mBeanMBeanServerPairs.size() > 0) {
						
						Iterator mBeanMBeanServerPairsIt = mBeanMBeanServerPairs.iterator();
						while (mBeanMBeanServerPairsIt.hasNext()) {
							MBeanMBeanServerPair mBeanMBeanServerPair = (MBeanMBeanServerPair) mBeanMBeanServerPairsIt.next();
							
							// Pairs whose name cannot be derived, such as those with a reset
							// reference or a failed lookup, are never matched and stay in the
							// list.
							if(mBeanMBeanServerPair.getObjectNameWrapper() != null) {
								// The server is compared by identity, so an MBean with the same
								// name on another MBean server stays cached under the pattern.
								if (mBeanMBeanServerPair.getObjectNameWrapper().equals(objectNameWrapper)
										&& (mBeanMBeanServerPair.getMBeanServerProxy().getMBeanServer() == mBeanServer)) {
									mBeanMBeanServerPairsIt.remove();
								}
							}
						}
					}
					
					//remove empty MBean lists (MBeans matching the same Object Name Pattern)
					if (mBeanMBeanServerPairs == null || mBeanMBeanServerPairs.size() == 0) {
						// Empty lists are dropped here, including lists left empty by
						// registerMBean, so getMatchingMBeans returns nothing for them.
						mBeansIt.remove();						
					}
				}
			}
		} catch (Exception e) {
			if (Logger.getInstance().isLoggable(5)) {
				Logger.getInstance().log(5, "Removing MBean " + objectName + " from MBean Cache failed");
			}
			if (Logger.getInstance().isLoggable(2)) {
				Logger.getInstance().log(2, ExceptionHelper.stackTraceToString(e));
			}
		}		
	}
	
	/**
	 * Returns the List of MBeans instances for the given Object Name Pattern
	 * 
	 * @param objectNameWrapper
	 * @param matchingMBeans
	 */
	public static void getMatchingMBeans(ObjectNameWrapper objectNameWrapper, List matchingMBeans) {
		// With a null argument, nothing is added and no exception is raised.
		if (objectNameWrapper != null && matchingMBeans != null) {
			synchronized(mBeans) {
				ArrayList mBeansForObjectNamePattern = (ArrayList) mBeans.get(objectNameWrapper);
				if (mBeansForObjectNamePattern != null) {
					// The caller's list is appended to, not cleared, and it receives the same pair
					// objects that are held in the cache.
					matchingMBeans.addAll(mBeansForObjectNamePattern);
				}
			}
		}
	}
	
	/**
	 * Clears the internal MBean cache
	 */
	public static void clear() {
		synchronized(mBeans) {
			mBeans.clear();		
		}
	}
	
}
