/*
 * Round-trips class browser info through ClassBrowserInfoSerializer30, registered from 3.0 on,
 * emitting and resolving at the same peer version. At 5.1 the class name, flags, parents, methods,
 * argument types and argument names survive. At 5.0 the argument names are dropped while the
 * argument types stay.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.metadata.MetaClassBrowserInfo;
import com.dynatrace.diagnostics.metadata.MetaMethodBrowserInfo;
import com.dynatrace.diagnostics.ruleset.MethodRule;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ClassBrowserInfoSerializer30Test {

	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	/**
	 * Registers only the class browser serializer, from 3.0 on.
	 */
	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			registerSerializer(new ClassBrowserInfoSerializer30<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					MetaClassBrowserInfo.class, MetaClassBrowserInfo.class, Version.version_3_0_0_release);
		}

		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	/**
	 * Uses a new factory, emits with a handler for the given version, then resolves the bytes with
	 * a fresh handler of the same version, so the version picks the format on both sides.
	 */
	private static MetaClassBrowserInfo roundTrip(MetaClassBrowserInfo info, Version version) throws IOException {
		Factory factory = new Factory();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		factory.getCachedSerializerHandler(version).emitMetaClassBrowserInfo(new DataOutputStreamWrapper(new DataOutputStream(bytes)), info);
		return factory.getCachedSerializerHandler(version).resolveMetaClassBrowserInfo(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}

	/**
	 * One public method with two typed, named arguments and one parent; the interfaces are never
	 * set.
	 */
	private static MetaClassBrowserInfo browsedClass() {
		MetaMethodBrowserInfo method = new MetaMethodBrowserInfo();
		method.setName("placeOrder");
		method.setVisibility(MethodRule.VisibilityType.publicType);
		method.setReturnType("void");
		method.setArgumentTypeStrings(new String[] { "java.lang.String", "int" });
		method.setArgumentNameStrings(new String[] { "customer", "quantity" });

		MetaClassBrowserInfo info = new MetaClassBrowserInfo();
		info.setName("com.example.Orders");
		info.setAccessFlags(1);
		info.setDynatraceAgentClass(true);
		info.setMethods(new MetaMethodBrowserInfo[] { method });
		info.setParents(Arrays.asList("java.lang.Object"));
		return info;
	}

	@Test
	void browsedClassIsReadBackWithItsMethodsAndArgumentNames() throws IOException {
		// 5.1 is the version at which argument names are expected to cross.
		MetaClassBrowserInfo read = roundTrip(browsedClass(), Version.version_5_1_0_release);

		assertEquals("com.example.Orders", read.getName());
		assertEquals(1, read.getAccessFlags());
		assertTrue(read.isDynatraceAgentClass());
		assertEquals(Arrays.asList("java.lang.Object"), read.getParents());
		// interfaces written as an empty list are not restored as a list
		assertNull(read.getInterfaces());
		MetaMethodBrowserInfo method = read.getMethods()[0];
		assertEquals("placeOrder", method.getName());
		assertEquals(MethodRule.VisibilityType.publicType, method.getVisibility());
		assertArrayEquals(new String[] { "java.lang.String", "int" }, method.getArgumentTypeStrings());
		assertArrayEquals(new String[] { "customer", "quantity" }, method.getArgumentNameStrings());
	}

	@Test
	void peersBefore51GetNoArgumentNames() throws IOException {
		// A 5.0 peer is below 5.1.
		MetaMethodBrowserInfo method = roundTrip(browsedClass(), Version.version_5_0_0_release).getMethods()[0];

		assertArrayEquals(new String[] { "java.lang.String", "int" }, method.getArgumentTypeStrings());
		// The argument names come back null while their types survive.
		assertNull(method.getArgumentNameStrings());
	}
}
