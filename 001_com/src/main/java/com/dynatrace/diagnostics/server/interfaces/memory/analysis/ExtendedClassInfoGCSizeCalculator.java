/*
 * Computes the combined keep-alive size of a set of instances of one class, counting records
 * shared between their dominator subtrees only once. Cheap answers come first: a single object's
 * own GC size, or the class's stored sum when the set holds every instance. Otherwise a
 * depth-first walk over dominated IDs marks each reached record in one bit set, and the shallow
 * sizes of all marked records are summed.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils.IntStack;
import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.io.MemoryDumpReaderInterface;
import com.dynatrace.diagnostics.util.compatible.OpenBitSet;
import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;

/**
 * class used to calculate the exact GC Size for a set of objects
 */
public class ExtendedClassInfoGCSizeCalculator {

	/**
	 * Returns -1 for null input, no objects or cancellation, and 0 when the class record is
	 * missing.
	 */
	public static long calcExactGCSize(MemoryDumpReaderInterface mdri, ExtendedDumpClassInfo ecls, ProgressInfoInterface progressInterface, String phaseName) throws IOException {
		if (ecls == null || mdri == null) {
			return -1;
		}
		
		final MemoryDumpMainRecord mdmr = mdri.getMainRecord();
		int[] objIds = ecls.getObjectIds();
		
		if (objIds == null || objIds.length == 0) {
			return -1;
		}
		// Sorts the ID array returned by getObjectIds in place.
		Arrays.sort(objIds);

		if (objIds.length == 1) {
			MemoryDumpObjectRecord singleRecord = mdri.getObjectRecord(objIds[0]);
			return singleRecord.getGCSize();
		}
		
		MemoryDumpClassRecord clsRecord = mdri.getClassRecord(ecls.getClassID());
		if (clsRecord == null) {
			return 0;
		}
		if (objIds.length == clsRecord.getInstanceCount()) {
			return clsRecord.getSumGCSizeInstances();
		}
		
		// One bit per record ID, indexed directly by ID and sized past highestObjectID; it serves
		// as the visited set across all starting objects.
		OpenBitSet childSet = new OpenBitSet(mdmr.getStatisticsInfo().highestObjectID + 2L);
		IntegerWrapper boxedIntHelper = new IntegerWrapper(0);
		Iterable<IntegerWrapper> childs = null;
		IntStack stack = new IntStack(1000, 1000, 4, objIds.length / 2);
		int id = 0;

		final int PROGRESS_INT = 4096;
		NumberFormat nf = NumberFormat.getInstance();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < objIds.length; ++i) {
			// With PROGRESS_INT a power of two, the mask test is true at i = 0, 4096, 8192 and so
			// on, and cancellation is only checked at those points.
			if ((i & (PROGRESS_INT - 1)) == 0 && progressInterface != null) {
				if (progressInterface.isCanceled()) return -1;
				sb.delete(0, sb.length()); // clear
				sb.append(phaseName).append(", ").append(nf.format(i)).append("/").append(nf.format(objIds.length)).append(" instances");
				progressInterface.setProgressMessage(sb.toString());
			}
			stack.push(objIds[i]);

			int counter = 0;

			while (! stack.isEmpty()) {
				id = stack.pop();

				counter++;
				if ((counter & (PROGRESS_INT - 1)) == 0 && progressInterface != null) {
					sb.delete(0, sb.length()); // clear
					sb.append(phaseName).append(", ").append(nf.format(i)).append(" of ").append(nf.format(objIds.length)).append(" instances finished (").append(nf.format(counter)).append(" records of current instance)");
					progressInterface.setProgressMessage(sb.toString());					
				}

				// A record already marked was expanded under an earlier start object, so its
				// subtree is not walked again; this keeps shared records from being counted twice.
				if (! childSet.fastGet(id)) {
					childSet.fastSet(id);
					// childs is passed back in so the reader can reuse the previous iterable.
					childs = mdri.getDominatedIDs(id, boxedIntHelper, childs);
					for (IntegerWrapper e : childs) {
						int childId = e.getValue();
						if (! childSet.fastGet(childId)) {
							stack.push(childId);
						}
					}
				}
			}
		}
		
		long size = 0;
		MemoryDumpObjectRecord recordHelper = new MemoryDumpObjectRecord();
		FileReference fileRefHelper = new FileReference(0L);
		MemoryDumpBaseRecord rec = null;
		
		// The loop ends when nextSetBit returns -1; the starting objects were marked too, so their
		// own shallow sizes are included in the total.
		for (int i = childSet.nextSetBit(0); i > 0; i = childSet.nextSetBit(i+1)) {
			// The same helper objects are reused for every record instead of allocating new ones
			// per ID.
			fileRefHelper.setInt(i);
			rec = mdri.getClassOrObjectRecord(i, fileRefHelper, recordHelper);
			size += rec.getDumpRecordInfo().getShallowSize();
		}
		
		return size;
	}	
	
}
