package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.file.ExternalSerializerAvailableListener;
import com.dynatrace.diagnostics.core.serialization.file.FileHeader;
import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileWriter;
import com.dynatrace.diagnostics.core.serialization.interfaces.EmitterInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.ResolverInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpBaseRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpClassRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.io.IOException;

/**
 * This class writes all Dominator related information
 * (Keep Alive and Dominators) to the cache.
 */

public class DominatorTreeWriter implements ExternalSerializerAvailableListener
{
	/**
	 * Entries between progress updates. Progress is only recomputed when the entry index is a
	 * multiple of this value.
	 */
	private static final int PROGRESS_UPDATE_INTERVAL = 1000;
	
	private static final String STEP3_MESSAGE_PREFIX = "Step 3 of 4: ";
	private static final String KEEP_ALIVE_CALCULATING_MESSAGE = STEP3_MESSAGE_PREFIX + "Calculating Keep Alive sets";
	private static final String KEEP_ALIVE_WRITING_MESSAGE = STEP3_MESSAGE_PREFIX + "Writing Keep Alive sets";
	private static final String KEEP_ALIVE_UPDATING_MESSAGE = STEP3_MESSAGE_PREFIX + "Updating Keep Alive data on records";
	
	private MemoryDumpIOFactoryInterface factory = null;
	private File file = null;
	
	private ProgressInfoInterface progressInfo;
	/**
	 * Start of each ID's dominated list. 0 means empty, a positive value is the single dominated
	 * ID itself, and a negative value is the negated low int of the pool reference, paired with
	 * the high byte below.
	 */
	private int[] startDominatedLowInts = null;
	private byte[] startDominatedHighBytes = null;
	/**
	 * Element 0 of each array is the next free slot while filling. After filling it equals the
	 * array length.
	 */
	private int[][] nonSingleDominatedSets = null;
	/**
	 * After the copy pass this holds 0 for no dominated objects, the negated ID for exactly one,
	 * and the count for two or more (those also have an array in nonSingleDominatedSets).
	 */
	private int[] singleDominatedSets = null;
	private IDListPoolFileWriter linkedListWriter = null;
	private int progressStart = 0;
	private int progressEnd = 100;
	/**
	 * Only ever raised, so the reported progress never goes backwards.
	 */
	private int lastReportedProgress = progressStart;
	
	
	/**
	 * Creates the writer with the specified IO factory and cache directory.
	 */
	public DominatorTreeWriter(MemoryDumpIOFactoryInterface factory, File file)
	{
		this.factory = factory;
		this.file = file;
	}
	
	/**
	 * Calculates and writes the Dominator tree, Keep Alives and
	 * other related calculations based on dominator information.<br>
	 * Updates the progress info passed with the progress.
	 * @param dominators the already computed dominators of the tree
	 * @param progress the progress info to update, or null
	 */
	public DominatorWriteResult writeDominators(int[] dominators, ProgressInfoInterface progress) throws IOException
	{
		return writeDominators(dominators, progress, 0, 100);
	}
	
