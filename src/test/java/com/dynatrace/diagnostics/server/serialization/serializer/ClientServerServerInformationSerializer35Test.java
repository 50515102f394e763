/*
 * Round-trips server information through the version 3.5 server information serializer at two peer
 * versions and checks which fields survive. The local Factory registers the platform information
 * serializer for version 3.5.0, so the handlers it builds have a serializer for the nested
 * PlatformInformation; each handler request returns a new Streams. roundTrip writes with one
 * handler and reads with another built for the same peer version. The helper info fixes every
 * other constructor argument, so only the platform, frontend and properties vary between tests. At
 * peer 6.3.0 build 1238 everything comes back, while at version_6_2_0_release the properties come
 * back empty.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.PlatformInformation;
import com.dynatrace.diagnostics.sdk.FrontendInformation;
import com.dynatrace.diagnostics.sdk.MemoryCategory;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ClientServerServerInformationSerializer35Test {

	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			// Registers the platform information serializer, built with a null version, under
			// version 3.5.0 so this factory's handlers can find a serializer for
			// PlatformInformation.
			registerSerializer(new ClientServerPlatformInformationSerializer35<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					PlatformInformation.class, PlatformInformation.class, Version.version_3_5_0_release);
		}

		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	/**
	 * The version is the peer's version; the serializer is built for it and both handlers are
	 * created for it, so it decides the layout that is written and expected.
	 */
	private static ServerInformation roundTrip(ServerInformation info, Version version) throws IOException {
		Factory factory = new Factory();
		ClientServerServerInformationSerializer35<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> serializer =
				new ClientServerServerInformationSerializer35<>(version);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serializer.serialize(info, new DataOutputStreamWrapper(new DataOutputStream(bytes)), factory.getCachedSerializerHandler(version));
		return serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				factory.getCachedSerializerHandler(version));
	}

	private static ServerInformation info(PlatformInformation platform, FrontendInformation frontend, Map<String, String> properties) {
		// The positional arguments map to the getters asserted below. For example, 3 maps to
		// getServerID, 8 to getAvailableProcessors, the Date of 1,000,000 ms to getStartupTime,
		// and true, false, true to isSizingConfigured, hasValidMemorySettings and iniFileExists.
		return new ServerInformation("7.0", "2026-01-01", platform, 2048L, 256L, 8192L, true, false, true, "main", 3, 30_000L,
				MemoryCategory.Medium, 8, frontend, new Date(1_000_000L), properties);
	}

	@Test
	void serverWithPlatformFrontendAndPropertiesIsReadBack() throws IOException {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("region", "eu");
		FrontendInformation frontend = new FrontendInformation(1024L, MemoryCategory.Small, new Date(2_000_000L));

		// Version 6.3.0 build 1238 is the peer here, which is the layout in which platform,
		// frontend and properties all come back.
		ServerInformation read = roundTrip(info(new PlatformInformation("Linux", "6.1", "amd64"), frontend, properties), new Version(6, 3, 0, 1238));

		assertEquals("7.0", read.getVersion());
		assertEquals("main", read.getServerName());
		assertEquals(3, read.getServerID());
		// The platform reads back as one string: the name, then the version, then the architecture
		// in parentheses. So Linux, 6.1 and amd64 give Linux 6.1 (amd64).
		assertEquals("Linux 6.1 (amd64)", read.getPlatform());
		assertTrue(read.isSizingConfigured());
		assertFalse(read.hasValidMemorySettings());
		assertTrue(read.iniFileExists());
		assertEquals(MemoryCategory.Medium, read.getMemoryCategory());
		assertEquals(1_000_000L, read.getStartupTime().getTime());
		assertEquals(1024L, read.getFrontendInformation().getMaxHeap());
		assertEquals(2_000_000L, read.getFrontendInformation().getStartupTime().getTime());
		// Map equality compares contents, so the read properties need not be the same instance or
		// map type.
		assertEquals(properties, read.getServerProperties());
	}

	@Test
	void olderPeersGetNoPropertiesAndAMissingPlatformStaysMissing() throws IOException {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("region", "eu");

		// Properties are still set while platform and frontend are null, so an empty read map
		// shows that properties were dropped for this peer rather than never given.
		ServerInformation read = roundTrip(info(null, null, properties), Version.version_6_2_0_release);

		assertNull(read.getPlatformInformation());
		// With no platform information, getPlatform returns an empty string instead of null.
		assertEquals("", read.getPlatform());
		assertNull(read.getFrontendInformation());
		assertTrue(read.getServerProperties().isEmpty());
		// Available processors still arrive at this peer version, which shows that fields other
		// than properties keep working in the older layout.
		assertEquals(8, read.getAvailableProcessors());
	}
}
