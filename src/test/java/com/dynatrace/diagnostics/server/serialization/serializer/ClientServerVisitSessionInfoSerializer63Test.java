/*
 * Round-trips a visit session info through the serializer that the local Factory registers for
 * version 6.3.0, found with getDefaultSerializer for the writing handler's version. roundTrip
 * writes with the emitter of one Streams and reads with the resolver of a second, both at 6.3.0.
 * The first test fills most settable fields and checks they come back, including the directory,
 * labels, file format version and set of confidential string types. The second test sets only the
 * constructor values and checks what an otherwise empty info reads back as. A JUnit temporary
 * directory supplies the session directory.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializerInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.sdk.sessions.ConfidentialStringType;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.VisitSessionInfo;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientServerVisitSessionInfoSerializer63Test {

	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			// The serializer is built with a null version and registered under 6.3.0, which is the
			// version roundTrip looks it up by.
			registerSerializer(new ClientServerVisitSessionInfoSerializer63<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					VisitSessionInfo.class, VisitSessionInfo.class, Version.version_6_3_0_release);
		}

		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	/**
	 * JUnit creates this directory before each test and removes it afterwards; both tests pass it
	 * to the constructor, and the first checks that it comes back.
	 */
	@TempDir
	File sessionDir;

	private VisitSessionInfo roundTrip(VisitSessionInfo info) throws IOException {
		Factory factory = new Factory();
		Streams writer = factory.getCachedSerializerHandler(Version.version_6_3_0_release);
		DefaultSerializerInterface<VisitSessionInfo, CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> serializer =
				factory.getDefaultSerializer(VisitSessionInfo.class, writer.getVersion());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serializer.serialize(info, new DataOutputStreamWrapper(new DataOutputStream(bytes)), writer.getEmitter());
		// A separate handler for the same version reads the bytes, so the read starts from that
		// handler's own state rather than the writer's.
		Streams reader = factory.getCachedSerializerHandler(Version.version_6_3_0_release);
		return serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				reader.getResolver());
	}

	@Test
	void visitSessionInfoIsReadBackWithItsVisitsAndConfidentialStringTypes() throws IOException {
		// The constructor takes the directory, server id and profile id, and the two setters below
		// set the same ids again.
		VisitSessionInfo info = new VisitSessionInfo(sessionDir, "server1", "profile1");
		info.setServerId("server1");
		info.setSystemProfileId("profile1");
		info.setName("visits of the day");
		info.setState(SessionMetaDataInterface.State.finished);
		info.setBeginTimestamp(1000L);
		info.setEndTimestamp(2000L);
		info.setDataStartTime(1100L);
		info.setDataEndTime(1900L);
		info.setNumVisits(42);
		info.setMinVisitId(7L);
		info.setMaxVisitId(48L);
		info.setSessionMajorVersion(1);
		info.setSessionMinorVersion(3);
		// Compression is set to false explicitly, so the read value can be checked against a known
		// setting.
		info.setFileReferenceCompression(false);
		info.addLabel("nightly");
		info.setFileFormatVersion(Version.version_6_2_0_release);
		// values()[0] picks the first declared confidential string type, so the test does not
		// depend on any one constant's name.
		info.setConfidentialStringToObfuscate(EnumSet.of(ConfidentialStringType.values()[0]));

		VisitSessionInfo read = roundTrip(info);

		assertEquals(sessionDir, read.getDirectory());
		assertEquals("server1", read.getServerId());
		assertEquals("profile1", read.getSystemProfileId());
		assertEquals("visits of the day", read.getName());
		assertEquals(SessionMetaDataInterface.State.finished, read.getState());
		assertEquals(1100L, read.getDataStartTime());
		assertEquals(1900L, read.getDataEndTime());
		assertEquals(42, read.getNumVisits());
		assertEquals(7L, read.getMinVisitId());
		assertEquals(48L, read.getMaxVisitId());
		assertEquals(3, read.getSessionMinorVersion());
		assertFalse(read.getFileReferenceCompression());
		assertTrue(read.getLabels().contains("nightly"));
		// The file format version is a Version object, and it must come back equal to
		// version_6_2_0_release even though the stream itself is written at 6.3.0.
		assertEquals(Version.version_6_2_0_release, read.getFileFormatVersion());
		assertEquals(EnumSet.of(ConfidentialStringType.values()[0]), read.getConfidentialStringToObfuscate());
	}

	@Test
	void missingFileFormatVersionAndConfidentialSetComeBackEmpty() throws IOException {
		// Only the constructor is used, with a null server id, so the assertions below show what
		// an info with nothing else set reads back as.
		VisitSessionInfo info = new VisitSessionInfo(sessionDir, null, "profile1");

		VisitSessionInfo read = roundTrip(info);

		assertNull(read.getServerId());
		assertNull(read.getFileFormatVersion());
		// An info whose minimum visit id was never set reads back as -1, and that value survives
		// the round trip.
		assertEquals(-1L, read.getMinVisitId());
		// The confidential set comes back empty rather than null, so callers can iterate it
		// without a null check.
		assertTrue(read.getConfidentialStringToObfuscate().isEmpty());
	}
}
