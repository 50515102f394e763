/*
 * Writes two event statistics measure references through a PoolFileWriter and reads them back with
 * a PoolFileReader, checking the measure keys and key id. Strings go out through a proxy emitter
 * that appends them to a list and returns 1-based ids. They come back through a proxy resolver
 * that looks those ids up in the same list, so the writer has to finish before reading starts. The
 * helper is shared with MeasurePoolFileEntry2Test. Here it gets a factory fixed at default major
 * version 1 that hands entry lookup to MeasurePoolEntryFactory.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryFactory;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileWriter;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.realtime.measures.EventStatisticsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeasurePoolFileEntry1Test {

	@TempDir
	File sessionDir;

	/** Writes two event statistics measures into a measure pool file and reads them back. */
	static List<MeasureReferenceInterface<?>> writeAndRead(PoolFileEntryFactory<MeasureReferenceInterface<?>, Long> factory, File dir) throws Exception {
		// String table both proxies share: id n stands for strings.get(n - 1).
		List<String> strings = new ArrayList<String>();
		PrimitiveEmitterInterface emitter = (PrimitiveEmitterInterface) Proxy.newProxyInstance(MeasurePoolFileEntry1Test.class.getClassLoader(),
				new Class<?>[] { PrimitiveEmitterInterface.class }, (proxy, method, args) -> {
					if (method.getName().equals("emitString")) {
						// A null string is emitted as id 0, which the resolver never matches
						// because it only accepts ids from 1 to the list size.
						if (args[0] == null) {
							return 0L;
						}
						strings.add((String) args[0]);
						// The id is the list size after adding, so the first string gets 1 and the
						// second gets 2.
						return (long) strings.size();
					}
					// Any other emit call returns 0 when its return type is boxed Integer or Long
					// and null otherwise.
					return method.getReturnType() == Integer.class ? (Object) Integer.valueOf(0) : method.getReturnType() == Long.class ? (Object) Long.valueOf(0L) : null;
				});
		// Only resolveString with an id between 1 and the number of emitted strings finds a value;
		// every other call or id resolves to null.
		PrimitiveResolverInterface resolver = (PrimitiveResolverInterface) Proxy.newProxyInstance(MeasurePoolFileEntry1Test.class.getClassLoader(),
				new Class<?>[] { PrimitiveResolverInterface.class },
				(proxy, method, args) -> method.getName().equals("resolveString") && (Long) args[0] > 0 && (Long) args[0] <= strings.size()
						? strings.get((int) (long) (Long) args[0] - 1) : null);
		File file = new File(dir, factory.defaultFileName());
		PoolFileWriter<MeasureReferenceInterface<?>, Long> writer = new PoolFileWriter<MeasureReferenceInterface<?>, Long>(factory, file, emitter,
				EnumSet.noneOf(PoolFileWriter.WriterFlags.class), false);
		// Event id 0x01 with value type sent; the test expects its key back as "sent Method
		// entry".
		writer.emit(new MeasureReference<>("sent", new EventStatisticsMeasure(null, 0x01, EventStatisticsMeasure.ValueType.sent), null, "agent", "host", "metric",
				"group", "collector", "application", new HashMap<String, Object>()));
		// Event id 0x1D with value type skipped and key id "skipped"; expected back at index 1.
		writer.emit(new MeasureReference<>("skipped", new EventStatisticsMeasure(null, 0x1D, EventStatisticsMeasure.ValueType.skipped), null, "agent", "host", "metric",
				"group", "collector", "application", new HashMap<String, Object>()));
		writer.close();
		// Opened only after the writer is closed, reading forward over the same file with the
		// resolver that shares the emitter's string list.
		PoolFileReader<MeasureReferenceInterface<?>, Long> reader = new PoolFileReader<MeasureReferenceInterface<?>, Long>(factory, file, resolver, Long.class, false,
				null, PoolFileReader.Direction.FORWARD, null);
		List<MeasureReferenceInterface<?>> refs = reader.resolveAll();
		reader.close();
		return refs;
	}

	@Test
	void eventStatisticsMeasuresKeepTheirEventIdAndValueType() throws Exception {
		// Differs from MeasurePoolEntryFactory only in the default major version, fixed at 1; file
		// name and entry lookup are delegated to it.
		List<MeasureReferenceInterface<?>> refs = writeAndRead(new PoolFileEntryFactory<MeasureReferenceInterface<?>, Long>() {
			@Override
			public int getDefaultMajorVersion() {
				return 1;
			}

			@Override
			public String defaultFileName() {
				return MeasurePoolEntryFactory.getInstance().defaultFileName();
			}

			@Override
			public PoolFileEntryInterface<MeasureReferenceInterface<?>, Long> getFileEntryFor(int major, int minor) throws com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException {
				return MeasurePoolEntryFactory.getInstance().getFileEntryFor(major, minor);
			}
		}, sessionDir);

		// Index 0 must be the first measure emitted and index 1 the second.
		assertEquals(2, refs.size());
		assertEquals("sent Method entry", refs.get(0).getMeasure().getKey());
		assertEquals("skipped Ping", refs.get(1).getMeasure().getKey());
		assertEquals("skipped", refs.get(1).getKeyId());
	}
}
