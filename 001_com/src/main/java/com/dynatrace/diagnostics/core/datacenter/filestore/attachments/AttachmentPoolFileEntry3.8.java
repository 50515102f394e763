package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.EuResourceType;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartyNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.EuThirdPartySummaryNodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores third-party resource attachments and their per-domain summaries in the attachment pool.
 * Every record starts with a one-byte minor version. The writers always emit version 5, and the
 * readers accept every version from 0 to 5.
 */
public class AttachmentPoolFileEntry3 extends PoolFileEntry<ApplicableNodeAttachment, Long> {

	static final int HEADER_SIZE = 16;
	static final int FOOTER_SIZE = 23;
	
	/**
	 * This is OR-ed with the minor version in the leading byte. With no flag bits set, the byte
	 * equals the version alone, so the readers switch on it directly.
	 */
	private final static byte DEFAULT_FLAGS = 0;
	
	/**
	 * Writes one resource as version 5, 55 bytes: 1 version byte, a 4-byte type ordinal, 2
	 * booleans, two 8-byte string references and four doubles. The field order must match case 5
	 * of readThirdPartyAttachment.
	 */
	private final void writeThirdPartyAttachment(EuThirdPartyNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		final WriteableBufferInterface wbi = bdi.nextBuffer(1+4+1+1+8+8+8*4); 
		// A layout change needs a new version number here and a new read case; the old cases must
		// stay so already stored records still decode.
		wbi.put((byte) (DEFAULT_FLAGS | (5)));
		
		// The ordinal is stored and mapped back with fromOrdinal, so reordering the EuResourceType
		// constants changes what existing records decode to. getType() must not be null.
		wbi.putInt(attachment.getType().ordinal());
		wbi.putBoolean(attachment.isFailed());
		wbi.putBoolean(attachment.isInterrupted());
		wbi.putFileReference(pei.emitAttachmentString(attachment.getUrl()));
		wbi.putFileReference(pei.emitAttachmentString(attachment.getActionName()));
		wbi.putDouble(attachment.getStart());
		wbi.putDouble(attachment.getStop());
		wbi.putDouble(attachment.getW3CResourceTimingStartTime());
		wbi.putDouble(attachment.getW3CResourceTimingStopTime());
	}
	
	/**
	 * Writes a domain summary as version 5. The 265 reserved bytes are 1 version byte, an 8-byte
	 * domain reference, 22 ints (21 counters plus the slowest-resource count) and 21 longs. The
	 * nested resources and the interval sets take their own buffers after this one.
	 */
	private final void writeThirdPartySummaryAttachment(EuThirdPartySummaryNodeAttachment attachment, BufferDispenserInterface<WriteableBufferInterface> bdi, PrimitiveEmitterInterface pei) throws IOException {
		final WriteableBufferInterface wbi = bdi.nextBuffer(1+8+22*4+21*8); 
		wbi.put((byte) (DEFAULT_FLAGS | (5)));
		
		// This is written with putLong, while resources use putFileReference; the reader decodes
		// it through resolveString with the flag set for version 2 and later.
		wbi.putLong(pei.emitAttachmentString(attachment.getDomain()));
		
		wbi.putInt(attachment.getImagesSuccessful());
		wbi.putInt(attachment.getImagesFailed());
		wbi.putInt(attachment.getImagesInterrupted());
		wbi.putInt(attachment.getImagesCached());
		wbi.putInt(attachment.getImagesWithImpact());
		wbi.putInt(attachment.getImagesWithNetworkTiming());
		wbi.putLong(attachment.getImagesAverageDuration());
		wbi.putLong(attachment.getImagesMinDuration());
		wbi.putLong(attachment.getImagesMaxDuration());
		wbi.putLong(attachment.getImagesAverageNetworkDuration());
		wbi.putLong(attachment.getImagesMinNetworkDuration());
		wbi.putLong(attachment.getImagesMaxNetworkDuration());
			
		wbi.putInt(attachment.getScriptSuccessful());
		wbi.putInt(attachment.getScriptFailed());
		wbi.putInt(attachment.getScriptInterrupted());
		wbi.putInt(attachment.getScriptCached());
		wbi.putInt(attachment.getScriptWithImpact());
		wbi.putInt(attachment.getScriptWithNetworkTiming());
		wbi.putLong(attachment.getScriptAverageDuration());
		wbi.putLong(attachment.getScriptMinDuration());
		wbi.putLong(attachment.getScriptMaxDuration());
		wbi.putLong(attachment.getScriptAverageNetworkDuration());
		wbi.putLong(attachment.getScriptMinNetworkDuration());
		wbi.putLong(attachment.getScriptMaxNetworkDuration());
		
		wbi.putInt(attachment.getCustomCount());
		wbi.putLong(attachment.getCustomAverageDuration());
		wbi.putLong(attachment.getCustomMinDuration());
		wbi.putLong(attachment.getCustomMaxDuration());
		
		wbi.putInt(attachment.getCssSuccessful());
		wbi.putInt(attachment.getCssFailed());
		wbi.putInt(attachment.getCssInterrupted());
		wbi.putInt(attachment.getCssCached());
		wbi.putLong(attachment.getCssAverageNetworkDuration());
		wbi.putLong(attachment.getCssMinNetworkDuration());
		wbi.putLong(attachment.getCssMaxNetworkDuration());
		
		wbi.putInt(attachment.getOtherSuccessful());
		wbi.putInt(attachment.getOtherFailed());
		wbi.putInt(attachment.getOtherInterrupted());
		wbi.putInt(attachment.getOtherCached());
		wbi.putLong(attachment.getOtherAverageNetworkDuration());
		wbi.putLong(attachment.getOtherMinNetworkDuration());
		wbi.putLong(attachment.getOtherMaxNetworkDuration());
		
		// A null list is stored as count 0 and reads back without setSlowestResources being
		// called. The count sits inside the reserved buffer, before the nested records, and each
		// nested record carries its own version byte.
		wbi.putInt(attachment.getSlowestResources() != null ? attachment.getSlowestResources().size() : 0);
		if(attachment.getSlowestResources() != null) {
			for(EuThirdPartyNodeAttachment slowestResource : attachment.getSlowestResources()) {
				writeThirdPartyAttachment(slowestResource, bdi, pei);
			}
		}
		
		// Seven interval sets in this order; case 5 of the summary reader reads exactly these
		// seven in the same order.
		writeIntervalSet(attachment.getImageDurations(), bdi);
		writeIntervalSet(attachment.getScriptDurations(), bdi);
		writeIntervalSet(attachment.getCustomDurations(), bdi);
		writeIntervalSet(attachment.getCssDurations(), bdi);
		writeIntervalSet(attachment.getOtherDurations(), bdi);
		writeIntervalSet(attachment.getImageW3CDurations(), bdi);
		writeIntervalSet(attachment.getScriptW3CDurations(), bdi);
	}
	