	/**
	 * Calculates and writes the Dominator tree, Keep Alives and
	 * other related calculations based on dominator information.<br>
	 * Updates the progress info passed with the progress.
	 * @param dominators the already computed dominators of the tree
	 * @param progress the progress info to update, or null
	 * @param progressStart the percentage where the progress starts
	 * @param progressEnd the percentage where the progress ends
	 */
	public DominatorWriteResult writeDominators(int[] dominators, ProgressInfoInterface progress, int progressStart, int progressEnd)
	 throws IOException
	{
		// These fields are read by updateProgressAndCheckCancel, so one instance must not run two
		// writes at the same time.
		this.progressInfo = progress;
		this.progressStart = progressStart;
		this.progressEnd = progressEnd;
		lastReportedProgress = progressStart;
		
		// On cancel this result is returned with both sets still null.
		DominatorWriteResult dominatorWriteResult = new DominatorWriteResult();

		if (progress != null)
		{
			progress.setProgressMessage(KEEP_ALIVE_CALCULATING_MESSAGE);
			progress.setProgress(progressStart + 1);
		}
	
		// phase 1: count # of subsequent dominated objects
		singleDominatedSets = new int[dominators.length];
		// All arrays are indexed by ID, so every dominator value must be below dominators.length.
		nonSingleDominatedSets = new int[dominators.length][];
		startDominatedLowInts = new int[dominators.length];
		startDominatedHighBytes = new byte[dominators.length];

		// fills out set size
		for (int i = 0; i < dominators.length; i++)
		{
			int dom = dominators[i];
			// Dominator 0 means none, so such entries are not counted as anyone's dominated
			// object.
			if (dom > 0)
			{
				singleDominatedSets[dom]++;
			}
		}

		// phase 2: allocate sets for objects dominating more than one object
		for (int i = 0; i < singleDominatedSets.length; i++)
		{
			// Only objects dominating two or more get an array. Exactly one dominated object is
			// encoded in singleDominatedSets instead.
			if (singleDominatedSets[i] > 1)
			{
				// Example: 3 dominated objects give {1, 0, 0, 0}, which is filled to {4, a, b, c}.
				nonSingleDominatedSets[i] = new int[singleDominatedSets[i] + 1];
				// element 0 holds the next free index
				nonSingleDominatedSets[i][0] = 1;
			}
		}

		// now copy in the elements
		for (int i = 0; i < dominators.length; i++)
		{
			int dom = dominators[i];
			if (dom > 0)
			{
				int[] dominatedSet = nonSingleDominatedSets[dom];
				if (dominatedSet == null)
				{	// single dominated element
					// Negated so that a single ID can be told apart from a count, which is always
					// positive.
					singleDominatedSets[dom] = -i;
				}
				else
				{
					dominatedSet[dominatedSet[0]] = i;
					dominatedSet[0] += 1;    // inc Size
				}
				// A cancel here returns before anything has been written.
				if (!updateProgressAndCheckCancel(1, 3, i, dominators.length))
					return dominatorWriteResult;
			}
		}

		// phase 3: write linked list entries for dominated objects
		// open updater to linked list writers
		MemoryDumpUpdaterInterface updater = factory.getUpdater(file, false, false, true);

		// The updater is opened before the try, so a failure to open it leaves nothing to close.
		this.linkedListWriter = null;
		try
		{
			// The Void value classes are used because only plain ints are emitted. The pool goes
			// into the dominated IDs file of the updater's directory.
			this.linkedListWriter = createLinkedListWriter(MemoryDumpSerializationFactory.getInstance(), Void.class,
				MemoryDumpFileAccess.getLinkedListDominatedFile(updater.getDirectory()), FileHeader.FileSignature.MemoryDump_LinkedList);

			if (progress != null)
			{
				progress.setProgressMessage(KEEP_ALIVE_WRITING_MESSAGE);
				progress.setProgress(lastReportedProgress + 1);
			}

			// Runs from the highest ID down, so the lists appear in the pool in descending ID
			// order.
			for (int i = dominators.length - 1; i >= 0; i--)
			{
				int[] dominatedSet = nonSingleDominatedSets[i];
				if (dominatedSet == null)
				{
					if (singleDominatedSets[i] < 0)
					{
						startDominatedLowInts[i] = -singleDominatedSets[i];
						startDominatedHighBytes[i] = 0;
					}
					else
						assert (singleDominatedSets[i] == 0);
				}
				else
				{
					// The two zeros form the list end. The reference of the last element written
					// becomes the list start, and the list is followed back to the zero.
					long fileRefPredecessor = 0;
					// start with dummy zero value since zero as predecessor
					// will indicate the end of the list.
					linkedListWriter.emitInt(0);
					// second zero padding value
					linkedListWriter.emitInt(0);
					for (int k = 1; k < dominatedSet.length; k++)
					{
						fileRefPredecessor = linkedListWriter.emitInt(dominatedSet[k]);
					}
					// At least two elements were written, so the reference cannot be 0.
					assert (fileRefPredecessor != 0);
					// The negated low int marks a pool reference, in contrast to a positive single
					// ID. The high byte is kept unchanged.
					startDominatedLowInts[i] = 0 - MemoryDumpWriter31.getLowIntOfFileReference(fileRefPredecessor);
					startDominatedHighBytes[i] = MemoryDumpWriter31.getHighByteOfFileReference(fileRefPredecessor);
				}
				if (!updateProgressAndCheckCancel(2, 3, i, dominators.length))
					return dominatorWriteResult;
			}

			// entries that are never set keep offset 0, which specifies the empty list.
			if (progress != null)
			{
				progress.setProgressMessage(KEEP_ALIVE_UPDATING_MESSAGE);
				progress.setProgress(lastReportedProgress + 1);
			}

			int lastPercentage = 0;
			// One record of each kind is refilled for every ID, so the update calls must not hold
			// on to them.
			MemoryDumpClassRecord classRecord = new MemoryDumpClassRecord();
			MemoryDumpObjectRecord objectRecord = new MemoryDumpObjectRecord();
			// Starts at 1, so ID 0 receives no record update. Empty lists are written as (0, 0).
			for (int i = 1; i < startDominatedLowInts.length; i++)
			{
				if (updater.isClass(i))
				{
					classRecord.setStartDominatedIDs(startDominatedLowInts[i], startDominatedHighBytes[i]);
					classRecord.setDominatorID(dominators[i]);
					classRecord.setClassID(i);
					updater.updateClassRecord(classRecord, MemoryDumpBaseRecord.FixupType.Dominators);
				}
				else
				{
					objectRecord.setStartDominatedIDs(startDominatedLowInts[i], startDominatedHighBytes[i]);
					objectRecord.setDominatorID(dominators[i]);
					objectRecord.setObjectID(i);
					updater.updateObjectRecord(objectRecord, MemoryDumpBaseRecord.FixupType.Dominators);
				}
				if (!updateProgressAndCheckCancel(3, 3, i, startDominatedLowInts.length))
					return dominatorWriteResult;

				// see if we have to send a progress update
				if (progress != null && i % PROGRESS_UPDATE_INTERVAL == 0)
				{
					// Example: i = 250000 of 1000000 gives 25. The message only changes when the
					// whole percentage rises.
					int currentPercentage = (int) ((double) i / (double) startDominatedLowInts.length * 100d);
					if (currentPercentage > lastPercentage)
					{
						progress.setProgressMessage(KEEP_ALIVE_UPDATING_MESSAGE + ", " + currentPercentage + "%");
						lastPercentage = currentPercentage;
					}
				}
			}
		}
		finally
		{
			// Also runs when the loops return early on cancel.
			try
			{
				if (linkedListWriter != null)
				{
					linkedListWriter.flush();
					linkedListWriter.close();
				}
			}
			finally
			{
				updater.close();
			}
		}

		// Only reached when not canceled.
		dominatorWriteResult.setNonSingleDominatedSets(nonSingleDominatedSets);
		dominatorWriteResult.setSingleDominatedSets(singleDominatedSets);
		
		return dominatorWriteResult;
	}
	
