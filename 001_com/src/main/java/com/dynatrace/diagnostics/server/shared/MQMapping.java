/*
 * Rewrites binary MQ tags, optionally renaming the group and name they carry through a table of
 * mappings. addMapping fills a two-level map keyed by group then name, findEntry follows chains of
 * those mappings, and applyMapping parses a tag, looks up the replacement and builds a new tag.
 * The mode bits choose which fields the output keeps: 1 and 2 keep the two 24-byte blocks, 4 keeps
 * the group and makes lookups group-aware, and 8 keeps the name.
 */
package com.dynatrace.diagnostics.server.shared;

import com.dynatrace.diagnostics.agent.shared.CommonFormatter;
import com.dynatrace.diagnostics.sdk.logging.ThrottledLogger;
import com.dynatrace.diagnostics.util.modern.StringCache;
import com.dynatrace.diagnostics.util.modern.StringCacheFactory;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class MQMapping {
	private static final long logIntervalMinutes = 20;
	private static final Logger logger = ThrottledLogger.builder(MQMapping.class.getName())
			.logInterval(logIntervalMinutes, TimeUnit.MINUTES).build();
	private static final int maxSearchDepth;
	static {
		// Defaults to 50 steps; a system property value that does not parse as an int is ignored
		// and the default stays.
		int md = 50;
		String sz = System.getProperty("com.dynatrace.diagnostics.maxMqMappingSearchDepth");
		if(sz != null) {
			try {
				md = Integer.parseInt(sz);
			} catch(NumberFormatException e) {
			}
		}
		maxSearchDepth = md;
	}
	private static Charset charset = Charset.forName("UTF-8");
	private static StringCache stringCache = StringCacheFactory.createSynchronizedStringCache();

	/**
	 * Encodes the target strings once, so applyMapping can copy the bytes without encoding them
	 * again for each tag.
	 */
	class Entry {
		String mappedGroup;
		String mappedName;
		byte[] mappedGroupBytes;
		byte[] mappedNameBytes;

		Entry(String g, String n) {
			mappedGroup = g;
			mappedName = n;
			mappedGroupBytes = g.getBytes(charset);
			mappedNameBytes = n.getBytes(charset);
		}
	}

	final private int mode;

	Map<String,Map<String,Entry>> mappings = new HashMap<String,Map<String,Entry>>();

	public MQMapping(int mode) {
		this.mode = mode;
	}

	void addMapping(String g, String n, String mg, String mn) {
		// Without group mode, every group is blanked, so all mappings share one bucket keyed by
		// "".
		if((mode & 4) == 0) {
			g = "";
			mg = "";
		}
		// A mapping onto itself is skipped, since following it would repeat the same entry until
		// the depth limit.
		if(n.equals(mn) && g.equals(mg)) {
			return;
		}
		g = stringCache.cache(g);
		n = stringCache.cache(n);
		mg = stringCache.cache(mg);
		mn = stringCache.cache(mn);

		Map<String,Entry> m = mappings.get(g);
		if(m == null) {
			m = new HashMap<String,Entry>();
			mappings.put(g,m);
		}

		// A second mapping for the same group and name replaces the earlier one.
		m.put(n,new Entry(mg,mn));
	}

	// Follows chained mappings up to maxSearchDepth steps and returns the last entry found
	private Entry findEntry(String g, String n) {
		Entry e = null;
		int i;
		for(i = 0; i < maxSearchDepth; ++i) {
			if((mode & 4) == 0) {
				g = "";
			}
			Map<String,Entry> m = mappings.get(g);
			if(m == null) break;
			Entry ne = m.get(n);
			if(ne == null) break;
			e = ne;
			g = e.mappedGroup;
			n = e.mappedName;
		}
		// The loop also reaches the limit when a cycle such as A to B to A keeps finding entries,
		// so the entry returned is the last one visited.
		if(i == maxSearchDepth) {
			logger.warning("Reached max mq mapping search depth, mq mapping might be inconsistent (depth=" + i + ")");
		}
		return e;
	}

	public byte[] applyMapping(byte[] buffer) {
		// A valid tag starts with 1, ends with 0, and has two 24-byte blocks at offsets 1 and 25
		// followed by a zero-terminated group from offset 49.
		if(buffer.length < 53 || buffer[0] != 1 || buffer[buffer.length - 1] != 0) {
			return buffer;
		}
		int i;
		for(i = 49; i < buffer.length; ++i) {
			if(buffer[i] == 0) break;
		}
		// Rejects the tag unless at least one name byte sits between the group terminator and the
		// final byte.
		if(i >= buffer.length - 2) return buffer;

		byte[] gb = null;
		byte[] nb = null;
		if((mode & 12) != 0) {
			String g = new String(buffer,49,i - 49,charset);
			String n = new String(buffer,i + 1,buffer.length - i - 2,charset);
			if(g.length() == 0 || n.length() == 0) {
				logger.fine("MQ tag " + CommonFormatter.getCustomTagHexString(buffer) + " contains empty name");
				return buffer;
			}
			Entry e = findEntry(g,n);
			if(e != null) {
				gb = e.mappedGroupBytes;
				nb = e.mappedNameBytes;
			} else {
				gb = g.getBytes(charset);
				nb = n.getBytes(charset);
			}
		}

		int nl = 1;
		if((mode & 1) != 0) nl += 24;
		if((mode & 2) != 0) nl += 24;
		if((mode & 4) != 0) nl += gb.length + 1;
		if((mode & 8) != 0) nl += nb.length + 1;

		// The array starts zero-filled, and the extra 1 skipped after each string becomes its
		// terminator. For example, mode 12 with group "Q" and name "B" yields 1,'Q',0,'B',0, which
		// is 5 bytes.
		byte[] nbuf = new byte[nl];
		int ni = 0;
		nbuf[ni++] = 1;

		if((mode & 1) != 0) {
			System.arraycopy(buffer,1,nbuf,ni,24);
			ni += 24;
		}
		if((mode & 2) != 0) {
			System.arraycopy(buffer,25,nbuf,ni,24);
			ni += 24;
		}
		if((mode & 4) != 0) {
			System.arraycopy(gb,0,nbuf,ni,gb.length);
			ni += 1 + gb.length;
		}
		if((mode & 8) != 0) {
			System.arraycopy(nb,0,nbuf,ni,nb.length);
			ni += 1 + nb.length;
		}
		return nbuf;
	}

}