	/**
	 * Fills the given instance from the stored layout and returns it. The version byte comes from
	 * its own one-byte buffer because the body size depends on it.
	 */
	private EuThirdPartyNodeAttachment readThirdPartyAttachment(EuThirdPartyNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri) throws IOException {
		final byte get = bdi.nextBuffer(1).get();
		switch(get) {
			// Versions 0 and 1 store string ids resolved with resolveString, and versions 2 to 4
			// store attachment file references. Both bodies are 38 bytes with no W3C timings, so
			// those fields keep the instance's defaults.
			case 0:
			case 1: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(4+1+1+8+8+8*2); 
				attachment.setType(EuResourceType.fromOrdinal(rbi.getInt()));
				attachment.setFailed(rbi.getBoolean());
				attachment.setInterrupted(rbi.getBoolean());
				attachment.setUrl(pri.resolveString(rbi.getLong()));
				attachment.setActionName(pri.resolveString(rbi.getLong()));
				attachment.setStart(rbi.getDouble());
				attachment.setStop(rbi.getDouble());
				break;
			}
			case 2:
			case 3:
			case 4: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(4+1+1+8+8+8*2); 
				attachment.setType(EuResourceType.fromOrdinal(rbi.getInt()));
				attachment.setFailed(rbi.getBoolean());
				attachment.setInterrupted(rbi.getBoolean());
				attachment.setUrl(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setActionName(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setStart(rbi.getDouble());
				attachment.setStop(rbi.getDouble());
				break;
			}
			case 5: {
				// 54 bytes: the 55 written minus the version byte already consumed.
				final ReadableBufferInterface rbi = bdi.nextBuffer(4+1+1+8+8+8*4); 
				attachment.setType(EuResourceType.fromOrdinal(rbi.getInt()));
				attachment.setFailed(rbi.getBoolean());
				attachment.setInterrupted(rbi.getBoolean());
				attachment.setUrl(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setActionName(pri.resolveAttachmentString(rbi.getFileReference()));
				attachment.setStart(rbi.getDouble());
				attachment.setStop(rbi.getDouble());
				attachment.setW3CResourceTimingStartTime(rbi.getDouble());
				attachment.setW3CResourceTimingStopTime(rbi.getDouble());
				break;
			}
			// Any other byte, including a version newer than 5, aborts the read, since the body
			// length is unknown.
			default:
				throw new UnsupportedVersionException("Minor Version "+get+" can not be handled for Attachment "+attachment.getClass().getName());
		}
		return attachment;
	}
	
	/**
	 * Each version has its own fixed-size body followed by the nested resources and a
	 * version-dependent number of interval sets. Fields a version lacks are left untouched or
	 * explicitly set to 0.
	 */
	private EuThirdPartySummaryNodeAttachment readThirdPartySummaryAttachment(EuThirdPartySummaryNodeAttachment attachment, BufferDispenserInterface<ReadableBufferInterface> bdi, final PrimitiveResolverInterface pri) throws IOException {

		final byte get = bdi.nextBuffer(1).get();
		switch(get) {
			case 0: {
				// 152 bytes: the domain id, 13 longs (four of them obsolete), 2 obsolete doubles
				// and 6 ints. The skipped reads must stay so that later fields keep their offsets.
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 13*8 + 2*8 + 6*4); 
				attachment.setDomain(pri.resolveString(rbi.getLong()));
				
				rbi.getLong(); // skipped, no longer used
				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				rbi.getLong(); // skipped, no longer used
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
				
				attachment.setScriptSuccessful(rbi.getInt());
				rbi.getLong(); // skipped, no longer used
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				rbi.getLong(); // skipped, no longer used
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				// two skipped double values, no longer used
				rbi.getDouble();
				rbi.getDouble();
				
				int slowestResourcesCount = rbi.getInt();
				// A count of 0 or less leaves the slowest-resource list unset. Version 0 has no
				// interval sets after the resources.
				if(slowestResourcesCount > 0) {
					// The list is attached before it is filled, and each element reads its own
					// version byte, so the nested versions are independent of this one.
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}
				
				break;
			}
			case 1:
			case 2: {
				// 104 bytes: the domain, 6 ints and 9 longs. The version 1 domain is decoded with
				// the flag false, and version 2 with true.
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 6*4 + 9*8); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));
				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
	
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}

				// Versions 1 and 2 carry only these three interval sets.
				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				break;
			}
			case 3: {
				// 178 bytes: the domain, 12 ints, 15 longs and two one-byte flags, one before the
				// css block and one before the other block.
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 12*4 + 15*8 + 2); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));
				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesCached(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
					
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptCached(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
					
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
					
				rbi.getBoolean(); // skipped flag
				attachment.setCssSuccessful(rbi.getInt());
				// Version 3 stores no failed or interrupted counts for css and other, so they are
				// reset to 0 rather than kept from the instance.
				attachment.setCssFailed(0);
				attachment.setCssInterrupted(0);
				attachment.setCssCached(rbi.getInt());
				attachment.setCssAverageNetworkDuration(rbi.getLong());
				attachment.setCssMinNetworkDuration(rbi.getLong());
				attachment.setCssMaxNetworkDuration(rbi.getLong());
					
				rbi.getBoolean(); // skipped flag
				attachment.setOtherSuccessful(rbi.getInt());
				attachment.setOtherFailed(0);
				attachment.setOtherInterrupted(0);
				attachment.setOtherCached(rbi.getInt());
				attachment.setOtherAverageNetworkDuration(rbi.getLong());
				attachment.setOtherMinNetworkDuration(rbi.getLong());
				attachment.setOtherMaxNetworkDuration(rbi.getLong());
					
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}
				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				attachment.setCssDurations(readIntervalSet(bdi));
				attachment.setOtherDurations(readIntervalSet(bdi));
				break;
			}
			case 4: {
				// 264 bytes, the same body as version 5 and the writer's 265 minus the version
				// byte. Version 4 lacks only the two W3C interval sets.
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 22*4 + 21*8); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));

				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesCached(rbi.getInt());
				attachment.setImagesWithImpact(rbi.getInt());
				attachment.setImagesWithNetworkTiming(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
				attachment.setImagesAverageNetworkDuration(rbi.getLong());
				attachment.setImagesMinNetworkDuration(rbi.getLong());
				attachment.setImagesMaxNetworkDuration(rbi.getLong());
				
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptFailed(rbi.getInt());
				attachment.setScriptInterrupted(rbi.getInt());
				attachment.setScriptCached(rbi.getInt());
				attachment.setScriptWithImpact(rbi.getInt());
				attachment.setScriptWithNetworkTiming(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				attachment.setScriptAverageNetworkDuration(rbi.getLong());
				attachment.setScriptMinNetworkDuration(rbi.getLong());
				attachment.setScriptMaxNetworkDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				attachment.setCssSuccessful(rbi.getInt());
				attachment.setCssFailed(rbi.getInt());
				attachment.setCssInterrupted(rbi.getInt());
				attachment.setCssCached(rbi.getInt());
				attachment.setCssAverageNetworkDuration(rbi.getLong());
				attachment.setCssMinNetworkDuration(rbi.getLong());
				attachment.setCssMaxNetworkDuration(rbi.getLong());
				
				attachment.setOtherSuccessful(rbi.getInt());
				attachment.setOtherFailed(rbi.getInt());
				attachment.setOtherInterrupted(rbi.getInt());
				attachment.setOtherCached(rbi.getInt());
				attachment.setOtherAverageNetworkDuration(rbi.getLong());
				attachment.setOtherMinNetworkDuration(rbi.getLong());
				attachment.setOtherMaxNetworkDuration(rbi.getLong());
				
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}

				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				attachment.setCssDurations(readIntervalSet(bdi));
				attachment.setOtherDurations(readIntervalSet(bdi));
				break;
			}
			case 5: {
				final ReadableBufferInterface rbi = bdi.nextBuffer(8 + 22*4 + 21*8); 
				attachment.setDomain(resolveString(get >= 2, pri, rbi.getLong()));

				attachment.setImagesSuccessful(rbi.getInt());
				attachment.setImagesFailed(rbi.getInt());
				attachment.setImagesInterrupted(rbi.getInt());
				attachment.setImagesCached(rbi.getInt());
				attachment.setImagesWithImpact(rbi.getInt());
				attachment.setImagesWithNetworkTiming(rbi.getInt());
				attachment.setImagesAverageDuration(rbi.getLong());
				attachment.setImagesMinDuration(rbi.getLong());
				attachment.setImagesMaxDuration(rbi.getLong());
				attachment.setImagesAverageNetworkDuration(rbi.getLong());
				attachment.setImagesMinNetworkDuration(rbi.getLong());
				attachment.setImagesMaxNetworkDuration(rbi.getLong());
				
				attachment.setScriptSuccessful(rbi.getInt());
				attachment.setScriptFailed(rbi.getInt());
				attachment.setScriptInterrupted(rbi.getInt());
				attachment.setScriptCached(rbi.getInt());
				attachment.setScriptWithImpact(rbi.getInt());
				attachment.setScriptWithNetworkTiming(rbi.getInt());
				attachment.setScriptAverageDuration(rbi.getLong());
				attachment.setScriptMinDuration(rbi.getLong());
				attachment.setScriptMaxDuration(rbi.getLong());
				attachment.setScriptAverageNetworkDuration(rbi.getLong());
				attachment.setScriptMinNetworkDuration(rbi.getLong());
				attachment.setScriptMaxNetworkDuration(rbi.getLong());
				
				attachment.setCustomCount(rbi.getInt());
				attachment.setCustomAverageDuration(rbi.getLong());
				attachment.setCustomMinDuration(rbi.getLong());
				attachment.setCustomMaxDuration(rbi.getLong());
				
				attachment.setCssSuccessful(rbi.getInt());
				attachment.setCssFailed(rbi.getInt());
				attachment.setCssInterrupted(rbi.getInt());
				attachment.setCssCached(rbi.getInt());
				attachment.setCssAverageNetworkDuration(rbi.getLong());
				attachment.setCssMinNetworkDuration(rbi.getLong());
				attachment.setCssMaxNetworkDuration(rbi.getLong());
				
				attachment.setOtherSuccessful(rbi.getInt());
				attachment.setOtherFailed(rbi.getInt());
				attachment.setOtherInterrupted(rbi.getInt());
				attachment.setOtherCached(rbi.getInt());
				attachment.setOtherAverageNetworkDuration(rbi.getLong());
				attachment.setOtherMinNetworkDuration(rbi.getLong());
				attachment.setOtherMaxNetworkDuration(rbi.getLong());
				
				int slowestResourcesCount = rbi.getInt();
				if(slowestResourcesCount > 0) {
					final List<EuThirdPartyNodeAttachment> resources = new ArrayList<>(slowestResourcesCount);
					attachment.setSlowestResources(resources);
					for(int i = 0; i < slowestResourcesCount; i++) {
						resources.add(readThirdPartyAttachment(new EuThirdPartyNodeAttachment(), bdi, pri));
					}
				}

				attachment.setImageDurations(readIntervalSet(bdi));
				attachment.setScriptDurations(readIntervalSet(bdi));
				attachment.setCustomDurations(readIntervalSet(bdi));
				attachment.setCssDurations(readIntervalSet(bdi));
				attachment.setOtherDurations(readIntervalSet(bdi));
				// Only version 5 carries the W3C interval sets, matching the writer's last two
				// calls.
				attachment.setImageW3CDurations(readIntervalSet(bdi));
				attachment.setScriptW3CDurations(readIntervalSet(bdi));
				break;
			}
			default:
				throw new UnsupportedVersionException("Minor Version "+get+" can not be handled for Attachment "+attachment.getClass().getName());
		}
		return attachment;
	}
	
}
