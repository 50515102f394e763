/*
 * Reaches JMX MBean servers only through reflection. Each javax.management class is loaded with
 * the MBeanServerProxy's loadClass, or in getClassLoaderFor with the server's own class loader.
 * Each Class and Method is resolved on first use and cached in a static field shared by every
 * caller and every proxy, so the loader of the first caller decides which classes stay cached. An
 * MBean argument is either an ObjectName or an ObjectInstance, and an ObjectInstance is turned
 * into its ObjectName through getObjectName before server calls. The caches are filled by
 * unsynchronized null checks, and a permission check runs once when the class is loaded.
 */
package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.ExceptionHelper;
import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.introspection.Tools;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.security.Permission;
import java.util.Collection;
import java.util.HashSet;

import javax.management.MBeanPermission;

/** JMXAccessUtils are wrapper methods for invoking Java Beans and MBeans in reflection
 */

public class JMXAccessUtils {

	// ObjectName detection mechanism constants
	private static final String JAVAX_MANAGEMENT_MBEANSERVER = "javax.management.MBeanServer";
	/**
	 * Cached javax.management.MBeanServer class, filled by whichever server-calling method runs
	 * first. getClassLoaderFor reads it but never stores into it.
	 */
	private static Class mBeanServerInterface = null;
	private static final String JAVAX_MANAGEMENT_OBJECTINSTANCE = "javax.management.ObjectInstance";
	private static Class objectInstanceInterface = null;

	private static final String JAVAX_MANAGEMENT_ATTRIBUTE = "javax.management.Attribute";
	private static Class attributeInteface = null;

	private static final String GET_ATTRIBUTE_NAME = "getAttributeName";
	private static final String GET_NAME = "getName";
	/**
	 * Resolved against javax.management.Attribute: getAttributeName is tried first and getName is
	 * the fallback, and whichever is found stays cached.
	 */
	private static Method getAttributeName = null;

	private static final String GET_ATTRIBUTE_VALUE = "getAttributeValue";
	private static final String GET_VALUE = "getValue";
	private static Method getAttributeValue = null;

	private static final String GET_CLASS_LOADER_FOR = "getClassLoaderFor";
	private static Method getClassLoaderFor = null;

	private static final String GET_OBJECT_DESCRIPTION = "getDescription";
	private static Method getObjectDescription = null;

	/**
	 * These constants reuse the same method names as the MBeanInfo lookups, but they are resolved
	 * on MBeanAttributeInfo and cached in separate fields.
	 */
	private static final String GET_MBEANATTRIBUTEINFO_DESCRIPTION = GET_OBJECT_DESCRIPTION;
	private static Method getMBeanAttributeInfoDescription = null;

	private static final String GET_MBEANATTRIBUTEINFO_NAME = GET_NAME;
	private static Method getMBeanAttributeInfoName = null;

	private static final String GET_MBEANATTRIBUTEINFO_TYPE = "getType";
	private static Method getMBeanAttributeInfoType = null;

	private static final String GET_OBJECT_NAME = "getObjectName";
	private static Method getObjectNameMethod = null;

	private static final String GET_OBJECT_INSTANCE = "getObjectInstance";
	private static Method mbeanServerGetObjectInstanceMethod = null;

	private static final String GET_ATTRIBUTES = "getAttributes";
	private static Method mbeanServerGetAttributesMethod = null;

	private static final String GET_ATTRIBUTE = "getAttribute";
	private static Method mbeanServerGetAttributeMethod = null;

	private static final String GET_MBEANINFO = "getMBeanInfo";
	private static Method mbeanServerGetMBeanInfoMethod = null;

	private static final String INVOKE = "invoke";
	/**
	 * Without the private modifier this cache is also visible to other classes in the package.
	 */
	static Method mbeanServerInvokeMethod = null;

	private static final String QUERY_MBEANS = "queryMBeans";
	private static Method queryMBeansMethod = null;

	// Helper methods for JavaBean detection

	private static final String JAVAX_MANAGEMENT_OBJECT_NAME = "javax.management.ObjectName";
	private static Class objectNameClass = null;
	/**
	 * ObjectName(String) constructor, used only by queryMBeans to build the query pattern from
	 * text.
	 */
	private static Constructor objectNameContructor = null;

