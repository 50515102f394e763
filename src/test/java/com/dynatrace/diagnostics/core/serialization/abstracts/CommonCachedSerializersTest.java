/*
 * Exercises CommonCachedSerializers through a small factory and through the client-server streams.
 * The factory registers the version 3.1 serializer for SessionManagerStatistics and hands out
 * Streams with a two-entry string cache, so writer and reader build matching caches as they go.
 * The tests round-trip two copies of one statistics object and trace which strings are written in
 * full or as references once the cache fills. They also check that a stream older than the first
 * registered version has no serializer, and round-trip a chart series whose child points back to
 * it.
 */
package com.dynatrace.diagnostics.core.serialization.abstracts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.cache.SerializationCache.ReferenceType;
import com.dynatrace.diagnostics.core.serialization.cache.StringCache;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerSessionManagerStatisticsSerializer31;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.UmiChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColor;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class CommonCachedSerializersTest {

	/** The common emitter and resolver of one stream. */
	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	/** Registers the serializer of session manager statistics from version 3.1 on. */
	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Factory() {
			// Registered with version 3.1 as its first version: the 4.0 streams below find it, and
			// a 3.0 stream does not.
			registerSerializer(new ClientServerSessionManagerStatisticsSerializer31<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>>(null),
					SessionManagerStatistics.class, SessionManagerStatistics.class, Version.version_3_1_0_release);
		}

		@Override
		public Streams getCachedSerializerHandler(Version version) {
			Streams streams = new Streams(this, version);
			// A capacity of two means only the first two distinct strings written get a cache
			// entry; the third is written in full each time.
			streams.registerCache(new StringCache(ReferenceType.INT, 2));
			return streams;
		}
	}

	/**
	 * One factory serves both writer and reader in each test, so both see the same registration.
	 */
	private final Factory factory = new Factory();

	/**
	 * Builds fresh statistics on each call, so the expected maps come from a new instance rather
	 * than the one written.
	 */
	private static SessionManagerStatistics statistics() {
		SessionManagerStatistics statistics = new SessionManagerStatistics();
		statistics.setFinishedSessionCount(3);
		statistics.setFinishedSessionSize(3000L);
		statistics.setProcessingSessionCount(1);
		// The disk space passed here is read back by getFreeDiskSpace.
		statistics.updateDiskSpace(123456789L);
		Map<String, Long> sizes = new HashMap<String, Long>();
		sizes.put("profileA", 2000L);
		sizes.put("profileB", 1000L);
		statistics.updateTotalSessionSizePerSystemProfile(sizes);
		Map<String, Long> timeframes = new HashMap<String, Long>();
		timeframes.put("profileA", 60000L);
		statistics.updateTimeframePerSystemProfile(timeframes);
		return statistics;
	}

	@Test
	void serializerOfOneTypeWritesAndReadsBackThroughTheCachedSerializers() throws IOException {
		Streams writer = factory.getCachedSerializerHandler(Version.version_4_0_0_release);
		DefaultSerializerInterface<SessionManagerStatistics, CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> serializer =
				factory.getDefaultSerializer(SessionManagerStatistics.class, writer.getVersion());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		// Both copies go through one emitter, so the second can reuse strings cached by the first,
		// such as the profile names.
		serializer.serialize(statistics(), output, writer.getEmitter());
		serializer.serialize(statistics(), output, writer.getEmitter());

		// A separate handler with its own empty cache, which fills in the same order as the
		// writer's while reading.
		Streams reader = factory.getCachedSerializerHandler(Version.version_4_0_0_release);
		DataInputStreamWrapper input = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Reads exactly the two objects written, in order.
		for (int i = 0; i < 2; i++) {
			SessionManagerStatistics read = serializer.deserialize(input, reader.getResolver());
			assertEquals(3, read.getFinishedSessionCount());
			assertEquals(3000L, read.getFinishedSessionSize());
			assertEquals(1, read.getProcessingSessionCount());
			assertEquals(123456789L, read.getFreeDiskSpace());
			assertEquals(statistics().getTotalSessionSizePerSystemProfile(), read.getTotalSessionSizePerSystemProfile());
			assertEquals(statistics().getTimeframePerSystemProfile(), read.getTimeframePerSystemProfile());
		}
	}

	@Test
	void stringsAreWrittenOnceWhileTheCacheHasRoomAndInFullAfterwards() throws IOException {
		Streams writer = factory.getCachedSerializerHandler(Version.version_4_0_0_release);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		// The null sits between the writes to check that it passes through the cached path and
		// reads back as null.
		String[] strings = { "first", "second", "third", null, "first", "third", "second" };
		int[] sizes = new int[strings.length];
		for (int i = 0; i < strings.length; i++) {
			int before = bytes.size();
			writer.emitString(output, strings[i]);
			sizes[i] = bytes.size() - before;
		}
		// the cache holds two strings: "first" and "second" are references the second time,
		// "third" does not fit and is written in full again
		assertEquals(4, sizes[4]);
		assertEquals(4, sizes[6]);
		// "third" missed the cache both times, so both writes have the same length.
		assertEquals(sizes[2], sizes[5]);
		assertTrue(sizes[5] > 4);

		Streams reader = factory.getCachedSerializerHandler(Version.version_4_0_0_release);
		DataInputStreamWrapper input = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		String first = reader.resolveString(input);
		assertEquals("first", first);
		assertEquals("second", reader.resolveString(input));
		assertEquals("third", reader.resolveString(input));
		assertNull(reader.resolveString(input));
		// A cached string resolves to the same instance the first read produced.
		assertSame(first, reader.resolveString(input));
		assertEquals("third", reader.resolveString(input));
		assertEquals("second", reader.resolveString(input));
	}

	@Test
	void aStreamOlderThanTheFirstSerializerVersionHasNoSerializer() {
		// 3.0 is older than the 3.1 registration, so the factory has no serializer to return.
		assertThrows(IllegalArgumentException.class,
				() -> factory.getDefaultSerializer(SessionManagerStatistics.class, Version.version_3_0_0_release));
	}

	/**
	 * A per-agent series gets host "localhost"; the parent series, with no agent, gets no host
	 * either.
	 */
	private static DefaultChartSeries<Double> series(String agent) {
		LightweightUniqueMeasureIdentifier umi = new LightweightUniqueMeasureIdentifier("shop", "Loaded Classes", agent, agent == null ? null : "localhost",
				"Loaded Classes", "Java Virtual Machine", null, null);
		// Each series gets a random id.
		return new DefaultChartSeries<Double>(new UmiChartSource(umi, "Loaded Classes", new RgbColor(0, 0, 255), Unit.count,
				DisplayRates.AUTO_RATE, false, AggregationTypes.AVG, UUID.randomUUID(), null, MeasureType.MonitorMeasure));
	}

	@Test
	void chartSeriesWithAChildThatNamesItAsParentIsReadBackOverTheClientServerStream() throws IOException {
		DefaultChartSeries<Double> series = series(null);
		DefaultChartSeries<Double> child = series("shop-agent");
		// Parent and child point at each other, so the stream carries a cycle between the two
		// series.
		child.setParent(series);
		series.addChild(child);

		// Writer and reader come from two calls to connectionSerializers, as the two ends of a
		// connection would.
		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> writer = ClientServerStreams.connectionSerializers();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		writer.getEmitter().emitChartSeries(output, series);
		// Flush so every buffered byte is in the array before it is read.
		output.flush();

		AbstractCachedSerializers<ClientServerEmitterInterface, ClientServerResolverInterface> reader = ClientServerStreams.connectionSerializers();
		ChartSeries<?> read = reader.getResolver().resolveChartSeries(
				new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));

		assertEquals(1, read.getChildren().size());
		// Identity, not equality: the read child's parent must be the very object the resolver
		// returned.
		assertSame(read, read.getChildren().get(0).getParent());
		assertEquals("shop-agent", ((UmiChartSource) read.getChildren().get(0).getSource()).getLightweightUniqueMeasureIdentifier().getAgentName());
	}
}
