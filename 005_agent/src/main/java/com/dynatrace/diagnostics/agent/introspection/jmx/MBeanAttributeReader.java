package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.introspection.Tools;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ReflectPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JMX - is needed for reading single JMX attributes from a MBean
 */
public class MBeanAttributeReader {
	private static final String TRUE = "true";
	private static final String OK = "ok";

	/*
	 * check permissions on class load
	 */
	static {
		// The check runs once when the class is loaded. Missing permissions are only logged;
		// loading and reading still go ahead.
		Permission[] p = Tools.checkPermissions(getPermissionsNeeded());
		if (p.length > 0) {
			Logger.getInstance().log(5, "Unsatisfied Permissions - JMX Sensor might not work");
			for (int i = 0; i < p.length; i++) {
				Logger.getInstance().log(5, "  " + p[i]);
			}
		}
	}
	
	/**
	 * Read MBean attributes from the MBeanServer and add
	 *   them to the rawValue based on the attribute subscriptions
	 *   
	 * @param mBeanMBeanServerPair the MBean and the MBeanServer to read the attributes from
	 * @param attributeSubscriptions the subscriptions for these attributes in this MBean
	 * @throws Exception if reading the MBean fails
	 */
	public static void readMBeanAttribute(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Map attributeSubscriptions) throws Exception {
		Object mBeanServer = mBeanMBeanServerPair.getMBeanServerProxy().getMBeanServer();
		Object mBean = mBeanMBeanServerPair.getMBean();
		if (mBeanServer == null || mBean == null) {
			return;
		}
		
		// get MBean info
		Object mBeanInfo = JMXAccessUtils.getMBeanInfo(mBeanMBeanServerPair);	
		
		// get set of available attributes
		Collection availableAttributes = JMXAccessUtils.getMBeanAttributeNames(mBeanMBeanServerPair.getMBeanServerProxy(), mBeanInfo);

		HashMap applyableAttributeSubscriptions = new HashMap();
		// A set, so an attribute subscribed by several keys is fetched only once.
		HashSet applyableAttributeNames = new HashSet();
		HashSet applyableAttributeNamesIgnoreFirstCharacterCase = new HashSet();

		// Be a bit more tolerant regarding the case of the first character of attribute names.
		Set entrySet = attributeSubscriptions.entrySet();
		for( Iterator i = entrySet.iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			JMXManagementUtil.JMXAttributeSubscriptionKey jmxAttributeSubscriptionKey = (JMXManagementUtil.JMXAttributeSubscriptionKey) entry.getKey();
	    
			if(availableAttributes.contains(jmxAttributeSubscriptionKey.getAttributeName())) {
				applyableAttributeSubscriptions.put(jmxAttributeSubscriptionKey, entry.getValue());
				applyableAttributeNames.add(jmxAttributeSubscriptionKey.getAttributeName());
			} else {
				if(jmxAttributeSubscriptionKey.getAttributeName() != null && jmxAttributeSubscriptionKey.getAttributeName().length() > 0) {
					// Flip the case of the first character and look again, so "heapUsed" also
					// finds "HeapUsed" and the other way round. Line 81 tests the subscribed name,
					// not tempAttributeName, so at most one of the two branches adds a character.
					String tempAttributeName = "";
					if(Character.isUpperCase(jmxAttributeSubscriptionKey.getAttributeName().charAt(0))) {
						tempAttributeName += Character.toLowerCase(jmxAttributeSubscriptionKey.getAttributeName().charAt(0));
					}
				if(Character.isLowerCase(jmxAttributeSubscriptionKey.getAttributeName().charAt(0))) {
						tempAttributeName += Character.toUpperCase(jmxAttributeSubscriptionKey.getAttributeName().charAt(0));
					}
					tempAttributeName += jmxAttributeSubscriptionKey.getAttributeName().substring(1);
					if(JMXAccessUtils.hasAttribute(mBeanMBeanServerPair.getMBeanServerProxy(), mBeanInfo, tempAttributeName)) {
						applyableAttributeSubscriptions.put(jmxAttributeSubscriptionKey, entry.getValue());
						// Request the attribute under the spelling the MBean uses, not the
						// subscribed one.
						applyableAttributeNames.add(tempAttributeName);
						// Remember the subscribed spelling so the matching loop below knows this
						// key may match case-insensitively.
						applyableAttributeNamesIgnoreFirstCharacterCase.add(jmxAttributeSubscriptionKey.getAttributeName());
					}
				}	
			}
		}
		
	  	/* add values to rawValue */
		String[] applyableAttributeNamesArray = new String[applyableAttributeNames.size()];
	  	applyableAttributeNames.toArray(applyableAttributeNamesArray);
		// All matching attributes are read in one call; each returned attribute is then matched
		// against every subscription.
		ArrayList attributeValues = (ArrayList)JMXAccessUtils.getMBeanAttributes(mBeanMBeanServerPair, applyableAttributeNamesArray);
		Iterator attributeValuesIt = attributeValues.iterator();
		while(attributeValuesIt.hasNext()) {
			Object attribute = attributeValuesIt.next();
			String attributeName = JMXAccessUtils.getAttributeName(mBeanMBeanServerPair, attribute);
			
			entrySet = applyableAttributeSubscriptions.entrySet();
			// One attribute can feed several keys, e.g. the same name with different attribute
			// paths, so the loop does not stop at the first match.
			for( Iterator i = entrySet.iterator(); i.hasNext(); ) {
				Map.Entry entry = (Map.Entry) i.next();
				JMXManagementUtil.JMXAttributeSubscriptionKey jmxAttributeSubscriptionKey = (JMXManagementUtil.JMXAttributeSubscriptionKey) entry.getKey();
				
				// A fetched attribute feeds this subscription if the names are equal, or if this
				// subscription was matched only by flipping its first letter's case. In that case
				// the whole names are compared ignoring case.
				if(jmxAttributeSubscriptionKey.getAttributeName().equals(attributeName)
						|| (applyableAttributeNamesIgnoreFirstCharacterCase.contains(jmxAttributeSubscriptionKey.getAttributeName())
							&& jmxAttributeSubscriptionKey.getAttributeName().equalsIgnoreCase(attributeName))) {
					// A failure is logged and affects only this subscription; the remaining
					// subscriptions and attributes are still read.
					try {
						// A non-empty attribute path means the value is navigated first; otherwise
						// it is converted directly.
						if(jmxAttributeSubscriptionKey.getAttributePath() != null && jmxAttributeSubscriptionKey.getAttributePath().getPathElements() != null && jmxAttributeSubscriptionKey.getAttributePath().getPathElements().size() != 0) {
							readComplexMBeanAttributeToSubscription(jmxAttributeSubscriptionKey.getAttributePath(), (ArrayList) entry.getValue(), JMXAccessUtils.getAttributeValue(mBeanMBeanServerPair, attribute));					
						} else {
							readSimpleMBeanAttributeToSubscriptions((ArrayList) entry.getValue(), JMXAccessUtils.getAttributeValue(mBeanMBeanServerPair, attribute));
						}
					} catch(Exception e) {
						if(Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2,	"Reading JMX attribute " + jmxAttributeSubscriptionKey.getAttributeName() + " from MBean" + JMXAccessUtils.getObjectNameCanonicalName(mBeanMBeanServerPair) + " caused an exception:");
							if(Logger.getInstance().isLoggable(2)) Logger.getInstance().log(2,	ExceptionHelper.getMessage(e));
							if(Logger.getInstance().isLoggable(1)) Logger.getInstance().log(1,	ExceptionHelper.stackTraceToString(e));
					}
				}
			}
		}
	}
	
	
	/** reads the value of a single attribute and returns it as a Number
	 * @param jmxAttributeValue attribute value
	 * @return Number object containing the attribute's value, or null if it cannot be converted
	 */ 
	public static Number readSimpleMBeanAttribute(Object jmxAttributeValue) {
		if(jmxAttributeValue == null) {
			return null;
		}
		Number retValue = null;
		
		if( Number.class.isInstance( jmxAttributeValue ) )
		{
			retValue = (Number) jmxAttributeValue;
		}
		else if ( String.class.isInstance( jmxAttributeValue ) )
		{
			String attributeValue = (String) jmxAttributeValue;
			
			//-- String to Number conversion 
			if( attributeValue.equalsIgnoreCase(OK) || attributeValue.equalsIgnoreCase(TRUE) )
			{
				retValue = new Integer(1);
			}
			else
			{
				retValue = new Integer(0);
			}
		}
		else if ( Boolean.class.isInstance( jmxAttributeValue ) )
		{
			Boolean bVal = (Boolean) jmxAttributeValue;
			if( bVal.booleanValue() )
			{
				retValue = new Integer(1);
			}
			else
			{
				retValue = new Integer(0);
			}
		}
		
		// Types other than Number, String and Boolean give null, so no value is recorded for them.
		return retValue;
	}
	