	private static final String GET_CANONICAL_NAME = "getCanonicalName";
	private static Method getCanonicalName = null;

	//	 beans reading
	private static final String JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO = "javax.management.MBeanAttributeInfo";
	private static Class mBeanAttributeInfoClass = null;

	private static final String JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO_GET_NAME = "getName";
	/**
	 * MBeanAttributeInfo.getName, used by hasAttribute and getMBeanAttributeNames;
	 * getMBeanAttributeInfoName resolves the same method into its own field.
	 */
	private static Method getName = null;

	private static final String JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO_IS_READABLE = "isReadable";
	private static Method isReadable = null;

	private static final String JAVAX_MANAGEMENT_MBEAN_INFO = "javax.management.MBeanInfo";
	private static Class mBeanInfoClass = null;

	private static final String JAVAX_MANAGEMENT_MBEAN_INFO_GET_ATTRIBUTES = "getAttributes";
	private static Method getAttributes = null;

	private static final String GET_KEY_PROPERTY = "getKeyProperty";
	private static Method getKeyProperty = null;

	private static final String JAVAX_MANAGEMENT_QUERY_EXP ="javax.management.QueryExp";
	private static Class queryExpClass = null;


	static {
		// Runs once at class load and only logs each unsatisfied permission at level 5; it does
		// not stop any method from being called.
		Permission[] unsatisfiedPermissions = Tools.checkPermissions(getPermissionsNeeded());
		if (unsatisfiedPermissions.length > 0){
			Logger.getInstance().log(5, "Unsatisfied Permissions - JMX Sensor might not work");
			for (int i = 0; i < unsatisfiedPermissions.length; i++) {
			 	Logger.getInstance().log(5, "  " + unsatisfiedPermissions[i]);
			}
		}
	 }

	/**
	 * Builds an ObjectName from objectNameString and calls MBeanServer.queryMBeans(ObjectName,
	 * QueryExp), passing queryExp unchanged. Only RuntimeExceptions are logged and turned into a
	 * null result. Reflection failures, and exceptions thrown by the server call itself (wrapped
	 * in InvocationTargetException), reach the caller.
	 */
	public static Collection queryMBeans(JMXManagementUtil.MBeanServerProxy mBeanServerProxy, String objectNameString, Object queryExp) throws Exception {
			Collection mBeansCollection = null;
			try{
				if(null == objectNameClass){
					objectNameClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_OBJECT_NAME);
				}

				if(null == queryExpClass){
					queryExpClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_QUERY_EXP);
				}

				if (null == mBeanServerInterface){
					mBeanServerInterface = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
				}

				if (null == queryMBeansMethod){
					// The parameter types come from the classes loaded through the proxy, so the
					// lookup matches the server's own javax.management types rather than the
					// agent's.
					queryMBeansMethod = mBeanServerInterface.getMethod(QUERY_MBEANS, new Class[]{objectNameClass, queryExpClass});
				}

				if(null == objectNameContructor){
					objectNameContructor = objectNameClass.getConstructor(new Class[] {String.class});
				}

