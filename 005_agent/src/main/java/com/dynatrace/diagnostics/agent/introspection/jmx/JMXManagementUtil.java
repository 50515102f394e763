package com.dynatrace.diagnostics.agent.introspection.jmx;

import com.dynatrace.diagnostics.agent.Logger;
import com.dynatrace.diagnostics.agent.introspection.Tools;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ReflectPermission;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.management.MBeanPermission;

/**
 * Utility class offering supporting methods for the JMX Sensor.
 */
public class JMXManagementUtil {

	static {
		// Runs once when the class loads. Missing permissions are only logged, so loading still
		// succeeds.
		Permission[] permissions = Tools.checkPermissions(getPermissionsNeeded());
		if (permissions.length > 0) {
			Logger.getInstance().log(5, "Unsatisfied Permissions - JMX Sensor might not work");
			for (int i = 0; i < permissions.length; i++) {
				Logger.getInstance().log(5, "  " + permissions[i]);
			}
		}
	}

	/**
	 * <code>MBeanServerProxy</code> is a proxy for an MBeanServer object. It is
	 * used to delegate method calls to MBeanServers. The exact loading strategy
	 * for how to call an MBean is dynamically selected upon the first call to
	 * one of the methods.
	 */
	public static class MBeanServerProxy {

		private static final int UNKNOWN = -1;

		/**
		 * UNKNOWN means no strategy has been chosen yet for this proxy, so the next call runs a
		 * full search.
		 */
		private int currentClassLoadingStrategy = UNKNOWN;
		
		/**
		 * Shared by all proxies, while each proxy keeps its own chosen index into these lists.
		 */
		private static ArrayList classLoadingStrategies = new ArrayList();
		
		private int currentExecutionStrategy = UNKNOWN;

		private static ArrayList mBeanExecutionStrategies = new ArrayList();
		
		private static boolean strategiesInitialized = false;
		
		/**
		 * Safe to call repeatedly; after the first success it returns true at once. A LinkageError
		 * while building the strategies empties both lists, so no partial list remains and later
		 * calls try again.
		 */
		public static boolean initStrategies() {
			if (strategiesInitialized) {
				return true;
			}
			
			try {
				// Order matters: the cached strategy fields are indices into these lists, and the
				// search takes the first strategy that works.
				classLoadingStrategies.add(new UseMBeanServerClassLoaderStrategy());
				classLoadingStrategies.add(new UseClassForNameStrategy());
				classLoadingStrategies.add(new UseMBeanServerClassLoaderRepositoryStrategy());
				mBeanExecutionStrategies.add(new MBeanClassLoaderMBeanExecutionStrategy());
				mBeanExecutionStrategies.add(new DefaultMBeanExecutionStrategy());
				mBeanExecutionStrategies.add(new MBeanServerClassLoaderMBeanExecutionStrategy());
				strategiesInitialized = true;
			} catch (LinkageError l) {
				classLoadingStrategies.clear();
				mBeanExecutionStrategies.clear();
			}
			
			return strategiesInitialized;
		}
		
		/**
		 * Constructs an instance of MBeanServerProxy.
		 * 
		 * @param anMBeanServer
		 *            A reference to the MBeanServer this object will encapsulate
		 */
		public MBeanServerProxy(Object anMBeanServer) {
			// Held weakly so the proxy does not keep the MBean server alive. getMBeanServer
			// returns null once it has been collected.
			mBeanServer = new WeakReference(anMBeanServer);
		}

		/**
		 * Compares the referenced servers by identity. Two proxies whose servers were both
		 * collected compare equal, since both sides are null.
		 */
		public boolean equals(Object anObject) {
			if (this == anObject) {
				return true;
			}

			if (anObject instanceof MBeanServerProxy) {
				MBeanServerProxy anMBeanServerProxy = (MBeanServerProxy) anObject;
				return this.getMBeanServer() == anMBeanServerProxy.getMBeanServer();
			} else {
				return false;
			}

		}

		/**
		 * Falls back to 0 once the server is gone, so the hash of a proxy can change after
		 * collection.
		 */
		public int hashCode() {
			if (this.getMBeanServer() != null) {
				return this.getMBeanServer().hashCode();
			}
			return 0;
		}

		WeakReference mBeanServer = null;

