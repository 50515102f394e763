/*
 * Runs the round trip from MeasurePoolFileEntry1Test with MeasurePoolEntryFactory itself, so its
 * own default major version applies, and expects the same two measure keys and key id as that
 * test.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MeasurePoolFileEntry2Test {

	@TempDir
	File sessionDir;

	@Test
	void eventStatisticsMeasuresKeepTheirEventIdAndValueType() throws Exception {
		List<MeasureReferenceInterface<?>> refs = MeasurePoolFileEntry1Test.writeAndRead(MeasurePoolEntryFactory.getInstance(), sessionDir);

		assertEquals(2, refs.size());
		assertEquals("sent Method entry", refs.get(0).getMeasure().getKey());
		assertEquals("skipped Ping", refs.get(1).getMeasure().getKey());
		assertEquals("skipped", refs.get(1).getKeyId());
	}
}