	/** reads the value of a single attribute and adds it to the raw values of the subscriptions
	 * @param subscriptions subscriptions for the attribute
	 * @param jmxAttributeValue attribute value
	 */ 
	private static void readSimpleMBeanAttributeToSubscriptions(ArrayList subscriptions, Object jmxAttributeValue) {
		Number attributeValue = readSimpleMBeanAttribute(jmxAttributeValue);
		
		/** write to rawValue 
		 * has to be done for every subscriptionType */
		if(attributeValue != null) {
			Iterator subscriptionsIt = subscriptions.iterator();
			while(subscriptionsIt.hasNext()) {
				SubscriptionManager.JMXSubscription subscription = (SubscriptionManager.JMXSubscription) subscriptionsIt.next();
				SubscriptionManager.JMXMeasureRawValue jmxMeasureRawValue = subscription.getRawMeasureValue();
				// A raw value whose type is still 0 takes its type from the first number added to
				// it.
				if(jmxMeasureRawValue.getType() == 0) {
					jmxMeasureRawValue.setType(SubscriptionManager.JMXMeasureRawValue.getTypeFromNumber(attributeValue));
				}
				jmxMeasureRawValue.addValue(attributeValue);
			}
		}
	}
	
	/** resolves the path elements of a complex (Map, List, array,...) attribute and returns the resulting values
	 * @param attributePath path into the attribute value
	 * @param attributeValue attribute value
	 * @return result
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	public static ArrayList readComplexMBeanAttribute(JMXManagementUtil.AttributePath attributePath, Object attributeValue)
	throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		ArrayList attributePathElements = attributePath.getPathElements();
		Iterator attributePathElementsIt = attributePathElements.iterator();
		
		ArrayList result = new ArrayList();
		ArrayList initial = new ArrayList();
		ArrayList swap = null;
		
		initial.add(attributeValue);
		while(attributePathElementsIt.hasNext()) {
			String pathElement = (String)attributePathElementsIt.next();
			String methodName = pathElement;
			String methodArgument = null;
			String arrayOrMapKey = null;
			// A path element has the form name(argument)[key], e.g. "getValues()[2]" calls
			// getValues() and takes element 2. One pair of quotes around the argument or the key
			// is removed.
			if(pathElement.indexOf("(") != -1 && pathElement.indexOf(")") != -1 && pathElement.indexOf("(") < pathElement.indexOf(")")) {
				methodName = pathElement.substring(0, pathElement.indexOf("("));
				methodArgument = pathElement.substring(pathElement.indexOf("(") + 1, pathElement.indexOf(")"));
				if(methodArgument.length() > 0 && (methodArgument.charAt(0) == '\"' || methodArgument.charAt(0) == '\'')) {
					methodArgument = methodArgument.substring(1);
				}
				if(methodArgument.length() > 0 && (methodArgument.charAt(methodArgument.length() - 1) == '\"' || methodArgument.charAt(methodArgument.length() - 1) == '\'')) {
					methodArgument = methodArgument.substring(0, methodArgument.length() - 1);
				}
			}
			
			// The key is used only if at least one character stands between the brackets.
			if(pathElement.indexOf("[") != -1 && pathElement.indexOf("]") != -1 && pathElement.indexOf("[") + 1 < pathElement.indexOf("]")) {
				arrayOrMapKey = pathElement.substring(pathElement.indexOf("[") + 1, pathElement.indexOf("]"));
				if(arrayOrMapKey != null && arrayOrMapKey.length() > 0 && (arrayOrMapKey.charAt(0) == '\"' || arrayOrMapKey.charAt(0) == '\'')) {
					arrayOrMapKey = arrayOrMapKey.substring(1);
				}
				if(arrayOrMapKey != null && arrayOrMapKey.length() > 0 && (arrayOrMapKey.charAt(arrayOrMapKey.length() - 1) == '\"' || arrayOrMapKey.charAt(arrayOrMapKey.length() - 1) == '\'')) {
					arrayOrMapKey = arrayOrMapKey.substring(0, arrayOrMapKey.length() - 1);
				}
				
			}
			
			Iterator initialIt = initial.iterator();
			while(initialIt.hasNext()) {
				Object initialObject = initialIt.next();
				Object resultObject = null;
				// An absent or empty argument calls a public no-arg method; otherwise a public
				// method taking one String is called.
				if(methodArgument != null && methodArgument.length() > 0) {
					resultObject = initialObject.getClass().getMethod(methodName, new Class[] {String.class}).invoke(initialObject, new Object[] {methodArgument});
				} else {
					resultObject = initialObject.getClass().getMethod(methodName, new Class[] {}).invoke(initialObject, new Object[] {});
				}

				// Null results are dropped and contribute nothing to the next step.
				if(resultObject == null) {
					continue;
				}

				if(resultObject.getClass().isArray()) {
					// An index of -1 means the whole array is added. A key that is not an integer
					// is logged and also falls back to the whole array.
					int index = -1;
					if(arrayOrMapKey != null && arrayOrMapKey.length() > 0) {
						try{
							index = Integer.parseInt(arrayOrMapKey);
						} catch(NumberFormatException nfe) {
							if(Logger.getInstance().isLoggable(4)) Logger.getInstance().log(2, "Value of [" + arrayOrMapKey + "] of JMX attribute path element " + pathElement + " must be of type integer");
						}
					}
					if(index != -1) {
						// An index past the end adds nothing.
						if(index < Array.getLength(resultObject))
							result.add(Array.get(resultObject, index));
					} else {
						for(int i = 0;i < Array.getLength(resultObject); i++) {
							result.add(Array.get(resultObject, i));
						}	
					}
				} else if(resultObject instanceof Map) {
					if(arrayOrMapKey != null && arrayOrMapKey.length() > 0) {
						// The key is looked up as a String; an absent key adds null.
						result.add(((Map) resultObject).get(arrayOrMapKey));
					} else {
						// Without a key, all map values are added.
						result.addAll(((Map) resultObject).values());
					}
				} else if(resultObject instanceof List) {
					int index = -1;
					if(arrayOrMapKey != null && arrayOrMapKey.length() > 0) {
						try{
							index = Integer.parseInt(arrayOrMapKey);
						} catch(NumberFormatException nfe) {
							if(Logger.getInstance().isLoggable(4)) Logger.getInstance().log(2, "Value of [" + arrayOrMapKey + "] of JMX attribute path element " + pathElement + " must be of type integer");
						}
					}
					if(index != -1) {
						if(index < ((List) resultObject).size())
							result.add(((List) resultObject).get(index));
					} else {
						result.addAll((List) resultObject);
						}
				} else {
					// Any other object is passed on unchanged, e.g. to the next path element or to
					// numeric conversion.
					result.add(resultObject);
				}
			}
			
			// the values of this path element become the input for the next one
			if(attributePathElementsIt.hasNext()) {
				swap = result;
				result = initial;
				initial = swap;
				result.clear();
			}	
		}
		
		return result;
	}
	
	
	/** resolves a complex (Map, List, array,...) attribute and adds the resulting values to the raw values of the subscriptions
	 * @param attributePath path into the attribute value
	 * @param subscriptions subscriptions for this attribute
	 * @param attributeValue attribute value
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * */
	private static void readComplexMBeanAttributeToSubscription(JMXManagementUtil.AttributePath attributePath, ArrayList subscriptions, Object attributeValue)
		throws InvocationTargetException, NoSuchMethodException, IllegalAccessException {	
		ArrayList result = readComplexMBeanAttribute(attributePath, attributeValue);
		Iterator resultIt = result.iterator();
		while(resultIt.hasNext()) {
			Object value = resultIt.next();
			Number numberValue = readSimpleMBeanAttribute(value);
			if(numberValue != null) {
				Iterator subscriptionsIt = subscriptions.iterator();
				while(subscriptionsIt.hasNext()) {
					SubscriptionManager.JMXSubscription subscription = (SubscriptionManager.JMXSubscription) subscriptionsIt.next();
					SubscriptionManager.JMXMeasureRawValue jmxMeasureRawValue = subscription.getRawMeasureValue();
					if(jmxMeasureRawValue.getType() == 0) {
						jmxMeasureRawValue.setType(SubscriptionManager.JMXMeasureRawValue.getTypeFromNumber(numberValue));
					}
					jmxMeasureRawValue.addValue(numberValue);
				}
			}
		}
	}
	
	/**
	 * These permissions are checked by the static block at class load.
	 */
	public static Permission[] getPermissionsNeeded() {
		return new Permission[]  {	new ReflectPermission("suppressAccessChecks"),
									new RuntimePermission("createClassLoader"),
									new RuntimePermission("accessClassInPackage.sun.reflect")};
		
	}
}