		/**
		 * Method to get the encapsulated MBeanServer object.
		 * 
		 * @return The MBeanServer represented by this object
		 */
		public Object getMBeanServer() {
			return mBeanServer.get();
		}

		/**
		 * Executes an MBean method call.
		 * 
		 * @param method
		 *            The Method object to be executed
		 * @param anMBeanServer
		 *            An instance of the MBeanServer object, on which method has
		 *            to be called
		 * @param mBean
		 *            The MBean object, on which method has to be called
		 * @param parameters
		 *            An array of method parameters
		 */

		public Object executeMBeanMethod(Method method, Object anMBeanServer, Object mBean, Object[] parameters)
				throws InvocationTargetException, IllegalAccessException {
			 
			// Any null argument yields null instead of an exception, which callers cannot tell
			// apart from a method that returned null.
			if (null == method || null == anMBeanServer || null == mBean || null == parameters) {
				return null;
			}
			
			// The execution list is filled only by initStrategies, which this method never calls.
			// loadClass does call it, so it must have run first or the search finds no strategy.
			if (this.currentExecutionStrategy == UNKNOWN) {
				return this.checkMBeanExecutionStrategy(method, anMBeanServer, mBean, parameters);
			}
			
			// A cached strategy that fails with these exceptions triggers a fresh search.
			// IllegalAccessException and IllegalArgumentException propagate directly from this
			// path.
			try {
				AbstractMBeanExecutionStrategy mBeanExecutionStrategy =
					(AbstractMBeanExecutionStrategy)mBeanExecutionStrategies.get(currentExecutionStrategy);
				
				// The method may already have run here. A failure makes the search rerun it from
				// the first strategy, so one call can invoke the MBean server method several
				// times, once per failing strategy.
				return mBeanExecutionStrategy.execute(method, anMBeanServer, mBean, parameters);
			} catch (InvocationTargetException ite) {
				return checkMBeanExecutionStrategy(method, anMBeanServer, mBean, parameters);
			} catch (NoSuchMethodException nsme) {
				return checkMBeanExecutionStrategy(method, anMBeanServer, mBean, parameters);
			} catch (ClassNotFoundException cnfe) {
				return checkMBeanExecutionStrategy(method, anMBeanServer, mBean, parameters);
			}
		}
		
		/**
		 * Tries the execution strategies in list order and caches the first that returns. If all
		 * fail, the last exception is wrapped in a new InvocationTargetException. If the list is
		 * empty, nothing is tried and the cause is null.
		 */
		private Object checkMBeanExecutionStrategy(Method method, Object anMBeanServer, Object mBean, Object[] parameters)
										throws InvocationTargetException {
			boolean exceptionOccurred = true;
			Iterator strategyIt = mBeanExecutionStrategies.iterator();
			Object result = null;
			Exception lastException = null;
			int strategyId = 0;
			
			while (exceptionOccurred && strategyIt.hasNext()) {
				AbstractMBeanExecutionStrategy mBeanExecutionStrategy =
					(AbstractMBeanExecutionStrategy)strategyIt.next();
				try {
					// An exception thrown by the invoked method itself arrives as
					// InvocationTargetException and counts as a strategy failure, so it is retried
					// under every remaining class loader before the search gives up.
					result = mBeanExecutionStrategy.execute(method, anMBeanServer, mBean, parameters);
				} catch (InvocationTargetException ite) {
					strategyId++;
					lastException = ite;
					continue;
				} catch (IllegalAccessException iae) {
					strategyId++;
					lastException = iae;
					continue;
				} catch (IllegalArgumentException iae) {
					strategyId++;
					lastException = iae;
					continue;
				} catch (NoSuchMethodException nsme) {
					strategyId++;
					lastException = nsme;
					continue;
				} catch (ClassNotFoundException cnfe) {
					lastException = cnfe;
					strategyId++;
					continue;
				}
				
				exceptionOccurred = false;
				// strategyId was incremented once per failure, so it equals the list index of the
				// strategy that just succeeded.
				this.currentExecutionStrategy = strategyId;
			}
			
			if (exceptionOccurred) {
				throw new InvocationTargetException(lastException);
			}
			return result;
		}

		/**
		 * Loads a class specified by a given name.
		 * 
		 * @param className
		 *            The name of the class, which should be loaded
		 * @return A class object representing the loaded class
		 */

