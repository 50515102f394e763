package com.dynatrace.diagnostics.core.inheritance;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The type hierarchy of the classes of a dump, by class name. The super classes and interfaces of
 * a class are returned with their distance from it (1 for the direct ones).
 */
public class InheritanceMap {

	private final Map<String, ClassInheritance> classes = new HashMap<String, ClassInheritance>();

	public void add(ClassInheritance classInheritance) {
		classes.put(classInheritance.getClassName(), classInheritance);
	}

	/**
	 * @return the entry of the class, or null if the class is unknown
	 */
	/** Every class of the map, as written to a dump. */
	public Collection<ClassInheritance> getClassInheritances() {
		return classes.values();
	}

	public ClassInheritance getClassInheritance(String className) {
		return classes.get(className);
	}

	/**
	 * @return every super class of the class with its distance; empty for an unknown class
	 */
	public Map<ClassInheritance, Byte> getSuperClasses(String className) {
		Map<ClassInheritance, Byte> result = new LinkedHashMap<ClassInheritance, Byte>();
		ClassInheritance current = classes.get(className);
		byte distance = 0;
		while (current != null && current.getSuperClass() != null && !result.containsKey(current.getSuperClass())) {
			current = resolve(current.getSuperClass());
			result.put(current, Byte.valueOf(++distance));
		}
		return result;
	}

	/**
	 * @return every interface the class or one of its super classes implements, directly or through
	 *         other interfaces, with its smallest distance; empty for an unknown class
	 */
	public Map<ClassInheritance, Byte> getImplementedInterfaces(String className) {
		Map<ClassInheritance, Byte> result = new LinkedHashMap<ClassInheritance, Byte>();
		ClassInheritance current = classes.get(className);
		byte distance = 1;
		while (current != null) {
			collectInterfaces(current, distance, result);
			current = current.getSuperClass() != null ? resolve(current.getSuperClass()) : null;
			distance++;
		}
		return result;
	}

	/**
	 * A super class or interface may be held as a bare name; the entry of the map carries its own
	 * hierarchy.
	 */
	private ClassInheritance resolve(ClassInheritance type) {
		ClassInheritance known = classes.get(type.getClassName());
		return known != null ? known : type;
	}

	private void collectInterfaces(ClassInheritance type, byte distance, Map<ClassInheritance, Byte> result) {
		if (type.getInterfaces() == null) {
			return;
		}
		for (ClassInheritance itf : type.getInterfaces()) {
			Byte known = result.get(itf);
			if (known == null || known.byteValue() > distance) {
				result.put(itf, Byte.valueOf(distance));
				collectInterfaces(resolve(itf), (byte) (distance + 1), result);
			}
		}
	}
}
