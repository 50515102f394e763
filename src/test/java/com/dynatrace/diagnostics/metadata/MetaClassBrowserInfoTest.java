/*
 * Tests the browser view of a reported class. The first test builds the view from a MetaClass and
 * checks its short name, its technology, and each method's class-qualified name. The second test
 * fills an empty view through setters and checks the interface flag and the parent lists.
 */
package com.dynatrace.diagnostics.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.global.ClientServerConstants;

class MetaClassBrowserInfoTest {

	@Test
	void reportedClassIsBrowsedWithClassQualifiedMethods() {
		// The type is TYPE_JAVA, which the later assertions expect to show up as a Java class and
		// the java technology.
		MetaClass metaClass = new MetaClass("app.orders.OrderService", null, MetaClass.TYPE_JAVA);
		MetaMethod place = new MetaMethod(metaClass, "place", MetaType.voidType,
				new MetaArgument[] { new MetaArgument(MetaType.intType, "count"), new MetaArgument(MetaType.stringMetaType, "item") });
		metaClass.setMethods(new MetaMethod[] { place });

		MetaClassBrowserInfo info = new MetaClassBrowserInfo(metaClass);

		// The short name is the part of "app.orders.OrderService" after the last dot.
		assertEquals("OrderService", info.getShortName());
		assertTrue(info.isJavaClass());
		assertEquals(ClientServerConstants.TechnologyType.java, metaClass.getTechnologyType());
		MetaMethodBrowserInfo method = info.getMethods()[0];
		assertSame(info, method.getMetaClass());
		// Method names take the form class name, dot, method name, then the parameter types in
		// parentheses separated by ", ", with String written in full.
		assertEquals("app.orders.OrderService.place(int, java.lang.String)", method.getFullQualifiedName());
	}

	@Test
	void interfaceFlagAndParentsComeFromTheReportedClass() {
		MetaClassBrowserInfo info = new MetaClassBrowserInfo();
		info.setName("app.orders.Repository");
		// 0x0601 holds the 0x0200 bit, which 0x0001 lacks, and the test expects exactly that
		// difference to switch isInterface.
		info.setAccessFlags(0x0601);
		info.setInterfaces(Arrays.asList("java.io.Serializable", "java.lang.Cloneable"));
		info.addParent("java.lang.Object");

		assertTrue(info.isInterface());
		// Interfaces are joined in the order given, separated by ", ".
		assertEquals("java.io.Serializable, java.lang.Cloneable", info.getInterfaceList());
		assertEquals("java.lang.Object", info.getSuperclassList());

		info.setAccessFlags(0x0001);
		assertFalse(info.isInterface());
	}
}