		public Class loadClass(String className) throws ClassNotFoundException { 
			// Returns null rather than throwing when the strategies cannot be created.
			if (!initStrategies()) {
				return null;
			}
			
			if (this.currentClassLoadingStrategy == UNKNOWN) {
				return this.checkClassLoadingStrategies(className);
			}

			// Strategies signal failure with null, never by throwing. Only when the cached one and
			// the full search both fail is ClassNotFoundException thrown, without a message.
			Class aClass = ((ClassLoadingStrategy) classLoadingStrategies.get(currentClassLoadingStrategy))
					.loadClass(getMBeanServer(), className);

			if (null == aClass) {
				aClass = this.checkClassLoadingStrategies(className);
				if (null == aClass) {
					throw new ClassNotFoundException();
				}
			}

			return aClass;
		}

		/**
		 * First non-null result wins. The cached index changes only on success, so a total failure
		 * keeps the previous choice.
		 */
		private Class checkClassLoadingStrategies(String className) {
			if (!initStrategies()) {
				return null;
			}
			
			Iterator strategiesIt = classLoadingStrategies.iterator();
			Class aClass = null;
			int strategyId = 0;

			while (strategiesIt.hasNext() && (null == aClass)) {
				ClassLoadingStrategy stategy = (ClassLoadingStrategy) strategiesIt.next();
				aClass = stategy.loadClass(this.getMBeanServer(), className);

				if (null == aClass) {
					strategyId++;
				}
			}

			if (aClass != null) {
				this.currentClassLoadingStrategy = strategyId;
			}
			
			return aClass;
		}

	} // end class: MBeanServerProxy

	public static abstract class AbstractMBeanExecutionStrategy {
		
		protected abstract ClassLoader getExecutionContextClassLoader(Object mBeanServer, Object mBean) 
											throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException;
		
		/**
		 * The method is invoked on the MBean server. The MBean only decides which context class
		 * loader is active during the call. The loader is looked up before anything changes, so a
		 * failing lookup leaves the thread untouched. A null loader keeps the current one.
		 */
		public Object execute(Method method, Object mBeanServer, Object mBean, Object[] parameters)
				throws InvocationTargetException, IllegalAccessException, IllegalArgumentException, NoSuchMethodException, ClassNotFoundException {

			Object methodResult = null;
			
			ClassLoader originalClassLoader = Thread.currentThread().getContextClassLoader();
			ClassLoader executionClassLoader = getExecutionContextClassLoader(mBeanServer, mBean);
			
			
			if (null != executionClassLoader) {
				Thread.currentThread().setContextClassLoader(executionClassLoader);
			}

			try {
				methodResult = method.invoke(mBeanServer, parameters);
			} finally {
				// Restored in finally so a throwing invoke never leaves the thread running with a
				// foreign context class loader.
				Thread.currentThread().setContextClassLoader(originalClassLoader);
			}

			return methodResult;
		}
	}
	
	public static class DefaultMBeanExecutionStrategy extends AbstractMBeanExecutionStrategy {

		protected ClassLoader getExecutionContextClassLoader(Object mBeanServer, Object mBean) {
			return Thread.currentThread().getContextClassLoader();
		}

	}
	
	public static class MBeanServerClassLoaderMBeanExecutionStrategy extends AbstractMBeanExecutionStrategy {

		protected ClassLoader getExecutionContextClassLoader(Object mBeanServer, Object mBean) {
			// A class from the bootstrap loader reports a null loader, and execute then keeps the
			// current context loader.
			return mBeanServer.getClass().getClassLoader();
		}

	}
	
	public static class MBeanClassLoaderMBeanExecutionStrategy extends AbstractMBeanExecutionStrategy {

		protected ClassLoader getExecutionContextClassLoader(Object mBeanServer, Object mBean)
										throws InvocationTargetException, IllegalAccessException, NoSuchMethodException, ClassNotFoundException {

			// Any of the declared exceptions thrown here counts as a failure of this strategy in
			// the search.
			return JMXAccessUtils.getClassLoaderFor(mBeanServer, mBean);
		}

	}

	/**
	 * Generic base class providing the interface for all classes implementing a
	 * specific class loading strategy.
	 */
	public static abstract class ClassLoadingStrategy {

