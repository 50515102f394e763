package com.dynatrace.diagnostics.agent.introspection;

import java.lang.reflect.Method;

/**
 * Defines and instantiates Agent Extras classes from the bytecode
 * held in {@link AgentExtrasClasses}.
 */
public class AgentExtras {
	/**
	 * Returns a new instance of the given class,
	 * or <code>null</code> if the class or an instance couldn't be loaded.
	 * @param name class name, using the dot notation.
	 */
	public static Object instantiate(ClassLoader classLoader, String name) {
		try {
			Class<?> c = load(classLoader, name);
			if (c == null)
				return null;
			
			// Needs an accessible no-argument constructor; any failure is printed and yields null.
			return c.newInstance();
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	

	/**
	 * Defines the class in the given class loader,
	 * or returns <code>null</code> if the class could not be defined.
	 * @param name class name, using the dot notation.
	 */
	public static Class<?> load(ClassLoader classLoader, String name) {
		// A null loader throws instead of returning null like the other failures.
		if (classLoader == null)
			throw new RuntimeException("Cannot define class " + name + " without a classloader");
		
		try {
			// defineClass is protected on ClassLoader, so it is reached by reflection and opened
			// for this call.
			Method defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
			defineClass.setAccessible(true);
				byte[] bytes = string2bytes((String) AgentExtrasClasses.classes.get(name));
				// A name absent from AgentExtrasClasses throws here and the catch turns it into
				// null.
				if (bytes == null)
					throw new RuntimeException("No bytecode found for class " + name);
				Class<?> c = (Class<?>) defineClass.invoke(classLoader, name, bytes, new Integer(0), new Integer(bytes.length));
			defineClass.setAccessible(false);
			return c;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}
	
	// decodes a lowercase hex string into bytes
	private static byte[] string2bytes(String s) {
		if (s == null)
			return null;
		int len = s.length();
		// Two characters make one byte, e.g. "4a" gives (4 << 4) + 10 = 74.
		byte[] res = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			int b1 = c2i(s.charAt(i));
			int b2 = c2i(s.charAt(i+1));
			int b = (b1 << 4) + b2;
			res[i / 2] = (byte)b;
		}
		return res;
	}
	
	private static int c2i(char c) {
		if ('0' <= c  && c <= '9')
			return c - '0';
		// Any character outside 0-9 is treated as a lowercase letter.
		return c - 'a' + 10;
	}
}
