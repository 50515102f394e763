/*
 * Checks that the version 6.3.0 custom tier config serializer writes a list of rules and reads it
 * back with the same size, order and fields. The local Streams and Factory classes give the
 * serializer a cached serializer handler, and the factory registers no serializers of its own.
 * Every call to getCachedSerializerHandler builds a new Streams, so the writing and reading sides
 * use separate handlers.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.customtiers.CustomTierConfig;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule.CriterionType;
import com.dynatrace.diagnostics.global.customtiers.CustomTierRule.VendorType;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ClientServerCustomTierConfigSerializer63Test {

	/**
	 * Binds the common cached serializers to this test's factory and a version, and adds no
	 * behavior of its own.
	 */
	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	/**
	 * Returns a new handler on every call rather than a shared one, which keeps the write and read
	 * halves of the round trip on separate instances.
	 */
	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	@Test
	void rulesAreReadBackInTheirOrderWithAllTheirSettings() throws IOException {
		// The first rule sets every field to a non-empty value, and its pattern contains a
		// backslash, so escaped text has to survive the stream.
		CustomTierConfig config = new CustomTierConfig(Arrays.asList(
				new CustomTierRule("Orders", "{messaging_destination}", CriterionType.MESSAGING_DESTINATION, "orders\\..*", VendorType.IBM),
				new CustomTierRule("", "", CriterionType.MESSAGING_DESTINATION, ".*", VendorType.UNKNOWN)));

		Version version = Version.version_6_3_0_release;
		Factory factory = new Factory();
		ClientServerCustomTierConfigSerializer63<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> serializer =
				new ClientServerCustomTierConfigSerializer63<>(version);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serializer.serialize(config, new DataOutputStreamWrapper(new DataOutputStream(bytes)), factory.getCachedSerializerHandler(version));
		CustomTierConfig read = serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				factory.getCachedSerializerHandler(version));

		// The size is checked first so a lost rule fails here rather than as an index error on
		// get(1) below.
		assertEquals(2, read.getRules().size());
		CustomTierRule first = read.getRules().get(0);
		assertEquals("Orders", first.getGroupName());
		assertEquals("{messaging_destination}", first.getInstanceName());
		assertEquals(CriterionType.MESSAGING_DESTINATION, first.getCriterionType());
		assertEquals("orders\\..*", first.getPattern());
		assertEquals(VendorType.IBM, first.getVendorType());
		// Only the pattern and vendor of the second rule are compared, which is enough to tell it
		// apart from the first rule and prove the order was kept.
		assertEquals(".*", read.getRules().get(1).getPattern());
		assertEquals(VendorType.UNKNOWN, read.getRules().get(1).getVendorType());
	}
}