		/**
		 * Strategy method for how to load a class object for the specified
		 * name.
		 * 
		 * @param mBeanServer
		 *            The mBeanServer to use for loading the class
		 * @param className
		 *            The name of the class, which should be loaded
		 * @return The class object representing the loaded class
		 */
		public abstract Class loadClass(Object mBeanServer, String className);

	} // end: ClassLoadingStrategy

	/**
	 * Class loading strategy to load a class using the ClassLoader of an
	 * MBeanServer
	 */
	public static class UseMBeanServerClassLoaderStrategy extends ClassLoadingStrategy {

		/**
		 * Implementation of the class loading strategy using the ClassLoader of
		 * the specified MBeanServer.
		 * 
		 * @param className
		 *            The name of the class, which should be loaded
		 * @param mBeanServer
		 *            The mBeanServer to use for loading the class
		 * @return The class object representing the loaded class
		 */
		public Class loadClass(Object mBeanServer, String className) {
			// Returning null instead of throwing lets the proxy go on to the next strategy.
			if (((null == className) || (className.length() == 0))) {
				return null;
			}

			if (null == mBeanServer) {
				return null;
			}

			ClassLoader classLoader = mBeanServer.getClass().getClassLoader();

			// A null loader means the server class came from the bootstrap loader, so this
			// strategy cannot help.
			if (null == classLoader) {
				return null;
			}

			try {
				return (classLoader.loadClass(className));
			} catch (ClassNotFoundException e) {
				/* this is on purpose - might succeed in next strategy */
			}

			return null;
		}

	} // end: UseMBeanServerClassLoaderStrategy

	/**
	 * Concrete strategy implementation for class loading strategy using
	 * Class.forName
	 */
	public static class UseClassForNameStrategy extends ClassLoadingStrategy {

		/**
		 * Implementation of the class loading strategy using Class.forName.
		 * 
		 * @param className
		 *            The name of the class, which should be loaded
		 * @param mBeanServer
		 *            The MBeanServer object whose class loader should be used
		 *            for loading the class (this is omitted in this strategy)
		 * @return The class object representing the loaded class
		 */
		public Class loadClass(Object mBeanServer, String className) {
			if (((null == className) || (className.length() == 0))) {
				return null;
			}

			// The server is only null-checked. Class.forName(String) uses the defining loader of
			// this class, not the server's.
			if (null == mBeanServer) {
				return null;
			}

			try {
				return (Class.forName(className));
			} catch (ClassNotFoundException e) {
			}

			return null;
		}

	} // end: UseClassForNameStrategy

	/**
	 * Concrete strategy implementation for class loading strategy using the
	 * ClassLoaderRepository
	 */
	public static class UseMBeanServerClassLoaderRepositoryStrategy extends ClassLoadingStrategy {

		private static final String JAVAX_MANAGEMENT_MBEANSERVER = "javax.management.MBeanServer";

		private static Class mBeanServerClass = null;

		private static final String GET_CLASS_LOADER_REPOSITORY = "getClassLoaderRepository";

		private static Method getClassLoaderRepository = null;

		private static final String JAVAX_MANAGEMENT_LOADING_CLASSLOADERREPOSITORY =
			"javax.management.loading.ClassLoaderRepository";

		private static Class classLoaderRepositoryClass = null;

		private static final String LOAD_CLASS = "loadClass"; 

		private static Method loadClass = null;

		/**
		 * Implementation of the class loading strategy using the
		 * ClassLoaderRepository of an MBeanServer object.
		 * 
		 * @param className
		 *            The name of the class, which should be loaded
		 * @param mBeanServer
		 *            The MBeanServer for which ClassLoaderRepository should be
		 *            used for loading the class.
		 * @return The class object representing the loaded class
		 */
		public Class loadClass(Object mBeanServer, String className) {
			if (null == mBeanServer) {
				return null;
			}

			try {
				// Resolved once and kept in static fields shared by every instance of this
				// strategy.
				if (null == mBeanServerClass) {
					mBeanServerClass = Class.forName(JAVAX_MANAGEMENT_MBEANSERVER);
				}

				if (null == getClassLoaderRepository) {
					getClassLoaderRepository = mBeanServerClass.getMethod(GET_CLASS_LOADER_REPOSITORY, null);
				}

				if (null == classLoaderRepositoryClass) {
					classLoaderRepositoryClass = Class.forName(JAVAX_MANAGEMENT_LOADING_CLASSLOADERREPOSITORY);
				}

				if (null == loadClass) {
					loadClass = classLoaderRepositoryClass.getMethod(LOAD_CLASS, new Class[] { String.class });
				}

				// ClassLoaderRepository.loadClass reports a missing class as
				// ClassNotFoundException, which reaches here wrapped in InvocationTargetException.
				// Every reflective failure ends in null.
				Object classLoaderRepositoryObject = getClassLoaderRepository.invoke(mBeanServer, null);

				return (Class) loadClass.invoke(classLoaderRepositoryObject, new Object[] { className });
			} catch (ClassNotFoundException cnfe) {
			} catch (NoSuchMethodException nsme) {
			} catch (InvocationTargetException cnfe) {
			} catch (IllegalAccessException cnfe) {
			}

			return null;
		}

	} // end: UseMBeanServerClassLoaderRepositoryStrategy