	/**
	 * Notifies the progress info (if there is one).
	 * Checks if the operation has been canceled in the meantime.
	 * @param currentStep the step we're currently in
	 * @param numberOfSteps the total number of steps
	 * @param currentEntry the currently processed entry
	 * @param totalEntries the total count of all entries
	 * @return true if the operation is not canceled, false if it is
	 */
	private boolean updateProgressAndCheckCancel(int currentStep, int numberOfSteps, int currentEntry, int totalEntries)
	{
		// Without progress info the write can never be canceled.
		if (progressInfo == null)
			return true;
		if (progressInfo.isCanceled())
			return false;
		
		if (currentEntry % PROGRESS_UPDATE_INTERVAL == 0)
		{
			// Example: start 0, end 100, step 2 of 3, entry 3000 of 6000 gives 0 + 100 * (1/3 +
			// 0.5/3) = 50.
			int currentProgress = (int) (progressStart +
				(progressEnd - progressStart) * (
				(currentStep - 1) * (1d / numberOfSteps)
					+ (double) currentEntry / (double) totalEntries / numberOfSteps));
			// Lower values are dropped, which happens while step 2 counts its entries downward.
			if (currentProgress > lastReportedProgress)
			{
				progressInfo.setProgress(currentProgress);
				lastReportedProgress = currentProgress;
			}
		}
		
		return true;
	}
	
	// creates a linked list writer for the specified file
	private IDListPoolFileWriter createLinkedListWriter(CommonSerializationFactory<DumpEmitterInterface, DumpResolverInterface> umf, Class<Void> valueClass, File file, FileHeader.FileSignature fileSignature)
		throws IllegalArgumentException, IllegalStateException
	{
		// This instance is passed as the listener, and its callback does nothing.
		return new IDListPoolFileWriter(Version.current, umf, valueClass, valueClass, file, fileSignature, this, true);
	}
	
	/**
	 * No action is taken when an external serializer becomes available.
	 */
	@Override
	public void externalSerializerAvailable(AbstractCachedSerializers<? extends EmitterInterface, ? extends ResolverInterface> cachedSerializers, FileHeader.FileSignature fileSignature, Version version)
	{
		// nothing to do
	}
}
