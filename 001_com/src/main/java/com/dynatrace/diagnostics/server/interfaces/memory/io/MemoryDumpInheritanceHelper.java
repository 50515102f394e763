/*
 * Classifies a fully qualified class name as a known JDK map or collection implementation by exact
 * lookup in two fixed name sets. The static initializer fills both sets once, and the two public
 * methods only read them afterwards. Matching is exact, so a name that is not listed returns
 * false, even if that type implements Map or Collection.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

import java.util.HashSet;

public class MemoryDumpInheritanceHelper {

	/**
	 * Exact fully qualified names of the JDK classes treated as maps. The set is filled once in
	 * the static initializer and only read after that.
	 */
	private static HashSet<String> mapClassNames = new HashSet<String>();
	/**
	 * Exact fully qualified names of the JDK classes treated as collections. Like the map set, it
	 * is filled once and then only read.
	 */
	private static HashSet<String> collectionClassNames = new HashSet<String>();

	static {
		/* Known JDK map implementations. */
		mapClassNames.add("java.util.jar.Attributes");
		mapClassNames.add("java.security.AuthProvider");
		mapClassNames.add("java.util.concurrent.ConcurrentHashMap");
		mapClassNames.add("java.util.concurrent.ConcurrentSkipListMap");
		mapClassNames.add("java.util.EnumMap");
		mapClassNames.add("java.util.HashMap");
		mapClassNames.add("java.util.Hashtable");
		mapClassNames.add("java.util.IdentityHashMap");
		mapClassNames.add("java.util.LinkedHashMap");
		mapClassNames.add("javax.print.attribute.standard.PrinterStateReasons");
		mapClassNames.add("java.util.Properties");
		mapClassNames.add("java.security.Provider");
		mapClassNames.add("java.awt.RenderingHints");
		mapClassNames.add("javax.script.SimpleBindings");
		mapClassNames.add("javax.management.openmbean.TabularDataSupport");
		mapClassNames.add("java.util.TreeMap");
		mapClassNames.add("javax.swing.UIDefaults");
		mapClassNames.add("java.util.WeakHashMap");

		/* Known JDK collection implementations. */
		collectionClassNames.add("java.util.concurrent.ArrayBlockingQueue");
		collectionClassNames.add("java.util.ArrayDeque");
		collectionClassNames.add("java.util.ArrayList");
		collectionClassNames.add("javax.management.AttributeList");	
		collectionClassNames.add("java.beans.beancontext.BeanContextServicesSupport");
		collectionClassNames.add("java.beans.beancontext.BeanContextSupport");
		collectionClassNames.add("java.util.concurrent.ConcurrentLinkedQueue");
		collectionClassNames.add("java.util.concurrent.ConcurrentSkipListSet");
		collectionClassNames.add("java.util.concurrent.CopyOnWriteArrayList");
		collectionClassNames.add("java.util.concurrent.CopyOnWriteArraySet");
		collectionClassNames.add("java.util.concurrent.DelayQueue");
		collectionClassNames.add("java.util.EnumSet");
		collectionClassNames.add("java.util.HashSet");
		collectionClassNames.add("javax.print.attribute.standard.JobStateReasons");
		collectionClassNames.add("java.util.concurrent.LinkedBlockingDeque");
		collectionClassNames.add("java.util.concurrent.LinkedBlockingQueue");
		collectionClassNames.add("java.util.LinkedHashSet");
		collectionClassNames.add("java.util.LinkedList");	
		collectionClassNames.add("java.util.concurrent.PriorityBlockingQueue");
		collectionClassNames.add("java.util.PriorityQueue");
		collectionClassNames.add("javax.management.relation.RoleList");
		collectionClassNames.add("javax.management.relation.RoleUnresolvedList");
		collectionClassNames.add("java.util.Stack");
		collectionClassNames.add("java.util.concurrent.SynchronousQueue");
		collectionClassNames.add("java.util.TreeSet");	
		collectionClassNames.add("java.util.Vector");	
	}
	
	/**
	 * Returns true only for an exact name match. For example, "java.util.HashMap" gives true,
	 * while "java.util.AbstractMap" or a custom subclass name gives false. A null argument gives
	 * false, because HashSet.contains accepts null.
	 */
	public static boolean isMap(String superClassName) {
		return mapClassNames.contains(superClassName);
	}
	
	/**
	 * Works the same way as isMap, but checks the collection set. For example,
	 * "java.util.ArrayList" gives true, and a name listed only as a map, such as
	 * "java.util.TreeMap", gives false.
	 */
	public static boolean isCollection(String superClassName) {
		return collectionClassNames.contains(superClassName);
	}
	
}