	/**
	 * <code>AttributePath</code> is a helper class for resolving complex
	 * attribute expressions. It separates the expression into several elements.
	 */
	public static class AttributePath {

		private ArrayList pathElements = new ArrayList();

		/**
		 * Constructs an instance of a new AttributePath object.
		 * 
		 * @param aPathExpression
		 *            The Path expression for the attribute path
		 */
		public AttributePath(String aPathExpression) {
			if ((aPathExpression == null) || (aPathExpression.length() == 0)) {
				this.pathElements = new ArrayList();
			} else {
				// StringTokenizer drops empty tokens: "a.b.c" gives [a, b, c], "a..b" gives [a,
				// b], and "." gives an empty list like a null or empty expression.
				StringTokenizer tokenizer = new StringTokenizer(aPathExpression, ".");

				while (tokenizer.hasMoreElements()) {
					pathElements.add(tokenizer.nextElement());
				}
			}
		}

		Object evaluateComplexExpression(Object attribute) {

			return null;
		}

		/**
		 * Returns a list of all the (sub) elements this path expression is
		 * composed of.
		 * 
		 * @return An ArrayList of all (sub) elements of this attribute path
		 */
		public ArrayList getPathElements() {
			// Returns the live list. Changing it changes equals and hashCode of this path.
			return pathElements;
		}

