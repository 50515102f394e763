/*
 * Reads and writes one metric group reference as a fixed-size record in a pool file. The record
 * layout depends on the effective minor version, from 0 to 3, accepted at construction. Strings
 * are not stored inline: serialize stores each one as the long handle returned by the emitter, and
 * deserialize turns the handles back into strings through the resolver, in the same field order.
 * entrySize gives the record length for each version. The offset methods use that length to map
 * 1-based logical entry numbers to byte positions, with 0 kept as the null offset.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.timeseries;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntryInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupUtils;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroup;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.logging.Logger;

public class MetricGroupPoolFileEntry1 extends PoolFileEntry<MetricGroupReference, Integer> {
	
	private static Logger logger = Logger.getLogger(MetricGroupPoolFileEntry1.class.getName());
	
	static final int minMinorVersion = 0;
	/**
	 * The constructor accepts minor versions 0 to 3, but getMinorVersion always reports 3,
	 * whatever version this instance was built for.
	 */
	static final int maxMinorVersion = 3;

	/**
	 * Each size is the sum of its fields: V0 is one long handle (8), V1 is two (16), V2 adds a
	 * boolean (17), and V3 adds a third long (25).
	 */
	static final int entrySizeV0 = 8;
	static final int entrySizeV1 = 16;
	static final int entrySizeV2 = 17;
	static final int entrySizeV3 = 25;

	static final byte booleanSize = 1;
	static final byte intSize = 4;
	static final byte longSize = 8;

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return maxMinorVersion;
	}

	public MetricGroupPoolFileEntry1(int minorVersion)
	throws UnsupportedVersionException {
		super(new Range(minMinorVersion, maxMinorVersion), minorVersion);
	}

	@Override
	public int entrySize() {
		// Any effective version above 2 falls through to the V3 size, which matches the default
		// branch in deserialize.
		switch (this.getEffectiveMinorVersion()) {
		case 0:
			return entrySizeV0;
		case 1:
			return entrySizeV1;
		case 2:
			return entrySizeV2;
		default:
			return entrySizeV3;
		}
	}

	@Override
	public MetricGroupReference deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options)
	throws IOException {
		String name;
		String displayName = null;
		String pluginId = null;
		boolean isHidden;
		MetricGroup metricGroup;
		MetricGroupReference tmfr;
		ReadableBufferInterface rbi = null;
		switch (this.getEffectiveMinorVersion()) {
		case 0:
			rbi = bdi.nextBuffer(entrySizeV0);
			name = pri.resolveString(rbi.getLong());
			// Every version passes the resolved name through upgradeMetricGroupName before it
			// builds the reference, so stored names from any version go through the same
			// conversion.
			name = MetricGroupUtils.upgradeMetricGroupName(name);
			// V0 and V1 records carry no hidden flag, so setHidden is never called and the new
			// MetricGroup keeps its default state.
			metricGroup = new MetricGroup();
			tmfr = new MetricGroupReference(name, metricGroup);
			break;
		case 1:
			rbi = bdi.nextBuffer(entrySizeV1);
			name = pri.resolveString(rbi.getLong());
			name = MetricGroupUtils.upgradeMetricGroupName(name);
			pluginId =  pri.resolveString(rbi.getLong());
			metricGroup = new MetricGroup();
			tmfr = new MetricGroupReference(name, metricGroup);
			tmfr.setMonitorPluginId(pluginId);
			break;
		case 2:
			rbi = bdi.nextBuffer(entrySizeV2);
			name = pri.resolveString(rbi.getLong());
			name = MetricGroupUtils.upgradeMetricGroupName(name);
			pluginId = pri.resolveString(rbi.getLong());
			isHidden = rbi.getBoolean();
			metricGroup = new MetricGroup();
			metricGroup.setHidden(isHidden);
			tmfr = new MetricGroupReference(name, metricGroup);
			tmfr.setMonitorPluginId(pluginId);
			break;
		default:
			rbi = bdi.nextBuffer(entrySizeV3);
			name = pri.resolveString(rbi.getLong());
			// In V3 the display name handle sits between the name and the plugin id. Reads must
			// follow the order that serialize writes, or the handles would be resolved into the
			// wrong fields.
			displayName = pri.resolveString(rbi.getLong());
			name = MetricGroupUtils.upgradeMetricGroupName(name);
			pluginId = pri.resolveString(rbi.getLong());
			isHidden = rbi.getBoolean();
			metricGroup = new MetricGroup();
			metricGroup.setHidden(isHidden);
			tmfr = new MetricGroupReference(name, displayName, metricGroup);
			tmfr.setMonitorPluginId(pluginId);
		}

		return tmfr;
	}

	@Override
	public void serialize(MetricGroupReference mgr,
			BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei)
	throws IOException {
		// In each case, fields are written in the order deserialize reads them for that version,
		// and the buffer is requested at exactly entrySize bytes.
		switch (this.getEffectiveMinorVersion()) {
		case 0: {
			WriteableBufferInterface wbi = bdi.nextBuffer(entrySizeV0);
			wbi.putLong(pei.emitString(mgr.getKeyId()));
			break;
		}
		case 1: {
			WriteableBufferInterface wbi = bdi.nextBuffer(entrySizeV1);
			wbi.putLong(pei.emitString(mgr.getKeyId()));
			wbi.putLong(pei.emitString(mgr.getMonitorPluginId()));
			break;
		}
		case 2: {
			WriteableBufferInterface wbi = bdi.nextBuffer(entrySizeV2);
			wbi.putLong(pei.emitString(mgr.getKeyId()));
			wbi.putLong(pei.emitString(mgr.getMonitorPluginId()));
			// The hidden flag is taken from the read-only data object and stored as one byte,
			// which is why V2 is 17 bytes rather than 16.
			wbi.putBoolean(mgr.getDataObjectReadOnly().isHidden());
			break;
		}
		case 3: {
			WriteableBufferInterface wbi = bdi.nextBuffer(entrySizeV3);
			wbi.putLong(pei.emitString(mgr.getKeyId()));
			wbi.putLong(pei.emitString(mgr.getDisplayName()));
			wbi.putLong(pei.emitString(mgr.getMonitorPluginId()));
			wbi.putBoolean(mgr.getDataObjectReadOnly().isHidden());
			break; 
		}
		default:
			break;
		}
	}

	// Entry offset N is at byte offset (N - 1) * entrySize() 
	@Override
	public long logicalToPhysicalOffset(Integer logicalOffset) {
		// Example for V3 (25 bytes): logical offset 3 gives (3 - 1) * 25 = 50. The cast to long
		// happens before the multiply, so large entry numbers cannot overflow int.
		return ((long) (logicalOffset - 1)) * entrySize();
	}

	// Entry offset N is at byte offset (N - 1) * entrySize() 
	@Override
	public Integer physicalToLogicalOffset(long physicalOffset) {
		// This is the inverse mapping: byte 50 in V3 gives 50 / 25 + 1 = 3. The assert requires
		// the position to fall on a record boundary.
		assert physicalOffset % entrySize() == 0;
		return (int) (physicalOffset / entrySize()) + 1;
	}
	
	public static PoolFileEntryInterface<MetricGroupReference, Integer>
	forMinorVersion(int minorVersion)
	throws UnsupportedVersionException {
		return new MetricGroupPoolFileEntry1(minorVersion);
	}
	
	public String defaultFileName() {
		return MetricGroupPoolEntryFactory.getInstance().defaultFileName();
	}

	@Override
	public Integer nullOffset() {
		return 0;
	}

}
