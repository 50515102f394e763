/*
 * Decodes a list of statistics entries keyed by integer id, each with a sum, count, min and max.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class StatisticsEventRecord extends EventRecord  {

	/**
	 * This id is the key under which its entry sits in stats.
	 */
	public static final Integer STAT_ZDC_BUFFER_SATURATION = 0;


	public static class Entry {
		public long sum;
		public long count;
		public long min;
		public long max;
	}

	public Map<Integer, Entry> stats = new HashMap<Integer, Entry>();

	/**
	 * Expects a varint entry count, then for each entry a varint id and a varlong count. Sum, min
	 * and max follow only when count is non-zero, so zero-count entries keep 0 in those fields. A
	 * repeated id replaces the earlier entry, and the map is not cleared, so a second call merges
	 * into it.
	 */
	public void init(DataInputInterface in) throws IOException  {

		int len = DataIOUtil.readVarInt(in);
		for (int i = 0; i < len; i++) {
			int id = DataIOUtil.readVarInt(in);
			final Entry entry = new Entry();
			entry.count = DataIOUtil.readVarLong(in);
			if (entry.count != 0) {
				entry.sum = DataIOUtil.readVarLong(in);
				entry.min = DataIOUtil.readVarLong(in);
				entry.max = DataIOUtil.readVarLong(in);
			}
			stats.put(id, entry);
		}

	}



}