		/**
		 * Described by the java.lang.Object#equals(Object) method, this method
		 * tells if the object on which this method was called equals the object
		 * given as a parameter.
		 * 
		 * @param obj
		 *            the other AttributePath object, which this object is
		 *            compared to
		 * @return returns true if both objects are considered being equal,
		 *         otherwise false
		 */
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof AttributePath)) {
				return false;
			}

			AttributePath attributePath = (AttributePath) obj;

			if ((this.pathElements != null) && (attributePath.pathElements != null)) {
				if (!this.pathElements.equals(attributePath.pathElements)) {
					return false;
				}
			} else if ((this.pathElements == null) ^ (attributePath.pathElements == null)) {
				return false;
			}

			return true;
		}

		/**
		 * Returns a hash code for this object,
		 * @return A hash code for this object
		 */
		public int hashCode() { 
			// Example: an empty path hashes to 17 * 31 + 1 = 528, since an empty ArrayList hashes
			// to 1.
			int hash = 17;
			if (this.pathElements != null) {
				hash = hash * 31 + this.pathElements.hashCode();
			}
			return hash;
		}

	} // end: class AttributePath

	/**
	 * Attribute subscription keys are mapping objects for identifying an
	 * attribute subscription by attribute name and attribute path.
	 */
	public static class JMXAttributeSubscriptionKey { 

		private String attributeName;

		private AttributePath attributePath;

		/**
		 * Constructs an instance of JMXAttributeSubscriptionKey.
		 * 
		 * @param anAttributeName
		 *            The name of the subscriptions attribute
		 * @param anAttributePath
		 *            The path object containing information about the
		 *            attribute sub-elements
		 */
		public JMXAttributeSubscriptionKey(String anAttributeName, AttributePath anAttributePath) {
			this.attributeName = anAttributeName;
			this.attributePath = anAttributePath;
		}

		/**
		 * Method for comparing two JMXAttributeSubscriptionKey objects.
		 * 
		 * @param obj
		 *            Reference to another JMXAttributeSubscriptionKey
		 * @return True if both objects are equal, otherwise false
		 */
		public boolean equals(Object obj) {
			// Keys are equal when name and path are both equal, with null matching only null.
			// Fields are mutable, so changing a key that is stored in a hash map hides it from
			// lookups.
			if (this == obj) {
				return true;
			}

			if (!(obj instanceof JMXAttributeSubscriptionKey)) {
				return false;
			}

			JMXAttributeSubscriptionKey jmxAttributeSubscriptionKey = (JMXAttributeSubscriptionKey) obj;

			if ((this.attributeName != null) && (jmxAttributeSubscriptionKey.attributeName != null)) {
				if (!(this.attributeName.equals(jmxAttributeSubscriptionKey.attributeName))) {
					return false;
				}
			} else if ((this.attributeName == null) ^ (jmxAttributeSubscriptionKey.attributeName == null)) {
				// only one of the objects is null --> not equal
				return false;
			}

			if ((this.attributePath != null) && (jmxAttributeSubscriptionKey.attributePath != null)) {
				if (!this.attributePath.equals(jmxAttributeSubscriptionKey.attributePath)) {
					return false;
				}
			} else if ((this.attributePath == null) ^ (jmxAttributeSubscriptionKey.attributePath == null)) {
				// only one of the objects is null --> not equal
				return false;
			}

			return true;
		}

		/**
		 * Method for computing a hash code for this object.
		 * 
		 * @return A has code for the current object
		 */
		public int hashCode() {
			int hash = 17;

			if (this.attributeName != null) {
				hash = hash * 31 + this.attributeName.hashCode();
			}

			if (this.attributePath != null) {
				hash = hash * 31 + this.attributePath.hashCode();
			}

			return hash;
		}

		/**
		 * Sets the name of the attribute for this subscription key.
		 * 
		 * @param anAttributeName
		 *            The name of the subscriptions attribute
		 */
		public void setAttributeName(String anAttributeName) {
			this.attributeName = anAttributeName;
		}

		/**
		 * Returns the name of the attribute for this subscription key.
		 * 
		 * @return the name of the attribute for this subscription key
		 */
		public String getAttributeName() {
			return this.attributeName;
		}

		/**
		 * Sets the path object, which is containing information about the
		 * sub-elements of the attribute
		 * 
		 * @param anAttributePath
		 *            The path object representing the expression value of this
		 *            key
		 */

		public void setAttributePath(AttributePath anAttributePath) {
			this.attributePath = anAttributePath;
		}

		/**
		 * Returns the path object, which is specifying the sub-elements of the
		 * attribute
		 * 
		 * @return The path object representing the expression value of this key
		 */
		public AttributePath getAttributePath() {
			return this.attributePath;
		}

	} // end: JMXAttributeSubscriptionKey

	/**
	 * <code>PmiAttributeSubscriptionKey</code> is an object for specifying a
	 * subscription for a specific PMI attribute.
	 * 
	 */
	public static class PmiAttributeSubscriptionKey { 

		private String dataName;

		private String statisticValue;

		private int statisticId;

		/**
		 * Creates a new instance of PmiAttributeSubscriptionKey object.
		 * 
		 * @param aDataName
		 *            The name of the attribute
		 * @param aStatisticValue
		 *            The statistic value for the specified attribute
		 * @param aStatisticId
		 *            The id of the statistic value
		 */
		public PmiAttributeSubscriptionKey(String aDataName, String aStatisticValue, int aStatisticId) {
			this.dataName = aDataName;
			this.statisticValue = aStatisticValue;
			this.statisticId = aStatisticId;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof PmiAttributeSubscriptionKey)) {
				return false;
			}

			PmiAttributeSubscriptionKey pmiAttributeSubscriptionKey = (PmiAttributeSubscriptionKey) obj;

			if ((this.dataName != null) && (pmiAttributeSubscriptionKey.dataName != null)) {
				if (!this.dataName.equals(pmiAttributeSubscriptionKey.dataName)) {
					return false;
				}
			} else if ((this.dataName == null) ^ (pmiAttributeSubscriptionKey.dataName == null)) {
				return false;
			}

			if ((this.statisticValue != null) && (pmiAttributeSubscriptionKey.statisticValue != null)) {
				if (!this.statisticValue.equals(pmiAttributeSubscriptionKey.statisticValue)) {
					return false;
				}
			} else if ((this.statisticValue == null) ^ (pmiAttributeSubscriptionKey.statisticValue == null)) {
				return false;
			}

			if (this.statisticId != pmiAttributeSubscriptionKey.statisticId) {
				return false;
			}

			return true;
		}

		/**
		 * statisticId is left out. Equal keys still hash alike, and keys differing only in the id
		 * share a hash.
		 */
		public int hashCode() {
			int hash = 17;

			if (this.dataName != null) {
				hash = hash * 31 + this.dataName.hashCode();
			}

			if (this.statisticValue != null) {
				hash = hash * 31 + this.statisticValue.hashCode();
			}

			return hash;
		}

		/*
		 * Methods for setting and getting the name of the attribute.
		 */
		public void setStatisticName(String aStatisticName) {
			this.dataName = aStatisticName;
		}

		public String getDataName() {
			return this.dataName;
		}

		/*
		 * Methods for setting and getting the value of the statistic of this
		 * subscription.
		 */
		public void setStatisticValue(String aStatisticValue) {
			this.statisticValue = aStatisticValue;
		}

		public String getStatisticValue() {
			return this.statisticValue;
		}

		/**
		 * Example: "bytes" gives "getBytes". A null or empty value gives just "get".
		 */
		public String getStatisticValueAsGetter() {
			StringBuffer stringBuffer = new StringBuffer("get");

			if ((this.statisticValue != null) && (this.statisticValue.length() > 0)) {
				stringBuffer.append(Character.toUpperCase(this.statisticValue.charAt(0)));
				stringBuffer.append(this.statisticValue.substring(1));
			}

			return stringBuffer.toString();
		}

		/*
		 * Methods for setting and getting the id of this subscriptions
		 * statistics value.
		 */
		public void setStatisticId(int aStatisticId) {
			this.statisticId = aStatisticId;
		}

		public int getStatisticId() {
			return this.statisticId;
		}

	} // end: PmiAttributeSubscriptionKey;

	/**
	 * Case-sensitive match where '*' matches any run, including an empty one, and '?' matches
	 * exactly one character. A null argument throws NullPointerException. Only the most recent '*'
	 * is backtracked. Example: "xaby" against "*b?" lets '*' absorb "xa", then 'b' and '?' match,
	 * so the result is true.
	 */
	public static boolean wildmatch(String str, String pat) {
		int strlen = str.length();
		int patlen = pat.length();
		int stri = 0;
		int pati = 0;
		char c = 0;
		char patc = 0;
		int starstri = -1;
		int starpati = -1;

		while (true) {
			if (pati < patlen) {
				// we have still some pattern to go
				patc = pat.charAt(pati);

				switch (patc) {
				case '*':
					// mark this position as we do multiple wild matching
					starpati = ++pati;
					starstri = stri;
					continue;

				case '?':
					// matches any single character, but not the end of the string
					if (stri == strlen) {
						// Leaves the switch, not the loop, and falls through to the backtracking
						// step below.
						break;
					}

					pati++;
					stri++;
					continue;

				default:
					if (stri < strlen) {
						c = str.charAt(stri);

						if (c == patc) {
							pati++;
							stri++;
							continue;
						}
					}
				}
			} else {
				// we are at the end of the pattern
				if (stri == strlen) {
					return true;
				}
			}

			// Fails when no '*' has been seen, or when the last '*' already covers the rest of the
			// string.
			if ((starpati < 0) || (starstri == strlen)) {
				// we have no match at all
				return false;
			}

			// retry if there has been a starting expression
			pati = starpati;
			// Lets the last '*' swallow one more character, then resumes matching right after it.
			stri = ++starstri;
		}
	}

	/**
	 * The permissions that need to be granted to get this sensor to work.
	 *
	 * @return an array of {@link Permission} objects that need to be granted in
	 *         the policy
	 */
	public static Permission[] getPermissionsNeeded() {
		// Slot 3 stays null unless the MBeanPermission can be built.
		Permission[] p = new Permission[] {
			new RuntimePermission("setContextClassLoader"),
			new RuntimePermission("createClassLoader"),
			new ReflectPermission("suppressAccessChecks"),
			null,
		};

		// Catching Throwable keeps a failure here, such as missing JMX classes, from breaking the
		// static initializer that calls this method.
		try {
			p[3] = new MBeanPermission(null, null, /*ObjectName*/null, "getClassLoaderRepository");
		} catch (Throwable t) {
		}
		return p;
	}
} /* class JMXManagementUtil */
