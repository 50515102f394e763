/*
 * Round-trips a transformation info, with its meta method and meta class, through the
 * emitTransformationInfo and resolveTransformationInfo methods of a cached serializer handler at
 * two peer versions. The local Factory registers the version 3.0.0 transformation info and meta
 * method serializers. Each handler request builds a new Streams, so writer and reader are separate
 * instances. At version_6_2_0_release an id above the int range comes back whole; at
 * version_6_1_0_release the test uses 42, which fits in an int.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.TransformationInfo;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ClientServerTransformationInfoSerializer30Test {

	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			// Both serializers are registered, each built with a null version, so a handler can
			// find one for TransformationInfo and one for the nested MetaMethod.
			registerSerializer(new ClientServerTransformationInfoSerializer30<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					TransformationInfo.class, TransformationInfo.class, Version.version_3_0_0_release);
			registerSerializer(new ClientServerMetaMethodSerializer30<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					MetaMethod.class, MetaMethod.class, Version.version_3_0_0_release);
		}

		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	private static TransformationInfo roundTrip(TransformationInfo info, Version version) throws IOException {
		Factory factory = new Factory();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Writing and reading go through two handlers built for the same version, one from each
		// getCachedSerializerHandler call.
		factory.getCachedSerializerHandler(version).emitTransformationInfo(new DataOutputStreamWrapper(new DataOutputStream(bytes)), info);
		return factory.getCachedSerializerHandler(version).resolveTransformationInfo(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
	}

	private static TransformationInfo transformation(long id) {
		// The meta class has a null second argument and type byte 0; only its name and source file
		// name are asserted after the round trip.
		MetaClass metaClass = new MetaClass("com.example.Orders", null, (byte) 0);
		metaClass.setSourceFileName("Orders.java");
		// The method name, the two ints and the sensor text are fixed, so only the id differs
		// between the two tests.
		return new TransformationInfo(id, new MetaMethod(metaClass, "placeOrder", 1, 7), "order sensor");
	}

	@Test
	void transformationIsReadBackWithItsMethodInTheCurrentLayout() throws IOException {
		// 5,000,000,000 is larger than Integer.MAX_VALUE, which is 2,147,483,647, so it comes back
		// intact only if this version's layout keeps the id wider than an int.
		TransformationInfo read = roundTrip(transformation(5_000_000_000L), Version.version_6_2_0_release);

		assertEquals(5_000_000_000L, read.getTransformationId());
		assertEquals("order sensor", read.getSensor());
		assertEquals("placeOrder", read.getMetaMethod().getName());
		assertEquals("com.example.Orders", read.getMetaMethod().getClassName());
		assertEquals("Orders.java", read.getMetaMethod().getMetaClass().getSourceFileName());
	}

	@Test
	void peersBefore62ReadTheIdAsAnInt() throws IOException {
		// 42 fits in an int, so this version's round trip keeps it whether or not the id is
		// narrowed.
		TransformationInfo read = roundTrip(transformation(42L), Version.version_6_1_0_release);

		assertEquals(42L, read.getTransformationId());
		assertEquals("placeOrder", read.getMetaMethod().getName());
	}
}