				// A malformed name string makes the ObjectName constructor throw, which arrives
				// here wrapped in InvocationTargetException and propagates.
				Object objectName = objectNameContructor.newInstance(new Object[] {objectNameString});
				mBeansCollection = (Collection) queryMBeansMethod.invoke(
					mBeanServerProxy.getMBeanServer(),
					new Object[]{objectName, queryExp});


			} catch(RuntimeException re) {
				// Both the message and the stack trace go out only when level 0 is loggable.
				if(Logger.getInstance().isLoggable(0)){
					Logger.getInstance().log(0, ExceptionHelper.getMessage(re));
				}
				if (Logger.getInstance().isLoggable(0)) {
					Logger.getInstance().log(0, ExceptionHelper.stackTraceToString(re));
				}
				mBeansCollection = null;
			}
			return mBeansCollection;
	}

	/**
	 * Unpacks the pair and delegates to the proxy-based overload.
	 */
	public static String getObjectNameCanonicalName(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair) throws Exception {
		return getObjectNameCanonicalName(mBeanMBeanServerPair.getMBeanServerProxy(), mBeanMBeanServerPair.getMBean());
	}

	/**
	 * An ObjectName is used directly; anything else is treated as an ObjectInstance and converted,
	 * so an object of another type makes the reflective call fail.
	 */
	public static String  getObjectNameCanonicalName(JMXManagementUtil.MBeanServerProxy mBeanMBeanServerProxy, Object mBean) throws Exception {
		if(null == objectNameClass){
			objectNameClass = mBeanMBeanServerProxy.loadClass(JAVAX_MANAGEMENT_OBJECT_NAME);
		}
		if(null == getCanonicalName){
			// A null parameter-type array makes getMethod look up the no-argument method.
			getCanonicalName = objectNameClass.getMethod(GET_CANONICAL_NAME, null);
		}
		Object concreteObjectName = null;
		if(objectNameClass.isInstance(mBean)){
			concreteObjectName = mBean;
		} else {
			concreteObjectName = getObjectNameObject(mBeanMBeanServerProxy, mBean);
		}
		return (String) getCanonicalName.invoke(concreteObjectName, null);
	}

	// beans reading

	public static String getMBeanInfoDescription(JMXManagementUtil.MBeanServerProxy mBeanMBeanServerProxy,
		Object mBeanInfo) throws Exception {
		// Reads MBeanInfo.getDescription. The Method is cached from the MBeanInfo class, not from
		// MBeanAttributeInfo.
		if (mBeanInfoClass == null) {
			mBeanInfoClass = mBeanMBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEAN_INFO);
		}
		if (getObjectDescription == null) {
			getObjectDescription = mBeanInfoClass.getMethod(GET_OBJECT_DESCRIPTION, null);
		}
		return (String) getObjectDescription.invoke(mBeanInfo, null);
	}

	/**
	 * Returns the value of one key of the MBean's name; for the name d:type=Foo,name=bar and
	 * property "type" it returns "Foo", and ObjectName.getKeyProperty gives null when the key is
	 * absent.
	 */
	public static String getObjectNameKeyProperty(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, String property) throws Exception {
		if(null == objectNameClass){
			objectNameClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_OBJECT_NAME);
		}
		if(null == getKeyProperty){
			getKeyProperty = objectNameClass.getMethod(GET_KEY_PROPERTY, new Class[]{String.class});
		}
		Object concreteObjectName = null;
		if(objectNameClass.isInstance(mBeanMBeanServerPair.getMBean())){
			concreteObjectName = mBeanMBeanServerPair.getMBean();
		} else {
			concreteObjectName = getObjectNameObject(mBeanMBeanServerPair);
		}
		return (String) getKeyProperty.invoke(concreteObjectName, new Object[] {property});
	}

	/**
	 * Calls MBeanServer.invoke(name, operation, params, signature). The MBean always goes through
	 * getObjectNameObject, so here it must be an ObjectInstance, unlike in the attribute readers.
	 */
	public static Object invokeMBeanOperation(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, String mbeanOperationName, Object[] parameters, String[] signature) throws Exception {
		Object mBean = mBeanMBeanServerPair.getMBean();
		Object objectNameObject = getObjectNameObject(mBeanMBeanServerPair);
		if (mBeanServerInterface == null) {
			mBeanServerInterface = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
		}
		if(mbeanServerInvokeMethod == null){
			// The ObjectName parameter type is taken from the runtime class of the object returned
			// by getObjectName on the first call, and that Method stays cached for later calls.
			mbeanServerInvokeMethod = mBeanServerInterface.getMethod(
					INVOKE, new Class[] {
							objectNameObject.getClass(),
							String.class,
							Object[].class,
							String[].class});
		}
		// The proxy gets the Method, the server, the original MBean object and the argument array,
		// in that order; how it runs the call belongs to MBeanServerProxy.
		return mBeanMBeanServerPair.getMBeanServerProxy().executeMBeanMethod(
				mbeanServerInvokeMethod,
				mBeanMBeanServerPair.getMBeanServerProxy().getMBeanServer(),
				mBean,
				new Object[] {
						objectNameObject,
						mbeanOperationName,
						parameters,
						signature});
	}

	/**
	 * Reads one attribute value with MBeanServer.getAttribute, accepting either an ObjectName or
	 * an ObjectInstance as the MBean.
	 */
	public static Object getMBeanAttribute(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair,
		String mbeanAttributeName) throws Exception {

		Object mBean = mBeanMBeanServerPair.getMBean();
		if (objectNameClass == null) {
			objectNameClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_OBJECT_NAME);
		}
		Object concreteObjectName = null;
		if (objectNameClass.isInstance(mBean)) {
			concreteObjectName = mBean;
		} else {
			concreteObjectName = getObjectNameObject(mBeanMBeanServerPair);
		}
		if (mBeanServerInterface ==  null) {
			mBeanServerInterface = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
		}

		if (mbeanServerGetAttributeMethod == null) {
				mbeanServerGetAttributeMethod = mBeanServerInterface.getMethod(
						GET_ATTRIBUTE,
						new Class[] {
								objectNameClass,
								String.class
						});
		}
		return mBeanMBeanServerPair.getMBeanServerProxy().executeMBeanMethod(
				mbeanServerGetAttributeMethod,
				mBeanMBeanServerPair.getMBeanServerProxy().getMBeanServer(),
				mBean,
				new Object[] {
						concreteObjectName,
						mbeanAttributeName});
	}

	/**
	 * Reads several attributes at once with MBeanServer.getAttributes(ObjectName, String[]). The
	 * server returns an AttributeList, and getAttributeName and getAttributeValue read each entry
	 * of it reflectively.
	 */
	public static Object getMBeanAttributes(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair,
		String[] mbeanAttributeNames) throws Exception {

		Object mBean = mBeanMBeanServerPair.getMBean();
		if (objectNameClass == null) {
			objectNameClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_OBJECT_NAME);
		}
		Object concreteObjectName = null;
		if (objectNameClass.isInstance(mBean)) {
			concreteObjectName = mBean;
		} else {
			concreteObjectName = getObjectNameObject(mBeanMBeanServerPair);
		}
		if (mBeanServerInterface ==  null) {
			mBeanServerInterface = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
		}

		if (mbeanServerGetAttributesMethod == null) {
				mbeanServerGetAttributesMethod = mBeanServerInterface.getMethod(
						GET_ATTRIBUTES,
						new Class[] {
								objectNameClass,
								String[].class
						});
		}
		return mBeanMBeanServerPair.getMBeanServerProxy().executeMBeanMethod(
			mbeanServerGetAttributesMethod,
			mBeanMBeanServerPair.getMBeanServerProxy().getMBeanServer(),
			mBean,
			new Object[] {
					concreteObjectName,
					mbeanAttributeNames});
	}


	// Helper methods for JavaBean detection

	public static Object getObjectNameObject(MBeanCache.MBeanMBeanServerPair mBeanMBeanServPair) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException{
		return getObjectNameObject(mBeanMBeanServPair.getMBeanServerProxy(), mBeanMBeanServPair.getMBean());
	}

	/**
	 * Calls ObjectInstance.getObjectName on mBean. The ObjectInstance class is loaded through the
	 * proxy unless getClassLoaderFor or an earlier call has already cached it.
	 */
	public static Object getObjectNameObject(JMXManagementUtil.MBeanServerProxy mBeanServerProxy, Object mBean) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException{
		if (objectInstanceInterface == null) {
			objectInstanceInterface = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_OBJECTINSTANCE);
		}
		if (getObjectNameMethod == null) {
			getObjectNameMethod = objectInstanceInterface.getMethod(GET_OBJECT_NAME, null);
		}

		return getObjectNameMethod.invoke(mBean, null);
	}

	/**
	 * Calls MBeanServer.getObjectInstance(ObjectName).
	 */
	public static Object getObjectInstance(JMXManagementUtil.MBeanServerProxy mBeanServerProxy, Object objectName) throws Exception {
		if (mBeanServerInterface ==  null) {
			mBeanServerInterface = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
		}

		// On the first call the lookup uses the argument's runtime class. If that has no exact
		// match, it retries with the cached objectNameClass, which only other methods of this
		// class fill in.
		if (mbeanServerGetObjectInstanceMethod == null) {
			try {
				mbeanServerGetObjectInstanceMethod = mBeanServerInterface.getMethod(
								GET_OBJECT_INSTANCE,
								new Class[] {
										objectName.getClass()
								});
			} catch(NoSuchMethodException nsme) {
				mbeanServerGetObjectInstanceMethod = mBeanServerInterface.getMethod(
								GET_OBJECT_INSTANCE,
								new Class[] {
										objectNameClass
								});
			}
		}

		// The result is the server's ObjectInstance, returned as a plain Object.
		return mbeanServerGetObjectInstanceMethod.invoke(mBeanServerProxy.getMBeanServer(), new Object[] {
				objectName
		});
	}

	//beans reading

	public static boolean hasAttribute(JMXManagementUtil.MBeanServerProxy mBeanServerProxy, Object mBeanInfo, String attributeName) throws Exception{
		if(null == mBeanAttributeInfoClass) {
			mBeanAttributeInfoClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == getName) {
			getName = mBeanAttributeInfoClass.getMethod(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO_GET_NAME);
		}
		if(null == mBeanInfoClass) {
			mBeanInfoClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEAN_INFO);
		}
		if(null == getAttributes) {
			getAttributes = mBeanInfoClass.getMethod(JAVAX_MANAGEMENT_MBEAN_INFO_GET_ATTRIBUTES);
		}
		Object mBeanAttributeInfos = getAttributes.invoke(mBeanInfo);
		boolean hasAttribute = false;
		for(int i=0;i<Array.getLength(mBeanAttributeInfos) && !hasAttribute;i++){
			Object mBeanAttributeInfo = Array.get(mBeanAttributeInfos,i);
			// attributeName is the receiver of equals, so a null attributeName throws
			// NullPointerException as soon as there is at least one attribute.
			hasAttribute = attributeName.equals(getName.invoke(mBeanAttributeInfo));
		}
		return hasAttribute;
	}

	/**
	 * Reads MBeanAttributeInfo.isReadable. The Boolean from Method.invoke is unboxed, and null
	 * maps to false.
	 */
	public static boolean isReadable(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Object mBeanAttributeInfo) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException{
		if(null == attributeInteface){
			attributeInteface = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_ATTRIBUTE);
		}
		if(null == mBeanAttributeInfoClass){
			mBeanAttributeInfoClass = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == isReadable){
			isReadable = mBeanAttributeInfoClass.getMethod(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO_IS_READABLE);
		}

		Boolean returnBoolean = (Boolean) isReadable.invoke(mBeanAttributeInfo, null);
		return (returnBoolean == null ? false : returnBoolean.booleanValue());
	}

	/**
	 * Collects every attribute name into a HashSet, so duplicate names collapse and no order is
	 * kept. An MBeanInfo without attributes gives an empty set.
	 */
	public static Collection getMBeanAttributeNames(JMXManagementUtil.MBeanServerProxy mBeanServerProxy, Object mBeanInfo) throws Exception{
		if(null == mBeanAttributeInfoClass) {
			mBeanAttributeInfoClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == getName) {
			getName = mBeanAttributeInfoClass.getMethod(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO_GET_NAME);
		}
		// Goes through the MBeanInfo-based overload, which also makes sure getAttributes is
		// resolved.
		Object mBeanAttributeInfos = getMBeanAttributes(mBeanServerProxy, mBeanInfo);
		Collection attributeNames = new HashSet();
		for(int i=0;i<Array.getLength(mBeanAttributeInfos);i++){
			Object mBeanAttributeInfo = Array.get(mBeanAttributeInfos,i);
			attributeNames.add(getName.invoke(mBeanAttributeInfo));
		}
		return attributeNames;
	}

	/**
	 * Returns MBeanInfo.getAttributes as a plain Object, because its MBeanAttributeInfo[] type
	 * comes from the proxy's loader. Callers index it with java.lang.reflect.Array.
	 */
	public static Object getMBeanAttributes(JMXManagementUtil.MBeanServerProxy mBeanServerProxy, Object mBeanInfo) throws Exception{
		if(null == mBeanAttributeInfoClass) {
			mBeanAttributeInfoClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == mBeanInfoClass) {
			mBeanInfoClass = mBeanServerProxy.loadClass(JAVAX_MANAGEMENT_MBEAN_INFO);
		}
		if(null == getAttributes) {
			getAttributes = mBeanInfoClass.getMethod(JAVAX_MANAGEMENT_MBEAN_INFO_GET_ATTRIBUTES);
		}
		return getAttributes.invoke(mBeanInfo);
	}

	/**
	 * Unpacks the pair and delegates.
	 */
	public static Object getMBeanInfo(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair) throws Exception {
		return getMBeanInfo(mBeanMBeanServerPair.getMBeanServerProxy(), mBeanMBeanServerPair.getMBean());
	}

	/**
	 * Calls MBeanServer.getMBeanInfo. The MBean goes through getObjectNameObject unconditionally,
	 * so it must be an ObjectInstance.
	 */
	public static Object getMBeanInfo(JMXManagementUtil.MBeanServerProxy proxy, Object mBean) throws Exception {
		Object objectNameObject = getObjectNameObject(proxy, mBean);
		if (mBeanServerInterface == null) {
			mBeanServerInterface = proxy.loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
		}

		// Same two-step lookup as getObjectInstance: first the exact runtime class of the name,
		// then the cached objectNameClass.
		if (mbeanServerGetMBeanInfoMethod == null) {
			try {
				mbeanServerGetMBeanInfoMethod = mBeanServerInterface.getMethod(
							GET_MBEANINFO,
							new Class [] {
									objectNameObject.getClass()
							});
			} catch(NoSuchMethodException nsme) {
				mbeanServerGetMBeanInfoMethod = mBeanServerInterface.getMethod(
							GET_MBEANINFO,
							new Class [] {
									objectNameClass
							});

			}
		}
		return mbeanServerGetMBeanInfoMethod.invoke(proxy.getMBeanServer(), new Object[] {
				objectNameObject
		});
	}

	/**
	 * Asks the MBean server for the class loader of the MBean named by an ObjectInstance. Classes
	 * are loaded from the server object's own class loader instead of a proxy.
	 */
	public static ClassLoader getClassLoaderFor(Object mBeanServer, Object mBeanInstance) throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException {
		// Works on local copies of the caches, so a failure partway leaves the static fields as
		// they were.
		Class tmpObjectInstanceInterface = objectInstanceInterface;
		Method tmpMbeanServerGetObjectNameMethod = getObjectNameMethod;
		Method tmpGetClassLoaderFor = getClassLoaderFor;

		if(null == tmpObjectInstanceInterface){
			tmpObjectInstanceInterface = mBeanServer.getClass().getClassLoader().loadClass(JAVAX_MANAGEMENT_OBJECTINSTANCE);
		}
		if(null == tmpMbeanServerGetObjectNameMethod){
			tmpMbeanServerGetObjectNameMethod = tmpObjectInstanceInterface.getMethod(GET_OBJECT_NAME, null);
		}

		Object objectName = tmpMbeanServerGetObjectNameMethod.invoke(mBeanInstance, null);

		Class tmpMbeanSeverInterface = mBeanServerInterface;
		if(null == tmpMbeanSeverInterface){
			tmpMbeanSeverInterface = mBeanServer.getClass().getClassLoader().loadClass(JAVAX_MANAGEMENT_MBEANSERVER);
		}

		if(null == tmpGetClassLoaderFor){
			// Resolved against the runtime class of the ObjectName just obtained.
			tmpGetClassLoaderFor = tmpMbeanSeverInterface.getMethod(GET_CLASS_LOADER_FOR, new Class[] { objectName.getClass() });
		}


		ClassLoader cl = (ClassLoader)tmpGetClassLoaderFor.invoke(mBeanServer, new Object[]{objectName});

		// The cached entries are stored only after the server call has returned, and the
		// MBeanServer class found here is not stored.
		objectInstanceInterface = tmpObjectInstanceInterface;
		getObjectNameMethod = tmpMbeanServerGetObjectNameMethod;
		getClassLoaderFor = tmpGetClassLoaderFor;

		return cl;
	}



	/**
	 * Reads the name of a javax.management.Attribute, as found in the list returned by
	 * getMBeanAttributes. The lookup order is getAttributeName, then getName, and whichever method
	 * is found is reused from then on.
	 */
	public static String getAttributeName(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Object attribute) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException{

		if(null == attributeInteface){
			attributeInteface = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_ATTRIBUTE);
		}
		if(null == getAttributeName){
			try{
				getAttributeName = attributeInteface.getMethod(GET_ATTRIBUTE_NAME, null);
			}catch(NoSuchMethodException nsme){
				getAttributeName = attributeInteface.getMethod(GET_NAME, null);
			}
		}
		return (String)getAttributeName.invoke(attribute, null);
	}


	/**
	 * Reads MBeanAttributeInfo.getDescription, using a Method cached separately from the MBeanInfo
	 * description getter.
	 */
	public static String getMbeanAttributeInfoDescription(JMXManagementUtil.MBeanServerProxy proxy, Object mBeanAttributeInfo) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		if(null == mBeanAttributeInfoClass){
			mBeanAttributeInfoClass = proxy.loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == getMBeanAttributeInfoDescription){
			getMBeanAttributeInfoDescription = mBeanAttributeInfoClass.getMethod(GET_MBEANATTRIBUTEINFO_DESCRIPTION, null);
		}
		return (String)getMBeanAttributeInfoDescription.invoke(mBeanAttributeInfo, null);
	}

	/**
	 * Reads MBeanAttributeInfo.getName through its own cached Method.
	 */
	public static String getMbeanAttributeInfoName(JMXManagementUtil.MBeanServerProxy proxy, Object mBeanAttributeInfo) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		if(null == mBeanAttributeInfoClass){
			mBeanAttributeInfoClass = proxy.loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == getMBeanAttributeInfoName){
			getMBeanAttributeInfoName = mBeanAttributeInfoClass.getMethod(GET_MBEANATTRIBUTEINFO_NAME, null);
		}
		return (String)getMBeanAttributeInfoName.invoke(mBeanAttributeInfo, null);
	}

	/**
	 * Reads MBeanAttributeInfo.getType, the attribute's type as a class-name string.
	 */
	public static String getMbeanAttributeInfoType(JMXManagementUtil.MBeanServerProxy proxy, Object mBeanAttributeInfo) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException{
		if(null == mBeanAttributeInfoClass){
			mBeanAttributeInfoClass = proxy.loadClass(JAVAX_MANAGEMENT_MBEAN_ATTRIBUTE_INFO);
		}
		if(null == getMBeanAttributeInfoType){
			getMBeanAttributeInfoType = mBeanAttributeInfoClass.getMethod(GET_MBEANATTRIBUTEINFO_TYPE, null);
		}
		return (String)getMBeanAttributeInfoType.invoke(mBeanAttributeInfo, null);
	}

	/**
	 * Reads the value of a javax.management.Attribute: getAttributeValue is tried first and
	 * getValue is the fallback, with the result cached like in getAttributeName.
	 */
	public static Object getAttributeValue(MBeanCache.MBeanMBeanServerPair mBeanMBeanServerPair, Object attribute) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException, ClassNotFoundException{
		if(null == attributeInteface){
			attributeInteface = mBeanMBeanServerPair.getMBeanServerProxy().loadClass(JAVAX_MANAGEMENT_ATTRIBUTE);
		}

		if(null == getAttributeValue){
			try{
				getAttributeValue = attributeInteface.getMethod(GET_ATTRIBUTE_VALUE, null);
			}catch(NoSuchMethodException nsme){
				getAttributeValue = attributeInteface.getMethod(GET_VALUE, null);
			}
		}
		return getAttributeValue.invoke(attribute, null);
	}

	/**
	 * Returns eight permissions: two reflection and class-loader permissions in slots 0 and 1,
	 * then one MBeanPermission for each server operation this class performs.
	 */
	public static Permission[] getPermissionsNeeded() {

		Permission[] permissionsNeeded = new Permission[] {
			new ReflectPermission("suppressAccessChecks"),
			new RuntimePermission("createClassLoader"),
			null, // MBean permissions, filled in below when available
			null,
			null,
			null,
			null,
			null,
		};

		// If any MBeanPermission cannot be built, the Throwable is swallowed, and that slot and
		// every later one stay null in the returned array.
		try {

			permissionsNeeded[2] = new MBeanPermission(null, null, null, "queryMBeans");
			permissionsNeeded[3] = new MBeanPermission(null, null, null, "getObjectInstance");
			permissionsNeeded[4] = new MBeanPermission(null, null, null,"getClassLoaderFor");
			permissionsNeeded[5] = new MBeanPermission(null, null, null, "getAttribute");
			permissionsNeeded[6] = new MBeanPermission(null, null, null, "getMBeanInfo");
			permissionsNeeded[7] = new MBeanPermission(null, null, null, "invoke");
		} catch (Throwable t) {
			// MBeanPermission not available
		}

		return permissionsNeeded;

	}
}
