/*
 * Reads and writes a variable-length list of node attachments as one pool file record: a four-byte
 * count, then each element encoded by an inner attachment entry. On read, elements that decode to
 * null are dropped and the rest are chained through their next field into a singly linked list
 * whose head becomes the root. On write, the root is iterated and each element is handed to the
 * same inner entry, so both directions share one element encoding.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.attachments;

import com.dynatrace.diagnostics.core.datacenter.filestore.basic.BufferDispenserInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.DeserializationOptions;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.NullEntries;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileEntry;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveEmitterInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PrimitiveResolverInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.ReadableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.filestore.buffers.WriteableBufferInterface;
import com.dynatrace.diagnostics.core.datacenter.serapi.Range;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.eventprotocol.path.attachment.ApplicableNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.AbstractNodeAttachment;
import com.dynatrace.diagnostics.util.modern.exceptions.UnsupportedVersionException;

import java.io.IOException;

/**
 * Version one of multiple Attachment. This is a wrapper around AttachmentPoolFileEntry.
 * Storing an unspecific amount of elements.
 */
public class MultiAttachmentPoolFileEntry1 extends PoolFileEntry<MultiAbstractNodeAttachment, Long> {
	/** current version */
	final static int MAJOR_VERSION = 1;

	/**
	 * Per-element codec; its format fixes the whole layout after the count, for both reading and
	 * writing.
	 */
	private PoolFileEntry<ApplicableNodeAttachment, Long> attachmentEntry;
	
	/**
	 * Constructor.
	 */
	public MultiAttachmentPoolFileEntry1(int minimumRequestedVersion) throws UnsupportedVersionException {
		// Only version 1 is in the supported range; the caller's minimum requested version is
		// passed to the base class alongside it.
		super(new Range(MAJOR_VERSION, MAJOR_VERSION), minimumRequestedVersion);
		
		attachmentEntry = new AttachmentPoolFileEntry3(23);
	}

	@Override
	public int getMajorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public int getMinorVersion() {
		return MAJOR_VERSION;
	}

	@Override
	public MultiAbstractNodeAttachment deserialize(BufferDispenserInterface<ReadableBufferInterface> bdi,
			PrimitiveResolverInterface pri, DeserializationOptions options) throws IOException {
		//read the number of elements
		
		MultiAbstractNodeAttachment mana=new MultiAbstractNodeAttachment();
		
		// This is the stored slot count, which can be larger than mana.count because null elements
		// are skipped below: 3 stored slots with one null give mana.count 2.
		int count = bdi.nextBuffer(4).getInt();
		assert(count>=0);
		// An empty record comes back with count 0 and a null root.
		if(count==0) {
			return mana;
		}
		ApplicableNodeAttachment aheadNA = null;
		ApplicableNodeAttachment root = null;
		for(int i=0;i<count;i++) {
			// Every slot is decoded, null or not, so all count elements are consumed from the
			// dispenser.
			ApplicableNodeAttachment na = attachmentEntry.deserialize(bdi, pri, options);
			if(na != null) {
				mana.count++;
				//link to the previous element or save first element
				if(aheadNA != null) {
					@SuppressWarnings("unchecked")
					AbstractNodeAttachment abstractNodeAttachment = (AbstractNodeAttachment)na;
					((AbstractNodeAttachment)aheadNA).next = abstractNodeAttachment;
				}
				else {
					// The root is set only once, on the first non-null element, while aheadNA is
					// still null.
					assert(root == null);
					root = na;
				}
				// aheadNA is the current tail, so the next non-null element is appended after it.
				aheadNA = na;
			}
		}
		
		//save first element as root
		mana.attachmentRoot = (AbstractNodeAttachment)root;
	
		return mana;
	}

	@Override
	public void serialize(MultiAbstractNodeAttachment data, BufferDispenserInterface<WriteableBufferInterface> bdi,
			PrimitiveEmitterInterface pei) throws IOException {
		//write number of elements
		bdi.nextBuffer(4).putInt(data.count);
		//write all elements
		int writtenCount = 0;
		// attachmentRoot may be null when there are no elements, and every element must be an
		// ApplicableNodeAttachment.
		if(data.attachmentRoot != null) {
			// Iteration follows the chain from the root, so the elements are written in list
			// order.
			for(NodeAttachment na:data.attachmentRoot) {
				attachmentEntry.serialize((ApplicableNodeAttachment)na, bdi, pei);
				writtenCount++;
			}
		}
		
		// With assertions enabled, a count that differs from the number of iterated elements fails
		// here, after the count has been written.
		assert(writtenCount == data.count);
	}

	@Override
	public long logicalToPhysicalOffset(Long logical) {
		// Offset mapping is delegated to NullEntries, and the reverse mapping below uses the same
		// helper.
		return NullEntries.correctLogicalToPhysical(logical);
	}

	@Override
	public Long physicalToLogicalOffset(long physical) {
		return NullEntries.correctPhysicalToLogical(physical);
	}

	@Override
	public Long nullOffset() {
		// Logical offset 0 stands for the null entry.
		return 0L;
	}

	public String defaultFileName() {
		return "attachments" + super.fileSuffix();
	}	
}
